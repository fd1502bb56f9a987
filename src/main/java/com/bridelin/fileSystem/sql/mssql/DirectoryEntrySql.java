/*
 * Builds and runs the SQL Server forms of the directory-entry queries, using UPDLOCK and NOLOCK
 * hints, TOP and ROW_NUMBER paging, and + string concatenation. lockDBRow and
 * getDirectoryEntryWithRevisionFromFullPath execute against the given connection, and the other
 * methods only return SQL text or fill a bind vector. createDirEntQuerySql takes a WHERE fragment
 * such as the one from getDepthAndFullPathWhere, whose placeholders getDepthAndFullPathBinds fills
 * in the same order, and adds a trailing paging placeholder that getQueryRangeBinds fills. The
 * class holds no fields.
 */
package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.fileSystem.EntryMissingException;
import com.bridelin.fileSystem.QueryRange;

import java.security.InvalidParameterException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class DirectoryEntrySql extends com.bridelin.fileSystem.sql.DirectoryEntrySql {

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/DirectoryEntrySql.java#1 $");
    }


    public DirectoryEntrySql() {}


    // Locks the file row and checks that the file still has the expected full path.
    public void lockDBRow(JDBCConnection p_dbcon, int p_fileID, String p_expectedFilePath) throws InternalException {

        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;

        // Two reads decide whether the row still counts as present: the XYF_FILES row must exist,
        // and its XYF_URLS row must exist with a FULL_PATH equal to p_expectedFilePath, compared
        // case-sensitively. A missing file, a missing URL row or a differing path, such as one
        // renamed between the caller's read and this call, all end in EntryMissingException, which
        // passes through the SQLException catch unchanged.
        try {
            try {

                // Take out a lock and verify that the given file currently exists.
                boolean l_fileFound;
                // Under SQL Server the UPDLOCK is held until the connection's transaction ends, so
                // the file row stays locked after this method returns only if the caller has a
                // transaction open.
                l_stmt = p_dbcon.prepareStatement ("SELECT FILE_ID FROM XYF_FILES WITH (UPDLOCK) WHERE FILE_ID = ? ");
                l_stmt.setInt(1, p_fileID);
                l_rset = l_stmt.executeQuery();
                l_fileFound = l_rset.next();
                // Each statement is closed and its variable nulled before the next one is
                // prepared, so the finally block only closes what a thrown exception left open and
                // never closes an object twice.
                l_stmt.close();
                l_rset.close();

                l_stmt = null;
                l_rset = null;
                if(l_fileFound){

                    // Verify that the current full path matches the expected.
                    l_stmt = p_dbcon.prepareStatement ("SELECT FULL_PATH FROM XYF_URLS WHERE FILE_ID = ? ");
                    l_stmt.setInt(1, p_fileID);
                    l_rset = l_stmt.executeQuery();

                    l_fileFound = l_rset.next();
                    if(l_fileFound){
                        String l_currentFilePath = l_rset.getString(1);
                        l_fileFound = l_currentFilePath.equals(p_expectedFilePath);
                    }

                    l_stmt.close();
                    l_rset.close();

                    l_stmt = null;
                    l_rset = null;
                }

                if(!l_fileFound){
                    throw new EntryMissingException("DirectoryEntrySql:76 -- The FileSystemEntry you are attempting to lock no longer exists.  This is usually due to a race condition between two threads. To stop this case you need to use the p_lockDBRow = true in FileSystem.get() and find() before the call you are attempting to make to ensure you have a lock on the entire object.");
                }

            } finally {
                if (l_rset != null) {
                    l_rset.close();
                    l_rset = null;
                }
                if (l_stmt != null){
                    l_stmt.close();
                    l_stmt = null;
                }
            }
        } catch (SQLException l_sqe) {
            throw new InternalException("DirectoryEntrySql:68", l_sqe);
        }
    }

    /**
     * Returns the open result for the XYF_URLS row matching p_virtualServer and p_href. On success
     * the statement and result set are handed to getJDBCResultSetWrapper and are not closed here;
     * they are closed in this method only when an SQLException occurs.
     */
    public JDBCResultSetWrapper getDirectoryEntryWithRevisionFromFullPath(JDBCConnection p_dbcon, int p_virtualServer, String p_href, String p_rootDir, String p_secondLevelDir, int p_revision, int p_accessingUserPrincipalID) throws InternalException
    {

        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        try {

                // XYF_URLS drives the joins, so a URL without a file row still yields a row with
                // null file, version and blob columns. A revision of -1 selects LATEST_VERSION and
                // any other value that exact VERSION, so an unknown revision leaves the version
                // and blob columns null. A null QUOTA reads as -1. With no ACL rows for the
                // principal, the unnamed permission column is eight 'N' characters followed by
                // '00'.
                String l_sql =  "SELECT XF.FILE_TYPE_CODE, XU.FULL_PATH, XF.FILE_ID, "
                        + "  XU.PARENT_ID, XF.MIME_TYPE, XF.OWNER_PRINCIPAL_ID, XF.REVISIONABLE_FLAG, "
                        + "  XF.OWNER_DELETE_FLAG, XF.OWNER_WRITE_FLAG, XF.CREATION_DATE, "
                        + "  XF.CREATED_BY, XF.LAST_UPDATE_DATE, XF.LAST_UPDATED_BY, "
                        + "  XF.FILE_SIZE, CASE WHEN XF.QUOTA IS NULL THEN -1 ELSE XF.QUOTA END AS QUOTA, "
                        + "  XF.LOGGING_FLAG, XF.HAS_LOCKS, "
                        + "  XF.HAS_DEAD_PROPERTIES, XF.LATEST_VERSION, "
                        + "  XF.QUOTA_LOCKED, XF.TRASHCAN_PATH, XF.PRE_MOVE_NAME, XU.VIRTUAL_SERVER, "
                        //Added for user permissions
                        + " (SELECT COALESCE(MAX(READ_FLAG),'N') "
                        + "  + COALESCE(MAX(WRITE_FLAG),'N') + COALESCE(MAX(DELETE_FLAG), 'N') "
                        + "     + COALESCE(MAX(PERMISSION_FLAG), 'N') + COALESCE(MAX(CHILD_INHERIT_READ_FLAG),'N') "
                        + "     + COALESCE(MAX(CHILD_INHERIT_WRITE_FLAG),'N') + COALESCE(MAX(CHILD_INHERIT_DELETE_FLAG), 'N') "
                        + "     + COALESCE(MAX(CHILD_INHERIT_PERMISSION_FLAG), 'N') + COALESCE(MAX(DIGEST), '00') "
                        + " FROM XYF_ENTRY_ACLS XEA "
                        + "   INNER JOIN XYF_CACHED_PRINCIPALS XCP ON "
                        + "    XEA.PRINCIPAL_ID = XCP.ALT_PRINCIPAL_ID "
                        + "   WHERE XCP.PRINCIPAL_ID = ? "
                        + "    AND XEA.FILE_ID = XF.FILE_ID), "
                        //End user permissions.
                        + "  XFV.FILE_VERSION_ID, XFV.CREATION_DATE, XFV.CREATED_BY,  "
                        + "  XFV.VERSION, XFV.BLOB_ID, XB.BLOB_SIZE, XB.DATA,  "
                        + "  XB.STORAGE_STATE, XB.STORAGE_DATE, XB.STORAGE_LOCATION, "
                        + "  XB.STORAGE_FILENAME, XB.TEMPORARY_STORAGE_LOCATION, "
                        + "  XB.TEMPORARY_STORAGE_FILENAME, XB.REF_COUNT, XB.BLOB_STATE, "
                        + "  XBU.PERIOD_START, XBU.BYTES_THIS_PERIOD, XBU.BYTES_TOTAL, "
                        + "  XBU.BANDWIDTH_QUOTA, "
                        + "  XB.DIGEST, XF.HIGHEST_VERSION, "
                        + "  XF.VERSIONING_FLAGS, "
                        + "  XF.CONTENT_LANGUAGE, XB.RECOVER_DATE, "
                        + "  XF.OWNER_INHERIT_DELETE_FLAG, XF.OWNER_INHERIT_WRITE_FLAG, XFV.VER_COMMENT, "
                        + "  XF.HAS_SUBSCRIPTIONS, "
                        + "  XU.PATH_ID, XF.LIFECYCLE_STATE, XF.ENTRY_ID "
                        + " FROM   XYF_URLS XU LEFT JOIN XYF_FILES XF ON (XU.FILE_ID = XF.FILE_ID) "
                        + "  LEFT OUTER JOIN XYF_FILE_VERSIONS XFV ON (XF.FILE_ID = XFV.FILE_ID "
                        + "    AND XFV.VERSION =  CASE WHEN ? = -1 THEN XF.LATEST_VERSION ELSE ? END) "
                        + "  LEFT OUTER JOIN XYF_BLOBS XB ON (XFV.BLOB_ID = XB.BLOB_ID),"
                        + "   XYF_BANDWIDTH_USAGE XBU "

                        // Bandwidth usage row of the closest matching directory
                        + " WHERE XBU.BANDWIDTH_ID = (SELECT MAX(BANDWIDTH_ID) FROM "
                        + " XYF_BANDWIDTH_USAGE WHERE BANDWIDTH_ID IN "
                        + " (SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=? "
                        + " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=? "
                        + " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=? "
                        + " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE (DIRECTORY >= (? + '/') AND DIRECTORY < (? + '0')) AND ? LIKE DIRECTORY + '/%' AND DIRECTORY_VIRTUAL_SERVER=? "
                        + " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY='/' AND DIRECTORY_VIRTUAL_SERVER=?)) "
                        + "AND XU.VIRTUAL_SERVER = ? "
                        + "AND XU.FULL_PATH = ? ";

                // The bandwidth row is the highest BANDWIDTH_ID among rows on the same server
                // whose DIRECTORY is the root, second-level or full path, a directory under the
                // second-level one that p_href lies beneath, or '/'. Because XBU is an inner join,
                // an existing path returns no row when none of these exist.
                l_stmt = p_dbcon.prepareStatement(l_sql);
                // Binds follow placeholder order: 1 is the principal for the permission subquery,
                // 2-3 the revision, 4-14 the bandwidth candidates, and 15-16 the server and path.
                // Moving a placeholder means renumbering these.
                l_stmt.setInt(1, p_accessingUserPrincipalID);
                l_stmt.setInt(2, p_revision);
                l_stmt.setInt(3, p_revision);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(4,p_rootDir);
                l_stmt.setInt(5, p_virtualServer);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(6,p_secondLevelDir);
                l_stmt.setInt(7, p_virtualServer);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(8,p_href);
                l_stmt.setInt(9, p_virtualServer);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(10,p_secondLevelDir);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(11,p_secondLevelDir);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(12,p_href);
                l_stmt.setInt(13, p_virtualServer);
                l_stmt.setInt(14, p_virtualServer);
                l_stmt.setInt(15, p_virtualServer);
                ((JDBCPreparedStatement)l_stmt).setUTF8String(16,p_href);

                l_rset = l_stmt.executeQuery();
                return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);

        } catch (SQLException l_sqe) {
            try {
                if (l_rset != null) l_rset.close();
                if (l_stmt != null) l_stmt.close();
            } catch (SQLException l_sqe2) {}

            throw new InternalException("DirectoryEntrySql:100", l_sqe);
        }
    }

    /**
     * Returns SQL text only. Placeholders appear in this order: the principal ID for
     * USER_PERMISSIONS, then any in the FROM text from p_inlineViews and p_from, then p_where's,
     * then the RowNumber bound for a paged query. p_range must not be null.
     */
    public String createDirEntQuerySql(int p_type, Vector p_inlineViews, String p_from, String p_where, String p_orderBy, boolean p_lockDBRow, QueryRange p_range, boolean p_fromRoot){

        //Locking is not supported together with ranging
        if(p_lockDBRow && (p_range.getMin() != 1 || p_range.getMax() != -1)){
            // With p_lockDBRow true, both min 1 with max 50 and min 11 with max -1 throw here;
            // only the range 1 to -1 passes.
            throw new InvalidParameterException("Incorrect parameters for method createDirEntQuerySql");
        }

            StringBuffer l_sql = new StringBuffer();
            l_sql.append("SELECT ");

            // A max of -1 means no upper limit and adds no TOP; otherwise one row more than the
            // maximum is requested, e.g. max 50 gives TOP 51. Adding 1L makes the sum a long, so
            // Integer.MAX_VALUE yields 2147483648 instead of wrapping negative. When paging, this
            // TOP applies to the outer select after the RowNumber filter.
            if (p_range.getMax() != -1){
                l_sql.append(" TOP ");
                // One row beyond the range maximum
                l_sql.append((p_range.getMax() + 1L));
                l_sql.append(" ");
            }

            if (p_range.getMin() != 1){
                l_sql.append(" PAGING_INLINE_VIEW.* ");
                l_sql.append(" FROM ( SELECT ");
            }

            // OFFSET_SIZE is null when the file has no XYF_SIZE_OFFSET rows, since SUM over no
            // rows is null. USER_PERMISSIONS is an ungrouped aggregate, so it always yields one
            // value; with no ACL rows it is 'NNNNNNNN00#'. The XFIP columns need an XFIP alias in
            // the FROM text built below.
            l_sql.append(" " +
                    " XF.FILE_TYPE_CODE, XU.FULL_PATH, XF.FILE_ID, " +
                    "  XU.PARENT_ID, XF.MIME_TYPE, XF.OWNER_PRINCIPAL_ID, XF.REVISIONABLE_FLAG, " +
                    "  XF.OWNER_DELETE_FLAG, XF.OWNER_WRITE_FLAG, XF.CREATION_DATE, " +
                    "  XF.CREATED_BY, XF.LAST_UPDATE_DATE, XF.LAST_UPDATED_BY, " +
                    "  (SELECT SUM(XO.FILE_SIZE) FROM XYF_SIZE_OFFSET XO WHERE XO.FILE_ID = XF.FILE_ID) AS OFFSET_SIZE, " +
                    "  XF.FILE_SIZE, " +
                    "  CASE WHEN XF.QUOTA IS NULL THEN -1 ELSE XF.QUOTA END AS QUOTA, " +
                    "  XF.LOGGING_FLAG, XF.HAS_LOCKS, " +
                    "  XF.HAS_DEAD_PROPERTIES, XF.LATEST_VERSION, " +
                    "  XF.QUOTA_LOCKED, XF.TRASHCAN_PATH, XF.PRE_MOVE_NAME, XU.VIRTUAL_SERVER, " +
                    //Added for user permissions
                    " (SELECT COALESCE(MAX(READ_FLAG),'N') " +
                    "  + COALESCE(MAX(WRITE_FLAG),'N') + COALESCE(MAX(DELETE_FLAG), 'N') " +
                    "     + COALESCE(MAX(PERMISSION_FLAG), 'N') + COALESCE(MAX(CHILD_INHERIT_READ_FLAG),'N') " +
                    "     + COALESCE(MAX(CHILD_INHERIT_WRITE_FLAG),'N') + COALESCE(MAX(CHILD_INHERIT_DELETE_FLAG), 'N') " +
                    "     + COALESCE(MAX(CHILD_INHERIT_PERMISSION_FLAG), 'N') + COALESCE(MAX(DIGEST), '00') + '#'" +
                    " FROM XYF_ENTRY_ACLS XEA " +
                    "   INNER JOIN XYF_CACHED_PRINCIPALS XCP ON " +
                    "    XEA.PRINCIPAL_ID = XCP.ALT_PRINCIPAL_ID " +
                    "   WHERE XCP.PRINCIPAL_ID = ? " +
                    "    AND XEA.FILE_ID = XF.FILE_ID) AS USER_PERMISSIONS, " +
                    //End user permissions.
                    "  XF.HIGHEST_VERSION, " +
                    "  VERSIONING_FLAGS, " +
                    "  XF.CONTENT_LANGUAGE, " +
                    "  XF.OWNER_INHERIT_DELETE_FLAG, XF.OWNER_INHERIT_WRITE_FLAG, " +
                    "  XF.HAS_SUBSCRIPTIONS, XU.PATH_ID, XF.LIFECYCLE_STATE, XF.ENTRY_ID, " +
                    "  XFIP.STRING1, XFIP.STRING2, XFIP.STRING3, XFIP.STRING4, XFIP.STRING5, " +
                    "  XFIP.LONG1, XFIP.LONG2, XFIP.LONG3, XFIP.LONG4, XFIP.LONG5, " +
                    "  XFIP.TIMESTAMP1, XFIP.TIMESTAMP2, XFIP.TIMESTAMP3, XFIP.TIMESTAMP4, XFIP.TIMESTAMP5, " +
                    "  XFIP.DISPLAY1, XFIP.DISPLAY2, XFIP.DISPLAY3, XFIP.DISPLAY4, XFIP.DISPLAY5, " +
                    "  XFIP.BIG_DECIMAL1, XFIP.BIG_DECIMAL2, XFIP.BIG_DECIMAL3, XFIP.BIG_DECIMAL4, XFIP.BIG_DECIMAL5 ");

            if (p_range.getMin() != 1){
                // Paging through ROW_NUMBER() in an inline view
                l_sql.append(" , ROW_NUMBER() OVER (ORDER BY ");
                if((p_orderBy != null) && (p_orderBy.length() > 0) && (!p_orderBy.equals(" "))){
                    l_sql.append(p_orderBy);
                }else{
                    // SQL Server's ROW_NUMBER requires an ORDER BY; a constant subquery satisfies
                    // it without imposing any order, so the numbering is unspecified.
                    l_sql.append("(SELECT 0 )");
                }
                l_sql.append(") AS RowNumber ");
            }

            l_sql.append(" FROM ");
            // The UPDLOCK hint is passed to the inherited FROM builder only when p_lockDBRow is
            // set.
            getCreateDirectoryEntrySqlFromClause(l_sql, p_from, p_inlineViews, p_lockDBRow ? " WITH (UPDLOCK) " : "");
            // The always-true condition lets p_where begin with AND, as the fragments from
            // getDepthAndFullPathWhere do.
            l_sql.append(" WHERE 1 = 1 ");
            l_sql.append(p_where);
            // Paged queries order inside ROW_NUMBER, and the outer select by RowNumber.
            if (p_range.getMin() == 1 
            		&& p_orderBy != null && p_orderBy.length() > 0 
            				&& !p_orderBy.equals(" ")){
            	l_sql.append("ORDER BY ");
            	l_sql.append(p_orderBy);
            }
            if (p_range.getMin() != 1){
                // Closes the derived table and keeps rows from the start bound onward, e.g. min 11
                // keeps RowNumber 11 and later; getQueryRangeBinds supplies this bound as the last
                // bind.
                l_sql.append(") PAGING_INLINE_VIEW WHERE RowNumber >= ? ORDER BY RowNumber ");
            }

        return l_sql.toString();
    }

    /**
     * Returns a fragment starting with AND that limits entries to p_fullPath and, by p_depth, its
     * children or its subtree; both "" and "/" mean the root. Its placeholders are exactly those
     * getDepthAndFullPathBinds adds for the same depth and path, so the two must change together.
     */
    public String getDepthAndFullPathWhere(int p_depth, String p_fullPath){
         StringBuffer l_depthWhere = new StringBuffer();

         if(p_depth == 2 && (p_fullPath.equals("") || p_fullPath.equals("/"))){
             l_depthWhere
             .append(" AND XU.VIRTUAL_SERVER = ? ");
         }else{
             // The IN list always starts with the entry itself. For depth 2 below the root, the
             // path is written into the SQL as an N'' literal via escapeSingleQuote. For /a/b the
             // range runs from '/a/b/' up to but excluding '/a/b0', covering every path under
             // '/a/b/' when '0' sorts right after '/', as in code-point order.
             l_depthWhere
             .append(" AND XF.FILE_ID IN ( ");
             l_depthWhere
             .append("SELECT FILE_ID FROM XYF_URLS WITH (NOLOCK) ");
             l_depthWhere
             .append("WHERE FULL_PATH = ? ");
             l_depthWhere
             .append("AND VIRTUAL_SERVER = ? ");
             // Depth 1 adds the immediate children; any depth other than 1 or 2 matches the entry
             // alone.
             if(p_depth == 1){
                 // the entry and its immediate children
                 if (p_fullPath.equals("") || p_fullPath.equals("/") ){
                     // At the root, immediate children are the rows with PARENT_ID 0; below it,
                     // PARENT_ID must equal the FILE_ID looked up by path, which needs two more
                     // binds.
                     l_depthWhere
                     .append("UNION SELECT FILE_ID FROM XYF_URLS WITH (NOLOCK) WHERE PARENT_ID = 0 AND VIRTUAL_SERVER = ? ");
                 }else{
                     l_depthWhere
                         .append("UNION SELECT FILE_ID FROM XYF_URLS WITH (NOLOCK) ")
                         .append("WHERE PARENT_ID = ")
                         .append("(SELECT FILE_ID FROM XYF_URLS WITH (NOLOCK) ")
                         .append("WHERE FULL_PATH = ? AND VIRTUAL_SERVER = ?) ");
                 }
             }else if(p_depth == 2){
                 // the entry and everything below it
                 l_depthWhere
                 .append("UNION SELECT FILE_ID FROM XYF_URLS WITH (NOLOCK, INDEX = XYF_URLS_U1) ")
                 .append("WHERE (FULL_PATH >= N'").append(escapeSingleQuote(p_fullPath)).append("'+'/' ")
                 .append("AND FULL_PATH < N'").append(escapeSingleQuote(p_fullPath)).append("'+'0' ) ")
                 .append("AND VIRTUAL_SERVER = ? ");
             }
             l_depthWhere
             .append(") ");
         }

         return l_depthWhere.toString();
    }

    /**
     * Appends binds in the placeholder order of getDepthAndFullPathWhere, with boxed integers and
     * each path as the same one-element String array. Counts: root at depth 2 adds 1; depth 1 adds
     * 4 below the root and 3 at it; depth 2 below the root adds 3; any other depth adds 2.
     */
    public void getDepthAndFullPathBinds(int p_depth, Vector p_binds, int p_virtualServer, String p_href)
        throws InternalException{
        if(p_depth == 2 && (p_href.equals("") || p_href.equals("/"))){
            p_binds.addElement(p_virtualServer);
        } else {
            String [] l_set = {p_href};
            p_binds.addElement(l_set);
            p_binds.addElement(p_virtualServer);

            // Only the server is bound here because the subtree path is a literal in the SQL.
            if(p_depth == 2){
                p_binds.addElement(p_virtualServer);
            } else if (p_depth == 1){
                if(!p_href.equals("") && !p_href.equals("/")) {
                    p_binds.addElement(l_set);
                    p_binds.addElement(p_virtualServer);
                } else {
                    p_binds.addElement(p_virtualServer);
                }
            }
        }
    }

    /**
     * Matches the placeholder createDirEntQuerySql adds when min is not 1; NO_RANGE and ranges
     * starting at 1 add nothing.
     */
    public void getQueryRangeBinds(QueryRange p_range, Vector p_binds){
        if(p_range.equals(QueryRange.NO_RANGE)){
            return;
        }
        else if(p_range.getMin() != 1){
            p_binds.addElement(p_range.getMin());
        }
    }

    /**
     * Doubles each single quote for use inside an SQL string literal, e.g. a'b becomes a''b; all
     * other characters are copied unchanged.
     */
    protected static String escapeSingleQuote(String p_string){
        char [] l_chars = p_string.toCharArray();
        StringBuffer l_return = new StringBuffer();
        for (int i = 0; i < l_chars.length; i++){
            if (l_chars[i] == '\''){
                l_return.append("''");
            } else {
                l_return.append(l_chars[i]);
            }
        }
        return(l_return.toString());
    }

    /**
     * Cross-joins p_sql, as SUMVIEW, with the single-row DIGESTVIEW, which holds the highest
     * DIGEST for the bound principal or '00'. The row count of p_sql is therefore unchanged, and
     * each row gains a DIGEST column. The extra placeholder follows all of p_sql's, and OPTION
     * (LOOP JOIN) forces nested-loop joins for the whole statement.
     */
    protected String getNumberReadableImmediateChildrenSql(String p_sql) {
        return "SELECT * FROM ( " + p_sql + ") SUMVIEW, " +
                "( SELECT COALESCE(MAX (XCP.DIGEST), '00') AS DIGEST FROM XYF_CACHED_PRINCIPALS XCP " +
                "WHERE XCP.PRINCIPAL_ID = ? ) DIGESTVIEW OPTION ( LOOP JOIN )";

    }

}

package com.bridelin.installer.databases.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.Cleanup;
import com.bridelin.storageServer.tables.XYF_FILES;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * MSSQL cleanup passes, including a rebuild of XYF_URLS paths whose case no longer matches their
 * parent directory.
 */
public class MssqlCleanup extends Cleanup {

    /**
     * The walk starts at parent id 0 with an empty path, so top-level children are rebuilt as
     * "/name". The final commit covers rows changed since the last periodic commit.
     */
    public static void fixCaselessPaths(Connection p_dbcon, boolean p_verbose) throws java.sql.SQLException {
        fixCaselessPaths(p_dbcon, p_verbose, "", 0);
        p_dbcon.commit();
    }

    

    /**
     * Sets the file size of every file in the target virtual server to the
     * blob size of its latest version:
     *
     *      UPDATE XF
     *      SET XF.FILE_SIZE =
     *      (
     *      SELECT
     *      XB.BLOB_SIZE
     *      FROM XYF_FILE_VERSIONS XFV, XYF_BLOBS XB, XYF_URLS XU
     *      WHERE XFV.BLOB_ID = XB.BLOB_ID
     *      AND XF.LATEST_VERSION = XFV.VERSION
     *      AND XF.FILE_ID = XFV.FILE_ID
     *      AND XU.FILE_ID = XF.FILE_ID
     *      AND XU.VIRTUAL_SERVER = <virtual server id>
     *      )
     *
     *      FROM XYF_FILES XF
     *      WHERE XF.FILE_TYPE_CODE = 'F'
     *      AND EXISTS (SELECT XU2.FILE_ID FROM XYF_URLS XU2
     *              WHERE XF.FILE_ID = XU2.FILE_ID
     *              AND XU2.VIRTUAL_SERVER = <virtual server id>)
     *
     */
    protected void fixWholeTreeFiles(Connection p_dbcon) throws SQLException {

        // Uses SQL Server's UPDATE ... FROM form. A file with no matching version, blob and URL
        // row gets NULL from the subquery, so its FILE_SIZE becomes NULL.
        StringBuilder l_sql = new StringBuilder("UPDATE XF ");
        l_sql.append("SET XF.FILE_SIZE = ");
        l_sql.append("( ");
        l_sql.append("SELECT ");
        l_sql.append("XB.BLOB_SIZE ");
        l_sql.append("FROM XYF_FILE_VERSIONS XFV, XYF_BLOBS XB, XYF_URLS XU ");
        l_sql.append("WHERE XFV.BLOB_ID = XB.BLOB_ID ");
        l_sql.append("AND XF.LATEST_VERSION = XFV.VERSION ");
        l_sql.append("AND XF.FILE_ID = XFV.FILE_ID ");
        l_sql.append("AND XU.FILE_ID = XF.FILE_ID ");
        l_sql.append("AND XU.VIRTUAL_SERVER = ").append(m_targetVirtualServer.getID());
        l_sql.append(") ");
        l_sql.append("FROM XYF_FILES XF ");
        l_sql.append("WHERE XF.FILE_TYPE_CODE = 'F' ");
        l_sql.append("AND EXISTS (SELECT XU2.FILE_ID FROM XYF_URLS XU2 ");
        l_sql.append("WHERE XF.FILE_ID = XU2.FILE_ID AND XU2.VIRTUAL_SERVER = ");
        l_sql.append(m_targetVirtualServer.getID()).append(") ");

        // Runs in batches of 50000 keyed on XYF_FILES.FILE_ID, so one run never updates the whole
        // table at once.
        batchUpdate(p_dbcon, l_sql.toString(), XYF_FILES.getInstance(), 50000, XYF_FILES.FILE_ID);

    }

    /**
     * Fix dupe/caseless paths in XYF_URLS.
     * 
     * @param p_dbcon
     *            database connection
     * @param p_verbose
     *            print trace messages
     * @param p_parentPath
     *            the path of the parent of the file ID
     * @param p_parentID
     *            walk this parent's children, fixing up duplicates the way
     *            MSSQL sees them.
     * @throws java.sql.SQLException
     *             if problems occur.
     */
    private static void fixCaselessPaths(
        Connection p_dbcon, boolean p_verbose, String p_parentPath, int p_parentID)
    throws java.sql.SQLException {
        // Depth-first walk. Each directory's children are handled while the caller's result set is
        // still open, so one statement stays open per tree level.
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        try {
            if (p_verbose) {
                if (p_parentPath.equals("")) {
                    System.out.println("Processing subdirectories of '/'");
                } else {
                    System.out.println("Processing subdirectories of '" + p_parentPath + "' (" + p_parentID + ")");
                }
            }

            l_stmt = p_dbcon.prepareStatement(
                "SELECT XYF_URLS.FULL_PATH, XYF_URLS.FILE_ID, " +
                "       XYF_FILES.FILE_TYPE_CODE FROM XYF_URLS, XYF_FILES " +
                "WHERE XYF_URLS.PARENT_ID = ? " +
                "AND XYF_URLS.FILE_ID = XYF_FILES.FILE_ID ");
            l_stmt.setInt(1, p_parentID);
            l_rset = l_stmt.executeQuery();
            while (l_rset.next()) {
                String l_fullPath = l_rset.getString(1);
                int l_fileID = l_rset.getInt(2);
                String l_fileTypeCode = l_rset.getString(3);

                // The expected path is the walked parent path plus the stored base name. For
                // example, parent "/Docs" and stored "/docs/a.txt" give "/Docs/a.txt".
                String l_fixedPath = p_parentPath + "/" + getBaseName(l_fullPath);
                String l_childsParentPath = getParentFullName(l_fullPath);
                // getParentFullName returns "/" for top-level entries, but the walk uses "" for
                // the root, so both are brought to "".
                if (l_childsParentPath.equals("/")) {
                    l_childsParentPath = ""; // Polish off edge case of children of top-level
                                             // directory
                }
                // This comparison is case-sensitive, so a parent path that differs only in case
                // goes to the fix branch.
                if (l_childsParentPath.equals(p_parentPath)) // No problem with this file's path
                {
                    if (p_verbose && !l_fixedPath.equals(l_fullPath)) { // Complain that the path
                                                                        // logic is broken
                        System.out.println("  Path logic failure: '" + l_fixedPath + "' != '" + l_fullPath + "'");
                    }
                } else // File path problem, check case
                {
                    if (p_verbose) {
                        System.out.println("  Checking '" + l_fullPath + "' (" + l_fileID + ")");
                        if (l_childsParentPath.equalsIgnoreCase(p_parentPath)) {
                            System.out.println("  Path differs by case ...");
                        } else {
                            String l_comparison = "parent = '" + p_parentPath + "', child = '" + l_childsParentPath
                                            + "' + " + "'" + getBaseName(l_fullPath) + "'";
                            if (l_childsParentPath.length() != p_parentPath.length()) {
                                System.out.println("  Path differs by length, " + l_comparison + " ...");
                            } else {
                                System.out.println("  Path differs by more than case, " + l_comparison + " ...");
                            }
                        }
                    }

                    // The path is left alone if another file already holds the fixed path, so this
                    // update never gives two entries the same FULL_PATH.
                    if (!urlExists(p_dbcon, p_verbose, l_fixedPath, l_fileID)) {
                        fixCaselessPath(p_dbcon, p_verbose, l_fixedPath, l_fullPath, l_fileID);
                    }
                }

                boolean l_isDirectory = l_fileTypeCode.equals("D");
                if (l_isDirectory) {
                    // Children are walked under the fixed path even when no update was made, so
                    // descendants are compared against the corrected parent.
                    fixCaselessPaths(p_dbcon, p_verbose, l_fixedPath, l_fileID);
                }
            }
        } finally
        {
            if (l_rset != null) {
                l_rset.close();
            }
            if (l_stmt != null) {
                l_stmt.close();
            }
        }
    }


    /**
     * Commits every 4095 fixed rows. The counter is static and never reset, so the count carries
     * across calls within one JVM.
     */
    private static final int COMMIT_FIXED_ROWS_FREQUENCY = 4095;
    private static int m_fixedRows = 0;

    /**
     * Fix an URL with this ID.
     * 
     * @param p_dbcon
     *            database connection
     * @param p_verbose
     *            print trace messages
     * @param p_fixedPath
     *            fully-qualified path to use for updating the entry.
     * @param p_path
     *            fully-qualified path being replaced
     * @param p_fileID
     *            entry with this ID
     * @throws java.sql.SQLException
     *             if problems occur.
     */

    private static void fixCaselessPath(
        Connection p_dbcon, boolean p_verbose, String p_fixedPath, String p_path, int p_fileID)
    throws java.sql.SQLException {
        PreparedStatement l_stmt = null;
        try {
            if (p_verbose) {
                System.out.println("  Changing " + p_path + " to " + p_fixedPath);
            }

            l_stmt = p_dbcon.prepareStatement("UPDATE XYF_URLS " + " SET FULL_PATH = ? " + "WHERE FILE_ID = ? ");
            l_stmt.setString(1, p_fixedPath);
            l_stmt.setInt(2, p_fileID);
            l_stmt.executeUpdate();
        } finally
        {
            if (l_stmt != null) {
                l_stmt.close();
            }
            m_fixedRows++;

            if (m_fixedRows % COMMIT_FIXED_ROWS_FREQUENCY == 0) {
                p_dbcon.commit();
            }
        }
    }


    private static boolean urlExists(Connection p_dbcon, boolean p_verbose, String p_path, int p_fileID)
    throws java.sql.SQLException {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        try {
            // The file's own row is excluded so that it does not count as a clash with itself.
            l_stmt = p_dbcon.prepareStatement("SELECT FILE_ID FROM XYF_URLS " + "WHERE FULL_PATH = ? " + "AND   FILE_ID   != ? ");
            l_stmt.setString(1, p_path);
            l_stmt.setInt(2, p_fileID);
            l_rset = l_stmt.executeQuery();
            if (!l_rset.next())
            // Legit path
            {
                return false;
            } else {
                int l_fileID = l_rset.getInt(1);
                if (p_verbose) {
                    System.out.println("    Path '" + p_path + "' (" + l_fileID + ") already exists, skipping");
                }
                return true;
            }
        } finally
        {
            if (l_rset != null) {
                l_rset.close();
            }
            if (l_stmt != null) {
                l_stmt.close();
            }
        }
    }
    
    
    /**
     * @param p_entryName Entry name.
     * @return the basename.
     */
    private static String getBaseName(String p_entryName)
    {
        // Returns the text after the last '/'. For example, "/a/b.txt" gives "b.txt", and a string
        // with no '/' is returned whole.
        return p_entryName.substring(p_entryName.lastIndexOf("/") + 1);
    }
    

    /**
     * Get the full-path of the parent of a given entry.
     * 
     * @param p_entryName
     *            Entry name.
     * @return the parent's full-path.
     */
    public static String getParentFullName(
            String p_entryName) {
      // "" and "/" have no parent and give "". Any other name must start with '/'. For example,
      // "/a/b" gives "/a" and "/a" gives "/".
      if (p_entryName.equals("") || p_entryName.equals("/")) {
          return ""; 
    } 
            
      if (!p_entryName.startsWith("/")) {
          throw new IllegalArgumentException("Path of entry name must start with '/', entry name is " + p_entryName);
      }
      
      String l_return = p_entryName.substring(0, p_entryName.lastIndexOf("/"));
      
      return l_return.equals("") ? "/" : l_return;
    }

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/mssql/MssqlCleanup.java#1 $");
    }

}

package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.fileSystem.EntryMissingException;
import com.bridelin.storageServer.api.FileSystemUtil;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/DirectorySql.java#1 $
 */

public class DirectorySql extends com.bridelin.fileSystem.sql.DirectorySql
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/DirectorySql.java#1 $");
  }

  private static final int NOLOCK_DATA_MOVEMENT_ERROR_CODE = 601;
  private static final int SAFETY_CATCH_LIMIT = 5;

  /**
   * Returns one row per ancestor directory of p_direntName in the virtual server. Each row holds
   * the quota (-1 when unset), the directory's own size, the sum of its XYF_SIZE_OFFSET sizes
   * (null when it has none), its id and its path. p_fileID is not used in the query. The caller
   * owns the returned wrapper and its open result set.
   */
  public JDBCResultSetWrapper getAvailableQuota(JDBCConnection p_dbcon, int p_fileID, String p_direntName, int p_virtualServer) throws InternalException
  {
    //
    // This method gets the file size and quota for the ancestor directories
    //
    // First grab the endQuota and startFileSize
    java.sql.PreparedStatement l_stmt = null;
    java.sql.ResultSet l_rset = null;
    try
    {
      StringBuffer l_strbuf = new StringBuffer("SELECT CASE WHEN XF.QUOTA IS NULL THEN -1 ELSE XF.QUOTA END, XF.FILE_SIZE, ");
      l_strbuf.append(" (SELECT SUM(XO.FILE_SIZE) FROM XYF_SIZE_OFFSET XO WHERE XO.FILE_ID = XF.FILE_ID), ");
      l_strbuf.append(" XF.FILE_ID, XU.FULL_PATH ");
      l_strbuf.append(" FROM XYF_FILES XF, XYF_URLS XU ");
      l_strbuf.append(" WHERE XF.FILE_ID = XU.FILE_ID ");
      l_strbuf.append(" AND XU.VIRTUAL_SERVER = ? ");
      l_strbuf.append(" AND XF.FILE_TYPE_CODE = 'D' ");
      String[] l_binds = new String[0];
      // A null name, a one-character name such as "/", or a name that parses to no parts adds no
      // path filter, so every directory of the virtual server comes back.
      if ((p_direntName != null) && (p_direntName.length() > 1))
      {

        String[] l_parts = FileSystemUtil.parseName(p_direntName);

        if (l_parts.length > 0)
        {
          if (l_parts.length == 1)
          {
            l_strbuf.append(" AND XU.FULL_PATH = ");
          }
          else
          {
            l_strbuf.append(" AND XU.FULL_PATH IN ( ");
          }

          // Each bind is the path up to and including part i. For parts {"a", "b"} the binds are
          // "/a" and "/a/b", and the clause reads "IN ( ?, ? )".
          StringBuffer l_path = new StringBuffer();
          l_binds = new String[l_parts.length];
          for (int i = 0; i < l_parts.length; i++)
          {
            l_path.append("/");
            l_path.append(l_parts[i]);

            if (i == (l_parts.length - 1))
            {
              l_strbuf.append("? ");
            }
            else
            {
              l_strbuf.append("?, ");
            }
            l_binds[i] = l_path.toString();
          }

          if (l_parts.length > 1)
          {
            l_strbuf.append(")");
          }
        }
      }

      // The ancestor query runs at READ_UNCOMMITTED and the connection is set back to READ_COMMITTED afterwards.
      try
      {
        // The finally sets READ_COMMITTED again, not whatever level the connection had before this
        // call.
        p_dbcon.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
        l_stmt = p_dbcon.prepareStatement(l_strbuf.toString());

        l_stmt.setInt(1, p_virtualServer);
        // Bind 1 is the virtual server, so the path binds start at 2, in the same order as
        // l_binds.
        for (int i = 0; i < l_binds.length; i++)
        {
          ((JDBCPreparedStatement) l_stmt).setUTF8String((2 + i), l_binds[i]);
        }

        //execute the query, for MSS, we are going to loop this until we hit the limit at wich point the last execption is sent up
        boolean l_executed = false;
        int l_safetyCount = 0;
        while (!l_executed)
        {
          try
          {
            l_rset = l_stmt.executeQuery();
            l_executed = true;
          }
          catch (SQLException l_se)
          {
            l_safetyCount++;
            // Only error 601 is retried. The counter is bumped before the check, so the query runs
            // at most six times before the last 601 is raised. Any other error is raised at once.
            if (l_se.getErrorCode() == NOLOCK_DATA_MOVEMENT_ERROR_CODE)
            {
              if (l_safetyCount > SAFETY_CATCH_LIMIT)
              {
                l_stmt.close();
                throw new InternalException("DirectorySql:85 - Error getting available quota, Maximum query tries exceeded.", l_se);
              }
            }
            else
            {
              l_stmt.close();
              throw new InternalException("DirectorySql:80 - Error getting available quota.", l_se);
            }
          }
        }

        return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
      }
      finally
      {
        p_dbcon.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
      }
    }
    catch (SQLException l_sqe)
    {
      // Reached from the isolation, prepare, bind or close calls; closes whatever was opened before
      // rethrowing.
      try
      {
        if (l_rset != null) l_rset.close();
        if (l_stmt != null) l_stmt.close();
      }
      catch (SQLException l_sqe2)
      {
        // Ignored for ease of programming
      }

      throw new InternalException("DirectorySql:10", l_sqe);
    }
  }

  /**
   * Takes update locks on the XYF_FILES rows for the entry at p_directoryName and for every path
   * below it. The locks last until the caller's transaction ends. Throws EntryMissingException
   * when no row matches.
   */
  public void lockDBDepthInfinity(JDBCConnection p_dbcon, int p_vsID, String p_directoryName) throws InternalException
  {
    //lock the infinity dirs and all the files
    java.sql.PreparedStatement l_stmt = null;
    java.sql.ResultSet l_rset = null;
    try
    {
      try
      {
        //lock the row for the directory
        StringBuffer l_sql = new StringBuffer("SELECT -1 FROM XYF_FILES WITH (UPDLOCK) ");
        l_sql.append("WHERE FILE_ID IN ");
        // select the row to lock - the dir itself or the row that represents a file.
        // if it is a file verify we locked it in case someone deleted it @ the same time
        l_sql.append("(SELECT FILE_ID FROM XYF_URLS WHERE VIRTUAL_SERVER = ? AND FULL_PATH = ? ");
        l_sql.append("UNION ");
        l_sql.append("SELECT FILE_ID FROM XYF_URLS ");
        l_sql.append("WITH (INDEX = XYF_URLS_U1) "); // do the srch on the string coloumn instead of server id
        // '0' is the character right after '/', so the range holds exactly the paths that start
        // with the name plus a slash. For "/a" it takes "/a/b/c" but not "/ab" or "/a" itself.
        l_sql.append("WHERE VIRTUAL_SERVER = ? AND (FULL_PATH >= (? + '/') AND FULL_PATH < (? + '0'))) ");

        l_stmt = p_dbcon.prepareStatement(l_sql.toString());
        l_stmt.setInt(1, p_vsID);
        ((JDBCPreparedStatement) l_stmt).setUTF8String(2, p_directoryName);
        // Binds 1 and 3 are the server id; binds 2, 4 and 5 are the same path.
        l_stmt.setInt(3, p_vsID);
        ((JDBCPreparedStatement) l_stmt).setUTF8String(4, p_directoryName);
        //   >/ < 0 is to grab all children files
        ((JDBCPreparedStatement) l_stmt).setUTF8String(5, p_directoryName);
        l_rset = l_stmt.executeQuery();
        if (l_rset.next() == false)
        {
          throw new EntryMissingException("DirectorySql:139 -- The Entry you are attempting to lock no longer exists.  This is usually due to a race condition between two threads. To stop this case you need to use the p_lockDBRow = true in FileSystem.get() and find() before the call you are attempting to make to ensure you have a lock on the entire object.");
        }
      }
      finally
      {
        if (l_rset != null)
          l_rset.close();
        if (l_stmt != null)
          l_stmt.close();
      }
    }
    catch (SQLException l_se)
    {
      throw new InternalException("DirectorySql:139", l_se);

    }
  } //lockDBDepthInfinity()

} //class DirectorySql

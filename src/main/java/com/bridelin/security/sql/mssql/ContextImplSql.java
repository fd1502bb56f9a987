package com.bridelin.security.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ContextImplSql extends com.bridelin.security.sql.ContextImplSql
{

  /**
   * Returns the usage row picked by whereClause, with its period start, byte counts and quota. On
   * success the statement and result set are not closed here; both stay open inside the returned
   * wrapper.
   */
  public JDBCResultSetWrapper isBandwidthAvailable(JDBCConnection p_dbcon,  // connection to database
                                            String p_tlDir,          // top level directory
                                            String p_slDir,          // second level directory
                                            String p_dir,            // third level directory (containing file)
                                            int    p_virtualServer)  throws InternalException
  {
    JDBCPreparedStatement l_stmt = null;   // statement object
    ResultSet l_rset = null;                // result set object
    try
    {
      l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement("SELECT PERIOD_START, BYTES_THIS_PERIOD, BYTES_TOTAL, "
                                        + "BANDWIDTH_QUOTA " +
                                        " FROM XYF_BANDWIDTH_USAGE " + whereClause());

        // Binding order must follow the eleven placeholders of whereClause: three directories each
        // paired with a virtual server, then the two range bounds, the LIKE subject and two last
        // server ids.
        l_stmt.setUTF8String(1,p_tlDir);
        l_stmt.setInt(2,p_virtualServer);
        l_stmt.setUTF8String(3,p_slDir);
        l_stmt.setInt(4,p_virtualServer);
        l_stmt.setUTF8String(5,p_dir);
        l_stmt.setInt(6,p_virtualServer);
        l_stmt.setUTF8String(7,p_slDir);
        l_stmt.setUTF8String(8,p_slDir);
        l_stmt.setUTF8String(9,p_dir);
        l_stmt.setInt(10,p_virtualServer);
        l_stmt.setInt(11,p_virtualServer);
        l_rset = l_stmt.executeQuery();
        return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
    }
    catch (SQLException l_sqe)
    {
      // Close failures are swallowed so the original SQLException is the one reported.
      try
      {
        if( l_rset != null )
          l_rset.close();
        if( l_stmt != null )
          l_stmt.close();
      }
      catch(SQLException l_sqe2)
      {
      }
      throw new InternalException("ContextImplSql:10", l_sqe);
    }
  }

  /**
   * Sets a new period start and zeroes BYTES_THIS_PERIOD on the same row isBandwidthAvailable
   * reads. It then commits the connection, including any other work pending on it.
   */
  public void resetBandwidthPeriodStart(JDBCConnection p_dbcon,        // connection to database
                                        Timestamp p_rightNow,          // current time
                                        int    p_virtualServer,        // virtual server id
                                        String p_tlDir,                // top level dir
                                        String p_slDir,                // second level dir
                                        String p_fullFilePath          // full path of the file
      ) throws InternalException
  {
      JDBCPreparedStatement l_stmt = null;

      try
        {
          try
            {
              l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement("UPDATE XYF_BANDWIDTH_USAGE SET PERIOD_START = CAST(? AS DATETIME), BYTES_THIS_PERIOD = ? " + whereClause());
              l_stmt.setTimestamp(1,p_rightNow);
              l_stmt.setLong(2,0);
              // The two SET values take indexes 1 and 2, so every whereClause parameter sits two
              // places later than in isBandwidthAvailable.
              l_stmt.setUTF8String(3,p_tlDir);
              l_stmt.setInt(4,p_virtualServer);
              l_stmt.setUTF8String(5,p_slDir);
              l_stmt.setInt(6,p_virtualServer);
              l_stmt.setUTF8String(7,p_fullFilePath);
              l_stmt.setInt(8,p_virtualServer);
              l_stmt.setUTF8String(9,p_slDir);
              l_stmt.setUTF8String(10,p_slDir);
              l_stmt.setUTF8String(11,p_fullFilePath);
              l_stmt.setInt(12,p_virtualServer);
              l_stmt.setInt(13,p_virtualServer);
              l_stmt.executeUpdate();
              p_dbcon.commit();
            }
          finally
            {
              // Runs on success and failure, so the statement is released even if the update or
              // commit throws.
              if( l_stmt != null )
                {
                  l_stmt.close();
                }
            }
        }
        catch (SQLException e)
        {
            throw new InternalException("ContextImplSql:106", e);

        }

      return;
  }

  /***
   * the where clause to narrow down the run - shared by the select and the update
   */
  private String whereClause()
  {
      // Picks the highest BANDWIDTH_ID among three kinds of row. First, the three exact
      // directories. Second, directories under the second level whose name plus '/' prefixes the
      // given path. Third, the root '/' row of the same server. '0' follows '/' in
      // ASCII, so ? + '/' up to ? + '0' bounds names starting with that prefix. If nothing
      // matches, MAX is NULL and no row is selected or updated.
      return " WHERE BANDWIDTH_ID = (SELECT MAX(BANDWIDTH_ID) FROM  (SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=?  UNION ALL "
              + "SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=?  UNION ALL "
              + "SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=?  UNION ALL "
              + "SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE (DIRECTORY >= (? + '/') AND DIRECTORY < (? + '0')) AND ? LIKE DIRECTORY + '/%' AND DIRECTORY_VIRTUAL_SERVER=?  UNION ALL "
              + "SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY='/' AND DIRECTORY_VIRTUAL_SERVER=?) AS BWID)";
  }

  static{
    // Registers this class's version string with ClassVersionCache when the class loads.
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/sql/mssql/ContextImplSql.java#1 $");
  }
}

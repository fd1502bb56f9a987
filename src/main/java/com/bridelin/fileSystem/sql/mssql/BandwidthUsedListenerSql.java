package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * SQL Server form of the bandwidth update, run as one UPDATE statement followed by a commit.
 */
public class BandwidthUsedListenerSql extends com.bridelin.fileSystem.sql.BandwidthUsedListenerSql
{
  /**
   * Adds p_amount to one XYF_BANDWIDTH_USAGE row. The row is the highest BANDWIDTH_ID among rows
   * for the top level directory, the second level directory, the file path, directories between
   * them, or '/', all on p_virtualServer. If no row matches, nothing is updated and no error is raised.
   */
  public void fileSystemBandwidth(JDBCConnection p_dbcon, Timestamp p_rightNow, int p_bandwidthInterval,
      long p_amount, int p_virtualServer, String p_tlDir, String p_slDir, String p_fullFilePath) throws InternalException
  {
    PreparedStatement l_stmt = null;

    try
    {
      try
      {
        l_stmt = p_dbcon.prepareStatement(
          "UPDATE XYF_BANDWIDTH_USAGE " +
            "SET PERIOD_START = CASE WHEN ? < DATEADD(hh, ?, PERIOD_START) " +
            "THEN PERIOD_START ELSE CAST( ? AS DATETIME) END, " +
            "BYTES_THIS_PERIOD = CASE WHEN ? < DATEADD(hh, ?, PERIOD_START) " +
            "THEN BYTES_THIS_PERIOD + ? ELSE ? END, " +
            "BYTES_TOTAL = BYTES_TOTAL + ? "+
            " WHERE BANDWIDTH_ID = (SELECT MAX(BANDWIDTH_ID) FROM "+
            // Find bandwidth ID for storing bandwidth.  We'll search all
            // possible directories by using multiple SELECT statements,
            // one for each: top level directory, second level directory,
            // file path, directories between the second level directory
            // and the file, and the root directory.
            " (SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=? " +
            " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=? " +
            " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY=? AND DIRECTORY_VIRTUAL_SERVER=? " +
            " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE " +
            "(DIRECTORY >= (? + '/') AND DIRECTORY < (? + '0')) AND ? LIKE DIRECTORY + '/%' AND DIRECTORY_VIRTUAL_SERVER=? " +
            " UNION ALL SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE WHERE DIRECTORY='/' AND DIRECTORY_VIRTUAL_SERVER=?) AS BWID)" +
            "");
        
        // Parameters 1-3 set PERIOD_START and 4-8 set the byte counts. If p_rightNow is less than
        // p_bandwidthInterval hours after PERIOD_START, the period continues and the amount is
        // added. Otherwise the period restarts at p_rightNow.
        l_stmt.setTimestamp(1, p_rightNow);
        l_stmt.setInt(2, p_bandwidthInterval);
        l_stmt.setTimestamp(3, p_rightNow);
        l_stmt.setTimestamp(4, p_rightNow);
        l_stmt.setInt(5, p_bandwidthInterval);
        l_stmt.setLong(6, p_amount);
        // A negative amount that starts a new period makes BYTES_THIS_PERIOD 0 rather than
        // negative. Inside a period, and in BYTES_TOTAL, the negative amount is still added.
        if (p_amount < 0)
        {
          l_stmt.setLong(7, 0);
        }
        else
        {
          l_stmt.setLong(7, p_amount);
        }
        l_stmt.setLong(8, p_amount);
        ((JDBCPreparedStatement)l_stmt).setUTF8String(9, p_tlDir);
        l_stmt.setInt(10, p_virtualServer);
        ((JDBCPreparedStatement)l_stmt).setUTF8String(11, p_slDir);
        l_stmt.setInt(12, p_virtualServer);
        ((JDBCPreparedStatement)l_stmt).setUTF8String(13, p_fullFilePath);
        // Parameters 15 and 16 bound DIRECTORY from slDir + '/' up to slDir + '0'. '0' comes right
        // after '/' in character order, so only paths below the second level directory fall in
        // range. Parameter 17 keeps only those that prefix the file path.
        l_stmt.setInt(14, p_virtualServer);
        ((JDBCPreparedStatement)l_stmt).setUTF8String(15, p_slDir);
        ((JDBCPreparedStatement)l_stmt).setUTF8String(16, p_slDir);
        ((JDBCPreparedStatement)l_stmt).setUTF8String(17, p_fullFilePath);
        l_stmt.setInt(18, p_virtualServer);
        l_stmt.setInt(19, p_virtualServer);
        l_stmt.executeUpdate();
        // Commits everything pending on p_dbcon, not just this update.
        p_dbcon.commit();
      }
      finally 
      {
        if (l_stmt != null)
        {
          l_stmt.close();
          l_stmt = null;
        }
      }
    }
    catch(SQLException e)
    {
      throw new InternalException("BandwidthUsedListenerSql:70", e); // notranslate
    }
  }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/BandwidthUsedListenerSql.java#1 $");
  }

}

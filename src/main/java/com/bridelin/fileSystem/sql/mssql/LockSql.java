/*
 * Finds an expired lock for SQL Server: getExpiredLock picks at most one lock row whose expiration
 * date is earlier than the given time and takes an update lock on it.
 */
package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.SQLException;

public class LockSql extends com.bridelin.fileSystem.sql.LockSql {
  static {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/LockSql.java#1 $");
  }

  public JDBCResultSetWrapper getExpiredLock(JDBCConnection p_dbcon, java.sql.Timestamp p_rightNow) throws InternalException {
    java.sql.PreparedStatement l_pstmt = null;
    java.sql.ResultSet l_rset          = null;
    try {
      // Flagged before the query because the UPDLOCK hint holds the row lock until the transaction
      // ends.
      p_dbcon.setNeedToCommit(true);
      // TOP 1 returns at most one row; the result is empty when no lock has expired.
      l_pstmt = p_dbcon.prepareStatement("SELECT TOP 1 LOCK_ID FROM XYF_LOCKS  WITH (UPDLOCK) WHERE EXPIRATION_DATE < ? "); //MSS
      l_pstmt.setTimestamp(1, p_rightNow);

      l_rset = l_pstmt.executeQuery();
      // The statement and result set are not closed here; the wrapper carries both to the caller.
      return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
    } //try
    catch(SQLException l_se) {
      // Only on failure are they closed here, before the error is rethrown.
      try {
        if (l_rset  != null) l_rset.close();
        if (l_pstmt != null) l_pstmt.close();
      } //try
      catch(SQLException l_sqe2) {} // ignore b/c trying to release resources
      throw new InternalException("LockSql:60", l_se);
    } //catch
  } //getExpiredLock()

} //class LockSql

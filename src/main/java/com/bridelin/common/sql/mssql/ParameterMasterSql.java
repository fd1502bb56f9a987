package com.bridelin.common.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ParameterMasterSql extends com.bridelin.common.sql.ParameterMasterSql
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/sql/mssql/ParameterMasterSql.java#1 $");
    }

  /**
   * This method retrieves the current time on the database server
   *
   * @param p_dbcon
   * @return a wrapper for the result set
   * @throws InternalException
   */
  public JDBCResultSetWrapper getCurrentTimeFromDatabaseServer(JDBCConnection p_dbcon) throws InternalException
    {
    // GETUTCDATE is used to retrieve the current time on the server in UTC (GMT)

    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;
    try
      {
      // GETUTCDATE returns UTC, which matches the GMT calendar MssqlJDBCResultSet uses to read
      // timestamps.
      l_stmt = p_dbcon.prepareStatement("SELECT GETUTCDATE()");
      l_rset = l_stmt.executeQuery();
      // On success the statement and result set stay open, and closing them is left to the
      // wrapper.
      return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
      }
    catch(SQLException l_se)
      {
      // On failure both are closed here. Close errors are dropped so that the original
      // SQLException is the one wrapped.
      try
        {
        if(l_rset != null)
          l_rset.close();
        if(l_stmt != null)
          l_stmt.close();
        }
      catch(SQLException l_sqe2)
        {
        // do nothing
        }
      throw new InternalException("ParameterMasterSql:59", l_se);
      }
    }
  }

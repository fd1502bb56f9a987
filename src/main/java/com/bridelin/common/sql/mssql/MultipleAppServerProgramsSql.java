package com.bridelin.common.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.storageServer.tables.XY_PROGRAMS;

import java.sql.SQLException;

public class MultipleAppServerProgramsSql extends com.bridelin.common.sql.MultipleAppServerProgramsSql
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/sql/mssql/MultipleAppServerProgramsSql.java#1 $");
  }

  /**
   * Returns the SQL to use to lock the program row.
   *
   * @param p_dbcon
   * @return String
   * @throws SQLException
   */
  protected String getLockingSql(JDBCConnection p_dbcon) throws SQLException
  {
    //Microsoft SQL Server uses the UPDLOCK hint to lock the selected row

    StringBuffer l_sql = new StringBuffer();
    l_sql.append("SELECT PROGRAM_NAME ");
    // UPDLOCK holds an update lock on the selected row until the transaction ends. Another server
    // running this same SELECT waits instead of reading the row concurrently.
    l_sql.append("FROM XY_PROGRAMS WITH (UPDLOCK) ");
    l_sql.append("WHERE PROGRAM_NAME = ");
    // The program name is bound as a parameter, not concatenated.
    l_sql.append(p_dbcon.getVarcharStmtParam(XY_PROGRAMS.PROGRAM_NAME));

    return l_sql.toString();
  }
}

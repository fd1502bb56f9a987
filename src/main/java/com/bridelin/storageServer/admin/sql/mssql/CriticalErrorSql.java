/*
 * SQL Server query for an error type's LAST_REPORTED row; UPDLOCK keeps the row update-locked
 * until the transaction ends, so another reader using the same hint waits.
 */
package com.bridelin.storageServer.admin.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;

/**
 * SQL Server specific critical error lookup
 */
public class CriticalErrorSql extends com.bridelin.storageServer.admin.sql.CriticalErrorSql
{
  protected String getSelectStatement()
  {
    return "SELECT LAST_REPORTED FROM XY_CRIT_ERROR WITH (UPDLOCK) WHERE ERROR_TYPE = ?";
  }
  
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/admin/sql/mssql/CriticalErrorSql.java#1 $");
  }
}

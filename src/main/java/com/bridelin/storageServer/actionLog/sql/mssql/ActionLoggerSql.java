/*
 * Supplies the SQL Server form of the optional from-path filter: generateFromPathWhereCondition
 * adds the condition text and bindFromPath binds its values, both using the same test, so
 * placeholders and bindings stay in step.
 */
package com.bridelin.storageServer.actionLog.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.SQLException;

public class ActionLoggerSql extends com.bridelin.storageServer.actionLog.sql.ActionLoggerSql
{
  /**
   * Binds the path to all three placeholders and returns the next free index, e.g. index 4 with
   * "/a" fills 4, 5 and 6 and returns 7; null, "" and "/" bind nothing.
   */
  protected int bindFromPath(JDBCPreparedStatement p_statementBind, String p_strFromPath, int p_iParameterIndex) throws SQLException
  {
    int l_iParameterIndex= p_iParameterIndex;
    if(p_strFromPath != null && ! "".equals(p_strFromPath) && ! "/".equals(p_strFromPath))
    {
      p_statementBind.setUTF8String(l_iParameterIndex, p_strFromPath);
      l_iParameterIndex++;
      p_statementBind.setUTF8String(l_iParameterIndex, p_strFromPath);
      l_iParameterIndex++;
      p_statementBind.setUTF8String(l_iParameterIndex, p_strFromPath);
      l_iParameterIndex++;
    }
    
    return l_iParameterIndex;
  }

  protected String generateFromPathWhereCondition(String p_strFromPath)
  {
    if(p_strFromPath != null && ! "".equals(p_strFromPath) && ! "/".equals(p_strFromPath))
    {
      // Matches the path itself or anything below it: '0' follows '/' in ASCII, so "/a/x" falls in
      // the range but "/ab" does not.
      return "AND (FULL_PATH = ? OR (FULL_PATH >= (? + '/') AND FULL_PATH < (? + '0'))) ";
    }
    else
    {
      return "";
    }
  }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/actionLog/sql/mssql/ActionLoggerSql.java#1 $");
  }
}

package com.bridelin.common.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PrincipalIDCacheSql extends com.bridelin.common.sql.PrincipalIDCacheSql
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/sql/mssql/PrincipalIDCacheSql.java#1 $");
  }

  /**
   * This method gets the records to process during the lookup alias method
   *
   * @param p_dbcon
   * @param p_lastInternalIDProcessed
   * @return the records to process
   * @throws InternalException
   */
  public JDBCResultSetWrapper getLookupAliasRecordsToProcess(JDBCConnection p_dbcon, int p_lastInternalIDProcessed) throws InternalException
  {
    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;

    StringBuffer l_sql = new StringBuffer();
    String l_limitString = getLimitString();

    l_sql.append("SELECT ");
    // SQL Server requires TOP directly after SELECT, giving e.g. "SELECT TOP n
    // INTERNAL_PRINCIPAL_ID, ...".
    l_sql.append(l_limitString);
    l_sql.append(" INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID, PRINCIPAL_IMPL_ID ");
    l_sql.append("FROM ");
    l_sql.append(getAliasTableName(p_dbcon) + " XPLA ");
    // The caller passes the last ID it processed. Using strictly greater means that row is not
    // returned again in the next batch.
    l_sql.append("WHERE INTERNAL_PRINCIPAL_ID > ? ");
    // Parameter 2 is DELETED followed by '%', so every alias whose PRINCIPAL_ID starts with
    // DELETED is excluded.
    l_sql.append("AND PRINCIPAL_ID NOT LIKE ? ");

    if (isGlobalSchemaCon(p_dbcon))
    {
      // if we are working on a global schema, make sure we don't overwrite or delete entries that were recoreded from
      // the user match process
      l_sql.append("AND NOT EXISTS (SELECT 1 FROM XY_USER_MATCH_INFO XUMI ");
      l_sql.append("                WHERE XUMI.PRINCIPAL_ID = XPLA.PRINCIPAL_ID) ");
    }

    // Return aliases with internal_principal_id's greater than the last processed
    // AND don't return any deleted aliases
    try
    {
      l_stmt = p_dbcon.prepareStatement(l_sql.toString());
      // Parameter indexes follow the placeholders. The optional EXISTS clause adds none, so the
      // numbering is the same on both schema types.
      l_stmt.setInt(1, p_lastInternalIDProcessed);
      ((JDBCPreparedStatement) l_stmt).setUTF8String(2, DELETED + "%");
      l_rset = l_stmt.executeQuery();
      // The wrapper takes over the statement and result set. They are only closed here on failure.
      return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
    }
    catch (SQLException l_sqe)
    {
      try
      {
        if (l_rset != null)
          l_rset.close();
        if (l_stmt != null)
          l_stmt.close();
      }
      catch (SQLException l_sqe2)
      {
        // do nothing
      }
      throw new InternalException("PrincipalIDCacheSql:73", l_sqe);
    }
  }

  /**
   * used to limit the number of records returned in the prepared statement
   * MSSQL takes in TOP right after the SELECT
   *
   * @return the limit string
   */
  protected String getLimitString()
  {
    // A batch size of 100 would give "TOP 100".
    return "TOP " + LOOKUP_ALIAS_RESULT_SET_BATCH_SIZE;
  }
}

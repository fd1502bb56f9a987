/*
 * SQL Server versions of two database-specific helpers used by the 7.1 to 7.2 principal ID
 * upgrade. One checks whether a table exists by looking up its name in sysobjects, and the other
 * supplies the string concatenation operator.
 */
package com.bridelin.workflow.upgrade.migrate71to72.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PrincipalIdUpgrader72Sql extends com.bridelin.workflow.upgrade.migrate71to72.sql.PrincipalIdUpgrader72Sql
{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/upgrade/migrate71to72/sql/mssql/PrincipalIdUpgrader72Sql.java#1 $");
    }

    @Override
    public boolean tableExists(String p_tableName, Connection p_dbcon) throws SQLException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        try
        {
            // There is no type filter, so any sysobjects entry with this name counts as existing.
            l_stmt = p_dbcon.prepareStatement("SELECT name FROM sysobjects WHERE name = ?");
            l_stmt.setString(1, p_tableName);
            l_rset = l_stmt.executeQuery();
            if(l_rset.next())
                return true;
            else
                return false;
        }
        finally
        {
            // Under JDBC, closing the statement also closes its result set, so the later close
            // finds it already closed.
            if(l_stmt != null)
            {
                l_stmt.close();
                l_stmt = null;
            }
            if(l_rset != null)
            {
                l_rset.close();
                l_rset = null;
            }
        }
    }

    @Override
    protected String getStringConcatOp()
    {
        // T-SQL joins strings with "+".
        return "+";
    }
}

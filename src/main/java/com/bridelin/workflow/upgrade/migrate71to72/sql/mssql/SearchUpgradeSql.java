package com.bridelin.workflow.upgrade.migrate71to72.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.storageServer.api.StorageServerException;
import com.bridelin.workflow.tables.XWFN_VARIABLE;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SearchUpgradeSql extends com.bridelin.workflow.upgrade.migrate71to72.sql.SearchUpgradeSql
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/upgrade/migrate71to72/sql/mssql/SearchUpgradeSql.java#1 $");
    }

    /**
     * Sets TASK_ID on variables named "docflowVar_" + node name + "_" + p_variableName to the task
     * of the same process with that NODE_NAME; e.g. node "Review" and name "amount" match NAME
     * "docflowVar_Review_amount". At most p_limit rows change per call, and rows already linked
     * are skipped, so callers can repeat until it returns 0.
     */
    @Override
    public int interconnectTasks(String p_variableName, int p_limit, JDBCConnection p_dbConn)
            throws StorageServerException, SQLException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        try
        {
            StringBuilder l_updateVars = new StringBuilder();
            l_updateVars.append("UPDATE TOP ( ").append(p_limit);
            l_updateVars.append(" ) XWFN_VARIABLE ");
            l_updateVars.append("SET XWFN_VARIABLE.TASK_ID = XWFN_TASK.ID ");
            l_updateVars.append("FROM XWFN_TASK ");
            l_updateVars.append("WHERE XWFN_VARIABLE.PROCESS_ID = XWFN_TASK.PROCESS_ID AND ");
            // Placeholders 1 and 2 are the prefix and suffix bound below, joined to NODE_NAME with
            // SQL Server's "+".
            l_updateVars.append("XWFN_VARIABLE.NAME = ").append(p_dbConn.getVarcharStmtParam(XWFN_VARIABLE.NAME)).append(" + XWFN_TASK.NODE_NAME + ").append(p_dbConn.getVarcharStmtParam(XWFN_VARIABLE.NAME));
            l_updateVars.append(" AND ");
            l_updateVars.append("XWFN_VARIABLE.TASK_ID IS NULL");

            l_stmt = p_dbConn.prepareStatement(l_updateVars.toString());
            l_stmt.setString(1, "docflowVar_");
            l_stmt.setString(2, "_" + p_variableName);
            return l_stmt.executeUpdate();
        }
        finally
        {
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

    /**
     * Return SQL that will find workflows to upgrade, with place holders
     * for the string and int values to match
     * @param p_limit The maximum number of rows to return
     */
    @Override
    protected String getSqlToFindWorkflowsToUpgradeWithPlaceHolders(int p_limit)
    {
        StringBuilder l_findProcesses = new StringBuilder();
        l_findProcesses.append("SELECT TOP ").append(p_limit).append(" PROCESS_ID, NAME FROM XWFN_VARIABLE ");
        // A row matches when either column equals its value; the string is bound first, the int
        // second.
        l_findProcesses.append("WHERE ( STR_VALUE = ? OR INT_VALUE = ? )");
        return l_findProcesses.toString();
    }

    /**
     * Return SQL to update XWFN_VARIABLE.STR_VALUE with place holders
     * @param p_limit The maximum number of values to update in the batch
     * @param p_dbcon Database connection
     * @throws SQLException on database error
     */
    @Override
    protected String getSqlToUpdateStringPlaceHolders(int p_limit, JDBCConnection p_dbcon) throws SQLException
    {
        StringBuilder l_updateVars = new StringBuilder();
        // Placeholders bind, in order, the new value, the old value and the NAME LIKE pattern.
        l_updateVars.append("UPDATE TOP (").append(p_limit).append(") XWFN_VARIABLE SET STR_VALUE = ? WHERE STR_VALUE = ? AND NAME LIKE ").append(p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.NAME));
        return l_updateVars.toString();
    }

    /**
     * Return SQL to conditionally update XWFN_VARIABLE.INT_VALUE with place holders
     * @param p_limit The maximum number of values to update in the batch
     * @param p_dbcon Database connection
     * @throws SQLException on database error
     */
    @Override
    protected String getSqlToUpdateIntPlaceHolders(int p_limit, JDBCConnection p_dbcon) throws SQLException
    {
        StringBuilder l_updateVars = new StringBuilder();
        // Same placeholder order as the string update.
        l_updateVars.append("UPDATE TOP (").append(p_limit).append(") XWFN_VARIABLE SET INT_VALUE = ? WHERE INT_VALUE = ? AND NAME LIKE ").append(p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.NAME));
        return l_updateVars.toString();
    }
}

/*
 * Finds workflow processes with pending execution pointers on SQL Server. Rows of
 * XWFN_EXEC_POINTER qualify when their status is none of four waiting or executing states and
 * their id is not in a caller-given exclusion list. They are grouped by PROCESS_ID, and the
 * smallest pointer id of each group is returned, for at most p_maxItems groups. The hint from
 * getReadpastClause makes the scan skip rows that other transactions hold locked instead of
 * waiting on them. The open statement and result set go back in a wrapper the caller must close.
 */
package com.bridelin.workflow.jetengine.instances.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.workflow.jetengine.JetEngineException;
import com.bridelin.workflow.jetengine.instances.ExecutionPointer;
import com.bridelin.workflow.tables.XWFN_EXEC_POINTER;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class ExecutionPointerSql extends com.bridelin.workflow.jetengine.instances.sql.ExecutionPointerSql 
{
    private final static String SVN_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/sql/mssql/ExecutionPointerSql.java#1 $"; static{	ClassVersionCache.addClass(SVN_ID); }

    @Override
    public JDBCResultSetWrapper loadOldestPointers(List<String> p_uglyIds, int p_maxItems, JDBCConnection p_dbcon) throws JetEngineException 
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;

        // p_maxItems is written into the SQL text itself, while the four status placeholders that
        // follow take parameter indexes 1 to 4.
        StringBuilder l_sql = new StringBuilder( "SELECT TOP " + p_maxItems + " MIN(ID) AS IDX, PROCESS_ID FROM " 
                                                + "XWFN_EXEC_POINTER " + getReadpastClause()
                                                + " WHERE STATUS <> ? AND "
                                                +  "STATUS <> ? AND "
                                                +  "STATUS <> ? AND "
                                                +  "STATUS <> ? ");
        try
        {
            // An empty exclusion list adds no clause at all. With two ids the text gains "AND (ID
            // <> p AND ID <> p) ", where p is the placeholder from getVarcharStmtParam; these are
            // bound below as parameters 5 and 6.
            if (p_uglyIds.size() > 0)
            {
                l_sql.append("AND (");
                for (int i=0; i<p_uglyIds.size(); i++)
                {
                    l_sql.append("ID <> ").append(p_dbcon.getVarcharStmtParam(XWFN_EXEC_POINTER.ID));
                    if (i < p_uglyIds.size()-1)
                    {
                        l_sql.append(" AND ");
                    }
                }

                l_sql.append(") ");
            }

            l_sql.append("GROUP BY PROCESS_ID");
            
            l_stmt = p_dbcon.prepareStatement(l_sql.toString());

            l_stmt.setInt(1, ExecutionPointer.State.WAITING.getDbCode());
            l_stmt.setInt(2, ExecutionPointer.State.WAITING_FOR_CHILDREN.getDbCode());
            l_stmt.setInt(3, ExecutionPointer.State.EXECUTE_PREPARE.getDbCode());
            l_stmt.setInt(4, ExecutionPointer.State.EXECUTE_AFTERFINISHED.getDbCode());
            
            // Exclusion ids are bound in list order starting at index 5, matching the order in
            // which their placeholders were appended.
            for (int i=0; i<p_uglyIds.size(); i++)
            {
                l_stmt.setString(5+i, p_uglyIds.get(i));
            }
        
            l_rset = l_stmt.executeQuery();
            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
        }
        catch (SQLException l_sqe)
        {
            try {
                if (l_rset != null) { l_rset.close(); }
                if (l_stmt != null) { l_stmt.close(); }
            }
            catch (SQLException l_sqe2) {   }
            throw new JetEngineException(l_sqe);
        }
    }

    /**
     * Protected, so a subclass can override it to change or drop the READPAST hint.
     */
    protected String getReadpastClause() 
    {
        return " WITH(READPAST) " ;
    }
}

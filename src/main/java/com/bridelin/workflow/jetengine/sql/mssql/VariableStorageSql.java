/*
 * Reads and writes workflow variables in XWFN_VARIABLE on SQL Server. The three update methods
 * share one pattern. A select first finds the variable's ID by name and container, and anything
 * other than exactly one match raises JetEngineException. A second statement then updates that row
 * by ID and checks again that exactly one row changed. The class also starts the compound search
 * query with a TOP limit, and lists XWFN_MULT_VAL groups that nothing references any more. SQL
 * errors are rethrown as JetEngineException.
 */
package com.bridelin.workflow.jetengine.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.workflow.jetengine.JetEngineException;
import com.bridelin.workflow.jetengine.StatementBuilder;
import com.bridelin.workflow.jetengine.VariableStorage;
import com.bridelin.workflow.jetengine.tabdefs.DbTypes;
import com.bridelin.workflow.tables.XWFN_VARIABLE;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class VariableStorageSql extends com.bridelin.workflow.jetengine.sql.VariableStorageSql {

	private final static String SVN_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/sql/mssql/VariableStorageSql.java#1 $"; static{	ClassVersionCache.addClass(SVN_ID); }

	/**
	 * Stores a simple value on the variable identified by scope, container, name and visibility; a
	 * null value is stored as an empty string. The value goes into STR_VALUE or INT_VALUE
	 * depending on p_saveAsStringValue. For multiple-row strings, setVariableStatement binds a
	 * generated group id instead. The text rows are then written on p_dbconForMulValues, and only
	 * after the variable row update has succeeded.
	 */
	@Override
    public void setSimpleVariableValue(VariableStorage.Visibility p_visibility, VariableStorage.Scope p_scope, 
    		                           String p_name, String p_containerId, VariableStorage.ValueType p_valueType,
    		                           String p_customType, String p_value, boolean p_saveAsStringValue,
    		                           JDBCConnection p_dbcon, JDBCConnection p_dbconForMulValues) 
    	throws JetEngineException 
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;

        // This identifier needs to be outside of the try/catch so the
        // setVariableStatement call (invoked below) can set it for use in the subsequent
        // call to saveMultipleRowStringValue.
        String l_multId = null;
        String l_id = null;
        
         
        try
        {
            try
            {
                if (p_value == null)
                {
                    p_value = "";
                }

                int l_rowsToBeUpdated = 0;

                // WORKFLOW_GLOBAL variables are matched by PROCESS_ID and all other scopes by
                // TASK_ID, with p_containerId bound as the first parameter either way. IS_INTERNAL
                // is compared with the visibility's ordinal, so reordering the Visibility
                // constants would change which rows match.
                l_stmt = p_dbcon.prepareStatement("SELECT ID FROM XWFN_VARIABLE" +
                					" WHERE " + 
                					(p_scope == VariableStorage.Scope.WORKFLOW_GLOBAL ?
                					 (" PROCESS_ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.PROCESS_ID)) :
                					 (" TASK_ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.TASK_ID))) +
                					" AND NAME = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.NAME) +
                					" AND IS_INTERNAL = ?");
                
                l_stmt.setString(1, p_containerId);
                l_stmt.setString(2, p_name);
                l_stmt.setInt(3, p_visibility.ordinal());

                l_rset = l_stmt.executeQuery();

                // The loop counts every match and keeps the last ID, so duplicates are detected
                // rather than silently ignored.
                while(l_rset.next())
                {
                    l_id = l_rset.getString(1);
                    l_rowsToBeUpdated++;
                }

                if(l_rowsToBeUpdated == 0)
                {
                    throw new JetEngineException("Variable " + p_name + " in " + p_containerId + " visibility " + p_visibility + " scope " + p_scope +" does not exist");
                }
                else if(l_rowsToBeUpdated > 1)
                {
                    throw new JetEngineException("Variable " + p_name + " in " + p_containerId + " visibility " + p_visibility + " scope " + p_scope + " exists more than once");
                }

            }
            finally
            {
                // Runs even when the checks above throw, so the select statement is closed on
                // every path.
                if(l_stmt != null)
                    l_stmt.close();

                if(l_rset != null)
                    l_rset.close();
            }

            try
            {
               // ROWLOCK asks SQL Server to lock only the row being changed. The target column is
               // chosen in the SQL text, so parameter 2 holds the value whichever column is used.
               l_stmt =
                        p_dbcon.prepareStatement("UPDATE XWFN_VARIABLE WITH (ROWLOCK) SET VAR_TYPE = ?, " + 
                                                 		(p_saveAsStringValue?"STR_VALUE":"INT_VALUE") + " = ?," + 
                                                 		 " CUSTOM_TYPE = ?" +
                                                 		" WHERE ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.ID));

                l_stmt.setString(1, p_valueType.toString());
                //Set the value of the variable.  If the variable is a multiple row string type, this method will
                //set the variable value column in the XWFN_VARIABLE table to the generated, unique ID that
                //is shared among the variable's rows in the XWFN_MULT_VAL table.
                l_multId = setVariableStatement(l_stmt, p_dbcon, 2, p_valueType, p_value, p_saveAsStringValue);

                // A null custom type is written as SQL NULL.
                if (p_customType == null) l_stmt.setNull(3, Types.VARCHAR);
                else l_stmt.setString(3, p_customType);

                l_stmt.setString(4, l_id);

                int l_updated = l_stmt.executeUpdate();

                if(l_updated == 0)
                {
                    throw new JetEngineException("Variable " + p_name + " in " + p_containerId + " visibility " + p_visibility + " scope " + p_scope + " does not exist");
                }
                else if(l_updated > 1)
                {
                    throw new JetEngineException("Variable " + p_name + " in " + p_containerId + " visibility " + p_visibility + " scope " + p_scope + " exists more than once");
                }
                // Closing and clearing the statement here keeps the finally block from closing it
                // a second time. It also releases the statement before the second connection
                // writes the value rows.
                l_stmt.close();
                l_stmt = null;


                //Create the entries in XWFN_MULT_VAL table for the
                // multiple rows of string data for this variable
                if (null != l_multId)
                {
                    saveMultipleRowStringValue(p_value, l_multId, p_dbconForMulValues);
                }

            }
            finally
            {
                if(l_stmt != null)
                    l_stmt.close();
            }

            return;
        }
        catch(SQLException l_se)
        {
            throw new JetEngineException(l_se);
        }

    }
	
	/**
	 * A p_maxCount of -1 means no limit, and any other value becomes a TOP clause. For example, 50
	 * on a workflow search gives "SELECT TOP 50 ID FROM XWFN_PROCESS WHERE ", leaving the
	 * statement open for conditions. Workflow searches read XWFN_PROCESS and task searches read
	 * XWFN_TASK.
	 */
	@Override
	public StatementBuilder addBeginStmtForCompoundQuery(StatementBuilder p_cstmt, boolean p_searchForWorkflows, int p_maxCount) throws JetEngineException
	{
		if (p_maxCount != -1)
		{
			if (p_searchForWorkflows)
			{
				p_cstmt.appendSql("SELECT TOP " + p_maxCount + " ID FROM XWFN_PROCESS WHERE ");
			}
			else
			{
				p_cstmt.appendSql("SELECT TOP " + p_maxCount + " ID FROM XWFN_TASK WHERE ");
			}			 
		}
		else
		{
			if (p_searchForWorkflows)
			{
				p_cstmt.appendSql("SELECT ID FROM XWFN_PROCESS WHERE ");
			}
			else
			{
				p_cstmt.appendSql("SELECT ID FROM XWFN_TASK WHERE ");
			}
		}
			
		return p_cstmt;
	}
	
	/**
	 * Adds nothing, because the row limit is fully expressed by the TOP clause written in
	 * addBeginStmtForCompoundQuery.
	 */
	@Override
	public StatementBuilder addEndStmtForCompoundQuery(StatementBuilder p_cstmt, int p_maxCount) throws JetEngineException 
	{
		return p_cstmt;
	}
	
	/**
	 * Lists up to p_limit group ids from XWFN_MULT_VAL that have no owner. Each left join looks
	 * for one kind of owner: a LONG_STRING variable whose STR_VALUE holds the id, a long-string
	 * variable definition whose VAL2 holds it, or a definition XML row whose MULT_VAR_ID holds it.
	 * The IS NULL tests keep only ids with no owner in any of the three. Only rows with
	 * SEQUENCE_NR 1 are scanned, and CREATED must be below the value from
	 * getMultValuesTimeToDelete(). The caller closes the returned wrapper.
	 */
	public JDBCResultSetWrapper getUnusedMultValIDs(int p_limit, JDBCConnection p_dbcon) throws JetEngineException {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		
		try {
			l_stmt = p_dbcon.prepareStatement(new StringBuilder().append("SELECT TOP ")
					.append(p_limit).append(" M.VARIABLE_ID")
					.append(" FROM XWFN_MULT_VAL M ")
					.append("LEFT JOIN XWFN_VARIABLE V ON ")
					.append("M.VARIABLE_ID = V.STR_VALUE")
					.append(" AND V.VAR_TYPE = ")
					.append(p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.VAR_TYPE))
					.append("LEFT JOIN XWFN_VARIABLE_DEF")
					.append(" VD ON ").append("M.VARIABLE_ID")
					.append(" = VD.VAL2")
					.append(" AND VD.TYPE = ? ")
					.append("LEFT JOIN XWFN_DEFINITION_XML D ")
					.append("ON M.VARIABLE_ID = D.MULT_VAR_ID ")
					.append("WHERE M.SEQUENCE_NR = 1 AND ")
					.append("V.STR_VALUE IS NULL AND ")
					.append("VD.VAL2 IS NULL AND ")
					.append("D.MULT_VAR_ID IS NULL AND ")
					.append("M.CREATED < ? ").toString());
			
			// Parameters follow the order of the text: the variable type string for the first
			// join, the long-string definition type code for the second, and the age cut-off last.
			l_stmt.setString(1, VariableStorage.ValueType.LONG_STRING.toString());
			l_stmt.setInt(2, DbTypes.getVariableDefLongStringType());
			l_stmt.setLong(3, getMultValuesTimeToDelete());
			
			l_rset = l_stmt.executeQuery();
			
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
		} catch (SQLException l_sqe) {
			try {
				if (l_rset != null) { l_rset.close(); }
				if (l_stmt != null) { l_stmt.close(); }
			} catch (SQLException l_se2) {
				// Do nothing, just trying to clean up
			}
			
			throw new JetEngineException(l_sqe);
		}
	}
	
	/**
	 * Assigns the variable named p_variableName in process p_workflowId to task p_taskId by
	 * setting TASK_ID on its row. It first resolves the single row ID and fails if the name
	 * matches no row or several rows. l_id starts empty but is always replaced before use, since
	 * the update runs only after exactly one row was found.
	 */
	public void interconnectVariableWithTask(String p_workflowId, String p_variableName, String p_taskId, JDBCConnection p_dbcon)
		throws JetEngineException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
       
        String l_id = "";

        try
        {
            try
            {
                int l_rowsToBeUpdated = 0;

                l_stmt = p_dbcon.prepareStatement("SELECT ID FROM XWFN_VARIABLE" +
                					" WHERE NAME = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.NAME) +
                					" AND PROCESS_ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.PROCESS_ID));
                
                l_stmt.setString(1, p_variableName);
                l_stmt.setString(2, p_workflowId);

                l_rset = l_stmt.executeQuery();

                while(l_rset.next())
                {
                    l_id = l_rset.getString(1);
                    l_rowsToBeUpdated++;
                }

                if(l_rowsToBeUpdated == 0)
                {
                    throw new JetEngineException("Variable " + p_variableName + " for process ID: " + p_workflowId + " does not exist");
                }
                else if(l_rowsToBeUpdated > 1)
                {
                    throw new JetEngineException("Variable " + p_variableName + " for process ID: " + p_workflowId + " exists more than once");
                }

            }
            finally
            {
                if(l_stmt != null)
                    l_stmt.close();

                if(l_rset != null)
                    l_rset.close();
            }

            try
            {
               l_stmt =
                        p_dbcon.prepareStatement("UPDATE XWFN_VARIABLE SET TASK_ID = ?" +
                                						" WHERE ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.ID));

                l_stmt.setString(1, p_taskId);
                l_stmt.setString(2, l_id);

                int l_updated = l_stmt.executeUpdate();

                // A count of zero here means the row found by the select was gone by the time the
                // update ran.
                if(l_updated == 0)
                {
                    throw new JetEngineException("Variable " + p_variableName + " does not exist for workflow " + p_workflowId);
                }
                else if(l_updated > 1)
                {
                    throw new JetEngineException("Variable " + p_variableName + " exists more than once for workflow " + p_workflowId);
                }

            }
            finally
            {
                if(l_stmt != null)
                    l_stmt.close();
            }
        }
        catch(SQLException l_se)
        {
            throw new JetEngineException(l_se);
        }
	}
	
	/**
	 * Sets the ALIAS column of the variable found by name and process, using the same
	 * select-then-update-by-ID steps as interconnectVariableWithTask. The error messages here also
	 * include the resolved ID.
	 */
	@Override
	public void setSearchingAliasForVariableName(String p_workflowId, String p_variableName, String p_alias, JDBCConnection p_dbcon) 
		throws JetEngineException
	{
		PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
       
        String l_id = "";

        try
        {
            try
            {
                int l_rowsToBeUpdated = 0;

                l_stmt = p_dbcon.prepareStatement("SELECT ID FROM XWFN_VARIABLE" +
                					" WHERE NAME = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.NAME) +
                					" AND PROCESS_ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.PROCESS_ID));
                
                l_stmt.setString(1, p_variableName);
                l_stmt.setString(2, p_workflowId);

                l_rset = l_stmt.executeQuery();

                while(l_rset.next())
                {
                	l_id = l_rset.getString(1);
                    
                    l_rowsToBeUpdated++;
                }

                if(l_rowsToBeUpdated == 0)
                {
                    throw new JetEngineException("Variable " + p_variableName + " for process ID: " + p_workflowId + " does not exist");
                }
                else if(l_rowsToBeUpdated > 1)
                {
                    throw new JetEngineException("Variable " + p_variableName + " for process ID: " + p_workflowId + " exists more than once");
                }

            }
            finally
            {
                if(l_stmt != null)
                    l_stmt.close();

                if(l_rset != null)
                    l_rset.close();
            }

            try
            {
               l_stmt =
                        p_dbcon.prepareStatement("UPDATE XWFN_VARIABLE SET ALIAS = ?" +
                                						" WHERE ID = " + p_dbcon.getVarcharStmtParam(XWFN_VARIABLE.ID));

                l_stmt.setString(1, p_alias);
                l_stmt.setString(2, l_id);

                int l_updated = l_stmt.executeUpdate();

                if(l_updated == 0)
                {
                    throw new JetEngineException("Variable " + p_variableName + ", id: " + l_id + " does not exist for workflow " + p_workflowId);
                }
                else if(l_updated > 1)
                {
                    throw new JetEngineException("Variable " + p_variableName + ", id: " + l_id + " exists more than once for workflow " + p_workflowId);
                }

            }
            finally
            {
                if(l_stmt != null)
                    l_stmt.close();
            }
        }
        catch(SQLException l_se)
        {
            throw new JetEngineException(l_se);
        }
	}
}

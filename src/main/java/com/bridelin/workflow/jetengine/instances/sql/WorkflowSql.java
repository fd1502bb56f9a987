package com.bridelin.workflow.jetengine.instances.sql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.workflow.jetengine.JetEngineException;
import com.bridelin.workflow.tables.XWFN_PROCESS;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The SQL of workflow processes (table XWFN_PROCESS); each database supplies its own.
 */
public abstract class WorkflowSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/sql/WorkflowSql.java#1 $");
		}

	/**
	 * Locks the process row until the end of the transaction.
	 *
	 * @return false when no process has the ID
	 */
	public abstract boolean lockWorkflow(String p_flowElementId, JDBCConnection p_dbcon) throws JetEngineException;

	public abstract boolean isSettingDeadlockPrioritySupported();

	public abstract void setLowDeadlockPriority(JDBCConnection p_dbcon) throws JetEngineException;

	/**
	 * @return the STATUS, START_DATE, END_DATE and DEFINITION_ID of the process
	 */
	public abstract JDBCResultSetWrapper loadWorkflowById(String p_processId, boolean p_lock, JDBCConnection p_dbcon) throws JetEngineException;

	/**
	 * @return the table hint of the insert of a process row, spliced in after the table name
	 */
	protected abstract String getInsertLock();

	/**
	 * Inserts the row of a new process, started now.
	 */
	public void insertWorkflow(String p_processId, int p_status, String p_definitionId, JDBCConnection p_dbcon) throws JetEngineException
		{
		PreparedStatement l_stmt = null;
		try
			{
			try
				{
				l_stmt = p_dbcon.prepareStatement("INSERT INTO XWFN_PROCESS" + getInsertLock()
						+ "(ID, STATUS, START_DATE, DEFINITION_ID) VALUES ("
						+ p_dbcon.getVarcharStmtParam(XWFN_PROCESS.ID) + ", ?, ?, "
						+ p_dbcon.getVarcharStmtParam(XWFN_PROCESS.DEFINITION_ID) + ")");
				l_stmt.setString(1, p_processId);
				l_stmt.setInt(2, p_status);
				l_stmt.setLong(3, System.currentTimeMillis());
				l_stmt.setString(4, p_definitionId);
				l_stmt.executeUpdate();
				p_dbcon.setNeedToCommit(true);
				}
			finally
				{
				if (l_stmt != null) { l_stmt.close(); }
				}
			}
		catch (SQLException l_sqe)
			{
			throw new JetEngineException(l_sqe, p_processId);
			}
		}
	}

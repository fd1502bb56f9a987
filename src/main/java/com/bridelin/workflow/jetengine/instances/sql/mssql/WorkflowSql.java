/*
 * Holds the SQL Server queries against XWFN_PROCESS for the workflow engine: locking a process
 * row, reading one process with or without a lock, and lowering the session's deadlock priority.
 * The lock hints come from getLock and getInsertLock, which both follow GroupLock. Because
 * GroupLock returns false, reads take UPDLOCK on the row and inserts get no hint. Each
 * SQLException is rethrown as JetEngineException.
 */
package com.bridelin.workflow.jetengine.instances.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.workflow.jetengine.JetEngineException;
import com.bridelin.workflow.tables.XWFN_PROCESS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class WorkflowSql extends com.bridelin.workflow.jetengine.instances.sql.WorkflowSql {

	private final static String SVN_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/sql/mssql/WorkflowSql.java#1 $"; static{	ClassVersionCache.addClass(SVN_ID); }

	/**
	 * Returns true only when a row with the id exists. The lock taken by the select stays with the
	 * caller's transaction after the statement and result set are closed, because UPDLOCK and
	 * TABLOCKX are held until the transaction ends.
	 */
	@Override
	public boolean lockWorkflow(String p_flowElementId, JDBCConnection p_dbcon) throws JetEngineException {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		
		try 
		{
			try
			{
				l_stmt = p_dbcon.prepareStatement("SELECT ID FROM XWFN_PROCESS" + 
						              " WITH (" + getLock() + ") WHERE ID = " + p_dbcon.getVarcharStmtParam(XWFN_PROCESS.ID));
				l_stmt.setString(1, p_flowElementId);
				l_rset = l_stmt.executeQuery();
				return l_rset.next();
			}
			finally
			{
				if (l_rset != null) { l_rset.close(); l_rset = null;}
				if (l_stmt != null) { l_stmt.close(); }
			}
		}
		catch (SQLException l_sqe) 
		{
			throw new JetEngineException(l_sqe, p_flowElementId);
		}
	}
	
	@Override
	public boolean isSettingDeadlockPrioritySupported()
	{
		return true;
	}
	
	/**
	 * Makes this session the preferred victim when SQL Server has to break a deadlock; the setting
	 * stays on the connection for later statements.
	 */
	@Override
	public void setLowDeadlockPriority(JDBCConnection p_dbcon) throws JetEngineException {
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		
		try {
			try {
				l_stmt = p_dbcon.prepareStatement("SET DEADLOCK_PRIORITY LOW");
				l_stmt.execute();
			}
			finally {
				if (l_rset != null) { l_rset.close(); l_rset = null; }
				if (l_stmt != null) { l_stmt.close(); }
			}
		}
		catch (SQLException l_sqe) {
			throw new JetEngineException(l_sqe);
		}
	}
	
	/**
	 * With p_lock false no hint is added, so the row is read with default locking. The returned
	 * wrapper holds the open statement and result set, and the caller must close it.
	 */
	@Override
	public JDBCResultSetWrapper loadWorkflowById(String p_processId, boolean p_lock, JDBCConnection p_dbcon) throws JetEngineException
	{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		
		try {
			String l_sql = "SELECT STATUS" + 
						   ", START_DATE" + 
						   ", END_DATE" + 
						   ", DEFINITION_ID" + 
						   " FROM XWFN_PROCESS " + 
						    (p_lock ?  " WITH (" + getLock() + ") " : "") + 
						   "WHERE ID = " + p_dbcon.getVarcharStmtParam(XWFN_PROCESS.ID);
			l_stmt = p_dbcon.prepareStatement(l_sql);
			l_stmt.setString(1, p_processId);
			l_rset = l_stmt.executeQuery();
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
		} catch (SQLException l_sqe) {
			try {
				if (l_rset != null) { l_rset.close(); }
				if (l_stmt != null) { l_stmt.close(); }
			}
			catch (SQLException l_sqe2) {   }
			throw new JetEngineException(l_sqe);			
		}
	}
	
    private String getLock()
    {
            if(GroupLock.useTableLock())
            {
                    return "TABLOCKX"; //Holds until the end of transaction
            }
            return "UPDLOCK";
    }

	/**
	 * Mirrors getLock for inserts: it gives the exclusive table hint when GroupLock asks for table
	 * locks, and otherwise only a space with no hint.
	 */
	@Override
	protected String getInsertLock() {
		if(GroupLock.useTableLock())
        {
                return " WITH (TABLOCKX) "; //Holds until the end of transaction
        }
        return " ";
	}
}

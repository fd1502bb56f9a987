package com.bridelin.storageServer.actionLog.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of the action log, written for each database.
 */
public abstract class ActionLoggerSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/actionLog/sql/ActionLoggerSql.java#1 $");
		}

	/**
	 * Binds the path for the markers of generateFromPathWhereCondition from p_iParameterIndex on.
	 *
	 * @return the next free parameter index
	 */
	protected abstract int bindFromPath(JDBCPreparedStatement p_statementBind, String p_strFromPath, int p_iParameterIndex) throws SQLException;

	/**
	 * @return the condition, starting with AND, keeping the path and everything below it; empty
	 * for the whole tree
	 */
	protected abstract String generateFromPathWhereCondition(String p_strFromPath);

	/**
	 * Lists the log rows at and below a path, in path order; all of them for null, "" or "/".
	 */
	public JDBCResultSetWrapper getLogsFromPath(JDBCConnection p_dbcon, String p_fromPath) throws InternalException
		{
		JDBCPreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement("SELECT FULL_PATH, ACCESSING_USER_ID, OWNER_USER_ID FROM XYF_LOGS WHERE 1 = 1 " +
				generateFromPathWhereCondition(p_fromPath) + "ORDER BY FULL_PATH");
			bindFromPath(l_stmt, p_fromPath, 1);
			l_rset = l_stmt.executeQuery();
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			}
		catch(SQLException l_sqe)
			{
			try
				{
				if(l_rset != null) l_rset.close();
				if(l_stmt != null) l_stmt.close();
				}
			catch(SQLException l_sqe2)
				{
				}
			throw new InternalException("ActionLoggerSql:62", l_sqe);
			}
		}
	}

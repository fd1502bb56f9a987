package com.bridelin.workflow.upgrade.migrate71to72.sql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.storageServer.api.StorageServerException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of the 7.1 to 7.2 migration of workflow search variables; each database supplies its
 * own. Every update changes at most p_limit rows; callers repeat it until it returns 0.
 */
public abstract class SearchUpgradeSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/upgrade/migrate71to72/sql/SearchUpgradeSql.java#1 $");
		}

	/**
	 * Links the variables docflowVar_&lt;node&gt;_&lt;p_variableName&gt; to the task of their node.
	 *
	 * @return the number of variables linked
	 */
	public abstract int interconnectTasks(String p_variableName, int p_limit, JDBCConnection p_dbConn) throws StorageServerException, SQLException;

	protected abstract String getSqlToFindWorkflowsToUpgradeWithPlaceHolders(int p_limit);

	protected abstract String getSqlToUpdateStringPlaceHolders(int p_limit, JDBCConnection p_dbcon) throws SQLException;

	protected abstract String getSqlToUpdateIntPlaceHolders(int p_limit, JDBCConnection p_dbcon) throws SQLException;

	/**
	 * @return rows of (PROCESS_ID, NAME) of at most p_limit variables holding p_strValue or
	 *         p_intValue
	 */
	public JDBCResultSetWrapper findWorkflowsToUpgrade(String p_strValue, long p_intValue, int p_limit, JDBCConnection p_dbcon) throws SQLException
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(getSqlToFindWorkflowsToUpgradeWithPlaceHolders(p_limit));
		try
			{
			l_stmt.setString(1, p_strValue);
			l_stmt.setLong(2, p_intValue);
			ResultSet l_rset = l_stmt.executeQuery();
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			}
		catch (SQLException l_sqe)
			{
			l_stmt.close();
			throw l_sqe;
			}
		}

	/**
	 * Sets STR_VALUE to p_newValue in at most p_limit variables holding p_oldValue whose NAME is
	 * LIKE p_namePattern.
	 *
	 * @return the number of rows changed
	 */
	public int updateStringValues(String p_newValue, String p_oldValue, String p_namePattern, int p_limit, JDBCConnection p_dbcon) throws SQLException
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(getSqlToUpdateStringPlaceHolders(p_limit, p_dbcon));
		try
			{
			l_stmt.setString(1, p_newValue);
			l_stmt.setString(2, p_oldValue);
			l_stmt.setString(3, p_namePattern);
			return l_stmt.executeUpdate();
			}
		finally
			{
			l_stmt.close();
			}
		}

	/**
	 * Sets INT_VALUE to p_newValue in at most p_limit variables holding p_oldValue whose NAME is
	 * LIKE p_namePattern.
	 *
	 * @return the number of rows changed
	 */
	public int updateIntValues(long p_newValue, long p_oldValue, String p_namePattern, int p_limit, JDBCConnection p_dbcon) throws SQLException
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(getSqlToUpdateIntPlaceHolders(p_limit, p_dbcon));
		try
			{
			l_stmt.setLong(1, p_newValue);
			l_stmt.setLong(2, p_oldValue);
			l_stmt.setString(3, p_namePattern);
			return l_stmt.executeUpdate();
			}
		finally
			{
			l_stmt.close();
			}
		}
	}

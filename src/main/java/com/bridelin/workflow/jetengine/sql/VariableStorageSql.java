package com.bridelin.workflow.jetengine.sql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.workflow.jetengine.JetEngineException;
import com.bridelin.workflow.jetengine.StatementBuilder;
import com.bridelin.workflow.jetengine.VariableStorage;
import com.bridelin.workflow.tables.XWFN_MULT_VAL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.UUID;

/**
 * The SQL of workflow variables (table XWFN_VARIABLE, long strings in XWFN_MULT_VAL); each
 * database supplies its own.
 */
public abstract class VariableStorageSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/sql/VariableStorageSql.java#1 $");
		}

	/** XWFN_MULT_VAL rows younger than this may belong to a variable still being saved */
	private static final long MULT_VALUES_MIN_AGE_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Sets the value of the one variable matching name, container, scope and visibility.
	 *
	 * @exception JetEngineException - no variable or more than one matches
	 */
	public abstract void setSimpleVariableValue(VariableStorage.Visibility p_visibility, VariableStorage.Scope p_scope,
			String p_name, String p_containerId, VariableStorage.ValueType p_valueType,
			String p_customType, String p_value, boolean p_saveAsStringValue,
			JDBCConnection p_dbcon, JDBCConnection p_dbconForMulValues) throws JetEngineException;

	/**
	 * Appends the start of an ID search of processes or tasks, ending where the condition goes.
	 */
	public abstract StatementBuilder addBeginStmtForCompoundQuery(StatementBuilder p_cstmt, boolean p_searchForWorkflows, int p_maxCount) throws JetEngineException;

	/**
	 * Appends what follows the condition of an ID search.
	 */
	public abstract StatementBuilder addEndStmtForCompoundQuery(StatementBuilder p_cstmt, int p_maxCount) throws JetEngineException;

	public abstract void setSearchingAliasForVariableName(String p_workflowId, String p_variableName, String p_alias, JDBCConnection p_dbcon) throws JetEngineException;

	/**
	 * Runs an ID search of processes (or tasks) matching p_condition, whose ? markers take
	 * p_binds in order.
	 *
	 * @param p_maxCount the most IDs returned, -1 for all
	 * @return rows of ID
	 */
	public JDBCResultSetWrapper runCompoundQuery(boolean p_searchForWorkflows, String p_condition, List<?> p_binds, int p_maxCount, JDBCConnection p_dbcon) throws JetEngineException
		{
		StatementBuilder l_cstmt = addBeginStmtForCompoundQuery(new StatementBuilder(), p_searchForWorkflows, p_maxCount);
		l_cstmt.appendSql(p_condition);
		for (Object l_bind : p_binds)
			{
			l_cstmt.addBind(l_bind);
			}
		l_cstmt = addEndStmtForCompoundQuery(l_cstmt, p_maxCount);

		PreparedStatement l_stmt = null;
		try
			{
			l_stmt = l_cstmt.prepareStatement(p_dbcon);
			ResultSet l_rset = l_stmt.executeQuery();
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			}
		catch (SQLException l_sqe)
			{
			try
				{
				if (l_stmt != null) { l_stmt.close(); }
				}
			catch (SQLException l_sqe2) { }
			throw new JetEngineException(l_sqe);
			}
		}

	/**
	 * Binds a variable's value at p_index of p_stmt: a long string binds a new ID, shared by the
	 * XWFN_MULT_VAL rows that will hold the text; other values bind as string, or as integer
	 * (an empty value as NULL).
	 *
	 * @return the new shared ID of a long string, else null
	 */
	protected String setVariableStatement(PreparedStatement p_stmt, JDBCConnection p_dbcon, int p_index,
			VariableStorage.ValueType p_valueType, String p_value, boolean p_saveAsStringValue) throws SQLException
		{
		if (p_valueType == VariableStorage.ValueType.LONG_STRING)
			{
			String l_multId = UUID.randomUUID().toString();
			p_stmt.setString(p_index, l_multId);
			return l_multId;
			}
		if (p_saveAsStringValue)
			{
			p_stmt.setString(p_index, p_value);
			}
		else if (p_value.length() == 0)
			{
			p_stmt.setNull(p_index, Types.BIGINT);
			}
		else
			{
			p_stmt.setLong(p_index, Long.parseLong(p_value));
			}
		return null;
		}

	/**
	 * Stores p_value in XWFN_MULT_VAL rows of ID p_multId, numbered from 1, each holding as much
	 * of the text as the value column takes.
	 */
	protected void saveMultipleRowStringValue(String p_value, String p_multId, JDBCConnection p_dbcon) throws SQLException
		{
		int l_size = XWFN_MULT_VAL.VAL.getSize();
		long l_created = System.currentTimeMillis();
		PreparedStatement l_stmt = p_dbcon.prepareStatement("INSERT INTO XWFN_MULT_VAL (VARIABLE_ID, SEQUENCE_NR, VAL, CREATED) VALUES ("
				+ p_dbcon.getVarcharStmtParam(XWFN_MULT_VAL.VARIABLE_ID) + ", ?, ?, ?)");
		try
			{
			int l_seq = 1;
			int l_start = 0;
			// An empty text still gets its first row, so the ID is known to the table.
			do
				{
				int l_end = Math.min(p_value.length(), l_start + l_size);
				l_stmt.setString(1, p_multId);
				l_stmt.setInt(2, l_seq++);
				l_stmt.setString(3, p_value.substring(l_start, l_end));
				l_stmt.setLong(4, l_created);
				l_stmt.executeUpdate();
				l_start = l_end;
				}
			while (l_start < p_value.length());
			p_dbcon.setNeedToCommit(true);
			}
		finally
			{
			l_stmt.close();
			}
		}

	/**
	 * @return the time, in milliseconds, before which unreferenced XWFN_MULT_VAL rows may go
	 */
	protected long getMultValuesTimeToDelete()
		{
		return System.currentTimeMillis() - MULT_VALUES_MIN_AGE_MILLIS;
		}
	}

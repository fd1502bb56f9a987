package com.bridelin.common.dbConnect;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Column;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A pooled connection of the server: owns the driver's connection and wraps every statement
 * prepared on it in the database's own statement class.
 */
public abstract class JDBCConnection
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/JDBCConnection.java#1 $");
		}

	/** the driver's connection */
	protected Connection m_conn;
	/** name of the pool this connection belongs to */
	protected String m_poolIDString;
	/** id of the pool this connection belongs to */
	protected Integer m_poolID;
	/** when the connection was made, in milliseconds */
	protected long m_created;
	/** set when the open transaction holds changes that must be committed */
	protected boolean m_needToCommit;

	private final Calendar m_gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

	/**
	 * @return the name of this connection's session temporary table
	 */
	public abstract String initializeTemporaryTable(String p_name) throws InternalException;

	/**
	 * Empties this connection's session temporary table
	 */
	public abstract void cleanupTemporaryTable(String p_name) throws InternalException;

	/**
	 * @return the parameter marker for a value of the column
	 */
	public abstract String getVarcharStmtParam(Column p_column) throws SQLException;

	/**
	 * @return the database's statement class wrapping the driver's statement
	 */
	protected abstract PreparedStatement createPreparedStatement(PreparedStatement p_stmt, String p_sql, JDBCConnection p_dbcon);

	/**
	 * The generic lookup: class a.b.Name is served by a.b.sql.NameSql
	 *
	 * @return a new instance of that class, or null when there is none
	 * @exception InternalException - the class exists but could not be made
	 */
	public Object sqlClassLookup(String p_className) throws InternalException
		{
		int l_dot = p_className.lastIndexOf('.');
		String l_sqlClassName = p_className.substring(0, l_dot + 1) + "sql." + p_className.substring(l_dot + 1) + "Sql";
		try
			{
			return Class.forName(l_sqlClassName).getDeclaredConstructor().newInstance();
			}
		catch(ClassNotFoundException l_cnfe)
			{
			return null;
			}
		catch(ReflectiveOperationException l_roe)
			{
			throw new InternalException("JDBCConnection:76", l_roe);
			}
		}

	public PreparedStatement prepareStatement(String p_sql) throws SQLException
		{
		return createPreparedStatement(m_conn.prepareStatement(p_sql), p_sql, this);
		}

	public PreparedStatement prepareCall(String p_sql) throws SQLException
		{
		return createPreparedStatement(m_conn.prepareCall(p_sql), p_sql, this);
		}

	/**
	 * @return a wrapper that closes the result set and its statement together
	 */
	public JDBCResultSetWrapper getJDBCResultSetWrapper(PreparedStatement p_stmt, ResultSet p_rset)
		{
		return new JDBCResultSetWrapper(p_stmt, p_rset, this);
		}

	/**
	 * @return the calendar that timestamps are stored and read with
	 */
	public Calendar getGMTCalendar()
		{
		return m_gmtCalendar;
		}

	public void setNeedToCommit(boolean p_needToCommit)
		{
		m_needToCommit = p_needToCommit;
		}

	public void setTransactionIsolation(int p_level) throws SQLException
		{
		m_conn.setTransactionIsolation(p_level);
		}

	public void commit() throws SQLException
		{
		m_conn.commit();
		m_needToCommit = false;
		}

	public void rollback() throws SQLException
		{
		m_conn.rollback();
		m_needToCommit = false;
		}
	}

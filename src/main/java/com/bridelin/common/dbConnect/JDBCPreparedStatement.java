/*
 * Stands between callers and the driver's PreparedStatement: every call is handed on to m_stmt,
 * and each call that binds a parameter value then records it as "Type:value" under its index in
 * m_params. The two executeQuery forms run through internalExecuteQuery, which on failure rethrows
 * a new SQLException carrying the SQL text and the recorded values; they, like getResultSet,
 * return the driver's result set wrapped in JDBCResultSet. Statement settings such as fetch size
 * or timeout are forwarded without a record, and the other execute, update and batch calls pass
 * the driver's results and failures through unchanged.
 */
package com.bridelin.common.dbConnect;

import com.bridelin.common.api.ClassVersionCache;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * Wraps the driver's statement: records the bound values, shown in error messages, and hands
 * every call on to the driver.
 */
public class JDBCPreparedStatement implements PreparedStatement
	{
	/**
	 * Adds this class's id string to ClassVersionCache once, when the class is first initialized.
	 */
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/JDBCPreparedStatement.java#1 $");
		}

	/** the driver's statement */
	protected PreparedStatement m_stmt;
	/** the SQL text the statement was prepared with */
	protected String m_sql;
	/** the connection the statement was prepared on */
	protected JDBCConnection m_dbcon;
	/** the bound values by parameter index */
	private Map<Integer, String> m_params = new TreeMap<Integer, String>();

	/**
	 * Takes a driver statement already prepared with p_sql; the text is kept so
	 * internalExecuteQuery() can quote it in a failure, and no call reaches the driver here.
	 */
	public JDBCPreparedStatement(PreparedStatement p_stmt, String p_sql, JDBCConnection p_dbcon)
		{
		m_stmt = p_stmt;
		m_sql = p_sql;
		m_dbcon = p_dbcon;
		}

	/**
	 * Records a bound value so a failure can show it
	 */
	protected void storeParam(String p_type, int p_index, Object p_value)
		{
		// Map.put replaces any earlier entry at the same index, so a re-bound parameter shows only
		// its last value; concatenation turns null into "null" and shows arrays, streams and
		// readers by object identity, not contents. Example: setInt(2, 42) stores 2 -> "Int:42".
		m_params.put(p_index, p_type + ":" + p_value);
		}

	/**
	 * Binds a Unicode string; the driver sends string parameters as Unicode
	 */
	public void setUTF8String(int p_index, String p_value) throws SQLException
		{
		m_stmt.setString(p_index, p_value);
		// Recorded only after the driver accepts the bind: if setString throws, m_params keeps
		// whatever that index held before. The label UTF8String, rather than String, tells this
		// setter apart from setString in a failure message.
		storeParam("UTF8String", p_index, p_value);
		}

	/**
	 * Runs a query of the driver, adding the SQL and the bound values to a failure's message
	 */
	protected ResultSet internalExecuteQuery(String p_sql) throws SQLException
		{
		// The SQL passed in, not m_sql, is what a failure quotes, since this form runs text
		// supplied at execution time.
		try
			{
			return m_stmt.executeQuery(p_sql);
			}
		catch(SQLException l_se)
			{
			// The driver's exception is replaced by the described copy and stays attached to it as
			// the cause.
			throw describe(l_se, p_sql);
			}
		}

	/**
	 * Runs the SQL the statement was prepared with, so a failure quotes m_sql together with the
	 * values bound so far.
	 */
	protected ResultSet internalExecuteQuery() throws SQLException
		{
		try
			{
			return m_stmt.executeQuery();
			}
		catch(SQLException l_se)
			{
			throw describe(l_se, m_sql);
			}
		}

	/**
	 * Returns the driver's raw result set, possibly null; getResultSet() does the wrapping and the
	 * null check.
	 */
	protected ResultSet internalGetResultSet() throws SQLException
		{
		return m_stmt.getResultSet();
		}

	/**
	 * Builds the enriched exception: message, SQLState and vendor code are copied from the
	 * driver's exception, kept as the cause, so getSQLState() and getErrorCode() still match.
	 * Example: driver message "bad value" on "SELECT 1" with setInt(1, 7) bound becomes "bad value
	 * [SQL: SELECT 1] [params: {1=Int:7}]"; TreeMap lists entries in index order whatever the bind
	 * order.
	 */
	private SQLException describe(SQLException p_se, String p_sql)
		{
		return new SQLException(p_se.getMessage() + " [SQL: " + p_sql + "] [params: " + m_params + "]", p_se.getSQLState(), p_se.getErrorCode(), p_se);
		}

	/**
	 * Both query forms wrap the driver's result set in JDBCResultSet, so a query never hands
	 * callers the driver's own object.
	 */
	public ResultSet executeQuery(String p_sql) throws SQLException
		{
		return new JDBCResultSet(internalExecuteQuery(p_sql));
		}

	public ResultSet executeQuery() throws SQLException
		{
		return new JDBCResultSet(internalExecuteQuery());
		}

	public ResultSet getResultSet() throws SQLException
		{
		ResultSet l_rset = internalGetResultSet();
		// JDBC returns null when there is no current result set, such as after an update count or
		// once results are used up; the check passes that null on instead of wrapping it.
		return l_rset == null ? null : new JDBCResultSet(l_rset);
		}

	/**
	 * Batch calls go straight to the driver and record nothing; m_params keeps the last value
	 * bound at each index across batched rows.
	 */
	public void addBatch() throws SQLException
		{
		m_stmt.addBatch();
		}

	public void addBatch(String p_a) throws SQLException
		{
		m_stmt.addBatch(p_a);
		}

	public void cancel() throws SQLException
		{
		m_stmt.cancel();
		}

	public void clearBatch() throws SQLException
		{
		m_stmt.clearBatch();
		}

	public void clearParameters() throws SQLException
		{
		m_stmt.clearParameters();
		}

	public void clearWarnings() throws SQLException
		{
		m_stmt.clearWarnings();
		}

	/**
	 * Closes the driver's statement, which under JDBC also closes the driver's current result set
	 * that any JDBCResultSet from this statement wraps.
	 */
	public void close() throws SQLException
		{
		m_stmt.close();
		}

	public void closeOnCompletion() throws SQLException
		{
		m_stmt.closeOnCompletion();
		}

	public String enquoteIdentifier(String p_a, boolean p_b) throws SQLException
		{
		return m_stmt.enquoteIdentifier(p_a, p_b);
		}

	public String enquoteLiteral(String p_a) throws SQLException
		{
		return m_stmt.enquoteLiteral(p_a);
		}

	public String enquoteNCharLiteral(String p_a) throws SQLException
		{
		return m_stmt.enquoteNCharLiteral(p_a);
		}

	/**
	 * Handed straight to the driver: unlike the executeQuery forms, a failure here carries only
	 * the driver's message, without the SQL and bound values, and a produced result set is reached
	 * through getResultSet(), which wraps it.
	 */
	public boolean execute() throws SQLException
		{
		return m_stmt.execute();
		}

	public boolean execute(String p_a, int[] p_b) throws SQLException
		{
		return m_stmt.execute(p_a, p_b);
		}

	public boolean execute(String p_a, String[] p_b) throws SQLException
		{
		return m_stmt.execute(p_a, p_b);
		}

	public boolean execute(String p_a, int p_b) throws SQLException
		{
		return m_stmt.execute(p_a, p_b);
		}

	public boolean execute(String p_a) throws SQLException
		{
		return m_stmt.execute(p_a);
		}

	public int[] executeBatch() throws SQLException
		{
		return m_stmt.executeBatch();
		}

	public long[] executeLargeBatch() throws SQLException
		{
		return m_stmt.executeLargeBatch();
		}

	public long executeLargeUpdate() throws SQLException
		{
		return m_stmt.executeLargeUpdate();
		}

	public long executeLargeUpdate(String p_a, int[] p_b) throws SQLException
		{
		return m_stmt.executeLargeUpdate(p_a, p_b);
		}

	public long executeLargeUpdate(String p_a, String[] p_b) throws SQLException
		{
		return m_stmt.executeLargeUpdate(p_a, p_b);
		}

	public long executeLargeUpdate(String p_a, int p_b) throws SQLException
		{
		return m_stmt.executeLargeUpdate(p_a, p_b);
		}

	public long executeLargeUpdate(String p_a) throws SQLException
		{
		return m_stmt.executeLargeUpdate(p_a);
		}

	/**
	 * Also forwarded without describing failures; the count is the driver's, and the large forms
	 * return it as a long for counts past int range.
	 */
	public int executeUpdate() throws SQLException
		{
		return m_stmt.executeUpdate();
		}

	public int executeUpdate(String p_a, int[] p_b) throws SQLException
		{
		return m_stmt.executeUpdate(p_a, p_b);
		}

	public int executeUpdate(String p_a, String[] p_b) throws SQLException
		{
		return m_stmt.executeUpdate(p_a, p_b);
		}

	public int executeUpdate(String p_a, int p_b) throws SQLException
		{
		return m_stmt.executeUpdate(p_a, p_b);
		}

	public int executeUpdate(String p_a) throws SQLException
		{
		return m_stmt.executeUpdate(p_a);
		}

	/**
	 * Returns the driver's Connection, not the JDBCConnection kept in m_dbcon, so a commit made
	 * through it leaves that wrapper's m_needToCommit flag untouched.
	 */
	public Connection getConnection() throws SQLException
		{
		return m_stmt.getConnection();
		}

	public int getFetchDirection() throws SQLException
		{
		return m_stmt.getFetchDirection();
		}

	public int getFetchSize() throws SQLException
		{
		return m_stmt.getFetchSize();
		}

	/**
	 * Generated keys and metadata come back as the driver's own objects, unwrapped, unlike the
	 * result sets from executeQuery and getResultSet.
	 */
	public ResultSet getGeneratedKeys() throws SQLException
		{
		return m_stmt.getGeneratedKeys();
		}

	public long getLargeMaxRows() throws SQLException
		{
		return m_stmt.getLargeMaxRows();
		}

	public long getLargeUpdateCount() throws SQLException
		{
		return m_stmt.getLargeUpdateCount();
		}

	public int getMaxFieldSize() throws SQLException
		{
		return m_stmt.getMaxFieldSize();
		}

	public int getMaxRows() throws SQLException
		{
		return m_stmt.getMaxRows();
		}

	public ResultSetMetaData getMetaData() throws SQLException
		{
		return m_stmt.getMetaData();
		}

	public boolean getMoreResults() throws SQLException
		{
		return m_stmt.getMoreResults();
		}

	public boolean getMoreResults(int p_a) throws SQLException
		{
		return m_stmt.getMoreResults(p_a);
		}

	public ParameterMetaData getParameterMetaData() throws SQLException
		{
		return m_stmt.getParameterMetaData();
		}

	public int getQueryTimeout() throws SQLException
		{
		return m_stmt.getQueryTimeout();
		}

	public int getResultSetConcurrency() throws SQLException
		{
		return m_stmt.getResultSetConcurrency();
		}

	public int getResultSetHoldability() throws SQLException
		{
		return m_stmt.getResultSetHoldability();
		}

	public int getResultSetType() throws SQLException
		{
		return m_stmt.getResultSetType();
		}

	public int getUpdateCount() throws SQLException
		{
		return m_stmt.getUpdateCount();
		}

	public SQLWarning getWarnings() throws SQLException
		{
		return m_stmt.getWarnings();
		}

	public boolean isCloseOnCompletion() throws SQLException
		{
		return m_stmt.isCloseOnCompletion();
		}

	public boolean isClosed() throws SQLException
		{
		return m_stmt.isClosed();
		}

	public boolean isPoolable() throws SQLException
		{
		return m_stmt.isPoolable();
		}

	public boolean isSimpleIdentifier(String p_a) throws SQLException
		{
		return m_stmt.isSimpleIdentifier(p_a);
		}

	/**
	 * The driver statement answers, so the question is put to what it wraps rather than to this
	 * wrapper class.
	 */
	public boolean isWrapperFor(Class<?> p_a) throws SQLException
		{
		return m_stmt.isWrapperFor(p_a);
		}

	/**
	 * Each value setter from here on follows one pattern: bind on the driver, then record under
	 * the same index with its type label; extra length, scale or Calendar arguments reach the
	 * driver but are not recorded.
	 */
	public void setArray(int p_a, Array p_b) throws SQLException
		{
		m_stmt.setArray(p_a, p_b);
		storeParam("Array", p_a, p_b);
		}

	public void setAsciiStream(int p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_stmt.setAsciiStream(p_a, p_b, p_c);
		storeParam("AsciiStream", p_a, p_b);
		}

	public void setAsciiStream(int p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_stmt.setAsciiStream(p_a, p_b, p_c);
		storeParam("AsciiStream", p_a, p_b);
		}

	public void setAsciiStream(int p_a, InputStream p_b) throws SQLException
		{
		m_stmt.setAsciiStream(p_a, p_b);
		storeParam("AsciiStream", p_a, p_b);
		}

	public void setBigDecimal(int p_a, BigDecimal p_b) throws SQLException
		{
		m_stmt.setBigDecimal(p_a, p_b);
		storeParam("BigDecimal", p_a, p_b);
		}

	public void setBinaryStream(int p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_stmt.setBinaryStream(p_a, p_b, p_c);
		// The stream is recorded by reference and never read here, so the driver alone consumes
		// it.
		storeParam("BinaryStream", p_a, p_b);
		}

	public void setBinaryStream(int p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_stmt.setBinaryStream(p_a, p_b, p_c);
		storeParam("BinaryStream", p_a, p_b);
		}

	public void setBinaryStream(int p_a, InputStream p_b) throws SQLException
		{
		m_stmt.setBinaryStream(p_a, p_b);
		storeParam("BinaryStream", p_a, p_b);
		}

	public void setBlob(int p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_stmt.setBlob(p_a, p_b, p_c);
		storeParam("Blob", p_a, p_b);
		}

	public void setBlob(int p_a, InputStream p_b) throws SQLException
		{
		m_stmt.setBlob(p_a, p_b);
		storeParam("Blob", p_a, p_b);
		}

	public void setBlob(int p_a, Blob p_b) throws SQLException
		{
		m_stmt.setBlob(p_a, p_b);
		storeParam("Blob", p_a, p_b);
		}

	public void setBoolean(int p_a, boolean p_b) throws SQLException
		{
		m_stmt.setBoolean(p_a, p_b);
		storeParam("Boolean", p_a, p_b);
		}

	public void setByte(int p_a, byte p_b) throws SQLException
		{
		m_stmt.setByte(p_a, p_b);
		storeParam("Byte", p_a, p_b);
		}

	public void setBytes(int p_a, byte[] p_b) throws SQLException
		{
		m_stmt.setBytes(p_a, p_b);
		// Only the array's identity reaches the message, as "Bytes:[B@" plus a hash, never its
		// contents.
		storeParam("Bytes", p_a, p_b);
		}

	public void setCharacterStream(int p_a, Reader p_b, int p_c) throws SQLException
		{
		m_stmt.setCharacterStream(p_a, p_b, p_c);
		storeParam("CharacterStream", p_a, p_b);
		}

	public void setCharacterStream(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_stmt.setCharacterStream(p_a, p_b, p_c);
		storeParam("CharacterStream", p_a, p_b);
		}

	public void setCharacterStream(int p_a, Reader p_b) throws SQLException
		{
		m_stmt.setCharacterStream(p_a, p_b);
		storeParam("CharacterStream", p_a, p_b);
		}

	public void setClob(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_stmt.setClob(p_a, p_b, p_c);
		storeParam("Clob", p_a, p_b);
		}

	public void setClob(int p_a, Reader p_b) throws SQLException
		{
		m_stmt.setClob(p_a, p_b);
		storeParam("Clob", p_a, p_b);
		}

	public void setClob(int p_a, Clob p_b) throws SQLException
		{
		m_stmt.setClob(p_a, p_b);
		storeParam("Clob", p_a, p_b);
		}

	/**
	 * Statement settings like this one are forwarded without a record in m_params, because they
	 * are not parameter values.
	 */
	public void setCursorName(String p_a) throws SQLException
		{
		m_stmt.setCursorName(p_a);
		}

	public void setDate(int p_a, Date p_b, Calendar p_c) throws SQLException
		{
		m_stmt.setDate(p_a, p_b, p_c);
		storeParam("Date", p_a, p_b);
		}

	public void setDate(int p_a, Date p_b) throws SQLException
		{
		m_stmt.setDate(p_a, p_b);
		storeParam("Date", p_a, p_b);
		}

	public void setDouble(int p_a, double p_b) throws SQLException
		{
		m_stmt.setDouble(p_a, p_b);
		storeParam("Double", p_a, p_b);
		}

	public void setEscapeProcessing(boolean p_a) throws SQLException
		{
		m_stmt.setEscapeProcessing(p_a);
		}

	public void setFetchDirection(int p_a) throws SQLException
		{
		m_stmt.setFetchDirection(p_a);
		}

	public void setFetchSize(int p_a) throws SQLException
		{
		m_stmt.setFetchSize(p_a);
		}

	public void setFloat(int p_a, float p_b) throws SQLException
		{
		m_stmt.setFloat(p_a, p_b);
		storeParam("Float", p_a, p_b);
		}

	public void setInt(int p_a, int p_b) throws SQLException
		{
		m_stmt.setInt(p_a, p_b);
		storeParam("Int", p_a, p_b);
		}

	public void setLargeMaxRows(long p_a) throws SQLException
		{
		m_stmt.setLargeMaxRows(p_a);
		}

	public void setLong(int p_a, long p_b) throws SQLException
		{
		m_stmt.setLong(p_a, p_b);
		storeParam("Long", p_a, p_b);
		}

	public void setMaxFieldSize(int p_a) throws SQLException
		{
		m_stmt.setMaxFieldSize(p_a);
		}

	public void setMaxRows(int p_a) throws SQLException
		{
		m_stmt.setMaxRows(p_a);
		}

	public void setNCharacterStream(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_stmt.setNCharacterStream(p_a, p_b, p_c);
		storeParam("NCharacterStream", p_a, p_b);
		}

	public void setNCharacterStream(int p_a, Reader p_b) throws SQLException
		{
		m_stmt.setNCharacterStream(p_a, p_b);
		storeParam("NCharacterStream", p_a, p_b);
		}

	public void setNClob(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_stmt.setNClob(p_a, p_b, p_c);
		storeParam("NClob", p_a, p_b);
		}

	public void setNClob(int p_a, Reader p_b) throws SQLException
		{
		m_stmt.setNClob(p_a, p_b);
		storeParam("NClob", p_a, p_b);
		}

	public void setNClob(int p_a, NClob p_b) throws SQLException
		{
		m_stmt.setNClob(p_a, p_b);
		storeParam("NClob", p_a, p_b);
		}

	public void setNString(int p_a, String p_b) throws SQLException
		{
		m_stmt.setNString(p_a, p_b);
		storeParam("NString", p_a, p_b);
		}

	public void setNull(int p_a, int p_b, String p_c) throws SQLException
		{
		m_stmt.setNull(p_a, p_b, p_c);
		// Records the SQL type code, not a value: setNull(3, Types.INTEGER) stores 3 -> "Null:4";
		// the type name of the three-argument form is not kept.
		storeParam("Null", p_a, p_b);
		}

	public void setNull(int p_a, int p_b) throws SQLException
		{
		m_stmt.setNull(p_a, p_b);
		storeParam("Null", p_a, p_b);
		}

	public void setObject(int p_a, Object p_b, int p_c, int p_d) throws SQLException
		{
		m_stmt.setObject(p_a, p_b, p_c, p_d);
		// The target type and scale only reach the driver; the record holds the object's own
		// string form.
		storeParam("Object", p_a, p_b);
		}

	public void setObject(int p_a, Object p_b, int p_c) throws SQLException
		{
		m_stmt.setObject(p_a, p_b, p_c);
		storeParam("Object", p_a, p_b);
		}

	public void setObject(int p_a, Object p_b, SQLType p_c, int p_d) throws SQLException
		{
		m_stmt.setObject(p_a, p_b, p_c, p_d);
		storeParam("Object", p_a, p_b);
		}

	public void setObject(int p_a, Object p_b, SQLType p_c) throws SQLException
		{
		m_stmt.setObject(p_a, p_b, p_c);
		storeParam("Object", p_a, p_b);
		}

	public void setObject(int p_a, Object p_b) throws SQLException
		{
		m_stmt.setObject(p_a, p_b);
		storeParam("Object", p_a, p_b);
		}

	public void setPoolable(boolean p_a) throws SQLException
		{
		m_stmt.setPoolable(p_a);
		}

	public void setQueryTimeout(int p_a) throws SQLException
		{
		m_stmt.setQueryTimeout(p_a);
		}

	public void setRef(int p_a, Ref p_b) throws SQLException
		{
		m_stmt.setRef(p_a, p_b);
		storeParam("Ref", p_a, p_b);
		}

	public void setRowId(int p_a, RowId p_b) throws SQLException
		{
		m_stmt.setRowId(p_a, p_b);
		storeParam("RowId", p_a, p_b);
		}

	public void setSQLXML(int p_a, SQLXML p_b) throws SQLException
		{
		m_stmt.setSQLXML(p_a, p_b);
		storeParam("SQLXML", p_a, p_b);
		}

	public void setShort(int p_a, short p_b) throws SQLException
		{
		m_stmt.setShort(p_a, p_b);
		storeParam("Short", p_a, p_b);
		}

	public void setString(int p_a, String p_b) throws SQLException
		{
		m_stmt.setString(p_a, p_b);
		// Labelled String, unlike setUTF8String, though both bind through the driver's setString.
		storeParam("String", p_a, p_b);
		}

	public void setTime(int p_a, Time p_b, Calendar p_c) throws SQLException
		{
		m_stmt.setTime(p_a, p_b, p_c);
		storeParam("Time", p_a, p_b);
		}

	public void setTime(int p_a, Time p_b) throws SQLException
		{
		m_stmt.setTime(p_a, p_b);
		storeParam("Time", p_a, p_b);
		}

	public void setTimestamp(int p_a, Timestamp p_b, Calendar p_c) throws SQLException
		{
		m_stmt.setTimestamp(p_a, p_b, p_c);
		// The Calendar, such as the one from JDBCConnection.getGMTCalendar(), tells the driver how
		// to convert; the record shows the Timestamp's own toString in the JVM's default zone, not
		// the converted value.
		storeParam("Timestamp", p_a, p_b);
		}

	public void setTimestamp(int p_a, Timestamp p_b) throws SQLException
		{
		m_stmt.setTimestamp(p_a, p_b);
		storeParam("Timestamp", p_a, p_b);
		}

	public void setURL(int p_a, URL p_b) throws SQLException
		{
		m_stmt.setURL(p_a, p_b);
		storeParam("URL", p_a, p_b);
		}

	public void setUnicodeStream(int p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_stmt.setUnicodeStream(p_a, p_b, p_c);
		storeParam("UnicodeStream", p_a, p_b);
		}

	public <T> T unwrap(Class<T> p_a) throws SQLException
		{
		// Delegates to the driver, so unwrap(JDBCPreparedStatement.class) is resolved by the
		// driver statement rather than returning this wrapper.
		return m_stmt.unwrap(p_a);
		}
	}

/*
 * Presents a driver's ResultSet behind this package's own type by forwarding each interface method
 * unchanged to the single instance held in m_rset. No method adds state, conversion, caching or
 * error handling. Cursor position, column values, warnings and exceptions therefore all come
 * straight from the driver, and every call order the JDBC contract requires still applies to
 * callers. The protected constructor and field let subclasses override individual methods while
 * inheriting the rest of the forwarding. Loading the class also registers an identifier string
 * with ClassVersionCache.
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
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Wraps the driver's result set, handing every call on to it.
 */
public class JDBCResultSet implements ResultSet
	{
	/**
	 * Runs once when the class is initialized, before any instance exists, and passes a fixed
	 * identifier string to ClassVersionCache.addClass; nothing else in this class reads that
	 * registration.
	 */
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/JDBCResultSet.java#1 $");
		}

	/** the driver's result set */
	protected ResultSet m_rset;

	/**
	 * Stores the driver's result set without copying or checking it. Every method forwards to this
	 * reference, so a null argument surfaces as a NullPointerException on the first forwarded call
	 * rather than here. Being protected, the constructor can be invoked only from subclasses or
	 * code in this package, which decide which driver object gets wrapped.
	 */
	protected JDBCResultSet(ResultSet p_rset)
		{
		m_rset = p_rset;
		}

	/**
	 * Moves the driver's cursor to an absolute row. Rows are counted from 1, and negative values
	 * count back from the end, so absolute(1) is the first row and absolute(-1) the last. The
	 * boolean is the driver's report of whether the cursor landed on a row.
	 */
	public boolean absolute(int p_a) throws SQLException
		{
		return m_rset.absolute(p_a);
		}

	/**
	 * Positions the driver's cursor after the last row; the wrapper keeps no cursor of its own, so
	 * isAfterLast, getRow and next all see the position set here.
	 */
	public void afterLast() throws SQLException
		{
		m_rset.afterLast();
		}

	public void beforeFirst() throws SQLException
		{
		m_rset.beforeFirst();
		}

	/**
	 * Discards column changes made with the update methods, provided updateRow has not yet been
	 * called; changes already sent by updateRow are not undone.
	 */
	public void cancelRowUpdates() throws SQLException
		{
		m_rset.cancelRowUpdates();
		}

	public void clearWarnings() throws SQLException
		{
		m_rset.clearWarnings();
		}

	/**
	 * Closes the driver's result set. Afterwards isClosed reports true through the same delegate,
	 * and further getters fail with the driver's SQLException. The wrapper holds no other resource
	 * to release.
	 */
	public void close() throws SQLException
		{
		m_rset.close();
		}

	/**
	 * Deletes the current row in both the driver's result set and the database; whether rowDeleted
	 * then reports it depends on the driver.
	 */
	public void deleteRow() throws SQLException
		{
		m_rset.deleteRow();
		}

	/**
	 * Maps a column label to its 1-based index using the driver's lookup, so the int overloads
	 * below address the same column as the String ones.
	 */
	public int findColumn(String p_a) throws SQLException
		{
		return m_rset.findColumn(p_a);
		}

	public boolean first() throws SQLException
		{
		return m_rset.first();
		}

	public Array getArray(String p_a) throws SQLException
		{
		return m_rset.getArray(p_a);
		}

	public Array getArray(int p_a) throws SQLException
		{
		return m_rset.getArray(p_a);
		}

	public InputStream getAsciiStream(String p_a) throws SQLException
		{
		return m_rset.getAsciiStream(p_a);
		}

	public InputStream getAsciiStream(int p_a) throws SQLException
		{
		return m_rset.getAsciiStream(p_a);
		}

	/**
	 * Forwards the scale-taking form, which the ResultSet interface marks deprecated; the second
	 * argument is the requested number of digits after the decimal point.
	 */
	public BigDecimal getBigDecimal(String p_a, int p_b) throws SQLException
		{
		return m_rset.getBigDecimal(p_a, p_b);
		}

	public BigDecimal getBigDecimal(String p_a) throws SQLException
		{
		return m_rset.getBigDecimal(p_a);
		}

	public BigDecimal getBigDecimal(int p_a, int p_b) throws SQLException
		{
		return m_rset.getBigDecimal(p_a, p_b);
		}

	public BigDecimal getBigDecimal(int p_a) throws SQLException
		{
		return m_rset.getBigDecimal(p_a);
		}

	public InputStream getBinaryStream(String p_a) throws SQLException
		{
		return m_rset.getBinaryStream(p_a);
		}

	/**
	 * The returned stream reads from the driver's result set. JDBC expects it to be fully consumed
	 * before the next getter or cursor move, since those may close it.
	 */
	public InputStream getBinaryStream(int p_a) throws SQLException
		{
		return m_rset.getBinaryStream(p_a);
		}

	public Blob getBlob(String p_a) throws SQLException
		{
		return m_rset.getBlob(p_a);
		}

	public Blob getBlob(int p_a) throws SQLException
		{
		return m_rset.getBlob(p_a);
		}

	/**
	 * JDBC getters return a default for SQL NULL: false here, 0 for getInt. Call wasNull
	 * afterwards on this same wrapper to tell a stored false from a NULL.
	 */
	public boolean getBoolean(String p_a) throws SQLException
		{
		return m_rset.getBoolean(p_a);
		}

	public boolean getBoolean(int p_a) throws SQLException
		{
		return m_rset.getBoolean(p_a);
		}

	public byte getByte(String p_a) throws SQLException
		{
		return m_rset.getByte(p_a);
		}

	public byte getByte(int p_a) throws SQLException
		{
		return m_rset.getByte(p_a);
		}

	public byte[] getBytes(String p_a) throws SQLException
		{
		return m_rset.getBytes(p_a);
		}

	public byte[] getBytes(int p_a) throws SQLException
		{
		return m_rset.getBytes(p_a);
		}

	public Reader getCharacterStream(String p_a) throws SQLException
		{
		return m_rset.getCharacterStream(p_a);
		}

	public Reader getCharacterStream(int p_a) throws SQLException
		{
		return m_rset.getCharacterStream(p_a);
		}

	public Clob getClob(String p_a) throws SQLException
		{
		return m_rset.getClob(p_a);
		}

	public Clob getClob(int p_a) throws SQLException
		{
		return m_rset.getClob(p_a);
		}

	/**
	 * Reports the driver's concurrency mode. The update methods further down succeed only when the
	 * driver's result set is updatable, which this wrapper cannot change.
	 */
	public int getConcurrency() throws SQLException
		{
		return m_rset.getConcurrency();
		}

	public String getCursorName() throws SQLException
		{
		return m_rset.getCursorName();
		}

	/**
	 * The Calendar supplies the time zone the driver uses to build the date when the database
	 * stores none, so the same stored value read with a different Calendar can yield a different
	 * Date.
	 */
	public Date getDate(String p_a, Calendar p_b) throws SQLException
		{
		return m_rset.getDate(p_a, p_b);
		}

	public Date getDate(String p_a) throws SQLException
		{
		return m_rset.getDate(p_a);
		}

	public Date getDate(int p_a, Calendar p_b) throws SQLException
		{
		return m_rset.getDate(p_a, p_b);
		}

	public Date getDate(int p_a) throws SQLException
		{
		return m_rset.getDate(p_a);
		}

	public double getDouble(String p_a) throws SQLException
		{
		return m_rset.getDouble(p_a);
		}

	public double getDouble(int p_a) throws SQLException
		{
		return m_rset.getDouble(p_a);
		}

	public int getFetchDirection() throws SQLException
		{
		return m_rset.getFetchDirection();
		}

	public int getFetchSize() throws SQLException
		{
		return m_rset.getFetchSize();
		}

	public float getFloat(String p_a) throws SQLException
		{
		return m_rset.getFloat(p_a);
		}

	public float getFloat(int p_a) throws SQLException
		{
		return m_rset.getFloat(p_a);
		}

	/**
	 * Holdability, like type and concurrency, is fixed by the statement that created the driver's
	 * result set; the wrapper only reports it.
	 */
	public int getHoldability() throws SQLException
		{
		return m_rset.getHoldability();
		}

	public int getInt(String p_a) throws SQLException
		{
		return m_rset.getInt(p_a);
		}

	public int getInt(int p_a) throws SQLException
		{
		return m_rset.getInt(p_a);
		}

	public long getLong(String p_a) throws SQLException
		{
		return m_rset.getLong(p_a);
		}

	public long getLong(int p_a) throws SQLException
		{
		return m_rset.getLong(p_a);
		}

	/**
	 * Returns the driver's metadata object itself, so its column counts and labels match what the
	 * index and label getters here accept.
	 */
	public ResultSetMetaData getMetaData() throws SQLException
		{
		return m_rset.getMetaData();
		}

	public Reader getNCharacterStream(String p_a) throws SQLException
		{
		return m_rset.getNCharacterStream(p_a);
		}

	public Reader getNCharacterStream(int p_a) throws SQLException
		{
		return m_rset.getNCharacterStream(p_a);
		}

	public NClob getNClob(String p_a) throws SQLException
		{
		return m_rset.getNClob(p_a);
		}

	public NClob getNClob(int p_a) throws SQLException
		{
		return m_rset.getNClob(p_a);
		}

	public String getNString(String p_a) throws SQLException
		{
		return m_rset.getNString(p_a);
		}

	public String getNString(int p_a) throws SQLException
		{
		return m_rset.getNString(p_a);
		}

	/**
	 * Asks the driver to convert the column to the given class. Which target classes work depends
	 * on the driver, and an unsupported one makes the driver throw SQLException.
	 */
	public <T> T getObject(String p_a, Class<T> p_b) throws SQLException
		{
		return m_rset.getObject(p_a, p_b);
		}

	/**
	 * Uses the supplied map from SQL type names to Java classes for custom type mapping, in place
	 * of the connection's default map.
	 */
	public Object getObject(String p_a, Map<String, Class<?>> p_b) throws SQLException
		{
		return m_rset.getObject(p_a, p_b);
		}

	public Object getObject(String p_a) throws SQLException
		{
		return m_rset.getObject(p_a);
		}

	public <T> T getObject(int p_a, Class<T> p_b) throws SQLException
		{
		return m_rset.getObject(p_a, p_b);
		}

	public Object getObject(int p_a, Map<String, Class<?>> p_b) throws SQLException
		{
		return m_rset.getObject(p_a, p_b);
		}

	public Object getObject(int p_a) throws SQLException
		{
		return m_rset.getObject(p_a);
		}

	public Ref getRef(String p_a) throws SQLException
		{
		return m_rset.getRef(p_a);
		}

	public Ref getRef(int p_a) throws SQLException
		{
		return m_rset.getRef(p_a);
		}

	/**
	 * The current row number, 1-based, comes from the driver. It is 0 when there is no current
	 * row, for example before the first row or after the last.
	 */
	public int getRow() throws SQLException
		{
		return m_rset.getRow();
		}

	public RowId getRowId(String p_a) throws SQLException
		{
		return m_rset.getRowId(p_a);
		}

	public RowId getRowId(int p_a) throws SQLException
		{
		return m_rset.getRowId(p_a);
		}

	public SQLXML getSQLXML(String p_a) throws SQLException
		{
		return m_rset.getSQLXML(p_a);
		}

	public SQLXML getSQLXML(int p_a) throws SQLException
		{
		return m_rset.getSQLXML(p_a);
		}

	public short getShort(String p_a) throws SQLException
		{
		return m_rset.getShort(p_a);
		}

	public short getShort(int p_a) throws SQLException
		{
		return m_rset.getShort(p_a);
		}

	/**
	 * Returns the driver's Statement, not any wrapper around it, so callers comparing or casting
	 * the statement see the driver's object.
	 */
	public Statement getStatement() throws SQLException
		{
		return m_rset.getStatement();
		}

	public String getString(String p_a) throws SQLException
		{
		return m_rset.getString(p_a);
		}

	public String getString(int p_a) throws SQLException
		{
		return m_rset.getString(p_a);
		}

	public Time getTime(String p_a, Calendar p_b) throws SQLException
		{
		return m_rset.getTime(p_a, p_b);
		}

	public Time getTime(String p_a) throws SQLException
		{
		return m_rset.getTime(p_a);
		}

	public Time getTime(int p_a, Calendar p_b) throws SQLException
		{
		return m_rset.getTime(p_a, p_b);
		}

	public Time getTime(int p_a) throws SQLException
		{
		return m_rset.getTime(p_a);
		}

	public Timestamp getTimestamp(String p_a, Calendar p_b) throws SQLException
		{
		return m_rset.getTimestamp(p_a, p_b);
		}

	public Timestamp getTimestamp(String p_a) throws SQLException
		{
		return m_rset.getTimestamp(p_a);
		}

	public Timestamp getTimestamp(int p_a, Calendar p_b) throws SQLException
		{
		return m_rset.getTimestamp(p_a, p_b);
		}

	public Timestamp getTimestamp(int p_a) throws SQLException
		{
		return m_rset.getTimestamp(p_a);
		}

	public int getType() throws SQLException
		{
		return m_rset.getType();
		}

	public URL getURL(String p_a) throws SQLException
		{
		return m_rset.getURL(p_a);
		}

	public URL getURL(int p_a) throws SQLException
		{
		return m_rset.getURL(p_a);
		}

	/**
	 * Forwards the deprecated Unicode stream getter unchanged; getCharacterStream above is the
	 * interface's replacement.
	 */
	public InputStream getUnicodeStream(String p_a) throws SQLException
		{
		return m_rset.getUnicodeStream(p_a);
		}

	public InputStream getUnicodeStream(int p_a) throws SQLException
		{
		return m_rset.getUnicodeStream(p_a);
		}

	/**
	 * Warnings accumulate on the driver's result set until clearWarnings is called or the next row
	 * is read. The wrapper keeps no copy, so clearWarnings above and this method act on the same
	 * chain.
	 */
	public SQLWarning getWarnings() throws SQLException
		{
		return m_rset.getWarnings();
		}

	/**
	 * Inserts the contents of the insert row. The required order is moveToInsertRow, then the
	 * update methods for each column, then insertRow, then moveToCurrentRow to return the cursor
	 * to the row it was on.
	 */
	public void insertRow() throws SQLException
		{
		m_rset.insertRow();
		}

	public boolean isAfterLast() throws SQLException
		{
		return m_rset.isAfterLast();
		}

	public boolean isBeforeFirst() throws SQLException
		{
		return m_rset.isBeforeFirst();
		}

	public boolean isClosed() throws SQLException
		{
		return m_rset.isClosed();
		}

	public boolean isFirst() throws SQLException
		{
		return m_rset.isFirst();
		}

	public boolean isLast() throws SQLException
		{
		return m_rset.isLast();
		}

	/**
	 * The wrapper does not test its own class before forwarding, so the answer comes from the
	 * driver alone, including when the argument is this wrapper's own class.
	 */
	public boolean isWrapperFor(Class<?> p_a) throws SQLException
		{
		return m_rset.isWrapperFor(p_a);
		}

	public boolean last() throws SQLException
		{
		return m_rset.last();
		}

	public void moveToCurrentRow() throws SQLException
		{
		m_rset.moveToCurrentRow();
		}

	public void moveToInsertRow() throws SQLException
		{
		m_rset.moveToInsertRow();
		}

	/**
	 * Advances the driver's cursor one row and returns false once it passes the last row. A fresh
	 * result set starts before the first row, so a read loop calls next before its first getter.
	 */
	public boolean next() throws SQLException
		{
		return m_rset.next();
		}

	public boolean previous() throws SQLException
		{
		return m_rset.previous();
		}

	public void refreshRow() throws SQLException
		{
		m_rset.refreshRow();
		}

	/**
	 * Moves relative to the current row: relative(0) leaves the cursor in place, and from row 5
	 * relative(-2) lands on row 3. The result says whether a row is there.
	 */
	public boolean relative(int p_a) throws SQLException
		{
		return m_rset.relative(p_a);
		}

	public boolean rowDeleted() throws SQLException
		{
		return m_rset.rowDeleted();
		}

	public boolean rowInserted() throws SQLException
		{
		return m_rset.rowInserted();
		}

	public boolean rowUpdated() throws SQLException
		{
		return m_rset.rowUpdated();
		}

	/**
	 * Fetch direction and size are hints the driver may ignore. The getters above return what the
	 * driver reports, which need not match the values set here.
	 */
	public void setFetchDirection(int p_a) throws SQLException
		{
		m_rset.setFetchDirection(p_a);
		}

	public void setFetchSize(int p_a) throws SQLException
		{
		m_rset.setFetchSize(p_a);
		}

	/**
	 * Forwarded like isWrapperFor, so the driver alone decides the result, whether the requested
	 * class is this wrapper's own, the driver's class or an interface it implements.
	 */
	public <T> T unwrap(Class<T> p_a) throws SQLException
		{
		return m_rset.unwrap(p_a);
		}

	public void updateArray(String p_a, Array p_b) throws SQLException
		{
		m_rset.updateArray(p_a, p_b);
		}

	public void updateArray(int p_a, Array p_b) throws SQLException
		{
		m_rset.updateArray(p_a, p_b);
		}

	/**
	 * The int and long length forms below differ only in the width of the count; both pass it to
	 * the driver, which reads that many bytes from the stream.
	 */
	public void updateAsciiStream(String p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_rset.updateAsciiStream(p_a, p_b, p_c);
		}

	public void updateAsciiStream(String p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_rset.updateAsciiStream(p_a, p_b, p_c);
		}

	/**
	 * Without a length, the driver reads the stream to its end.
	 */
	public void updateAsciiStream(String p_a, InputStream p_b) throws SQLException
		{
		m_rset.updateAsciiStream(p_a, p_b);
		}

	public void updateAsciiStream(int p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_rset.updateAsciiStream(p_a, p_b, p_c);
		}

	public void updateAsciiStream(int p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_rset.updateAsciiStream(p_a, p_b, p_c);
		}

	public void updateAsciiStream(int p_a, InputStream p_b) throws SQLException
		{
		m_rset.updateAsciiStream(p_a, p_b);
		}

	/**
	 * Each update method changes only the driver's copy of the current row or the insert row;
	 * nothing reaches the database until updateRow or insertRow is called.
	 */
	public void updateBigDecimal(String p_a, BigDecimal p_b) throws SQLException
		{
		m_rset.updateBigDecimal(p_a, p_b);
		}

	public void updateBigDecimal(int p_a, BigDecimal p_b) throws SQLException
		{
		m_rset.updateBigDecimal(p_a, p_b);
		}

	public void updateBinaryStream(String p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_rset.updateBinaryStream(p_a, p_b, p_c);
		}

	public void updateBinaryStream(String p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_rset.updateBinaryStream(p_a, p_b, p_c);
		}

	public void updateBinaryStream(String p_a, InputStream p_b) throws SQLException
		{
		m_rset.updateBinaryStream(p_a, p_b);
		}

	public void updateBinaryStream(int p_a, InputStream p_b, int p_c) throws SQLException
		{
		m_rset.updateBinaryStream(p_a, p_b, p_c);
		}

	public void updateBinaryStream(int p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_rset.updateBinaryStream(p_a, p_b, p_c);
		}

	public void updateBinaryStream(int p_a, InputStream p_b) throws SQLException
		{
		m_rset.updateBinaryStream(p_a, p_b);
		}

	/**
	 * Blob content here comes from the stream, with the long giving its length in bytes; the Blob
	 * form further down passes an existing Blob object instead.
	 */
	public void updateBlob(String p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_rset.updateBlob(p_a, p_b, p_c);
		}

	public void updateBlob(String p_a, InputStream p_b) throws SQLException
		{
		m_rset.updateBlob(p_a, p_b);
		}

	public void updateBlob(String p_a, Blob p_b) throws SQLException
		{
		m_rset.updateBlob(p_a, p_b);
		}

	public void updateBlob(int p_a, InputStream p_b, long p_c) throws SQLException
		{
		m_rset.updateBlob(p_a, p_b, p_c);
		}

	public void updateBlob(int p_a, InputStream p_b) throws SQLException
		{
		m_rset.updateBlob(p_a, p_b);
		}

	public void updateBlob(int p_a, Blob p_b) throws SQLException
		{
		m_rset.updateBlob(p_a, p_b);
		}

	public void updateBoolean(String p_a, boolean p_b) throws SQLException
		{
		m_rset.updateBoolean(p_a, p_b);
		}

	public void updateBoolean(int p_a, boolean p_b) throws SQLException
		{
		m_rset.updateBoolean(p_a, p_b);
		}

	public void updateByte(String p_a, byte p_b) throws SQLException
		{
		m_rset.updateByte(p_a, p_b);
		}

	public void updateByte(int p_a, byte p_b) throws SQLException
		{
		m_rset.updateByte(p_a, p_b);
		}

	public void updateBytes(String p_a, byte[] p_b) throws SQLException
		{
		m_rset.updateBytes(p_a, p_b);
		}

	public void updateBytes(int p_a, byte[] p_b) throws SQLException
		{
		m_rset.updateBytes(p_a, p_b);
		}

	public void updateCharacterStream(String p_a, Reader p_b, int p_c) throws SQLException
		{
		m_rset.updateCharacterStream(p_a, p_b, p_c);
		}

	public void updateCharacterStream(String p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateCharacterStream(p_a, p_b, p_c);
		}

	public void updateCharacterStream(String p_a, Reader p_b) throws SQLException
		{
		m_rset.updateCharacterStream(p_a, p_b);
		}

	public void updateCharacterStream(int p_a, Reader p_b, int p_c) throws SQLException
		{
		m_rset.updateCharacterStream(p_a, p_b, p_c);
		}

	public void updateCharacterStream(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateCharacterStream(p_a, p_b, p_c);
		}

	public void updateCharacterStream(int p_a, Reader p_b) throws SQLException
		{
		m_rset.updateCharacterStream(p_a, p_b);
		}

	public void updateClob(String p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateClob(p_a, p_b, p_c);
		}

	public void updateClob(String p_a, Reader p_b) throws SQLException
		{
		m_rset.updateClob(p_a, p_b);
		}

	public void updateClob(String p_a, Clob p_b) throws SQLException
		{
		m_rset.updateClob(p_a, p_b);
		}

	public void updateClob(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateClob(p_a, p_b, p_c);
		}

	public void updateClob(int p_a, Reader p_b) throws SQLException
		{
		m_rset.updateClob(p_a, p_b);
		}

	public void updateClob(int p_a, Clob p_b) throws SQLException
		{
		m_rset.updateClob(p_a, p_b);
		}

	public void updateDate(String p_a, Date p_b) throws SQLException
		{
		m_rset.updateDate(p_a, p_b);
		}

	public void updateDate(int p_a, Date p_b) throws SQLException
		{
		m_rset.updateDate(p_a, p_b);
		}

	public void updateDouble(String p_a, double p_b) throws SQLException
		{
		m_rset.updateDouble(p_a, p_b);
		}

	public void updateDouble(int p_a, double p_b) throws SQLException
		{
		m_rset.updateDouble(p_a, p_b);
		}

	public void updateFloat(String p_a, float p_b) throws SQLException
		{
		m_rset.updateFloat(p_a, p_b);
		}

	public void updateFloat(int p_a, float p_b) throws SQLException
		{
		m_rset.updateFloat(p_a, p_b);
		}

	public void updateInt(String p_a, int p_b) throws SQLException
		{
		m_rset.updateInt(p_a, p_b);
		}

	public void updateInt(int p_a, int p_b) throws SQLException
		{
		m_rset.updateInt(p_a, p_b);
		}

	public void updateLong(String p_a, long p_b) throws SQLException
		{
		m_rset.updateLong(p_a, p_b);
		}

	public void updateLong(int p_a, long p_b) throws SQLException
		{
		m_rset.updateLong(p_a, p_b);
		}

	public void updateNCharacterStream(String p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateNCharacterStream(p_a, p_b, p_c);
		}

	public void updateNCharacterStream(String p_a, Reader p_b) throws SQLException
		{
		m_rset.updateNCharacterStream(p_a, p_b);
		}

	public void updateNCharacterStream(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateNCharacterStream(p_a, p_b, p_c);
		}

	public void updateNCharacterStream(int p_a, Reader p_b) throws SQLException
		{
		m_rset.updateNCharacterStream(p_a, p_b);
		}

	public void updateNClob(String p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateNClob(p_a, p_b, p_c);
		}

	public void updateNClob(String p_a, Reader p_b) throws SQLException
		{
		m_rset.updateNClob(p_a, p_b);
		}

	public void updateNClob(String p_a, NClob p_b) throws SQLException
		{
		m_rset.updateNClob(p_a, p_b);
		}

	public void updateNClob(int p_a, Reader p_b, long p_c) throws SQLException
		{
		m_rset.updateNClob(p_a, p_b, p_c);
		}

	public void updateNClob(int p_a, Reader p_b) throws SQLException
		{
		m_rset.updateNClob(p_a, p_b);
		}

	public void updateNClob(int p_a, NClob p_b) throws SQLException
		{
		m_rset.updateNClob(p_a, p_b);
		}

	public void updateNString(String p_a, String p_b) throws SQLException
		{
		m_rset.updateNString(p_a, p_b);
		}

	public void updateNString(int p_a, String p_b) throws SQLException
		{
		m_rset.updateNString(p_a, p_b);
		}

	/**
	 * Sets the column to SQL NULL in the pending row, which is how a NULL is stored, since the
	 * primitive update methods cannot express one.
	 */
	public void updateNull(String p_a) throws SQLException
		{
		m_rset.updateNull(p_a);
		}

	public void updateNull(int p_a) throws SQLException
		{
		m_rset.updateNull(p_a);
		}

	/**
	 * The trailing int is the scale for numeric targets, giving digits after the decimal point, or
	 * the length for stream and reader values; other types ignore it.
	 */
	public void updateObject(String p_a, Object p_b, int p_c) throws SQLException
		{
		m_rset.updateObject(p_a, p_b, p_c);
		}

	/**
	 * The SQLType forms name the target type, and the trailing int again gives the scale or
	 * length; support for SQLType depends on the driver.
	 */
	public void updateObject(String p_a, Object p_b, SQLType p_c, int p_d) throws SQLException
		{
		m_rset.updateObject(p_a, p_b, p_c, p_d);
		}

	public void updateObject(String p_a, Object p_b, SQLType p_c) throws SQLException
		{
		m_rset.updateObject(p_a, p_b, p_c);
		}

	public void updateObject(String p_a, Object p_b) throws SQLException
		{
		m_rset.updateObject(p_a, p_b);
		}

	public void updateObject(int p_a, Object p_b, int p_c) throws SQLException
		{
		m_rset.updateObject(p_a, p_b, p_c);
		}

	public void updateObject(int p_a, Object p_b, SQLType p_c, int p_d) throws SQLException
		{
		m_rset.updateObject(p_a, p_b, p_c, p_d);
		}

	public void updateObject(int p_a, Object p_b, SQLType p_c) throws SQLException
		{
		m_rset.updateObject(p_a, p_b, p_c);
		}

	public void updateObject(int p_a, Object p_b) throws SQLException
		{
		m_rset.updateObject(p_a, p_b);
		}

	public void updateRef(String p_a, Ref p_b) throws SQLException
		{
		m_rset.updateRef(p_a, p_b);
		}

	public void updateRef(int p_a, Ref p_b) throws SQLException
		{
		m_rset.updateRef(p_a, p_b);
		}

	/**
	 * Writes the pending column changes of the current row to the database; calling it while the
	 * cursor is on the insert row makes the driver throw SQLException.
	 */
	public void updateRow() throws SQLException
		{
		m_rset.updateRow();
		}

	public void updateRowId(String p_a, RowId p_b) throws SQLException
		{
		m_rset.updateRowId(p_a, p_b);
		}

	public void updateRowId(int p_a, RowId p_b) throws SQLException
		{
		m_rset.updateRowId(p_a, p_b);
		}

	public void updateSQLXML(String p_a, SQLXML p_b) throws SQLException
		{
		m_rset.updateSQLXML(p_a, p_b);
		}

	public void updateSQLXML(int p_a, SQLXML p_b) throws SQLException
		{
		m_rset.updateSQLXML(p_a, p_b);
		}

	public void updateShort(String p_a, short p_b) throws SQLException
		{
		m_rset.updateShort(p_a, p_b);
		}

	public void updateShort(int p_a, short p_b) throws SQLException
		{
		m_rset.updateShort(p_a, p_b);
		}

	public void updateString(String p_a, String p_b) throws SQLException
		{
		m_rset.updateString(p_a, p_b);
		}

	public void updateString(int p_a, String p_b) throws SQLException
		{
		m_rset.updateString(p_a, p_b);
		}

	public void updateTime(String p_a, Time p_b) throws SQLException
		{
		m_rset.updateTime(p_a, p_b);
		}

	public void updateTime(int p_a, Time p_b) throws SQLException
		{
		m_rset.updateTime(p_a, p_b);
		}

	public void updateTimestamp(String p_a, Timestamp p_b) throws SQLException
		{
		m_rset.updateTimestamp(p_a, p_b);
		}

	public void updateTimestamp(int p_a, Timestamp p_b) throws SQLException
		{
		m_rset.updateTimestamp(p_a, p_b);
		}

	/**
	 * Reports whether the last column read was SQL NULL. It refers to the most recent getter, so
	 * no other getter may run between the read and this check. For example, getInt returning 0
	 * with wasNull true means NULL, while 0 with wasNull false means a stored zero.
	 */
	public boolean wasNull() throws SQLException
		{
		return m_rset.wasNull();
		}
	}

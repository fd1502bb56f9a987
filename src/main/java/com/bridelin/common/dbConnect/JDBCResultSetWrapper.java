package com.bridelin.common.dbConnect;

import com.bridelin.common.api.ClassVersionCache;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result set handed to a caller together with the statement it came from; closing it closes
 * both.
 */
public class JDBCResultSetWrapper
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/JDBCResultSetWrapper.java#1 $");
		}

	private PreparedStatement m_stmt;
	private ResultSet m_rset;
	private JDBCConnection m_dbcon;

	public JDBCResultSetWrapper(PreparedStatement p_stmt, ResultSet p_rset, JDBCConnection p_dbcon)
		{
		m_stmt = p_stmt;
		m_rset = p_rset;
		m_dbcon = p_dbcon;
		}

	public boolean next() throws SQLException
		{
		return m_rset.next();
		}

	public String getString(int p_index) throws SQLException
		{
		return m_rset.getString(p_index);
		}

	/**
	 * @return the result set, for the other column types
	 */
	public ResultSet getResultSet()
		{
		return m_rset;
		}

	public void close() throws SQLException
		{
		try
			{
			m_rset.close();
			}
		finally
			{
			m_stmt.close();
			}
		}
	}

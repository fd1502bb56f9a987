package com.bridelin.common.dbConnect.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

/** 
 * Extension of JDBCPreparedStatement to provide Microsoft SQL Server
 * support.  
 *
 * <p>
 */
public class MssqlJDBCPreparedStatement extends JDBCPreparedStatement
	{
	static
		{ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/mssql/MssqlJDBCPreparedStatement.java#1 $");}
	
	
	/** Constructor for the class
	 * @param p_stmt the driver's PreparedStatement implementation
	 */
	public MssqlJDBCPreparedStatement(PreparedStatement p_stmt,String p_sql,JDBCConnection p_dbcon) 
		{
		super(p_stmt,p_sql,p_dbcon);
		}
	
	/** 
	 * Get the timestamp from local time, and convert it over to GMT before
	 * storing it in the database.
	 *
	 * <p>
	 * @param parameterIndex The 1 based number of the parameter(s) of interest
	 * @param x the java.sql.Timestamp that is being set
	 * @exception SQLException if a Database error is encountered
	 */
	public void setTimestamp(int parameterIndex,Timestamp x) throws SQLException
		{
		// A null timestamp is passed through and recorded unchanged.
		if(x==null)
			{
			m_stmt.setTimestamp(parameterIndex,null);
			}
		else
			{
			TimeZone l_default=TimeZone.getDefault();
			TimeZone l_gmt=TimeZone.getTimeZone("GMT");
			
			long l_time=x.getTime();
			// Subtracts the default zone's offset at this instant and adds GMT's, which is always
			// 0, turning local wall time into GMT. Example: at UTC+2, 12:00 is stored as 10:00.
			l_time-=l_default.getOffset(l_time);
			l_time+=l_gmt.getOffset(l_time);			
			x=new Timestamp(l_time);
			
			m_stmt.setTimestamp(parameterIndex,x);
			}
		// Records the shifted value, the one actually sent.
		storeParam("Timestamp",parameterIndex,x);
		}
	
	/** Compose our own ResultSet implementation of ResultSet
	 * @param p_stmtString the String of the SQL query that is being executed
	 * @exception SQLException if a Database error is encountered
	 * @returns the java.sql.ResultSet
	 */
	public ResultSet executeQuery(String p_stmtString) throws SQLException
		{
		// The cast assumes the statement came from an MssqlJDBCConnection; any other connection
		// type fails with ClassCastException.
		return new MssqlJDBCResultSet((MssqlJDBCConnection)m_dbcon,internalExecuteQuery(p_stmtString));
		}
		
	/** Compose our own ResultSet implementation of ResultSet
	 * @exception SQLException if a Database error is encountered
	 * @returns the java.sql.ResultSet, or null when the current result is an update count or there are no more results
	 */		
	public ResultSet getResultSet() throws SQLException
		{
		ResultSet l_rset = internalGetResultSet();
		return l_rset == null ? null : new MssqlJDBCResultSet((MssqlJDBCConnection)m_dbcon,l_rset);
		}
		
	/** Compose our own ResultSet implementation of ResultSet
	 * @exception SQLException if a Database error is encountered
	 * @returns the java.sql.ResultSet
	 */	
	public ResultSet executeQuery() throws SQLException
		{
		return new MssqlJDBCResultSet((MssqlJDBCConnection)m_dbcon,internalExecuteQuery());
		}
	}

package com.bridelin.storageServer.admin.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * The SQL of the critical error reporter, written for each database.
 */
public abstract class CriticalErrorSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/admin/sql/CriticalErrorSql.java#1 $");
		}

	/**
	 * @return the statement reading and locking LAST_REPORTED of the error type bound at 1
	 */
	protected abstract String getSelectStatement();

	/**
	 * Reads when an error type was last reported, locking its row until the transaction on
	 * p_dbcon ends.
	 *
	 * @return the time, or null when the type was never reported
	 */
	public Timestamp getLastReported(JDBCConnection p_dbcon, String p_errorType) throws InternalException
		{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			try
				{
				l_stmt = p_dbcon.prepareStatement(getSelectStatement());
				l_stmt.setString(1, p_errorType);
				l_rset = l_stmt.executeQuery();
				return l_rset.next() ? l_rset.getTimestamp(1) : null;
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch(SQLException l_sqe)
			{
			throw new InternalException("CriticalErrorSql:55", l_sqe);
			}
		}
	}

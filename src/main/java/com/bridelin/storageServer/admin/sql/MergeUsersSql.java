package com.bridelin.storageServer.admin.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of merging users, written for each database.
 */
public abstract class MergeUsersSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/admin/sql/MergeUsersSql.java#1 $");
		}

	/**
	 * @return the statement reading and locking MATCH_VALUE of the principal bound at 1
	 */
	protected abstract String getMatchValueSQL();

	/**
	 * Reads the match value of a principal, locking its row until the transaction on p_dbcon
	 * ends.
	 *
	 * @return the value, or null when the principal has no match info
	 */
	public String getMatchValue(JDBCConnection p_dbcon, String p_principalID) throws InternalException
		{
		JDBCPreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			try
				{
				l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement(getMatchValueSQL());
				l_stmt.setUTF8String(1, p_principalID);
				l_rset = l_stmt.executeQuery();
				return l_rset.next() ? l_rset.getString(1) : null;
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch(SQLException l_sqe)
			{
			throw new InternalException("MergeUsersSql:55", l_sqe);
			}
		}
	}

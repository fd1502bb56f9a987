package com.bridelin.security.api.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of users, written for each database.
 */
public abstract class UserBaseSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/sql/UserBaseSql.java#1 $");
		}

	/**
	 * @return the users matching the four LIKE patterns, at most p_maxResults unless -1
	 */
	public abstract JDBCResultSetWrapper find(JDBCConnection p_dbcon, String p_username, String p_virtualServer, String p_fullName, String p_email, int p_maxResults) throws InternalException;

	/**
	 * Locks the user row of p_principalID until the transaction on p_dbcon ends.
	 */
	public abstract void lockDBRow(JDBCConnection p_dbcon, int p_principalID) throws InternalException;

	/**
	 * @return the row limit spliced in after SELECT
	 */
	protected abstract String getMaxResultsSql(int p_maxResults);

	/**
	 * @return the statement selecting and locking the nameless user row of the principal bound at
	 * 1 while an alias other than the one bound at 2 still refers to it
	 */
	protected abstract String getLockForUpdateAsCreateIfAllowedSQL();

	/**
	 * Locks the nameless user row of p_principalID so it may be taken over as a new user, when a
	 * lookup alias other than p_aliasPrincipalID still refers to it.
	 *
	 * @return true when the row was found and locked
	 */
	public boolean lockForUpdateAsCreateIfAllowed(JDBCConnection p_dbcon, int p_principalID, String p_aliasPrincipalID) throws InternalException
		{
		JDBCPreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			try
				{
				l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement(getLockForUpdateAsCreateIfAllowedSQL());
				l_stmt.setInt(1, p_principalID);
				l_stmt.setUTF8String(2, p_aliasPrincipalID);
				l_rset = l_stmt.executeQuery();
				return l_rset.next();
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch(SQLException l_sqe)
			{
			throw new InternalException("UserBaseSql:74", l_sqe);
			}
		}

	/**
	 * @return the ESCAPE clause that makes \ quote the LIKE wildcards
	 */
	protected String getEscapeClause()
		{
		return "ESCAPE '\\' ";
		}

	/**
	 * @return p_pattern with the escape character and _ quoted, so only % stays a wildcard
	 */
	protected String escapeSingleCharWildcard(String p_pattern)
		{
		return p_pattern.replace("\\", "\\\\").replace("_", "\\_");
		}
	}

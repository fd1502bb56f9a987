package com.bridelin.security.api.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.util.api.ServletUtil;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The SQL of sessions, written for each database.
 */
public abstract class SessionManagerBaseSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/sql/SessionManagerBaseSql.java#1 $");
		}

	/**
	 * @return the key of a live session of the principal, or null
	 */
	public abstract String getSessionKey(JDBCConnection p_dbcon, int p_principalID, int p_principalImplID, String p_fixGroupDigest) throws InternalException;

	/**
	 * @return the statement deleting one session timed out before the epoch milliseconds bound
	 * at 1 or expired before the time bound at 2
	 */
	public abstract String getRemoveExpiredSessionStatement();

	/**
	 * @return the condition keeping sessions whose TIMEOUT_DATE, in epoch milliseconds, is unset
	 * or after the value bound to it
	 */
	protected String getSessionIdleTimeoutClause()
		{
		return " AND (TIMEOUT_DATE IS NULL OR TIMEOUT_DATE > ?) ";
		}

	/**
	 * Deletes one session that has expired or timed out for idleness.
	 *
	 * @return true when a session was deleted, false when none was left to delete
	 */
	public boolean removeExpiredSession(JDBCConnection p_dbcon) throws InternalException
		{
		PreparedStatement l_stmt = null;
		try
			{
			try
				{
				l_stmt = p_dbcon.prepareStatement(getRemoveExpiredSessionStatement());
				l_stmt.setLong(1, System.currentTimeMillis());
				l_stmt.setTimestamp(2, ServletUtil.getGMT());
				int l_count = l_stmt.executeUpdate();
				p_dbcon.setNeedToCommit(true);
				return l_count > 0;
				}
			finally
				{
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch(SQLException l_sqe)
			{
			throw new InternalException("SessionManagerBaseSql:65", l_sqe);
			}
		}
	}

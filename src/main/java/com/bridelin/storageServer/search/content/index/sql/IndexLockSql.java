package com.bridelin.storageServer.search.content.index.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The SQL of the lock that lets one application server at a time work on the search index,
 * written for each database.
 */
public abstract class IndexLockSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/search/content/index/sql/IndexLockSql.java#1 $");
		}

	/**
	 * @return the statement that locks the row the index lock stands on
	 */
	protected abstract String getLockingSql();

	/**
	 * Takes the index lock, held until the transaction on p_dbcon ends.
	 *
	 * @return false when the row to lock is missing, so no lock was taken
	 */
	public boolean lockIndex(JDBCConnection p_dbcon) throws InternalException
		{
		PreparedStatement l_stmt = null;
		try
			{
			try
				{
				l_stmt = p_dbcon.prepareStatement(getLockingSql());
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
			throw new InternalException("IndexLockSql:50", l_sqe);
			}
		}
	}

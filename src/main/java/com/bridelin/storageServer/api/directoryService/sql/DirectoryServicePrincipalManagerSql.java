package com.bridelin.storageServer.api.directoryService.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

/**
 * The SQL of the directory service's principal lookups, written for each database.
 */
public abstract class DirectoryServicePrincipalManagerSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/directoryService/sql/DirectoryServicePrincipalManagerSql.java#1 $");
		}

	/**
	 * @return the users whose email matches the LIKE pattern, ignoring case, at most p_maxResults
	 * unless -1
	 */
	public abstract JDBCResultSetWrapper findByEmail(JDBCConnection p_dbcon, String p_email, int p_maxResults) throws InternalException;

	/**
	 * @return the row limit spliced in after SELECT
	 */
	protected abstract String getMaxResultsSql(int p_maxResults);
	}

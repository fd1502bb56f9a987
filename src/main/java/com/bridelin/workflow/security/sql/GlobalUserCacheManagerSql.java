package com.bridelin.workflow.security.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

/**
 * The SQL of the workflow's cache of global users, written for each database.
 */
public abstract class GlobalUserCacheManagerSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/security/sql/GlobalUserCacheManagerSql.java#1 $");
		}

	/**
	 * @return true when the principal's cached entry carries the group digest
	 */
	public abstract boolean isCacheCurrent(JDBCConnection p_conDB, int p_iPrincipalID, String p_strGroupDigest) throws InternalException;
	}

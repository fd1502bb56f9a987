/*
 * SQL Server query for a principal's MATCH_VALUE; UPDLOCK keeps the read row update-locked until
 * the transaction ends, making readers that use the same hint wait.
 */
package com.bridelin.storageServer.admin.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;

public class MergeUsersSql extends com.bridelin.storageServer.admin.sql.MergeUsersSql
{
	protected String getMatchValueSQL()
	{
		return "SELECT MATCH_VALUE FROM XY_USER_MATCH_INFO WITH (UPDLOCK) " +
			"WHERE PRINCIPAL_ID = ? ";
	}
	
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/admin/sql/mssql/MergeUsersSql.java#1 $");
	}
}

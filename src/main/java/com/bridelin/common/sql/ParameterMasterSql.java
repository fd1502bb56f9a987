package com.bridelin.common.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

/**
 * The SQL of the server's parameters, written for each database.
 */
public abstract class ParameterMasterSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/sql/ParameterMasterSql.java#1 $");
		}

	/**
	 * @return one row holding the database server's current time in GMT
	 */
	public abstract JDBCResultSetWrapper getCurrentTimeFromDatabaseServer(JDBCConnection p_dbcon) throws InternalException;
	}

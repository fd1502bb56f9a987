package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

/**
 * The SQL of file system locks.
 */
public abstract class LockSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/LockSql.java#1 $");
		}

	/**
	 * @return an update-locked lock row whose expiration is before p_rightNow, or no row
	 */
	public abstract JDBCResultSetWrapper getExpiredLock(JDBCConnection p_dbcon, java.sql.Timestamp p_rightNow) throws InternalException;
	}

package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

/**
 * The SQL of directories: quotas and tree locks.
 */
public abstract class DirectorySql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/DirectorySql.java#1 $");
		}

	/**
	 * @return a row per ancestor directory of p_direntName: quota (-1 unset), size, offsets, id, path
	 */
	public abstract JDBCResultSetWrapper getAvailableQuota(JDBCConnection p_dbcon, int p_fileID, String p_direntName, int p_virtualServer) throws InternalException;

	/**
	 * Update-locks the entry p_directoryName and everything below it.
	 */
	public abstract void lockDBDepthInfinity(JDBCConnection p_dbcon, int p_vsID, String p_directoryName) throws InternalException;
	}

package com.bridelin.security.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.Timestamp;

/**
 * The SQL of the bandwidth checks of a security context, written for each database.
 */
public abstract class ContextImplSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/sql/ContextImplSql.java#1 $");
		}

	/**
	 * @return the bandwidth usage row that governs the directory
	 */
	public abstract JDBCResultSetWrapper isBandwidthAvailable(JDBCConnection p_dbcon, String p_tlDir, String p_slDir, String p_dir, int p_virtualServer) throws InternalException;

	/**
	 * Starts a new bandwidth period on the usage row that governs the file, and commits.
	 */
	public abstract void resetBandwidthPeriodStart(JDBCConnection p_dbcon, Timestamp p_rightNow, int p_virtualServer, String p_tlDir, String p_slDir, String p_fullFilePath) throws InternalException;
	}

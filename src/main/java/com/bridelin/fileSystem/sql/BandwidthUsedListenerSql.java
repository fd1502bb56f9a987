package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.Timestamp;

/**
 * The SQL that records the bandwidth used by file transfers.
 */
public abstract class BandwidthUsedListenerSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/BandwidthUsedListenerSql.java#1 $");
		}

	/**
	 * Adds p_amount to the usage row of the most specific directory of p_fullFilePath.
	 */
	public abstract void fileSystemBandwidth(JDBCConnection p_dbcon, Timestamp p_rightNow, int p_bandwidthInterval,
		long p_amount, int p_virtualServer, String p_tlDir, String p_slDir, String p_fullFilePath) throws InternalException;
	}

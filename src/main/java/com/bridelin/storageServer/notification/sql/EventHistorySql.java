/*
 * Declares three notification-queue queries that a subclass for each database must write. Each
 * query takes the caller's connection and returns a JDBCResultSetWrapper. Two fixed caps are
 * exposed through protected getters that a subclass can read or override.
 */
package com.bridelin.storageServer.notification.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.Timestamp;

/**
 * The SQL of the notification queue, written for each database.
 */
public abstract class EventHistorySql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/notification/sql/EventHistorySql.java#1 $");
		}

	/** most subscriber keys one key query returns */
	private static final int KEY_COUNT_LIMIT = 100;

	/** most notifications one dispatcher claims at a time */
	private static final int RECORD_COUNT_LIMIT = 500;

	public abstract JDBCResultSetWrapper getMultiResourceKeys(JDBCConnection p_dbcon, String p_aggregationType, String p_notificationState, Timestamp p_timestamp) throws InternalException;

	public abstract JDBCResultSetWrapper getPerResourceKeys(JDBCConnection p_dbcon, String p_aggregationType, String p_notificationState, Timestamp p_timestamp) throws InternalException;

	/**
	 * Takes the same aggregation type, state and timestamp filters as the two key queries, plus
	 * subscriber, delivery URL, resource, next state and holder arguments.
	 */
	public abstract JDBCResultSetWrapper getSortedNotifications(JDBCConnection p_dbcon, String p_aggregationType, String p_notificationState, int p_subscriberPrincipalID, String p_deliveryURL, int p_resourceVirtualServer, String p_resourceFullPath, String p_nextState, int p_beingHeldBy, Timestamp p_timestamp) throws InternalException;

	/**
	 * Returns 100 here, and is not final, so a subclass may change the cap.
	 */
	protected int getKeyCountLimit()
		{
		return KEY_COUNT_LIMIT;
		}

	protected int getRecordCountLimit()
		{
		return RECORD_COUNT_LIMIT;
		}
	}

/*
 * Builds SQL Server queries over XY_NOTIFICATIONS for dispatching notifications. Two methods list
 * distinct subscriber, delivery URL and virtual server keys of pending notifications that no
 * holder has claimed. getSortedNotifications claims matching rows by writing a holder id and then
 * reads them back in order. Row counts are capped with TOP, using limits from inherited getters.
 * Each query method hands back an open statement and result set in a JDBCResultSetWrapper, closes
 * them itself only when an SQLException occurs, and rethrows that as InternalException.
 */
package com.bridelin.storageServer.notification.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.storageServer.tables.XY_NOTIFICATIONS;
import com.bridelin.util.api.ServletUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Database specific implementation of 
 * NotificationsQueuing APIs
 */
public class EventHistorySql extends com.bridelin.storageServer.notification.sql.EventHistorySql 
{
	/**
	 * Selects up to getKeyCountLimit() distinct (subscriber, delivery URL, virtual server) keys
	 * among notifications of the given aggregation type and state that are dated at or before
	 * p_timestamp and not held; DISTINCT collapses many notifications for one key into a single
	 * row.
	 */
	public JDBCResultSetWrapper getMultiResourceKeys(
			JDBCConnection p_dbcon, 
			String p_aggregationType,
			String p_notificationState, 
			Timestamp p_timestamp)
	throws InternalException
	{
		PreparedStatement l_stmt  = null;		// statement object
		ResultSet			  l_rset  = null;		// result set object

		try
		{
			// Bind indexes assume each getVarcharStmtParam fragment carries one placeholder: 1 is
			// the aggregation type, 2 the date bound and 3 the state.
			l_stmt = p_dbcon.prepareStatement
			(new StringBuilder()
					.append("SELECT DISTINCT TOP ")
					.append(getKeyCountLimit())
					.append(" SUBSCRIBER_PRINCIPAL_ID, DELIVERY_URL, VIRTUAL_SERVER ")
					.append("FROM XY_NOTIFICATIONS ")
					.append("WHERE AGGREGATION_TYPE = ")
					.append(p_dbcon.getVarcharStmtParam(XY_NOTIFICATIONS.AGGREGATION_TYPE))
					.append(" AND NOTIFICATION_DATE <= ? ")
					.append(" AND STATE = ")
					.append(p_dbcon.getVarcharStmtParam(XY_NOTIFICATIONS.STATE))
					.append(" AND BEING_HELD_BY IS NULL ")
					.toString()
			) ;
			l_stmt.setString(	1, p_aggregationType				);
			l_stmt.setTimestamp(2, p_timestamp						);
			l_stmt.setString(	3, p_notificationState				);
			l_rset = l_stmt.executeQuery();								// start query
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
		}
		catch( SQLException l_sqe )										// strangled by exception
		{
			// Closing is best effort: a failure here is ignored, so the original SQLException is
			// the one wrapped and thrown.
			try
			{
				if(    l_rset != null)  
				{
					l_rset.close();				// free Cursor
					l_rset =  null;
				}
				if(    l_stmt != null)  
				{
					l_stmt.close();				// free statement
					l_stmt = null;
				}
			} 
			catch(SQLException  l_sqe2)									// still strangled
			{
				//	ignore this one
			}                  

			throw new InternalException("EventHistorySql:142", l_sqe); // throw out wall of error
		}
	}


	/**
	 * Builds the same key query as getMultiResourceKeys; only the InternalException code on
	 * failure differs.
	 */
	public JDBCResultSetWrapper getPerResourceKeys(
			JDBCConnection p_dbcon, 
			String p_aggregationType,
			String p_notificationState, 
			Timestamp p_timestamp)
	throws InternalException
	{
		PreparedStatement l_stmt  = null;		// statement object
		ResultSet			  l_rset  = null;		// result set object

		try
		{
			l_stmt = p_dbcon.prepareStatement
			(new StringBuilder()
					.append("SELECT DISTINCT TOP ")
					.append(getKeyCountLimit())
					.append(" SUBSCRIBER_PRINCIPAL_ID, DELIVERY_URL, VIRTUAL_SERVER ")
					.append("FROM XY_NOTIFICATIONS ")
					.append("WHERE AGGREGATION_TYPE = ")
					.append(p_dbcon.getVarcharStmtParam(XY_NOTIFICATIONS.AGGREGATION_TYPE))
					.append(" AND NOTIFICATION_DATE <= ? ")
					.append(" AND STATE = ")
					.append(p_dbcon.getVarcharStmtParam(XY_NOTIFICATIONS.STATE))
					.append(" AND BEING_HELD_BY IS NULL ")
					.toString()
			);
			l_stmt.setString(	1, p_aggregationType				);
			l_stmt.setTimestamp(2, p_timestamp						);
			l_stmt.setString(	3, p_notificationState				);
			l_rset = l_stmt.executeQuery();								// start query
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
		}
		catch( SQLException l_sqe )										// strangled by exception
		{
			try
			{
				if(    l_rset != null)  
				{
					l_rset.close();				// free Cursor
					l_rset =  null;
				}
				if(    l_stmt != null)  
				{
					l_stmt.close();				// free statement
					l_stmt = null;
				}
			} 
			catch(SQLException  l_sqe2)									// still strangled
			{
				//	ignore this one
			}                  

			throw new InternalException("EventHistorySql:185", l_sqe); // throw out wall of error
		}
	}


	/**
	 * Tags the matching pending notifications as held by p_beingHeldBy and
	 * returns them in sorted order.
	 */
	public JDBCResultSetWrapper getSortedNotifications(
			JDBCConnection p_dbcon, 
			String p_aggregationType,
			String p_notificationState, 
			int p_subscriberPrincipalID, 
			String p_deliveryURL,
			int p_resourceVirtualServer,
			String p_resourceFullPath,
			String p_nextState,
			int p_beingHeldBy,
			Timestamp p_timestamp)
	throws InternalException
	{
		JDBCPreparedStatement l_stmt   = null		;	// statement object
		ResultSet			  l_rset   = null		;	// result set object
		// One GMT time for the whole claim, written as PREVIOUS_ATTEMPT on every row the update
		// tags.
		Timestamp			  l_now    = ServletUtil.getGMT();	// touch each acquired record with this date
		int					  l_paramIndex				;
		// Two phases: the UPDATE claims up to getRecordCountLimit() unheld rows by setting the new
		// state, the attempt time and BEING_HELD_BY, and the SELECT then reads back the rows
		// carrying p_beingHeldBy. The BEING_HELD_BY IS NULL test keeps rows that already have a
		// holder from being claimed again.
		try
		{
			//  update query, be sure to release resources in any case
			try
			{
				//  tag events to be dispatched with the holder id
				l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement
				(new StringBuilder()
						.append("UPDATE TOP (").append(getRecordCountLimit()).append(") XY_NOTIFICATIONS ")
						.append("  SET STATE             = ? ")
						.append("    , PREVIOUS_ATTEMPT  = ? ")
						.append("    , BEING_HELD_BY     = ? ")
						.append("WHERE AGGREGATION_TYPE  = ")
						.append(p_dbcon.getVarcharStmtParam(XY_NOTIFICATIONS.AGGREGATION_TYPE))
						.append("  AND STATE             = ")
						.append(p_dbcon.getVarcharStmtParam(XY_NOTIFICATIONS.STATE))
						.append("  AND BEING_HELD_BY IS NULL ")
						.append("  AND NOTIFICATION_DATE <= ? ")
						.append(((p_subscriberPrincipalID != -1) 
								?     "  AND SUBSCRIBER_PRINCIPAL_ID  = ? " : ""))
								.append(((p_deliveryURL   				 != null                     )  ?   "  AND DELIVERY_URL             = ? " : ""))
								.append(((p_resourceVirtualServer 		 != 0                        )  ?   "  AND VIRTUAL_SERVER           = ? " : ""))
								.append(((p_resourceFullPath   			 != null                     )  ?   "  AND FULL_PATH                = ? " : ""))
								.toString()
				);
				// Fixed placeholders come first: 1 new state, 2 now, 3 holder, 4 aggregation type,
				// 5 current state, 6 date bound. The optional filters then take indexes from 7, in
				// the order their clauses were appended.
				l_stmt.setString(	1, p_nextState						);
				l_stmt.setTimestamp(2, l_now							);
				l_stmt.setInt(		3, p_beingHeldBy					);
				l_stmt.setString(	4, p_aggregationType				);
				l_stmt.setString(	5, p_notificationState				);
				l_stmt.setTimestamp(6, p_timestamp						);
				l_paramIndex = 7;
				// Sentinels mean no filter: -1 for the subscriber, null for the URL, 0 for the
				// virtual server and null for the path. Each test must match the one that appended
				// its clause, or later indexes shift. Example: subscriber 12, URL null, server 3,
				// path null binds 12 at 7 and 3 at 8.
				if((p_subscriberPrincipalID != -1))  {
					l_stmt.setInt(l_paramIndex++,p_subscriberPrincipalID	);
				}
				if((p_deliveryURL   				 != null                     ))  {
					l_stmt.setUTF8String(l_paramIndex++, p_deliveryURL);
				}
				if((p_resourceVirtualServer 		 != 0                        ))  {
					l_stmt.setInt(l_paramIndex++,p_resourceVirtualServer	);
				}
				if((p_resourceFullPath   			 != null                     ))  {
					l_stmt.setUTF8String(l_paramIndex++, p_resourceFullPath	);
				}
				// UPDATE TOP has no ORDER BY, so when more rows match than the limit, SQL Server
				// picks which ones get claimed.
				l_stmt.executeUpdate();									// start update

				//  all tagged events will be returned in sorted order
			}
			finally
			{
				// The statement is closed even if binding or the update fails; an SQLException
				// from either, or from close, becomes EventHistorySql:419 and the SELECT is
				// skipped.
				if(    l_stmt != null)  
				{
					l_stmt.close();                     // close statement
					l_stmt = null;
				}
			}
		}
		catch( SQLException l_sqe )
		{
			throw new InternalException("EventHistorySql:419", l_sqe); // throw out wall of error
		}

		//  query rows acquired and select rows
		try
		{
			// Returns every row held by p_beingHeldBy, including any left from an earlier claim
			// that used the same id. ORDER BY lists only the key columns not used as filters, each
			// with a trailing comma, and always ends with EVENT_DATE. With the example above, rows
			// are ordered by DELIVERY_URL, FULL_PATH, then EVENT_DATE.
			l_stmt = (JDBCPreparedStatement)p_dbcon.prepareStatement 
			(new StringBuilder()
					.append("SELECT  ")
					.append("NOTIFICATION_ID, EVENT_DATE, SUBSCRIBER_PRINCIPAL_ID,  SUBSCRIBER_DISPLAY_NAME, ")
					.append("SUBSCRIBER_LANGUAGE_CODE, VIRTUAL_SERVER,  FULL_PATH, EVENT_TYPE, DELIVERY_TYPE, ")
					.append("DELIVERY_URL,  AGGREGATION_TYPE, STATE, FAILURES, USER_DISPLAY_NAME,  ")
					.append("DETAILS_ARG0, DETAILS_ARG1, DETAILS_ARG2, DETAILS_ARG3,  ")
					.append("PREVIOUS_ATTEMPT, NOTIFICATION_DATE, MODULE_ID ")
					.append("FROM XY_NOTIFICATIONS WHERE BEING_HELD_BY = ? ")
					.append("  ORDER BY ")
					.append(((p_subscriberPrincipalID == -1                                           )  ?    " SUBSCRIBER_PRINCIPAL_ID, " : ""))
					.append(((p_deliveryURL == null                                                   )  ?    " DELIVERY_URL           , " : ""))
					.append(((p_resourceVirtualServer == 0                                            )  ?    " VIRTUAL_SERVER         , " : ""))
					.append(((p_resourceFullPath == null                                              )  ?    " FULL_PATH              , " : ""))
					.append("  EVENT_DATE ASC ")
					.append("")
					.toString()
			);
			l_stmt.setInt(			1,p_beingHeldBy				);
			l_rset = l_stmt.executeQuery();									// start query
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
		}
		catch( SQLException l_sqe )										// strangled by exception
		{
			// On failure the SELECT's resources are closed before rethrowing; the holder tags
			// written by the update stay in place.
			try
			{
				if(    l_rset != null)  
				{
					l_rset.close();				// free Cursor
					l_rset =  null;
				}
				if(    l_stmt != null)  
				{
					l_stmt.close();				// free statement
					l_stmt = null;
				}
			} 
			catch(SQLException  l_sqe2)									// still strangled
			{
				//	ignore this one
			}                  

			throw new InternalException("EventHistorySql:193", l_sqe); // throw out wall of error
		}

	}//getSortedNotifications()


	static
	{
		// Registers this class's version string with ClassVersionCache when the class loads.
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/notification/sql/mssql/EventHistorySql.java#1 $");
	}
}

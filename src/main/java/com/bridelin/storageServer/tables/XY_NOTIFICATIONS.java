/*
 * Declares the twenty-two columns and the primary key of XY_NOTIFICATIONS and builds one SqlTable
 * instance from them when the class is initialized. A row holds the subscriber, the affected
 * virtual server and path, and the event. It also holds the delivery type and URL, the aggregation
 * type, the state, a failure count, three timestamps, four detail arguments, a module id and a
 * holder column. getInstance returns that same instance on every call.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_NOTIFICATIONS: the queue of notifications to deliver.
 */
public class XY_NOTIFICATIONS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_NOTIFICATIONS.java#1 $");
		}

	public static final IntColumn NOTIFICATION_ID = new IntColumn("NOTIFICATION_ID", false, 4, 2, 0);
	public static final TimestampColumn EVENT_DATE = new TimestampColumn("EVENT_DATE", true, 4, 2, 0);
	/**
	 * SUBSCRIBER_PRINCIPAL_ID, SUBSCRIBER_DISPLAY_NAME and SUBSCRIBER_LANGUAGE_CODE are stored on
	 * the row itself. No reference key to another table is declared.
	 */
	public static final IntColumn SUBSCRIBER_PRINCIPAL_ID = new IntColumn("SUBSCRIBER_PRINCIPAL_ID", true, 4, 2, 0);
	public static final StringColumn SUBSCRIBER_DISPLAY_NAME = new StringColumn("SUBSCRIBER_DISPLAY_NAME", 255, true, true, 4, 2, 0);
	public static final StringColumn SUBSCRIBER_LANGUAGE_CODE = new StringColumn("SUBSCRIBER_LANGUAGE_CODE", 20, false, true, 4, 2, 0);
	public static final IntColumn VIRTUAL_SERVER = new IntColumn("VIRTUAL_SERVER", true, 4, 2, 0);
	public static final PathColumn FULL_PATH = new PathColumn("FULL_PATH", true, true, 4, 2, 0);
	public static final StringColumn EVENT_TYPE = new StringColumn("EVENT_TYPE", 50, false, true, 4, 2, 0);
	public static final StringColumn DELIVERY_TYPE = new StringColumn("DELIVERY_TYPE", 50, false, true, 4, 2, 0);
	public static final StringColumn DELIVERY_URL = new StringColumn("DELIVERY_URL", 1000, true, true, 4, 2, 0);
	public static final StringColumn AGGREGATION_TYPE = new StringColumn("AGGREGATION_TYPE", 50, false, true, 4, 2, 0);
	/**
	 * STATE, FAILURES, PREVIOUS_ATTEMPT and BEING_HELD_BY are in no index. The primary key on
	 * NOTIFICATION_ID is the only index declared.
	 */
	public static final StringColumn STATE = new StringColumn("STATE", 50, false, true, 4, 2, 0);
	public static final IntColumn FAILURES = new IntColumn("FAILURES", true, 4, 2, 0);
	public static final StringColumn USER_DISPLAY_NAME = new StringColumn("USER_DISPLAY_NAME", 255, true, true, 4, 2, 0);
	/**
	 * The detail columns are numbered 0 to 3. Adding a fifth needs a new constant and a matching
	 * entry in the constructor's column array.
	 */
	public static final MediumStringColumn DETAILS_ARG0 = new MediumStringColumn("DETAILS_ARG0", true, true, 4, 2, 0);
	public static final MediumStringColumn DETAILS_ARG1 = new MediumStringColumn("DETAILS_ARG1", true, true, 4, 2, 0);
	public static final MediumStringColumn DETAILS_ARG2 = new MediumStringColumn("DETAILS_ARG2", true, true, 4, 2, 0);
	public static final MediumStringColumn DETAILS_ARG3 = new MediumStringColumn("DETAILS_ARG3", true, true, 4, 2, 0);
	public static final TimestampColumn PREVIOUS_ATTEMPT = new TimestampColumn("PREVIOUS_ATTEMPT", true, 4, 2, 0);
	public static final TimestampColumn NOTIFICATION_DATE = new TimestampColumn("NOTIFICATION_DATE", true, 4, 2, 0);
	public static final StringColumn MODULE_ID = new StringColumn("MODULE_ID", 100, false, true, 4, 2, 0);
	public static final IntColumn BEING_HELD_BY = new IntColumn("BEING_HELD_BY", true, 4, 2, 0);

	public static final PrimaryKeyConstraint XY_NOTIFICATIONS_PK = new PrimaryKeyConstraint("XY_NOTIFICATIONS_PK", new Column[] {NOTIFICATION_ID}, false);

	private static final XY_NOTIFICATIONS INSTANCE = new XY_NOTIFICATIONS();

	private XY_NOTIFICATIONS()
		{
		// The column array lists all twenty-two constants in the order they are declared. A
		// constant left out of it is not passed to SqlTable.
		super("XY_NOTIFICATIONS",
			new Column[] {NOTIFICATION_ID, EVENT_DATE, SUBSCRIBER_PRINCIPAL_ID, SUBSCRIBER_DISPLAY_NAME, SUBSCRIBER_LANGUAGE_CODE, VIRTUAL_SERVER, FULL_PATH, EVENT_TYPE, DELIVERY_TYPE, DELIVERY_URL, AGGREGATION_TYPE, STATE, FAILURES, USER_DISPLAY_NAME, DETAILS_ARG0, DETAILS_ARG1, DETAILS_ARG2, DETAILS_ARG3, PREVIOUS_ATTEMPT, NOTIFICATION_DATE, MODULE_ID, BEING_HELD_BY},
			new Index[] {XY_NOTIFICATIONS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_NOTIFICATIONS getInstance()
		{
		return INSTANCE;
		}
	}

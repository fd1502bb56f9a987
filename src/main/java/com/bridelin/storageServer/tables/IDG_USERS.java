/*
 * Defines the global users table as one shared SqlTable with fifteen columns and a primary key on
 * PRINCIPAL_ID. The column constants are public. The private constructor passes all of them, in
 * declaration order, to SqlTable, and getInstance returns the single instance built when the class
 * loads.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table IDG_USERS: the users.
 */
public class IDG_USERS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/IDG_USERS.java#1 $");
		}

	public static final IntColumn PRINCIPAL_ID = new IntColumn("PRINCIPAL_ID", false, 4, 2, 0);
	public static final StringColumn USERNAME = new StringColumn("USERNAME", 255, false, true, 4, 2, 0);
	public static final IntColumn USER_SERVER = new IntColumn("USER_SERVER", true, 4, 2, 0);
	public static final StringColumn USER_AUTHENTICATOR = new StringColumn("USER_AUTHENTICATOR", 255, false, true, 4, 2, 0);
	public static final StringColumn DISPLAY_NAME = new StringColumn("DISPLAY_NAME", 255, true, true, 4, 2, 0);
	/**
	 * The home directory is stored as a path plus a separate virtual server number, the same
	 * pairing XYF_BANDWIDTH_USAGE uses for DIRECTORY.
	 */
	public static final PathColumn HOME_DIRECTORY = new PathColumn("HOME_DIRECTORY", true, true, 4, 2, 0);
	public static final IntColumn HOME_DIRECTORY_VIRTUAL_SERVER = new IntColumn("HOME_DIRECTORY_VIRTUAL_SERVER", true, 4, 2, 0);
	public static final IntColumn USER_AUTHENTICATION_TYPE = new IntColumn("USER_AUTHENTICATION_TYPE", true, 4, 2, 0);
	public static final StringColumn DATE_TIME_FORMAT_MASK = new StringColumn("DATE_TIME_FORMAT_MASK", 100, false, true, 4, 2, 0);
	public static final StringColumn TIMEZONE_ID = new StringColumn("TIMEZONE_ID", 100, false, true, 4, 2, 0);
	public static final StringColumn LANGUAGE_CODE = new StringColumn("LANGUAGE_CODE", 20, false, true, 4, 2, 0);
	public static final StringColumn EMAIL = new StringColumn("EMAIL", 255, false, true, 4, 2, 0);
	public static final StringColumn TOKEN = new StringColumn("TOKEN", 255, false, true, 4, 2, 0);
	public static final TimestampColumn CREATION_DATE = new TimestampColumn("CREATION_DATE", true, 4, 2, 0);
	public static final TimestampColumn LAST_UPDATE_DATE = new TimestampColumn("LAST_UPDATE_DATE", true, 4, 2, 0);

	/**
	 * PRINCIPAL_ID is the sole key column. IDG_GLOBAL_GROUPS keys on a column of the same name,
	 * but no reference key links the two tables.
	 */
	public static final PrimaryKeyConstraint IDG_USERS_PK = new PrimaryKeyConstraint("IDG_USERS_PK", new Column[] {PRINCIPAL_ID}, false);

	private static final IDG_USERS INSTANCE = new IDG_USERS();

	private IDG_USERS()
		{
		// A new column needs both a constant above and an entry in this array, because a constant
		// left out of the array is not part of the definition SqlTable receives.
		super("IDG_USERS",
			new Column[] {PRINCIPAL_ID, USERNAME, USER_SERVER, USER_AUTHENTICATOR, DISPLAY_NAME, HOME_DIRECTORY, HOME_DIRECTORY_VIRTUAL_SERVER, USER_AUTHENTICATION_TYPE, DATE_TIME_FORMAT_MASK, TIMEZONE_ID, LANGUAGE_CODE, EMAIL, TOKEN, CREATION_DATE, LAST_UPDATE_DATE},
			new Index[] {IDG_USERS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static IDG_USERS getInstance()
		{
		return INSTANCE;
		}
	}

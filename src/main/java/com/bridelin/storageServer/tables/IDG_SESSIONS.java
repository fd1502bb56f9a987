/*
 * Defines the global sessions table as a single shared SqlTable with seven columns and a primary
 * key on SESSION_ID. Other code names the columns through the public constants, and the private
 * constructor passes them to SqlTable in declaration order.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table IDG_SESSIONS: the login sessions; TIMEOUT_DATE is in milliseconds.
 */
public class IDG_SESSIONS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/IDG_SESSIONS.java#1 $");
		}

	public static final IntColumn SESSION_ID = new IntColumn("SESSION_ID", false, 4, 2, 0);
	public static final StringColumn KEY_VALUE = new StringColumn("KEY_VALUE", 100, false, true, 4, 2, 0);
	public static final StringColumn GROUP_DIGEST = new StringColumn("GROUP_DIGEST", 100, false, true, 4, 2, 0);
	public static final IntColumn PRINCIPAL_ID = new IntColumn("PRINCIPAL_ID", true, 4, 2, 0);
	public static final IntColumn PRINCIPAL_IMPL_ID = new IntColumn("PRINCIPAL_IMPL_ID", true, 4, 2, 0);
	/**
	 * EXPIRATION_DATE is a timestamp column while TIMEOUT_DATE is a big integer, so the two dates
	 * are read and compared with different types.
	 */
	public static final TimestampColumn EXPIRATION_DATE = new TimestampColumn("EXPIRATION_DATE", true, 4, 2, 0);
	public static final BigIntColumn TIMEOUT_DATE = new BigIntColumn("TIMEOUT_DATE", true, 4, 2, 0);

	public static final PrimaryKeyConstraint IDG_SESSIONS_PK = new PrimaryKeyConstraint("IDG_SESSIONS_PK", new Column[] {SESSION_ID}, false);

	/**
	 * Must stay below the constants because static fields initialize in textual order.
	 */
	private static final IDG_SESSIONS INSTANCE = new IDG_SESSIONS();

	private IDG_SESSIONS()
		{
		super("IDG_SESSIONS",
			new Column[] {SESSION_ID, KEY_VALUE, GROUP_DIGEST, PRINCIPAL_ID, PRINCIPAL_IMPL_ID, EXPIRATION_DATE, TIMEOUT_DATE},
			new Index[] {IDG_SESSIONS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static IDG_SESSIONS getInstance()
		{
		return INSTANCE;
		}
	}

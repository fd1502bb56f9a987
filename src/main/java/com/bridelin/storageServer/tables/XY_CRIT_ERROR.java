/*
 * Declares the two columns and the primary key of XY_CRIT_ERROR and builds the single SqlTable
 * instance from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_CRIT_ERROR: when each kind of critical error was last reported.
 */
public class XY_CRIT_ERROR extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_CRIT_ERROR.java#1 $");
		}

	public static final StringColumn ERROR_TYPE = new StringColumn("ERROR_TYPE", 100, false, false, 4, 2, 0);
	public static final TimestampColumn LAST_REPORTED = new TimestampColumn("LAST_REPORTED", true, 4, 2, 0);

	/**
	 * The key is ERROR_TYPE alone, so each error type has at most one row. A new report has to
	 * update LAST_REPORTED instead of inserting another row.
	 */
	public static final PrimaryKeyConstraint XY_CRIT_ERROR_PK = new PrimaryKeyConstraint("XY_CRIT_ERROR_PK", new Column[] {ERROR_TYPE}, false);

	private static final XY_CRIT_ERROR INSTANCE = new XY_CRIT_ERROR();

	private XY_CRIT_ERROR()
		{
		super("XY_CRIT_ERROR",
			new Column[] {ERROR_TYPE, LAST_REPORTED},
			new Index[] {XY_CRIT_ERROR_PK},
			new ReferenceKeyConstraint[] {});
		}

	/**
	 * Returns the object built during class initialization, which is the same one on every call.
	 */
	public static XY_CRIT_ERROR getInstance()
		{
		return INSTANCE;
		}
	}

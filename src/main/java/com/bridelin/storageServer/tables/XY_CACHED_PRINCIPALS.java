/*
 * Declares XY_CACHED_PRINCIPALS as three columns: a principal id, an alternate principal id and a
 * digest. It adds an index on PRINCIPAL_ID and exposes one shared SqlTable built from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_CACHED_PRINCIPALS: each principal with the principals (groups) it acts as.
 */
public class XY_CACHED_PRINCIPALS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_CACHED_PRINCIPALS.java#1 $");
		}

	public static final IntColumn PRINCIPAL_ID = new IntColumn("PRINCIPAL_ID", false, 4, 2, 0);
	public static final IntColumn ALT_PRINCIPAL_ID = new IntColumn("ALT_PRINCIPAL_ID", false, 4, 2, 0);
	public static final StringColumn DIGEST = new StringColumn("DIGEST", 64, false, true, 4, 2, 0);

	/**
	 * No primary key is declared, and N1 covers PRINCIPAL_ID alone. Lookups by ALT_PRINCIPAL_ID or
	 * DIGEST have no index here.
	 */
	public static final Index XY_CACHED_PRINCIPALS_N1 = new Index("XY_CACHED_PRINCIPALS_N1", new Column[] {PRINCIPAL_ID}, false, false);

	private static final XY_CACHED_PRINCIPALS INSTANCE = new XY_CACHED_PRINCIPALS();

	private XY_CACHED_PRINCIPALS()
		{
		super("XY_CACHED_PRINCIPALS",
			new Column[] {PRINCIPAL_ID, ALT_PRINCIPAL_ID, DIGEST},
			new Index[] {XY_CACHED_PRINCIPALS_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_CACHED_PRINCIPALS getInstance()
		{
		return INSTANCE;
		}
	}

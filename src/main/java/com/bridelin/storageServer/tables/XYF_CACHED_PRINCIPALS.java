/*
 * Defines the docstore table pairing each principal with alternate principal IDs, as one shared
 * SqlTable with three public column constants and one index.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_CACHED_PRINCIPALS: each principal with the principals (groups) it acts as.
 */
public class XYF_CACHED_PRINCIPALS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_CACHED_PRINCIPALS.java#1 $");
		}

	/**
	 * Each row holds a single ALT_PRINCIPAL_ID, so a principal with several alternates takes
	 * several rows. No primary key or reference key is declared.
	 */
	public static final IntColumn PRINCIPAL_ID = new IntColumn("PRINCIPAL_ID", false, 4, 2, 0);
	public static final IntColumn ALT_PRINCIPAL_ID = new IntColumn("ALT_PRINCIPAL_ID", false, 4, 2, 0);
	public static final StringColumn DIGEST = new StringColumn("DIGEST", 64, false, true, 4, 2, 0);

	public static final Index XYF_CACHED_PRINCIPALS_N1 = new Index("XYF_CACHED_PRINCIPALS_N1", new Column[] {PRINCIPAL_ID}, false, false);

	/**
	 * Built after the constants it needs.
	 */
	private static final XYF_CACHED_PRINCIPALS INSTANCE = new XYF_CACHED_PRINCIPALS();

	private XYF_CACHED_PRINCIPALS()
		{
		super("XYF_CACHED_PRINCIPALS",
			new Column[] {PRINCIPAL_ID, ALT_PRINCIPAL_ID, DIGEST},
			new Index[] {XYF_CACHED_PRINCIPALS_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_CACHED_PRINCIPALS getInstance()
		{
		return INSTANCE;
		}
	}

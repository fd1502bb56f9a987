/*
 * Declares the three columns of XY_PRINCIPAL_LOOKUP_ALIASES and an index on INTERNAL_PRINCIPAL_ID,
 * and builds one SqlTable from them. XYF_PRINCIPAL_LOOKUP_ALIASES declares the same columns in the
 * same order. Nothing in either class ties the two definitions together, so changes must be made
 * to both.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_PRINCIPAL_LOOKUP_ALIASES: further principal ids of an internal id.
 */
public class XY_PRINCIPAL_LOOKUP_ALIASES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_PRINCIPAL_LOOKUP_ALIASES.java#1 $");
		}

	public static final IntColumn INTERNAL_PRINCIPAL_ID = new IntColumn("INTERNAL_PRINCIPAL_ID", false, 4, 2, 0);
	public static final StringColumn PRINCIPAL_ID = new StringColumn("PRINCIPAL_ID", 300, true, false, 4, 2, 0);
	public static final IntColumn PRINCIPAL_IMPL_ID = new IntColumn("PRINCIPAL_IMPL_ID", true, 4, 2, 0);

	/**
	 * No primary key is declared. The index covers only the internal id, so a search by
	 * PRINCIPAL_ID has no index here.
	 */
	public static final Index XY_PRINCIPAL_LOOKUP_ALIASES_N1 = new Index("XY_PRINCIPAL_LOOKUP_ALIASES_N1", new Column[] {INTERNAL_PRINCIPAL_ID}, false, false);

	private static final XY_PRINCIPAL_LOOKUP_ALIASES INSTANCE = new XY_PRINCIPAL_LOOKUP_ALIASES();

	private XY_PRINCIPAL_LOOKUP_ALIASES()
		{
		super("XY_PRINCIPAL_LOOKUP_ALIASES",
			new Column[] {INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID, PRINCIPAL_IMPL_ID},
			new Index[] {XY_PRINCIPAL_LOOKUP_ALIASES_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_PRINCIPAL_LOOKUP_ALIASES getInstance()
		{
		return INSTANCE;
		}
	}

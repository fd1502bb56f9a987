/*
 * Declares the XYF_PRINCIPAL_LOOKUP_ALIASES columns and their one index, then builds the single
 * SqlTable instance from them when the class loads. Its columns, their order and its index column
 * match XY_PRINCIPAL_LOOKUP_ALIASES. A change made to only one of the two definitions leaves them
 * out of step.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_PRINCIPAL_LOOKUP_ALIASES: the aliases of the docstore's principal id cache,
 * as XY_PRINCIPAL_LOOKUP_ALIASES holds them in the global schema.
 */
public class XYF_PRINCIPAL_LOOKUP_ALIASES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_PRINCIPAL_LOOKUP_ALIASES.java#1 $");
		}

	public static final IntColumn INTERNAL_PRINCIPAL_ID = new IntColumn("INTERNAL_PRINCIPAL_ID", false, 4, 2, 0);
	public static final StringColumn PRINCIPAL_ID = new StringColumn("PRINCIPAL_ID", 300, true, false, 4, 2, 0);
	public static final IntColumn PRINCIPAL_IMPL_ID = new IntColumn("PRINCIPAL_IMPL_ID", true, 4, 2, 0);

	/**
	 * Only INTERNAL_PRINCIPAL_ID is indexed and no primary key is declared. A lookup by
	 * PRINCIPAL_ID has no index declared here.
	 */
	public static final Index XYF_PRINCIPAL_LOOKUP_ALIASES_N1 = new Index("XYF_PRINCIPAL_LOOKUP_ALIASES_N1", new Column[] {INTERNAL_PRINCIPAL_ID}, false, false);

	private static final XYF_PRINCIPAL_LOOKUP_ALIASES INSTANCE = new XYF_PRINCIPAL_LOOKUP_ALIASES();

	private XYF_PRINCIPAL_LOOKUP_ALIASES()
		{
		super("XYF_PRINCIPAL_LOOKUP_ALIASES",
			new Column[] {INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID, PRINCIPAL_IMPL_ID},
			new Index[] {XYF_PRINCIPAL_LOOKUP_ALIASES_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_PRINCIPAL_LOOKUP_ALIASES getInstance()
		{
		return INSTANCE;
		}
	}

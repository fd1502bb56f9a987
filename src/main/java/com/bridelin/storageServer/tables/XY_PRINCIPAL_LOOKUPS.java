/*
 * Declares XY_PRINCIPAL_LOOKUPS, which pairs a principal id string with an internal integer id,
 * and builds the single SqlTable instance from its columns and key.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_PRINCIPAL_LOOKUPS: internal ids of principal ids; added by the 5.1 upgrade.
 */
public class XY_PRINCIPAL_LOOKUPS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_PRINCIPAL_LOOKUPS.java#1 $");
		}

	public static final StringColumn PRINCIPAL_ID = new StringColumn("PRINCIPAL_ID", 300, true, false, 5, 1, 0);
	public static final IntColumn INTERNAL_PRINCIPAL_ID = new IntColumn("INTERNAL_PRINCIPAL_ID", false, 5, 1, 0);

	/**
	 * The key is INTERNAL_PRINCIPAL_ID, not PRINCIPAL_ID, so each internal id has at most one row
	 * here. PRINCIPAL_ID is listed first in the column array but is not indexed.
	 */
	public static final PrimaryKeyConstraint XY_PRINCIPAL_LOOKUPS_PK = new PrimaryKeyConstraint("XY_PRINCIPAL_LOOKUPS_PK", new Column[] {INTERNAL_PRINCIPAL_ID}, false);

	private static final XY_PRINCIPAL_LOOKUPS INSTANCE = new XY_PRINCIPAL_LOOKUPS();

	private XY_PRINCIPAL_LOOKUPS()
		{
		super("XY_PRINCIPAL_LOOKUPS",
			new Column[] {PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID},
			new Index[] {XY_PRINCIPAL_LOOKUPS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_PRINCIPAL_LOOKUPS getInstance()
		{
		return INSTANCE;
		}
	}

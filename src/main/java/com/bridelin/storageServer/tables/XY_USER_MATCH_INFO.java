/*
 * Declares XY_USER_MATCH_INFO as a principal id and a match value under a primary key, and builds
 * one SqlTable instance from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_USER_MATCH_INFO: the value users are matched on when merged.
 */
public class XY_USER_MATCH_INFO extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_USER_MATCH_INFO.java#1 $");
		}

	public static final StringColumn PRINCIPAL_ID = new StringColumn("PRINCIPAL_ID", 300, true, false, 4, 2, 0);
	public static final StringColumn MATCH_VALUE = new StringColumn("MATCH_VALUE", 300, true, true, 4, 2, 0);

	/**
	 * The key is PRINCIPAL_ID, so each principal has at most one match value. MATCH_VALUE is not
	 * indexed, so a search for principals by value has no index declared here.
	 */
	public static final PrimaryKeyConstraint XY_USER_MATCH_INFO_PK = new PrimaryKeyConstraint("XY_USER_MATCH_INFO_PK", new Column[] {PRINCIPAL_ID}, false);

	private static final XY_USER_MATCH_INFO INSTANCE = new XY_USER_MATCH_INFO();

	private XY_USER_MATCH_INFO()
		{
		super("XY_USER_MATCH_INFO",
			new Column[] {PRINCIPAL_ID, MATCH_VALUE},
			new Index[] {XY_USER_MATCH_INFO_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_USER_MATCH_INFO getInstance()
		{
		return INSTANCE;
		}
	}

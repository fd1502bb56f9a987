/*
 * Defines the global groups table once, as a shared SqlTable whose columns and primary key are
 * public constants. The constructor is private, so getInstance is the only way to reach the single
 * instance.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table IDG_GLOBAL_GROUPS: the global groups.
 */
public class IDG_GLOBAL_GROUPS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/IDG_GLOBAL_GROUPS.java#1 $");
		}

	public static final IntColumn PRINCIPAL_ID = new IntColumn("PRINCIPAL_ID", false, 4, 2, 0);
	public static final StringColumn GROUP_NAME = new StringColumn("GROUP_NAME", 255, true, true, 4, 2, 0);
	public static final MediumStringColumn DESCRIPTION = new MediumStringColumn("DESCRIPTION", true, true, 4, 2, 0);
	public static final IntColumn VIRTUAL_SERVER = new IntColumn("VIRTUAL_SERVER", true, 4, 2, 0);

	/**
	 * Keys the table on PRINCIPAL_ID, so each principal ID appears in at most one row, and no
	 * reference key ties it to IDG_USERS.
	 */
	public static final PrimaryKeyConstraint IDG_GLOBAL_GROUPS_PK = new PrimaryKeyConstraint("IDG_GLOBAL_GROUPS_PK", new Column[] {PRINCIPAL_ID}, false);

	/**
	 * Built after the constants above, which the constructor needs.
	 */
	private static final IDG_GLOBAL_GROUPS INSTANCE = new IDG_GLOBAL_GROUPS();

	private IDG_GLOBAL_GROUPS()
		{
		super("IDG_GLOBAL_GROUPS",
			new Column[] {PRINCIPAL_ID, GROUP_NAME, DESCRIPTION, VIRTUAL_SERVER},
			new Index[] {IDG_GLOBAL_GROUPS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static IDG_GLOBAL_GROUPS getInstance()
		{
		return INSTANCE;
		}
	}

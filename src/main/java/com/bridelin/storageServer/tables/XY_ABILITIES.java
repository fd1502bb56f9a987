/*
 * Declares the five columns of XY_ABILITIES and one index on ABILITY_ID, then builds the single
 * SqlTable instance that getInstance returns.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_ABILITIES: rebuilt by the 5.1 upgrade, which adds UNIQUE_KEY.
 */
public class XY_ABILITIES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_ABILITIES.java#1 $");
		}

	public static final IntColumn ABILITY_ID = new IntColumn("ABILITY_ID", false, 4, 2, 0);
	public static final StringColumn ABILITY_NAME = new StringColumn("ABILITY_NAME", 255, true, true, 4, 2, 0);
	public static final MediumStringColumn DESCRIPTION = new MediumStringColumn("DESCRIPTION", true, true, 4, 2, 0);
	public static final IntColumn VIRTUAL_SERVER = new IntColumn("VIRTUAL_SERVER", true, 4, 2, 0);
	/**
	 * Despite its name, UNIQUE_KEY is part of no index or key declared in this class. Its last
	 * three constructor arguments also differ from those of the other columns.
	 */
	public static final StringColumn UNIQUE_KEY = new StringColumn("UNIQUE_KEY", 100, false, true, 5, 1, 0);

	/**
	 * The table has no PrimaryKeyConstraint, so ABILITY_ID is covered by this index alone.
	 */
	public static final Index XY_ABILITIES_U1 = new Index("XY_ABILITIES_U1", new Column[] {ABILITY_ID}, true, false);

	private static final XY_ABILITIES INSTANCE = new XY_ABILITIES();

	private XY_ABILITIES()
		{
		super("XY_ABILITIES",
			new Column[] {ABILITY_ID, ABILITY_NAME, DESCRIPTION, VIRTUAL_SERVER, UNIQUE_KEY},
			new Index[] {XY_ABILITIES_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_ABILITIES getInstance()
		{
		return INSTANCE;
		}
	}

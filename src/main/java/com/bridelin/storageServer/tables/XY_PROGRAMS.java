/*
 * Declares XY_PROGRAMS as one PROGRAM_NAME column under a primary key and builds the single
 * SqlTable instance from it.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_PROGRAMS: one row per program that app servers lock among themselves.
 */
public class XY_PROGRAMS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_PROGRAMS.java#1 $");
		}

	public static final StringColumn PROGRAM_NAME = new StringColumn("PROGRAM_NAME", 100, false, false, 4, 2, 0);

	/**
	 * Because PROGRAM_NAME is the primary key, each name is held at most once. Inserting a row for
	 * a name already present is rejected by the database.
	 */
	public static final PrimaryKeyConstraint XY_PROGRAMS_PK = new PrimaryKeyConstraint("XY_PROGRAMS_PK", new Column[] {PROGRAM_NAME}, false);

	private static final XY_PROGRAMS INSTANCE = new XY_PROGRAMS();

	private XY_PROGRAMS()
		{
		super("XY_PROGRAMS",
			new Column[] {PROGRAM_NAME},
			new Index[] {XY_PROGRAMS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_PROGRAMS getInstance()
		{
		return INSTANCE;
		}
	}

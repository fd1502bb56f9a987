/*
 * Describes the global-schema version table as one shared SqlTable instance. Its four columns and
 * its primary key are public constants, and the private constructor hands them to SqlTable.
 * Callers reach the definition only through getInstance.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table BRIDELIN_VERSION: the installed version of each module.
 */
public class BRIDELIN_VERSION extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/BRIDELIN_VERSION.java#1 $");
		}

	public static final StringColumn INSTALLABLE_MOD = new StringColumn("INSTALLABLE_MOD", 200, false, false, 4, 2, 0);
	public static final IntColumn VERSION1 = new IntColumn("VERSION1", true, 4, 2, 0);
	public static final IntColumn VERSION2 = new IntColumn("VERSION2", true, 4, 2, 0);
	public static final IntColumn VERSION3 = new IntColumn("VERSION3", true, 4, 2, 0);

	public static final PrimaryKeyConstraint BRIDELIN_VERSION_PK = new PrimaryKeyConstraint("BRIDELIN_VERSION_PK", new Column[] {INSTALLABLE_MOD}, false);

	/**
	 * Declared after every column and the key because static fields initialize in textual order,
	 * so the constructor finds them already built rather than null.
	 */
	private static final BRIDELIN_VERSION INSTANCE = new BRIDELIN_VERSION();

	private BRIDELIN_VERSION()
		{
		super("BRIDELIN_VERSION",
			new Column[] {INSTALLABLE_MOD, VERSION1, VERSION2, VERSION3},
			new Index[] {BRIDELIN_VERSION_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static BRIDELIN_VERSION getInstance()
		{
		return INSTANCE;
		}
	}

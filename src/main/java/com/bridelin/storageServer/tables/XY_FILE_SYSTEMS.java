/*
 * Declares XY_FILE_SYSTEMS as a single ID column under a primary key and builds the one SqlTable
 * instance from it.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_FILE_SYSTEMS: the file systems; only the global schema has it.
 */
public class XY_FILE_SYSTEMS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_FILE_SYSTEMS.java#1 $");
		}

	public static final IntColumn ID = new IntColumn("ID", false, 4, 2, 0);

	public static final PrimaryKeyConstraint XY_FILE_SYSTEMS_PK = new PrimaryKeyConstraint("XY_FILE_SYSTEMS_PK", new Column[] {ID}, false);

	/**
	 * INSTANCE follows ID and the key in the source because static fields are set in order and the
	 * constructor reads them.
	 */
	private static final XY_FILE_SYSTEMS INSTANCE = new XY_FILE_SYSTEMS();

	private XY_FILE_SYSTEMS()
		{
		super("XY_FILE_SYSTEMS",
			new Column[] {ID},
			new Index[] {XY_FILE_SYSTEMS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_FILE_SYSTEMS getInstance()
		{
		return INSTANCE;
		}
	}

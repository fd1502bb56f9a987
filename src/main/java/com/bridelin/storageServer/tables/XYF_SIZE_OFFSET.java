/*
 * Declares the three columns of XYF_SIZE_OFFSET, a primary key on OFFSET_ID and an index on
 * FILE_ID, and builds the one SqlTable instance from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_SIZE_OFFSET: directory size changes not yet added to XYF_FILES.FILE_SIZE.
 */
public class XYF_SIZE_OFFSET extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_SIZE_OFFSET.java#1 $");
		}

	/**
	 * Here OFFSET_ID is an IdentityColumn. XYF_SIZE_OFFSET_COMMITTED declares its OFFSET_ID as a
	 * plain BigIntColumn.
	 */
	public static final IdentityColumn OFFSET_ID = new IdentityColumn("OFFSET_ID", false, 4, 2, 0);
	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final BigIntColumn FILE_SIZE = new BigIntColumn("FILE_SIZE", true, 4, 2, 0);

	public static final PrimaryKeyConstraint XYF_SIZE_OFFSET_PK = new PrimaryKeyConstraint("XYF_SIZE_OFFSET_PK", new Column[] {OFFSET_ID}, false);
	/**
	 * N1 on FILE_ID lets all offset rows of one file be found through an index.
	 * XYF_SIZE_OFFSET_COMMITTED declares no such index.
	 */
	public static final Index XYF_SIZE_OFFSET_N1 = new Index("XYF_SIZE_OFFSET_N1", new Column[] {FILE_ID}, false, false);

	private static final XYF_SIZE_OFFSET INSTANCE = new XYF_SIZE_OFFSET();

	private XYF_SIZE_OFFSET()
		{
		super("XYF_SIZE_OFFSET",
			new Column[] {OFFSET_ID, FILE_ID, FILE_SIZE},
			new Index[] {XYF_SIZE_OFFSET_PK, XYF_SIZE_OFFSET_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_SIZE_OFFSET getInstance()
		{
		return INSTANCE;
		}
	}

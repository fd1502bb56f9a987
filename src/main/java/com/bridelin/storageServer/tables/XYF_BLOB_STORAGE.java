/*
 * Defines the docstore blob block table as one shared SqlTable with three columns and a two-column
 * index, all public constants.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_BLOB_STORAGE: the blocks of the binary objects, each keyed by the position after its last byte.
 */
public class XYF_BLOB_STORAGE extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_BLOB_STORAGE.java#1 $");
		}

	public static final IntColumn BLOB_ID = new IntColumn("BLOB_ID", false, 4, 2, 0);
	public static final IntColumn LAST_BYTE = new IntColumn("LAST_BYTE", false, 4, 2, 0);
	public static final DataColumn DATA = new DataColumn("DATA", true, 4, 2, 0);

	/**
	 * BLOB_ID comes first, so the blocks of one blob are told apart by LAST_BYTE. The table
	 * declares no primary key.
	 */
	public static final Index XYF_BLOB_STORAGE_U1 = new Index("XYF_BLOB_STORAGE_U1", new Column[] {BLOB_ID, LAST_BYTE}, true, true);

	/**
	 * Declared last so the columns and index exist when the constructor runs.
	 */
	private static final XYF_BLOB_STORAGE INSTANCE = new XYF_BLOB_STORAGE();

	private XYF_BLOB_STORAGE()
		{
		super("XYF_BLOB_STORAGE",
			new Column[] {BLOB_ID, LAST_BYTE, DATA},
			new Index[] {XYF_BLOB_STORAGE_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_BLOB_STORAGE getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Defines the docstore blob table as one shared SqlTable with fourteen columns and one index on
 * BLOB_ID, all exposed as public constants. The table declares no primary key and no reference
 * keys.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_BLOBS: the binary objects; DATA is the id of its blocks in XYF_BLOB_STORAGE.
 */
public class XYF_BLOBS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_BLOBS.java#1 $");
		}

	public static final IntColumn BLOB_ID = new IntColumn("BLOB_ID", false, 4, 2, 0);
	public static final IntColumn REF_COUNT = new IntColumn("REF_COUNT", true, 4, 2, 0);
	/**
	 * BLOB_SIZE is a BigInt column, so sizes past 2,147,483,647 fit, while REF_COUNT stays an int.
	 */
	public static final BigIntColumn BLOB_SIZE = new BigIntColumn("BLOB_SIZE", true, 4, 2, 0);
	public static final StringColumn BLOB_STATE = new StringColumn("BLOB_STATE", 1, false, true, 4, 2, 0);
	public static final IntColumn STORAGE_STATE = new IntColumn("STORAGE_STATE", true, 4, 2, 0);
	public static final TimestampColumn STORAGE_DATE = new TimestampColumn("STORAGE_DATE", true, 4, 2, 0);
	public static final StringColumn DIGEST = new StringColumn("DIGEST", 64, false, true, 4, 2, 0);
	/**
	 * Permanent and temporary storage each take a location number plus a file name, in two
	 * parallel pairs of columns.
	 */
	public static final IntColumn STORAGE_LOCATION = new IntColumn("STORAGE_LOCATION", true, 4, 2, 0);
	public static final StringColumn STORAGE_FILENAME = new StringColumn("STORAGE_FILENAME", 255, false, true, 4, 2, 0);
	public static final IntColumn TEMPORARY_STORAGE_LOCATION = new IntColumn("TEMPORARY_STORAGE_LOCATION", true, 4, 2, 0);
	public static final StringColumn TEMPORARY_STORAGE_FILENAME = new StringColumn("TEMPORARY_STORAGE_FILENAME", 255, false, true, 4, 2, 0);
	/**
	 * A BridelinBlobColumn, a different column class from the DataColumn that XYF_BLOB_STORAGE
	 * uses for its own DATA.
	 */
	public static final BridelinBlobColumn DATA = new BridelinBlobColumn("DATA", true, 4, 2, 0);
	public static final TimestampColumn RECOVER_DATE = new TimestampColumn("RECOVER_DATE", true, 4, 2, 0);
	public static final TimestampColumn VIRUSSCAN_DATE = new TimestampColumn("VIRUSSCAN_DATE", true, 4, 2, 0);

	/**
	 * This index and the one below share the name XYF_BLOBS_U1 and the column BLOB_ID, and differ
	 * only in the last flag.
	 */
	public static final Index XYF_BLOBS_U1 = new Index("XYF_BLOBS_U1", new Column[] {BLOB_ID}, true, true);
	// older (nonclustered) form of the same index, dropped by upgrades; not in the current index list
	public static final Index XYF_BLOBS_U1$1 = new Index("XYF_BLOBS_U1", new Column[] {BLOB_ID}, true, false);

	/**
	 * Created after all columns and both indexes, which the constructor reads.
	 */
	private static final XYF_BLOBS INSTANCE = new XYF_BLOBS();

	private XYF_BLOBS()
		{
		super("XYF_BLOBS",
			new Column[] {BLOB_ID, REF_COUNT, BLOB_SIZE, BLOB_STATE, STORAGE_STATE, STORAGE_DATE, DIGEST, STORAGE_LOCATION, STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION, TEMPORARY_STORAGE_FILENAME, DATA, RECOVER_DATE, VIRUSSCAN_DATE},
			new Index[] {XYF_BLOBS_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_BLOBS getInstance()
		{
		return INSTANCE;
		}
	}

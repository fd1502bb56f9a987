/*
 * Defines the docstore file table as one shared SqlTable with twenty-eight public column constants
 * and one index on FILE_ID. The private constructor passes the columns in declaration order to
 * SqlTable, and getInstance returns the instance built when the class loads. FILE_ID is the column
 * that XYF_COMMENTS and XYF_ENTRY_ACLS also carry, though no reference key is declared for it in
 * these tables.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_FILES: one row per file or directory.
 */
public class XYF_FILES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_FILES.java#1 $");
		}

	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final StringColumn FILE_TYPE_CODE = new StringColumn("FILE_TYPE_CODE", 1, false, false, 4, 2, 0);
	public static final StringColumn MIME_TYPE = new StringColumn("MIME_TYPE", 255, false, true, 4, 2, 0);
	/**
	 * The owner's write and delete flags and their inherit forms sit on the file row itself, apart
	 * from the per-principal flags in XYF_ENTRY_ACLS.
	 */
	public static final IntColumn OWNER_PRINCIPAL_ID = new IntColumn("OWNER_PRINCIPAL_ID", true, 4, 2, 0);
	public static final StringColumn REVISIONABLE_FLAG = new StringColumn("REVISIONABLE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn OWNER_DELETE_FLAG = new StringColumn("OWNER_DELETE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn OWNER_WRITE_FLAG = new StringColumn("OWNER_WRITE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn OWNER_INHERIT_DELETE_FLAG = new StringColumn("OWNER_INHERIT_DELETE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn OWNER_INHERIT_WRITE_FLAG = new StringColumn("OWNER_INHERIT_WRITE_FLAG", 1, false, true, 4, 2, 0);
	/**
	 * Creation and last update each pair a timestamp with an integer _BY column.
	 */
	public static final TimestampColumn CREATION_DATE = new TimestampColumn("CREATION_DATE", true, 4, 2, 0);
	public static final IntColumn CREATED_BY = new IntColumn("CREATED_BY", true, 4, 2, 0);
	public static final TimestampColumn LAST_UPDATE_DATE = new TimestampColumn("LAST_UPDATE_DATE", true, 4, 2, 0);
	public static final IntColumn LAST_UPDATED_BY = new IntColumn("LAST_UPDATED_BY", true, 4, 2, 0);
	/**
	 * FILE_SIZE and QUOTA are BigInt columns, so values past 2,147,483,647 fit. QUOTA_LOCKED is a
	 * separate string column.
	 */
	public static final BigIntColumn FILE_SIZE = new BigIntColumn("FILE_SIZE", true, 4, 2, 0);
	public static final BigIntColumn QUOTA = new BigIntColumn("QUOTA", true, 4, 2, 0);
	public static final StringColumn QUOTA_LOCKED = new StringColumn("QUOTA_LOCKED", 1, false, true, 4, 2, 0);
	public static final StringColumn LOGGING_FLAG = new StringColumn("LOGGING_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn HAS_LOCKS = new StringColumn("HAS_LOCKS", 1, false, true, 4, 2, 0);
	public static final StringColumn HAS_DEAD_PROPERTIES = new StringColumn("HAS_DEAD_PROPERTIES", 1, false, true, 4, 2, 0);
	public static final StringColumn HAS_SUBSCRIPTIONS = new StringColumn("HAS_SUBSCRIPTIONS", 1, false, true, 4, 2, 0);
	/**
	 * LATEST_VERSION and HIGHEST_VERSION are kept as two separate integer columns, so nothing in
	 * this definition forces them to match.
	 */
	public static final IntColumn LATEST_VERSION = new IntColumn("LATEST_VERSION", true, 4, 2, 0);
	public static final IntColumn HIGHEST_VERSION = new IntColumn("HIGHEST_VERSION", true, 4, 2, 0);
	public static final IntColumn VERSIONING_FLAGS = new IntColumn("VERSIONING_FLAGS", true, 4, 2, 0);
	public static final PathColumn TRASHCAN_PATH = new PathColumn("TRASHCAN_PATH", true, true, 4, 2, 0);
	public static final StringColumn PRE_MOVE_NAME = new StringColumn("PRE_MOVE_NAME", 255, true, true, 4, 2, 0);
	public static final StringColumn CONTENT_LANGUAGE = new StringColumn("CONTENT_LANGUAGE", 50, false, true, 4, 2, 0);
	public static final IntColumn LIFECYCLE_STATE = new IntColumn("LIFECYCLE_STATE", true, 4, 2, 0);
	/**
	 * The last three arguments are 5, 0, 0 here, where every other column of this table passes 4,
	 * 2, 0, so keep that difference when editing.
	 */
	public static final IntColumn ENTRY_ID = new IntColumn("ENTRY_ID", false, 5, 0, 0);

	/**
	 * Same name and column as the index below, differing only in the last flag.
	 */
	public static final Index XYF_FILES_U1 = new Index("XYF_FILES_U1", new Column[] {FILE_ID}, true, true);
	// older (nonclustered) form of the same index, dropped by upgrades; not in the current index list
	public static final Index XYF_FILES_U1$1 = new Index("XYF_FILES_U1", new Column[] {FILE_ID}, true, false);

	/**
	 * Declared after all columns and both indexes, so textual static-initialization order has them
	 * built before the constructor reads them.
	 */
	private static final XYF_FILES INSTANCE = new XYF_FILES();

	private XYF_FILES()
		{
		// Column order in this array matches declaration order, with ENTRY_ID last, and a constant
		// missing here is left out of the table definition.
		super("XYF_FILES",
			new Column[] {FILE_ID, FILE_TYPE_CODE, MIME_TYPE, OWNER_PRINCIPAL_ID, REVISIONABLE_FLAG, OWNER_DELETE_FLAG, OWNER_WRITE_FLAG, OWNER_INHERIT_DELETE_FLAG, OWNER_INHERIT_WRITE_FLAG, CREATION_DATE, CREATED_BY, LAST_UPDATE_DATE, LAST_UPDATED_BY, FILE_SIZE, QUOTA, QUOTA_LOCKED, LOGGING_FLAG, HAS_LOCKS, HAS_DEAD_PROPERTIES, HAS_SUBSCRIPTIONS, LATEST_VERSION, HIGHEST_VERSION, VERSIONING_FLAGS, TRASHCAN_PATH, PRE_MOVE_NAME, CONTENT_LANGUAGE, LIFECYCLE_STATE, ENTRY_ID},
			new Index[] {XYF_FILES_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_FILES getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Declares the XYF_FILE_VERSIONS table to the dbAbstract layer as static Column, key and Index
 * constants, then builds one SqlTable object from them, which callers reach through getInstance.
 * Static initializers run from top to bottom. The columns therefore exist before the key and index
 * that list them, and all of these exist before INSTANCE is built.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_FILE_VERSIONS: the revisions of each file.
 */
public class XYF_FILE_VERSIONS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_FILE_VERSIONS.java#1 $");
		}

	public static final IntColumn FILE_VERSION_ID = new IntColumn("FILE_VERSION_ID", false, 4, 2, 0);
	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final IntColumn VERSION = new IntColumn("VERSION", false, 4, 2, 0);
	public static final IntColumn BLOB_ID = new IntColumn("BLOB_ID", true, 4, 2, 0);
	public static final TimestampColumn CREATION_DATE = new TimestampColumn("CREATION_DATE", true, 4, 2, 0);
	public static final IntColumn CREATED_BY = new IntColumn("CREATED_BY", true, 4, 2, 0);
	public static final MediumStringColumn VER_COMMENT = new MediumStringColumn("VER_COMMENT", true, true, 4, 2, 0);
	public static final IntColumn LIFECYCLE_STATE = new IntColumn("LIFECYCLE_STATE", true, 4, 2, 0);

	public static final PrimaryKeyConstraint XYF_FILE_VERSIONS_PK = new PrimaryKeyConstraint("XYF_FILE_VERSIONS_PK", new Column[] {FILE_VERSION_ID}, false);
	/**
	 * N1 starts with FILE_ID. A query for all revisions of one file can use it, and so can a query
	 * for FILE_ID 12 with VERSION 3. The primary key rests only on FILE_VERSION_ID.
	 */
	public static final Index XYF_FILE_VERSIONS_N1 = new Index("XYF_FILE_VERSIONS_N1", new Column[] {FILE_ID, VERSION}, false, false);

	private static final XYF_FILE_VERSIONS INSTANCE = new XYF_FILE_VERSIONS();

	private XYF_FILE_VERSIONS()
		{
		super("XYF_FILE_VERSIONS",
			new Column[] {FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID, CREATION_DATE, CREATED_BY, VER_COMMENT, LIFECYCLE_STATE},
			new Index[] {XYF_FILE_VERSIONS_PK, XYF_FILE_VERSIONS_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_FILE_VERSIONS getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Defines the docstore access control table as one shared SqlTable with ten public column
 * constants and one index, passed to SqlTable by the private constructor. Each row ties a FILE_ID
 * to a PRINCIPAL_ID and carries eight flag columns.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_ENTRY_ACLS: the access control entries of each entry.
 */
public class XYF_ENTRY_ACLS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_ENTRY_ACLS.java#1 $");
		}

	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final IntColumn PRINCIPAL_ID = new IntColumn("PRINCIPAL_ID", false, 4, 2, 0);
	/**
	 * The four direct flags, read, write, delete and permission, each have a CHILD_INHERIT_
	 * counterpart below, in the same order.
	 */
	public static final StringColumn READ_FLAG = new StringColumn("READ_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn WRITE_FLAG = new StringColumn("WRITE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn DELETE_FLAG = new StringColumn("DELETE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn PERMISSION_FLAG = new StringColumn("PERMISSION_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn CHILD_INHERIT_READ_FLAG = new StringColumn("CHILD_INHERIT_READ_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn CHILD_INHERIT_WRITE_FLAG = new StringColumn("CHILD_INHERIT_WRITE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn CHILD_INHERIT_DELETE_FLAG = new StringColumn("CHILD_INHERIT_DELETE_FLAG", 1, false, true, 4, 2, 0);
	public static final StringColumn CHILD_INHERIT_PERMISSION_FLAG = new StringColumn("CHILD_INHERIT_PERMISSION_FLAG", 1, false, true, 4, 2, 0);

	/**
	 * The index leads with FILE_ID, then PRINCIPAL_ID. The table declares no primary key and no
	 * reference key to XYF_FILES.
	 */
	public static final Index XYF_ENTRY_ACLS_N1 = new Index("XYF_ENTRY_ACLS_N1", new Column[] {FILE_ID, PRINCIPAL_ID}, false, false);

	/**
	 * Must follow the constants above, which the constructor puts into its arrays.
	 */
	private static final XYF_ENTRY_ACLS INSTANCE = new XYF_ENTRY_ACLS();

	private XYF_ENTRY_ACLS()
		{
		// Array order matches declaration order, so keep both in step when adding a flag.
		super("XYF_ENTRY_ACLS",
			new Column[] {FILE_ID, PRINCIPAL_ID, READ_FLAG, WRITE_FLAG, DELETE_FLAG, PERMISSION_FLAG, CHILD_INHERIT_READ_FLAG, CHILD_INHERIT_WRITE_FLAG, CHILD_INHERIT_DELETE_FLAG, CHILD_INHERIT_PERMISSION_FLAG},
			new Index[] {XYF_ENTRY_ACLS_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_ENTRY_ACLS getInstance()
		{
		return INSTANCE;
		}
	}

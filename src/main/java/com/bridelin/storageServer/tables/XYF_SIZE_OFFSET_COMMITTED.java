/*
 * Declares XYF_SIZE_OFFSET_COMMITTED with the same three column names as XYF_SIZE_OFFSET plus a
 * primary key on OFFSET_ID, and wraps them in one shared SqlTable.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_SIZE_OFFSET_COMMITTED: committed size changes waiting to be applied.
 */
public class XYF_SIZE_OFFSET_COMMITTED extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_SIZE_OFFSET_COMMITTED.java#1 $");
		}

	/**
	 * OFFSET_ID is a BigIntColumn here but an IdentityColumn in XYF_SIZE_OFFSET. The two tables
	 * declare this column differently even though the names match.
	 */
	public static final BigIntColumn OFFSET_ID = new BigIntColumn("OFFSET_ID", false, 4, 2, 0);
	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final BigIntColumn FILE_SIZE = new BigIntColumn("FILE_SIZE", true, 4, 2, 0);

	/**
	 * The key is the only constraint here; FILE_ID is not indexed in this table.
	 */
	public static final PrimaryKeyConstraint XYF_SIZE_OFFSET_COMMITTED_PK = new PrimaryKeyConstraint("XYF_SIZE_OFFSET_COMMITTED_PK", new Column[] {OFFSET_ID}, false);

	private static final XYF_SIZE_OFFSET_COMMITTED INSTANCE = new XYF_SIZE_OFFSET_COMMITTED();

	private XYF_SIZE_OFFSET_COMMITTED()
		{
		super("XYF_SIZE_OFFSET_COMMITTED",
			new Column[] {OFFSET_ID, FILE_ID, FILE_SIZE},
			new Index[] {XYF_SIZE_OFFSET_COMMITTED_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_SIZE_OFFSET_COMMITTED getInstance()
		{
		return INSTANCE;
		}
	}

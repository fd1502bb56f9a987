/*
 * Declares the scheduler's table of stored triggers as one shared SqlTable, built from the column
 * and key constants declared before it.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table QRTZ_BLOB_TRIGGERS: serialized triggers; the 7.2 upgrade re-adds BLOB_DATA.
 */
public class QRTZ_BLOB_TRIGGERS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/QRTZ_BLOB_TRIGGERS.java#1 $");
		}

	public static final StringColumn TRIGGER_NAME = new StringColumn("TRIGGER_NAME", 200, false, false, 4, 2, 0);
	public static final StringColumn TRIGGER_GROUP = new StringColumn("TRIGGER_GROUP", 200, false, false, 4, 2, 0);
	/**
	 * Holds the trigger's serialized form as binary data.
	 */
	public static final BlobColumn BLOB_DATA = new BlobColumn("BLOB_DATA", true, 4, 2, 0);

	/**
	 * The key is the same name-and-group pair as QRTZ_TRIGGERS_PK, but this definition declares no
	 * reference constraint to that table.
	 */
	public static final PrimaryKeyConstraint QRTZ_BLOB_TRIGGERS_PK = new PrimaryKeyConstraint("QRTZ_BLOB_TRIGGERS_PK", new Column[] {TRIGGER_NAME, TRIGGER_GROUP}, false);

	/**
	 * Must stay below the constants. Static fields initialize in text order, so if it were
	 * declared earlier the constructor would receive null columns.
	 */
	private static final QRTZ_BLOB_TRIGGERS INSTANCE = new QRTZ_BLOB_TRIGGERS();

	private QRTZ_BLOB_TRIGGERS()
		{
		super("QRTZ_BLOB_TRIGGERS",
			new Column[] {TRIGGER_NAME, TRIGGER_GROUP, BLOB_DATA},
			new Index[] {QRTZ_BLOB_TRIGGERS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static QRTZ_BLOB_TRIGGERS getInstance()
		{
		return INSTANCE;
		}
	}

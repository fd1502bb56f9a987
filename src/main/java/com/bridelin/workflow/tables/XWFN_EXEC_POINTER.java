/*
 * Describes the table of execution pointers; each row ties a pointer ID to its process and its
 * current state.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_EXEC_POINTER: the execution pointers of the processes; rebuilt by the 7.1 and 7.2 upgrades.
 */
public class XWFN_EXEC_POINTER extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_EXEC_POINTER.java#1 $");
		}

	public static final StringColumn ID = new StringColumn("ID", 100, false, false, 4, 2, 0);
	public static final StringColumn PROCESS_ID = new StringColumn("PROCESS_ID", 100, false, true, 4, 2, 0);
	/**
	 * Holds the code from ExecutionPointer.State.getDbCode, running from 0 for READY up to 4 for
	 * EXECUTE_AFTERFINISHED.
	 */
	public static final IntColumn STATUS = new IntColumn("STATUS", true, 4, 2, 0);

	/**
	 * This is the table's only index, over ID. ExecutionPointerSql.loadOldestPointers returns the
	 * lowest pointer ID together with its PROCESS_ID.
	 */
	public static final Index XWFN_EXEC_POINTER_U1 = new Index("XWFN_EXEC_POINTER_U1", new Column[] {ID}, true, false);

	private static final XWFN_EXEC_POINTER INSTANCE = new XWFN_EXEC_POINTER();

	private XWFN_EXEC_POINTER()
		{
		super("XWFN_EXEC_POINTER",
			new Column[] {ID, PROCESS_ID, STATUS},
			new Index[] {XWFN_EXEC_POINTER_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_EXEC_POINTER getInstance()
		{
		return INSTANCE;
		}
	}

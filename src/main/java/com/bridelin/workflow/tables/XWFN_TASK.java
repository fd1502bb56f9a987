/*
 * Describes the task table, with one row per task linked to its process through PROCESS_ID. Task
 * IDs are what an ID search returns when it is not searching processes.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_TASK: the tasks of the workflow processes.
 */
public class XWFN_TASK extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_TASK.java#1 $");
		}

	public static final StringColumn ID = new StringColumn("ID", 100, false, false, 4, 2, 0);
	/**
	 * This definition declares no reference constraint to XWFN_PROCESS for this column.
	 */
	public static final StringColumn PROCESS_ID = new StringColumn("PROCESS_ID", 100, false, true, 4, 2, 0);
	public static final StringColumn NODE_NAME = new StringColumn("NODE_NAME", 255, false, true, 4, 2, 0);

	public static final PrimaryKeyConstraint XWFN_TASK_PK = new PrimaryKeyConstraint("XWFN_TASK_PK", new Column[] {ID}, false);

	/**
	 * Created after the constants its constructor reads.
	 */
	private static final XWFN_TASK INSTANCE = new XWFN_TASK();

	private XWFN_TASK()
		{
		super("XWFN_TASK",
			new Column[] {ID, PROCESS_ID, NODE_NAME},
			new Index[] {XWFN_TASK_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_TASK getInstance()
		{
		return INSTANCE;
		}
	}

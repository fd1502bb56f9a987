/*
 * Describes the table of workflow processes. WorkflowSql.insertWorkflow fills ID, STATUS,
 * START_DATE and DEFINITION_ID, and loadWorkflowById reads back the last four columns.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_PROCESS: the workflow processes; dates in milliseconds.
 */
public class XWFN_PROCESS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_PROCESS.java#1 $");
		}

	public static final StringColumn ID = new StringColumn("ID", 100, false, false, 4, 2, 0);
	public static final IntColumn STATUS = new IntColumn("STATUS", true, 4, 2, 0);
	/**
	 * Set at insert from System.currentTimeMillis, so it holds milliseconds since the epoch rather
	 * than a SQL date.
	 */
	public static final BigIntColumn START_DATE = new BigIntColumn("START_DATE", true, 4, 2, 0);
	/**
	 * Left out of the insert, so a new process row starts with no end date.
	 */
	public static final BigIntColumn END_DATE = new BigIntColumn("END_DATE", true, 4, 2, 0);
	public static final StringColumn DEFINITION_ID = new StringColumn("DEFINITION_ID", 100, false, true, 4, 2, 0);

	/**
	 * lockWorkflow locks the row found by this ID and returns false when no row has it.
	 */
	public static final PrimaryKeyConstraint XWFN_PROCESS_PK = new PrimaryKeyConstraint("XWFN_PROCESS_PK", new Column[] {ID}, false);

	private static final XWFN_PROCESS INSTANCE = new XWFN_PROCESS();

	private XWFN_PROCESS()
		{
		super("XWFN_PROCESS",
			new Column[] {ID, STATUS, START_DATE, END_DATE, DEFINITION_ID},
			new Index[] {XWFN_PROCESS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_PROCESS getInstance()
		{
		return INSTANCE;
		}
	}

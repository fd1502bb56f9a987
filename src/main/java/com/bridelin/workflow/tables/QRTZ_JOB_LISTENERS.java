/*
 * Describes the table that attaches listeners to scheduled jobs; each row names a job by name and
 * group plus one listener.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table QRTZ_JOB_LISTENERS: the listeners of the scheduled jobs.
 */
public class QRTZ_JOB_LISTENERS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/QRTZ_JOB_LISTENERS.java#1 $");
		}

	public static final StringColumn JOB_NAME = new StringColumn("JOB_NAME", 200, false, false, 4, 2, 0);
	public static final StringColumn JOB_GROUP = new StringColumn("JOB_GROUP", 200, false, false, 4, 2, 0);
	public static final StringColumn JOB_LISTENER = new StringColumn("JOB_LISTENER", 200, false, false, 4, 2, 0);

	/**
	 * The key covers all three columns, so a job can have many listeners but the same listener
	 * only once.
	 */
	public static final PrimaryKeyConstraint QRTZ_JOB_LISTENERS_PK = new PrimaryKeyConstraint("QRTZ_JOB_LISTENERS_PK", new Column[] {JOB_NAME, JOB_GROUP, JOB_LISTENER}, false);

	/**
	 * Ties each listener row to an existing QRTZ_JOB_DETAILS row. Reading that class's columns
	 * here initializes that class before this one finishes.
	 */
	public static final ReferenceKeyConstraint QRTZ_JOB_LIST_FK1 = new ReferenceKeyConstraint("QRTZ_JOB_LIST_FK1", new Column[] {JOB_NAME, JOB_GROUP}, "QRTZ_JOB_DETAILS", new Column[] {QRTZ_JOB_DETAILS.JOB_NAME, QRTZ_JOB_DETAILS.JOB_GROUP}, false);

	/**
	 * Must follow the constants, including the reference constraint the constructor lists.
	 */
	private static final QRTZ_JOB_LISTENERS INSTANCE = new QRTZ_JOB_LISTENERS();

	private QRTZ_JOB_LISTENERS()
		{
		super("QRTZ_JOB_LISTENERS",
			new Column[] {JOB_NAME, JOB_GROUP, JOB_LISTENER},
			new Index[] {QRTZ_JOB_LISTENERS_PK},
			new ReferenceKeyConstraint[] {QRTZ_JOB_LIST_FK1});
		}

	public static QRTZ_JOB_LISTENERS getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Describes the scheduler's trigger table. Each trigger is keyed by name and group and names the
 * job it belongs to through JOB_NAME and JOB_GROUP.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table QRTZ_TRIGGERS: the triggers of the scheduled jobs.
 */
public class QRTZ_TRIGGERS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/QRTZ_TRIGGERS.java#1 $");
		}

	public static final StringColumn TRIGGER_NAME = new StringColumn("TRIGGER_NAME", 200, false, false, 4, 2, 0);
	public static final StringColumn TRIGGER_GROUP = new StringColumn("TRIGGER_GROUP", 200, false, false, 4, 2, 0);
	/**
	 * These job columns are not part of the key, so many triggers may name the same job.
	 */
	public static final StringColumn JOB_NAME = new StringColumn("JOB_NAME", 200, false, false, 4, 2, 0);
	public static final StringColumn JOB_GROUP = new StringColumn("JOB_GROUP", 200, false, false, 4, 2, 0);

	public static final PrimaryKeyConstraint QRTZ_TRIGGERS_PK = new PrimaryKeyConstraint("QRTZ_TRIGGERS_PK", new Column[] {TRIGGER_NAME, TRIGGER_GROUP}, false);

	/**
	 * Requires the named job to exist in QRTZ_JOB_DETAILS, matched column for column: JOB_NAME to
	 * JOB_NAME and JOB_GROUP to JOB_GROUP.
	 */
	public static final ReferenceKeyConstraint QRTZ_TRIGGERS_FK1 = new ReferenceKeyConstraint("QRTZ_TRIGGERS_FK1", new Column[] {JOB_NAME, JOB_GROUP}, "QRTZ_JOB_DETAILS", new Column[] {QRTZ_JOB_DETAILS.JOB_NAME, QRTZ_JOB_DETAILS.JOB_GROUP}, false);

	/**
	 * Declared last so that the columns, key and constraint its constructor passes are already
	 * set.
	 */
	private static final QRTZ_TRIGGERS INSTANCE = new QRTZ_TRIGGERS();

	private QRTZ_TRIGGERS()
		{
		super("QRTZ_TRIGGERS",
			new Column[] {TRIGGER_NAME, TRIGGER_GROUP, JOB_NAME, JOB_GROUP},
			new Index[] {QRTZ_TRIGGERS_PK},
			new ReferenceKeyConstraint[] {QRTZ_TRIGGERS_FK1});
		}

	public static QRTZ_TRIGGERS getInstance()
		{
		return INSTANCE;
		}
	}

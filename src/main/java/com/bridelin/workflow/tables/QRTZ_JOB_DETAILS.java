/*
 * Describes the table of scheduled jobs. QRTZ_JOB_LISTENERS and QRTZ_TRIGGERS point to it through
 * reference constraints on JOB_NAME and JOB_GROUP. Because they read this class's columns, loading
 * either of them initializes this class first.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table QRTZ_JOB_DETAILS: the scheduled jobs; rebuilt by the 7.2 upgrade.
 */
public class QRTZ_JOB_DETAILS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/QRTZ_JOB_DETAILS.java#1 $");
		}

	public static final StringColumn JOB_NAME = new StringColumn("JOB_NAME", 200, false, false, 4, 2, 0);
	public static final StringColumn JOB_GROUP = new StringColumn("JOB_GROUP", 200, false, false, 4, 2, 0);
	public static final StringColumn DESCRIPTION = new StringColumn("DESCRIPTION", 250, false, true, 4, 2, 0);
	public static final StringColumn JOB_CLASS_NAME = new StringColumn("JOB_CLASS_NAME", 250, false, false, 4, 2, 0);
	/**
	 * This flag column and the three below it each hold one character.
	 */
	public static final StringColumn IS_DURABLE = new StringColumn("IS_DURABLE", 1, false, false, 4, 2, 0);
	public static final StringColumn IS_VOLATILE = new StringColumn("IS_VOLATILE", 1, false, false, 4, 2, 0);
	public static final StringColumn IS_STATEFUL = new StringColumn("IS_STATEFUL", 1, false, false, 4, 2, 0);
	public static final StringColumn REQUESTS_RECOVERY = new StringColumn("REQUESTS_RECOVERY", 1, false, false, 4, 2, 0);
	/**
	 * Holds the job's data as binary data.
	 */
	public static final BlobColumn JOB_DATA = new BlobColumn("JOB_DATA", true, 4, 2, 0);

	/**
	 * Despite the U1 in its name, this is the primary key. The name-and-group pair it covers is
	 * the target of both referencing constraints, so changing its columns breaks them.
	 */
	public static final PrimaryKeyConstraint QRTZ_JOB_DETS_U1 = new PrimaryKeyConstraint("QRTZ_JOB_DETS_U1", new Column[] {JOB_NAME, JOB_GROUP}, false);

	/**
	 * Built after every column and key constant, because its constructor passes them to SqlTable.
	 */
	private static final QRTZ_JOB_DETAILS INSTANCE = new QRTZ_JOB_DETAILS();

	private QRTZ_JOB_DETAILS()
		{
		super("QRTZ_JOB_DETAILS",
			new Column[] {JOB_NAME, JOB_GROUP, DESCRIPTION, JOB_CLASS_NAME, IS_DURABLE, IS_VOLATILE, IS_STATEFUL, REQUESTS_RECOVERY, JOB_DATA},
			new Index[] {QRTZ_JOB_DETS_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static QRTZ_JOB_DETAILS getInstance()
		{
		return INSTANCE;
		}
	}

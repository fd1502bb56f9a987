/*
 * Describes the scheduler's calendar table, with one row per calendar name, exposed through a
 * single instance.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table QRTZ_CALENDARS: the scheduler calendars; the 7.2 upgrade re-adds CALENDAR.
 */
public class QRTZ_CALENDARS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/QRTZ_CALENDARS.java#1 $");
		}

	public static final StringColumn CALENDAR_NAME = new StringColumn("CALENDAR_NAME", 200, false, false, 4, 2, 0);
	/**
	 * Stores the calendar itself as binary data.
	 */
	public static final BlobColumn CALENDAR = new BlobColumn("CALENDAR", true, 4, 2, 0);

	/**
	 * CALENDAR_NAME alone is the key, so two calendars cannot share a name.
	 */
	public static final PrimaryKeyConstraint QRTZ_CALENDARS_PK = new PrimaryKeyConstraint("QRTZ_CALENDARS_PK", new Column[] {CALENDAR_NAME}, false);

	/**
	 * Created after the constants the constructor reads. If it were moved above them, it would see
	 * them still null.
	 */
	private static final QRTZ_CALENDARS INSTANCE = new QRTZ_CALENDARS();

	private QRTZ_CALENDARS()
		{
		super("QRTZ_CALENDARS",
			new Column[] {CALENDAR_NAME, CALENDAR},
			new Index[] {QRTZ_CALENDARS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static QRTZ_CALENDARS getInstance()
		{
		return INSTANCE;
		}
	}

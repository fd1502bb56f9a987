/*
 * Declares the three columns of XYF_LOGS and passes them to SqlTable through one shared instance.
 * No primary key, index or reference key is declared.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_LOGS: the action log; the user id columns are NVARCHAR(200) since 7.1.
 */
public class XYF_LOGS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_LOGS.java#1 $");
		}

	public static final PathColumn FULL_PATH = new PathColumn("FULL_PATH", true, true, 4, 2, 0);
	public static final StringColumn ACCESSING_USER_ID = new StringColumn("ACCESSING_USER_ID", 200, true, true, 4, 2, 0);
	public static final StringColumn OWNER_USER_ID = new StringColumn("OWNER_USER_ID", 200, true, true, 4, 2, 0);

	private static final XYF_LOGS INSTANCE = new XYF_LOGS();

	private XYF_LOGS()
		{
		// Both constraint arrays are empty, so the definition passed up names only the columns,
		// and nothing declared here keeps rows distinct.
		super("XYF_LOGS",
			new Column[] {FULL_PATH, ACCESSING_USER_ID, OWNER_USER_ID},
			new Index[] {},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_LOGS getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Declares XY_VIRTUAL_SERVERS as an integer ID and a NAME with a primary key on ID, and builds the
 * single SqlTable instance from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_VIRTUAL_SERVERS: the virtual servers.
 */
public class XY_VIRTUAL_SERVERS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_VIRTUAL_SERVERS.java#1 $");
		}

	public static final IntColumn ID = new IntColumn("ID", false, 4, 2, 0);
	public static final StringColumn NAME = new StringColumn("NAME", 100, false, true, 4, 2, 0);

	/**
	 * Only ID is keyed, so nothing here keeps NAME values distinct.
	 */
	public static final PrimaryKeyConstraint XY_VIRTUAL_SERVERS_PK = new PrimaryKeyConstraint("XY_VIRTUAL_SERVERS_PK", new Column[] {ID}, false);

	private static final XY_VIRTUAL_SERVERS INSTANCE = new XY_VIRTUAL_SERVERS();

	private XY_VIRTUAL_SERVERS()
		{
		super("XY_VIRTUAL_SERVERS",
			new Column[] {ID, NAME},
			new Index[] {XY_VIRTUAL_SERVERS_PK},
			new ReferenceKeyConstraint[] {});
		}

	/**
	 * Returns the object built when the class was initialized. The JVM runs that initialization
	 * once, so every call sees the same instance without locking.
	 */
	public static XY_VIRTUAL_SERVERS getInstance()
		{
		return INSTANCE;
		}
	}

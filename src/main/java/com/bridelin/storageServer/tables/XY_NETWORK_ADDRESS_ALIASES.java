/*
 * Declares the three columns of XY_NETWORK_ADDRESS_ALIASES, which pair a network address with a
 * virtual server and a primary flag. They are wrapped in one shared SqlTable.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_NETWORK_ADDRESS_ALIASES: the network addresses of the virtual servers.
 */
public class XY_NETWORK_ADDRESS_ALIASES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_NETWORK_ADDRESS_ALIASES.java#1 $");
		}

	public static final StringColumn NETWORK_ADDRESS = new StringColumn("NETWORK_ADDRESS", 255, false, false, 4, 2, 0);
	public static final IntColumn VIRTUAL_SERVER = new IntColumn("VIRTUAL_SERVER", true, 4, 2, 0);
	public static final StringColumn PRIMARY_FLAG = new StringColumn("PRIMARY_FLAG", 1, false, false, 5, 1, 0);

	private static final XY_NETWORK_ADDRESS_ALIASES INSTANCE = new XY_NETWORK_ADDRESS_ALIASES();

	private XY_NETWORK_ADDRESS_ALIASES()
		{
		// Both constraint arrays are empty. With no key or index declared, nothing here keeps
		// NETWORK_ADDRESS values distinct or limits how many rows per server have PRIMARY_FLAG
		// set.
		super("XY_NETWORK_ADDRESS_ALIASES",
			new Column[] {NETWORK_ADDRESS, VIRTUAL_SERVER, PRIMARY_FLAG},
			new Index[] {},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_NETWORK_ADDRESS_ALIASES getInstance()
		{
		return INSTANCE;
		}
	}

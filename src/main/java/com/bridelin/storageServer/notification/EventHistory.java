package com.bridelin.storageServer.notification;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The queue of notifications; its name keys the SQL class lookup.
 */
public class EventHistory
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/notification/EventHistory.java#1 $");
		}
	}

package com.bridelin.storageServer.admin;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Reports critical errors; its name keys the SQL class lookup.
 */
public class CriticalErrorReporterImpl
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/admin/CriticalErrorReporterImpl.java#1 $");
		}
	}

package com.bridelin.storageServer.admin;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Merging of users that match; its name keys the SQL class lookup.
 */
public class MergeUsers
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/admin/MergeUsers.java#1 $");
		}
	}

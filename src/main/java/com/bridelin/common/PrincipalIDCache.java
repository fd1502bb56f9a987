package com.bridelin.common;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The cache of principal ids; its name keys the SQL class lookup.
 */
public class PrincipalIDCache
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/PrincipalIDCache.java#1 $");
		}
	}

package com.bridelin.common;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A program that only one application server may run at a time; its name keys the SQL class lookup.
 */
public class MultipleAppServerProgram
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/MultipleAppServerProgram.java#1 $");
		}
	}

package com.bridelin.workflow.upgrade.migrate71to72;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Migration of workflow search variables from 7.1 to 7.2. Here only the key under which its SQL
 * class is looked up.
 */
public class SearchUpgrade
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/upgrade/migrate71to72/SearchUpgrade.java#1 $");
		}
	}

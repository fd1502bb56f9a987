package com.bridelin.workflow.upgrade.migrate71to72;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Migration of principal ids from 7.1 to 7.2. Here only the key under which its SQL class is
 * looked up.
 */
public class PrincipalIdUpgrader72
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/upgrade/migrate71to72/PrincipalIdUpgrader72.java#1 $");
		}
	}

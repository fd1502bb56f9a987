package com.bridelin.workflow.jetengine.instances;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A workflow process. Here only the key under which its SQL class is looked up.
 */
public class Workflow
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/Workflow.java#1 $");
		}
	}

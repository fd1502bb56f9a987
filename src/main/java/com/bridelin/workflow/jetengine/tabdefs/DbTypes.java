package com.bridelin.workflow.jetengine.tabdefs;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.workflow.jetengine.VariableStorage;

/**
 * The type codes stored in the workflow definition tables.
 */
public class DbTypes
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/tabdefs/DbTypes.java#1 $");
		}

	/**
	 * XWFN_VARIABLE_DEF.TYPE holds the ordinal of the variable's value type.
	 *
	 * @return the TYPE of a variable definition whose value is a long string
	 */
	public static int getVariableDefLongStringType()
		{
		return VariableStorage.ValueType.LONG_STRING.ordinal();
		}
	}

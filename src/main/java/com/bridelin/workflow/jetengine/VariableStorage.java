package com.bridelin.workflow.jetengine;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The storage of workflow variables; here the key under which its SQL class is looked up, and
 * the kinds of variable its SQL class stores.
 */
public class VariableStorage
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/VariableStorage.java#1 $");
		}

	/** stored as its ordinal in XWFN_VARIABLE.IS_INTERNAL, so the order matters */
	public enum Visibility
		{
		PUBLIC,
		INTERNAL
		}

	/** decides whether a variable belongs to its process or to a task */
	public enum Scope
		{
		WORKFLOW_GLOBAL,
		TASK_LOCAL
		}

	/** stored by name in XWFN_VARIABLE.VAR_TYPE */
	public enum ValueType
		{
		STRING,
		INTEGER,
		/** a string kept in XWFN_MULT_VAL rows, the variable holding their shared id */
		LONG_STRING
		}
	}

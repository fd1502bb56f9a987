package com.bridelin.common.api;

/**
 * Thrown when a setting has neither a value nor a default.
 */
public class NoValueException extends BridelinException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/NoValueException.java#1 $");
		}

	public NoValueException(String p_message)
		{
		super(p_message);
		}
	}

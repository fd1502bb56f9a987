/*
 * Root checked exception: both constructors hand the message, and the cause when given, unchanged
 * to Exception and add no state.
 */
package com.bridelin.common.api;

/**
 * Root of the server's checked exceptions.
 */
public class BridelinException extends Exception
	{
	/**
	 * Records this class's id string with ClassVersionCache once, at class initialization.
	 */
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/BridelinException.java#1 $");
		}

	public BridelinException(String p_message)
		{
		super(p_message);
		}

	public BridelinException(String p_message, Throwable p_cause)
		{
		super(p_message, p_cause);
		}
	}

package com.bridelin.common;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * An unexpected failure inside the server; the message is the location it was raised at.
 */
public class InternalException extends BridelinException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/InternalException.java#1 $");
		}

	public InternalException(String p_location)
		{
		super(p_location);
		}

	public InternalException(String p_location, Throwable p_cause)
		{
		super(p_location, p_cause);
		}
	}

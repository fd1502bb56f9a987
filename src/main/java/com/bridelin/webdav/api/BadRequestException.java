package com.bridelin.webdav.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * A client request that cannot be carried out as written.
 */
public class BadRequestException extends BridelinException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/api/BadRequestException.java#1 $");
		}

	public BadRequestException(String p_message)
		{
		super(p_message);
		}
	}

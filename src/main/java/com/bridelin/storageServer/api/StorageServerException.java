package com.bridelin.storageServer.api;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * A failure of the storage server; the message is the location it was raised at.
 */
public class StorageServerException extends BridelinException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/StorageServerException.java#1 $");
		}

	public StorageServerException(String p_location, Throwable p_cause)
		{
		super(p_location, p_cause);
		}
	}

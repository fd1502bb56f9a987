package com.bridelin.fileSystem;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * The file system entry being worked on no longer exists where it was expected.
 */
public class EntryMissingException extends InternalException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/EntryMissingException.java#1 $");
		}

	public EntryMissingException(String p_location)
		{
		super(p_location);
		}
	}

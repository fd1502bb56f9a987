package com.bridelin.fileSystem;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * A failure while writing a binary object's bytes out; tells how many were written.
 */
public class ByteWritingException extends BridelinException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/ByteWritingException.java#1 $");
		}

	private long m_bytesWritten;

	public ByteWritingException(long p_bytesWritten, Throwable p_cause)
		{
		super("ByteWritingException:20 failed after " + p_bytesWritten + " bytes", p_cause);
		m_bytesWritten = p_bytesWritten;
		}
	}

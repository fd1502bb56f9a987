package com.bridelin.common.dbConnect;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.fileSystem.ByteWritingException;

import java.io.OutputStream;

/**
 * A binary object stored in the database in blocks of BLOCK_SIZE bytes.
 */
public abstract class DBBinaryObjectStorage
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/DBBinaryObjectStorage.java#1 $");
		}

	/** bytes in one stored block; the width of the DATA column */
	public static final int BLOCK_SIZE = 8000;
	/** blocks written by one call of the write procedure */
	public static final int WRITE_BLOCKS = 7;

	/** the connection the blocks are read and written on */
	protected JDBCConnection m_dbcon;

	public abstract long getBytes(long p_fileStartPosition, OutputStream p_out, long p_maxLength) throws ByteWritingException;

	public abstract int getBytes(long p_fileStartPosition, byte[] p_bytes, int p_arrayPosition, int p_maxLength) throws InternalException;

	public abstract long getSize() throws InternalException;

	public abstract void putBytes(long p_position, byte[] p_bytes) throws InternalException;
	}

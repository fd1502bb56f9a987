package com.bridelin.common.dbConnect.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.fileSystem.ByteWritingException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and appends one blob stored as rows of XYF_BLOB_STORAGE keyed by BLOB_ID. Each row's
 * LAST_BYTE is the offset just past its DATA, so a row covers LAST_BYTE - DATA.length up to
 * LAST_BYTE - 1.
 */
public class MssqlBlob extends DBBinaryObjectStorage
	{

	/**
	 * Append point for putBytes. It starts at 0 for a new instance, so writes through this object
	 * must begin at offset 0 and stay contiguous.
	 */
	private int m_currentPosition;
	private int m_blobID;

	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/mssql/MssqlBlob.java#1 $");
		}

	/** 
	 * Constructor
	 */
	public MssqlBlob(MssqlJDBCConnection p_dbcon, int p_blobID)
		{
		m_blobID = p_blobID;
		m_dbcon = p_dbcon;
		}

	/**
	 * Streams up to p_maxLength bytes from p_fileStartPosition to p_out and returns how many were
	 * written. Offsets are cast to int, so they must stay within int range.
	 */
	public long getBytes(long p_fileStartPosition, OutputStream p_out, long p_maxLength) throws ByteWritingException
		{
		
		long l_currentPosition = p_fileStartPosition;
		int l_return = 0;
		
		PreparedStatement l_stmtFull = null;
		PreparedStatement l_stmtFetch = null;
		PreparedStatement l_stmtClose = null;
		ResultSet l_rset = null;
		
		try
			{
			try
				{
				// The cursor returns one row per FETCH. The upper bound admits the block holding
				// the last requested byte, which can end up to BLOCK_SIZE past start plus length.
				// LAST_BYTE >= start also admits a block ending exactly at start, which then
				// contributes zero bytes.
				String l_cursorSQL = "DECLARE XYF_BLOB_SELECT1 CURSOR FOR SELECT LAST_BYTE, DATA FROM XYF_BLOB_STORAGE WHERE BLOB_ID = ? AND LAST_BYTE >= ? AND LAST_BYTE < ? ORDER BY BLOB_ID, LAST_BYTE; OPEN XYF_BLOB_SELECT1; ";
				String l_fetchSQL = "FETCH NEXT FROM XYF_BLOB_SELECT1;";
				l_stmtFull = m_dbcon.prepareStatement(l_cursorSQL + l_fetchSQL);		
				l_stmtFull.setInt(1, m_blobID);
				l_stmtFull.setInt(2, (int)p_fileStartPosition);
				l_stmtFull.setInt(3, (int)(p_fileStartPosition + p_maxLength + BLOCK_SIZE + 100));			

				l_stmtFetch = m_dbcon.prepareStatement(l_fetchSQL);
				
				// The first execution declares, opens and fetches; every later one only fetches
				// the next row.
				PreparedStatement l_stmt = l_stmtFull;
				
				int l_lastByte, l_length, l_srcPosition, l_dstRemaining = (int) p_maxLength;
				int l_rows = 0;
				
				while (true)
					{
					l_rset = l_stmt.executeQuery();		
					
					l_rows = 0;
					while (l_rset.next())
						{
						l_rows++;
						
						l_lastByte = l_rset.getInt(1);
						byte[] l_bytes = l_rset.getBytes(2);
													
						// Offset of the current position inside this block. Example: LAST_BYTE
						// 8192 with 4096 bytes covers 4096..8191, so at position 5000 this gives
						// 904 and l_length 3192.
						l_srcPosition = (int) l_currentPosition - ((l_lastByte - l_bytes.length));
						l_length = l_lastByte - (int) l_currentPosition;

						if (l_length > l_dstRemaining)
							{
							l_length = l_dstRemaining;
							}			
						
						p_out.write(l_bytes, l_srcPosition, l_length);

						l_currentPosition += l_length;
						l_dstRemaining -= l_length;
						l_return += l_length;
						
						if(l_dstRemaining == 0)
							{
							break;
							}
						}

					// An empty fetch means the range is exhausted. A read that fails before this
					// point has its cursor deallocated in the finally.
					if(l_dstRemaining == 0 || l_rows == 0)
						{
						l_stmtClose = m_dbcon.prepareStatement("CLOSE XYF_BLOB_SELECT1; DEALLOCATE XYF_BLOB_SELECT1;");		
						l_stmtClose.execute();
						
						break;
						}
						
					// Getting ready for the next loop!
					l_stmt = l_stmtFetch;
					l_rset.close();
					l_rset = null;
					}
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmtClose == null && l_stmtFull != null) deallocateFailedCursor("XYF_BLOB_SELECT1");
				if(l_stmtFull != null) l_stmtFull.close();
				if(l_stmtFetch != null) l_stmtFetch.close();
				if(l_stmtClose != null) l_stmtClose.close();
				}
			}
		catch (SQLException l_se)
			{
			// Carries the count already written, so the caller knows how much of p_out holds data.
			throw new ByteWritingException(l_return,l_se);
			}
		catch (IOException l_ie)
			{
			throw new ByteWritingException(l_return,l_ie);
			}
			
		return l_return;
		}
		
	/** 
	 * Returns the size of the blob, that is the highest LAST_BYTE stored for it,
	 * or 0 if nothing is found.
	 * 
	 * <p>
	 * @exception InternalException - problem querying the database
	 */
	public long getSize() throws InternalException
		{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			try
				{
				// MAX over no rows still yields one row holding NULL, which getLong reads as 0.
				l_stmt = m_dbcon.prepareStatement("SELECT MAX(LAST_BYTE) FROM XYF_BLOB_STORAGE WHERE BLOB_ID = ?");
				l_stmt.setInt(1, m_blobID);
				l_rset = l_stmt.executeQuery();
				
				if(l_rset.next())
					{
					return l_rset.getLong(1);
					}
				else
					{
					return 0;
					}
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch (SQLException l_sqe)
			{
			throw new InternalException("MssqlBlob:45", l_sqe);
			}
		}

	/** 
	 * Returns the bytes that start at p_fileStartPosition, the first byte in the file
	 *
	 * @param p_fileStartPosition	The lowest byte to get
	 * @param p_bytes				Stores the bytes in
	 * @param p_arrayPosition		Where in p_bytes to put starting
	 * @param p_maxLength 			How many bytes to get
	 * 
	 * <p>
	 * @returns number of bytes obtained
	 * @exception InternalException - problem querying the database
	 */
	public int getBytes(long p_fileStartPosition, byte[] p_bytes, int p_arrayPosition, int p_maxLength) throws InternalException
		{
		long l_currentPosition = p_fileStartPosition;
		int l_return = 0;
		
		PreparedStatement l_stmtFull = null;
		PreparedStatement l_stmtFetch = null;
		PreparedStatement l_stmtClose = null;
		ResultSet l_rset = null;
		
		try
			{
			try
				{
				// Same walk as the stream variant under its own cursor name, but LAST_BYTE > start
				// skips a block ending exactly at start. p_bytes must have room for p_maxLength
				// bytes from p_arrayPosition.
				String l_cursorSQL = "DECLARE XYF_BLOB_SELECT2 CURSOR FOR SELECT LAST_BYTE, DATA FROM XYF_BLOB_STORAGE WHERE BLOB_ID = ? AND LAST_BYTE > ? AND LAST_BYTE < ? ORDER BY BLOB_ID, LAST_BYTE; OPEN XYF_BLOB_SELECT2; ";
				String l_fetchSQL = "FETCH NEXT FROM XYF_BLOB_SELECT2;";
				l_stmtFull = m_dbcon.prepareStatement(l_cursorSQL + l_fetchSQL);		
							
				l_stmtFull.setInt(1, m_blobID);
				l_stmtFull.setInt(2, (int)p_fileStartPosition);
				l_stmtFull.setInt(3, (int)(p_fileStartPosition + p_maxLength + BLOCK_SIZE + 100));			
				
				l_stmtFetch = m_dbcon.prepareStatement(l_fetchSQL);
				
				PreparedStatement l_stmt = l_stmtFull;
				
				int l_lastByte, l_length, l_srcPosition;
				int l_dstPosition = p_arrayPosition, l_dstRemaining = p_maxLength;
				
				int l_rows = 0;
				
				while (true)
					{
					l_rset = l_stmt.executeQuery();					
					
					l_rows = 0;			
					while (l_rset.next())
						{
						l_rows++;					
						l_lastByte = l_rset.getInt(1);
						byte[] l_bytes = l_rset.getBytes(2);
													
						l_srcPosition = (int) l_currentPosition - ((l_lastByte - l_bytes.length));
						l_length = l_lastByte - (int) l_currentPosition;

						if (l_length > l_dstRemaining)
							{
							l_length = l_dstRemaining;
							}

						System.arraycopy(l_bytes, l_srcPosition, p_bytes, l_dstPosition, l_length);

						l_currentPosition += l_length;
						l_dstPosition += l_length;
						l_dstRemaining -= l_length;
						l_return += l_length;
						
						if(l_dstRemaining == 0)
							{
							break;
							}
						}

					if(l_dstRemaining == 0 || l_rows == 0)
						{
						l_stmtClose = m_dbcon.prepareStatement("CLOSE XYF_BLOB_SELECT2; DEALLOCATE XYF_BLOB_SELECT2;");		
						l_stmtClose.execute();
						
						return l_return;
						}
						
					// Getting ready for the next loop!
					l_stmt = l_stmtFetch;
					l_rset.close();
					l_rset = null;
					}
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmtClose == null && l_stmtFull != null) deallocateFailedCursor("XYF_BLOB_SELECT2");
				if(l_stmtFull != null) l_stmtFull.close();
				if(l_stmtFetch != null) l_stmtFetch.close();
				if(l_stmtClose != null) l_stmtClose.close();
				}
			}
		catch (SQLException l_se)
			{
			throw new InternalException("MssqlBlob:205", l_se);
			}
		}
		
	/**
	 * After a failed read the cursor may still be declared on this connection; it is freed so the
	 * next read can declare it again. A failure here is ignored, so the read's own error is reported.
	 */
	private void deallocateFailedCursor(String p_cursorName)
		{
		PreparedStatement l_stmt = null;
		try
			{
			try
				{
				l_stmt = m_dbcon.prepareStatement("DEALLOCATE " + p_cursorName + ";");
				l_stmt.execute();
				}
			finally
				{
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch (SQLException l_ignored)
			{
			}
		}
		
	/**
	 * Puts the p_bytes in the blob object, at the given p_position.
	 * position must be the byte after the last one in the blob (that is, end of the file)
	 */
	public void putBytes(long p_position, byte[] p_bytes) throws InternalException
		{	
		// Set before any check, so even a refused append marks the connection as needing a commit.
		m_dbcon.setNeedToCommit(true);
		PreparedStatement l_stmt = null;
		
		try
			{
			try
				{						
				// Only appends are supported; any other position is refused before the table is
				// touched.
				if(p_position != m_currentPosition)
					{
					throw new InternalException("MssqlBlob:272 - not yet implemented");
					}
				else
					{
					int l_start = 0, l_end = p_bytes.length;
					byte[] l_bytes = null;

					int l_length = 0;

					int l_count=0;
					
					// Binds the blob ID once, then (LAST_BYTE, DATA) pairs: block k of a batch
					// goes to markers 2k and 2k+1, so 2 * WRITE_BLOCKS + 1 must equal the 15
					// markers.
					l_stmt = m_dbcon.prepareCall("{CALL dbo.XYF_BLOB_WRITE(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
					
					l_stmt.setInt(1, m_blobID);

								
					while(l_start < l_end)
						{						
						l_count++;
						
						if(l_end - l_start < BLOCK_SIZE)
							{
							l_length = l_end - l_start;
							l_bytes = new byte[l_length];
							System.arraycopy(p_bytes,l_start,l_bytes,0,l_length);		
							}
						else
							{
							l_length = BLOCK_SIZE;
							l_bytes = new byte[BLOCK_SIZE];
							System.arraycopy(p_bytes,l_start,l_bytes,0,l_length);								
							}		

						// Exclusive end of this block. Example: appending BLOCK_SIZE + 10 bytes at
						// 0 stores LAST_BYTE BLOCK_SIZE, then BLOCK_SIZE + 10.
						l_stmt.setInt(l_count * 2,m_currentPosition + l_start + l_length);

						l_stmt.setBytes(((l_count * 2) + 1), l_bytes);			
							
						if(l_count == WRITE_BLOCKS)
							{
							l_stmt.execute();

							l_count = 0;		
							}
						
						l_start += l_length;
						}
						
					if(l_count > 0)
						{
						// fill the unused parameter slots with empty blocks
						l_bytes = new byte[0];			
					
						// Bound values survive execute(), so without overwriting, slots past
						// l_count would resend blocks from the previous batch.
						for(int j = l_count + 1; j <= WRITE_BLOCKS; j++)
							{
							l_stmt.setInt(j * 2, -1);
							l_stmt.setBytes((j * 2) + 1, l_bytes);		
							}

						l_stmt.execute();
						}
					
					// An empty p_bytes sends nothing and leaves the position unchanged.
					m_currentPosition = (int)(p_position + p_bytes.length);
					}
				}
			finally
				{
				if(l_stmt != null) l_stmt.close();	
				}
			}
		catch(SQLException l_se)
			{
			throw new InternalException("MssqlBlob:271",l_se);
			}
		}
		
	}

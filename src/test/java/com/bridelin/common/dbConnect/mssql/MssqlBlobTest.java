/*
 * Writes a random blob in two appends, then reads it back whole, in part and through two other
 * access paths. Along the way it checks the size, the content and the rows left in
 * XYF_BLOB_STORAGE. It also checks that a write at an offset other than the current end is
 * refused, and that a streaming read which fails does not block the next read.
 */
package com.bridelin.common.dbConnect.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.fileSystem.ByteWritingException;
import com.bridelin.fileSystem.sql.mssql.BinaryObjectSql;
import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.*;

/** Blob storage through XYF_BLOB_WRITE and the cursors. */
class MssqlBlobTest
  {
  @Test
  void appendedBytesComeBackExactly() throws Exception
    {
    MssqlJDBCConnection l_dbcon = TestDatabases.install("BLOB").docstore();
    int l_block = DBBinaryObjectStorage.BLOCK_SIZE;
    // The fixed seed makes the data repeat from run to run; 9 blocks plus 600 bytes means the
    // second append carries 9 blocks plus 500 bytes.
    byte[] l_data = new byte[9 * l_block + 600];
    new Random(5).nextBytes(l_data);

    MssqlBlob l_blob = new MssqlBlob(l_dbcon, 7);
    l_blob.putBytes(0, Arrays.copyOf(l_data, 100));
    l_blob.putBytes(100, Arrays.copyOfRange(l_data, 100, l_data.length));
    // Offset 5 lies inside what is already stored, not at its end, so the write must throw
    // InternalException and change nothing.
    assertThrows(InternalException.class, () -> l_blob.putBytes(5, new byte[3]));
    l_dbcon.commit();

    assertEquals(l_data.length, l_blob.getSize());
    // a stream that fails mid-read leaves no cursor behind for the next read
    OutputStream l_failing = new OutputStream() { public void write(int p_byte) throws IOException { throw new IOException("aborted"); } };
    assertThrows(ByteWritingException.class, () -> l_blob.getBytes(0, l_failing, l_data.length));
    ByteArrayOutputStream l_out = new ByteArrayOutputStream();
    // A fresh MssqlBlob on the same id reads all bytes after the failed read, so the failure left
    // nothing behind.
    assertEquals(l_data.length, new MssqlBlob(l_dbcon, 7).getBytes(0, l_out, l_data.length));
    assertArrayEquals(l_data, l_out.toByteArray());
    // The start falls 123 bytes into the third block and the read spans three blocks, landing at
    // offset 10 of the buffer; the count returned equals the length asked for.
    int l_start = 2 * l_block + 123;
    byte[] l_part = new byte[3 * l_block + 10];
    assertEquals(l_part.length - 10, l_blob.getBytes(l_start, l_part, 10, l_part.length - 10));
    assertArrayEquals(Arrays.copyOfRange(l_data, l_start, l_start + l_part.length - 10),
      Arrays.copyOfRange(l_part, 10, l_part.length));

    // 100 bytes, then ten blocks in two calls of the procedure; no padding pair is stored
    PreparedStatement l_stmt = l_dbcon.prepareStatement("SELECT COUNT(*), MIN(LAST_BYTE) FROM XYF_BLOB_STORAGE");
    ResultSet l_rset = l_stmt.executeQuery();
    l_rset.next();
    // Eleven rows means one row for the 100-byte call and ten for the remaining 9 blocks plus 500
    // bytes; the smallest LAST_BYTE of 100 belongs to the first row.
    assertEquals(11, l_rset.getInt(1));
    assertEquals(100, l_rset.getInt(2));

    assertEquals(l_data.length, new BinaryObjectSql().getBlob(l_dbcon, 7).getSize());
    // Storing 7 in DATA links row 3 to the stored blob, so reading that column through
    // MssqlJDBCResultSet must report the same size.
    l_stmt = l_dbcon.prepareStatement("INSERT INTO XYF_BLOBS (BLOB_ID, DATA) VALUES (3, 7)");
    l_stmt.executeUpdate();
    l_stmt = l_dbcon.prepareStatement("SELECT DATA FROM XYF_BLOBS WHERE BLOB_ID = 3");
    l_rset = l_stmt.executeQuery();
    assertTrue(l_rset.next());
    assertEquals(l_data.length, ((MssqlJDBCResultSet) l_rset).getDBBinaryObjectStorage(1).getSize());
    }
  }

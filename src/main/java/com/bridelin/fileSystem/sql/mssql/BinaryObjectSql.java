package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlBlob;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.storageServer.tables.XYF_BLOBS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * SQL Server queries over XYF_BLOBS. Most lookups go through doSafeBlobQuery and so return at most
 * one row.
 */
public class BinaryObjectSql extends com.bridelin.fileSystem.sql.BinaryObjectSql
{
  public JDBCResultSetWrapper getBinaryObjectForDuplicateCheckNew(JDBCConnection p_dbcon) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL, " STORAGE_STATE = 20", new Object[] { });
  }

  public JDBCResultSetWrapper getBinaryObjectForDuplicateCheckStalled(JDBCConnection p_dbcon, Timestamp p_timeErrored) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL," STORAGE_STATE = 30 AND STORAGE_DATE < ? ", new Object[] { p_timeErrored } );
  }

  public JDBCResultSetWrapper getBinaryObjectForVirusScanNew(JDBCConnection p_dbcon) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL, " STORAGE_STATE = 40", new Object[] { });
  }

  public JDBCResultSetWrapper getBinaryObjectForVirusScanStalled(JDBCConnection p_dbcon, Timestamp p_timeErrored) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL," STORAGE_STATE = 45 AND VIRUSSCAN_DATE < ? ", new Object[] { p_timeErrored } );
  }

  public JDBCResultSetWrapper getBinaryObjectForVirusRescanNew(JDBCConnection p_dbcon, Timestamp p_rescanDate) throws InternalException
  {
    // A NULL VIRUSSCAN_DATE is listed on its own because NULL < ? is never true.
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL, "( STORAGE_STATE = 48 " +
        "OR STORAGE_STATE = 60) AND ( VIRUSSCAN_DATE < ? OR VIRUSSCAN_DATE IS NULL )", new Object[] { p_rescanDate });
  }

  public JDBCResultSetWrapper getBinaryObjectForVirusRescanStalled(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL, "( STORAGE_STATE = 43 OR STORAGE_STATE = 44 ) " +
        "AND VIRUSSCAN_DATE < ? ", new Object[] { p_timeStall } );
  }

  public DBBinaryObjectStorage getBlob(JDBCConnection p_dbcon, int p_blobID) throws InternalException
  {
    return new MssqlBlob((MssqlJDBCConnection) p_dbcon, p_blobID);
  }

  /**
   * Finds another blob with the same digest, never p_blobID itself. If none is found, the returned
   * wrapper holds the first, exhausted result set.
   */
  public JDBCResultSetWrapper getDuplicateBinaryObjects(JDBCConnection p_dbcon, String p_digest, int p_blobID) throws InternalException
  {
    PreparedStatement l_pstmt = null;
    ResultSet l_rset = null;
    try
    {
      // All we need is the blobID here, so we don't want to read the LOB into memory yet
      // But by doing this, we have to perform a second query to actually get a result back.
      // The second query is only executed if the first one found a row.
      l_pstmt = p_dbcon.prepareStatement(
          "SELECT BLOB_ID FROM XYF_BLOBS WITH (NOLOCK) WHERE DIGEST = "
          + p_dbcon.getVarcharStmtParam(XYF_BLOBS.DIGEST)
          + " AND BLOB_ID != ? "
          + " AND BLOB_STATE IS NULL "
          + " AND STORAGE_STATE >= " + 40
          );
      l_pstmt.setString(1, p_digest);
      l_pstmt.setInt(2, p_blobID);
      l_rset = l_pstmt.executeQuery();
      // The second read repeats the digest and state tests, since the NOLOCK read may have seen a
      // row that has since changed. In that case the result is empty.
      if ( l_rset.next() )
      {
        int l_blobID = l_rset.getInt(1);
        l_rset.close();
        l_pstmt.close();
        
        l_pstmt = p_dbcon.prepareStatement(GET_BINARY_OBJECT_SQL2
            + " WHERE BLOB_ID = ? "
            + " AND DIGEST = "
            + p_dbcon.getVarcharStmtParam(XYF_BLOBS.DIGEST)
            + " AND BLOB_STATE IS NULL "
            + " AND STORAGE_STATE >= " + 40);
        l_pstmt.setInt(1, l_blobID);
        l_pstmt.setString(2, p_digest);        
        l_rset = l_pstmt.executeQuery();
      }
      
      // On success the statement and result set are closed by whoever closes the wrapper; they are
      // closed here only on failure.
      return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
    }
    catch (SQLException l_se)
    {
      try
      {
        if (l_rset != null) { l_rset.close(); }
        if (l_pstmt != null) { l_pstmt.close(); }
      }
      catch (SQLException l_sqe2) {}

      throw new InternalException("BinaryObjectSql:90", l_se); // notranslate
    }
  }

  /**
   * Merges p_blobID into p_blobID2 in one multi-statement batch. This method does not commit;
   * setNeedToCommit leaves the commit, and the release of the UPDLOCKs, to the caller.
   */
  public void binaryObjectsEqual(JDBCConnection p_dbcon, int p_blobID, int p_blobID2) throws InternalException
  {
    PreparedStatement l_stmt = null;

    try
    {
      try
      {
        p_dbcon.setNeedToCommit(true);
        /*
         * p_blobID is the blob being tested
         * p_blobID2 is the matching blob found as a duplicate to p_blobID
         * p_blobID2 will become the blob that the files of p_blobID also point to
         *          and p_blobID will be set up for deletion
         */
        l_stmt = p_dbcon.prepareStatement(
            // Lock the files pointing at p_blobID
            "SELECT FILE_ID FROM XYF_FILES WITH (UPDLOCK) " +
            "WHERE FILE_ID IN (SELECT FILE_ID FROM XYF_FILE_VERSIONS  " +
            "WHERE BLOB_ID = ?); " +
    
            // lock the matching blobs
            "SELECT BLOB_ID FROM XYF_BLOBS   WITH (UPDLOCK) " +
            "WHERE BLOB_ID IN (?, ?); " +

            // now poke in new blob_id where ever old blob_id is:
            "UPDATE XYF_FILE_VERSIONS  SET BLOB_ID = ?  " +
            "WHERE BLOB_ID = ?; " +

            // the refcount should be the sum of the refcounts of both:
            "UPDATE XYF_BLOBS SET REF_COUNT = REF_COUNT +      (SELECT REF_COUNT FROM XYF_BLOBS      " +
            "WHERE BLOB_ID = ? ),  " +
            "BLOB_STATE = NULL WHERE BLOB_ID = ?; " +

            // mark the old blob for cleanup:
            "UPDATE XYF_BLOBS SET REF_COUNT = 0, BLOB_STATE = 'C', STORAGE_STATE = "
            + "40"
            + ", DIGEST = NULL" // and the digest, so no other duplicate check will match it
            + " WHERE BLOB_ID = ?; " +
            "");

        // Binds follow statement order: 1 locks files of the old blob, 2-3 lock both blobs, 4-5
        // repoint versions, 6-7 add the old REF_COUNT to the new blob, 8 retires the old blob.
        // Example: counts 2 and 3 give p_blobID2 a count of 5 and p_blobID 0. The add must run
        // before the last statement zeroes the old count.
        l_stmt.setInt(1,  p_blobID);
        l_stmt.setInt(2,  p_blobID);
        l_stmt.setInt(3,  p_blobID2);
        l_stmt.setInt(4,  p_blobID2);
        l_stmt.setInt(5,  p_blobID);
        l_stmt.setInt(6,  p_blobID);
        l_stmt.setInt(7,  p_blobID2);
        l_stmt.setInt(8,  p_blobID);

        // The result sets of the two locking SELECTs are never read; they exist only to take the
        // locks.
        l_stmt.execute();
      }
      finally 
      {
        if (l_stmt != null)
        {
          l_stmt.close();
          l_stmt = null;
        }
      }
    }
    catch (SQLException l_se)
    {
      throw new InternalException("BinaryObjectSql:100", l_se); // notranslate
    }
  }

  public JDBCResultSetWrapper getTemporaryDataToDelete(JDBCConnection p_dbcon, Timestamp p_recoveryDays) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL, 
        " STORAGE_STATE = 48"
        + " AND STORAGE_LOCATION <> TEMPORARY_STORAGE_LOCATION " 
        + " AND STORAGE_DATE < ? ",
        new Object[] { p_recoveryDays });
  }

  public JDBCResultSetWrapper getTemporaryDataToDeleteStalled(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL,
        " STORAGE_STATE = 50"
        + " AND STORAGE_LOCATION <> TEMPORARY_STORAGE_LOCATION "
        + " AND STORAGE_DATE < ? ",
        new Object[] {p_timeStall });
  }

  /**
   * BLOB_STATE = 'C' rows match whatever their STORAGE_STATE, because of the parentheses placed
   * around the first test.
   */
  public JDBCResultSetWrapper getBinaryObjectsToDelete(JDBCConnection p_dbcon) throws InternalException
  {
    // note that we do NOT do the date check here for blobs staged-for-deletion
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL,
        " (STORAGE_STATE = 60"
        + " AND BLOB_STATE = 'D') OR BLOB_STATE = 'C' ",
        new Object[] {});
  }

  public JDBCResultSetWrapper getBinaryObjectsToDeleteStalled(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL,
        " STORAGE_STATE = 70"
        + " AND STORAGE_DATE < ? ",
        new Object[] {p_timeStall });
  }

  /**
   * Returns a single -1 row if any blob has a RECOVER_DATE, otherwise an empty result. Only the
   * presence of a row carries meaning.
   */
  public JDBCResultSetWrapper areBinaryObjectsRecoverable(JDBCConnection p_dbcon) throws InternalException
  {
    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;
    try
    {
      l_stmt = p_dbcon.prepareStatement(
          "SELECT TOP 1 -1 FROM XYF_BLOBS WHERE RECOVER_DATE IS NOT NULL");

      l_rset = l_stmt.executeQuery();
      return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
    }
    catch (SQLException l_se)
    {
      try
      {
        if (l_rset != null) { l_rset.close(); }
        if (l_stmt != null) { l_stmt.close(); }
      }
      catch (SQLException l_sqe2) {}

      throw new InternalException("BinaryObjectSql:60", l_se); // notranslate
    }
  }

  public JDBCResultSetWrapper getBinaryObjectForRecovery(JDBCConnection p_dbcon) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL,
        "(STORAGE_STATE = 20"
        + " OR STORAGE_STATE = 40"
        + " OR STORAGE_STATE = 48"
        + ") AND RECOVER_DATE IS NOT NULL ",
        new Object[] {});
  }

  /**
   * BLOB_STATE != 'D' is not true for NULL, so IS NULL is tested separately to keep blobs with no
   * state.
   */
  public JDBCResultSetWrapper areBinaryObjectsMigratable(JDBCConnection p_dbcon, int p_storageLocation) throws InternalException
  {
    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;
    try
    {
      l_stmt = p_dbcon.prepareStatement(
          "SELECT TOP 1 -1 FROM XYF_BLOBS WHERE STORAGE_LOCATION != ? "
          + " AND (BLOB_STATE != 'D' OR "
          + "      BLOB_STATE IS NULL) AND STORAGE_STATE != " + 70);
      l_stmt.setInt(1, p_storageLocation); 
      l_rset = l_stmt.executeQuery();
      return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
    }
    catch (SQLException l_se)
    {
      try
      {
        if (l_rset != null) { l_rset.close(); }
        if (l_stmt != null) { l_stmt.close(); }
      }
      catch (SQLException l_sqe2) {}

      throw new InternalException("BinaryObjectSql:60", l_se); // notranslate
    }
  }

  public JDBCResultSetWrapper getBinaryObjectForMigration(JDBCConnection p_dbcon, int p_storageLocation) throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL,
        "(STORAGE_STATE = 20"
        + " OR STORAGE_STATE = 40"
        + " OR STORAGE_STATE = 48"
        + " OR STORAGE_STATE = 60"
        + ") AND " +
        "STORAGE_LOCATION != ? "
        + " AND (BLOB_STATE != 'D' OR "
        + "      BLOB_STATE IS NULL) ",
        new Object[] { p_storageLocation });
  }
  
  public JDBCResultSetWrapper getBinaryObjectFailedFromOtherThreads(JDBCConnection p_dbcon, Timestamp p_timeStall)
    throws InternalException
  {
    return doSafeBlobQuery(p_dbcon, GET_BINARY_OBJECT_SQL,
        "(STORAGE_STATE = 80"
        + " OR STORAGE_STATE = 90"
        + " OR STORAGE_STATE = 100"
        + " OR STORAGE_STATE = 110"
        + " OR STORAGE_STATE = 120"
        + " OR STORAGE_STATE = 130"
        + " OR STORAGE_STATE = 140"
        + " OR STORAGE_STATE = 150"
        + " OR STORAGE_STATE = 160"
        + " OR STORAGE_STATE = 170"
        + ") AND STORAGE_DATE < ? ",
        new Object[] { p_timeStall });
  }
  
  protected static String GET_BINARY_OBJECT_SQL =
      // This query returns the first blob_id matching the criteria provided
      // here.  To make much less than a tablescan-lock-queue, 
      // we will look for the blob_id matching this criteria, and then get it
      // with the desired lock and criteria. 
      "SELECT TOP 1 BLOB_ID, REF_COUNT, BLOB_SIZE, BLOB_STATE, "
      + "STORAGE_STATE, STORAGE_DATE, DIGEST, STORAGE_LOCATION, "
      + "STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION, TEMPORARY_STORAGE_FILENAME, "
      + "DATA, RECOVER_DATE "
      + "FROM XYF_BLOBS ";

  // This SQL looks for the blob's BLOB_ID, and can be set up to be specific
  // about a desired LOCK and the blob_id found in sub select statement.
  protected static String GET_BINARY_OBJECT_SQL2 =
      "SELECT BLOB_ID, REF_COUNT, BLOB_SIZE, BLOB_STATE, "
      + "STORAGE_STATE, STORAGE_DATE, DIGEST, STORAGE_LOCATION, "
      + "STORAGE_FILENAME, TEMPORARY_STORAGE_LOCATION, TEMPORARY_STORAGE_FILENAME, DATA, RECOVER_DATE "
      + "FROM XYF_BLOBS ";

  /***
   * This method will find a blob_id falling into the 
   * criteria outlined in p_where (plus binds) without locking, then read
   * that row again with an update lock and return a ResultSet containing it.
   * The ResultSet is empty if no blob matches.
   */
  private JDBCResultSetWrapper doSafeBlobQuery(JDBCConnection p_dbcon, 
      String p_select, String p_where, Object[] p_whereBinds) throws InternalException
  {
    PreparedStatement l_pstmt = null;
    ResultSet l_rset = null;
    try
    {
      // Keeps the transaction open so the UPDLOCK taken by the second query holds until the caller
      // commits.
      p_dbcon.setNeedToCommit(true);
      
      // NOLOCK will allow for a read on a locked row (another transaction havin updlock/rowlock)
      // Since we are only looking at the sole row to be selected by the outter query with the updlock,
      // we do not need to worry about being locked here.
      l_pstmt = p_dbcon.prepareStatement(
          "SELECT BLOB_ID FROM XYF_BLOBS WITH (NOLOCK) WHERE " + p_where);
      // Only Integer, String and Timestamp binds are handled; any other type throws
      // InternalException. The first query binds from index 1.
      Object l_bind = null;
      for (int i = 0; i < p_whereBinds.length; i++)
      {
        l_bind = p_whereBinds[i];
        if (l_bind instanceof Integer)
        {
          l_pstmt.setInt(i + 1, ((Integer) l_bind).intValue() );
        }
        else if (l_bind instanceof String)
        {
          l_pstmt.setString(i + 1, (String) l_bind );
        }
        else if (l_bind instanceof Timestamp)
        {
          l_pstmt.setTimestamp(i + 1, (Timestamp) l_bind );
        }
        else 
        {
          throw new InternalException("BinaryObjectSql:439 Unhandled bind object: " 
              + l_bind.getClass().getName());
        }
      }
      l_rset = l_pstmt.executeQuery();
      // With no match the wrapper is built on the first, empty result set, and no lock is taken.
      if ( l_rset.next() )
      {
        int l_blobID = l_rset.getInt(1);
        l_rset.close();
        l_pstmt.close();
        
        // p_where is wrapped in parentheses so an OR inside it cannot widen BLOB_ID = ?.
        // Re-applying it gives an empty result if the row stopped matching after the NOLOCK read.
        l_pstmt = p_dbcon.prepareStatement(p_select
            + " WITH (UPDLOCK) "
            + " WHERE BLOB_ID = ? "
            + " AND ( "
            + p_where
            +" )");
        // BLOB_ID takes index 1, so the p_where binds shift to index 2 onward.
        l_pstmt.setInt(1, l_blobID);
        for (int i = 0; i < p_whereBinds.length; i++)
        {
          l_bind = p_whereBinds[i];
          if (l_bind instanceof Integer)
          {
            l_pstmt.setInt(i + 2, ((Integer) l_bind).intValue() );
          }
          else if (l_bind instanceof String)
          {
            l_pstmt.setString(i + 2, (String) l_bind );
          }
          else if (l_bind instanceof Timestamp)
          {
            l_pstmt.setTimestamp(i + 2, (Timestamp) l_bind );
          }
          else 
          {
            throw new InternalException("BinaryObjectSql:461 Unhandled bind object: " 
                + l_bind.getClass().getName());
          }
        }
        l_rset = l_pstmt.executeQuery();
      }
      
      return p_dbcon.getJDBCResultSetWrapper(l_pstmt, l_rset);
    }
    catch (SQLException l_se)
    {
      // On failure both objects are closed and any close error is dropped, so the original
      // SQLException is what gets wrapped.
      try
      {
        if (l_rset != null) { l_rset.close(); }
        if (l_pstmt != null) { l_pstmt.close(); }
      }
      catch (SQLException l_sqe2) {}

      throw new InternalException("BinaryObjectSql:474", l_se); // notranslate
    }
  }
  
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/BinaryObjectSql.java#2 $");
  }

}

package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.SQLException;

public class RevisionSql extends com.bridelin.fileSystem.sql.RevisionSql
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/RevisionSql.java#1 $");
  }

  /**
   * Returns the version row joined to its blob row for p_fileID at p_revisionID, where -1 selects
   * the highest version. The caller owns the returned wrapper.
   */
  public JDBCResultSetWrapper populateFromDB(JDBCConnection p_dbcon, int p_fileID, int p_revisionID) throws InternalException
  {
    java.sql.PreparedStatement l_stmt = null;
    java.sql.ResultSet l_rset = null;
    java.sql.PreparedStatement l_revStmt = null;
    java.sql.ResultSet l_revRset = null;
    int l_revisionID = p_revisionID;
    if (p_revisionID == -1) // NOTE: get all gets the last revision of the file
    {
      // The CASE turns the null MAX of a file with no versions into 0. The aggregate therefore
      // always yields one row, and the main query then looks up version 0.
      String l_revisionSQL = "SELECT CASE WHEN MAX(XFV2.VERSION) IS NULL THEN 0 ELSE MAX(XFV2.VERSION) END FROM XYF_FILE_VERSIONS XFV2 WHERE XFV2.FILE_ID = ?";
      try
      {
        l_revStmt = p_dbcon.prepareStatement(l_revisionSQL);
        l_revStmt.setInt(1, p_fileID);
        // execute the SQL retrieving the last revision
        l_revRset = l_revStmt.executeQuery();
        if (l_revRset.next())
        {
          l_revisionID = l_revRset.getInt(1);
        }
        // The lookup statement is closed on success, before the main query runs; the catch below
        // covers the failure path.
        l_revRset.close();
        l_revRset = null;
        l_revStmt.close();
        l_revStmt = null;
      }
      catch (java.sql.SQLException l_sqe)
      {
        try
        {
          if (l_revRset != null) l_revRset.close();
          if (l_revStmt != null) l_revStmt.close();
        }
        catch (SQLException l_sqe2)
        {
          // Ignored for ease of programming
        }
        throw new InternalException("RevisionSql:103", l_sqe);
      }
    } //if
    try
    {
      // SQL uses a singular blob for now, will want to use the blob to blob adapter
      // at some later time, but for now just join the two tables... no point in messing with it
      // get the lifecyclestate from the fileversion table for imposed security
      l_stmt = p_dbcon.prepareStatement("SELECT XFV.FILE_VERSION_ID, XFV.CREATION_DATE, XFV.CREATED_BY, XFV.VERSION, XFV.BLOB_ID, " +
          "XB.BLOB_SIZE, XB.DATA, XB.STORAGE_STATE, XB.STORAGE_DATE, XB.STORAGE_LOCATION, XB.STORAGE_FILENAME," +
          "XB.TEMPORARY_STORAGE_LOCATION, XB.TEMPORARY_STORAGE_FILENAME,"
          + "XB.DIGEST, XFV.VER_COMMENT, XB.REF_COUNT, XB.BLOB_STATE, XB.RECOVER_DATE, XFV.LIFECYCLE_STATE " +
          "FROM XYF_FILE_VERSIONS XFV, XYF_BLOBS XB " +
          "WHERE XFV.FILE_ID = ? AND XFV.BLOB_ID = XB.BLOB_ID " +
          "AND XFV.VERSION = ?");

      l_stmt.setInt(1, p_fileID);
      // When no matching version and blob row exists, the result set is simply empty and no
      // exception is raised here.
      l_stmt.setInt(2, l_revisionID);

      l_rset = l_stmt.executeQuery();

      return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
    }
    catch (SQLException l_sqe)
    {
      try
      {
        if (l_rset != null) l_rset.close();
        if (l_stmt != null) l_stmt.close();
      }
      catch (SQLException l_sqe2)
      {
        // Ignored for ease of programming
      }

      throw new InternalException("RevisionSql:90", l_sqe);
    }
  }

} //class RevisionSql

/*
 * Wraps a JDBC result set for SQL Server and keeps the connection it was created from. Timestamp
 * reads use that connection's GMT calendar, and a binary-object column becomes a handle bound to
 * the same connection.
 */
package com.bridelin.common.dbConnect.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.DBBinaryObjectStorage;
import com.bridelin.common.dbConnect.JDBCResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Microsoft SQL Server specific result set
 *
 * @version $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/mssql/MssqlJDBCResultSet.java#1 $
 */
public class MssqlJDBCResultSet extends JDBCResultSet
  {

  private MssqlJDBCConnection m_dbcon;

  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/mssql/MssqlJDBCResultSet.java#1 $");
    }

  public DBBinaryObjectStorage getDBBinaryObjectStorage(int columnIndex) throws SQLException
    {
    // The column holds an integer id rather than the bytes. MssqlBlob pairs that id with the
    // connection to reach the stored data.
    int l_blobID = m_rset.getInt(columnIndex);
    return new MssqlBlob(m_dbcon, l_blobID);
    }

  public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
    // The calendar tells the driver which zone the stored value is in, instead of the JVM default
    // zone.
    return m_rset.getTimestamp(columnIndex, m_dbcon.getGMTCalendar());
    }

  public Timestamp getTimestamp(String columnName) throws SQLException
    {
    return m_rset.getTimestamp(columnName, m_dbcon.getGMTCalendar());
    }

  protected MssqlJDBCResultSet(MssqlJDBCConnection p_dbcon, ResultSet p_rset)
    {
    super(p_rset);
    m_dbcon = p_dbcon;
    }

  }

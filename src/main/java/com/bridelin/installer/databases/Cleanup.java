package com.bridelin.installer.databases;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.SqlTable;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Repair passes over a docstore schema, run for one target virtual server.
 */
public abstract class Cleanup
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/Cleanup.java#1 $");
    }

  /**
   * The virtual server a pass works on, by its XY_VIRTUAL_SERVERS id.
   */
  public static class VirtualServer
    {
    private int m_id;

    public VirtualServer(int p_id)
      {
      m_id = p_id;
      }

    public int getID()
      {
      return m_id;
      }
    }

  protected VirtualServer m_targetVirtualServer;

  /**
   * Sets the size of every file of the virtual server to that of its latest version's blob.
   */
  public void fixFileSizes(Connection p_dbcon, int p_virtualServerID) throws SQLException
    {
    m_targetVirtualServer = new VirtualServer(p_virtualServerID);
    fixWholeTreeFiles(p_dbcon);
    }

  protected abstract void fixWholeTreeFiles(Connection p_dbcon) throws SQLException;

  /**
   * Runs p_updateSql, whose WHERE clause is open for more conditions, once per range of
   * p_batchSize key values of p_table, committing after each range.
   */
  protected void batchUpdate(Connection p_dbcon, String p_updateSql, SqlTable p_table, int p_batchSize, Column p_batchKey)
    throws SQLException
    {
    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;
    long l_min;
    long l_max;
    try
      {
      l_stmt = p_dbcon.prepareStatement("SELECT MIN(" + p_batchKey.getName() + "), MAX(" + p_batchKey.getName()
        + ") FROM " + p_table.getName());
      l_rset = l_stmt.executeQuery();
      l_rset.next();
      l_min = l_rset.getLong(1);
      if (l_rset.wasNull())
        {
        return;
        }
      l_max = l_rset.getLong(2);
      l_rset.close();
      l_rset = null;
      l_stmt.close();

      l_stmt = p_dbcon.prepareStatement(p_updateSql + " AND " + p_batchKey.getName() + " >= ? AND "
        + p_batchKey.getName() + " < ?");
      for (long l_low = l_min; l_low <= l_max; l_low += p_batchSize)
        {
        l_stmt.setLong(1, l_low);
        l_stmt.setLong(2, l_low + p_batchSize);
        l_stmt.executeUpdate();
        p_dbcon.commit();
        }
      }
    finally
      {
      if (l_rset != null)
        {
        l_rset.close();
        }
      if (l_stmt != null)
        {
        l_stmt.close();
        }
      }
    }
  }

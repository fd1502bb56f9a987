package com.bridelin.installer.install;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.PrimaryKeyConstraint;
import com.bridelin.common.dbAbstract.ReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Installs one schema: drops what an earlier install left, then creates the tables, indexes,
 * keys and procedures of the current version through the database's TableHandler, grants
 * execute on the procedures to the application login, and analyzes.
 */
public abstract class Installer
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/install/Installer.java#1 $");
    }

  public static final int MAJOR_VERSION = 7;
  public static final int MINOR_VERSION = 2;
  public static final int PATCH_VERSION = 96;

  protected Installer(DatabaseInfoImpl p_dbInfo)
    {
    m_dbInfo = p_dbInfo;
    }

  /**
   * @return the schema's tables
   */
  public abstract SqlTable[] getTables();

  /**
   * @return the CREATE PROCEDURE statements, by procedure name
   */
  public abstract Map<String, String> getCreatePackageBodiesSql();

  /**
   * @return the DROP PROCEDURE statements, by procedure name
   */
  public abstract Map<String, String> getDropPackageBodiesSql();

  /**
   * Runs the whole install on an owner connection and commits it.
   */
  public void install() throws BridelinException
    {
    Connection l_dbcon = m_dbInfo.createConnection();
    try
      {
      install(l_dbcon);
      l_dbcon.commit();
      }
    catch (SQLException l_sqe)
      {
      throw new InstallModelException("Installer:70", l_sqe);
      }
    finally
      {
      try
        {
        l_dbcon.close();
        }
      catch (SQLException l_sqe)
        {
        // the install is committed or failed already
        }
      }
    }

  protected void install(Connection p_dbcon) throws BridelinException, SQLException
    {
    TableHandler l_handler = m_dbInfo.getTableHandler();
    SqlTable[] l_tables = getTables();
    Statement l_stmt = p_dbcon.createStatement();
    try
      {
      // A missing procedure raises the same "does not exist" error as a missing table.
      for (String l_sql : getDropPackageBodiesSql().values())
        {
        executeDrop(l_stmt, l_sql, false);
        }
      // A table goes after every table whose keys reference it, as SQL Server refuses to drop a
      // referenced table.
      List<SqlTable> l_left = new ArrayList<SqlTable>(Arrays.asList(l_tables));
      while (!l_left.isEmpty())
        {
        SqlTable l_table = l_left.get(0);
        for (SqlTable l_candidate : l_left)
          {
          if (!isReferenced(l_candidate, l_left))
            {
            l_table = l_candidate;
            break;
            }
          }
        l_left.remove(l_table);
        for (Index l_index : l_table.getIndexes())
          {
          if (!(l_index instanceof PrimaryKeyConstraint))
            {
            executeDrop(l_stmt, l_handler.getDropStatement(l_index, l_table), true);
            }
          }
        executeDrop(l_stmt, l_handler.getDropTableStatement(l_table), false);
        }

      for (SqlTable l_table : l_tables)
        {
        TableHandler l_tableHandler = getTableHandler(l_table);
        execute(l_stmt, l_tableHandler.getCreateStatement(l_table, MAJOR_VERSION, MINOR_VERSION, PATCH_VERSION));
        for (Index l_index : l_table.getIndexes())
          {
          execute(l_stmt, l_tableHandler.getCreateIndexStatement(l_index, l_table, null));
          }
        }
      for (SqlTable l_table : l_tables)
        {
        for (ReferenceKeyConstraint l_key : l_table.getKeys())
          {
          execute(l_stmt, l_handler.getCreateReferenceKeyConstraintStatement(l_key, l_table));
          }
        }
      for (String l_sql : getCreatePackageBodiesSql().values())
        {
        execute(l_stmt, l_sql);
        }
      }
    finally
      {
      l_stmt.close();
      }
    if (!getCreatePackageBodiesSql().isEmpty())
      {
      m_dbInfo.executeGrantPermissions(p_dbcon, m_dbInfo.getUsername().getValue());
      }
    m_dbInfo.analyze(p_dbcon);
    }

  /**
   * @return the handler that writes the DDL creating p_table and its indexes: the schema's own,
   * unless an installer places the table elsewhere
   */
  protected TableHandler getTableHandler(SqlTable p_table) throws NoValueException
    {
    return m_dbInfo.getTableHandler();
    }

  private static boolean isReferenced(SqlTable p_table, List<SqlTable> p_tables)
    {
    for (SqlTable l_other : p_tables)
      {
      for (ReferenceKeyConstraint l_key : l_other.getKeys())
        {
        if (l_other != p_table && p_table.getName().equals(l_key.getReferencedTable()))
          {
          return true;
          }
        }
      }
    return false;
    }

  private void execute(Statement p_stmt, String p_sql) throws InstallModelException
    {
    try
      {
      p_stmt.execute(p_sql);
      }
    catch (SQLException l_sqe)
      {
      throw new InstallModelException("Installer:176", p_sql, l_sqe);
      }
    }

  /**
   * Runs a drop, passing over the errors the database raises for something that is not there.
   */
  private void executeDrop(Statement p_stmt, String p_sql, boolean p_isIndex) throws InstallModelException
    {
    try
      {
      p_stmt.execute(p_sql);
      }
    catch (SQLException l_sqe)
      {
      boolean l_ok = p_isIndex ? m_dbInfo.isSQLExceptionOKDuringDropIndexes(l_sqe)
        : m_dbInfo.isSQLExceptionOKDuringDropTables(l_sqe);
      if (!l_ok)
        {
        throw new InstallModelException("Installer:195", p_sql, l_sqe);
        }
      }
    }

  protected DatabaseInfoImpl m_dbInfo;
  }

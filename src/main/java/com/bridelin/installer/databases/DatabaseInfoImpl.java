package com.bridelin.installer.databases;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.api.ObservableString;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.storageServer.api.installer.CanNotConnectException;
import com.bridelin.storageServer.api.installer.InstallModel;
import com.bridelin.storageServer.api.installer.JDBCDriverNotFoundException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Settings of one database schema to install or upgrade: driver class, application login, and
 * the database-specific hooks the installer and upgraders run.
 */
public abstract class DatabaseInfoImpl
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/DatabaseInfoImpl.java#1 $");
    }

  public DatabaseInfoImpl(InstallModel p_parent)
    {
    m_parent = p_parent;
    }

  public InstallModel getInstallModel()
    {
    return m_parent;
    }

  /**
   * Messages of the install go to the install model.
   */
  public InstallModel getAnnouncer()
    {
    return m_parent;
    }

  public int getDatabaseType()
    {
    return m_databaseType;
    }

  public ObservableString getSettableDriverClassName()
    {
    return m_driverClassName;
    }

  public String getDriverClassName() throws NoValueException
    {
    return m_driverClassName.getValue();
    }

  /**
   * The application login, used by the server at run time.
   */
  public ObservableString getUsername()
    {
    return m_username;
    }

  public ObservableString getPassword()
    {
    return m_password;
    }

  /**
   * Loads the driver class so DriverManager can hand out its connections.
   */
  public void ensureJDBCDriverLoads() throws NoValueException, JDBCDriverNotFoundException
    {
    try
      {
      Class.forName(getDriverClassName());
      }
    catch (ClassNotFoundException l_cnfe)
      {
      throw new JDBCDriverNotFoundException("DatabaseInfoImpl:84", l_cnfe);
      }
    }

  /**
   * Binds a Unicode string; the SQL Server driver sends string parameters as Unicode.
   */
  public void setUTF8String(PreparedStatement p_stmt, int p_index, String p_value) throws SQLException
    {
    p_stmt.setString(p_index, p_value);
    }

  /**
   * Every setting an install needs has a value, and the driver loads.
   */
  public void validateReadyToInstall() throws BridelinException
    {
    getJDBCURL();
    m_username.getValue();
    m_password.getValue();
    ensureJDBCDriverLoads();
    }

  /**
   * The driver must load before a connection is tried.
   */
  public void tryConnect() throws BridelinException
    {
    ensureJDBCDriverLoads();
    }

  /**
   * Builds the database's statistics; the install finishes with it, the upgrades do not call it.
   */
  public void analyze(Connection p_dbcon) throws SQLException
    {
    analyzeDatabase(p_dbcon);
    }

  public abstract void validateReadyToUpgrade() throws BridelinException;

  public abstract String getJDBCURL() throws NoValueException;

  /**
   * @return a connection of the schema owner, auto-commit off
   */
  public abstract Connection createConnection() throws NoValueException, CanNotConnectException, JDBCDriverNotFoundException;

  /**
   * @return a connection of the application login, auto-commit off
   */
  public abstract Connection createNonPrivilegedConnection() throws NoValueException, CanNotConnectException, JDBCDriverNotFoundException;

  public abstract TableHandler getTableHandler() throws NoValueException;

  public abstract void executeGrantPermissions(Connection p_filesDBCon, String p_username) throws SQLException;

  public abstract boolean isSQLExceptionOKDuringDropTables(SQLException p_sqe);

  public abstract boolean isSQLExceptionOKDuringDropIndexes(SQLException p_sqe);

  public abstract boolean isSQLExceptionOKDuringCreateUpgradeRestartTable(SQLException p_sqe);

  public abstract String getVarcharStmtParam(Column p_column);

  public abstract String getStringConcatOp();

  protected abstract void analyzeDatabase(Connection p_dbcon) throws SQLException;

  /**
   * A database type code; 2 is SQL Server.
   */
  protected int m_databaseType;

  private InstallModel m_parent;
  private ObservableString m_driverClassName = new ObservableString();
  private ObservableString m_username = new ObservableString();
  private ObservableString m_password = new ObservableString();
  }

package com.bridelin.installer.databases.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.api.ObservableString;
import com.bridelin.common.api.BridelinException;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.StringColumn;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.databases.HasDatabaseOwner;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.storageServer.api.installer.CanNotConnectException;
import com.bridelin.storageServer.api.installer.InstallModel;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.storageServer.api.installer.JDBCDriverNotFoundException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/mssql/MSSQLDatabaseInfoImpl.java#1 $
 */
public abstract class MSSQLDatabaseInfoImpl extends DatabaseInfoImpl implements HasDatabaseOwner
{
  /**
   * Presets jTDS as the default driver class; type code 2 marks SQL Server.
   */
  public MSSQLDatabaseInfoImpl(InstallModel p_parent)
  {
    super(p_parent);
    getSettableDriverClassName().setDefault("net.sourceforge.jtds.jdbc.Driver");
    m_databaseType = 2; // Microsoft SQL Server
  }

  // HasDatabaseOwner interface let's our TableCreators do different things
  // depending on if they are connecting with the DBA account or WFS owner
  public ObservableString getDatabaseOwnerUsername()
  {
    return m_ownerUsername;
  }

  public ObservableString getDatabaseOwnerPassword()
  {
    return m_ownerPassword;
  }

  /**
   * Both checks run on the owner connection, and either one failing stops the install with a
   * message key. Auto-commit is off, so the rollback before close discards the probe table.
   */
  public void validateReadyToInstall() throws BridelinException
  {
    super.validateReadyToInstall();
    Connection l_dbcon = null;

    try
    {
      l_dbcon = createConnection();
      try
      {
        if (!isDbCaseSensitive(l_dbcon))
        {
          throw new InstallModelException("MSSQLDatabaseInfoImpl:79", "DATABASE_NOT_CASE_SENSITIVE");
        }
        if (!isDbReadCommittedSnapshot(l_dbcon))
        {
          throw new InstallModelException("MSSQLDatabaseInfoImpl:83", "DATABASE_NOT_READ_COMMITTED_SNAPSHOT");
        }
      }
      finally
      {
        if (l_dbcon != null)
        {
          l_dbcon.rollback();
          l_dbcon.close();
        }
      }

    }
    catch (SQLException l_sqe)
    {
      throw new InstallModelException("MSSQLDatabaseInfoImpl:84", l_sqe);
    }
    catch (IOException l_ioe)
    {
      throw new InstallModelException("MSSQLDatabaseInfoImpl:86", l_ioe);
    }

  }

  /**
   * An upgrade must meet the same case-sensitivity and snapshot rules as a fresh install.
   */
  public void validateReadyToUpgrade() throws BridelinException
  {
    validateReadyToInstall();
  } //validateReadyToUpgrade()

  public void tryConnect() throws BridelinException
  {
    super.tryConnect();

    Connection l_conn = null;
    try
    {
      try
      {
        getAnnouncer().announceShowMessage("ATTEMPTING_TO_CONNECT", new String[]
        {
          getJDBCURL(),
          getUsername().getValue()
        }, null);
        // Uses the runtime account, not the owner, so this proves the application login works. The
        // rollback before close is needed because auto-commit is off.
        l_conn = createNonPrivilegedConnection();
        getAnnouncer().announceShowMessage("CONNECTION_SUCCESSFUL", null);
      }
      finally
      {
        if (l_conn != null)
        {
          l_conn.rollback();
          l_conn.close();
        }
      }
    }
    catch (SQLException l_sqe)
    {
      // Report the failure as a CanNotConnectException carrying only the message
      throw new CanNotConnectException("DatabaseInfoImpl:143", l_sqe.getMessage());
    } //try/catch

  } //tryConnect()

  /**
   * Same as createConnection: owner username and owner password, auto-commit off.
   */
  public Connection createOwnerConnection() throws NoValueException, CanNotConnectException, JDBCDriverNotFoundException
  {
    return createConnection();
  } //createOwnerConnection()

  public Connection createConnection() throws NoValueException, CanNotConnectException, JDBCDriverNotFoundException
  {

    ensureJDBCDriverLoads();

    try
    {
      // The owner username defaults to "sa".
      Connection l_return = DriverManager.getConnection(getJDBCURL(), getDatabaseOwnerUsername().getValue(),
        m_ownerPassword.getValue());
      l_return.setAutoCommit(false);
      return l_return;
    }
    catch (SQLException l_se)
    {
      throw new CanNotConnectException("MSSQLDatabaseInfoImpl:110", l_se);
    } //try/catch

  } //createConnection()

  public Connection createNonPrivilegedConnection() throws NoValueException, CanNotConnectException, JDBCDriverNotFoundException
  {

    ensureJDBCDriverLoads();

    try
    {
      Connection l_return = DriverManager.getConnection(getJDBCURL(), getUsername().getValue(),
        getPassword().getValue());
      // Auto-commit is off on every connection made here, so callers must commit or roll back.
      l_return.setAutoCommit(false);
      return l_return;
    }
    catch (SQLException l_se)
    {
      throw new CanNotConnectException("MSSQLDatabaseInfoImpl:158", l_se);
    } //try/catch

  } //createNonPrivilegedConnection()

  public ObservableString getEnteredJDBCURL()
  {
    return m_jdbcURL;
  } //getEnteredJDBCURL()

  public void setJDBCURL(String p_jdbcURL)
  {
    m_jdbcURL.setValue(p_jdbcURL);
  } //setJDBCURL()

  public String getJDBCURL() throws NoValueException
  {
    return getEnteredJDBCURL().getValue();
  } //getJDBCURL()

  public ObservableString getTableFilegroup()
  {
    return m_tableFilegroup;
  }

  public ObservableString getIndexFilegroup()
  {
    return m_indexFilegroup;
  }

  public TableHandler getTableHandler() throws NoValueException
  {
    return new MssqlTableHandler(m_tableFilegroup.getValue(), m_indexFilegroup.getValue());
  } //getTableHandler()

  /**
   * Grants the given account execute rights on XYF_BLOB_WRITE and XYF_PERMISSIONS through the
   * files database connection.
   */
  public void executeGrantPermissions(Connection p_filesDBCon, String p_username) throws SQLException
  {
    Statement l_permstmt = p_filesDBCon.createStatement();
    try
    {
      l_permstmt.execute("GRANT EXECUTE ON XYF_BLOB_WRITE TO " + p_username);
      l_permstmt.execute("GRANT EXECUTE ON XYF_PERMISSIONS TO " + p_username);
    }
    finally
    {
      l_permstmt.close();
    }
    l_permstmt = null;
  }

  public boolean isSQLExceptionOKDuringDropTables(SQLException p_sqe)
  {
    return (p_sqe.getErrorCode() == 3701); // Raised in MSSQL when dropping a table that doesn't exist.
  }

  public boolean isSQLExceptionOKDuringDropIndexes(SQLException p_sqe)
  {
    return ((p_sqe.getErrorCode() == 3701) // Raised in MSSQL when dropping a table that doesn't exist.
      || (p_sqe.getErrorCode() == 3728)); // This exception takes place when index does not exist
  }

  /**
   * An existing table counts as success, so a rerun can create the restart table again.
   */
  public boolean isSQLExceptionOKDuringCreateUpgradeRestartTable(SQLException p_sqe)
  {
    return (("42S01".equals(p_sqe.getSQLState())) // From SQL State Code
      || (2714 == p_sqe.getErrorCode())); // From SQL Server error code
  }

  public String getVarcharStmtParam(Column p_column)
  {
    // A non-UTF8 string column wraps the bind in a CAST to the column's size, so size 100 gives "
    // CAST(? AS VARCHAR(100)) ". UTF8 columns and non-string columns get a bare "?".
    if( p_column instanceof StringColumn )
    {
      StringColumn l_stringColumn = (StringColumn)p_column;
      if(!l_stringColumn.isUTF8())
        return " CAST(? AS VARCHAR(" + l_stringColumn.getSize() + ")) ";
    }
    return "?";
  }

  public String getStringConcatOp()
  {
    // T-SQL joins strings with "+", as the path range query in DirectorySql relies on.
    return "+";
  }

  protected void analyzeDatabase(Connection p_dbcon) throws SQLException
  {
    // The commit before keeps pending work out of the statistics call, and the commit after keeps
    // what it built. sp_createstats is the SQL Server procedure that creates column statistics.
    p_dbcon.commit();
    PreparedStatement l_stmt = p_dbcon.prepareCall("{CALL sp_createstats}");
    l_stmt.execute();
    l_stmt.close();
    p_dbcon.commit();
  } //analyzeDatabase()

  /**
   * Return true if there is a table with a matching name in the database schema.
   * This case sensitive comparison is currently only intended to be used with upper case names.
   */
  protected boolean doesSchemaContainTable(String p_tableName, Connection p_connection) throws InstallModelException
  {
    java.sql.ResultSet l_rset   = null;
    java.sql.PreparedStatement l_stmt    = null;
    try
    {
      l_stmt = p_connection.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?");

      l_stmt.setString(1,p_tableName);
      l_rset = l_stmt.executeQuery();

      boolean l_found = l_rset.next();
      l_rset.close();
      l_stmt.close();
      return l_found;
    }
    catch (SQLException l_sqe)
    {
      try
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
      catch (SQLException l_sqe2)
      {
        // Ignored for ease of programming
      }
      throw new InstallModelException("MSSQLDatabaseInfoImpl:182", l_sqe);
    }
  }

  /**
   * Creates a scratch table, inserts "Hello World!", then looks it up as typed, in upper case and
   * in lower case. A hit on either changed-case form means comparisons ignore case, so false is
   * returned. The leading commit keeps the rollback in the finally from undoing earlier work, and
   * that rollback also drops the scratch table.
   */
  private boolean isDbCaseSensitive(Connection p_dbcon) throws SQLException, IOException
  {
    final String l_tableName = "BRIDELIN_CASE_TEST";
    final String l_columnName = "TEST";
    final String l_helloWorld = "Hello World!";

    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;

    p_dbcon.commit();

    try
    {
      l_stmt = p_dbcon.prepareStatement("CREATE TABLE " + l_tableName + " ( " + l_columnName + " VARCHAR(100))");
      l_stmt.execute();
      l_stmt.close();
      l_stmt = p_dbcon.prepareStatement("INSERT INTO " + l_tableName +
        " ( " + l_columnName + " ) " + " VALUES ( '" + l_helloWorld + "' ) ");
      l_stmt.execute();
      l_stmt.close();

      // Assume that if the database is case-sensitive, we'll be able to do these tests
      for (int i = 0; i < 3; i++)
      {
        String l_lookFor;
        switch (i)
        {
          case 1:
            l_lookFor = l_helloWorld.toUpperCase();
            break;
          case 2:
            l_lookFor = l_helloWorld.toLowerCase();
            break;
          // 0
          default:
            l_lookFor = l_helloWorld;
        }
        l_stmt = p_dbcon.prepareStatement("SELECT " + l_columnName + " FROM " +
          l_tableName + " WHERE " + l_columnName + " = ? ");
        l_stmt.setString(1, l_lookFor);
        l_rset = l_stmt.executeQuery();
        boolean l_foundRow = l_rset.next();
        l_rset.close();
        l_stmt.close();

        // Case 1 runs on into case 2, which tests the same flag again, so the result is the same.
        switch (i)
        {
          case 1:
            if (l_foundRow)
            {
              return false;
            }
          case 2:
            if (l_foundRow)
            {
              return false;
            }
            break;
          default:
            // The original string was just inserted, so it must be found.
            if (!l_foundRow)
            {
              throw new IOException("INSERTION FAILURE");
            }
            break;
        }
      } // since nothing was found that proves that db is not CS, return true

      return true;

    }
    finally
    {
      // Roll back your changes, even if you weren't able to generate a definitive answer (note this
      // would roll back changes made by anyone else doing schema work on the system -- but they'd
      // just have to repeat it.  Maybe this should just be done on the system DB if such is available.)
      p_dbcon.rollback();
    }
  } //isDbCaseSensitive()


  /**
   * Returns true if READ_COMMITTED_SNAPSHOT is switched on for the current database.
   */
  private boolean isDbReadCommittedSnapshot(Connection p_dbcon) throws SQLException, IOException
  {

    PreparedStatement l_stmt = null;
    ResultSet l_rset = null;

    // Start from a clean slate
    p_dbcon.commit();

    try
    {
      // db_name() limits the check to the database this connection is using.
      l_stmt = p_dbcon.prepareStatement("SELECT name FROM sys.databases where is_read_committed_snapshot_on=1 and name=db_name()");
      l_rset = l_stmt.executeQuery();
      boolean l_foundRow = l_rset.next();
      l_rset.close();
      l_stmt.close();

      return l_foundRow;
    }
    finally
    {
      // Roll back your changes, even if you weren't able to generate a definitive answer (note this
      // would roll back changes made by anyone else doing schema work on the system -- but they'd
      // just have to repeat it.  Maybe this should just be done on the system DB if such is available.)
      p_dbcon.rollback();
    }
  } //isDbReadCommittedSnapshot()


  private ObservableString m_jdbcURL = new ObservableString();
  /**
   * The owner account does schema work; the runtime account comes from getUsername() and
   * getPassword().
   */
  private ObservableString m_ownerUsername = new ObservableString("sa"); // default to Sys Admin acct
  private ObservableString m_ownerPassword = new ObservableString();
  /**
   * Both filegroups default to "DEFAULT" and go to MssqlTableHandler as entered.
   */
  private ObservableString m_tableFilegroup = new ObservableString("DEFAULT");
  private ObservableString m_indexFilegroup = new ObservableString("DEFAULT");

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/mssql/MSSQLDatabaseInfoImpl.java#1 $");
  }
}

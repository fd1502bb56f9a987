package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema72Upgrader;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * MSSQL-specific steps for the 7.2 docstore upgrade, including rebuilding the XYF_PERMISSIONS
 * procedure and granting execute on it.
 */
public class MSSQLCoreDocstoreSchema72Upgrader extends CoreDocstoreSchema72Upgrader
{

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema72Upgrader.java#1 $");
  }

  public MSSQLCoreDocstoreSchema72Upgrader(DocstoreInfo p_dbInfo)
  {
    super(p_dbInfo);
  }

  @Override
  public Installer getInstaller()
  {
    return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo)getDatabaseInfo());
  }

  /**
   * Drop the stats, modify the columns, recreate the stats.
   * 
   * Runs alter statements to upgrade the log user id columns to nvarchar. Statistics also need to be removed before
   * alter is run, and re-created after the alter statement.
   */
  public void stepUpgradeLogColumns() throws SQLException, InstallModelException, NoValueException
  {
    // Dropping and re-creating statistics may fail without effect. Only the ALTER statements abort
    // the step, and the second column is handled only after the first ALTER succeeded.
    try
    {
      getPreparedStatement("DROP STATISTICS XYF_LOGS.ACCESSING_USER_ID").execute();
    }
    catch (SQLException l_sqe) {}

    getPreparedStatement("ALTER TABLE XYF_LOGS ALTER COLUMN ACCESSING_USER_ID NVARCHAR(200)").execute();

    try
    {
      getPreparedStatement("CREATE STATISTICS ACCESSING_USER_ID ON XYF_LOGS(ACCESSING_USER_ID)").execute();
    }
    catch (SQLException l_sqe) {}


    try
    {
      getPreparedStatement("DROP STATISTICS XYF_LOGS.OWNER_USER_ID").execute();
    }
    catch (SQLException l_sqe) {}

    getPreparedStatement("ALTER TABLE XYF_LOGS ALTER COLUMN OWNER_USER_ID NVARCHAR(200)").execute();

    try
    {
      getPreparedStatement("CREATE STATISTICS OWNER_USER_ID ON XYF_LOGS(OWNER_USER_ID)").execute();
    }
    catch (SQLException l_sqe) {}
    
  }


  /**
    * Step for upgrading the XYF_PERMISSIONS stored procedure.
    *
    * Retrieves the drop and create package body SQL for the permissions procedure from the installer and
    * runs them with plain statements on the connection.
    */

  public void stepRecreatePermissionsProcedure() throws InstallModelException, NoValueException, SQLException
  {
    Statement l_dropStmt = null;
    Statement l_createStmt = null;
    try
    {
      Installer l_install = getInstaller();

      // get the drop SQL
      String l_dropSql = l_install.getDropPackageBodiesSql().get("XYF_PERMISSIONS");

      // The drop runs first so the create does not meet an existing procedure. If the drop throws,
      // the create is never attempted.
      l_dropStmt = getConnection().createStatement();
      l_dropStmt.execute(l_dropSql);

      // get the create SQL
      String l_createSql = l_install.getCreatePackageBodiesSql().get("XYF_PERMISSIONS");

      l_createStmt = getConnection().createStatement();
      l_createStmt.execute(l_createSql);
    }
    finally
    {
      // Both statements are closed here whether the steps succeed or throw.
      if(l_dropStmt != null) l_dropStmt.close();
      if(l_createStmt != null) l_createStmt.close();
    }
  }

  /**
    * Grants execute permission on the XYF_PERMISSIONS procedure to the database user.
    *
    * @throws com.bridelin.storageServer.api.installer.InstallModelException
    * @throws com.bridelin.common.api.NoValueException
    * @throws java.sql.SQLException
    *
    */
  public void stepGrantExecuteForPermissionsProcedure() throws InstallModelException, NoValueException, SQLException
  {
    // A GRANT target is an identifier and cannot be a bind parameter, so the username is spliced
    // into the SQL text.
    String l_sql = "GRANT EXECUTE ON XYF_PERMISSIONS TO " + getDatabaseInfo().getUsername();

    getPreparedStatement(l_sql).execute();
  }

  /*
   * MSSQL-only variant of stepRecreatePermissionsProcedure.
   */
  public void stepRecreatePermissionsProcedureMssqlOnly() throws InstallModelException, NoValueException, SQLException
  {
    // Delegates unchanged, with the same drop-then-create behavior.
    stepRecreatePermissionsProcedure();
  }

  /*
   * MSSQL-only variant of stepGrantExecuteForPermissionsProcedure.
   */
  public void stepGrantExecuteForPermissionsProcedureMssqlOnly() throws InstallModelException, NoValueException, SQLException
  {
    stepGrantExecuteForPermissionsProcedure();
  }



  /**
    * Generates like clause that checks whether PRINCIPAL_ID is like a supplied parameter.
    */
  protected String getPrincipalLookupLikeWhere(boolean p_isBeginsWithBind)
  {
    StringBuffer l_return = new StringBuffer();

    // The clause begins with AND, so it must follow an existing WHERE condition.
    l_return.append("AND PRINCIPAL_ID LIKE ");

    // When false, this is a contains match: binding 'ab' matches 'xaby'. When true, it matches
    // only values starting with 'ab', e.g. 'abc' but not 'xab'. Exactly one parameter is bound
    // either way.
    if(!p_isBeginsWithBind) l_return.append("'%' + ");

    l_return.append("? + '%' ");

    return l_return.toString();
  }


}

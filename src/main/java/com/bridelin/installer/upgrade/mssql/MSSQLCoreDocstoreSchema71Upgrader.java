/*
 * Handles the SQL Server part of the docstore schema 7.1 upgrade. The main step converts
 * XYF_LOGS.ACCESSING_USER_ID and then OWNER_USER_ID to NVARCHAR(200), wrapping each ALTER in
 * dropping and recreating that column's statistics. Failures of the statistics statements are
 * swallowed, while a failing ALTER propagates and stops the step. If the first ALTER fails, the
 * second column is left untouched.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema71Upgrader;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.SQLException;

public class MSSQLCoreDocstoreSchema71Upgrader extends CoreDocstoreSchema71Upgrader
{

  public MSSQLCoreDocstoreSchema71Upgrader(DocstoreInfo p_dbInfo)
  {
    super(p_dbInfo);
  }

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema71Upgrader.java#1 $");
  }

  @Override
  public Installer getInstaller()
  {
    return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo)getDatabaseInfo());
  }
  /**
   * Runs alter statements to upgrade the log user id columns to nvarchar. Statistics also need to be removed before
   * alter is run, and re-created after the alter statement.
   */
  public void stepUpgradeLogColumns() throws SQLException, InstallModelException, NoValueException
  {
    try
    {
      // Any SQLException from the drop is ignored, for example when the statistics do not exist,
      // so the ALTER still runs.
      getPreparedStatement("DROP STATISTICS XYF_LOGS.ACCESSING_USER_ID").execute();
    }
    catch (SQLException l_sqe) {}

    // This ALTER is not wrapped; if it throws, the method ends here and the OWNER_USER_ID column
    // is never altered.
    getPreparedStatement("ALTER TABLE XYF_LOGS ALTER COLUMN ACCESSING_USER_ID NVARCHAR(200)").execute();

    try
    {
      // Recreates the statistics under the column's own name; a failure here is ignored and leaves
      // the column without them.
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
}

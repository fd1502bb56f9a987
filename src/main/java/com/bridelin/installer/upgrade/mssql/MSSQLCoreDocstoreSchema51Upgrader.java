/*
 * Adapts the docstore schema 5.1 upgrade to SQL Server by giving it the SQL Server installer and
 * an ESCAPE clause that makes backslash the LIKE escape character.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema51Upgrader;
import com.bridelin.storageServer.api.installer.DocstoreInfo;

public class MSSQLCoreDocstoreSchema51Upgrader extends CoreDocstoreSchema51Upgrader
{

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema51Upgrader.java#1 $");
  }
  public MSSQLCoreDocstoreSchema51Upgrader(DocstoreInfo p_dbInfo)
  {
    super(p_dbInfo);
  }

  @Override
  public Installer getInstaller()
  {
    return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo) getDatabaseInfo());
  }

  @Override
  protected String getEscapeString()
  {
    // The Java literal "\\" is a single backslash, so the SQL reads ESCAPE '\'; the padding spaces
    // let it sit between other clauses.
    return " ESCAPE '\\' ";
  }
  
}

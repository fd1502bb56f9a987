/*
 * Adds the SQL Server step of the global schema 4.3 upgrade, which gives XY_PROPERTY_DEFINITIONS a
 * VALIDATOR_CLASS column, and supplies the SQL Server global schema installer.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema43Upgrader;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;

public class MSSQLCoreGlobalSchema43Upgrader extends CoreGlobalSchema43Upgrader
{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema43Upgrader.java#1 $");
    }

    public MSSQLCoreGlobalSchema43Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }

    /**
     * The column is declared NULL so that existing property definition rows can take it without a
     * default value.
     */
    public void stepAddValidatorColumn() throws Exception
    {
        // Create validator class column within table metadata
        getPreparedStatement("ALTER TABLE XY_PROPERTY_DEFINITIONS ADD VALIDATOR_CLASS"
                + " NVARCHAR(200) NULL ").execute();
    }
    public Installer getInstaller()
    {
       // The cast holds only while getDatabaseInfo returns the GlobalSchemaInfo given to the
       // constructor.
       return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo)getDatabaseInfo());
    }
}

package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema60Upgrader;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;

/**
 * This is the MS SQL class for handling updates from 6.0. Where needed it handles MS SQL 
 * specific upgrading logic and for everything else it calls up to CoreGlobalSchema60Upgrader
 */
public class MSSQLCoreGlobalSchema60Upgrader extends CoreGlobalSchema60Upgrader
{

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema60Upgrader.java#1 $");
    }
    
    public MSSQLCoreGlobalSchema60Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }
    
    /**
     * This class overrides only this method. It returns the MS SQL installer built over this
     * upgrader's database info and leaves every step to CoreGlobalSchema60Upgrader.
     */
    public Installer getInstaller()
    {
        return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo)getDatabaseInfo());
    }

}

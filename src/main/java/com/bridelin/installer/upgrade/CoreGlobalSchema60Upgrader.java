package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;

/**
 * The 6.0 global schema upgrade. The table model dates nothing of the global schema to 6.0, and
 * its SQL Server subclass has no steps of its own, so it has none.
 */
public abstract class CoreGlobalSchema60Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema60Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 6;
    public static final int MINOR_VERSION = 0;

    protected CoreGlobalSchema60Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V510_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[0];
    }
}

/*
 * Brings the global schema to 4.3 with one step, stepAddValidatorColumn, labelled ADD_COLUMN and
 * listing XY_PROPERTY_DEFINITIONS as the table it works on.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;

/**
 * The 4.3 global schema upgrade: property definitions get a validator class.
 */
public abstract class CoreGlobalSchema43Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema43Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 4;
    public static final int MINOR_VERSION = 3;

    /**
     * The cast throws ClassCastException unless p_dbInfo is a DatabaseInfoImpl; V420_ is handed to
     * Upgrader as this upgrade's prefix.
     */
    protected CoreGlobalSchema43Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V420_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepAddValidatorColumn", "ADD_COLUMN", new String[] { "XY_PROPERTY_DEFINITIONS" }, "G4.3.0_0")
        };
    }
}

/*
 * Brings a docstore schema to 7.1 with one step, named by method as stepUpgradeLogColumns and
 * labelled ALTER_COLUMN; the 7.2 upgrade lists the same method name again as its first step.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;

/**
 * The 7.1 docstore upgrade: the log user id columns become Unicode.
 */
public abstract class CoreDocstoreSchema71Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema71Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 7;
    public static final int MINOR_VERSION = 1;

    /**
     * V700_ is passed to Upgrader as this upgrade's prefix; the cast fails unless p_dbInfo is a
     * DatabaseInfoImpl.
     */
    protected CoreDocstoreSchema71Upgrader(DocstoreInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V700_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepUpgradeLogColumns", "ALTER_COLUMN", "D7.1.0_0")
        };
    }
}

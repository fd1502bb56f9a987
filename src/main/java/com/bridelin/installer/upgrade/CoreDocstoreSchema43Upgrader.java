/*
 * Declares the 4.3 docstore upgrade as two steps handed to Upgrader. Each step gives its version,
 * a step method name as a string, a label and an id string.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;

/**
 * The 4.3 docstore upgrade: the SQL Server steps rebuild the XYF_FILES and XYF_BLOBS unique indexes.
 */
public abstract class CoreDocstoreSchema43Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema43Upgrader.java#1 $");
    }

    /**
     * These become 4.3.9 and 4.3.14 when combined with each step's patch number.
     */
    public static final int MAJOR_VERSION = 4;
    public static final int MINOR_VERSION = 3;

    protected CoreDocstoreSchema43Upgrader(DocstoreInfo p_dbInfo)
    {
        // Hands the string "V420_" to Upgrader together with the database settings.
        super((DatabaseInfoImpl)p_dbInfo, "V420_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        // Both steps share the label "CLUSTER_INDEX". They differ in patch number, step method
        // name and id string.
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 9, "stepClusterMssqlIndex", "CLUSTER_INDEX", "D4.3.9_0"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 14, "stepClusterMssqlBlobIndex", "CLUSTER_INDEX", "D4.3.14_0")
        };
    }
}

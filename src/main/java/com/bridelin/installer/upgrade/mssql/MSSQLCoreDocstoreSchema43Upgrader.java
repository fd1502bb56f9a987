/*
 * Supplies the SQL Server pieces of the docstore schema 4.3 upgrade. Two step methods rebuild a
 * unique index by dropping it and creating it again through the shared drop and create index
 * helpers, one on XYF_FILES and one on XYF_BLOBS. getInstaller hands back the SQL Server docstore
 * installer built from the same database info.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema43Upgrader;
import com.bridelin.installer.upgrade.upgradeSteps.CreateIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.DropIndexUpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.tables.XYF_BLOBS;
import com.bridelin.storageServer.tables.XYF_FILES;

public class MSSQLCoreDocstoreSchema43Upgrader extends CoreDocstoreSchema43Upgrader
{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema43Upgrader.java#1 $");
    }

    public MSSQLCoreDocstoreSchema43Upgrader(DocstoreInfo p_dbInfo)
    {
        super(p_dbInfo);
    }

    public void stepClusterMssqlIndex() throws Exception
    {
        // The index named by the U1$1 constant is dropped before the U1 index is created, and the
        // create call is stamped with this upgrader's MAJOR_VERSION and MINOR_VERSION.
        DropIndexUpgradeStep.dropIndex(this, XYF_FILES.getInstance(), XYF_FILES.XYF_FILES_U1$1);
        CreateIndexUpgradeStep.createIndex(this, XYF_FILES.getInstance(), XYF_FILES.XYF_FILES_U1,
                                           MAJOR_VERSION,
                                           MINOR_VERSION, 9);
    }

    public void stepClusterMssqlBlobIndex() throws Exception
    {
        // Same drop-then-create order as the XYF_FILES step, applied to the blob table's unique
        // index.
        DropIndexUpgradeStep.dropIndex(this, XYF_BLOBS.getInstance(), XYF_BLOBS.XYF_BLOBS_U1$1);
        CreateIndexUpgradeStep.createIndex(this, XYF_BLOBS.getInstance(), XYF_BLOBS.XYF_BLOBS_U1,
                                           MAJOR_VERSION,
                                           MINOR_VERSION, 14);
    }

    public Installer getInstaller()
    {
        // The cast holds only while getDatabaseInfo returns the DocstoreInfo given to the
        // constructor.
        return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo)getDatabaseInfo());
    }

}

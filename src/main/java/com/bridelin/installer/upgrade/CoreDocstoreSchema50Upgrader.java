package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.AddColumnUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.tables.XYF_FILES;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The 5.0 docstore upgrade. Users whose home directory the global 5.0 upgrade marked INPROCESS
 * are handed on by each docstore in turn; the last docstore removes the mark.
 */
public abstract class CoreDocstoreSchema50Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema50Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 0;

    protected CoreDocstoreSchema50Upgrader(DocstoreInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V430_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XYF_FILES.getInstance(), XYF_FILES.ENTRY_ID, "D5.0.0_3"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepPopulateEntryID", "POPULATE_COLUMN", "D5.0.0_4"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepMakeEntryIDNotNull", "ALTER_COLUMN", "D5.0.0_0"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepProcessInprocessUsers", "HOME_DIRECTORIES", "D5.0.0_1"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepResetNOTPROCESSING", "HOME_DIRECTORIES", "D5.0.0_2")
        };
    }

    /**
     * Gives every file row without an ENTRY_ID (new in 5.0) its FILE_ID, before
     * stepMakeEntryIDNotNull.
     */
    public void stepPopulateEntryID() throws Exception
    {
        PreparedStatement l_stmt = getPreparedStatement("UPDATE XYF_FILES SET ENTRY_ID = FILE_ID WHERE ENTRY_ID IS NULL");
        try
        {
            l_stmt.executeUpdate();
        }
        finally
        {
            l_stmt.close();
        }
    }

    /**
     * Counts the docstore 5.0 upgrades run in this process, so the last docstore knows it is last.
     */
    protected static int m_numberOfDocstoresUpgradedSoFar = 0;

    /**
     * Takes the users whose home directory carries INPROCESS one at a time (getIDGUSERSSelect) and
     * marks each NOTPROCESSING instead, on the global schema, committing each.
     */
    public void stepProcessInprocessUsers() throws Exception
    {
        PreparedStatement l_update = getGlobalSchemaPreparedStatement("UPDATE IDG_USERS SET HOME_DIRECTORY = ? WHERE PRINCIPAL_ID = ?");
        try
        {
            while (true)
            {
                PreparedStatement l_select = getGlobalSchemaPreparedStatement(getIDGUSERSSelect());
                try
                {
                    ResultSet l_rset = l_select.executeQuery();
                    if (!l_rset.next())
                    {
                        break;
                    }
                    getDatabaseInfo().setUTF8String(l_update, 1,
                                                    NOTPROCESSING + l_rset.getString(2).substring(INPROCESS.length()));
                    l_update.setInt(2, l_rset.getInt(1));
                }
                finally
                {
                    l_select.close();
                }
                l_update.executeUpdate();
                getGlobalSchemaConnection().commit();
            }
        }
        finally
        {
            l_update.close();
        }
    }

    /**
     * @return the query of PRINCIPAL_ID, HOME_DIRECTORY, HOME_DIRECTORY_VIRTUAL_SERVER of one user
     * whose home directory carries INPROCESS; no row once none is left
     */
    protected abstract String getIDGUSERSSelect() throws Exception;
}

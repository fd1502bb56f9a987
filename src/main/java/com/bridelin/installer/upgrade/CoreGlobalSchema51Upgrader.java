package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.storageServer.tables.XY_PRINCIPAL_LOOKUP_ALIASES;
import com.bridelin.storageServer.tables.XY_USER_MATCH_INFO;

import java.sql.SQLException;

/**
 * The 5.1 global schema upgrade: abilities get unique keys, principal ids get internal ids
 * (gathered in V500_TEMP_LOOKUPS), and the new flags become NOT NULL.
 */
public abstract class CoreGlobalSchema51Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema51Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 1;

    protected CoreGlobalSchema51Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V500_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepAddAbilityKeyRow", "COPY_TABLE", new String[] { "XY_ABILITIES" }, "G5.1.0_0"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepCreatePrincipalIDTempTable", "CREATE_TABLE", new String[] { "V500_TEMP_LOOKUPS" }, "G5.1.0_1"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepCreateDBSequence", "CREATE_SEQUENCE", "G5.1.0_2"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepInsertDummyPrincipalIDs", "INSERT_ROWS", new String[] { "XY_PRINCIPAL_LOOKUPS", "V500_TEMP_LOOKUPS" }, "G5.1.0_3"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepFillTempLookups", "INSERT_ROWS", new String[] { "V500_TEMP_LOOKUPS" }, "G5.1.0_4"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepMakeProtectedFlagNotNull", "ALTER_COLUMN", new String[] { "XY_PROPERTY_DEFINITIONS" }, "G5.1.0_5"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepMakeDocClassProtectedFlagNotNull", "ALTER_COLUMN", new String[] { "XY_DOCUMENT_CLASSES" }, "G5.1.0_6"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepMakeDocClassPropsDeleteableFlagNotNull", "ALTER_COLUMN", new String[] { "XY_DOC_CLASS_PROPERTIES" }, "G5.1.0_7"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepMakePrimaryFlagNotNull", "ALTER_COLUMN", new String[] { "XY_NETWORK_ADDRESS_ALIASES" }, "G5.1.0_8")
        };
    }

    /**
     * Gives every principal id held in the principal-id columns of the 5.0 global schema a row
     * of its own in V500_TEMP_LOOKUPS.
     */
    public void stepFillTempLookups() throws SQLException, NoValueException, InstallModelException
    {
        insertIntoTempLookups(XY_PRINCIPAL_LOOKUP_ALIASES.PRINCIPAL_ID.getName(), XY_PRINCIPAL_LOOKUP_ALIASES.getInstance().getName());
        insertIntoTempLookups(XY_USER_MATCH_INFO.PRINCIPAL_ID.getName(), XY_USER_MATCH_INFO.getInstance().getName());
    }

    public void stepMakePrimaryFlagNotNull() throws SQLException, NoValueException, InstallModelException
    {
        makePrimaryFlagNotNull();
    }

    /**
     * Creates what hands out internal principal ids, where the database uses a sequence for it.
     */
    public abstract void stepCreateDBSequence() throws SQLException, NoValueException, InstallModelException;

    /**
     * Adds to V500_TEMP_LOOKUPS the principal ids of p_columnName in p_tableName it lacks.
     */
    public abstract void insertIntoTempLookups(String p_columnName, String p_tableName) throws SQLException, NoValueException, InstallModelException;

    protected abstract void makePrimaryFlagNotNull() throws SQLException, NoValueException, InstallModelException;
}

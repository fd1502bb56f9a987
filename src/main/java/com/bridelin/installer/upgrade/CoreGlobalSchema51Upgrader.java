/*
 * Brings the global schema to 5.1 with twenty steps. The old XY_ABILITIES table and its unique
 * index are renamed with the upgrade prefix, a new table and index are created under the same
 * names, and stepAddAbilityKeyRow copies the rows across. Principal ids get a V500_TEMP_LOOKUPS
 * table, a sequence where the database uses one, and the new XY_PRINCIPAL_LOOKUPS table and key,
 * then rows from stepInsertDummyPrincipalIDs and stepFillTempLookups. Four flag columns are added,
 * their NULLs are filled with the old defaults, and then each is made NOT NULL.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.AddColumnUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.storageServer.tables.XY_ABILITIES;
import com.bridelin.storageServer.tables.XY_DOCUMENT_CLASSES;
import com.bridelin.storageServer.tables.XY_DOC_CLASS_PROPERTIES;
import com.bridelin.storageServer.tables.XY_NETWORK_ADDRESS_ALIASES;
import com.bridelin.storageServer.tables.XY_PRINCIPAL_LOOKUPS;
import com.bridelin.storageServer.tables.XY_PRINCIPAL_LOOKUP_ALIASES;
import com.bridelin.storageServer.tables.XY_PROPERTY_DEFINITIONS;
import com.bridelin.storageServer.tables.XY_USER_MATCH_INFO;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The 5.1 global schema upgrade: abilities get unique keys, principal ids get internal ids
 * (gathered in V500_TEMP_LOOKUPS), and the new flags are added, filled and become NOT NULL.
 */
public abstract class CoreGlobalSchema51Upgrader extends Upgrader
{
    /**
     * Registers the class's $Id string with ClassVersionCache when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema51Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 1;

    /**
     * V500_ goes to Upgrader as this upgrade's prefix, the same one the temporary
     * V500_TEMP_LOOKUPS table carries.
     */
    protected CoreGlobalSchema51Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V500_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        // Order matters where names are shared. The old table and index are renamed before the new
        // ones are created under those names, and the lookup table's key is listed after the
        // table. The flag columns are filled before they are made NOT NULL, which fails while any
        // row still holds NULL.
        return new UpgradeStep[]
        {
            // the 5.0 abilities move out of the way; the new table takes them with their keys
            new RenameTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_ABILITIES.getInstance(), "G5.1.0_9", getUpgradePrefix()),
            new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_ABILITIES.getInstance(), XY_ABILITIES.XY_ABILITIES_U1, "G5.1.0_10", getUpgradePrefix()),
            new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_ABILITIES.getInstance(), "G5.1.0_11"),
            new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_ABILITIES.getInstance(), XY_ABILITIES.XY_ABILITIES_U1, "G5.1.0_12"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepAddAbilityKeyRow", "COPY_TABLE", new String[] { "XY_ABILITIES" }, "G5.1.0_0"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepCreatePrincipalIDTempTable", "CREATE_TABLE", new String[] { "V500_TEMP_LOOKUPS" }, "G5.1.0_1"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepCreateDBSequence", "CREATE_SEQUENCE", "G5.1.0_2"),
            new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_PRINCIPAL_LOOKUPS.getInstance(), "G5.1.0_13"),
            new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_PRINCIPAL_LOOKUPS.getInstance(), XY_PRINCIPAL_LOOKUPS.XY_PRINCIPAL_LOOKUPS_PK, "G5.1.0_14"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepInsertDummyPrincipalIDs", "INSERT_ROWS", new String[] { "XY_PRINCIPAL_LOOKUPS", "V500_TEMP_LOOKUPS" }, "G5.1.0_3"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepFillTempLookups", "INSERT_ROWS", new String[] { "V500_TEMP_LOOKUPS" }, "G5.1.0_4"),
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_PROPERTY_DEFINITIONS.getInstance(), XY_PROPERTY_DEFINITIONS.IS_PROTECTED, "G5.1.0_15"),
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_DOCUMENT_CLASSES.getInstance(), XY_DOCUMENT_CLASSES.PROTECTED_FLAG, "G5.1.0_16"),
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_DOC_CLASS_PROPERTIES.getInstance(), XY_DOC_CLASS_PROPERTIES.DELETEABLE_FLAG, "G5.1.0_17"),
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XY_NETWORK_ADDRESS_ALIASES.getInstance(), XY_NETWORK_ADDRESS_ALIASES.PRIMARY_FLAG, "G5.1.0_18"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepFillNewFlags", "UPDATE_ROWS", new String[] { "XY_PROPERTY_DEFINITIONS", "XY_DOCUMENT_CLASSES",
                "XY_DOC_CLASS_PROPERTIES", "XY_NETWORK_ADDRESS_ALIASES" }, "G5.1.0_19"),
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
        // Each principal-id column is read on its own, first XY_PRINCIPAL_LOOKUP_ALIASES, then
        // XY_USER_MATCH_INFO. insertIntoTempLookups adds only the ids the table lacks, so an id
        // found in both gets one row.
        insertIntoTempLookups(XY_PRINCIPAL_LOOKUP_ALIASES.PRINCIPAL_ID.getName(), XY_PRINCIPAL_LOOKUP_ALIASES.getInstance().getName());
        insertIntoTempLookups(XY_USER_MATCH_INFO.PRINCIPAL_ID.getName(), XY_USER_MATCH_INFO.getInstance().getName());
    }

    /**
     * Gives the rows older than 5.1 the flags as they stood before: nothing protected, every
     * document class property deleteable, no network address primary.
     */
    public void stepFillNewFlags() throws SQLException, NoValueException, InstallModelException
    {
        // Only NULL cells are set, so rows given a flag since the column was added keep it, and
        // running the step again changes nothing.
        fillNullColumn(XY_PROPERTY_DEFINITIONS.getInstance(), XY_PROPERTY_DEFINITIONS.IS_PROTECTED, "N");
        fillNullColumn(XY_DOCUMENT_CLASSES.getInstance(), XY_DOCUMENT_CLASSES.PROTECTED_FLAG, "N");
        fillNullColumn(XY_DOC_CLASS_PROPERTIES.getInstance(), XY_DOC_CLASS_PROPERTIES.DELETEABLE_FLAG, "Y");
        fillNullColumn(XY_NETWORK_ADDRESS_ALIASES.getInstance(), XY_NETWORK_ADDRESS_ALIASES.PRIMARY_FLAG, "N");
    }

    /**
     * Hands the work to makePrimaryFlagNotNull, which each database implements.
     */
    public void stepMakePrimaryFlagNotNull() throws SQLException, NoValueException, InstallModelException
    {
        makePrimaryFlagNotNull();
    }

    /**
     * Sets p_column to p_value in every row of p_table where it is NULL; the table and column
     * names go into the SQL text, while the value is bound.
     */
    private void fillNullColumn(SqlTable p_table, Column p_column, String p_value) throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_stmt = getPreparedStatement("UPDATE " + p_table.getName() + " SET " + p_column.getName() + " = ? WHERE "
                                                        + p_column.getName() + " IS NULL");
        try
        {
            // setString binds the flag letter, Y or N in every call from stepFillNewFlags.
            l_stmt.setString(1, p_value);
            l_stmt.executeUpdate();
        }
        finally
        {
            // Closed even when the update throws.
            closePreparedStatement(l_stmt);
        }
    }

    /**
     * Creates what hands out internal principal ids, where the database uses a sequence for it.
     */
    public abstract void stepCreateDBSequence() throws SQLException, NoValueException, InstallModelException;

    /**
     * Adds to V500_TEMP_LOOKUPS the principal ids of p_columnName in p_tableName it lacks.
     */
    public abstract void insertIntoTempLookups(String p_columnName, String p_tableName) throws SQLException, NoValueException, InstallModelException;

    /**
     * Called by stepMakePrimaryFlagNotNull, which is listed after stepFillNewFlags, so older rows
     * hold no NULL in the flag by the time it is made NOT NULL.
     */
    protected abstract void makePrimaryFlagNotNull() throws SQLException, NoValueException, InstallModelException;
}

/*
 * Runs the SQL Server steps of the docstore schema 5.0 upgrade. One step makes XYF_FILES.ENTRY_ID
 * NOT NULL. Another rewrites the NOTPROCESSING prefix on IDG_USERS home directories in the global
 * schema, tracked by the counter m_numberOfDocstoresUpgradedSoFar that persists across calls. That
 * counter means stepResetNOTPROCESSING has to run exactly once per docstore. getIDGUSERSSelect
 * supplies the TOP 1 query that finds users still marked INPROCESS.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.databases.DocstoreSchemaInfoInternal;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema50Upgrader;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MSSQLCoreDocstoreSchema50Upgrader extends CoreDocstoreSchema50Upgrader
{

    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema50Upgrader.java#1 $");
    }

    public MSSQLCoreDocstoreSchema50Upgrader(DocstoreInfo p_dbInfo)
    {
        super(p_dbInfo);
    }

    //makes the ENTRY_ID column of XYF_FILES non-nullable
    public void stepMakeEntryIDNotNull() throws SQLException, NoValueException, InstallModelException
    {
        getPreparedStatement("ALTER TABLE XYF_FILES ALTER COLUMN ENTRY_ID INT NOT NULL").execute();
    }

    //
    // Resets the NOTPROCESSING prefix of the home directories in IDG_USERS.
    //
    public void stepResetNOTPROCESSING() throws Exception
    {
        String l_sql = null;

        // The counter is raised before the comparison. With 3 docstores, calls 1 and 2 take the
        // INPROCESS branch and call 3 strips the prefix; a fourth call would not equal 3 and would
        // add INPROCESS again.
        m_numberOfDocstoresUpgradedSoFar++;
        int l_totalDocstores = ((DocstoreSchemaInfoInternal)getDatabaseInfo()).getNumberOfDocumentStores();

        //after the last docstore the prefix is removed; otherwise it is replaced by INPROCESS so the
        //next docstore processes the users again
        if (m_numberOfDocstoresUpgradedSoFar == l_totalDocstores)
        {
            // T-SQL SUBSTRING counts from 1, so the start is the prefix length plus one. A
            // 5-character prefix starts the copy at position 6, and LEN(HOME_DIRECTORY) as the
            // length always reaches the end of the value.
            l_sql = "UPDATE IDG_USERS"
                + " SET HOME_DIRECTORY = SUBSTRING(HOME_DIRECTORY, "
                + (NOTPROCESSING.length() + 1) + ", LEN(HOME_DIRECTORY)) "
                + "WHERE HOME_DIRECTORY LIKE '" + NOTPROCESSING + "%' ";
        }
        else
        {
            // Swapping NOTPROCESSING for INPROCESS makes these rows match getIDGUSERSSelect again,
            // so the next docstore's pass picks them up.
            l_sql = "UPDATE IDG_USERS"
                + " SET HOME_DIRECTORY = '" + INPROCESS + "' + "
                + "SUBSTRING(HOME_DIRECTORY, "
                + (NOTPROCESSING.length() + 1) + ", LEN(HOME_DIRECTORY)) "
                + "WHERE HOME_DIRECTORY LIKE '" + NOTPROCESSING + "%' ";
        }

        // This update runs on the global schema connection rather than the docstore one, so it is
        // committed there explicitly. The statement is closed even if the update or the commit
        // throws.
        PreparedStatement l_stmt = getGlobalSchemaPreparedStatement(l_sql);
        try
        {
            l_stmt.executeUpdate();
            getGlobalSchemaConnection().commit();
        }
        finally
        {
            l_stmt.close();
        }
    }

    public Installer getInstaller()
    {
        return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo)getDatabaseInfo());
    }

    // MSSQL-specific query using SELECT TOP 1
    protected String getIDGUSERSSelect() throws Exception
    {
        // TOP 1 returns at most one user per execution; the trailing % matches any home directory
        // that starts with INPROCESS.
        return "SELECT TOP 1 PRINCIPAL_ID"
                + ", HOME_DIRECTORY"
                + ", HOME_DIRECTORY_VIRTUAL_SERVER"
                + " FROM IDG_USERS WHERE HOME_DIRECTORY LIKE '" + INPROCESS + "%'";
    }
}

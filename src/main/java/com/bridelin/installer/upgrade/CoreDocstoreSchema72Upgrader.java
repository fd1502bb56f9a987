/*
 * Brings a docstore schema to 7.2 with six steps named by method. stepConvertLogUserIDs handles
 * ACCESSING_USER_ID and then OWNER_USER_ID of XYF_LOGS. For each column it reads the distinct
 * values lacking '@' and looks each one up as a prefix in the global schema's
 * XY_PRINCIPAL_LOOKUPS. It writes back the principal id only when exactly one matches.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The 7.2 docstore upgrade: Unicode log user ids holding principal ids, and the XYF_PERMISSIONS
 * procedure recreated and granted.
 */
public abstract class CoreDocstoreSchema72Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema72Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 7;
    public static final int MINOR_VERSION = 2;

    protected CoreDocstoreSchema72Upgrader(DocstoreInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V710_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepUpgradeLogColumns", "ALTER_COLUMN", "D7.2.0_0"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepConvertLogUserIDs", "LOG_USER_IDS", "D7.2.0_1"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepRecreatePermissionsProcedure", "RECREATE_PROCEDURE", "D7.2.0_2"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepGrantExecuteForPermissionsProcedure", "GRANT_PROCEDURE", "D7.2.0_3"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepRecreatePermissionsProcedureMssqlOnly", "RECREATE_PROCEDURE", "D7.2.0_4"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepGrantExecuteForPermissionsProcedureMssqlOnly", "GRANT_PROCEDURE", "D7.2.0_5")
        };
    }

    /**
     * A log user id that is a bare user name (no '@') becomes the principal id of that user: the
     * one principal id of XY_PRINCIPAL_LOOKUPS beginning with the name and '@'. Names matching
     * none or several are left.
     */
    public void stepConvertLogUserIDs() throws SQLException, NoValueException, InstallModelException
    {
        String[] l_columns = { "ACCESSING_USER_ID", "OWNER_USER_ID" };
        // WHERE 1 = 1 lets the clause from getPrincipalLookupLikeWhere start with AND. The Java
        // literal '\\' puts one backslash in the SQL, the escape character that escapeLikeValue's
        // output relies on.
        PreparedStatement l_lookup = getGlobalSchemaPreparedStatement("SELECT PRINCIPAL_ID FROM XY_PRINCIPAL_LOOKUPS WHERE 1 = 1 "
                                                                      + getPrincipalLookupLikeWhere(true) + " ESCAPE '\\' ");
        try
        {
            for (int i = 0; i < l_columns.length; i++)
            {
                List<String> l_names = new ArrayList<String>();
                // NOT LIKE is never true for NULL, so log rows with no user id are not read. The
                // column name is part of the SQL text, so one statement is prepared per column.
                PreparedStatement l_stmt = getPreparedStatement("SELECT DISTINCT " + l_columns[i] + " FROM XYF_LOGS WHERE "
                                                                + l_columns[i] + " NOT LIKE '%@%'");
                ResultSet l_rset = l_stmt.executeQuery();
                while (l_rset.next())
                {
                    l_names.add(l_rset.getString(1));
                }
                // The names are read in full and the statement closed before the same variable
                // takes the update statement.
                l_stmt.close();

                l_stmt = getPreparedStatement("UPDATE XYF_LOGS SET " + l_columns[i] + " = ? WHERE " + l_columns[i] + " = ?");
                try
                {
                    for (String l_name : l_names)
                    {
                        // the name's own wildcards are escaped, so it matches only itself
                        getDatabaseInfo().setUTF8String(l_lookup, 1, escapeLikeValue(l_name) + "@");
                        l_rset = l_lookup.executeQuery();
                        // A name is converted only when the lookup yields exactly one row. With
                        // the ids jo@a and jo@b, jo returns a second row and is left as is; with
                        // no row, l_principalID stays null.
                        String l_principalID = l_rset.next() ? l_rset.getString(1) : null;
                        if (l_principalID != null && !l_rset.next())
                        {
                            getDatabaseInfo().setUTF8String(l_stmt, 1, l_principalID);
                            getDatabaseInfo().setUTF8String(l_stmt, 2, l_name);
                            l_stmt.executeUpdate();
                        }
                        // Closed whether or not the name was converted, before the next name
                        // rebinds the lookup.
                        l_rset.close();
                    }
                }
                finally
                {
                    l_stmt.close();
                }
            }
        }
        finally
        {
            // The lookup is closed even when a column fails; each update statement is closed in
            // its own finally.
            l_lookup.close();
        }
    }

    /**
     * @return "AND PRINCIPAL_ID LIKE" a pattern of one bind: beginning with it, or containing it
     */
    protected abstract String getPrincipalLookupLikeWhere(boolean p_isBeginsWithBind);
}

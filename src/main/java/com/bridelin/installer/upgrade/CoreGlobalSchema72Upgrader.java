package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.upgrade.upgradeSteps.AddColumnUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.workflow.tables.XWFN_EXEC_POINTER;
import com.bridelin.workflow.tables.XWFN_MULT_VAL;
import com.bridelin.workflow.tables.XWFN_VARIABLE_DEF;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The 7.2 global schema upgrade: the exec pointer repopulation of 7.1 again, the workflow tables
 * of sub-version 12, the new CREATED and VAL2 values, and user match principal ids.
 */
public abstract class CoreGlobalSchema72Upgrader extends CoreGlobalSchema71Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema72Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 7;
    public static final int MINOR_VERSION = 2;

    protected CoreGlobalSchema72Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo, "V710_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return addDBSpecificSteps(new UpgradeStep[]
        {
            new RenameTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), "G7.2.0_3", getUpgradePrefix()),
            new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), XWFN_EXEC_POINTER.XWFN_EXEC_POINTER_U1, "G7.2.0_4", getUpgradePrefix()),
            new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), "G7.2.0_5"),
            new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), XWFN_EXEC_POINTER.XWFN_EXEC_POINTER_U1, "G7.2.0_6"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepRepopulateExecPointerTable", "REPOPULATE_TABLE", new String[] { "XWFN_EXEC_POINTER" }, "G7.2.0_0"),
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_MULT_VAL.getInstance(), XWFN_MULT_VAL.CREATED, "G7.2.0_7"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepSeedMultVarCreatedColumnDefaultValue", "BATCHED_UPDATE", new String[] { "XWFN_MULT_VAL" }, "G7.2.0_1"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepConvertUserMatchPrincipalIDs", "PRINCIPAL_IDS", new String[] { "XY_USER_MATCH_INFO" }, "G7.2.0_2"),
            // sub-version 12 rebuilds QRTZ_JOB_DETAILS and XWF_OPERAND; a database's own sequence
            // may replace this step
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepRepopulateQrtzJobDetails", "REPOPULATE_TABLE", new String[] { "QRTZ_JOB_DETAILS" }, "G7.2.12"),
            new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 81, XWFN_VARIABLE_DEF.getInstance(), XWFN_VARIABLE_DEF.VAL2, "G7.2.81_1"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 81, "stepPopulateVariableDefValueColumn", "BATCHED_UPDATE", new String[] { "XWFN_VARIABLE_DEF" }, "G7.2.81_0")
        });
    }

    /**
     * A user match PRINCIPAL_ID that is a bare user name (no '@') becomes the principal id of that
     * user: the one lookup PRINCIPAL_ID beginning with the name and '@'. Names matching none or
     * several, and names whose principal id is already recorded, are left.
     */
    public void stepConvertUserMatchPrincipalIDs() throws SQLException, NoValueException, InstallModelException
    {
        List<String> l_names = new ArrayList<String>();
        PreparedStatement l_stmt = getPreparedStatement("SELECT PRINCIPAL_ID FROM XY_USER_MATCH_INFO WHERE PRINCIPAL_ID NOT LIKE '%@%' AND "
                                                        + getLengthSqlStmt("PRINCIPAL_ID") + " > 0");
        try
        {
            ResultSet l_rset = l_stmt.executeQuery();
            while (l_rset.next())
            {
                l_names.add(l_rset.getString(1));
            }
        }
        finally
        {
            closePreparedStatement(l_stmt);
        }

        PreparedStatement l_lookup = getPreparedStatement("SELECT PRINCIPAL_ID FROM XY_PRINCIPAL_LOOKUPS WHERE 1 = 1 "
                                                          + getPrincipalLookupLikeWhere(true) + " ESCAPE '\\' ");
        PreparedStatement l_update = getPreparedStatement("UPDATE XY_USER_MATCH_INFO SET PRINCIPAL_ID = ? WHERE PRINCIPAL_ID = ?"
                                                          + " AND NOT EXISTS (SELECT 1 FROM XY_USER_MATCH_INFO WHERE PRINCIPAL_ID = ?)");
        try
        {
            for (String l_name : l_names)
            {
                // the name's own wildcards are escaped, so it matches only itself
                getDatabaseInfo().setUTF8String(l_lookup, 1, escapeLikeValue(l_name) + "@");
                ResultSet l_rset = l_lookup.executeQuery();
                String l_principalID = l_rset.next() ? l_rset.getString(1) : null;
                if (l_principalID != null && !l_rset.next())
                {
                    getDatabaseInfo().setUTF8String(l_update, 1, l_principalID);
                    getDatabaseInfo().setUTF8String(l_update, 2, l_name);
                    getDatabaseInfo().setUTF8String(l_update, 3, l_principalID);
                    l_update.executeUpdate();
                }
                l_rset.close();
            }
        }
        finally
        {
            closePreparedStatement(l_lookup);
            closePreparedStatement(l_update);
        }
    }

    /**
     * @return p_steps with the steps this database runs in their place
     */
    protected abstract UpgradeStep[] addDBSpecificSteps(UpgradeStep[] p_steps);

    /**
     * @return the SQL length of the string expression p_param
     */
    protected abstract String getLengthSqlStmt(String p_param);

    /**
     * @return "AND PRINCIPAL_ID LIKE" a pattern of one bind: beginning with it, or containing it
     */
    protected abstract String getPrincipalLookupLikeWhere(boolean p_isBeginsWithBind);
}

package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.CreateIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.installer.util.InstallerUtil;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.workflow.tables.XWFN_VARIABLE_DEF;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The 7.0 global schema upgrade: log processing principals get ordinary principal ids, and the
 * workflow variable definitions move into the new table keeping their ids.
 */
public abstract class CoreGlobalSchema70Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema70Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 7;
    public static final int MINOR_VERSION = 0;

    /**
     * Start of the lookup PRINCIPAL_ID of a log processing principal.
     */
    public static final String LOG_PROCESSING_PREFIX = "__LOG_PROCESSING__";

    protected CoreGlobalSchema70Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V600_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepUpdateLogProcessingPrincipals", "PRINCIPAL_IDS", new String[] { "XY_PRINCIPAL_LOOKUPS" }, "G7.0.0_0"),
            // the 6.0 variable definitions move out of the way for the new table
            new RenameTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_VARIABLE_DEF.getInstance(), "G7.0.0_2", getUpgradePrefix()),
            new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_VARIABLE_DEF.getInstance(), XWFN_VARIABLE_DEF.XWFN_VARIABLE_DEF_PK, "G7.0.0_3", getUpgradePrefix()),
            new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_VARIABLE_DEF.getInstance(), "G7.0.0_4"),
            new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_VARIABLE_DEF.getInstance(), XWFN_VARIABLE_DEF.XWFN_VARIABLE_DEF_PK, "G7.0.0_5"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepRepopulateVariableDefTable", "REPOPULATE_TABLE", new String[] { "XWFN_VARIABLE_DEF" }, "G7.0.0_1")
        };
    }

    /**
     * Batch by batch (getLogProcessingPrincipals), the lookup PRINCIPAL_ID of each log processing
     * principal drops the prefix and takes '@' and its user's virtual server: for example
     * '__LOG_PROCESSING__jdoe' of a user on server 'vs1' becomes 'jdoe@vs1'.
     */
    public void stepUpdateLogProcessingPrincipals() throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_update = getPreparedStatement("UPDATE XY_PRINCIPAL_LOOKUPS SET PRINCIPAL_ID = "
                                                          + getConcat(getRightOperator("PRINCIPAL_ID", String.valueOf(LOG_PROCESSING_PREFIX.length() + 1)), "?")
                                                          + " WHERE INTERNAL_PRINCIPAL_ID = ?");
        try
        {
            int l_updated = 1;
            while (l_updated > 0)
            {
                List<Object[]> l_batch = new ArrayList<Object[]>();
                PreparedStatement l_select = getLogProcessingPrincipals();
                try
                {
                    ResultSet l_rset = l_select.executeQuery();
                    while (l_rset.next())
                    {
                        l_batch.add(new Object[] { Integer.valueOf(l_rset.getInt(1)), l_rset.getString(3) });
                    }
                }
                finally
                {
                    closePreparedStatement(l_select);
                }

                l_updated = 0;
                for (Object[] l_principal : l_batch)
                {
                    getDatabaseInfo().setUTF8String(l_update, 1, "@" + l_principal[1]);
                    l_update.setInt(2, ((Integer)l_principal[0]).intValue());
                    l_updated += l_update.executeUpdate();
                }
                getConnection().commit();
            }
        }
        finally
        {
            closePreparedStatement(l_update);
        }
    }

    /**
     * Copies the rows of the renamed 6.0 table into the new XWFN_VARIABLE_DEF, keeping the values
     * of its identity column ID.
     */
    public void stepRepopulateVariableDefTable() throws SQLException, NoValueException, InstallModelException
    {
        StringBuffer l_columns = new StringBuffer();
        Column[] l_old = XWFN_VARIABLE_DEF.getInstance().getColumns(6, 0, 0);
        for (int i = 0; i < l_old.length; i++)
        {
            l_columns.append(i == 0 ? "" : ", ").append(l_old[i].getName());
        }
        String l_sql = "INSERT INTO XWFN_VARIABLE_DEF (" + l_columns + ") SELECT " + l_columns + " FROM "
                       + InstallerUtil.truncateTableName("XWFN_VARIABLE_DEF", getUpgradePrefix());
        if (needTurnOffIdentities())
        {
            l_sql = "SET IDENTITY_INSERT XWFN_VARIABLE_DEF ON;" + l_sql + ";SET IDENTITY_INSERT XWFN_VARIABLE_DEF OFF";
        }
        PreparedStatement l_stmt = getPreparedStatement(l_sql);
        try
        {
            l_stmt.executeUpdate();
        }
        finally
        {
            closePreparedStatement(l_stmt);
        }
    }

    /**
     * @return PRINCIPAL_ID (internal), USERNAME, virtual server NAME and DISPLAY_NAME of a batch of
     * the users whose lookup PRINCIPAL_ID starts with LOG_PROCESSING_PREFIX
     */
    protected abstract PreparedStatement getLogProcessingPrincipals() throws SQLException, NoValueException, InstallModelException;

    protected abstract String getConcat(String p_strLeft, String p_strRight);

    /**
     * @return the characters of p_strColumn from position p_strStart on
     */
    protected abstract String getRightOperator(String p_strColumn, String p_strStart);

    /**
     * @return true when explicit values go into an identity column only with the identity turned off
     */
    protected abstract boolean needTurnOffIdentities();
}

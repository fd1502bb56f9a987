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
import com.bridelin.workflow.tables.XWFN_EXEC_POINTER;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * The 7.1 global schema upgrade: the exec pointer table is renamed out of the way, and its rows
 * are copied into the new XWFN_EXEC_POINTER in batches.
 */
public abstract class CoreGlobalSchema71Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema71Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 7;
    public static final int MINOR_VERSION = 1;

    /**
     * The statements of the exec pointer repopulation, in the order one batch runs them.
     */
    protected enum RepopExecPointerSqlQuery
    {
        UPDATE_TO_INPROCESS, MOVE_INPROCESS, REMOVE_INPROCESS, ADD_PROCESSED, REMOVE_PROCESSED_OLD
    }

    protected CoreGlobalSchema71Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        this(p_dbInfo, "V700_");
    }

    protected CoreGlobalSchema71Upgrader(GlobalSchemaInfo p_dbInfo, String p_upgradePrefix)
    {
        super((DatabaseInfoImpl)p_dbInfo, p_upgradePrefix);
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new RenameTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), "G7.1.0_1", getUpgradePrefix()),
            new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), XWFN_EXEC_POINTER.XWFN_EXEC_POINTER_U1, "G7.1.0_2", getUpgradePrefix()),
            new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), "G7.1.0_3"),
            new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XWFN_EXEC_POINTER.getInstance(), XWFN_EXEC_POINTER.XWFN_EXEC_POINTER_U1, "G7.1.0_4"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepRepopulateExecPointerTable", "REPOPULATE_TABLE", new String[] { "XWFN_EXEC_POINTER" }, "G7.1.0_0")
        };
    }

    /**
     * Each batch marks old rows INPROCESS, copies them, strips the mark from the copies and marks
     * the old rows PROCESSED, then commits; when no row is left the PROCESSED marks are removed
     * batch by batch, so both tables end with the original ids.
     */
    public void stepRepopulateExecPointerTable() throws SQLException, NoValueException, InstallModelException
    {
        String l_oldTable = InstallerUtil.truncateTableName("XWFN_EXEC_POINTER", getUpgradePrefix());
        String l_newTable = "XWFN_EXEC_POINTER";
        while (executeRepopulateExecPointerSql(RepopExecPointerSqlQuery.UPDATE_TO_INPROCESS, l_oldTable, l_newTable) > 0)
        {
            executeRepopulateExecPointerSql(RepopExecPointerSqlQuery.MOVE_INPROCESS, l_oldTable, l_newTable);
            executeRepopulateExecPointerSql(RepopExecPointerSqlQuery.REMOVE_INPROCESS, l_oldTable, l_newTable);
            executeRepopulateExecPointerSql(RepopExecPointerSqlQuery.ADD_PROCESSED, l_oldTable, l_newTable);
            getConnection().commit();
        }
        getConnection().commit();
        while (executeRepopulateExecPointerSql(RepopExecPointerSqlQuery.REMOVE_PROCESSED_OLD, l_oldTable, l_newTable) > 0)
        {
            getConnection().commit();
        }
        getConnection().commit();
    }

    /**
     * Builds MOVE_INPROCESS, the copy of the marked rows over the columns of the 7.0 table;
     * there is no statement for any other query here.
     */
    protected String getRepopulateExecPointerSql(RepopExecPointerSqlQuery p_queryType,
            String p_oldTableName, String p_newTableName) throws InstallModelException
    {
        switch (p_queryType)
        {
        case MOVE_INPROCESS:
            StringBuffer l_columns = new StringBuffer();
            Column[] l_old = XWFN_EXEC_POINTER.getInstance().getColumns(7, 0, 0);
            for (int i = 0; i < l_old.length; i++)
            {
                l_columns.append(i == 0 ? "" : ", ").append(l_old[i].getName());
            }
            return "INSERT INTO " + p_newTableName + " (" + l_columns + ") SELECT " + l_columns + " FROM "
                   + p_oldTableName + " WHERE ID LIKE 'INPROCESS%'";
        default:
            throw new InstallModelException("CoreGlobalSchema71Upgrader:99", "No exec pointer statement " + p_queryType);
        }
    }

    private int executeRepopulateExecPointerSql(RepopExecPointerSqlQuery p_queryType, String p_oldTableName,
            String p_newTableName) throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_stmt = getPreparedStatement(getRepopulateExecPointerSql(p_queryType, p_oldTableName, p_newTableName));
        try
        {
            return l_stmt.executeUpdate();
        }
        finally
        {
            closePreparedStatement(l_stmt);
        }
    }
}

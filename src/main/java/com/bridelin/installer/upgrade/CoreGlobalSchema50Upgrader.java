/*
 * Brings the global schema to 5.0 with one step, stepPrepareIDG_USERS, which lists IDG_USERS as
 * its table. getSubDirectoryTemplateIDs gives subclasses the ids of XY_SUBDIRECTORY_TEMPLATES as
 * an int array.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The 5.0 global schema upgrade: when sub directory templates exist, the users' home directories
 * are marked INPROCESS for the 5.0 docstore upgrades.
 */
public abstract class CoreGlobalSchema50Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreGlobalSchema50Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 0;

    /**
     * V430_ goes to Upgrader as this upgrade's prefix; the cast needs a DatabaseInfoImpl.
     */
    protected CoreGlobalSchema50Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V430_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepPrepareIDG_USERS", "HOME_DIRECTORIES", new String[] { "IDG_USERS" }, "G5.0.0_0")
        };
    }

    /**
     * @return the ids of the sub directory templates of the 4.3 schema, in id order; empty when
     * there are none
     */
    protected int[] getSubDirectoryTemplateIDs() throws SQLException, NoValueException, InstallModelException
    {
        // The ids gather in a list because the row count is not known until the result set is
        // read. They are copied into an exact-size array after the statement is closed.
        List<Integer> l_ids = new ArrayList<Integer>();
        PreparedStatement l_stmt = getPreparedStatement("SELECT TEMPLATE_ID FROM XY_SUBDIRECTORY_TEMPLATES ORDER BY TEMPLATE_ID");
        try
        {
            ResultSet l_rset = l_stmt.executeQuery();
            while (l_rset.next())
            {
                l_ids.add(Integer.valueOf(l_rset.getInt(1)));
            }
        }
        finally
        {
            // Closes the statement even when the query or a read throws.
            closePreparedStatement(l_stmt);
        }
        // An empty table gives an array of length 0, never null.
        int[] l_return = new int[l_ids.size()];
        for (int i = 0; i < l_return.length; i++)
        {
            l_return[i] = l_ids.get(i).intValue();
        }
        return l_return;
    }
}

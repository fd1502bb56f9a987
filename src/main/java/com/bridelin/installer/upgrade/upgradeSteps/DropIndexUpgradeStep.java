/*
 * Drops an index as an upgrade step, recorded under DROP_INDEX with the table and index names. Its
 * run method hands off to the static dropIndex, which other code can also call to drop an index
 * without building a step. On both paths the DROP statement comes from the database's table
 * handler and runs on the upgrader's connection.
 */
package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Drops an index (or primary key) of a table.
 */
public class DropIndexUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/DropIndexUpgradeStep.java#1 $");
    }

    public DropIndexUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        Index p_index, String p_stepID)
    {
        // The method name is null because run is overridden.
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "DROP_INDEX", new String[] { p_table.getName(), p_index.getName() }, p_stepID);
        m_table = p_table;
        m_index = p_index;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        dropIndex(p_upgrader, m_table, m_index);
    }

    public static void dropIndex(Upgrader p_upgrader, SqlTable p_table, Index p_index) throws Exception
    {
        execute(p_upgrader, p_upgrader.getDatabaseInfo().getTableHandler().getDropStatement(p_index, p_table));
    }

    private SqlTable m_table;
    private Index m_index;
}

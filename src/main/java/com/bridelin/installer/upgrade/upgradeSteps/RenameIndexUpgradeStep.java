/*
 * Renames an index as an upgrade step, recorded under RENAME_INDEX with the table and index names.
 * The table handler writes the rename statement from the table, the index and the prefix, and run
 * executes it on the upgrader's connection.
 */
package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Renames an index of an already renamed table to its prefixed name, freeing the name.
 */
public class RenameIndexUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/RenameIndexUpgradeStep.java#1 $");
    }

    public RenameIndexUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        Index p_index, String p_stepID, String p_prefix)
    {
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "RENAME_INDEX", new String[] { p_table.getName(), p_index.getName() }, p_stepID);
        m_table = p_table;
        m_index = p_index;
        // The prefix is stored as given and only passed on to the handler; it is not among the
        // recorded step arguments.
        m_prefix = p_prefix;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        execute(p_upgrader, p_upgrader.getDatabaseInfo().getTableHandler().getRenameIndexStatement(m_table, m_index, m_prefix));
    }

    private SqlTable m_table;
    private Index m_index;
    private String m_prefix;
}

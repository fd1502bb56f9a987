/*
 * Wraps index creation as an upgrade step, recorded under CREATE_INDEX with the table and index
 * names. When run, it builds the statement through the database's table handler and executes it on
 * the upgrader's connection. The static createIndex runs the same DDL at once, without scheduling
 * a step.
 */
package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Creates an index (or primary key) of a table under its own name.
 */
public class CreateIndexUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/CreateIndexUpgradeStep.java#1 $");
    }

    public CreateIndexUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        Index p_index, String p_stepID)
    {
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "CREATE_INDEX", new String[] { p_table.getName(), p_index.getName() }, p_stepID);
        m_table = p_table;
        m_index = p_index;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        execute(p_upgrader, p_upgrader.getDatabaseInfo().getTableHandler().getCreateIndexStatement(m_index, m_table, null));
    }

    /**
     * Creates p_index at once, as the step of that version would.
     */
    public static void createIndex(Upgrader p_upgrader, SqlTable p_table, Index p_index, int p_majorVersion,
                                   int p_minorVersion, int p_subVersion) throws Exception
    {
        // This builds a throwaway step with a null step ID and runs it at once, so any exception
        // from the DDL goes straight to the caller.
        new CreateIndexUpgradeStep(p_majorVersion, p_minorVersion, p_subVersion, p_table, p_index, null).run(p_upgrader);
    }

    private SqlTable m_table;
    private Index m_index;
}

/*
 * Turns table creation into an upgrade step. The table handler writes a CREATE statement for the
 * table at the step's own major, minor and sub version, and run executes it on the upgrader's
 * connection.
 */
package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Creates a table with the columns it has in the step's version.
 */
public class CreateTableUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/CreateTableUpgradeStep.java#1 $");
    }

    public CreateTableUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        String p_stepID)
    {
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "CREATE_TABLE", new String[] { p_table.getName() }, p_stepID);
        m_table = p_table;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        // The version comes from the base-class getters, so it is exactly the one given to the
        // constructor.
        execute(p_upgrader, p_upgrader.getDatabaseInfo().getTableHandler().getCreateStatement(m_table, getStepMajorVersion(),
            getStepMinorVersion(), getStepSubVersion()));
    }

    private SqlTable m_table;
}

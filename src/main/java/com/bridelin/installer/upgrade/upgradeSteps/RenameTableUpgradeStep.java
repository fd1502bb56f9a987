/*
 * Renames a table as an upgrade step, recorded under RENAME_TABLE with the table name. The table
 * handler returns the rename statements, built from the table, the prefix and the step's version.
 * Its run method executes them in array order, one execute call each.
 */
package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Renames a table to its prefixed name, freeing the name for the new table.
 */
public class RenameTableUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/RenameTableUpgradeStep.java#1 $");
    }

    public RenameTableUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        String p_stepID, String p_prefix)
    {
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "RENAME_TABLE", new String[] { p_table.getName() }, p_stepID);
        m_table = p_table;
        m_prefix = p_prefix;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        String[] l_sql = p_upgrader.getDatabaseInfo().getTableHandler().getRenameTableStatements(m_table, m_prefix, getStepMajorVersion(),
            getStepMinorVersion(), getStepSubVersion());
        // The statements run one at a time in array order. If one throws, the later ones are not
        // run, and nothing here undoes the earlier ones.
        for (int i = 0; i < l_sql.length; i++)
        {
            execute(p_upgrader, l_sql[i]);
        }
    }

    private SqlTable m_table;
    private String m_prefix;
}

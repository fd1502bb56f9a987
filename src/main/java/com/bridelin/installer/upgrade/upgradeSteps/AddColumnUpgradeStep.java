package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Adds a column to a table, as NULL so that a table holding rows takes it; where the column is
 * NOT NULL, later steps fill it and then set NOT NULL.
 */
public class AddColumnUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/AddColumnUpgradeStep.java#1 $");
    }

    public AddColumnUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        Column p_column, String p_stepID)
    {
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "ADD_COLUMN", new String[] { p_table.getName(), p_column.getName() }, p_stepID);
        m_table = p_table;
        m_column = p_column;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        execute(p_upgrader, "ALTER TABLE " + m_table.getName() + " ADD " + m_column.getName() + " "
            + p_upgrader.getDatabaseInfo().getTableHandler().getColumnTypeString(m_column) + " NULL");
    }

    private SqlTable m_table;
    private Column m_column;
}

/*
 * Builds a foreign-key DDL step, recorded under the CREATE_CONSTRAINT type with the table and
 * constraint names as its arguments. When run, it asks the database's table handler for the
 * statement and executes it on the upgrader's connection through UpgradeStep.execute.
 */
package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.ReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.upgrade.Upgrader;

/**
 * Adds a foreign key to a table.
 */
public class CreateConstraintUpgradeStep extends UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/CreateConstraintUpgradeStep.java#1 $");
    }

    public CreateConstraintUpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, SqlTable p_table,
        ReferenceKeyConstraint p_constraint, String p_stepID)
    {
        // The method name is null because this class overrides run, so the base class's reflective
        // call is not used here.
        super(p_majorVersion, p_minorVersion, p_subVersion, null, "CREATE_CONSTRAINT", new String[] { p_table.getName(), p_constraint.getName() }, p_stepID);
        m_table = p_table;
        m_constraint = p_constraint;
    }

    public void run(Upgrader p_upgrader) throws Exception
    {
        execute(p_upgrader, p_upgrader.getDatabaseInfo().getTableHandler().getCreateReferenceKeyConstraintStatement(m_constraint, m_table));
    }

    private SqlTable m_table;
    private ReferenceKeyConstraint m_constraint;
}

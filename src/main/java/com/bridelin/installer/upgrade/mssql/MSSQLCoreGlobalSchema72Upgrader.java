/*
 * Upgrades a SQL Server core global schema to 7.2 by adding SQL Server specific SQL and steps to
 * the shared upgrader it extends. addDBSpecificSteps replaces each incoming step of subversion 12
 * with a fixed sequence. That sequence drops foreign keys, renames the QRTZ_JOB_DETAILS and
 * XWF_OPERAND tables aside under the upgrade prefix, recreates them, copies the rows back in
 * batches and then restores the constraints. The step methods here are named by string in those
 * UpgradeStep objects, so renaming a method means changing the matching string. Long copies commit
 * per batch and tag rows or record restart IDs, so an interrupted run can resume.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.IdentityColumn;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema72Upgrader;
import com.bridelin.installer.upgrade.upgradeSteps.AddColumnUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateConstraintUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.CreateTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.DropIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.RenameTableUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.installer.util.InstallerUtil;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.workflow.tables.QRTZ_BLOB_TRIGGERS;
import com.bridelin.workflow.tables.QRTZ_CALENDARS;
import com.bridelin.workflow.tables.QRTZ_JOB_DETAILS;
import com.bridelin.workflow.tables.QRTZ_JOB_LISTENERS;
import com.bridelin.workflow.tables.QRTZ_TRIGGERS;
import com.bridelin.workflow.tables.XWFN_VARIABLE_DEF;
import com.bridelin.workflow.tables.XWF_OPERAND;
import com.bridelin.workflow.tables.XWF_OPERAND_ACE;
import com.bridelin.workflow.tables.XWF_OPERAND_ATTRIBUTES;
import com.bridelin.workflow.tables.XWF_OPERAND_METADATA;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * MS SQL Server specific upgrade of the core global schema to 7.2.
 */
public class MSSQLCoreGlobalSchema72Upgrader extends CoreGlobalSchema72Upgrader
{
    /**
     * Registers this class's revision string with ClassVersionCache once, when the class is
     * loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema72Upgrader.java#1 $");

    }

    /**
     * Constructor.  Passes info to the parent
     *
     * @param p_dbInfo the current DB info object used for upgrade
     */
    public MSSQLCoreGlobalSchema72Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }

    /**
     * Gives the upgrade framework the SQL Server installer for the same GlobalSchemaInfo, so table
     * and index definitions come from that installer.
     */
    public Installer getInstaller()
    {
        return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo)getDatabaseInfo());
    }

    /**
     * Returns true when sysobjects holds at least one object with exactly this name, whatever its
     * type; only the presence of a first row is checked.
     */
    public boolean tableExists(String p_tableName)
        throws InstallModelException, NoValueException, SQLException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;

        try
        {
            l_stmt = getPreparedStatement("SELECT name FROM sysobjects WHERE name = ?");
            l_stmt.setString(1, p_tableName);

            l_rset = l_stmt.executeQuery();
            if(l_rset.next())
            {
                return true;
            }

            return false;
        }
        finally
        {
            // Both JDBC objects are closed in finally so they are released whether the query
            // returns normally or throws.
            if(l_stmt != null)
            {
                l_stmt.close();
                l_stmt = null;
            }

            if(l_rset != null)
            {
                l_rset.close();
                l_rset = null;
            }
        }
    }

    /**
     * Fills null CREATED values in XWFN_MULT_VAL in batches of getTransactionMaxCount rows,
     * committing after each batch. All rows get the single timestamp taken before the loop.
     */
    public void stepSeedMultVarCreatedColumnDefaultValue()
        throws SQLException, InstallModelException, NoValueException
    {
        PreparedStatement l_stmt = null;

        try
        {
            long l_currentTime = System.currentTimeMillis();
            // UPDATE TOP limits each pass; because updated rows are no longer null, each pass
            // picks up fresh rows and the loop ends when a pass updates nothing.
            String l_sql = "UPDATE TOP (" + getTransactionMaxCount() + ") XWFN_MULT_VAL SET CREATED = ? " +
                           "WHERE CREATED IS NULL";

            l_stmt = getPreparedStatement(l_sql);

            int l_updated = 0;
            int l_updatedCount = 0;
            while(true)
            {
                l_stmt.setLong(1, l_currentTime);
                
                // The message start is built before the update, so it holds the first row number
                // of this batch; with a batch size of 1000 and 2500 rows the logs read (1 - 1000),
                // (1001 - 2000), (2001 - 2500).
                String l_msg = "XWFN_MULT_VAL (" + (l_updatedCount + 1) + " - ";
                l_updatedCount += l_updated = l_stmt.executeUpdate();
                // Committing each batch keeps transactions small, and lets a rerun continue with
                // the rows still null.
                getConnection().commit();
    
                if(l_updated != 0)
                {
                    l_msg += l_updatedCount + ")";
                    InstallerUtil.println("XM_UPGRADESTEP_BATCHED_UPDATE", new Object[] {l_msg});
                }

                // A pass that updates zero rows logs nothing and ends the loop.
                if(l_updated <= 0)
                {
                    break;
                }
            }
        }
        finally
        {
            closePreparedStatement(l_stmt);
            l_stmt = null;
        }
    }

    /**
     * Fills VAL2 from VAL through the inherited batchUpdate, keyed on XWFN_VARIABLE_DEF.ID.
     * Progress is recorded under its own restart ID in the restart table.
     */
    public void stepPopulateVariableDefValueColumn()
        throws SQLException, InstallModelException, NoValueException
    {
        // copy the first 255 characters of XWFN_VARIABLE_DEF:VAL into VAL2
        String l_update = "UPDATE XWFN_VARIABLE_DEF SET VAL2 = SUBSTRING(VAL, 1, 255) WHERE 1=1 ";
        batchUpdate(l_update, XWFN_VARIABLE_DEF.getInstance(),
                    getRestartTableName(), "G7.2.81_0a",
                    getTransactionMaxCount(), XWFN_VARIABLE_DEF.ID);
    }

    /**
     * SQL Server spelling of the string length function, which the shared upgrader uses when it
     * builds its SQL.
     */
    protected String getLengthSqlStmt(String p_param)
    {
        return "LEN(" + p_param + ")";
    }
    
    /**
     * Supplies SQL Server statements for the phases of the exec pointer repopulation. IDs are
     * tagged INPROCESS, then copied, then untagged, then marked PROCESSED in the old table, and
     * finally stripped of PROCESSED. MOVE_INPROCESS and any other value fall back to the parent.
     */
    @Override
    protected String getRepopulateExecPointerSql(RepopExecPointerSqlQuery p_queryType, 
            String p_oldTableName, String p_newTableName) throws InstallModelException
    {
        switch(p_queryType)
        {
            case UPDATE_TO_INPROCESS:
            // Tags up to 10000 old rows not yet marked PROCESSED, so each call takes the next
            // slice of unprocessed rows.
            return "UPDATE " + p_oldTableName + " SET ID = 'INPROCESS' + ID WHERE "
                + "ID IN (SELECT TOP 10000 ID FROM " + p_oldTableName + " WHERE "
                + "ID NOT LIKE 'PROCESSED%')";
            case MOVE_INPROCESS:
            return super.getRepopulateExecPointerSql(p_queryType, p_oldTableName, p_newTableName);
            case REMOVE_INPROCESS:
            // Both prefixes are 9 characters long, so SUBSTRING from position 10 with length LEN-9
            // removes them: 'INPROCESSabc' has length 12 and becomes SUBSTRING(...,10,3), which is
            // 'abc'.
            return "UPDATE " + p_newTableName + " SET ID = SUBSTRING(ID,10,LEN(ID)-9) " + 
            " WHERE ID LIKE 'INPROCESS%'";
            case ADD_PROCESSED:
            // Replacing INPROCESS with PROCESSED keeps copied rows out of the next
            // UPDATE_TO_INPROCESS slice, which skips PROCESSED IDs.
            return "UPDATE " + p_oldTableName + " SET ID = 'PROCESSED' + " 
            + "SUBSTRING(ID,10,LEN(ID)-9) " + "WHERE ID LIKE 'INPROCESS%'";
            case REMOVE_PROCESSED_OLD:
            // Removes the PROCESSED mark from up to 10000 old rows per call, restoring their
            // original IDs.
            return "UPDATE " + p_oldTableName + " SET ID = SUBSTRING(ID,10,LEN(ID)-9) "
            + "WHERE ID IN (SELECT TOP 10000 ID FROM " + p_oldTableName + " WHERE "
            + "ID LIKE 'PROCESSED%')";
            default:
            return super.getRepopulateExecPointerSql(p_queryType, p_oldTableName, p_newTableName);
        }   
    }
    
    
    
    /**
     * Drops three foreign keys before the tables are renamed and rebuilt. The step list recreates
     * the same three constraints at its end. Each statement is closed right after it runs, and the
     * finally block only handles a statement left open by an exception.
     */
    public void stepDropConstraints()
        throws SQLException, NoValueException, InstallModelException
    {
        TableHandler l_tableHandler = this.getDatabaseInfo().getTableHandler();
        String l_dropSql;
        PreparedStatement l_stmt = null;

        try
        {
            l_dropSql =
                l_tableHandler.getDropConstraint(QRTZ_JOB_LISTENERS.QRTZ_JOB_LIST_FK1, 
                                                 QRTZ_JOB_LISTENERS.getInstance());
            l_stmt = getPreparedStatement(l_dropSql);
            l_stmt.execute();
            l_stmt.close();
            l_stmt = null;

            l_dropSql =
                l_tableHandler.getDropConstraint(QRTZ_TRIGGERS.QRTZ_TRIGGERS_FK1, 
                                                 QRTZ_TRIGGERS.getInstance());
            l_stmt = getPreparedStatement(l_dropSql);
            l_stmt.execute();
            l_stmt.close();
            l_stmt = null;

            l_dropSql =
                l_tableHandler.getDropConstraint(XWF_OPERAND_ATTRIBUTES.XWF_OPATTR_FK1, 
                                                 XWF_OPERAND_ATTRIBUTES.getInstance());
            l_stmt = getPreparedStatement(l_dropSql);
            l_stmt.execute();
            l_stmt.close();
            l_stmt = null;
        }
        finally
        {
            if(l_stmt != null)
            {
                l_stmt.close();
                l_stmt = null;
            }
        }
    }

    /**
     * Drops the foreign keys on XWF_OPERAND_METADATA and XWF_OPERAND_ACE as two independent
     * attempts. An SQLException from either drop is swallowed, so a missing constraint does not
     * stop the upgrade.
     */
    public void stepDropConstraintsOfUnusedTables()
        throws NoValueException, SQLException, InstallModelException
    {
        TableHandler l_tableHandler = this.getDatabaseInfo().getTableHandler();
        String l_dropSql;
        PreparedStatement l_stmt = null;

        l_dropSql = "";
        try
        {
            l_dropSql =
                l_tableHandler.getDropConstraint(XWF_OPERAND_METADATA.XWF_OPMETADATA_FK1, 
                                                 XWF_OPERAND_METADATA.getInstance());
            l_stmt = getPreparedStatement(l_dropSql);
            l_stmt.execute();
        }
        catch (SQLException l_ex)
        {
            //ignore the failure and go on with XWF_OPERAND_ACE
        }
        finally
        {
            if(l_stmt != null)
            {
                l_stmt.close();
                l_stmt = null;
            }
        }
        // Runs even if the first drop failed; the return in the catch still runs the finally that
        // closes the statement.
        try
        {
            l_dropSql =
                l_tableHandler.getDropConstraint(XWF_OPERAND_ACE.XWF_OPCE_FK1, XWF_OPERAND_ACE.getInstance());
            l_stmt = getPreparedStatement(l_dropSql);
            l_stmt.execute();
        }
        catch (SQLException l_ex)
        {
            //ignore the failure
            return;
        }
        finally
        {
            if(l_stmt != null)
            {
                l_stmt.close();
                l_stmt = null;
            }
        }
    }

    /**
     * Drops XWF_OPERAND's own foreign key before that table is renamed and recreated; unlike the
     * drops above, failure here propagates.
     */
    public void stepDropConstraintXwfOperand()
        throws SQLException, NoValueException, InstallModelException
    {
        TableHandler l_tableHandler = this.getDatabaseInfo().getTableHandler();
        String l_dropSql =
            l_tableHandler.getDropConstraint(XWF_OPERAND.XWF_OPERAND_FK1, XWF_OPERAND.getInstance());

        PreparedStatement l_stmt = null;
        try
        {
            l_stmt = getPreparedStatement(l_dropSql);
            l_stmt.execute();
        }
        finally
        {
            if(l_stmt != null)
            {
                l_stmt.close();
                l_stmt = null;
            }
        }
    }

    /**
     * Drops BLOB_DATA and CALENDAR so the AddColumn steps that follow in the step list can add
     * them again; dropColumn refuses non-empty tables.
     */
    public void stepDropColumns()
        throws SQLException, NoValueException, InstallModelException
    {
        dropColumn("BLOB_DATA", "QRTZ_BLOB_TRIGGERS");
        dropColumn("CALENDAR", "QRTZ_CALENDARS");
    }

    /**
     * Copies QRTZ_JOB_DETAILS from the renamed old table into the new one, 10000 rows per batch.
     * Each batch is tagged INPROCESS, copied, untagged in the new table and marked PROCESSED in
     * the old table, then committed. A second loop strips the PROCESSED marks.
     */
    public void stepRepopulateQrtzJobDetails()
        throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_stmt = null;
        int l_updated;
        boolean l_done;
        // Builds the old table's name from the upgrade prefix, matching the name
        // RenameTableUpgradeStep gave it.
        String l_oldTable = InstallerUtil.truncateTableName("QRTZ_JOB_DETAILS", getUpgradePrefix());
        String l_newTable = "QRTZ_JOB_DETAILS";

        //(a) prefix job names and groups with 'INPROCESS'
        l_done = false;

        try
        {
            while(!l_done)
            {
                // Tags only rows whose name and group are both not PROCESSED, so rows copied in
                // earlier batches, including those from an interrupted run, are not copied twice.
                l_stmt =
 getPreparedStatement("UPDATE TOP(10000) " + l_oldTable + " SET JOB_NAME = 'INPROCESS' + JOB_NAME, " +
                                         "JOB_GROUP = 'INPROCESS' + JOB_GROUP " + "WHERE JOB_NAME NOT LIKE 'PROCESSED%' AND " +
                                         "JOB_GROUP NOT LIKE 'PROCESSED%'");
                l_updated = l_stmt.executeUpdate();
                closePreparedStatement(l_stmt);
                l_stmt = null;

                // No untagged rows are left, so the copy phase is done; the commit below still
                // runs once more.
                if(l_updated == 0)
                {
                    l_done = true;
                }
                else
                {
                    //(b) repopulate new table from old table
                    l_stmt =
 getPreparedStatement("INSERT INTO " + l_newTable + " (JOB_NAME, JOB_GROUP, DESCRIPTION, " +
                                         "JOB_CLASS_NAME, IS_DURABLE, IS_VOLATILE, IS_STATEFUL, REQUESTS_RECOVERY, " +
                                         "JOB_DATA) " + "SELECT JOB_NAME, JOB_GROUP, DESCRIPTION, JOB_CLASS_NAME, " +
                                         "IS_DURABLE, IS_VOLATILE, IS_STATEFUL, REQUESTS_RECOVERY, " +
                                         "JOB_DATA FROM " + l_oldTable + " " +
                                         "WHERE JOB_NAME LIKE 'INPROCESS%' AND " + "JOB_GROUP LIKE 'INPROCESS%'");
                    l_stmt.executeUpdate();
                    closePreparedStatement(l_stmt);
                    l_stmt = null;
                    
                    //(c) rename names to non-temp names in new table
                    l_stmt = getPreparedStatement("UPDATE " + l_newTable + " SET " +
                                                  "JOB_NAME = SUBSTRING(JOB_NAME,10,LEN(JOB_NAME)-9), " +
                                                  "JOB_GROUP = SUBSTRING(JOB_GROUP,10,LEN(JOB_GROUP)-9) " +
                                                  "WHERE JOB_NAME LIKE 'INPROCESS%' AND JOB_GROUP LIKE 'INPROCESS%'");
                    l_stmt.executeUpdate();
                    closePreparedStatement(l_stmt);
                    l_stmt = null;
                    
                    //(d) rename name in original table to non-temp...but also mark them as PROCESSED
                    l_stmt = getPreparedStatement("UPDATE " + l_oldTable + " SET " + 
                    "JOB_NAME = 'PROCESSED' + SUBSTRING(JOB_NAME,10,LEN(JOB_NAME)-9), " +
                    "JOB_GROUP = 'PROCESSED' + SUBSTRING(JOB_GROUP,10,LEN(JOB_GROUP)-9) " +
                    "WHERE JOB_NAME LIKE 'INPROCESS%' AND JOB_GROUP LIKE 'INPROCESS%'");
                    l_stmt.executeUpdate();
                    closePreparedStatement(l_stmt);
                    l_stmt = null; 
                }
                
                //Commit connection
                getConnection().commit();
            }
            
            //At this point, temp names ('INPROCESS'+original name) have all 
            //been removed from old table.  Now, need to remove 'PROCESSED' names from old table
            
            l_done = false;
            
            // Restores the old table's original names 10000 rows at a time, committing each batch,
            // until none carry PROCESSED.
            while (!l_done)
            {
                //strip out PROCESSED prefix
                l_stmt = getPreparedStatement("UPDATE TOP(10000) " + l_oldTable + " SET " +
                                              "JOB_NAME = SUBSTRING(JOB_NAME,10,LEN(JOB_NAME)-9), " +
                                              "JOB_GROUP = SUBSTRING(JOB_GROUP,10,LEN(JOB_GROUP)-9) " +
                                              "WHERE JOB_NAME LIKE 'PROCESSED%' AND JOB_GROUP LIKE 'PROCESSED%'");
                l_updated = l_stmt.executeUpdate();
                closePreparedStatement(l_stmt);
                l_stmt = null;
                
                l_done = (l_updated == 0);
                getConnection().commit();
            }
            
        }
        finally
        {
            if (l_stmt != null)
            {
                closePreparedStatement(l_stmt);
                l_stmt = null;
            }
        }
    }

    /**
     * Copies XWF_OPERAND rows from the renamed old table into the new one, including REALID,
     * through batchUpdateXwfOperandTable with 10000-row REALID ranges and a restart ID for each
     * range.
     */
    public void stepRepopulateXwfOperandTable() throws 
                SQLException, NoValueException, InstallModelException
    {
        String l_oldTable = InstallerUtil.truncateTableName("XWF_OPERAND", getUpgradePrefix());
        String l_newTable = "XWF_OPERAND";
        
        //need to insert old table rows into new table, then do batched update
        String l_sql = "INSERT INTO " + l_newTable+ 
                        "(REALID, PROCESS, ISROOT, DESCRIPTION, " +
                        "SCOPE, INDEXVALUE, REACTOROBJECTID, LABEL, " +
                        "LARGEVALUE3) SELECT REALID, PROCESS, ISROOT, DESCRIPTION, " +
                        "SCOPE, INDEXVALUE, REACTOROBJECTID, LABEL, " +
                        "LARGEVALUE3 FROM " + l_oldTable + " WHERE 1=1";
        batchUpdateXwfOperandTable(l_sql,
                                   XWF_OPERAND.getInstance(),
                                   getRestartTableName(), "G7.2.12_19",
                                   10000,
                                   XWF_OPERAND.REALID);
        
    }
    
	/**
	 * Returns the steps in order, with each step of subversion 12 replaced by the SQL Server
	 * sequence below; all other steps pass through unchanged. Each new step gets its own ID
	 * string, which the restart table uses to skip finished steps.
	 */
	protected UpgradeStep[] addDBSpecificSteps(UpgradeStep[] p_steps)
	{
		ArrayList<UpgradeStep> l_steps = new ArrayList<UpgradeStep>();
		
		for(UpgradeStep l_step : p_steps)
		{
            if(l_step.getStepSubVersion() == 12)
			{
				// Foreign keys go first, so that the renames and drops that follow are not blocked
				// by them.
				l_steps.add(new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepDropConstraints", "DROP_CONSTRAINTS", "G7.2.12_0"));
				l_steps.add(new DropIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, QRTZ_JOB_DETAILS.getInstance(),
														QRTZ_JOB_DETAILS.QRTZ_JOB_DETS_U1,
														"G7.2.12_1"));
				// Renames the old table under the upgrade prefix before a new table is created
				// with the original name; stepRepopulateQrtzJobDetails then reads from the renamed
				// table.
				l_steps.add(new RenameTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, QRTZ_JOB_DETAILS.getInstance(),
														"G7.2.12_2", getUpgradePrefix()));

				l_steps.add(new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,QRTZ_JOB_DETAILS.getInstance(), "G7.2.12_3"));
				l_steps.add(new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,QRTZ_JOB_DETAILS.getInstance(),
														QRTZ_JOB_DETAILS.QRTZ_JOB_DETS_U1,
														"G7.2.12_4"));

				// Named by method string, so it calls stepRepopulateQrtzJobDetails by reflection
				// or a similar lookup in the shared upgrader.
				l_steps.add(new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepRepopulateQrtzJobDetails", "REPOPULATE_TABLE", new String[] { "QRTZ_JOB_DETAILS" }, "G7.2.12_5"));

				l_steps.add(new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepDropConstraintsOfUnusedTables", "DROP_CONSTRAINTS_UNUSED_TABLES", "G7.2.12_6"));

				l_steps.add(new DropIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_U1,
														"G7.2.12_7"));

				l_steps.add(new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepDropConstraintXwfOperand", "DROP_CONSTRAINT_OF_TABLE", new String[] { "XWF_OPERAND" }, "G7.2.12_8"));

				// The unique index U1 was dropped above, and the remaining indexes are renamed so
				// that the recreated table can reuse their names.
				l_steps.add(new RenameTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, XWF_OPERAND.getInstance(), "G7.2.12_9", getUpgradePrefix()));

				l_steps.add(new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_U2,
														"G7.2.12_10", getUpgradePrefix()));
				l_steps.add(new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_N1,
														"G7.2.12_11", getUpgradePrefix()));
				l_steps.add(new RenameIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_N2,
														"G7.2.12_12", getUpgradePrefix()));

				l_steps.add(new CreateTableUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,XWF_OPERAND.getInstance(), "G7.2.12_13"));
				l_steps.add(new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_U1,
														"G7.2.12_14"));
				l_steps.add(new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_U2,
														"G7.2.12_15"));
				l_steps.add(new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_N1,
														"G7.2.12_16"));
				l_steps.add(new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,XWF_OPERAND.getInstance(),
														XWF_OPERAND.XWF_OPERAND_N2,
														"G7.2.12_17"));
				// The new table's constraint and indexes exist before the copy at step _19, so
				// copied rows are checked against them.
				l_steps.add(new CreateConstraintUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12,XWF_OPERAND.getInstance(),
															XWF_OPERAND.XWF_OPERAND_FK1,
															"G7.2.12_18"));

				l_steps.add(new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepRepopulateXwfOperandTable", "REPOPULATE_TABLE", new String[] { "XWF_OPERAND" }, "G7.2.12_19"));

				// Drops the two Qrtz columns; the two AddColumn steps that follow recreate them
				// from the current table definitions.
				l_steps.add(new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, "stepDropColumns", "RECREATE_COLUMNS_QRTZ_TABLES", "G7.2.12_20"));
				l_steps.add(new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, QRTZ_BLOB_TRIGGERS.getInstance(), QRTZ_BLOB_TRIGGERS.BLOB_DATA, "G7.2.12_21"));
				l_steps.add(new AddColumnUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, QRTZ_CALENDARS.getInstance(), QRTZ_CALENDARS.CALENDAR, "G7.2.12_22"));

				// Restores the three foreign keys that stepDropConstraints removed.
				l_steps.add(new CreateConstraintUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, QRTZ_JOB_LISTENERS.getInstance(),QRTZ_JOB_LISTENERS.QRTZ_JOB_LIST_FK1, "G7.2.12_23"));
				l_steps.add(new CreateConstraintUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, QRTZ_TRIGGERS.getInstance(),QRTZ_TRIGGERS.QRTZ_TRIGGERS_FK1, "G7.2.12_24"));
				l_steps.add(new CreateConstraintUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 12, XWF_OPERAND_ATTRIBUTES.getInstance(),XWF_OPERAND_ATTRIBUTES.XWF_OPATTR_FK1, "G7.2.12_25"));
			}
			else
			{
				l_steps.add(l_step);
			}
		}

		// The input array is not modified; a new array is built from the list.
		return l_steps.toArray(new UpgradeStep[l_steps.size()]);
	}

    /**
     * Builds a LIKE clause with SQL Server + concatenation: with p_isBeginsWithBind true it is
     * LIKE ? + '%', a prefix match; with false it is LIKE '%' + ? + '%', a match anywhere.
     */
    protected String getPrincipalLookupLikeWhere(boolean p_isBeginsWithBind)
    {
        StringBuffer l_return = new StringBuffer();
        l_return.append("AND PRINCIPAL_ID LIKE ");
        
        if(!p_isBeginsWithBind)
        {
            l_return.append("\'%\' + ");
        }
        
        l_return.append("? + \'%\' ");
        
        return l_return.toString();
    }

	//no point generalizing--this method is only used here.
	private void batchUpdateXwfOperandTable(String p_updateSql,
								SqlTable p_table, String p_restartTable,
								String p_stepID, int p_batchSize,
								IdentityColumn p_batchKey)
			throws InstallModelException, NoValueException
	{
		// Copies rows in batches over ranges of p_batchKey. It reads MIN, MAX and COUNT from the
		// renamed old table, then runs the INSERT once per range with identity insert on. Each
		// range is recorded in p_restartTable, so a rerun skips ranges already done. SQLExceptions
		// are wrapped in InstallModelException.
		try
		{
			PreparedStatement l_stmt = null;
			ResultSet l_rset = null;
			int l_min = 0;
			int l_max = 0;
			int l_total = 0;

			try
			{
				String l_select = "SELECT MIN(" + p_batchKey.getName() + "), "
									+ "MAX(" + p_batchKey.getName() + "), "
									+ "COUNT(" + p_batchKey.getName() + ") "
									+ "FROM " + InstallerUtil.truncateTableName(p_table.getName(), getUpgradePrefix());

				try
				{
					l_stmt = getPreparedStatement(l_select);
					l_rset = l_stmt.executeQuery();
					// With an empty table, COUNT is 0 and nothing below runs, whatever getInt
					// returns for the null MIN and MAX.
					if(l_rset.next())
					{
						l_min = l_rset.getInt(1);
						l_max = l_rset.getInt(2);
						l_total = l_rset.getInt(3);
					}
				}
				finally
				{
					if(l_rset != null)
					{
						l_rset.close();
						l_rset = null;
					}
					if(l_stmt != null)
					{
						l_stmt.close();
						l_stmt = null;
					}
				}

				if(l_total > 0)
				{
					String l_sql = getBatchingUpdate(p_updateSql, p_batchKey);
					//add identity sql statements...
					l_sql = "SET IDENTITY_INSERT " + p_table.getName() + " ON;" + l_sql + ";"
								+ "SET IDENTITY_INSERT " + p_table.getName() + " OFF";

                    l_sql = addIdentitySql(l_sql);
                    
					l_stmt = getPreparedStatement(l_sql);

					//start one below min because the lower bound is exclusive
					int l_greater = l_min - 1;
					// Bounds are exclusive on both sides. With min 1, max 25000 and a batch size
					// of 10000, the ranges are (0,10000), (9999,19999) and (19998,29998), covering
					// rows 1-9999, 10000-19998 and 19999-29997. The loop then stops, because 29997
					// is greater than 25000.
					int l_less = l_greater + p_batchSize;
					while(l_greater <= l_max)
					{
						String l_rangeMsg = "(" + l_greater + " - " + l_less + " / " + l_total + ")";
						// The range text becomes part of the restart ID, for example "_batch(0 -
						// 10000 / 25000)". A rerun therefore recognises the same ranges only if
						// MIN, MAX and COUNT are unchanged.
						String l_stepID = p_stepID + "_batch" + l_rangeMsg;
						if(!isStepCompleted(p_restartTable, l_stepID, getConnection()))
						{
							l_stmt.setInt(1, l_greater);
							l_stmt.setInt(2, l_less);
							l_stmt.executeUpdate();
							// Marks the range done right after its insert, using the upgrader's
							// connection.
							setStepCompleted(p_restartTable, l_stepID, getConnection(), "BATCHED_UPDATE",
									new String[] { p_table.getName() + " " + l_rangeMsg });
						}
						//subtract 1 because > in bounds is exclusive...otherwise, might skip
						//a line because of this exclusion
						l_greater = l_less - 1;
						l_less = l_greater + p_batchSize;
					}
				}
			}
			finally
			{
				if(l_stmt != null)
				{
					l_stmt.close();
					l_stmt = null;
				}
			}
		}
		catch(SQLException l_sqle)
		{
			throw new InstallModelException("UPGRADE", "Illegal batched update: '" + p_table.getName() + "'", l_sqle);
		}
	}

	/**
	 * Appends "AND ((col > ? ) AND (col < ? ))", so p_sql must already end in a WHERE clause.
	 * Parameter 1 is the exclusive lower bound and parameter 2 the exclusive upper bound.
	 */
	private String getBatchingUpdate(String p_sql, IdentityColumn p_column)
	{
		StringBuffer l_sql = new StringBuffer(p_sql);
		l_sql.append(" AND ((");
		l_sql.append(p_column.getName());
		l_sql.append(" > ? ");
		l_sql.append(") AND (");
		l_sql.append(p_column.getName());
		l_sql.append(" < ? ))");

		return l_sql.toString();
	}
	/**
	 * Returns true unless COUNT(*) on the table is above zero.
	 */
	private boolean isTableEmpty(String p_tableName)
		throws InstallModelException, NoValueException, SQLException
	{
		boolean l_isEmpty = true;
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;

		try
		{
			l_stmt = getPreparedStatement("SELECT COUNT(*) FROM " + p_tableName);
			l_rset = l_stmt.executeQuery();
			while(l_rset.next())
			{
				if(l_rset.getInt(1) > 0)
				{
					l_isEmpty = false;
				}
			}
		}
		finally
		{
			if(l_stmt != null)
			{
				l_stmt.close();
				l_stmt = null;
			}
		}

		return l_isEmpty;
	}
	/**
	 * Drops a column only from an empty table; otherwise it throws InstallModelException with the
	 * table name.
	 */
	private void dropColumn(String p_columnName, String p_tableName)
		throws InstallModelException, NoValueException, SQLException
	{
		PreparedStatement l_stmt = null;

		try
		{
			// The empty check keeps column data from being discarded.
			if(isTableEmpty(p_tableName))
			{
				//drop column statistics
				try
				{
					// Drops statistics on the column first, so they do not depend on the column
					// when it is dropped; a failure, such as no statistics existing, is ignored.
					l_stmt = getPreparedStatement("DROP STATISTICS " + p_tableName + "." + p_columnName);
					l_stmt.execute();
				}
				catch(SQLException l_se)
				{
					//ignore statistics objects don't exist
				}
				finally
				{
					if(l_stmt != null)
					{
						l_stmt.close();
						l_stmt = null;
					}
				}

				//then drop column
				l_stmt = getPreparedStatement("ALTER TABLE " + p_tableName + " DROP COLUMN " + p_columnName);
				l_stmt.execute();
				l_stmt.close();
				l_stmt = null;
			}
			else
			{
				throw new InstallModelException(this.getClass().getName() + ":252", "Table " + p_tableName + " is not empty!");
			}
		}
		finally
		{
			if(l_stmt != null)
			{
				l_stmt.close();
				l_stmt = null;
			}
		}
	}

    /**
     * Wraps the SQL in SET IDENTITY_INSERT ON and OFF for XWF_OPERAND. The table name is fixed
     * here, so this is tied to the XWF_OPERAND copy.
     */
    private String addIdentitySql(String p_sql)
    {
        return "SET IDENTITY_INSERT XWF_OPERAND ON;" + p_sql + ";"
                    + "SET IDENTITY_INSERT XWF_OPERAND OFF";
    }
}

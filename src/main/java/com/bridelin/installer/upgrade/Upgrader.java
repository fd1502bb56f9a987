package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.IdentityColumn;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base of the schema upgraders. upgrade() runs the version's steps in list order, each by its
 * method name or its DDL kind, and records every finished step in the restart table so that a
 * second run skips it.
 */
public abstract class Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/Upgrader.java#1 $");
    }

    // Home directory prefixes that hand the IDG_USERS rows from the global 5.0 upgrade on to the
    // 5.0 upgrade of each docstore.
    public static final String INPROCESS = "INPROCESS";
    public static final String NOTPROCESSING = "NOTPROCESSING";

    private static final String RESTART_TABLE_NAME = "XY_UPGRADE_RESTART";
    private static final int TRANSACTION_MAX_COUNT = 1000;

    /**
     * @param p_dbInfo the schema to upgrade
     * @param p_upgradePrefix prefix of the tables and indexes renamed out of the way (old version)
     */
    protected Upgrader(DatabaseInfoImpl p_dbInfo, String p_upgradePrefix)
    {
        m_dbInfo = p_dbInfo;
        m_upgradePrefix = p_upgradePrefix;
    }

    /**
     * @return the installer of this upgrader's schema
     */
    public abstract Installer getInstaller();

    /**
     * @return the steps of this version, in the order they run
     */
    protected abstract UpgradeStep[] getUpgradeSteps();

    /**
     * Runs every step not yet recorded in the restart table, in list order, on the owner
     * connection. A failing step rolls back its work and stops the upgrade.
     */
    public void upgrade() throws InstallModelException, NoValueException
    {
        try
        {
            createRestartTable();
            UpgradeStep[] l_steps = getUpgradeSteps();
            for (int i = 0; i < l_steps.length; i++)
            {
                if (!isStepCompleted(getRestartTableName(), l_steps[i].getStepID(), getConnection()))
                {
                    l_steps[i].run(this);
                    setStepCompleted(getRestartTableName(), l_steps[i].getStepID(), getConnection(),
                                     l_steps[i].getStepType(), l_steps[i].getStepArgs());
                }
            }
        }
        catch (InstallModelException | NoValueException l_e)
        {
            rollback();
            throw l_e;
        }
        catch (Exception l_e)
        {
            rollback();
            throw new InstallModelException("Upgrader:86", l_e);
        }
        finally
        {
            close();
        }
    }

    public DatabaseInfoImpl getDatabaseInfo()
    {
        return m_dbInfo;
    }

    public String getUpgradePrefix()
    {
        return m_upgradePrefix;
    }

    public String getRestartTableName()
    {
        return RESTART_TABLE_NAME;
    }

    /**
     * @return the number of rows one batch touches before it commits
     */
    public int getTransactionMaxCount()
    {
        return TRANSACTION_MAX_COUNT;
    }

    /**
     * @return the owner connection of this upgrader's schema, opened on first use (auto-commit off)
     */
    public Connection getConnection() throws NoValueException, InstallModelException
    {
        if (m_conn == null)
        {
            m_conn = m_dbInfo.createConnection();
        }
        return m_conn;
    }

    /**
     * @return the owner connection of the global schema: the docstore's global schema for a
     * docstore upgrader, this upgrader's own connection otherwise
     */
    public Connection getGlobalSchemaConnection() throws NoValueException, InstallModelException
    {
        if (!(m_dbInfo instanceof DocstoreInfo))
        {
            return getConnection();
        }
        if (m_globalConn == null)
        {
            m_globalConn = ((DatabaseInfoImpl)((DocstoreInfo)m_dbInfo).getGlobalSchemaInfo()).createConnection();
        }
        return m_globalConn;
    }

    public PreparedStatement getPreparedStatement(String p_sql) throws SQLException, NoValueException, InstallModelException
    {
        return getConnection().prepareStatement(p_sql);
    }

    public PreparedStatement getGlobalSchemaPreparedStatement(String p_sql) throws SQLException, NoValueException, InstallModelException
    {
        return getGlobalSchemaConnection().prepareStatement(p_sql);
    }

    public void closePreparedStatement(PreparedStatement p_stmt) throws SQLException
    {
        if (p_stmt != null)
        {
            p_stmt.close();
        }
    }

    public boolean isStepCompleted(String p_restartTable, String p_stepID, Connection p_conn) throws SQLException
    {
        PreparedStatement l_stmt = p_conn.prepareStatement("SELECT STEP_ID FROM " + p_restartTable + " WHERE STEP_ID = ?");
        try
        {
            m_dbInfo.setUTF8String(l_stmt, 1, p_stepID);
            ResultSet l_rset = l_stmt.executeQuery();
            return l_rset.next();
        }
        finally
        {
            l_stmt.close();
        }
    }

    /**
     * Records the step and commits, so the record and the step's work stand or fall together.
     */
    public void setStepCompleted(String p_restartTable, String p_stepID, Connection p_conn, String p_stepType, String[] p_args)
        throws SQLException
    {
        PreparedStatement l_stmt = p_conn.prepareStatement("INSERT INTO " + p_restartTable
                                                           + " (STEP_ID, STEP_TYPE, STEP_ARGS) VALUES (?, ?, ?)");
        try
        {
            m_dbInfo.setUTF8String(l_stmt, 1, p_stepID);
            m_dbInfo.setUTF8String(l_stmt, 2, p_stepType);
            m_dbInfo.setUTF8String(l_stmt, 3, p_args == null ? null : String.join(", ", p_args));
            l_stmt.executeUpdate();
        }
        finally
        {
            l_stmt.close();
        }
        p_conn.commit();
    }

    /**
     * Runs p_updateSql (ending in a WHERE condition) over p_table in ranges of p_batchKey of
     * p_batchSize keys, recording each range as a step of its own so a rerun skips it.
     */
    public void batchUpdate(String p_updateSql, SqlTable p_table, String p_restartTable, String p_stepID,
                            int p_batchSize, IdentityColumn p_batchKey) throws InstallModelException, NoValueException
    {
        PreparedStatement l_stmt = null;
        try
        {
            int l_min = 0;
            int l_max = 0;
            int l_total = 0;
            l_stmt = getPreparedStatement("SELECT MIN(" + p_batchKey.getName() + "), MAX(" + p_batchKey.getName()
                                          + "), COUNT(" + p_batchKey.getName() + ") FROM " + p_table.getName());
            ResultSet l_rset = l_stmt.executeQuery();
            if (l_rset.next())
            {
                l_min = l_rset.getInt(1);
                l_max = l_rset.getInt(2);
                l_total = l_rset.getInt(3);
            }
            l_stmt.close();
            l_stmt = null;
            if (l_total == 0)
            {
                return;
            }

            // both bounds are exclusive
            l_stmt = getPreparedStatement(p_updateSql + " AND ((" + p_batchKey.getName() + " > ? ) AND ("
                                          + p_batchKey.getName() + " < ? ))");
            int l_greater = l_min - 1;
            int l_less = l_greater + p_batchSize;
            while (l_greater <= l_max)
            {
                String l_rangeMsg = "(" + l_greater + " - " + l_less + " / " + l_total + ")";
                String l_stepID = p_stepID + "_batch" + l_rangeMsg;
                if (!isStepCompleted(p_restartTable, l_stepID, getConnection()))
                {
                    l_stmt.setInt(1, l_greater);
                    l_stmt.setInt(2, l_less);
                    l_stmt.executeUpdate();
                    setStepCompleted(p_restartTable, l_stepID, getConnection(), "BATCHED_UPDATE",
                                     new String[] { p_table.getName() + " " + l_rangeMsg });
                }
                l_greater = l_less - 1;
                l_less = l_greater + p_batchSize;
            }
        }
        catch (SQLException l_sqe)
        {
            throw new InstallModelException("Upgrader:253", l_sqe);
        }
        finally
        {
            try
            {
                closePreparedStatement(l_stmt);
            }
            catch (SQLException l_sqe)
            {
                // the statement goes with its connection
            }
        }
    }

    /**
     * @return p_value for a LIKE pattern with ESCAPE '\': its backslashes and wildcards (%, _ and
     * SQL Server's [) escaped, so that it matches only itself
     */
    public static String escapeLikeValue(String p_value)
    {
        return p_value.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("[", "\\[");
    }

    private void createRestartTable() throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_stmt = getPreparedStatement("CREATE TABLE " + getRestartTableName()
                                                        + " (STEP_ID NVARCHAR(200) NOT NULL PRIMARY KEY,"
                                                        + " STEP_TYPE NVARCHAR(100) NULL, STEP_ARGS NVARCHAR(2000) NULL)");
        try
        {
            l_stmt.execute();
        }
        catch (SQLException l_sqe)
        {
            if (!m_dbInfo.isSQLExceptionOKDuringCreateUpgradeRestartTable(l_sqe))
            {
                throw l_sqe;
            }
        }
        finally
        {
            l_stmt.close();
        }
        getConnection().commit();
    }

    private void rollback()
    {
        try
        {
            if (m_conn != null)
            {
                m_conn.rollback();
            }
            if (m_globalConn != null)
            {
                m_globalConn.rollback();
            }
        }
        catch (SQLException l_sqe)
        {
            // the connections are closed next
        }
    }

    private void close()
    {
        try
        {
            if (m_conn != null)
            {
                m_conn.close();
            }
            if (m_globalConn != null)
            {
                m_globalConn.close();
            }
        }
        catch (SQLException l_sqe)
        {
            // nothing is left to undo
        }
        m_conn = null;
        m_globalConn = null;
    }

    private DatabaseInfoImpl m_dbInfo;
    private String m_upgradePrefix;
    private Connection m_conn;
    private Connection m_globalConn;
}

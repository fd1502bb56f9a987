package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema71Upgrader;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

/**
 * This is the MS SQL class for handling updates from 7.1. Where needed it handles MS SQL 
 * specific upgrading logic and for everything else it calls up to CoreGlobalSchema71Upgrader
 */
public class MSSQLCoreGlobalSchema71Upgrader extends CoreGlobalSchema71Upgrader
{
    
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema71Upgrader.java#1 $");
    }
    
    /**
     * Create a new MS SQL specific upgrader for upgrading the global schema from
     *  7.1
     *
     * @param p_dbInfo The schema being upgraded
     */
    public MSSQLCoreGlobalSchema71Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }
    
    public Installer getInstaller()
    {
        return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo)getDatabaseInfo());
    }
    
    /**
     * Returns an SQL statement for repopulating the exec pointer table, MS SQL version.
     *
     * @param   p_queryType     Which statement to run
     * @param   p_oldTableName  The table name for the old/original repl log table
     * @param   p_newTableName  The table name for the new replication log table
     * @return  String          The corresponding SQL query
     */
    @Override
    protected String getRepopulateExecPointerSql(RepopExecPointerSqlQuery p_queryType,
            String p_oldTableName,
            String p_newTableName) throws InstallModelException
    {
        // 'INPROCESS' and 'PROCESSED' both have 9 characters, so SUBSTRING(ID,10,LEN(ID)-9) strips
        // either one; 'INPROCESS123' becomes '123'. Marking and unmarking the old table work in
        // batches of at most 10000 rows.
        switch (p_queryType)
        {
        case UPDATE_TO_INPROCESS:
            // Only rows without the PROCESSED prefix are marked, so rows finished in an earlier
            // batch are not picked again.
            return "UPDATE " + p_oldTableName + " SET ID = 'INPROCESS' + ID WHERE " +
                    "ID IN (SELECT TOP 10000 ID FROM " + p_oldTableName + " WHERE ID NOT LIKE 'PROCESSED%')";
        case MOVE_INPROCESS:
            return super.getRepopulateExecPointerSql(p_queryType, p_oldTableName, p_newTableName);
        case REMOVE_INPROCESS:
            // Strips the marker from the copied rows so the new table holds the original IDs.
            return "UPDATE " + p_newTableName + " SET ID = SUBSTRING(ID,10,LEN(ID)-9) "
                    + " WHERE ID LIKE 'INPROCESS%'";
        case ADD_PROCESSED:
            // Renames the marker in the old table so these rows drop out of the next
            // UPDATE_TO_INPROCESS batch.
            return "UPDATE " + p_oldTableName + " SET ID = 'PROCESSED' + SUBSTRING(ID,10,LEN(ID)-9) " +
                    "WHERE ID LIKE 'INPROCESS%'";
        case REMOVE_PROCESSED_OLD:
            // Restores the original IDs in the old table, up to 10000 rows per call.
            return "UPDATE " + p_oldTableName + " SET ID = SUBSTRING(ID,10,LEN(ID)-9) " +
                "WHERE ID IN (SELECT TOP 10000 ID FROM " + p_oldTableName + " WHERE ID LIKE 'PROCESSED%')";
        default:
            return super.getRepopulateExecPointerSql(p_queryType, p_oldTableName, p_newTableName);
        }
    }
}

package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema50Upgrader;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;

import java.sql.PreparedStatement;

/**
 * MSSQL-specific steps for the 5.0 global schema upgrade.
 */
public class MSSQLCoreGlobalSchema50Upgrader extends CoreGlobalSchema50Upgrader
{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema50Upgrader.java#1 $");
    }

    public MSSQLCoreGlobalSchema50Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }

    //
    // Marks the users in IDG_USERS that have a home directory as in process, so that their home directories
    // are handled during docstore upgrade.  Nothing is done if there are no sub directory templates.
    //
    public void stepPrepareIDG_USERS() throws Exception
    {

        int[] l_homeDirCfgs = getSubDirectoryTemplateIDs();

        if((l_homeDirCfgs != null) && (l_homeDirCfgs.length > 0))
        {
            // prefix the current home directories with INPROCESS for later processing
            String l_sql = "UPDATE IDG_USERS"
                + " SET HOME_DIRECTORY = '" + INPROCESS + "' + HOME_DIRECTORY "
                + "WHERE HOME_DIRECTORY IS NOT NULL ";

            // Rows with a NULL HOME_DIRECTORY are left as they are. No row is checked for an
            // existing prefix, so a second run would add INPROCESS again.
            PreparedStatement l_stmt = getPreparedStatement(l_sql);
        l_stmt.executeUpdate();
            l_stmt.close();
        }
    }

    public Installer getInstaller()
    {
        return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo) getDatabaseInfo());
    }
}

package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The 5.1 docstore upgrade: collections get the size of the files below them.
 */
public abstract class CoreDocstoreSchema51Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema51Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 5;
    public static final int MINOR_VERSION = 1;

    protected CoreDocstoreSchema51Upgrader(DocstoreInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V500_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepComputeDirectorySizes", "DIRECTORY_SIZES", "D5.1.0_0")
        };
    }

    /**
     * Sets FILE_SIZE of every collection to the sum of the sizes of the files below it, found by
     * a LIKE on the path prefix whose wildcards are escaped with the backslash of getEscapeString.
     */
    public void stepComputeDirectorySizes() throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_dirs = getPreparedStatement("SELECT XU.FILE_ID, XU.FULL_PATH, XU.VIRTUAL_SERVER"
                                                        + " FROM XYF_URLS XU, XYF_FILES XF"
                                                        + " WHERE XF.FILE_ID = XU.FILE_ID AND XF.FILE_TYPE_CODE = 'D'");
        PreparedStatement l_update = getPreparedStatement("UPDATE XYF_FILES SET FILE_SIZE ="
                                                          + " (SELECT COALESCE(SUM(XF.FILE_SIZE), 0) FROM XYF_FILES XF, XYF_URLS XU"
                                                          + " WHERE XF.FILE_ID = XU.FILE_ID AND XF.FILE_TYPE_CODE = 'F'"
                                                          + " AND XU.VIRTUAL_SERVER = ? AND XU.FULL_PATH LIKE ?" + getEscapeString()
                                                          + ") WHERE FILE_ID = ?");
        try
        {
            ResultSet l_rset = l_dirs.executeQuery();
            while (l_rset.next())
            {
                String l_path = l_rset.getString(2);
                l_path = l_path.endsWith("/") ? l_path : l_path + "/";
                l_update.setInt(1, l_rset.getInt(3));
                getDatabaseInfo().setUTF8String(l_update, 2, escapeLikeValue(l_path) + "%");
                l_update.setInt(3, l_rset.getInt(1));
                l_update.executeUpdate();
            }
        }
        finally
        {
            l_dirs.close();
            l_update.close();
        }
    }

    /**
     * @return the ESCAPE clause naming the backslash as escape character of a LIKE pattern
     */
    protected abstract String getEscapeString();
}

package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema70Upgrader;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This is the MS SQL class for handling updates from 7.0. Where needed it handles MS SQL 
 * specific upgrading logic and for everything else it calls up to CoreGlobalSchema70Upgrader
 */
public class MSSQLCoreGlobalSchema70Upgrader extends CoreGlobalSchema70Upgrader
{

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema70Upgrader.java#1 $");
    }
    
    /**
     * Create a new MS SQL specific upgrader for upgrading the global schema from
     *  7.0
     *
     * @param p_dbInfo The schema being upgraded
     */
    public MSSQLCoreGlobalSchema70Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }
    
    public Installer getInstaller()
    {
        return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo)getDatabaseInfo());
    }

    /**
     * Returns at most 100 rows per call: users whose lookup PRINCIPAL_ID starts with the log
     * processing prefix, with the name of their virtual server.
     */
    protected PreparedStatement getLogProcessingPrincipals() throws SQLException,
            NoValueException,
            InstallModelException
    {
        return getPreparedStatement("SELECT TOP 100 IU.PRINCIPAL_ID, IU.USERNAME, VS.NAME, " +
                "IU.DISPLAY_NAME FROM IDG_USERS IU, XY_VIRTUAL_SERVERS VS, " +
                "XY_PRINCIPAL_LOOKUPS XPL WHERE IU.USER_SERVER = VS.ID AND " +
                "IU.PRINCIPAL_ID = XPL.INTERNAL_PRINCIPAL_ID AND XPL.PRINCIPAL_ID LIKE " +
                "'__LOG_PROCESSING__%'");
    }
    
    /**
     * T-SQL joins strings with +, so ("A", "B") gives "A + B".
     */
    protected String getConcat (String p_strLeft, String p_strRight) 
    {
        return p_strLeft + " + " + p_strRight;
    }
    
    /**
     * Returns the tail from the start position, because the length LEN of the whole column always
     * reaches the end. For example, 'ABCDEF' from 3 gives 'CDEF'.
     */
    protected String getRightOperator (String p_strColumn, String p_strStart) 
    {
        return "SUBSTRING(" + p_strColumn + ", " + p_strStart + ", LEN(" + p_strColumn + "))";
    }
    
    /**
     * MS SQL rejects explicit values in identity columns unless IDENTITY_INSERT is on, so this
     * reports true.
     */
    protected boolean needTurnOffIdentities() {
        return true;
    }
}

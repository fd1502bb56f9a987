/*
 * Holds the installer settings for the SQL Server global schema, adding a virtual server name to
 * the shared SQL Server database settings. hashCode follows the JDBC URL.
 */
package com.bridelin.installer.databases.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.ObservableString;
import com.bridelin.common.api.BridelinException;
import com.bridelin.storageServer.api.installer.InstallModel;
import com.bridelin.storageServer.api.installer.MSSQLGlobalSchemaInfo;

public class MSSQLGlobalSchemaInfoImpl
    extends MSSQLDatabaseInfoImpl
    implements MSSQLGlobalSchemaInfo {

    public MSSQLGlobalSchemaInfoImpl(InstallModel p_parent) {
        super(p_parent);
    }

    public ObservableString getVirtualServerName() {
        // Returns the same ObservableString object as getDefaultVirtualServerName, so a change
        // made through either getter is seen by both.
        return getDefaultVirtualServerName();
    }

    public ObservableString getDefaultVirtualServerName() {
        return m_virtualServerName;
    }
    
    public int hashCode() {
        try {
            // Two instances with the same JDBC URL hash alike. If building the URL throws, the
            // class hash is used instead.
            String l_url = getJDBCURL();
            return l_url.hashCode();
        } catch (BridelinException l_xe) {
            // there's not much to do here
            return getClass().hashCode();
        }
    }

    private ObservableString m_virtualServerName = new ObservableString();
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/mssql/MSSQLGlobalSchemaInfoImpl.java#1 $");
    }

}

/*
 * Holds the installer settings for a SQL Server docstore schema. It adds a docstore id, a docstore
 * name and two BLOB filegroup values to the shared SQL Server database settings, and keeps a
 * reference to the global schema. The constructor may copy the global schema's driver class as
 * this schema's default. confirmDocstoreIsNotUsingGlobalSchema probes the schema behind a
 * caller-supplied connection and throws if the schema looks like the global one.
 */
package com.bridelin.installer.databases.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.ObservableString;
import com.bridelin.common.api.BridelinException;
import com.bridelin.installer.databases.DocstoreSchemaInfoInternal;
import com.bridelin.storageServer.api.installer.DocstoreUsingGlobalSchemaException;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModel;
import com.bridelin.storageServer.api.installer.MSSQLDocstoreInfo;

import java.sql.Connection;

public class MSSQLDocstoreSchemaInfoImpl 
    extends MSSQLDatabaseInfoImpl
    implements MSSQLDocstoreInfo, DocstoreSchemaInfoInternal {

    public MSSQLDocstoreSchemaInfoImpl(InstallModel p_parent, GlobalSchemaInfo p_globalSchema) {
        super(p_parent);
        m_globalSchema = p_globalSchema;
        try {
            // The global driver class becomes the default only when both schemas report the same
            // database type. If either lookup throws BridelinException, the current default stays
            // as it is.
            if (p_globalSchema.getDatabaseType() == getDatabaseType()) {
                getSettableDriverClassName().setDefault(p_globalSchema.getDriverClassName());
            }
        } catch (BridelinException l_xe) {
            // the driver class default is left unchanged
        }
    }
        
    public GlobalSchemaInfo getGlobalSchemaInfo() {
        return m_globalSchema;
    }

    public ObservableString getBLOBFilegroup() {
        return m_BLOBFilegroup;
    }

    public ObservableString getBLOBIndexFilegroup() {
        return m_BLOBIndexFilegroup;
    }

    public ObservableString getDocstoreId() {
        return m_docstoreId;
    }

    public ObservableString getDocstoreName() {
        return m_docstoreName;
    }

    public int hashCode() {
        try {
            // The hash follows the current docstore id value, so it changes when that value
            // changes. If reading the value throws, every such instance falls back to the same
            // class-based hash.
            String l_name = getDocstoreId().getValue();
            return l_name.hashCode();
        } catch (BridelinException l_xe) {
            // there's not much to do here
            return getClass().hashCode();
        }
    }
    
    /**
     * A small insurance check to see if the user is attempting to use the same schema as the global schema.
     * 
     * @param p_conn - make sure this connection has access to the XY_FILE_SYSTEMS table for the schema
     * @throws BridelinException
     */
    public void confirmDocstoreIsNotUsingGlobalSchema(Connection p_conn) throws BridelinException {
        // The presence of XY_FILE_SYSTEMS is the only test; no other table is checked. When the
        // table is absent the method returns without doing anything.
        if (doesSchemaContainTable("XY_FILE_SYSTEMS", p_conn)) {
            throw new DocstoreUsingGlobalSchemaException(
                "MSSQLDocstoreInfoImpl:106", "DOCSTORE_SCHEMA_SAME_AS_GLOBAL_SCHEMA");
        }        
    }
        
    private ObservableString m_docstoreId = new ObservableString();
    private ObservableString m_docstoreName = new ObservableString();
    
    private GlobalSchemaInfo m_globalSchema;
    /**
     * The two filegroup settings start as "DEFAULT", while the id and name start from the
     * no-argument ObservableString constructor.
     */
    private ObservableString m_BLOBFilegroup = new ObservableString("DEFAULT");
    private ObservableString m_BLOBIndexFilegroup = new ObservableString("DEFAULT");
    
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/mssql/MSSQLDocstoreSchemaInfoImpl.java#1 $");
    }

}

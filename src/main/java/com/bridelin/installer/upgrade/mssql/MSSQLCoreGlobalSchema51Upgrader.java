/*
 * Supplies the MS SQL forms of several 5.1 global schema upgrade steps, each built as SQL text and
 * run through the parent's getPreparedStatement. Abilities are copied from V500_XY_ABILITIES with
 * a generated unique key, and principal names are collected into a temporary lookup table whose
 * identity column numbers them. Fixed principal names are seeded with matching IDs in both lookup
 * tables, and several flag columns are tightened to NOT NULL. stepCreatePrincipalIDTempTable must
 * run before insertIntoTempLookups or stepInsertDummyPrincipalIDs, since both write to the table
 * it creates.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.CoreGlobalSchema51Upgrader;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * This class extends the CoreGlobalSchema51Upgrader to provide MS SQL
 *  specific upgrade code for a few of the upgrade steps
 */
public class MSSQLCoreGlobalSchema51Upgrader extends CoreGlobalSchema51Upgrader
{

    static 
    {
	// Registers this class with ClassVersionCache once, when the class is loaded.
	ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreGlobalSchema51Upgrader.java#1 $");
    } 
    
    /**
     * Constructs this class
     * 
     * @param p_dbInfo The schema this class will work with
     */
    public MSSQLCoreGlobalSchema51Upgrader(GlobalSchemaInfo p_dbInfo)
    {
        super(p_dbInfo);
    }

    public void stepAddAbilityKeyRow() throws InstallModelException, NoValueException,
            SQLException
    {
        PreparedStatement l_insertStmt = null;
        String l_moveSql = " INSERT INTO XY_ABILITIES ( ABILITY_ID, ABILITY_NAME, DESCRIPTION, "+ 
            "VIRTUAL_SERVER, UNIQUE_KEY) ";  
        // In T-SQL, + joins strings, so the bound prefix is put in front of the ID turned into
        // text; ability 12 gets the key XY_AB_12.
        l_moveSql += " SELECT ABILITY_ID, ABILITY_NAME, DESCRIPTION, VIRTUAL_SERVER, ? + "+
                "CAST (ABILITY_ID AS VARCHAR) ";
        l_moveSql += " FROM V500_XY_ABILITIES ; ";
        l_insertStmt = getPreparedStatement(l_moveSql);
        // The prefix is bound as a parameter rather than written into the SQL text.
        l_insertStmt.setString(1, "XY_AB_");
        l_insertStmt.executeUpdate();
    }

    public void stepCreatePrincipalIDTempTable() throws SQLException, NoValueException, InstallModelException
    {
	// New rows are numbered from 1000 upwards in steps of 1, which keeps them clear of the fixed
	// IDs 1 to 5, -10 and -20 that stepInsertDummyPrincipalIDs inserts explicitly.
	getPreparedStatement("CREATE TABLE V500_TEMP_LOOKUPS (UNIQUE_PRINCIPAL_ID NVARCHAR(300), "+ 
		" INTERNAL_PRINCIPAL_ID INT IDENTITY(1000,1)) ").execute();
    }

    public void stepCreateDBSequence() throws SQLException
    {
	// must override, MS SQL doesn't use sequences
    }
    
    public void insertIntoTempLookups(String p_columnName, String p_tableName) throws SQLException, NoValueException, InstallModelException
    {
	// DISTINCT removes repeats within one source table, and the NOT IN test skips names already
	// collected, so calling this for several tables adds each name once. The column and table
	// names are joined straight into the SQL, so they must be valid identifiers.
	String l_sql = "INSERT INTO V500_TEMP_LOOKUPS (UNIQUE_PRINCIPAL_ID) "+
	    "SELECT DISTINCT "+p_columnName+" FROM "+p_tableName+" WHERE "+
	    p_columnName+" NOT IN (SELECT UNIQUE_PRINCIPAL_ID FROM V500_TEMP_LOOKUPS)";
	
	getPreparedStatement(l_sql).execute();
    }

    public void stepInsertDummyPrincipalIDs() throws SQLException, NoValueException, InstallModelException
    {
        String l_sql = 
            "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES (?, ?)";  
        // IDENTITY_INSERT must be ON before an explicit value can be written to the identity
        // column, and it is set OFF in the same batch so later inserts get generated numbers
        // again.
        String l_sql2 = 
            "SET IDENTITY_INSERT V500_TEMP_LOOKUPS ON;INSERT INTO V500_TEMP_LOOKUPS (UNIQUE_PRINCIPAL_ID, "
            + "INTERNAL_PRINCIPAL_ID) VALUES (?, ?);SET IDENTITY_INSERT V500_TEMP_LOOKUPS OFF";

	// Each statement is rebound and rerun for every fixed name, so both tables map that name to
	// the same internal ID.
	PreparedStatement l_stmt = getPreparedStatement(l_sql);
        PreparedStatement l_stmt2 = getPreparedStatement(l_sql2);

	getDatabaseInfo().setUTF8String(l_stmt, 1, "ALL_PRINCIPALS@PUBLIC");
	l_stmt.setInt(2, 1);
	l_stmt.execute();
	
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "ALL_PRINCIPALS@PUBLIC");
        l_stmt2.setInt(2, 1);
        l_stmt2.execute();

	getDatabaseInfo().setUTF8String(l_stmt, 1, "NOBODY@PUBLIC");
	l_stmt.setInt(2, 2);
	l_stmt.execute();
	
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "NOBODY@PUBLIC");
        l_stmt2.setInt(2, 2);
        l_stmt2.execute();

	getDatabaseInfo().setUTF8String(l_stmt, 1, "AUTHENTICATED@PUBLIC");
	l_stmt.setInt(2, 3);
	l_stmt.execute();
	
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "AUTHENTICATED@PUBLIC");
        l_stmt2.setInt(2, 3);
        l_stmt2.execute();

	getDatabaseInfo().setUTF8String(l_stmt, 1, "OWNER@PUBLIC");
	l_stmt.setInt(2, 4);
	l_stmt.execute();
	
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "OWNER@PUBLIC");
        l_stmt2.setInt(2, 4);
        l_stmt2.execute();
	
	getDatabaseInfo().setUTF8String(l_stmt, 1, "NO_USER@PUBLIC");
	l_stmt.setInt(2, 5);
	l_stmt.execute();
	
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "NO_USER@PUBLIC");
        l_stmt2.setInt(2, 5);
        l_stmt2.execute();
        
        // The two special entries use negative IDs, -10 and -20, which the identity numbering
        // starting at 1000 never produces.
        getDatabaseInfo().setUTF8String(l_stmt, 1, "XY_DEFAULT");
        l_stmt.setInt(2, -10);
        l_stmt.execute();
        
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "XY_DEFAULT");
        l_stmt2.setInt(2, -10);
        l_stmt2.execute();
        
        getDatabaseInfo().setUTF8String(l_stmt, 1, "XY_CREATOR");
        l_stmt.setInt(2, -20);
        l_stmt.execute();
        
        getDatabaseInfo().setUTF8String(l_stmt2, 1, "XY_CREATOR");
        l_stmt2.setInt(2, -20);
        l_stmt2.execute();
    }
    
    /**
     * MS SQL's ALTER COLUMN needs the full type restated alongside NOT NULL. The change fails if
     * any existing row still holds NULL.
     */
    public void stepMakeProtectedFlagNotNull() throws SQLException, NoValueException, InstallModelException
    {
        getPreparedStatement("ALTER TABLE XY_PROPERTY_DEFINITIONS ALTER COLUMN "+
                "IS_PROTECTED VARCHAR(1) NOT NULL").execute();
    }
    
    public void stepMakeDocClassProtectedFlagNotNull() throws SQLException, NoValueException, InstallModelException
    {
        getPreparedStatement("ALTER TABLE XY_DOCUMENT_CLASSES ALTER COLUMN PROTECTED_FLAG VARCHAR(1) NOT NULL").execute();
    }
    
    public void stepMakeDocClassPropsDeleteableFlagNotNull() throws SQLException, NoValueException, InstallModelException
    {
        getPreparedStatement("ALTER TABLE XY_DOC_CLASS_PROPERTIES ALTER COLUMN "+
                "DELETEABLE_FLAG VARCHAR(1) NOT NULL").execute();
    }
    
    public Installer getInstaller()
    {
        // The cast holds because the constructor passes a GlobalSchemaInfo to the parent as the
        // database info.
        return new MSSQLCoreGlobalSchemaInstaller((GlobalSchemaInfo)getDatabaseInfo());
    }
    
    /**
     * Same pattern as the other flag steps, applied to the network address aliases table.
     */
    protected void makePrimaryFlagNotNull() throws SQLException, NoValueException, InstallModelException
    {
        getPreparedStatement("ALTER TABLE XY_NETWORK_ADDRESS_ALIASES ALTER COLUMN "+
            "PRIMARY_FLAG VARCHAR(1) NOT NULL").execute();
    }
}

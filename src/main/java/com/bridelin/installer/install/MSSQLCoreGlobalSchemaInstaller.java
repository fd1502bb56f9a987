/*
 * Installs the global schema on SQL Server through the base Installer, then writes a version row
 * for the core module. Both procedure maps are empty, so Installer has no procedures to drop or
 * create and skips granting permissions. The overridden install(Connection) first runs the whole
 * base install, including analyze, on the same connection. It then inserts the BRIDELIN_VERSION
 * row. The row is not committed here: Installer.install() commits everything once this method
 * returns.
 */
package com.bridelin.installer.install;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.storageServer.api.installer.GlobalSchemaInfo;
import com.bridelin.storageServer.tables.BRIDELIN_VERSION;
import com.bridelin.storageServer.tables.IDG_GLOBAL_GROUPS;
import com.bridelin.storageServer.tables.IDG_SESSIONS;
import com.bridelin.storageServer.tables.IDG_USERS;
import com.bridelin.storageServer.tables.XY_ABILITIES;
import com.bridelin.storageServer.tables.XY_CACHED_PRINCIPALS;
import com.bridelin.storageServer.tables.XY_CRIT_ERROR;
import com.bridelin.storageServer.tables.XY_DOCUMENT_CLASSES;
import com.bridelin.storageServer.tables.XY_DOC_CLASS_PROPERTIES;
import com.bridelin.storageServer.tables.XY_FILE_SYSTEMS;
import com.bridelin.storageServer.tables.XY_NETWORK_ADDRESS_ALIASES;
import com.bridelin.storageServer.tables.XY_NOTIFICATIONS;
import com.bridelin.storageServer.tables.XY_PRINCIPAL_LOOKUPS;
import com.bridelin.storageServer.tables.XY_PRINCIPAL_LOOKUP_ALIASES;
import com.bridelin.storageServer.tables.XY_PROGRAMS;
import com.bridelin.storageServer.tables.XY_PROPERTY_DEFINITIONS;
import com.bridelin.storageServer.tables.XY_USER_MATCH_INFO;
import com.bridelin.storageServer.tables.XY_VIRTUAL_SERVERS;
import com.bridelin.workflow.tables.QRTZ_BLOB_TRIGGERS;
import com.bridelin.workflow.tables.QRTZ_CALENDARS;
import com.bridelin.workflow.tables.QRTZ_JOB_DETAILS;
import com.bridelin.workflow.tables.QRTZ_JOB_LISTENERS;
import com.bridelin.workflow.tables.QRTZ_TRIGGERS;
import com.bridelin.workflow.tables.XWFN_DEFINITION_XML;
import com.bridelin.workflow.tables.XWFN_EXEC_POINTER;
import com.bridelin.workflow.tables.XWFN_MULT_VAL;
import com.bridelin.workflow.tables.XWFN_PROCESS;
import com.bridelin.workflow.tables.XWFN_TASK;
import com.bridelin.workflow.tables.XWFN_VARIABLE;
import com.bridelin.workflow.tables.XWFN_VARIABLE_DEF;
import com.bridelin.workflow.tables.XWF_OPERAND;
import com.bridelin.workflow.tables.XWF_OPERAND_ACE;
import com.bridelin.workflow.tables.XWF_OPERAND_ATTRIBUTES;
import com.bridelin.workflow.tables.XWF_OPERAND_METADATA;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Installs the global schema (IDG_, XY_, BRIDELIN_VERSION, XWFN_, XWF_ and QRTZ_ tables) on SQL
 * Server and records its version. It has no procedures.
 */
public class MSSQLCoreGlobalSchemaInstaller extends Installer
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/install/MSSQLCoreGlobalSchemaInstaller.java#1 $");
    }

  /**
   * The module whose version row the server reads and locks.
   */
  public static final String CORE_MODULE = "com.bridelin.installer.application.CoreModule";

  public MSSQLCoreGlobalSchemaInstaller(GlobalSchemaInfo p_dbInfo)
    {
    // The GlobalSchemaInfo passed in must also be a DatabaseInfoImpl, or construction fails with a
    // ClassCastException.
    super((DatabaseInfoImpl) p_dbInfo);
    }

  public SqlTable[] getTables()
    {
    // Tables are created in this order with their indexes, and all reference keys follow. The drop
    // pass orders itself by the keys, so a new table can go anywhere in the list.
    return new SqlTable[]
      {
      BRIDELIN_VERSION.getInstance(),
      IDG_GLOBAL_GROUPS.getInstance(),
      IDG_SESSIONS.getInstance(),
      IDG_USERS.getInstance(),
      XY_ABILITIES.getInstance(),
      XY_CACHED_PRINCIPALS.getInstance(),
      XY_CRIT_ERROR.getInstance(),
      XY_DOCUMENT_CLASSES.getInstance(),
      XY_DOC_CLASS_PROPERTIES.getInstance(),
      XY_FILE_SYSTEMS.getInstance(),
      XY_NETWORK_ADDRESS_ALIASES.getInstance(),
      XY_NOTIFICATIONS.getInstance(),
      XY_PRINCIPAL_LOOKUPS.getInstance(),
      XY_PRINCIPAL_LOOKUP_ALIASES.getInstance(),
      XY_PROGRAMS.getInstance(),
      XY_PROPERTY_DEFINITIONS.getInstance(),
      XY_USER_MATCH_INFO.getInstance(),
      XY_VIRTUAL_SERVERS.getInstance(),
      QRTZ_BLOB_TRIGGERS.getInstance(),
      QRTZ_CALENDARS.getInstance(),
      QRTZ_JOB_DETAILS.getInstance(),
      QRTZ_JOB_LISTENERS.getInstance(),
      QRTZ_TRIGGERS.getInstance(),
      XWFN_DEFINITION_XML.getInstance(),
      XWFN_EXEC_POINTER.getInstance(),
      XWFN_MULT_VAL.getInstance(),
      XWFN_PROCESS.getInstance(),
      XWFN_TASK.getInstance(),
      XWFN_VARIABLE.getInstance(),
      XWFN_VARIABLE_DEF.getInstance(),
      XWF_OPERAND.getInstance(),
      XWF_OPERAND_ACE.getInstance(),
      XWF_OPERAND_ATTRIBUTES.getInstance(),
      XWF_OPERAND_METADATA.getInstance()
      };
    }

  public Map<String, String> getCreatePackageBodiesSql()
    {
    // Returning an empty map makes Installer run no CREATE PROCEDURE and skip
    // executeGrantPermissions, whose call depends on this map having entries.
    return new LinkedHashMap<String, String>();
    }

  public Map<String, String> getDropPackageBodiesSql()
    {
    // An empty map means the drop pass issues no DROP PROCEDURE.
    return new LinkedHashMap<String, String>();
    }

  protected void install(Connection p_dbcon) throws BridelinException, SQLException
    {
    // The base install drops and recreates BRIDELIN_VERSION before this insert, so the new table
    // receives just this one row.
    super.install(p_dbcon);
    PreparedStatement l_stmt = p_dbcon.prepareStatement(
      "INSERT INTO BRIDELIN_VERSION (INSTALLABLE_MOD, VERSION1, VERSION2, VERSION3) VALUES (?, ?, ?, ?)");
    try
      {
      l_stmt.setString(1, CORE_MODULE);
      // Records 7, 2 and 96 from Installer's constants, the same numbers the tables were created
      // for.
      l_stmt.setInt(2, MAJOR_VERSION);
      l_stmt.setInt(3, MINOR_VERSION);
      l_stmt.setInt(4, PATCH_VERSION);
      // If this fails, the SQLException leaves here. Installer.install() then wraps it in an
      // InstallModelException and closes the connection without calling commit.
      l_stmt.executeUpdate();
      }
    finally
      {
      // Closing in finally frees the statement even when executeUpdate throws.
      l_stmt.close();
      }
    }
  }

/*
 * Supplies the SQL Server docstore install with its fifteen tables, the handler for each table and
 * its two procedures, for the base Installer to run. Installer drops the procedures and tables
 * first. It then creates the tables and indexes through getTableHandler, then the reference keys,
 * then the procedures in map order. Because the procedure map is not empty, it also grants the
 * application login rights on them. Only XYF_BLOB_STORAGE gets its own handler, built from the
 * BLOB filegroup settings; every other table uses the schema's handler.
 */
package com.bridelin.installer.install;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.installer.databases.mssql.MSSQLDocstoreSchemaInfoImpl;
import com.bridelin.installer.databases.mssql.MssqlTableHandler;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.tables.XYF_BANDWIDTH_USAGE;
import com.bridelin.storageServer.tables.XYF_BLOBS;
import com.bridelin.storageServer.tables.XYF_BLOB_STORAGE;
import com.bridelin.storageServer.tables.XYF_CACHED_PRINCIPALS;
import com.bridelin.storageServer.tables.XYF_COMMENTS;
import com.bridelin.storageServer.tables.XYF_ENTRY_ACLS;
import com.bridelin.storageServer.tables.XYF_FILES;
import com.bridelin.storageServer.tables.XYF_FILE_VERSIONS;
import com.bridelin.storageServer.tables.XYF_LOCKS;
import com.bridelin.storageServer.tables.XYF_LOGS;
import com.bridelin.storageServer.tables.XYF_PRINCIPAL_LOOKUP_ALIASES;
import com.bridelin.storageServer.tables.XYF_PROPERTIES;
import com.bridelin.storageServer.tables.XYF_SIZE_OFFSET;
import com.bridelin.storageServer.tables.XYF_SIZE_OFFSET_COMMITTED;
import com.bridelin.storageServer.tables.XYF_URLS;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Installs the docstore schema (the XYF_ tables) on SQL Server, with its two procedures.
 */
public class MSSQLCoreDocstoreSchemaInstaller extends Installer
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/install/MSSQLCoreDocstoreSchemaInstaller.java#1 $");
    }

  public MSSQLCoreDocstoreSchemaInstaller(DocstoreInfo p_dbInfo)
    {
    // The DocstoreInfo passed in must also be a DatabaseInfoImpl, or construction fails with a
    // ClassCastException.
    super((DatabaseInfoImpl) p_dbInfo);
    }

  public SqlTable[] getTables()
    {
    // Tables and their indexes are created in this array order, and all reference keys come
    // afterwards, so this order need not follow the references. The drop order is worked out from
    // the keys instead.
    return new SqlTable[]
      {
      XYF_BANDWIDTH_USAGE.getInstance(),
      XYF_BLOBS.getInstance(),
      XYF_BLOB_STORAGE.getInstance(),
      XYF_CACHED_PRINCIPALS.getInstance(),
      XYF_COMMENTS.getInstance(),
      XYF_ENTRY_ACLS.getInstance(),
      XYF_FILES.getInstance(),
      XYF_FILE_VERSIONS.getInstance(),
      XYF_LOCKS.getInstance(),
      XYF_LOGS.getInstance(),
      XYF_PRINCIPAL_LOOKUP_ALIASES.getInstance(),
      XYF_PROPERTIES.getInstance(),
      XYF_SIZE_OFFSET.getInstance(),
      XYF_SIZE_OFFSET_COMMITTED.getInstance(),
      XYF_URLS.getInstance()
      };
    }

  /**
   * XYF_BLOB_STORAGE, which holds the blob bytes, and its index go on the BLOB filegroups.
   */
  protected TableHandler getTableHandler(SqlTable p_table) throws NoValueException
    {
    // Compares identity with the singleton instance, so only the object that getInstance returns
    // matches.
    if (p_table == XYF_BLOB_STORAGE.getInstance())
      {
      // This needs m_dbInfo to be an MSSQLDocstoreSchemaInfoImpl. getValue throws NoValueException
      // if either filegroup setting has no value, which stops the install before this table is
      // created.
      MSSQLDocstoreSchemaInfoImpl l_info = (MSSQLDocstoreSchemaInfoImpl) m_dbInfo;
      // A new handler is built on each call, once for the table's CREATE and once for its indexes'
      // statements.
      return new MssqlTableHandler(l_info.getBLOBFilegroup().getValue(), l_info.getBLOBIndexFilegroup().getValue());
      }
    return super.getTableHandler(p_table);
    }

  /**
   * XYF_BLOB_WRITE stores up to seven blocks of a blob; a LAST_BYTE of -1 marks an unused pair.
   * XYF_PERMISSIONS gives a principal's flags on a file as the USER_PERMISSIONS column of
   * DirectoryEntrySql computes them: the highest of each flag over the ACL rows of every
   * principal cached for it, then the digest, then '#'.
   */
  public Map<String, String> getCreatePackageBodiesSql()
    {
    StringBuffer l_params = new StringBuffer("@BLOB_ID INT");
    StringBuffer l_body = new StringBuffer();
    // Each pass adds one parameter pair and one guarded INSERT. For i = 1 it appends ",
    // @LAST_BYTE1 INT, @DATA1 VARBINARY(8000)" and an INSERT ending "WHERE @LAST_BYTE1 <> -1". The
    // procedure so takes fifteen parameters, and a pair passed with -1 inserts no row.
    for (int i = 1; i <= 7; i++)
      {
      l_params.append(", @LAST_BYTE").append(i).append(" INT, @DATA").append(i).append(" VARBINARY(8000)");
      l_body.append("INSERT INTO XYF_BLOB_STORAGE (BLOB_ID, LAST_BYTE, DATA) SELECT @BLOB_ID, @LAST_BYTE").append(i)
        .append(", @DATA").append(i).append(" WHERE @LAST_BYTE").append(i).append(" <> -1; ");
      }
    // LinkedHashMap keeps insertion order, so XYF_BLOB_WRITE is created before XYF_PERMISSIONS.
    // Its keys match those of getDropPackageBodiesSql.
    Map<String, String> l_sql = new LinkedHashMap<String, String>();
    l_sql.put("XYF_BLOB_WRITE", "CREATE PROCEDURE XYF_BLOB_WRITE " + l_params + " AS " + l_body);
    // MAX over no matching rows is NULL, so each COALESCE falls back to 'N', and a principal with
    // no ACL rows on the file gets "NNNNNNNN00#". The eight flags and the digest are joined with
    // SQL Server's + operator.
    l_sql.put("XYF_PERMISSIONS", "CREATE PROCEDURE XYF_PERMISSIONS @PRINCIPAL_ID INT, @FILE_ID INT AS "
      + "SELECT COALESCE(MAX(READ_FLAG),'N') "
      + "  + COALESCE(MAX(WRITE_FLAG),'N') + COALESCE(MAX(DELETE_FLAG), 'N') "
      + "  + COALESCE(MAX(PERMISSION_FLAG), 'N') + COALESCE(MAX(CHILD_INHERIT_READ_FLAG),'N') "
      + "  + COALESCE(MAX(CHILD_INHERIT_WRITE_FLAG),'N') + COALESCE(MAX(CHILD_INHERIT_DELETE_FLAG), 'N') "
      + "  + COALESCE(MAX(CHILD_INHERIT_PERMISSION_FLAG), 'N') + COALESCE(MAX(DIGEST), '00') + '#' AS USER_PERMISSIONS "
      + "FROM XYF_ENTRY_ACLS XEA "
      + "  INNER JOIN XYF_CACHED_PRINCIPALS XCP ON XEA.PRINCIPAL_ID = XCP.ALT_PRINCIPAL_ID "
      + "WHERE XCP.PRINCIPAL_ID = @PRINCIPAL_ID AND XEA.FILE_ID = @FILE_ID");
    return l_sql;
    }

  public Map<String, String> getDropPackageBodiesSql()
    {
    Map<String, String> l_sql = new LinkedHashMap<String, String>();
    // These drops run before any table drop. If a procedure does not exist yet, its error passes
    // through isSQLExceptionOKDuringDropTables like a missing table's.
    l_sql.put("XYF_BLOB_WRITE", "DROP PROCEDURE XYF_BLOB_WRITE");
    l_sql.put("XYF_PERMISSIONS", "DROP PROCEDURE XYF_PERMISSIONS");
    return l_sql;
    }
  }

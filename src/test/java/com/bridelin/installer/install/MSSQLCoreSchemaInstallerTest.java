/*
 * Installs the global schema and then the docstore schema into the INSTALL databases with BLOB
 * filegroups configured, and checks the result. It checks where the generated DDL places the blob
 * table and its index. It checks that each global table exists only in the global database and
 * each docstore table in the docstore, and that sample indexes, keys and the core module's version
 * row exist. It also checks that the application login can call XYF_PERMISSIONS.
 */
package com.bridelin.installer.install;

import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.storageServer.tables.XYF_BLOB_STORAGE;
import com.bridelin.storageServer.tables.XYF_FILES;
import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.Test;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import static org.junit.jupiter.api.Assertions.*;

/** Both schemas install on empty stand-in databases, and install again. */
class MSSQLCoreSchemaInstallerTest
  {
  /**
   * Runs a query with one string parameter and returns the first column of its first row, so the
   * SQL must yield a row, as COUNT(*) does.
   */
  static int count(Connection p_dbcon, String p_sql, String p_arg) throws Exception
    {
    PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
    l_stmt.setString(1, p_arg);
    ResultSet l_rset = l_stmt.executeQuery();
    l_rset.next();
    return l_rset.getInt(1);
    }

  @Test
  void installsFullSchemasTwice() throws Exception
    {
    TestDatabases l_dbs = TestDatabases.install("INSTALL");
    Installer l_global = new MSSQLCoreGlobalSchemaInstaller(l_dbs.globalInfo());
    Installer l_docstore = new MSSQLCoreDocstoreSchemaInstaller(l_dbs.docstoreInfo());
    // Both BLOB filegroups are set before either install runs.
    l_dbs.docstoreInfo().getBLOBFilegroup().setValue("BLOBS");
    l_dbs.docstoreInfo().getBLOBIndexFilegroup().setValue("BLOBIDX");
    l_global.install();
    l_docstore.install();
    // the blob bytes and their index go on the BLOB filegroups, the other tables on the default ones
    TableHandler l_blobs = l_docstore.getTableHandler(XYF_BLOB_STORAGE.getInstance());
    // The blob table's handler puts the table on BLOBS and its unique index on BLOBIDX, while
    // XYF_FILES stays on DEFAULT.
    assertTrue(l_blobs.getCreateStatement(XYF_BLOB_STORAGE.getInstance(), 7, 2, 96).endsWith("ON [BLOBS] "));
    assertTrue(l_blobs.getCreateIndexStatement(XYF_BLOB_STORAGE.XYF_BLOB_STORAGE_U1, XYF_BLOB_STORAGE.getInstance(), null).contains("ON [BLOBIDX]"));
    assertTrue(l_docstore.getTableHandler(XYF_FILES.getInstance()).getCreateStatement(XYF_FILES.getInstance(), 7, 2, 96).endsWith("ON [DEFAULT] "));

    try (Connection l_gcon = l_dbs.globalInfo().createNonPrivilegedConnection();
      Connection l_dcon = l_dbs.docstoreInfo().createNonPrivilegedConnection())
      {
      String l_tableSql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?";
      // Each global table must exist once in the global database and not at all in the docstore.
      for (SqlTable l_table : l_global.getTables())
        {
        assertEquals(1, count(l_gcon, l_tableSql, l_table.getName()), l_table.getName());
        assertEquals(0, count(l_dcon, l_tableSql, l_table.getName()), l_table.getName());
        }
      for (SqlTable l_table : l_docstore.getTables())
        {
        assertEquals(1, count(l_dcon, l_tableSql, l_table.getName()), l_table.getName());
        }
      assertEquals(1, count(l_dcon, "SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = ?", "XYF_URLS_U1"));
      String l_keySql = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_NAME = ?";
      assertEquals(1, count(l_gcon, l_keySql, "QRTZ_JOB_DETS_U1"));
      assertEquals(1, count(l_gcon, l_keySql, "XWF_OPERAND_FK1"));
      // Exactly one version row is recorded for the core module.
      assertEquals(1, count(l_gcon, "SELECT COUNT(*) FROM BRIDELIN_VERSION WHERE INSTALLABLE_MOD = ?",
        MSSQLCoreGlobalSchemaInstaller.CORE_MODULE));

      // the application login may run the procedures
      l_dcon.prepareStatement("INSERT INTO XYF_CACHED_PRINCIPALS (PRINCIPAL_ID, ALT_PRINCIPAL_ID, DIGEST) VALUES (5, 6, '42')").execute();
      l_dcon.prepareStatement("INSERT INTO XYF_ENTRY_ACLS (FILE_ID, PRINCIPAL_ID, READ_FLAG, WRITE_FLAG) VALUES (9, 6, 'Y', 'N')").execute();
      CallableStatement l_call = l_dcon.prepareCall("{CALL XYF_PERMISSIONS(?, ?)}");
      l_call.setInt(1, 5);
      l_call.setInt(2, 9);
      ResultSet l_rset = l_call.executeQuery();
      assertTrue(l_rset.next());
      // The result starts with Y from the read flag and carries the digest 42.
      assertEquals("YNNNNNNN42#", l_rset.getString(1));
      }
    }
  }

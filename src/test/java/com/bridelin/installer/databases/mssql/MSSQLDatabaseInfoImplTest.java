/*
 * Checks the SQL Server install settings. It covers readiness checks against prepared databases,
 * the default driver class and how a docstore info takes its driver from its global info, and the
 * check that a docstore connection is not on the global schema. It also covers the refusals for a
 * case-insensitive database, a database without read committed snapshot, and a wrong password.
 */
package com.bridelin.installer.databases.mssql;

import com.bridelin.storageServer.api.installer.CanNotConnectException;
import com.bridelin.storageServer.api.installer.DocstoreUsingGlobalSchemaException;
import com.bridelin.storageServer.api.installer.InstallModel;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;

import static org.junit.jupiter.api.Assertions.*;

/** The SQL Server install settings. */
class MSSQLDatabaseInfoImplTest
  {
  /**
   * Every info built here shares the same owner password and application login, so a test varies
   * only the URL or, as refusals does, the password.
   */
  static MSSQLGlobalSchemaInfoImpl info(String p_url)
    {
    MSSQLGlobalSchemaInfoImpl l_info = new MSSQLGlobalSchemaInfoImpl(new InstallModel());
    l_info.setJDBCURL(p_url);
    l_info.getDatabaseOwnerPassword().setValue("sa");
    l_info.getUsername().setValue("app");
    l_info.getPassword().setValue("app");
    return l_info;
    }

  static TestDatabases s_dbs;

  @BeforeAll
  static void install() throws Exception
    {
    // Installed once before the tests; settingsConnectionsAndSchemaChecks reads its global and
    // docstore infos.
    s_dbs = TestDatabases.install("DBINFO");
    }

  @Test
  void settingsConnectionsAndSchemaChecks() throws Exception
    {
    info(TestDatabases.url("READY")).validateReadyToInstall();
    // Both checks pass without throwing on the READY database; a failed check throws
    // InstallModelException, as refusals shows.
    info(TestDatabases.url("READY")).validateReadyToUpgrade();

    TestDatabases l_dbs = s_dbs;
    l_dbs.globalInfo().tryConnect();
    MSSQLDocstoreSchemaInfoImpl l_docstore = l_dbs.docstoreInfo();
    assertEquals("net.sourceforge.jtds.jdbc.Driver", l_docstore.getDriverClassName());
    // A docstore info created afterwards from the same global info reports the driver set here, so
    // the docstore takes its driver class from the global one.
    l_dbs.globalInfo().getSettableDriverClassName().setValue("standin.mssql.StandInDriver");
    assertEquals("standin.mssql.StandInDriver",
      new MSSQLDocstoreSchemaInfoImpl(new InstallModel(), l_dbs.globalInfo()).getDriverClassName());

    try (Connection l_own = l_docstore.createNonPrivilegedConnection();
      Connection l_global = l_dbs.globalInfo().createNonPrivilegedConnection())
      {
      // The docstore's own connection passes, while a connection to the global schema is refused.
      l_docstore.confirmDocstoreIsNotUsingGlobalSchema(l_own);
      assertThrows(DocstoreUsingGlobalSchemaException.class, () -> l_docstore.confirmDocstoreIsNotUsingGlobalSchema(l_global));
      }
    }

  @Test
  void refusals() throws Exception
    {
    // The URL carries CASE_SENSITIVE=OFF; the message must name DATABASE_NOT_CASE_SENSITIVE, and
    // it is shown as the failure text if it does not.
    InstallModelException l_e = assertThrows(InstallModelException.class,
      () -> info(TestDatabases.url("CASELESS;CASE_SENSITIVE=OFF")).validateReadyToInstall());
    assertTrue(l_e.getMessage().contains("DATABASE_NOT_CASE_SENSITIVE"), l_e.getMessage());
    // An upgrade check on a database with READ_COMMITTED_SNAPSHOT=OFF fails with its own message
    // key.
    l_e = assertThrows(InstallModelException.class,
      () -> info(TestDatabases.url("NOSNAPSHOT;READ_COMMITTED_SNAPSHOT=OFF")).validateReadyToUpgrade());
    assertTrue(l_e.getMessage().contains("DATABASE_NOT_READ_COMMITTED_SNAPSHOT"), l_e.getMessage());

    MSSQLGlobalSchemaInfoImpl l_info = info(TestDatabases.url("DBINFOG"));
    l_info.getPassword().setValue("wrong");
    assertThrows(CanNotConnectException.class, () -> l_info.tryConnect());
    }
  }

/*
 * Sets up MSSQL global and docstore schema infos that share one install model, points each at its
 * own JDBC URL derived from a base name, and gives them an owner login and an application login
 * with data rights. install() runs the current core installers, while installDocstoresAt420()
 * installs the current global schema and builds each docstore as at 4.2.0 through installAt(),
 * which makes tables and indexes in one pass and reference keys in a second. global() and
 * docstore() open new application-login connections on those URLs.
 */
package com.bridelin.test;

import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.ReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SqlTable;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.installer.databases.TableHandler;
import com.bridelin.installer.databases.mssql.MSSQLDatabaseInfoImpl;
import com.bridelin.installer.databases.mssql.MSSQLDocstoreSchemaInfoImpl;
import com.bridelin.installer.databases.mssql.MSSQLGlobalSchemaInfoImpl;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.storageServer.api.installer.InstallModel;
import com.bridelin.storageServer.tables.XYF_BLOBS;
import com.bridelin.storageServer.tables.XYF_FILES;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * A global and a docstore schema installed on fresh stand-in databases NAME+"G" and NAME+"D";
 * owner login sa/sa, application login app/app.
 */
public final class TestDatabases
  {
  private final MSSQLGlobalSchemaInfoImpl m_global;
  private final MSSQLDocstoreSchemaInfoImpl m_docstore;
  /**
   * Base name from which both database names are derived, for example "SECJ" gives SECJG and
   * SECJD.
   */
  private final String m_name;

  private TestDatabases(MSSQLGlobalSchemaInfoImpl p_global, MSSQLDocstoreSchemaInfoImpl p_docstore, String p_name)
    {
    m_global = p_global;
    m_docstore = p_docstore;
    m_name = p_name;
    }

  public static String url(String p_dbName)
    {
    return "jdbc:mssqlstandin:" + p_dbName;
    }

  public static TestDatabases install(String p_name) throws Exception
    {
    TestDatabases l_dbs = create(p_name);
    new MSSQLCoreGlobalSchemaInstaller(l_dbs.m_global).install();
    new MSSQLCoreDocstoreSchemaInstaller(l_dbs.m_docstore).install();
    return l_dbs;
    }

  /**
   * Both databases with their logins, in one install model, and no schema yet.
   */
  public static TestDatabases create(String p_name) throws Exception
    {
    InstallModel l_model = new InstallModel();
    MSSQLGlobalSchemaInfoImpl l_global = new MSSQLGlobalSchemaInfoImpl(l_model);
    prepare(l_global, url(p_name + "G"));
    // The docstore info is built on the global info, and addDocstore registers it in the same
    // model.
    MSSQLDocstoreSchemaInfoImpl l_docstore = new MSSQLDocstoreSchemaInfoImpl(l_model, l_global);
    prepare(l_docstore, url(p_name + "D"));
    l_model.addDocstore(l_docstore);
    return new TestDatabases(l_global, l_docstore, p_name);
    }

  /**
   * Installs a fresh global schema NAME+"G" and, in its install model, p_count docstores NAME+"D1"...
   * as they stood at 4.2.0, built from the docstore installer's table model: nonclustered unique
   * indexes on XYF_FILES and XYF_BLOBS, an integer BANDWIDTH_ID.
   */
  public static MSSQLDocstoreSchemaInfoImpl[] installDocstoresAt420(String p_name, int p_count) throws Exception
    {
    InstallModel l_model = new InstallModel();
    MSSQLGlobalSchemaInfoImpl l_global = new MSSQLGlobalSchemaInfoImpl(l_model);
    prepare(l_global, url(p_name + "G"));
    new MSSQLCoreGlobalSchemaInstaller(l_global).install();
    MSSQLDocstoreSchemaInfoImpl[] l_docstores = new MSSQLDocstoreSchemaInfoImpl[p_count];
    // Docstore numbers start at 1, so p_count 2 with the name "up" gives databases upD1 and upD2,
    // all sharing one model and one global schema.
    for (int i = 0; i < p_count; i++)
      {
      l_docstores[i] = new MSSQLDocstoreSchemaInfoImpl(l_model, l_global);
      prepare(l_docstores[i], url(p_name + "D" + (i + 1)));
      l_model.addDocstore(l_docstores[i]);
      MSSQLCoreDocstoreSchemaInstaller l_installer = new MSSQLCoreDocstoreSchemaInstaller(l_docstores[i]);
      TableHandler l_handler = l_docstores[i].getTableHandler();
      // The current DDL for the two unique indexes, computed up front so the edit below can
      // recognise those statements by their exact text.
      String l_files = l_handler.getCreateIndexStatement(XYF_FILES.XYF_FILES_U1, XYF_FILES.getInstance(), null);
      String l_blobs = l_handler.getCreateIndexStatement(XYF_BLOBS.XYF_BLOBS_U1, XYF_BLOBS.getInstance(), null);
      // Swaps the two index statements for their $1 variants and turns a NUMERIC(38,19)
      // BANDWIDTH_ID into INT in every other statement; statements without that text pass through
      // unchanged.
      installAt(l_docstores[i], l_installer, 4, 2, 0, s -> s.equals(l_files)
        ? l_handler.getCreateIndexStatement(XYF_FILES.XYF_FILES_U1$1, XYF_FILES.getInstance(), null) : s.equals(l_blobs)
        ? l_handler.getCreateIndexStatement(XYF_BLOBS.XYF_BLOBS_U1$1, XYF_BLOBS.getInstance(), null) : s.replace("BANDWIDTH_ID NUMERIC(38,19)", "BANDWIDTH_ID INT"));
      // installAt makes only tables, indexes and keys, so the package bodies and the app login's
      // grants are added here on the same docstore before the commit.
      try (Connection l_dbcon = l_docstores[i].createConnection(); Statement l_stmt = l_dbcon.createStatement())
        {
        for (String l_sql : l_installer.getCreatePackageBodiesSql().values())
          {
          l_stmt.execute(l_sql);
          }
        l_docstores[i].executeGrantPermissions(l_dbcon, "app");
        l_dbcon.commit();
        }
      }
    return l_docstores;
    }

  /**
   * Builds p_installer's schema as it stood at the given version from the table model: each table
   * that has columns then, with the indexes and keys over those columns; p_edit gives each DDL
   * statement its older form where the model holds only the current one.
   */
  public static void installAt(MSSQLDatabaseInfoImpl p_info, Installer p_installer, int p_major, int p_minor, int p_patch,
    UnaryOperator<String> p_edit) throws Exception
    {
    TableHandler l_handler = p_info.getTableHandler();
    // Names of the tables made in pass 0, checked in pass 1 so that a key is made only when its
    // referenced table exists.
    List<String> l_tables = new ArrayList<String>();
    try (Connection l_dbcon = p_info.createConnection(); Statement l_stmt = l_dbcon.createStatement())
      {
      // The first pass makes tables and their indexes, the second the reference keys, so every
      // table exists before any key points at it, whatever order getTables() returns.
      for (int l_pass = 0; l_pass < 2; l_pass++)
        {
        for (SqlTable l_table : p_installer.getTables())
          {
          // Rebuilt for each table on both passes, because pass 1 needs it to test each key's
          // columns.
          List<String> l_columns = new ArrayList<String>();
          for (Column l_column : l_table.getColumns(p_major, p_minor, p_patch))
            {
            l_columns.add(l_column.getName());
            }
          // A table with no columns at the given version is not made, and neither are its indexes
          // or keys.
          if (l_pass == 0 && !l_columns.isEmpty())
            {
            l_tables.add(l_table.getName());
            l_stmt.execute(p_edit.apply(l_handler.getCreateStatement(l_table, p_major, p_minor, p_patch)));
            for (Index l_index : l_table.getIndexes())
              {
              // Column lists are split on ", ": an index on "A, B" is made only if both A and B
              // exist at this version.
              if (l_columns.containsAll(Arrays.asList(l_index.getColumnList().split(", "))))
                {
                l_stmt.execute(p_edit.apply(l_handler.getCreateIndexStatement(l_index, l_table, null)));
                }
              }
            }
          // On pass 0 the empty array skips the keys entirely.
          for (ReferenceKeyConstraint l_key : l_pass == 1 ? l_table.getKeys() : new ReferenceKeyConstraint[0])
            {
            if (l_columns.containsAll(Arrays.asList(l_key.getConstrainedColumn().split(", "))) && l_tables.contains(l_key.getReferencedTable()))
              {
              l_stmt.execute(p_edit.apply(l_handler.getCreateReferenceKeyConstraintStatement(l_key, l_table)));
              }
            }
          }
        }
      l_dbcon.commit();
      }
    }

  /**
   * Sets the logins on p_info and makes the application login, with data rights, on the database
   * (the stand-in takes H2's login statements).
   */
  static void prepare(MSSQLDatabaseInfoImpl p_info, String p_url) throws Exception
    {
    p_info.setJDBCURL(p_url);
    p_info.getDatabaseOwnerPassword().setValue("sa");
    p_info.getUsername().setValue("app");
    p_info.getPassword().setValue("app");
    // Runs as the database owner; IF NOT EXISTS lets prepare run again on a database that already
    // has the app user.
    try (Connection l_dbcon = p_info.createOwnerConnection(); Statement l_stmt = l_dbcon.createStatement())
      {
      l_stmt.execute("CREATE USER IF NOT EXISTS app PASSWORD 'app'");
      l_stmt.execute("GRANT SELECT, INSERT, UPDATE, DELETE ON SCHEMA PUBLIC TO app");
      l_dbcon.commit();
      }
    }

  /**
   * Each call opens a new connection as app, named GLOBAL_1 with id 1; the test classes here keep
   * it in a static field for all their tests.
   */
  public MssqlJDBCConnection global() throws SQLException
    {
    return new MssqlJDBCConnection("GLOBAL_1", 1, url(m_name + "G"), "app", "app");
    }

  public MssqlJDBCConnection docstore() throws SQLException
    {
    return new MssqlJDBCConnection("DOCSTORE_1", 1, url(m_name + "D"), "app", "app");
    }

  public MSSQLGlobalSchemaInfoImpl globalInfo()
    {
    return m_global;
    }

  public MSSQLDocstoreSchemaInfoImpl docstoreInfo()
    {
    return m_docstore;
    }
  }

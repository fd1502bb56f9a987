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

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A global and a docstore schema installed on fresh stand-in databases NAME+"G" and NAME+"D";
 * owner login sa/sa, application login app/app.
 */
public final class TestDatabases
  {
  private final MSSQLGlobalSchemaInfoImpl m_global;
  private final MSSQLDocstoreSchemaInfoImpl m_docstore;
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
    MSSQLDocstoreSchemaInfoImpl l_docstore = new MSSQLDocstoreSchemaInfoImpl(l_model, l_global);
    prepare(l_docstore, url(p_name + "D"));
    l_model.addDocstore(l_docstore);
    return new TestDatabases(l_global, l_docstore, p_name);
    }

  /**
   * Builds p_installer's schema as it stood at the given version from the table model: each table
   * that has columns then, with the indexes and keys over those columns.
   */
  public static void installAt(MSSQLDatabaseInfoImpl p_info, Installer p_installer, int p_major, int p_minor, int p_patch) throws Exception
    {
    TableHandler l_handler = p_info.getTableHandler();
    List<String> l_tables = new ArrayList<String>();
    try (Connection l_dbcon = p_info.createConnection(); Statement l_stmt = l_dbcon.createStatement())
      {
      for (int l_pass = 0; l_pass < 2; l_pass++)
        {
        for (SqlTable l_table : p_installer.getTables())
          {
          List<String> l_columns = new ArrayList<String>();
          for (Column l_column : l_table.getColumns(p_major, p_minor, p_patch))
            {
            l_columns.add(l_column.getName());
            }
          if (l_pass == 0 && !l_columns.isEmpty())
            {
            l_tables.add(l_table.getName());
            l_stmt.execute(l_handler.getCreateStatement(l_table, p_major, p_minor, p_patch));
            for (Index l_index : l_table.getIndexes())
              {
              if (l_columns.containsAll(Arrays.asList(l_index.getColumnList().split(", "))))
                {
                l_stmt.execute(l_handler.getCreateIndexStatement(l_index, l_table, null));
                }
              }
            }
          for (ReferenceKeyConstraint l_key : l_pass == 1 ? l_table.getKeys() : new ReferenceKeyConstraint[0])
            {
            if (l_columns.containsAll(Arrays.asList(l_key.getConstrainedColumn().split(", "))) && l_tables.contains(l_key.getReferencedTable()))
              {
              l_stmt.execute(l_handler.getCreateReferenceKeyConstraintStatement(l_key, l_table));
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
    try (Connection l_dbcon = p_info.createOwnerConnection(); Statement l_stmt = l_dbcon.createStatement())
      {
      l_stmt.execute("CREATE USER IF NOT EXISTS app PASSWORD 'app'");
      l_stmt.execute("GRANT SELECT, INSERT, UPDATE, DELETE ON SCHEMA PUBLIC TO app");
      l_dbcon.commit();
      }
    }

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

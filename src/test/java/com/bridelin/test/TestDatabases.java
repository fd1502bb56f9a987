package com.bridelin.test;

import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.installer.databases.mssql.MSSQLDatabaseInfoImpl;
import com.bridelin.installer.databases.mssql.MSSQLDocstoreSchemaInfoImpl;
import com.bridelin.installer.databases.mssql.MSSQLGlobalSchemaInfoImpl;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.storageServer.api.installer.InstallModel;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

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
    InstallModel l_model = new InstallModel();
    MSSQLGlobalSchemaInfoImpl l_global = new MSSQLGlobalSchemaInfoImpl(l_model);
    prepare(l_global, url(p_name + "G"));
    MSSQLDocstoreSchemaInfoImpl l_docstore = new MSSQLDocstoreSchemaInfoImpl(l_model, l_global);
    prepare(l_docstore, url(p_name + "D"));
    l_model.addDocstore(l_docstore);
    new MSSQLCoreGlobalSchemaInstaller(l_global).install();
    new MSSQLCoreDocstoreSchemaInstaller(l_docstore).install();
    return new TestDatabases(l_global, l_docstore, p_name);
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

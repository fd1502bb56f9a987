/*
 * Gives the docstore schema 7.0 upgrade its SQL Server SQL. It provides two parameterised UPDATEs
 * on XYF_URLS, one renaming a file with a .xapp suffix and one rebuilding a child's FULL_PATH from
 * its parent. It also provides string helpers that use T-SQL + concatenation and SUBSTRING.
 */
package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema70Upgrader;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class MSSQLCoreDocstoreSchema70Upgrader extends CoreDocstoreSchema70Upgrader
{
  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema70Upgrader.java#1 $");
  }

  public MSSQLCoreDocstoreSchema70Upgrader(DocstoreInfo p_dbInfo)
  {
    super(p_dbInfo);
  }

  protected PreparedStatement getUpdateWikiNamePreparedStatement() throws SQLException, InstallModelException, NoValueException
  {
    // The single parameter is the FILE_ID. The NOT LIKE guard skips names already ending in .xapp,
    // so running it twice on the same row never produces .xapp.xapp.
    return getPreparedStatement ("UPDATE XYF_URLS SET FILE_NAME" +
                                 " = FILE_NAME + '.xapp', " +
                                 "FULL_PATH = FULL_PATH" +
                                 " + '.xapp' WHERE FILE_ID = ?" +
                                 " AND FILE_NAME NOT LIKE '%.xapp' ");
  }


  protected PreparedStatement getUpdateWikiChildFullPathPreparedStatement() throws SQLException, InstallModelException, NoValueException
  {
    // Parameter 1 is the parent's FILE_ID and parameter 2 the child's. A parent path /a and child
    // name b give /a/b.
    return getPreparedStatement ("UPDATE XYF_URLS"
                                 + " SET FULL_PATH = (SELECT XU2.FULL_PATH"
                                 + " FROM XYF_URLS XU2 WHERE XU2.FILE_ID = ?)"
                                 + " + '/' + FILE_NAME"
                                 + " WHERE FILE_ID = ?");
  }


  protected String getConcat(String p_strLeft, String p_strRight)
  {
    return p_strLeft + " + " + p_strRight;
  }

  protected String getRightOperator(String p_strColumn, String p_strStart)
  {
    // Passing LEN(column) as the length always reaches the end; for abcdef with start 3 the result
    // is cdef.
    return "SUBSTRING(" + p_strColumn + ", " + p_strStart + ", LEN(" + p_strColumn + "))";
  }

  @Override
  public Installer getInstaller()
  {
    return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo)getDatabaseInfo());
  }
}

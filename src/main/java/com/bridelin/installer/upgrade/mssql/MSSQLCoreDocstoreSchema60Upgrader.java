package com.bridelin.installer.upgrade.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.installer.install.Installer;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.CoreDocstoreSchema60Upgrader;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * MSSQL-specific SQL fragments and steps for the 6.0 docstore upgrade.
 */
public class MSSQLCoreDocstoreSchema60Upgrader extends CoreDocstoreSchema60Upgrader
{

  static
  {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/mssql/MSSQLCoreDocstoreSchema60Upgrader.java#1 $");
  }

  public MSSQLCoreDocstoreSchema60Upgrader(DocstoreInfo p_dbInfo)
  {
    super(p_dbInfo);
  }

  /**
   * Step that updates the BANDWIDTH_ID column to be numeric in the XYF_BANDWIDTH_USAGE.
   */
  public void stepUpdateNumericColumnSqlServer() throws SQLException, NoValueException, InstallModelException
  {
    try
    {
      // The unique constraint is dropped first because SQL Server refuses to alter a column that a
      // constraint depends on.
      getPreparedStatement("ALTER TABLE XYF_BANDWIDTH_USAGE DROP CONSTRAINT XYF_BNDWDTH_USG_U1").execute();
    }
    catch(SQLException l_exSQL)
    {
      //if index doesnt exist, we don't really care one way or the other so we wont log this
    }

    // NUMERIC(38,19) keeps 19 digits after the decimal point and 19 before it. Unlike the drop, a
    // failure here propagates.
    getPreparedStatement("ALTER TABLE XYF_BANDWIDTH_USAGE ALTER COLUMN BANDWIDTH_ID NUMERIC(38,19) NOT NULL")
    .execute();

  }

  @Override
  public Installer getInstaller()
  {
    return new MSSQLCoreDocstoreSchemaInstaller((DocstoreInfo) getDatabaseInfo());
  }

  /**
   * Helper method for the stepUpdateFullPathInfiniteDepth method. Binds all the parameters properly depending
   * on the database.
   *
   * Method assumes it is binding to a query using getInfininteDepthQuery()
   *
   * @param p_stmtQuery PreparedStatement to bind the parameters to.
   * @param p_pathParent Path of the page to determine children.
   * @param p_vsID Virtual server id of the pages.
   */
  protected void bindInfiniteDepthQuery(PreparedStatement p_stmtQuery, String p_pathParent, int p_vsID) throws SQLException
  {
    // Bind order must match the placeholders of getInfininteDepthQuery. Path and virtual server go
    // to the exact match, then the path twice for the range bounds, then the virtual server again.
    getDatabaseInfo().setUTF8String(p_stmtQuery, 1, p_pathParent);
    p_stmtQuery.setInt(2, p_vsID);

    getDatabaseInfo().setUTF8String(p_stmtQuery, 3, p_pathParent);
    getDatabaseInfo().setUTF8String(p_stmtQuery, 4, p_pathParent);
    p_stmtQuery.setInt(5, p_vsID);
  }

  /**
   * Helper method for the stepUpdateFullPathInfiniteDepth method. Returns back a query for getting
   * all file ids that are within an infinite depth collection. Because of differences between databases,
   * there is a helper method for each database.
   *
   * @return PreparedStatement for the infinite depth query.
   */
  protected PreparedStatement getInfininteDepthQuery() throws SQLException, NoValueException, InstallModelException
  {
    // The second branch selects descendants by range: paths from parent + '/' up to parent + '0'.
    // '0' sorts directly after '/' in ASCII, so for parent '/a' the range takes '/a/b' and
    // '/a/b/c' but not '/ab'. UNION also removes duplicate ids.
    return getPreparedStatement("SELECT FILE_ID FROM "
                                + "XYF_URLS"
                                + " WHERE "
                                + "FULL_PATH"
                                + " = ?"
                                + " AND "
                                + "VIRTUAL_SERVER"
                                + " = ?"
                                + " UNION"
                                + " SELECT FILE_ID FROM "
                                + "XYF_URLS"
                                + " WHERE ("
                                + "FULL_PATH"
                                + " >= (?" + " + '/')"
                                + " AND "
                                + "FULL_PATH"
                                + " < (?" + " + '0'))"
                                + " AND "
                                + "VIRTUAL_SERVER"
                                + " = ?");
  }

  /**
    * Concatenates two SQL expressions with the MSSQL + operator.
    *
    * @param p_strLeft Portion on the left
    * @param p_strRight Portion on the right
    * @return Returns the concatenated String.
    */
  protected String getConcat(String p_strLeft, String p_strRight)
  {
    // Adds no parentheses, so an operand containing lower-precedence operators must be wrapped by
    // the caller.
    return p_strLeft + " + " + p_strRight;
  }

  /**
    * Returns a string and casts an integer column for concatenation that works with MSSQL.
    */
  protected String getIntToStringCast(String p_strFromColumn, Column p_colDest) throws NoValueException
  {
    // The cast target is the SQL type string of p_colDest, so the result has that column's type.
    return "CAST(" + p_strFromColumn + " AS " + getDatabaseInfo().getTableHandler().getColumnTypeString(p_colDest) + ")";
  }

  /**
    * Method for obtaining a left operator from the string using SUBSTRING.
    *
    * @param p_strColumn Column to obtain the leftmost characters.
    * @param p_strLen Number of characters to obtain from the left side.
    */
  protected String getLeftOperator(String p_strColumn, String p_strLen)
  {
    return "SUBSTRING(" + p_strColumn + ", 1, " + p_strLen + ")";
  }
}

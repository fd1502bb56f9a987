/*
 * Turns the abstract table model into DDL strings for the installer and upgraders. This class
 * builds the parts that read the same everywhere: the bracketed column list, each column's name,
 * type and nullability, and the plain DROP TABLE and DROP CONSTRAINT text. Subclasses supply the
 * rest: the column type, how a column list becomes a CREATE TABLE, and the index, rename,
 * reference key and NOT NULL statements. A public getCreateStatement builds the column list, and
 * the protected overload wraps it.
 */
package com.bridelin.installer.databases;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.Index;
import com.bridelin.common.dbAbstract.ReferenceKeyConstraint;
import com.bridelin.common.dbAbstract.SqlTable;

/**
 * Builds DDL text from the abstract table model; the database-specific parts are the hooks.
 */
public abstract class TableHandler
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/TableHandler.java#1 $");
    }

  /**
   * @return the CREATE TABLE statement for the table's columns in the given schema version
   */
  public String getCreateStatement(SqlTable p_table, int p_majorVersion, int p_minorVersion, int p_patchVersion)
    {
    // The column set comes from the table for the given version numbers, so one table can yield
    // different CREATE statements for different schema versions.
    Column[] l_columns = p_table.getColumns(p_majorVersion, p_minorVersion, p_patchVersion);
    StringBuffer l_list = new StringBuffer("(");
    for (int i = 0; i < l_columns.length; i++)
      {
      // Puts a separator before every column but the first, so two columns give "(A <type> NOT
      // NULL, B <type> NULL)" and a table with no columns gives "()".
      if (i > 0)
        {
        l_list.append(", ");
        }
      // Passing false keeps each column's own nullability here.
      l_list.append(getColumnString(l_columns[i], false));
      }
    l_list.append(")");
    // Hands the finished bracketed list to the subclass, which writes the database's CREATE TABLE
    // around it.
    return getCreateStatement(p_table, l_list.toString());
    }

  /**
   * @param p_notNull - true gives NOT NULL whatever the column allows
   * @return the column's name, type and nullability, e.g. "NAME VARCHAR(100) NOT NULL"
   */
  public String getColumnString(Column p_column, boolean p_notNull)
    {
    // A nullable column gets an explicit " NULL" rather than nothing, so the output never relies
    // on the database default.
    String l_nullability = (p_notNull || !p_column.isNullable()) ? " NOT NULL" : " NULL";
    return p_column.getName() + " " + getColumnTypeString(p_column) + l_nullability;
    }

  public String getDropTableStatement(SqlTable p_table)
    {
    return "DROP TABLE " + p_table.getName();
    }

  /**
   * The table name comes from p_table, not from the constraint, so the caller must pass the table
   * that owns the constraint.
   */
  public String getDropConstraint(ReferenceKeyConstraint p_constraint, SqlTable p_table)
    {
    return "ALTER TABLE " + p_table.getName() + " DROP CONSTRAINT " + p_constraint.getName();
    }

  /**
   * p_columnList arrives with its parentheses already in place.
   */
  protected abstract String getCreateStatement(SqlTable p_table, String p_columnList);

  public abstract String getCreateIndexStatement(Index p_index, SqlTable p_table, String p_versionPrefix);

  public abstract String getDropStatement(Index p_index, SqlTable p_table);

  public abstract String getColumnTypeString(Column p_column);

  public abstract String[] getRenameTableStatements(SqlTable p_table, String p_versionPrefix, int p_majorVersion, int p_minorVersion, int p_patchVersion);

  public abstract String getRenameIndexStatement(SqlTable p_table, Index p_index, String p_versionPrefix);

  public abstract String getCreateReferenceKeyConstraintStatement(ReferenceKeyConstraint p_constraint, SqlTable p_table);

  public abstract String getSetColumnNotNullStatement(SqlTable p_table, Column p_column, int p_majorVersion, int p_minorVersion, int p_patchVersion);
  }

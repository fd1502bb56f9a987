/*
 * Checks the exact DDL text that MssqlTableHandler generates for a small self-referencing table,
 * then runs it in order on the DDL database and confirms the effects. The order follows
 * dependencies: the primary key exists before the foreign key that references it, and the test
 * rows are gone before NAME becomes NOT NULL. The foreign key is also dropped before the primary
 * key. A second test maps each column class to its SQL Server type and checks the refusals.
 */
package com.bridelin.installer.databases.mssql;

import com.bridelin.common.dbAbstract.*;
import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** The DDL text of MssqlTableHandler, run on the stand-in. */
class MssqlTableHandlerTest
  {
  static final IntColumn ID = new IntColumn("ID", false, 7, 0, 0);
  /**
   * Nullable, as the generated NAME NVARCHAR(50) NULL shows.
   */
  static final StringColumn NAME = new StringColumn("NAME", 50, true, true, 7, 0, 0);
  static final IntColumn PARENT = new IntColumn("PARENT", true, 7, 2, 0);
  /**
   * The false flag yields a NONCLUSTERED primary key in the generated text.
   */
  static final PrimaryKeyConstraint PK = new PrimaryKeyConstraint("TH_PK", new Column[] {ID}, false);
  /**
   * PARENT in the last array becomes an INCLUDE column rather than a key column.
   */
  static final Index N1 = new Index("TH_N1", new Column[] {NAME}, false, false, new Column[] {PARENT});
  /**
   * The two true flags produce CREATE UNIQUE CLUSTERED INDEX.
   */
  static final Index U1 = new Index("TH_U1", new Column[] {NAME, PARENT}, true, true);
  /**
   * The true flag produces ON DELETE CASCADE, which the row count check further down depends on.
   */
  static final ReferenceKeyConstraint FK = new SelfReferenceKeyConstraint("TH_FK1", PARENT, ID, true);
  static final SqlTable TABLE = new SqlTable("TH_T", new Column[] {ID, NAME, PARENT}, new Index[] {PK, N1, U1},
    new ReferenceKeyConstraint[] {FK}) {};

  /**
   * Tables go on the first filegroup, DEFAULT, and indexes and primary keys on the second,
   * INDEXES.
   */
  MssqlTableHandler m_handler = new MssqlTableHandler("DEFAULT", "INDEXES");

  @Test
  void statementsAsDescribedRunOnStandIn() throws Exception
    {
    // A null or empty prefix argument leaves index names unchanged, while V7_ prefixes both the
    // index and the table it names, as the last expected line shows.
    String[] l_sql = {
      m_handler.getCreateStatement(TABLE, 7, 2, 0),
      m_handler.getCreateIndexStatement(PK, TABLE, null),
      m_handler.getCreateIndexStatement(N1, TABLE, ""),
      m_handler.getCreateIndexStatement(U1, TABLE, null),
      m_handler.getCreateReferenceKeyConstraintStatement(FK, TABLE),
      "INSERT INTO TH_T (ID, NAME, PARENT) VALUES (1, 'a', NULL), (2, 'b', 1)",
      "DELETE FROM TH_T WHERE ID = 1",
      m_handler.getSetColumnNotNullStatement(TABLE, NAME, 7, 2, 0),
      m_handler.getDropStatement(U1, TABLE),
      m_handler.getDropConstraint(FK, TABLE),
      m_handler.getDropStatement(PK, TABLE),
      m_handler.getRenameTableStatements(TABLE, "V7_", 7, 2, 0)[0],
      m_handler.getRenameIndexStatement(TABLE, N1, "V7_"),
      m_handler.getCreateIndexStatement(U1, TABLE, "V7_")};
    // Entries 5 and 6 are plain SQL and are compared with themselves; the double spaces belong to
    // the generated text.
    assertArrayEquals(new String[] {
      "CREATE TABLE TH_T (ID INT NOT NULL, NAME NVARCHAR(50) NULL, PARENT INT NULL) ON [DEFAULT] ",
      "ALTER TABLE TH_T ADD CONSTRAINT TH_PK PRIMARY KEY  NONCLUSTERED (ID)  ON [INDEXES] ",
      "CREATE INDEX TH_N1 ON TH_T (NAME) INCLUDE (PARENT)  ON [INDEXES] ",
      "CREATE UNIQUE CLUSTERED INDEX TH_U1 ON TH_T (NAME, PARENT)  ON [INDEXES] ",
      "ALTER TABLE TH_T ADD CONSTRAINT TH_FK1 FOREIGN KEY  (PARENT) REFERENCES TH_T (ID)  ON DELETE CASCADE",
      l_sql[5], l_sql[6],
      "ALTER TABLE TH_T ALTER COLUMN NAME NVARCHAR(50) NOT NULL",
      "DROP INDEX TH_T.TH_U1",
      "ALTER TABLE TH_T DROP CONSTRAINT TH_FK1",
      "ALTER TABLE TH_T DROP CONSTRAINT TH_PK",
      "{CALL sp_rename 'TH_T', 'V7_TH_T'}",
      "{CALL sp_rename 'V7_TH_T.[TH_N1]', 'V7_TH_N1', 'INDEX'}",
      "CREATE UNIQUE CLUSTERED INDEX V7_TH_U1 ON V7_TH_T (NAME, PARENT)  ON [INDEXES] "}, l_sql);

    try (Connection l_dbcon = DriverManager.getConnection(TestDatabases.url("DDL"), "sa", "sa");
      Statement l_stmt = l_dbcon.createStatement())
      {
      for (String l_statement : l_sql)
        {
        // The sp_rename calls use the JDBC call escape form and run through prepareCall; every
        // other statement runs as a plain statement.
        if (l_statement.startsWith("{"))
          {
          l_dbcon.prepareCall(l_statement).execute();
          }
        else
          {
          l_stmt.execute(l_statement);
          }
        }
      // the cascade removed the child row, the column took NOT NULL, the renames took
      ResultSet l_rset = l_stmt.executeQuery("SELECT COUNT(*) FROM V7_TH_T");
      l_rset.next();
      assertEquals(0, l_rset.getInt(1));
      assertThrows(Exception.class, () -> l_stmt.execute("INSERT INTO V7_TH_T (ID, NAME) VALUES (3, NULL)"));
      // The N1 index is found under its prefixed name after the rename call.
      l_rset = l_stmt.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.INDEXES WHERE INDEX_NAME = 'V7_TH_N1'");
      l_rset.next();
      assertEquals(1, l_rset.getInt(1));
      }
    }

  @Test
  void columnTypesAndRefusals()
    {
    // The order of these columns matches the expected type strings; for example BridelinBlobColumn
    // maps to INT and BooleanColumn to TINYINT.
    Column[] l_columns = {new PathColumn("P", true, false, 7, 0, 0), new LongStringColumn("L", false, false, 7, 0, 0),
      new BigIntColumn("B", false, 7, 0, 0), new TimestampColumn("T", false, 7, 0, 0),
      new RawColumn("R", 16, false, 7, 0, 0), new DataColumn("D", false, 7, 0, 0),
      new BridelinBlobColumn("BB", false, 7, 0, 0), new BlobColumn("BL", false, 7, 0, 0),
      new DecimalColumn("N", false, 7, 0, 0), new ClobColumn("C", false, 7, 0, 0),
      new IdentityColumn("I", false, 7, 0, 0), new BooleanColumn("F", false, 7, 0, 0)};
    String[] l_types = new String[l_columns.length];
    for (int i = 0; i < l_columns.length; i++)
      {
      l_types[i] = m_handler.getColumnTypeString(l_columns[i]);
      }
    assertArrayEquals(new String[] {"NVARCHAR(400)", "VARCHAR(2000)", "BIGINT", "DATETIME", "VARBINARY(16)",
      "VARBINARY(8000)", "INT", "VARBINARY(MAX)", "NUMERIC(38,19)", "NVARCHAR(MAX)", "BIGINT IDENTITY", "TINYINT"},
      l_types);
    // A column subclass with no type mapping is refused with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> m_handler.getColumnTypeString(new Column("X", true, 7, 0, 0) {}));
    // PARENT came with 7.2.0, so it cannot be made NOT NULL in 7.0.0
    assertThrows(RuntimeException.class, () -> m_handler.getSetColumnNotNullStatement(TABLE, PARENT, 7, 0, 0));
    }
  }

/*
 * Runs each docstore schema upgrader on a newly installed docstore that the test first reshapes
 * into what that upgrader expects, by narrowing columns, swapping keys or adding rows. It then
 * checks the data and column types the upgrader leaves behind. The chain test runs all seven
 * upgraders in order over two docstores built at 4.2.0 that share one global schema. It compares
 * each finished schema with a fresh install through shape, and reruns the chain.
 * XY_UPGRADE_RESTART records the steps already done, and several tests read it back.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.installer.databases.mssql.MSSQLDocstoreSchemaInfoImpl;
import com.bridelin.installer.databases.mssql.MSSQLGlobalSchemaInfoImpl;
import com.bridelin.installer.install.MSSQLCoreDocstoreSchemaInstaller;
import com.bridelin.installer.upgrade.mssql.*;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.tables.XYF_URLS;
import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.Test;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.*;

/** Each docstore upgrader on a docstore reshaped to the version it upgrades from. */
class DocstoreUpgradersTest
    {
    /**
     * Binds every parameter with setObject and returns column 1 of each row when the statement
     * yields a result set, or an empty list otherwise. It then commits, so nothing run here can be
     * rolled back.
     */
    static List<String> run(Connection p_dbcon, String p_sql, Object... p_params) throws Exception
        {
        PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
        for (int i = 0; i < p_params.length; i++)
            {
            l_stmt.setObject(i + 1, p_params[i]);
            }
        List<String> l_rows = new ArrayList<String>();
        if (l_stmt.execute())
            {
            ResultSet l_rset = l_stmt.getResultSet();
            while (l_rset.next())
                {
                l_rows.add(l_rset.getString(1));
                }
            }
        l_stmt.close();
        p_dbcon.commit();
        return l_rows;
        }

    /** An entry of virtual server 1: its URL and its file row. */
    static void entry(Connection p_dbcon, int p_id, String p_path, int p_parent, String p_type, long p_size, String p_mime) throws Exception
        {
        // FILE_NAME is the text after the last slash, so /d/sub/g gets g; ENTRY_ID is set equal to
        // the file id.
        run(p_dbcon, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, FILE_NAME, PARENT_ID, VIRTUAL_SERVER) VALUES (?, ?, ?, ?, 1)",
            p_id, p_path, p_path.substring(p_path.lastIndexOf('/') + 1), p_parent);
        run(p_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, FILE_SIZE, MIME_TYPE, ENTRY_ID) VALUES (?, ?, ?, ?, ?)",
            p_id, p_type, p_size, p_mime, p_id);
        }

    static String column(Connection p_dbcon, String p_table, String p_column) throws Exception
        {
        // Returns one line such as NUMERIC 0 NO: data type, maximum length or 0 when there is
        // none, and nullability.
        return run(p_dbcon, "SELECT DATA_TYPE || ' ' || COALESCE(CHARACTER_MAXIMUM_LENGTH, 0) || ' ' || IS_NULLABLE"
                   + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_NAME = ?", p_table, p_column).get(0);
        }

    @Test
    void upgrade43RebuildsUniqueIndexes() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("UPG43");
        Connection l_dcon = l_dbs.docstoreInfo().createConnection();
        entry(l_dcon, 1, "/a", 0, "F", 3, null);
        MSSQLCoreDocstoreSchema43Upgrader l_upgrader = new MSSQLCoreDocstoreSchema43Upgrader(l_dbs.docstoreInfo());
        // The 4.3 upgrader works through the docstore installer.
        assertInstanceOf(MSSQLCoreDocstoreSchemaInstaller.class, l_upgrader.getInstaller());
        l_upgrader.upgrade();
        // Both unique indexes exist after the upgrade, and a second file 1 is refused.
        assertEquals(List.of("XYF_BLOBS_U1", "XYF_FILES_U1"), run(l_dcon, "SELECT INDEX_NAME FROM INFORMATION_SCHEMA.INDEXES"
                     + " WHERE INDEX_NAME IN ('XYF_FILES_U1', 'XYF_BLOBS_U1') ORDER BY INDEX_NAME"));
        assertThrows(Exception.class, () -> entry(l_dcon, 1, "/b", 0, "F", 3, null));
        // Two steps of the 4.3 upgrade are recorded in the restart table.
        assertEquals(List.of("D4.3.14_0", "D4.3.9_0"), run(l_dcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY STEP_ID"));
        }

    /** Columns, indexes and keys of the schema, leaving out the old copies and the upgrade's own tables. */
    static List<String> shape(Connection p_dbcon) throws Exception
        {
        // Lists each column with its type, length or precision, nullability and identity. Each
        // index column is listed with the index name blanked for generated indexes, so generated
        // names from two databases can match. It adds each table constraint and each foreign key
        // with the unique constraint it references, all sorted as one list.
        List<String> l_shape = run(p_dbcon, "SELECT TABLE_NAME || ' ' || COLUMN_NAME || ' ' || DATA_TYPE || ' '"
                   + " || COALESCE(CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, 0) || ' ' || IS_NULLABLE || ' ' || IS_IDENTITY"
                   + " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' UNION SELECT I.TABLE_NAME || ' ' || CASE WHEN I.IS_GENERATED THEN '' ELSE I.INDEX_NAME END"
                   + " || ' ' || I.INDEX_TYPE_NAME || ' ' || C.COLUMN_NAME FROM INFORMATION_SCHEMA.INDEXES I, INFORMATION_SCHEMA.INDEX_COLUMNS C"
                   + " WHERE C.INDEX_NAME = I.INDEX_NAME AND I.TABLE_SCHEMA = 'PUBLIC' UNION SELECT TABLE_NAME || ' ' || CONSTRAINT_NAME"
                   + " || ' ' || CONSTRAINT_TYPE FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE TABLE_SCHEMA = 'PUBLIC'"
                   + " UNION SELECT CONSTRAINT_NAME || ' ' || UNIQUE_CONSTRAINT_NAME FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS ORDER BY 1");
        // For example a row beginning V123_ is dropped, while one beginning V12_ is kept.
        l_shape.removeIf(l_row -> l_row.matches("(V\\d{3}_|XY_UPGRADE_RESTART |XY_SUBDIRECTORY_TEMPLATES ).*"));
        return l_shape;
        }

    /**
     * Two docstores built at 4.2.0, in one install model, each run through 4.3 ... 7.2 end
     * as a fresh install; the first hands the users being processed on, the last strips the mark.
     */
    @Test
    void chainFrom420EndsAsFreshInstall() throws Exception
        {
        // Both docstores belong to one install model and share the global schema read through
        // l_gcon.
        MSSQLDocstoreSchemaInfoImpl[] l_docstores = TestDatabases.installDocstoresAt420("CHAIN", 2);
        Connection l_gcon = ((MSSQLGlobalSchemaInfoImpl)l_docstores[0].getGlobalSchemaInfo()).createConnection();
        // One user whose home path carries the INPROCESS mark; l_homes records its value after
        // each docstore finishes.
        run(l_gcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, HOME_DIRECTORY, HOME_DIRECTORY_VIRTUAL_SERVER) VALUES (1, 'a_c', 'INPROCESS/home/a_c', 1)");
        // abc@main differs from a_c only where a_c has an underscore, and the log row later keeps
        // a_c, so the mapping does not treat the underscore as a wildcard; bob maps to bob@main.
        run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES ('abc@main', 11), ('bob@main', 12)");
        List<Function<DocstoreInfo, Upgrader>> l_chain = List.of(MSSQLCoreDocstoreSchema43Upgrader::new, MSSQLCoreDocstoreSchema50Upgrader::new,
            MSSQLCoreDocstoreSchema51Upgrader::new, MSSQLCoreDocstoreSchema60Upgrader::new, MSSQLCoreDocstoreSchema70Upgrader::new,
            MSSQLCoreDocstoreSchema71Upgrader::new, MSSQLCoreDocstoreSchema72Upgrader::new);
        // Reference shape taken from a separate, newly installed docstore.
        List<String> l_fresh = shape(TestDatabases.install("CHAINREF").docstoreInfo().createConnection());
        List<String> l_homes = new ArrayList<String>();
        // The 5.0 upgrader counts upgraded docstores in a static field shared by all instances;
        // resetting it makes this test's first docstore the first one counted, whatever ran
        // before.
        CoreDocstoreSchema50Upgrader.m_numberOfDocstoresUpgradedSoFar = 0;
        for (MSSQLDocstoreSchemaInfoImpl l_info : l_docstores)
            {
            Connection l_dcon = l_info.createConnection();
            run(l_dcon, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, FILE_NAME, PARENT_ID, VIRTUAL_SERVER) VALUES (1, '/d', 'd', 0, 1), (2, '/d/f', 'f', 1, 1)");
            run(l_dcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, FILE_SIZE) VALUES (1, 'D', 0), (2, 'F', 10)");
            run(l_dcon, "INSERT INTO XYF_BANDWIDTH_USAGE (BANDWIDTH_ID, DIRECTORY) VALUES (3, '/d')");
            run(l_dcon, "INSERT INTO XYF_LOGS (ACCESSING_USER_ID, OWNER_USER_ID) VALUES ('a_c', 'bob')");
            // Upgraders run in version order, each on the schema the previous one left.
            for (Function<DocstoreInfo, Upgrader> l_upgrader : l_chain)
                {
                l_upgrader.apply(l_info).upgrade();
                }
            l_homes.addAll(run(l_gcon, "SELECT HOME_DIRECTORY FROM IDG_USERS"));
            assertEquals(l_fresh, shape(l_dcon));
            // ENTRY_ID is filled with the file id, and directory /d takes the 10 bytes of its
            // child /d/f.
            assertEquals(List.of("1 1 10", "2 2 10"), run(l_dcon, "SELECT FILE_ID || ' ' || ENTRY_ID || ' ' || FILE_SIZE FROM XYF_FILES ORDER BY 1"));
            // BANDWIDTH_ID comes back as a numeric with nineteen decimal places, and inserting 3
            // again fails, so the column stays unique.
            assertEquals(List.of("3.0000000000000000000"), run(l_dcon, "SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE"));
            assertThrows(Exception.class, () -> run(l_dcon, "INSERT INTO XYF_BANDWIDTH_USAGE (BANDWIDTH_ID) VALUES (3)"));
            // Only the owner bob is qualified, to bob@main; a_c keeps its plain form.
            assertEquals(List.of("a_c bob@main"), run(l_dcon, "SELECT ACCESSING_USER_ID || ' ' || OWNER_USER_ID FROM XYF_LOGS"));

            // a second run skips every recorded step
            List<String> l_steps = run(l_dcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY 1");
            for (Function<DocstoreInfo, Upgrader> l_upgrader : l_chain)
                {
                l_upgrader.apply(l_info).upgrade();
                }
            assertEquals(l_steps, run(l_dcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY 1"));
            }
        assertEquals(List.of("INPROCESS/home/a_c", "/home/a_c"), l_homes);
        }

    @Test
    void upgrade51SumsFileSizesIntoCollections() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("UPG51");
        Connection l_dcon = l_dbs.docstoreInfo().createConnection();
        entry(l_dcon, 1, "/d", 0, "D", 0, null);
        entry(l_dcon, 2, "/d/f", 1, "F", 10, null);
        entry(l_dcon, 3, "/d/sub", 1, "D", 0, null);
        entry(l_dcon, 4, "/d/sub/g", 3, "F", 5, null);
        entry(l_dcon, 5, "/a_b", 0, "D", 0, null);
        entry(l_dcon, 6, "/axb", 0, "D", 0, null);
        entry(l_dcon, 7, "/axb/h", 6, "F", 7, null);
        // Directory sizes sum the files at every depth below them: /d gets 10 from f plus 5 from
        // sub/g, giving 15; /d/sub gets 5, /a_b stays 0 and /axb gets 7.
        new MSSQLCoreDocstoreSchema51Upgrader(l_dbs.docstoreInfo()).upgrade();
        // '_' in "/a_b" is escaped, so "/axb/h" does not count for it
        assertEquals(List.of("15", "5", "0", "7"), run(l_dcon, "SELECT FILE_SIZE FROM XYF_FILES WHERE FILE_TYPE_CODE = 'D' ORDER BY FILE_ID"));
        }

    @Test
    void upgrade60NumericBandwidthAndPathsInfiniteDepth() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("UPG60");
        Connection l_dcon = l_dbs.docstoreInfo().createConnection();
        // Drops the unique key, narrows BANDWIDTH_ID to INT and makes it the primary key, giving
        // the shape the 6.0 upgrader starts from.
        run(l_dcon, "ALTER TABLE XYF_BANDWIDTH_USAGE DROP CONSTRAINT XYF_BNDWDTH_USG_U1");
        run(l_dcon, "ALTER TABLE XYF_BANDWIDTH_USAGE ALTER COLUMN BANDWIDTH_ID INT NOT NULL");
        run(l_dcon, "ALTER TABLE XYF_BANDWIDTH_USAGE ADD CONSTRAINT XYF_BNDWDTH_USG_U1 PRIMARY KEY (BANDWIDTH_ID)");
        run(l_dcon, "INSERT INTO XYF_BANDWIDTH_USAGE (BANDWIDTH_ID, DIRECTORY) VALUES (3, '/')");
        entry(l_dcon, 1, "/p", 0, "D", 0, null);
        // /old/q names /p as its parent, so it and its child are rewritten under /p as /p/q and
        // /p/q/r.
        entry(l_dcon, 2, "/old/q", 1, "D", 0, null);
        entry(l_dcon, 3, "/old/q/r", 2, "F", 0, null);
        entry(l_dcon, 4, "/p/x", 1, "F", 0, null);
        // /z/x also names /p as its parent, but /p/x already belongs to file 4, so it becomes
        // /p/x_5 after its file id, and its child follows as /p/x_5/y.
        entry(l_dcon, 5, "/z/x", 1, "D", 0, null);
        entry(l_dcon, 6, "/z/x/y", 5, "F", 0, null);
        // Names of the full FILE_NAME length: file 7 fits under /p unchanged, while file 8
        // collides with it and needs a suffix.
        String l_long = "n".repeat(XYF_URLS.FILE_NAME.getSize());
        entry(l_dcon, 7, "/p/" + l_long, 1, "F", 0, null);
        entry(l_dcon, 8, "/z/" + l_long, 1, "F", 0, null);
        new MSSQLCoreDocstoreSchema60Upgrader(l_dbs.docstoreInfo()).upgrade();
        // The column is now NUMERIC and not nullable, and the value 3 survives.
        assertEquals("NUMERIC 0 NO", column(l_dcon, "XYF_BANDWIDTH_USAGE", "BANDWIDTH_ID"));
        assertEquals(List.of("3.0000000000000000000"), run(l_dcon, "SELECT BANDWIDTH_ID FROM XYF_BANDWIDTH_USAGE"));
        assertEquals(List.of("/p p", "/p/q q", "/p/q/r r", "/p/x x", "/p/x_5 x_5", "/p/x_5/y y"),
                     run(l_dcon, "SELECT FULL_PATH || ' ' || FILE_NAME FROM XYF_URLS WHERE FILE_ID < 7 ORDER BY FILE_ID"));
        // a name cut short for '_' and the FILE_ID keeps all the characters that fit
        assertEquals(List.of(l_long.substring(0, l_long.length() - 11) + "_8"), run(l_dcon, "SELECT FILE_NAME FROM XYF_URLS WHERE FILE_ID = 8"));
        }

    @Test
    void upgrade70RenamesWikis() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("UPG70");
        Connection l_dcon = l_dbs.docstoreInfo().createConnection();
        // Only /w carries the wiki MIME type, so /w and everything below it move to /w.xapp; /wz
        // shares its first letter but is not under /w and keeps its name.
        entry(l_dcon, 1, "/w", 0, "D", 0, CoreDocstoreSchema70Upgrader.WIKI_MIME_TYPE);
        entry(l_dcon, 2, "/w/p", 1, "D", 0, null);
        entry(l_dcon, 3, "/w/p/q", 2, "F", 0, null);
        entry(l_dcon, 4, "/wz", 0, "D", 0, null);
        new MSSQLCoreDocstoreSchema70Upgrader(l_dbs.docstoreInfo()).upgrade();
        assertEquals(List.of("/w.xapp w.xapp", "/w.xapp/p p", "/w.xapp/p/q q", "/wz wz"),
                     run(l_dcon, "SELECT FULL_PATH || ' ' || FILE_NAME FROM XYF_URLS ORDER BY FILE_ID"));
        }

    /** 7.1 widens the log columns; a second run skips every recorded step. */
    @Test
    void upgrade71AndRestartTable() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("UPG71");
        Connection l_dcon = l_dbs.docstoreInfo().createConnection();
        // Narrowing to 100 recreates the width that the 7.1 upgrader widens to 200, and the
        // existing value u is kept.
        String l_narrow = "ALTER TABLE XYF_LOGS ALTER COLUMN ACCESSING_USER_ID VARCHAR(100)";
        run(l_dcon, l_narrow);
        run(l_dcon, "INSERT INTO XYF_LOGS (ACCESSING_USER_ID, OWNER_USER_ID) VALUES ('u', 'o')");
        new MSSQLCoreDocstoreSchema71Upgrader(l_dbs.docstoreInfo()).upgrade();
        assertEquals("CHARACTER VARYING 200 YES", column(l_dcon, "XYF_LOGS", "ACCESSING_USER_ID"));
        assertEquals(List.of("u"), run(l_dcon, "SELECT ACCESSING_USER_ID FROM XYF_LOGS"));

        // Narrowing again and rerunning leaves 100 in place, because step D7.1.0_0 is already
        // recorded as ALTER_COLUMN.
        run(l_dcon, l_narrow);
        new MSSQLCoreDocstoreSchema71Upgrader(l_dbs.docstoreInfo()).upgrade();
        assertEquals("CHARACTER VARYING 100 YES", column(l_dcon, "XYF_LOGS", "ACCESSING_USER_ID"));
        assertEquals(List.of("D7.1.0_0 ALTER_COLUMN"), run(l_dcon, "SELECT STEP_ID || ' ' || STEP_TYPE FROM XY_UPGRADE_RESTART"));
        }

    @Test
    void upgrade72LogIdsAndPermissionsProcedure() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("UPG72");
        Connection l_dcon = l_dbs.docstoreInfo().createConnection();
        Connection l_gcon = l_dbs.globalInfo().createConnection();
        // OWNER_USER_ID is narrowed to 100 so the 7.2 upgrader has it to widen to 200.
        run(l_dcon, "ALTER TABLE XYF_LOGS ALTER COLUMN OWNER_USER_ID VARCHAR(100)");
        run(l_dcon, "INSERT INTO XYF_LOGS (ACCESSING_USER_ID, OWNER_USER_ID) VALUES ('alice', 'carol'), ('bob@x', 'alice')");
        String l_lookup = "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES (?, ?)";
        // alice has one lookup, alice@main; alicex@main only starts the same way, and carol has
        // two lookups, carol@a and carol@b.
        run(l_gcon, l_lookup, "alice@main", 11);
        run(l_gcon, l_lookup, "alicex@main", 12);
        run(l_gcon, l_lookup, "carol@a", 13);
        run(l_gcon, l_lookup, "carol@b", 14);
        // Both log columns are rewritten: alice becomes alice@main wherever it appears, carol with
        // its two lookups stays plain, and bob@x, already qualified, is unchanged.
        new MSSQLCoreDocstoreSchema72Upgrader(l_dbs.docstoreInfo()).upgrade();
        assertEquals("CHARACTER VARYING 200 YES", column(l_dcon, "XYF_LOGS", "OWNER_USER_ID"));
        assertEquals(List.of("alice@main carol", "bob@x alice@main"),
                     run(l_dcon, "SELECT ACCESSING_USER_ID || ' ' || OWNER_USER_ID FROM XYF_LOGS ORDER BY 1"));

        // the application login may run the recreated procedure
        run(l_dcon, "INSERT INTO XYF_CACHED_PRINCIPALS (PRINCIPAL_ID, ALT_PRINCIPAL_ID, DIGEST) VALUES (5, 6, '42')");
        run(l_dcon, "INSERT INTO XYF_ENTRY_ACLS (FILE_ID, PRINCIPAL_ID, READ_FLAG, WRITE_FLAG) VALUES (9, 6, 'Y', 'N')");
        try (Connection l_app = l_dbs.docstoreInfo().createNonPrivilegedConnection())
            {
            CallableStatement l_call = l_app.prepareCall("{CALL XYF_PERMISSIONS(?, ?)}");
            l_call.setInt(1, 5);
            l_call.setInt(2, 9);
            assertTrue(l_call.executeQuery().next());
            }
        }
    }

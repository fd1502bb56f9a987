/*
 * Tests the MSSQL core global schema upgraders on global schemas that are installed at an older
 * version, filled with rows and then upgraded. globalAt builds the starting schema and opens a
 * connection to it. upgradeChain runs the seven upgraders, from 4.3 to 7.2, in order on that same
 * schema. Each single-upgrader test instead starts from the version just below the one it upgrades
 * to. Results are checked row by row with the run, shape and column helpers from
 * DocstoreUpgradersTest, or compared through shape with a schema installed fresh.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.installer.install.MSSQLCoreGlobalSchemaInstaller;
import com.bridelin.installer.upgrade.mssql.*;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.test.TestDatabases;
import com.bridelin.workflow.tables.XWF_OPERAND_ACE;
import com.bridelin.workflow.tables.XWF_OPERAND_METADATA;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import static com.bridelin.installer.upgrade.DocstoreUpgradersTest.column;
import static com.bridelin.installer.upgrade.DocstoreUpgradersTest.run;
import static com.bridelin.installer.upgrade.DocstoreUpgradersTest.shape;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The global upgraders on global schemas built at the version they upgrade from, from the
 * table model.
 */
class GlobalUpgradersTest
    {
    /**
     * Installs the global schema at the given major, minor and patch version through the core
     * global installer. The last argument, s -> s, returns its input unchanged. A new connection
     * to the same global database is returned for seeding and checking rows.
     */
    static Connection globalAt(TestDatabases p_dbs, int p_major, int p_minor, int p_patch) throws Exception
        {
        TestDatabases.installAt(p_dbs.globalInfo(), new MSSQLCoreGlobalSchemaInstaller(p_dbs.globalInfo()), p_major, p_minor, p_patch, s -> s);
        return p_dbs.globalInfo().createConnection();
        }

    /**
     * The array order is the upgrade order. Each upgrader expects the schema at the version the
     * one before it leaves, so a 4.2 schema passes through 4.3, 5.0, 5.1, 6.0, 7.0, 7.1 and 7.2 in
     * turn. Reordering the array or dropping an entry would run an upgrader on a schema it does
     * not start from.
     */
    static void upgradeChain(TestDatabases p_dbs) throws Exception
        {
        for (Upgrader l_upgrader : new Upgrader[] { new MSSQLCoreGlobalSchema43Upgrader(p_dbs.globalInfo()),
                 new MSSQLCoreGlobalSchema50Upgrader(p_dbs.globalInfo()), new MSSQLCoreGlobalSchema51Upgrader(p_dbs.globalInfo()),
                 new MSSQLCoreGlobalSchema60Upgrader(p_dbs.globalInfo()), new MSSQLCoreGlobalSchema70Upgrader(p_dbs.globalInfo()),
                 new MSSQLCoreGlobalSchema71Upgrader(p_dbs.globalInfo()), new MSSQLCoreGlobalSchema72Upgrader(p_dbs.globalInfo()) })
            {
            l_upgrader.upgrade();
            }
        }

    /**
     * Seeds a 4.2 schema with rows that each upgrade step has to carry or rewrite, runs the whole
     * chain twice and then checks both the final schema shape and the migrated data.
     */
    @Test
    void upgradeChainFrom42EndsAsFreshInstall() throws Exception
        {
        // The fresh install used for the shape comparison gets its own name, GCHAINF, so the two
        // databases stay apart.
        TestDatabases l_dbs = TestDatabases.create("GCHAIN");
        Connection l_gcon = globalAt(l_dbs, 4, 2, 0);
        // the keys that 7.2 drops for good
        run(l_gcon, l_dbs.globalInfo().getTableHandler().getCreateReferenceKeyConstraintStatement(XWF_OPERAND_ACE.XWF_OPCE_FK1, XWF_OPERAND_ACE.getInstance()));
        run(l_gcon, l_dbs.globalInfo().getTableHandler().getCreateReferenceKeyConstraintStatement(XWF_OPERAND_METADATA.XWF_OPMETADATA_FK1,
                                                                                                  XWF_OPERAND_METADATA.getInstance()));
        // A template row makes the 5.0 step rewrite home directories. Traced: '/home/a' becomes
        // 'INPROCESS/home/a' and the NULL directory stays NULL. The empty table in
        // upgrade50LeavesHomeDirectoriesWithoutTemplates shows the opposite case.
        run(l_gcon, "CREATE TABLE XY_SUBDIRECTORY_TEMPLATES (TEMPLATE_ID INT)");
        run(l_gcon, "INSERT INTO XY_SUBDIRECTORY_TEMPLATES VALUES (3)");
        run(l_gcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, HOME_DIRECTORY) VALUES (1, 'a', '/home/a'), (2, 'b', NULL)");
        // Ability ids 42 and 7 are given out of order. The upgrade derives UNIQUE_KEY as XY_AB_
        // followed by the id, so ordering by id gives XY_AB_7 and then XY_AB_42.
        run(l_gcon, "INSERT INTO XY_ABILITIES VALUES (42, 'read', 'r', 1), (7, 'write', 'w', 1)");
        // Both aliases point at internal id 0. After the chain, jdoe@ldap appears in
        // V500_TEMP_LOOKUPS among the ids of 1000 and above.
        run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUP_ALIASES (INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID) VALUES (0, 'jdoe@ldap'), (0, 'NOBODY@PUBLIC')");
        // NOBOD_ begins no principal id: its '_' must not match the Y of NOBODY@PUBLIC
        run(l_gcon, "INSERT INTO XY_USER_MATCH_INFO (PRINCIPAL_ID) VALUES ('OWNER'), ('NOBOD_'), ('asmith@ldap')");
        // Each of these four tables gets exactly one row, so the cross join at the flag check
        // yields a single row.
        run(l_gcon, "INSERT INTO XY_PROPERTY_DEFINITIONS VALUES (1)");
        run(l_gcon, "INSERT INTO XY_DOCUMENT_CLASSES VALUES (1)");
        run(l_gcon, "INSERT INTO XY_DOC_CLASS_PROPERTIES VALUES (1, 1)");
        run(l_gcon, "INSERT INTO XY_NETWORK_ADDRESS_ALIASES VALUES ('h', 1)");
        // IDENTITY_INSERT lets the test pick the ids 5 and 9. The later check then expects each
        // VAL copied into VAL2, giving '5 x x' and '9 y y'.
        run(l_gcon, "SET IDENTITY_INSERT XWFN_VARIABLE_DEF ON;INSERT INTO XWFN_VARIABLE_DEF (ID, TYPE, VAL) VALUES (5, 1, 'x'), (9, 2, 'y')");
        run(l_gcon, "INSERT INTO XWFN_EXEC_POINTER VALUES ('e1', 'p1', 1), ('e2', 'p1', 1)");
        // One parameterized job insert is run twice. job1 gets a trigger and job2 gets a listener,
        // so both jobs have dependent rows when the 7.1 step rebuilds QRTZ_JOB_DETAILS.
        String l_job = "INSERT INTO QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP, JOB_CLASS_NAME, IS_DURABLE, IS_VOLATILE, IS_STATEFUL,"
                       + " REQUESTS_RECOVERY) VALUES (?, 'g', 'C', '1', '0', '0', '0')";
        run(l_gcon, l_job, "job1");
        run(l_gcon, l_job, "job2");
        run(l_gcon, "INSERT INTO QRTZ_TRIGGERS VALUES ('t', 'g', 'job1', 'g')");
        run(l_gcon, "INSERT INTO QRTZ_JOB_LISTENERS VALUES ('job2', 'g', 'l')");
        // Operand 7 gets an attributes row and operand 3 gets an ACE row. Both hang off process
        // p1, and both keep their REALID and LABEL after the chain.
        run(l_gcon, "INSERT INTO XWFN_PROCESS (ID) VALUES ('p1')");
        run(l_gcon, "SET IDENTITY_INSERT XWF_OPERAND ON;INSERT INTO XWF_OPERAND (REALID, PROCESS, LABEL) VALUES (3, 'p1', 'a'), (7, 'p1', 'b')");
        run(l_gcon, "INSERT INTO XWF_OPERAND_ATTRIBUTES VALUES (7)");
        run(l_gcon, "INSERT INTO XWF_OPERAND_ACE VALUES (3)");
        run(l_gcon, "INSERT INTO XWFN_MULT_VAL (VARIABLE_ID, SEQUENCE_NR, VAL) VALUES ('v', 1, 'a'), ('v', 2, 'b')");

        // The restart steps and the shape are captured after the first run so the second run can
        // be compared against them.
        upgradeChain(l_dbs);
        List<String> l_steps = run(l_gcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY 1");
        List<String> l_shape = shape(l_gcon);
        // The upgraded shape must equal that of a schema installed fresh at the latest version.
        assertEquals(shape(TestDatabases.install("GCHAINF").globalInfo().createConnection()), l_shape);
        // a second run skips every recorded step and changes nothing
        upgradeChain(l_dbs);
        assertEquals(l_steps, run(l_gcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY 1"));
        assertEquals(l_shape, shape(l_gcon));

        // Arrays.asList is used because List.of rejects the NULL expected for user 2.
        assertEquals(Arrays.asList("INPROCESS/home/a", null), run(l_gcon, "SELECT HOME_DIRECTORY FROM IDG_USERS ORDER BY PRINCIPAL_ID"));
        assertEquals(List.of("XY_AB_7", "XY_AB_42"), run(l_gcon, "SELECT UNIQUE_KEY FROM XY_ABILITIES ORDER BY ABILITY_ID"));
        // The four ids listed are those given internal ids from 1000 up. NOBODY@PUBLIC is not
        // among them.
        assertEquals(List.of("NOBOD_", "OWNER", "asmith@ldap", "jdoe@ldap"),
                     run(l_gcon, "SELECT UNIQUE_PRINCIPAL_ID FROM V500_TEMP_LOOKUPS WHERE INTERNAL_PRINCIPAL_ID >= 1000 ORDER BY 1"));
        // || concatenates the four flags, one from each single-row table, into one string to match
        // 'N N Y N'.
        assertEquals(List.of("N N Y N"), run(l_gcon, "SELECT P.IS_PROTECTED || ' ' || D.PROTECTED_FLAG || ' ' || C.DELETEABLE_FLAG || ' ' || N.PRIMARY_FLAG"
                     + " FROM XY_PROPERTY_DEFINITIONS P, XY_DOCUMENT_CLASSES D, XY_DOC_CLASS_PROPERTIES C, XY_NETWORK_ADDRESS_ALIASES N"));
        assertEquals(List.of("5 x x", "9 y y"), run(l_gcon, "SELECT ID || ' ' || VAL || ' ' || VAL2 FROM XWFN_VARIABLE_DEF ORDER BY ID"));
        // The exec pointer rows must be present in both the V700_ and V710_ tables and in the live
        // table after the chain.
        for (String l_table : new String[] { "V700_XWFN_EXEC_POINTER", "V710_XWFN_EXEC_POINTER", "XWFN_EXEC_POINTER" })
            {
            assertEquals(List.of("e1", "e2"), run(l_gcon, "SELECT ID FROM " + l_table + " ORDER BY ID"));
            }
        for (String l_table : new String[] { "V710_QRTZ_JOB_DETAILS", "QRTZ_JOB_DETAILS" })
            {
            assertEquals(List.of("job1 g", "job2 g"), run(l_gcon, "SELECT JOB_NAME || ' ' || JOB_GROUP FROM " + l_table + " ORDER BY JOB_NAME"));
            }
        assertEquals(List.of("3 a", "7 b"), run(l_gcon, "SELECT REALID || ' ' || LABEL FROM XWF_OPERAND ORDER BY REALID"));
        // The result '1 2' means both XWFN_MULT_VAL rows received a positive CREATED value and
        // that the value is the same for both.
        assertEquals(List.of("1 2"), run(l_gcon, "SELECT COUNT(DISTINCT CREATED) || ' ' || COUNT(*) FROM XWFN_MULT_VAL WHERE CREATED > 0"));
        // OWNER gains the suffix @PUBLIC, while NOBOD_ and asmith@ldap stay as they were.
        assertEquals(List.of("NOBOD_", "OWNER@PUBLIC", "asmith@ldap"), run(l_gcon, "SELECT PRINCIPAL_ID FROM XY_USER_MATCH_INFO ORDER BY PRINCIPAL_ID"));
        }

    /** Without sub directory templates the home directories stay as they are. */
    @Test
    void upgrade50LeavesHomeDirectoriesWithoutTemplates() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.create("GUP50");
        Connection l_gcon = globalAt(l_dbs, 4, 3, 0);
        // The templates table exists but holds no rows, unlike the chain test, where one row makes
        // the directory 'INPROCESS/home/a'.
        run(l_gcon, "CREATE TABLE XY_SUBDIRECTORY_TEMPLATES (TEMPLATE_ID INT)");
        run(l_gcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, HOME_DIRECTORY) VALUES (1, 'a', '/home/a')");
        new MSSQLCoreGlobalSchema50Upgrader(l_dbs.globalInfo()).upgrade();
        assertEquals(List.of("/home/a"), run(l_gcon, "SELECT HOME_DIRECTORY FROM IDG_USERS"));
        }

    /** 101 log processing principals take two batches of getLogProcessingPrincipals. */
    @Test
    void upgrade70RenamesLogProcessingPrincipals() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.create("GUP70");
        Connection l_gcon = globalAt(l_dbs, 6, 0, 0);
        run(l_gcon, "INSERT INTO XY_VIRTUAL_SERVERS (ID, NAME) VALUES (1, 'vs1')");
        // Creates users 1 to 102 on virtual server 1. User 1's lookup already has a server suffix,
        // and users 2 to 102, 101 of them, carry the __LOG_PROCESSING__ prefix.
        for (int i = 1; i <= 102; i++)
            {
            run(l_gcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, USER_SERVER) VALUES (?, ?, 1)", i, "u" + i);
            run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES (?, ?)",
                i == 1 ? "u1@other" : "__LOG_PROCESSING__u" + i, i);
            }
        new MSSQLCoreGlobalSchema70Upgrader(l_dbs.globalInfo()).upgrade();
        // '__LOG_PROCESSING__u2' becomes 'u2@vs1', taking vs1 as the name of the user's server,
        // and 'u1@other' is left alone.
        assertEquals(List.of("u1@other", "u2@vs1", "u102@vs1"),
                     run(l_gcon, "SELECT PRINCIPAL_ID FROM XY_PRINCIPAL_LOOKUPS WHERE INTERNAL_PRINCIPAL_ID IN (1, 2, 102) ORDER BY INTERNAL_PRINCIPAL_ID"));
        // The count covers only the 101 renamed lookups, since 'u1@other' does not end in @vs1.
        assertEquals(List.of("101"), run(l_gcon, "SELECT COUNT(*) FROM XY_PRINCIPAL_LOOKUPS WHERE PRINCIPAL_ID LIKE 'u%@vs1'"));
        }

    /** 10001 exec pointers take two batches of 10000. */
    @Test
    void upgrade71RepopulatesExecPointers() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.create("GUP71");
        Connection l_gcon = globalAt(l_dbs, 7, 0, 0);
        // SYSTEM_RANGE makes ids 'p1' to 'p10001', all for process 'proc'.
        run(l_gcon, "INSERT INTO XWFN_EXEC_POINTER SELECT 'p' || X, 'proc', 1 FROM SYSTEM_RANGE(1, 10001)");
        new MSSQLCoreGlobalSchema71Upgrader(l_dbs.globalInfo()).upgrade();
        for (String l_table : new String[] { "V700_XWFN_EXEC_POINTER", "XWFN_EXEC_POINTER" })
            {
            // The WHERE clause keeps an id only when it rebuilds exactly from its number. Traced:
            // 'p10001' gives the substring '10001', the int 10001 and then 'p10001' again. A count
            // of 10001 in each table shows no row was lost or altered across the batches.
            assertEquals(List.of("10001"), run(l_gcon, "SELECT COUNT(*) FROM " + l_table + " WHERE ID = 'p' || CAST(SUBSTRING(ID, 2) AS INT)"));
            }
        }

    /** A 7.1 global schema with principals and user matches. */
    static Connection schema71(TestDatabases p_dbs) throws Exception
        {
        Connection l_gcon = globalAt(p_dbs, 7, 1, 0);
        // jdoe and joe each have exactly one principal id. ann has two, ann@a and ann@b, and bob
        // has none.
        run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES ('jdoe@ldap', 1), ('ann@a', 2), ('ann@b', 3), ('joe@x', 4)");
        // 'jdoe@ldap' is already recorded as a user match, next to the bare name 'jdoe'.
        run(l_gcon, "INSERT INTO XY_USER_MATCH_INFO (PRINCIPAL_ID) VALUES ('jdoe'), ('jdoe@ldap'), ('ann'), ('bob'), ('joe')");
        return l_gcon;
        }

    /** Only a name with exactly one principal id, not yet recorded, converts. */
    @Test
    void upgrade72ConvertsUniqueUserMatchesOnly() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.create("GUP72");
        Connection l_gcon = schema71(l_dbs);
        new MSSQLCoreGlobalSchema72Upgrader(l_dbs.globalInfo()).upgrade();
        // Only joe converts, to joe@x. ann stays because it has two ids, bob stays because it has
        // none, and jdoe stays because jdoe@ldap is already recorded.
        assertEquals(List.of("ann", "bob", "jdoe", "jdoe@ldap", "joe@x"), run(l_gcon, "SELECT PRINCIPAL_ID FROM XY_USER_MATCH_INFO ORDER BY PRINCIPAL_ID"));
        }

    /** dropColumn refuses a QRTZ table holding rows. */
    @Test
    void upgrade72RefusesNonEmptyCalendars() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.create("GUP72B");
        Connection l_gcon = schema71(l_dbs);
        run(l_gcon, "INSERT INTO QRTZ_CALENDARS (CALENDAR_NAME) VALUES ('c')");
        // Captures what column reports for BLOB_DATA before the upgrade, so the state after the
        // rollback can be compared with it.
        String l_blobData = column(l_gcon, "QRTZ_BLOB_TRIGGERS", "BLOB_DATA");
        InstallModelException l_e = assertThrows(InstallModelException.class,
                                                 () -> new MSSQLCoreGlobalSchema72Upgrader(l_dbs.globalInfo()).upgrade());
        assertTrue(l_e.getMessage().contains("QRTZ_CALENDARS is not empty"), l_e.getMessage());
        assertEquals(List.of("c"), run(l_gcon, "SELECT CALENDAR_NAME FROM QRTZ_CALENDARS"));
        // the rollback brought back the column dropped before the refusal, so a rerun completes
        assertEquals(l_blobData, column(l_gcon, "QRTZ_BLOB_TRIGGERS", "BLOB_DATA"));
        // Once the calendar table is empty, the same upgrader must finish without throwing on the
        // rolled-back schema.
        run(l_gcon, "DELETE FROM QRTZ_CALENDARS");
        new MSSQLCoreGlobalSchema72Upgrader(l_dbs.globalInfo()).upgrade();
        }
    }

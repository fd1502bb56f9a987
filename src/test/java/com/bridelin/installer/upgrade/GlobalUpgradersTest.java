package com.bridelin.installer.upgrade;

import com.bridelin.installer.upgrade.mssql.*;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

import static com.bridelin.installer.upgrade.DocstoreUpgradersTest.column;
import static com.bridelin.installer.upgrade.DocstoreUpgradersTest.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * J25: each global upgrader on a global schema reshaped to the version it upgrades from. Each runs
 * twice; the second run skips every recorded step (a rerun of most would fail or mark twice).
 */
class GlobalUpgradersTest
    {
    static List<String> upgradeTwice(Upgrader p_upgrader, Connection p_gcon) throws Exception
        {
        p_upgrader.upgrade();
        List<String> l_steps = run(p_gcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY STEP_ID");
        p_upgrader.upgrade();
        assertEquals(l_steps, run(p_gcon, "SELECT STEP_ID FROM XY_UPGRADE_RESTART ORDER BY STEP_ID"));
        return l_steps;
        }

    @Test
    void upgrade43AddsValidatorColumn() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP43");
        Connection l_gcon = l_dbs.globalInfo().createConnection();
        run(l_gcon, "ALTER TABLE XY_PROPERTY_DEFINITIONS DROP COLUMN VALIDATOR_CLASS");
        run(l_gcon, "INSERT INTO XY_PROPERTY_DEFINITIONS (PROPERTY_DEFINITION_ID, IS_PROTECTED) VALUES (1, 'N')");
        assertEquals(List.of("G4.3.0_0"), upgradeTwice(new MSSQLCoreGlobalSchema43Upgrader(l_dbs.globalInfo()), l_gcon));
        assertEquals("CHARACTER VARYING 200 YES", column(l_gcon, "XY_PROPERTY_DEFINITIONS", "VALIDATOR_CLASS"));
        assertEquals(Arrays.asList((String)null), run(l_gcon, "SELECT VALIDATOR_CLASS FROM XY_PROPERTY_DEFINITIONS"));
        }

    /** Home directories are marked INPROCESS only when sub directory templates exist. */
    @Test
    void upgrade50MarksHomeDirectoriesWhenTemplatesExist() throws Exception
        {
        for (int l_templates = 0; l_templates < 2; l_templates++)
            {
            TestDatabases l_dbs = TestDatabases.install("GUP50" + l_templates);
            Connection l_gcon = l_dbs.globalInfo().createConnection();
            run(l_gcon, "CREATE TABLE XY_SUBDIRECTORY_TEMPLATES (TEMPLATE_ID INT)");
            if (l_templates == 1)
                {
                run(l_gcon, "INSERT INTO XY_SUBDIRECTORY_TEMPLATES VALUES (3)");
                }
            run(l_gcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, HOME_DIRECTORY) VALUES (1, 'a', '/home/a'), (2, 'b', NULL)");
            upgradeTwice(new MSSQLCoreGlobalSchema50Upgrader(l_dbs.globalInfo()), l_gcon);
            assertEquals(Arrays.asList(l_templates == 1 ? "INPROCESS/home/a" : "/home/a", null),
                         run(l_gcon, "SELECT HOME_DIRECTORY FROM IDG_USERS ORDER BY PRINCIPAL_ID"));
            }
        }

    @Test
    void upgrade51KeysAbilitiesLooksUpPrincipalsAndSetsNotNull() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP51");
        Connection l_gcon = l_dbs.globalInfo().createConnection();
        run(l_gcon, "CREATE TABLE V500_XY_ABILITIES (ABILITY_ID INT, ABILITY_NAME NVARCHAR(255), DESCRIPTION NVARCHAR(255), VIRTUAL_SERVER INT)");
        run(l_gcon, "INSERT INTO V500_XY_ABILITIES VALUES (42, 'read', 'r', 1), (7, 'write', 'w', 1)");
        run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUP_ALIASES (INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID) VALUES (0, 'jdoe@ldap'), (0, 'NOBODY@PUBLIC'), (0, 'jdoe@ldap')");
        run(l_gcon, "INSERT INTO XY_USER_MATCH_INFO (PRINCIPAL_ID) VALUES ('asmith@ldap'), ('jdoe@ldap')");
        String[][] l_flags = { { "XY_PROPERTY_DEFINITIONS", "IS_PROTECTED" }, { "XY_DOCUMENT_CLASSES", "PROTECTED_FLAG" },
                               { "XY_DOC_CLASS_PROPERTIES", "DELETEABLE_FLAG" }, { "XY_NETWORK_ADDRESS_ALIASES", "PRIMARY_FLAG" } };
        for (String[] l_flag : l_flags)
            {
            run(l_gcon, "ALTER TABLE " + l_flag[0] + " ALTER COLUMN " + l_flag[1] + " VARCHAR(1) NULL");
            }
        run(l_gcon, "INSERT INTO XY_NETWORK_ADDRESS_ALIASES (NETWORK_ADDRESS, PRIMARY_FLAG) VALUES ('h', 'Y')");

        assertEquals(9, upgradeTwice(new MSSQLCoreGlobalSchema51Upgrader(l_dbs.globalInfo()), l_gcon).size());
        assertEquals(List.of("XY_AB_7", "XY_AB_42"), run(l_gcon, "SELECT UNIQUE_KEY FROM XY_ABILITIES ORDER BY ABILITY_ID"));
        assertEquals(List.of("XY_CREATOR -20", "XY_DEFAULT -10", "ALL_PRINCIPALS@PUBLIC 1", "NOBODY@PUBLIC 2", "AUTHENTICATED@PUBLIC 3",
                             "OWNER@PUBLIC 4", "NO_USER@PUBLIC 5", "jdoe@ldap 1000", "asmith@ldap 1001"),
                     run(l_gcon, "SELECT UNIQUE_PRINCIPAL_ID || ' ' || INTERNAL_PRINCIPAL_ID FROM V500_TEMP_LOOKUPS ORDER BY INTERNAL_PRINCIPAL_ID"));
        assertEquals(List.of("7"), run(l_gcon, "SELECT COUNT(*) FROM XY_PRINCIPAL_LOOKUPS WHERE INTERNAL_PRINCIPAL_ID < 6"));
        for (String[] l_flag : l_flags)
            {
            assertEquals("CHARACTER VARYING 1 NO", column(l_gcon, l_flag[0], l_flag[1]));
            }
        }

    @Test
    void upgrade60HasNoSteps() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP60");
        assertEquals(List.of(), upgradeTwice(new MSSQLCoreGlobalSchema60Upgrader(l_dbs.globalInfo()), l_dbs.globalInfo().createConnection()));
        }

    /** 101 log processing principals take two batches of getLogProcessingPrincipals. */
    @Test
    void upgrade70RenamesLogProcessingPrincipalsAndKeepsVariableIDs() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP70");
        Connection l_gcon = l_dbs.globalInfo().createConnection();
        run(l_gcon, "INSERT INTO XY_VIRTUAL_SERVERS (ID, NAME) VALUES (1, 'vs1')");
        for (int i = 1; i <= 102; i++)
            {
            run(l_gcon, "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, USER_SERVER) VALUES (?, ?, 1)", i, "u" + i);
            run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES (?, ?)",
                i == 1 ? "u1@other" : "__LOG_PROCESSING__u" + i, i);
            }
        run(l_gcon, "CREATE TABLE V600_XWFN_VARIABLE_DEF (ID INT, TYPE INT, VAL NVARCHAR(MAX))");
        run(l_gcon, "INSERT INTO V600_XWFN_VARIABLE_DEF VALUES (5, 1, 'x'), (9, 2, 'y')");

        upgradeTwice(new MSSQLCoreGlobalSchema70Upgrader(l_dbs.globalInfo()), l_gcon);
        assertEquals(List.of("u1@other", "u2@vs1", "u102@vs1"),
                     run(l_gcon, "SELECT PRINCIPAL_ID FROM XY_PRINCIPAL_LOOKUPS WHERE INTERNAL_PRINCIPAL_ID IN (1, 2, 102) ORDER BY INTERNAL_PRINCIPAL_ID"));
        assertEquals(List.of("101"), run(l_gcon, "SELECT COUNT(*) FROM XY_PRINCIPAL_LOOKUPS WHERE PRINCIPAL_ID LIKE 'u%@vs1'"));
        assertEquals(List.of("5 x", "9 y"), run(l_gcon, "SELECT ID || ' ' || VAL FROM XWFN_VARIABLE_DEF ORDER BY ID"));
        }

    /** 10001 exec pointers take two batches of 10000. */
    @Test
    void upgrade71RepopulatesExecPointers() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP71");
        Connection l_gcon = l_dbs.globalInfo().createConnection();
        run(l_gcon, "CREATE TABLE V700_XWFN_EXEC_POINTER (ID NVARCHAR(100), PROCESS_ID NVARCHAR(100), STATUS INT)");
        run(l_gcon, "INSERT INTO V700_XWFN_EXEC_POINTER SELECT 'p' || X, 'proc', 1 FROM SYSTEM_RANGE(1, 10001)");
        assertEquals(List.of("G7.1.0_0"), upgradeTwice(new MSSQLCoreGlobalSchema71Upgrader(l_dbs.globalInfo()), l_gcon));
        for (String l_table : new String[] { "V700_XWFN_EXEC_POINTER", "XWFN_EXEC_POINTER" })
            {
            assertEquals(List.of("10001"), run(l_gcon, "SELECT COUNT(*) FROM " + l_table + " WHERE ID = 'p' || CAST(SUBSTRING(ID, 2) AS INT)"));
            }
        }

    /** A 7.1 global schema with rows in the tables sub-version 12 rebuilds, and empty QRTZ column tables. */
    static Connection schema71(TestDatabases p_dbs) throws Exception
        {
        Connection l_gcon = p_dbs.globalInfo().createConnection();
        run(l_gcon, "CREATE TABLE V710_XWFN_EXEC_POINTER (ID NVARCHAR(100), PROCESS_ID NVARCHAR(100), STATUS INT)");
        run(l_gcon, "INSERT INTO V710_XWFN_EXEC_POINTER VALUES ('e1', 'p1', 1), ('e2', 'p1', 1)");
        String l_job = "INSERT INTO QRTZ_JOB_DETAILS (JOB_NAME, JOB_GROUP, JOB_CLASS_NAME, IS_DURABLE, IS_VOLATILE, IS_STATEFUL,"
                       + " REQUESTS_RECOVERY) VALUES (?, 'g', 'C', '1', '0', '0', '0')";
        run(l_gcon, l_job, "job1");
        run(l_gcon, l_job, "job2");
        run(l_gcon, "INSERT INTO QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP, JOB_NAME, JOB_GROUP) VALUES ('t', 'g', 'job1', 'g')");
        run(l_gcon, "INSERT INTO QRTZ_JOB_LISTENERS (JOB_NAME, JOB_GROUP, JOB_LISTENER) VALUES ('job2', 'g', 'l')");
        run(l_gcon, "INSERT INTO XWFN_PROCESS (ID) VALUES ('p1')");
        run(l_gcon, "SET IDENTITY_INSERT XWF_OPERAND ON;INSERT INTO XWF_OPERAND (REALID, PROCESS, LABEL) VALUES (3, 'p1', 'a'), (7, 'p1', 'b')");
        run(l_gcon, "INSERT INTO XWF_OPERAND_ATTRIBUTES (OPERAND_ID) VALUES (7)");
        run(l_gcon, "INSERT INTO XWFN_MULT_VAL (VARIABLE_ID, SEQUENCE_NR, VAL) VALUES ('v', 1, 'a'), ('v', 2, 'b')");
        run(l_gcon, "INSERT INTO XWFN_VARIABLE_DEF (TYPE, VAL) VALUES (1, 'long value')");
        run(l_gcon, "INSERT INTO XY_PRINCIPAL_LOOKUPS (PRINCIPAL_ID, INTERNAL_PRINCIPAL_ID) VALUES ('jdoe@ldap', 1), ('ann@a', 2), ('ann@b', 3)");
        run(l_gcon, "INSERT INTO XY_USER_MATCH_INFO (PRINCIPAL_ID) VALUES ('jdoe'), ('ann'), ('bob'), ('x@y')");
        return l_gcon;
        }

    @Test
    void upgrade72RebuildsWorkflowTablesAndFillsNewColumns() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP72");
        Connection l_gcon = schema71(l_dbs);
        List<String> l_steps = upgradeTwice(new MSSQLCoreGlobalSchema72Upgrader(l_dbs.globalInfo()), l_gcon);
        // the sub-version 12 step gave way to the 26 steps of the SQL Server sequence; XWF_OPERAND was copied in one batch
        assertTrue(l_steps.containsAll(List.of("G7.2.12_0", "G7.2.12_25", "G7.2.12_19_batch(2 - 10002 / 2)")), l_steps.toString());
        assertFalse(l_steps.contains("G7.2.12"));
        assertEquals(26, l_steps.stream().filter(s -> s.matches("G7\\.2\\.12_\\d+")).count());

        for (String l_table : new String[] { "V710_XWFN_EXEC_POINTER", "XWFN_EXEC_POINTER" })
            {
            assertEquals(List.of("e1", "e2"), run(l_gcon, "SELECT ID FROM " + l_table + " ORDER BY ID"));
            }
        for (String l_table : new String[] { "V710_QRTZ_JOB_DETAILS", "QRTZ_JOB_DETAILS" })
            {
            assertEquals(List.of("job1 g", "job2 g"), run(l_gcon, "SELECT JOB_NAME || ' ' || JOB_GROUP FROM " + l_table + " ORDER BY JOB_NAME"));
            }
        assertEquals(List.of("3 a", "7 b"), run(l_gcon, "SELECT REALID || ' ' || LABEL FROM XWF_OPERAND ORDER BY REALID"));
        assertEquals(List.of("QRTZ_JOB_LIST_FK1", "QRTZ_TRIGGERS_FK1", "XWF_OPATTR_FK1", "XWF_OPERAND_FK1"),
                     run(l_gcon, "SELECT CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_TYPE = 'FOREIGN KEY'"
                         + " AND CONSTRAINT_NAME IN ('QRTZ_JOB_LIST_FK1', 'QRTZ_TRIGGERS_FK1', 'XWF_OPATTR_FK1', 'XWF_OPERAND_FK1', 'XWF_OPCE_FK1')"
                         + " ORDER BY CONSTRAINT_NAME"));
        assertThrows(Exception.class, () -> run(l_gcon, "INSERT INTO QRTZ_TRIGGERS (TRIGGER_NAME, TRIGGER_GROUP, JOB_NAME, JOB_GROUP) VALUES ('u', 'g', 'nojob', 'g')"));
        assertEquals(List.of("BLOB_DATA", "CALENDAR"), run(l_gcon, "SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                     + " WHERE COLUMN_NAME IN ('CALENDAR', 'BLOB_DATA') ORDER BY TABLE_NAME"));
        assertEquals(List.of("1"), run(l_gcon, "SELECT COUNT(DISTINCT CREATED) FROM XWFN_MULT_VAL WHERE CREATED > 0"));
        assertEquals(List.of("long value"), run(l_gcon, "SELECT VAL2 FROM XWFN_VARIABLE_DEF"));
        assertEquals(List.of("ann", "bob", "jdoe@ldap", "x@y"), run(l_gcon, "SELECT PRINCIPAL_ID FROM XY_USER_MATCH_INFO ORDER BY PRINCIPAL_ID"));
        }

    /** dropColumn refuses a QRTZ table holding rows. */
    @Test
    void upgrade72RefusesNonEmptyCalendars() throws Exception
        {
        TestDatabases l_dbs = TestDatabases.install("GUP72B");
        Connection l_gcon = schema71(l_dbs);
        run(l_gcon, "INSERT INTO QRTZ_CALENDARS (CALENDAR_NAME) VALUES ('c')");
        String l_blobData = column(l_gcon, "QRTZ_BLOB_TRIGGERS", "BLOB_DATA");
        InstallModelException l_e = assertThrows(InstallModelException.class,
                                                 () -> new MSSQLCoreGlobalSchema72Upgrader(l_dbs.globalInfo()).upgrade());
        assertTrue(l_e.getMessage().contains("QRTZ_CALENDARS is not empty"), l_e.getMessage());
        assertEquals(List.of("c"), run(l_gcon, "SELECT CALENDAR_NAME FROM QRTZ_CALENDARS"));
        // the rollback brought back the column dropped before the refusal, so a rerun completes
        assertEquals(l_blobData, column(l_gcon, "QRTZ_BLOB_TRIGGERS", "BLOB_DATA"));
        run(l_gcon, "DELETE FROM QRTZ_CALENDARS");
        new MSSQLCoreGlobalSchema72Upgrader(l_dbs.globalInfo()).upgrade();
        }
    }

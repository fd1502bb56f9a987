/*
 * Installs the schema once, then checks the 7.1 to 7.2 migration SQL against XWFN_VARIABLE and
 * XWFN_TASK rows that each test inserts under its own id prefix, which values() uses to read back
 * only that test's rows. The batch methods return how many rows a call changed, and the tests
 * repeat each call to watch that count fall to 0 as the matches run out.
 */
package com.bridelin.workflow.upgrade.migrate71to72;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.test.TestDatabases;
import com.bridelin.workflow.upgrade.migrate71to72.sql.mssql.PrincipalIdUpgrader72Sql;
import com.bridelin.workflow.upgrade.migrate71to72.sql.mssql.SearchUpgradeSql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** On the stand-in: the workflow 7.1 to 7.2 migration. */
class Migrate71to72SqlTest
	{
	private static MssqlJDBCConnection s_dbcon;
	private static final SearchUpgradeSql s_search = new SearchUpgradeSql();

	@BeforeAll
	static void install() throws Exception
		{
		s_dbcon = TestDatabases.install("wfMigrate").global();
		}

	/**
	 * Binds five columns in order and fills those a row leaves out with null, so {"u1", "p",
	 * "owner", "alice"} gets a null INT_VALUE.
	 */
	static void variables(Object[][] p_rows) throws Exception
		{
		PreparedStatement l_stmt = s_dbcon.prepareStatement(
			"INSERT INTO XWFN_VARIABLE (ID, PROCESS_ID, NAME, STR_VALUE, INT_VALUE) VALUES (?, ?, ?, ?, ?)");
		for (Object[] l_row : p_rows)
			{
			for (int i = 0; i < 5; i++)
				{
				l_stmt.setObject(i + 1, i < l_row.length ? l_row[i] : null);
				}
			l_stmt.executeUpdate();
			}
		l_stmt.close();
		}

	/** the rows as "a,b;c,d", sorted */
	static String rows(JDBCResultSetWrapper p_rows) throws Exception
		{
		List<String> l_rows = new ArrayList<>();
		while (p_rows.next())
			{
			l_rows.add(p_rows.getString(1) + "," + p_rows.getString(2));
			}
		p_rows.close();
		l_rows.sort(null);
		return String.join(";", l_rows);
		}

	static String values(String p_idPrefix, String p_column) throws Exception
		{
		PreparedStatement l_stmt = s_dbcon.prepareStatement("SELECT ID, " + p_column + " FROM XWFN_VARIABLE WHERE ID LIKE ?");
		l_stmt.setString(1, p_idPrefix + "%");
		return rows(s_dbcon.getJDBCResultSetWrapper(l_stmt, l_stmt.executeQuery()));
		}

	@Test
	void principalIds() throws Exception
		{
		variables(new Object[][] {{"u1", "p", "owner", "alice"}, {"u2", "p", "owner", "bob"}, {"u3", "p", "owner", "carol"}});
		// Committed before the upgrader works on a second connection opened through DriverManager.
		s_dbcon.commit();
		PrincipalIdUpgrader72Sql l_upgrader = new PrincipalIdUpgrader72Sql();
		try (Connection l_conn = DriverManager.getConnection(TestDatabases.url("wfMigrateG"), "app", "app"))
			{
			assertTrue(l_upgrader.tableExists("XWFN_VARIABLE", l_conn));
			assertFalse(l_upgrader.tableExists("XWFN_NO_SUCH", l_conn));
			// alice and bob are prefixed, while dave has no row and carol is not listed, so two
			// rows change.
			assertEquals(2, l_upgrader.prefixPrincipalIds("XWFN_VARIABLE", "STR_VALUE", "U:", List.of("alice", "bob", "dave"), l_conn));
			// A missing table gives 0 rather than an exception.
			assertEquals(0, l_upgrader.prefixPrincipalIds("XWFN_NO_SUCH", "STR_VALUE", "U:", List.of("alice"), l_conn));
			l_conn.commit();
			}
		assertEquals("u1,U:alice;u2,U:bob;u3,carol", values("u", "STR_VALUE"));
		}

	@Test
	void interconnectTasks() throws Exception
		{
		PreparedStatement l_stmt = s_dbcon.prepareStatement("INSERT INTO XWFN_TASK (ID, PROCESS_ID, NODE_NAME) VALUES"
			+ " ('tR', 'q1', 'Review'), ('tS', 'q1', 'Sign'), ('tR2', 'q2', 'Review')");
		l_stmt.executeUpdate();
		l_stmt.close();
		// Names of the form docflowVar_<node>_amount are expected to take the id of the task in
		// their own process with that node name.
		variables(new Object[][] {{"i1", "q1", "docflowVar_Review_amount"}, {"i2", "q1", "docflowVar_Sign_amount"},
			{"i3", "q2", "docflowVar_Review_amount"}, {"i4", "q1", "docflowVar_Review_other"}, {"i5", "q1", "amount"},
			{"i6", "q2", "docflowVar_Sign_amount"}});
		// Three of the six variables match a task, so with a batch of 2 the calls update 2, then
		// 1, then 0.
		assertEquals(2, s_search.interconnectTasks("amount", 2, s_dbcon));
		assertEquals(1, s_search.interconnectTasks("amount", 2, s_dbcon));
		assertEquals(0, s_search.interconnectTasks("amount", 2, s_dbcon));
		// i4 has another suffix, i5 lacks the prefix, and i6's process q2 has no Sign task.
		assertEquals("i1,tR;i2,tS;i3,tR2;i4,null;i5,null;i6,null", values("i", "TASK_ID"));
		}

	@Test
	void findAndUpdateValues() throws Exception
		{
		variables(new Object[][] {{"s1", "r1", "docflowVar_a", "old"}, {"s2", "r2", "docflowVar_b", "old"},
			{"s3", "r3", "docflowVar_c", "old"}, {"s4", "r4", "plain", "old"}, {"s5", "r5", "docflowVar_d", "new"},
			{"n1", "r6", "docflowVar_e", null, 7}, {"n2", "r7", "docflowVar_f", null, 7}, {"n3", "r8", "plain", null, 7},
			{"n4", "r9", "docflowVar_g", null, 8}});
		// Rows qualify by STR_VALUE "old" or INT_VALUE 7 whatever their name, each giving its
		// process id and name; s5 and n4 are left out.
		assertEquals("r1,docflowVar_a;r2,docflowVar_b;r3,docflowVar_c;r4,plain;r6,docflowVar_e;r7,docflowVar_f;r8,plain",
			rows(s_search.findWorkflowsToUpgrade("old", 7, 10, s_dbcon)));
		assertEquals(3, rows(s_search.findWorkflowsToUpgrade("old", 7, 3, s_dbcon)).split(";").length);

		// Only docflowVar_ names holding "old" change, s1, s2 and s3, two then one per call; plain
		// s4 keeps its value.
		assertEquals(2, s_search.updateStringValues("new", "old", "docflowVar_%", 2, s_dbcon));
		assertEquals(1, s_search.updateStringValues("new", "old", "docflowVar_%", 2, s_dbcon));
		assertEquals(0, s_search.updateStringValues("new", "old", "docflowVar_%", 2, s_dbcon));
		assertEquals("s1,new;s2,new;s3,new;s4,old;s5,new", values("s", "STR_VALUE"));

		// n1 and n2 hold 7 under the pattern and change one per call with a batch of 1, while
		// plain n3 and n4's 8 stay as they are.
		assertEquals(1, s_search.updateIntValues(9, 7, "docflowVar_%", 1, s_dbcon));
		assertEquals(1, s_search.updateIntValues(9, 7, "docflowVar_%", 1, s_dbcon));
		assertEquals(0, s_search.updateIntValues(9, 7, "docflowVar_%", 1, s_dbcon));
		assertEquals("n1,9;n2,9;n3,7;n4,8", values("n", "INT_VALUE"));
		}
	}

/*
 * Installs the schema once and inserts workflows p1, p2 and p3, then checks the workflow engine's
 * SQL Server classes for execution pointers, workflow rows and variables on that shared
 * connection. Each test adds its own rows under distinct ids (a, b and c pointers; v, w and m
 * variables), while all of them reuse the three workflows. exec() and query() bind every value
 * with setObject, and rows() turns any result into a sorted string so the assertions do not depend
 * on row order.
 */
package com.bridelin.workflow.jetengine;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.test.TestDatabases;
import com.bridelin.workflow.jetengine.VariableStorage.Scope;
import com.bridelin.workflow.jetengine.VariableStorage.ValueType;
import com.bridelin.workflow.jetengine.VariableStorage.Visibility;
import com.bridelin.workflow.jetengine.instances.ExecutionPointer.State;
import com.bridelin.workflow.jetengine.instances.sql.mssql.ExecutionPointerSql;
import com.bridelin.workflow.jetengine.instances.sql.mssql.WorkflowSql;
import com.bridelin.workflow.jetengine.sql.mssql.VariableStorageSql;
import com.bridelin.workflow.jetengine.tabdefs.DbTypes;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Workflow engine SQL on the stand-in: execution pointers, process rows and variables. */
class WorkflowEngineSqlTest
	{
	private static MssqlJDBCConnection s_dbcon;
	private static final WorkflowSql s_workflows = new WorkflowSql();
	private static final VariableStorageSql s_vars = new VariableStorageSql();

	@BeforeAll
	static void install() throws Exception
		{
		s_dbcon = TestDatabases.install("wfEngine").global();
		// Each workflow gets status 5 and definition "def", which the loadWorkflowById and
		// compound-query expectations rely on.
		for (String l_id : new String[] {"p1", "p2", "p3"})
			{
			s_workflows.insertWorkflow(l_id, 5, "def", s_dbcon);
			}
		}

	/**
	 * Unlike SecRows.exec, this neither commits nor treats timestamps apart.
	 */
	static void exec(String p_sql, Object... p_binds) throws Exception
		{
		PreparedStatement l_stmt = s_dbcon.prepareStatement(p_sql);
		for (int i = 0; i < p_binds.length; i++)
			{
			l_stmt.setObject(i + 1, p_binds[i]);
			}
		l_stmt.executeUpdate();
		l_stmt.close();
		}

	static String query(String p_sql, Object... p_binds) throws Exception
		{
		PreparedStatement l_stmt = s_dbcon.prepareStatement(p_sql);
		for (int i = 0; i < p_binds.length; i++)
			{
			l_stmt.setObject(i + 1, p_binds[i]);
			}
		return rows(s_dbcon.getJDBCResultSetWrapper(l_stmt, l_stmt.executeQuery()));
		}

	/** the rows as "a,b;c,d" */
	static String rows(JDBCResultSetWrapper p_rows) throws Exception
		{
		List<String> l_rows = new ArrayList<>();
		int l_cols = p_rows.getResultSet().getMetaData().getColumnCount();
		while (p_rows.next())
			{
			List<String> l_row = new ArrayList<>();
			for (int i = 1; i <= l_cols; i++)
				{
				l_row.add(p_rows.getString(i));
				}
			l_rows.add(String.join(",", l_row));
			}
		p_rows.close();
		l_rows.sort(null);
		return String.join(";", l_rows);
		}

	/**
	 * IS_INTERNAL stores the Visibility's ordinal, so the enum's declaration order decides the
	 * stored value.
	 */
	static void variable(String p_id, String p_process, String p_task, String p_name, Visibility p_visibility) throws Exception
		{
		exec("INSERT INTO XWFN_VARIABLE (ID, PROCESS_ID, TASK_ID, NAME, IS_INTERNAL) VALUES (?, ?, ?, ?, ?)",
			p_id, p_process, p_task, p_name, p_visibility.ordinal());
		}

	/**
	 * Requires a JetEngineException whose message ends with p_message, and shows the actual
	 * message when it does not.
	 */
	static void assertRefused(String p_message, Executable p_call)
		{
		JetEngineException l_e = assertThrows(JetEngineException.class, p_call::run);
		assertTrue(l_e.getMessage().endsWith(p_message), l_e.getMessage());
		}

	interface Executable
		{
		void run() throws Exception;
		}

	@Test
	void processesAndPointers() throws Exception
		{
		Object[][] l_pointers = {{"a1", "p1", State.WAITING}, {"a2", "p1", State.READY}, {"a3", "p1", State.READY},
			{"b1", "p2", State.READY}, {"b2", "p2", State.READY}, {"c1", "p3", State.EXECUTE_PREPARE},
			{"c2", "p3", State.WAITING_FOR_CHILDREN}, {"c3", "p3", State.EXECUTE_AFTERFINISHED}};
		for (Object[] l_p : l_pointers)
			{
			exec("INSERT INTO XWFN_EXEC_POINTER (ID, PROCESS_ID, STATUS) VALUES (?, ?, ?)", l_p[0], l_p[1], ((State) l_p[2]).getDbCode());
			}
		ExecutionPointerSql l_pointers2 = new ExecutionPointerSql();
		// One READY pointer per process is expected, skipping listed ids: p1 yields a2 rather than
		// a3, p2 yields b2 once b1 is excluded, and p3, with no READY pointer, yields nothing.
		assertEquals("a2,p1;b2,p2", rows(l_pointers2.loadOldestPointers(List.of("b1"), 10, s_dbcon)));
		assertEquals("a2,p1;b1,p2", rows(l_pointers2.loadOldestPointers(List.of(), 10, s_dbcon)));
		// With a2 and b1 excluded, a3 and b2 remain, and the limit of 1 returns just one of them.
		assertEquals(1, rows(l_pointers2.loadOldestPointers(List.of("a2", "b1"), 1, s_dbcon)).split(";").length);

		assertTrue(s_workflows.lockWorkflow("p1", s_dbcon));
		assertFalse(s_workflows.lockWorkflow("p9", s_dbcon));
		String l_row = rows(s_workflows.loadWorkflowById("p2", true, s_dbcon));
		// The locked and unlocked loads must give the same row: status 5, a 13-digit number, a
		// null, then def.
		assertTrue(l_row.matches("5,\\d{13},null,def"), l_row);
		assertEquals(l_row, rows(s_workflows.loadWorkflowById("p2", false, s_dbcon)));
		assertEquals("", rows(s_workflows.loadWorkflowById("p9", false, s_dbcon)));
		s_workflows.setLowDeadlockPriority(s_dbcon);
		}

	@Test
	void setVariableValues() throws Exception
		{
		variable("v1", "p1", null, "s", Visibility.PUBLIC);
		variable("v2", "p1", null, "s", Visibility.INTERNAL);
		variable("v3", "p1", "t1", "n", Visibility.PUBLIC);
		variable("v4", "p1", null, "long", Visibility.PUBLIC);
		// Only the INTERNAL v2 takes "hello", although the PUBLIC v1 has the same name and
		// process.
		s_vars.setSimpleVariableValue(Visibility.INTERNAL, Scope.WORKFLOW_GLOBAL, "s", "p1", ValueType.STRING, "c", "hello", true, s_dbcon, s_dbcon);
		// For TASK_LOCAL the fourth argument is the task id t1, which picks v3.
		s_vars.setSimpleVariableValue(Visibility.PUBLIC, Scope.TASK_LOCAL, "n", "t1", ValueType.INTEGER, null, "42", false, s_dbcon, s_dbcon);
		// 4001 characters; the expected chunk lengths show pieces of 2000, so sequence numbers 1
		// and 2 hold 2000 each and 3 holds the final "z".
		String l_long = "x".repeat(2000) + "y".repeat(2000) + "z";
		s_vars.setSimpleVariableValue(Visibility.PUBLIC, Scope.WORKFLOW_GLOBAL, "long", "p1", ValueType.LONG_STRING, null, l_long, true, s_dbcon, s_dbcon);
		assertEquals("v1,null,null,null;v2,STRING,hello,null;v3,INTEGER,null,42", query(
			"SELECT ID, VAR_TYPE, STR_VALUE, INT_VALUE FROM XWFN_VARIABLE WHERE ID IN ('v1', 'v2', 'v3')"));
		// v4's STR_VALUE holds the id of its chunk group in XWFN_MULT_VAL rather than the text
		// itself.
		assertEquals("1,2000;2,2000;3,1", query("SELECT M.SEQUENCE_NR, LEN(M.VAL) FROM XWFN_MULT_VAL M"
			+ " JOIN XWFN_VARIABLE V ON V.STR_VALUE = M.VARIABLE_ID WHERE V.ID = 'v4' AND V.VAR_TYPE = 'LONG_STRING'"));
		assertEquals(l_long, query("SELECT STRING_AGG(VAL, '') WITHIN GROUP (ORDER BY SEQUENCE_NR) FROM XWFN_MULT_VAL"
			+ " WHERE VARIABLE_ID = (SELECT STR_VALUE FROM XWFN_VARIABLE WHERE ID = 'v4')"));

		// refusals: no such variable (wrong scope or visibility), and a duplicate
		assertRefused("does not exist", () -> s_vars.setSimpleVariableValue(Visibility.PUBLIC, Scope.TASK_LOCAL, "s", "p1",
			ValueType.STRING, null, "a", true, s_dbcon, s_dbcon));
		assertRefused("does not exist", () -> s_vars.setSimpleVariableValue(Visibility.INTERNAL, Scope.WORKFLOW_GLOBAL, "long", "p1",
			ValueType.STRING, null, "a", true, s_dbcon, s_dbcon));
		// v5 adds a second PUBLIC global "long" in p1, so the same call now matches two rows.
		variable("v5", "p1", null, "long", Visibility.PUBLIC);
		assertRefused("exists more than once", () -> s_vars.setSimpleVariableValue(Visibility.PUBLIC, Scope.WORKFLOW_GLOBAL, "long", "p1",
			ValueType.STRING, null, "a", true, s_dbcon, s_dbcon));
		}

	@Test
	void interconnectAndAlias() throws Exception
		{
		variable("w1", "p2", null, "one", Visibility.PUBLIC);
		variable("w2", "p2", null, "two", Visibility.PUBLIC);
		variable("w3", "p2", null, "two", Visibility.INTERNAL);
		variable("w4", "p3", null, "one", Visibility.PUBLIC);
		// Only w1 changes, since w4 has the same name but belongs to p3.
		s_vars.interconnectVariableWithTask("p2", "one", "t7", s_dbcon);
		s_vars.setSearchingAliasForVariableName("p2", "one", "First", s_dbcon);
		assertEquals("w1,t7,First;w2,null,null;w3,null,null;w4,null,null",
			query("SELECT ID, TASK_ID, ALIAS FROM XWFN_VARIABLE WHERE ID LIKE 'w%'"));

		assertRefused("does not exist", () -> s_vars.interconnectVariableWithTask("p2", "three", "t7", s_dbcon));
		// "two" matches both w2 and w3 although their visibilities differ, so these calls count
		// variables of either visibility.
		assertRefused("exists more than once", () -> s_vars.interconnectVariableWithTask("p2", "two", "t7", s_dbcon));
		assertRefused("does not exist", () -> s_vars.setSearchingAliasForVariableName("p9", "one", "A", s_dbcon));
		assertRefused("exists more than once", () -> s_vars.setSearchingAliasForVariableName("p2", "two", "A", s_dbcon));
		}

	@Test
	void unusedMultValuesAndCompoundSearch() throws Exception
		{
		// old groups: unreferenced (two rows), held by a variable, a variable definition, a definition
		for (Object[] l_m : new Object[][] {{"free", 1}, {"free", 2}, {"byVar", 1}, {"byDef", 1}, {"byXml", 1}, {"free2", 1}})
			{
			// l_m is passed as the whole varargs array, so its two elements bind to VARIABLE_ID
			// and SEQUENCE_NR; CREATED 0 makes these rows old.
			exec("INSERT INTO XWFN_MULT_VAL (VARIABLE_ID, SEQUENCE_NR, VAL, CREATED) VALUES (?, ?, 'v', 0)", l_m);
			}
		exec("INSERT INTO XWFN_VARIABLE (ID, NAME, VAR_TYPE, STR_VALUE) VALUES ('m1', 'm', 'LONG_STRING', 'byVar')");
		exec("INSERT INTO XWFN_VARIABLE (ID, NAME, VAR_TYPE, STR_VALUE) VALUES ('m2', 'm', 'STRING', 'free2')");
		exec("INSERT INTO XWFN_VARIABLE_DEF (TYPE, VAL2) VALUES (?, 'byDef')", DbTypes.getVariableDefLongStringType());
		exec("INSERT INTO XWFN_DEFINITION_XML (ID, MULT_VAR_ID) VALUES ('d1', 'byXml')");
		// This group is unreferenced but created now, and the expected result leaves it out.
		exec("INSERT INTO XWFN_MULT_VAL (VARIABLE_ID, SEQUENCE_NR, VAL, CREATED) VALUES ('young', 1, 'v', ?)", System.currentTimeMillis());
		// free appears once despite two rows; free2 is named by m2, but m2 is a STRING rather than
		// LONG_STRING, so it still counts as unused, while byVar, byDef and byXml are held.
		assertEquals("free;free2", rows(s_vars.getUnusedMultValIDs(10, s_dbcon)));
		assertEquals(1, rows(s_vars.getUnusedMultValIDs(1, s_dbcon)).split(";").length);

		exec("INSERT INTO XWFN_TASK (ID, PROCESS_ID, NODE_NAME) VALUES ('t1', 'p1', 'Review'), ('t2', 'p2', 'Review'), ('t3', 'p2', 'Sign')");
		// With true the query returns workflow ids and with false task ids from XWFN_TASK; -1
		// leaves the count uncapped.
		assertEquals("p1;p2;p3", rows(s_vars.runCompoundQuery(true, "DEFINITION_ID = ?", List.of("def"), -1, s_dbcon)));
		assertEquals(2, rows(s_vars.runCompoundQuery(true, "STATUS = ?", List.of(5), 2, s_dbcon)).split(";").length);
		assertEquals("t1;t2", rows(s_vars.runCompoundQuery(false, "NODE_NAME = ?", List.of("Review"), -1, s_dbcon)));
		assertEquals("t3", rows(s_vars.runCompoundQuery(false, "PROCESS_ID = ? AND NODE_NAME <> ?", List.of("p2", "Review"), 5, s_dbcon)));
		}
	}

/*
 * Tests MssqlJDBCConnection: per-connection temporary search tables, manual commit, pools that get
 * no temporary table, the lookup from class names to their MSSQL SQL classes, the VARCHAR casts
 * around string parameters, and storing timestamps as GMT. connect opens a connection on a named
 * pool. countTemp counts the rows of the table that initializeTemporaryTable names, and throws
 * SQLException where that table is missing.
 */
package com.bridelin.common.dbConnect.mssql;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.InternalException;
import com.bridelin.common.dbAbstract.IntColumn;
import com.bridelin.common.dbAbstract.LongStringColumn;
import com.bridelin.common.dbAbstract.MediumStringColumn;
import com.bridelin.common.dbAbstract.PathColumn;
import com.bridelin.common.dbAbstract.StringColumn;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.WrongColumnSizeException;
import com.bridelin.common.sql.mssql.ParameterMasterSql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class MssqlJDBCConnectionTest
	{
	private static MssqlJDBCConnection connect(String p_pool) throws SQLException
		{
		return new MssqlJDBCConnection(p_pool, 1, "jdbc:mssqlstandin:connectionTest", "sa", "sa");
		}

	private static int countTemp(MssqlJDBCConnection p_dbcon) throws Exception
		{
		// The statement is closed before the count is returned, so repeated calls leave no
		// statements open.
		PreparedStatement l_stmt = p_dbcon.prepareStatement("SELECT COUNT(*) FROM " + p_dbcon.initializeTemporaryTable("x"));
		ResultSet l_rset = l_stmt.executeQuery();
		l_rset.next();
		int l_count = l_rset.getInt(1);
		l_stmt.close();
		return l_count;
		}

	@Test
	void eachConnectionHasItsOwnSearchTempTable() throws Exception
		{
		// Both connections use the same pool, so the counts below show the temporary table belongs
		// to one connection, not to the pool.
		MssqlJDBCConnection l_one = connect("DOCSTORE_1");
		MssqlJDBCConnection l_two = connect("DOCSTORE_1");
		// The row goes in under the argument "ignored" and countTemp finds it under "x", so the
		// table name returned does not follow the argument.
		PreparedStatement l_insert = l_one.prepareStatement("INSERT INTO " + l_one.initializeTemporaryTable("ignored")
			+ " (QUERY_ID, VIRTUAL_SERVER, SEARCH_SCORE, FULL_PATH) VALUES (1, 1, 0.5, ?)");
		l_insert.setString(1, "/a");
		// execute returns false for an INSERT, which yields an update count and no result set.
		assertFalse(l_insert.execute());
		assertNull(l_insert.getResultSet());
		l_one.commit();
		assertEquals(1, countTemp(l_one));
		assertEquals(0, countTemp(l_two));
		// After cleanup the count runs without error and gives 0, so the table is emptied rather
		// than dropped.
		l_one.cleanupTemporaryTable("ignored");
		assertEquals(0, countTemp(l_one));
		// auto-commit is off: a rollback takes back an insert
		l_one.prepareStatement("CREATE TABLE AUTO_COMMIT_TEST (ID INT)").execute();
		l_one.commit();
		l_one.prepareStatement("INSERT INTO AUTO_COMMIT_TEST (ID) VALUES (1)").executeUpdate();
		l_one.rollback();
		ResultSet l_rset = l_one.prepareStatement("SELECT COUNT(*) FROM AUTO_COMMIT_TEST").executeQuery();
		l_rset.next();
		assertEquals(0, l_rset.getInt(1));
		}

	@Test
	void skippedPoolsGetNoTempTable() throws Exception
		{
		// Both pool names must fail in countTemp, because connections on these pools have no
		// temporary table.
		for(String l_pool : new String[] {"BRIDELIN_POOL", "ParamMasterTempStartup"})
			{
			assertThrows(SQLException.class, () -> countTemp(connect(l_pool)));
			}
		}

	@Test
	void sqlClassLookupServesMappedGenericAndUnknownNames() throws Exception
		{
		MssqlJDBCConnection l_dbcon = connect("BRIDELIN_POOL");
		String l_base = "com.bridelin.";
		for(String l_name : new String[] {"common.ParameterMaster", "fileSystem.BandwidthUsedListener", "fileSystem.BinaryObject",
			"fileSystem.CommentImpl", "fileSystem.Directory", "fileSystem.DirectoryEntry", "fileSystem.DirectorySizeManagerThread",
			"fileSystem.Lock", "common.properties", "common.properties.InlineView", "security.api.SessionManagerBase",
			"security.api.GlobalGroup", "security.api.UserBase", "security.ContextImpl",
			"storageServer.search.content.index.MultiAppServerindexLock", "fileSystem.Revision",
			"storageServer.api.directoryService.DirectoryServicePrincipalManager", "storageServer.api.actionLog.ActionLogger",
			"storageServer.recordsManagement.reports.TotalNumberOfRecordsReportImpl", "workflow.security.GlobalUserCacheManager",
			"common.MultipleAppServerProgram", "workflow.jetengine.instances.ExecutionPointer", "workflow.jetengine.instances.Workflow",
			"workflow.jetengine.VariableStorage", "common.PrincipalIDCache", "storageServer.admin.MergeUsers",
			"workflow.upgrade.migrate71to72.PrincipalIdUpgrader72", "workflow.upgrade.migrate71to72.SearchUpgrade",
			"storageServer.notification.EventHistory", "storageServer.admin.CriticalErrorReporterImpl"})
			{
			Object l_first = l_dbcon.sqlClassLookup(l_base + l_name);
			assertTrue(l_first.getClass().getName().contains(".sql.mssql."), l_name);
			// assertSame against a second, new connection shows the lookup returns one shared
			// object per class name, not one per connection.
			assertSame(l_first, connect("BRIDELIN_POOL").sqlClassLookup(l_base + l_name));
			}
		assertTrue(l_dbcon.sqlClassLookup(l_base + "common.ParameterMaster") instanceof ParameterMasterSql);
		// A name not in the list above maps to the "sql" subpackage plus an "Sql" suffix:
		// com.bridelin.test.LookupProbe becomes com.bridelin.test.sql.LookupProbeSql.
		assertEquals("com.bridelin.test.sql.LookupProbeSql", l_dbcon.sqlClassLookup("com.bridelin.test.LookupProbe").getClass().getName());
		// A name with no SQL class, whether known to the program or not, throws InternalException.
		assertThrows(InternalException.class, () -> l_dbcon.sqlClassLookup(l_base + "security.PrincipalUtil"));
		assertThrows(InternalException.class, () -> l_dbcon.sqlClassLookup(l_base + "NoSuchThing"));
		}

	@Test
	void varcharMarkersFollowTheColumnKind() throws Exception
		{
		MssqlJDBCConnection l_dbcon = connect("BRIDELIN_POOL");
		// The cast length is the column size for StringColumn, 400 for PathColumn and 2000 for
		// long and medium strings. The "U" and "I" columns, built with true in the flag after the
		// name or size, get a bare placeholder. A size of 0 throws WrongColumnSizeException.
		assertEquals(" CAST(? AS VARCHAR(50)) ", l_dbcon.getVarcharStmtParam(new StringColumn("S", 50, false, true, 4, 2, 0)));
		assertEquals(" CAST(? AS VARCHAR(400)) ", l_dbcon.getVarcharStmtParam(new PathColumn("P", false, true, 4, 2, 0)));
		assertEquals(" CAST(? AS VARCHAR(2000)) ", l_dbcon.getVarcharStmtParam(new LongStringColumn("L", false, true, 4, 2, 0)));
		assertEquals(" CAST(? AS VARCHAR(2000)) ", l_dbcon.getVarcharStmtParam(new MediumStringColumn("M", false, true, 4, 2, 0)));
		assertEquals(" ? ", l_dbcon.getVarcharStmtParam(new StringColumn("U", 50, true, true, 4, 2, 0)));
		assertEquals(" ? ", l_dbcon.getVarcharStmtParam(new IntColumn("I", true, 4, 2, 0)));
		assertThrows(WrongColumnSizeException.class, () -> l_dbcon.getVarcharStmtParam(new StringColumn("Z", 0, false, true, 4, 2, 0)));
		}

	@Test
	void timestampsAreStoredAsGmt() throws Exception
		{
		// The check below needs a zone other than GMT, or stored and local times would look the
		// same.
		assertNotEquals(0, TimeZone.getDefault().getRawOffset(), "run in a zone other than GMT");
		MssqlJDBCConnection l_dbcon = connect("BRIDELIN_POOL");
		l_dbcon.prepareStatement("CREATE TABLE TIME_TEST (ID INT, T DATETIME)").execute();
		Timestamp l_written = Timestamp.valueOf("2026-07-01 12:30:00");
		PreparedStatement l_insert = l_dbcon.prepareStatement("INSERT INTO TIME_TEST (ID, T) VALUES (1, ?)");
		l_insert.setTimestamp(1, l_written);
		l_insert.executeUpdate();
		ResultSet l_rset = l_dbcon.prepareStatement("SELECT T, CONVERT(VARCHAR, T, 126) FROM TIME_TEST").executeQuery();
		l_rset.next();
		assertEquals(l_written, l_rset.getTimestamp(1));
		// The expected text assumes a zone four hours behind GMT at that moment: the server holds
		// the written local time plus four hours, while getTimestamp converts back to the value
		// written.
		assertEquals("2026-07-01T16:30:00", l_rset.getString(2).substring(0, 19));

		ParameterMasterSql l_sql = (ParameterMasterSql) l_dbcon.sqlClassLookup("com.bridelin.common.ParameterMaster");
		JDBCResultSetWrapper l_now = l_sql.getCurrentTimeFromDatabaseServer(l_dbcon);
		assertTrue(l_now.next());
		// The server clock must agree with the local one within 60000 ms, that is one minute.
		assertTrue(Math.abs(l_now.getResultSet().getTimestamp(1).getTime() - System.currentTimeMillis()) < 60000);
		l_now.close();
		l_dbcon.rollback();
		}
	}

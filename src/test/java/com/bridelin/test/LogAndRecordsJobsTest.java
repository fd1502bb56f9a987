/*
 * Installs a docstore once for the class and seeds it with log paths and with files that have URLs
 * and one numeric property each. The rows are then queried through the action log SQL and the
 * total-records report SQL, looked up by class name.
 */
package com.bridelin.test;

import static com.bridelin.test.SecRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.storageServer.actionLog.sql.ActionLoggerSql;
import com.bridelin.storageServer.recordsManagement.reports.sql.TotalNumberOfRecordsReportSql;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Action log path filter and records report. */
class LogAndRecordsJobsTest
	{
	private static MssqlJDBCConnection s_con;

	@BeforeAll
	static void rows() throws Exception
		{
		s_con = TestDatabases.install("LOGJ").docstore();
		// '/ab' shares the prefix '/a' but is not below it, and the path filter must tell the two
		// apart.
		for(String l_path : new String[] {"/a", "/a/b", "/a/b/c", "/ab", "/b"})
			exec(s_con, "INSERT INTO XYF_LOGS (FULL_PATH, ACCESSING_USER_ID, OWNER_USER_ID) VALUES (?, 'u', 'o')", l_path);
		// file id, path, server, type, document class: only 101-103 are records below /rm on server 1
		Object[][] l_files = {{101, "/rm/r1", 1, "F", 7}, {102, "/rm/sub/r2", 1, "F", 8}, {103, "/rm/r3", 1, "F", 9},
			{104, "/rm/x", 1, "F", 6}, {105, "/rm/d", 1, "D", 7}, {106, "/rmx/r", 1, "F", 7}, {107, "/rm/r7", 2, "F", 7}, {108, "/rm", 1, "F", 7}};
		for(Object[] l_file : l_files)
			{
			// ENTRY_ID reuses the file id.
			exec(s_con, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, ENTRY_ID) VALUES (?, ?, ?)", l_file[0], l_file[3], l_file[0]);
			exec(s_con, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, VIRTUAL_SERVER) VALUES (?, ?, ?)", l_file[0], l_file[1], l_file[2]);
			// Every file gets property definition 55, with the document class as its number value.
			exec(s_con, "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_ID, PROPERTY_OWNER_TYPE, PROPERTY_DEFINITION_ID, VALUE_POSITION, NUMBER_VALUE)"
				+ " VALUES (?, 0, 55, 0, ?)", l_file[0], l_file[4]);
			}
		}

	@Test
	void actionLogPathFilter() throws Exception
		{
		ActionLoggerSql l_sql = (ActionLoggerSql)s_con.sqlClassLookup("com.bridelin.storageServer.api.actionLog.ActionLogger");
		// Only '/a' and the paths below it match, so '/ab' is excluded despite its prefix.
		assertEquals(List.of("/a", "/a/b", "/a/b/c"), column(l_sql.getLogsFromPath(s_con, "/a"), 1));
		assertEquals(List.of("/a/b", "/a/b/c"), column(l_sql.getLogsFromPath(s_con, "/a/b"), 1));
		// Both the root path and null return all five log rows.
		assertEquals(5, column(l_sql.getLogsFromPath(s_con, "/"), 1).size());
		assertEquals(5, column(l_sql.getLogsFromPath(s_con, null), 1).size());
		}

	@Test
	void totalNumberOfRecords() throws Exception
		{
		TotalNumberOfRecordsReportSql l_sql = (TotalNumberOfRecordsReportSql)s_con.sqlClassLookup("com.bridelin.storageServer.recordsManagement.reports.TotalNumberOfRecordsReportImpl");
		// On server 1 under /rm with property 55 and classes 7, 8 and 9, files 101 to 103 count.
		// 104 has class 6, 105 is type D, 106 lies under /rmx, 107 is on server 2 and 108 is /rm
		// itself, which gives 3.
		assertEquals(List.of("3"), column(l_sql.getTotalNumberOfRecords(s_con, 1, "/rm", 55, 7, 8, 9), 1));
		// No file has property 56, so the count is 0.
		assertEquals(List.of("0"), column(l_sql.getTotalNumberOfRecords(s_con, 1, "/rm", 56, 7, 8, 9), 1));
		}
	}

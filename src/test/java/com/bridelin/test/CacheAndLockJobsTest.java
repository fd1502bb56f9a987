/*
 * Checks several SQL helper classes against a database set that is installed once for the class
 * and seeded in rows. Each helper is fetched from a connection with sqlClassLookup, using a class
 * name, and then cast to its SQL type. principalCachesAndMerge covers alias scanning on the global
 * schema and a docstore, cached digests and merge match values. crossServerLocks uses a second
 * global connection on another thread to show program locks holding until commit, then checks the
 * index lock and the critical error timestamps. Both tests share the static connection and commit
 * on it before they finish.
 */
package com.bridelin.test;

import static com.bridelin.test.SecRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.MultipleAppServerProgram;
import com.bridelin.common.PrincipalIDCache;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.common.sql.MultipleAppServerProgramsSql;
import com.bridelin.common.sql.PrincipalIDCacheSql;
import com.bridelin.storageServer.admin.CriticalErrorReporterImpl;
import com.bridelin.storageServer.admin.MergeUsers;
import com.bridelin.storageServer.admin.sql.CriticalErrorSql;
import com.bridelin.storageServer.admin.sql.MergeUsersSql;
import com.bridelin.storageServer.search.content.index.sql.IndexLockSql;
import com.bridelin.workflow.security.sql.GlobalUserCacheManagerSql;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Principal caches and merge, and cross-server locks. */
class CacheAndLockJobsTest
	{
	private static TestDatabases s_dbs;
	private static MssqlJDBCConnection s_con;

	@BeforeAll
	static void rows() throws Exception
		{
		s_dbs = TestDatabases.install("CACHEJ");
		s_con = s_dbs.global();
		// The same alias insert serves ids 1 to 4, with PRINCIPAL_IMPL_ID fixed at 1.
		String l_alias = "INSERT INTO XY_PRINCIPAL_LOOKUP_ALIASES (INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID, PRINCIPAL_IMPL_ID) VALUES (?, ?, 1)";
		exec(s_con, l_alias, 1, "p1@x");
		// The DELETED prefix marks id 2 as deleted, so the alias scan skips it.
		exec(s_con, l_alias, 2, PrincipalIDCacheSql.DELETED + "p2@x");
		exec(s_con, l_alias, 3, "p3@x");
		exec(s_con, l_alias, 4, "p4@x");
		// The match info row for p4@x keeps id 4 out of the global alias scan.
		exec(s_con, "INSERT INTO XY_USER_MATCH_INFO (PRINCIPAL_ID, MATCH_VALUE) VALUES ('p4@x', 'match4')");
		exec(s_con, "INSERT INTO XY_CACHED_PRINCIPALS (PRINCIPAL_ID, ALT_PRINCIPAL_ID, DIGEST) VALUES (1, 1, 'dg')");
		// indexer is the program locked first. other is the one a second connection can lock while
		// indexer is held.
		exec(s_con, "INSERT INTO XY_PROGRAMS (PROGRAM_NAME) VALUES ('indexer'), ('other')");
		}

	@Test
	void principalCachesAndMerge() throws Exception
		{
		PrincipalIDCacheSql l_cache = (PrincipalIDCacheSql)s_con.sqlClassLookup(PrincipalIDCache.class.getName());
		// after id 1: 2 is deleted and 4 has match info on this global schema
		assertEquals(List.of("p3@x"), column(l_cache.getLookupAliasRecordsToProcess(s_con, 1), 2));
		// Starting after id 0 adds p1@x. Ids 2 and 4 are still left out.
		assertEquals(List.of("p1@x", "p3@x"), column(l_cache.getLookupAliasRecordsToProcess(s_con, 0), 2));
		// a docstore reads its own alias table
		MssqlJDBCConnection l_docstore = s_dbs.docstore();
		// The docstore gets its own copy of ids 1 to 4, with 2 marked deleted.
		exec(l_docstore, "INSERT INTO XYF_PRINCIPAL_LOOKUP_ALIASES (INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID) VALUES (1, 'd1@x'), (2, ?), (3, 'd3@x'), (4, 'p4@x')",
			PrincipalIDCacheSql.DELETED + "d2@x");
		// p4@x is returned here even though the match info on the global schema excludes it from
		// the global scan.
		assertEquals(List.of("d3@x", "p4@x"), column(l_cache.getLookupAliasRecordsToProcess(l_docstore, 1), 2));

		GlobalUserCacheManagerSql l_users = (GlobalUserCacheManagerSql)s_con.sqlClassLookup("com.bridelin.workflow.security.GlobalUserCacheManager");
		// The cache counts as current only when both the principal id and the digest match the
		// cached row. Id 2 has no row at all.
		assertTrue(l_users.isCacheCurrent(s_con, 1, "dg"));
		assertFalse(l_users.isCacheCurrent(s_con, 1, "other"));
		assertFalse(l_users.isCacheCurrent(s_con, 2, "dg"));

		MergeUsersSql l_merge = (MergeUsersSql)s_con.sqlClassLookup(MergeUsers.class.getName());
		assertEquals("match4", l_merge.getMatchValue(s_con, "p4@x"));
		assertNull(l_merge.getMatchValue(s_con, "p1@x"));
		s_con.commit();
		}

	@Test
	void crossServerLocks() throws Exception
		{
		MultipleAppServerProgramsSql l_programs = (MultipleAppServerProgramsSql)s_con.sqlClassLookup(MultipleAppServerProgram.class.getName());
		// lockProgram returns false for a program with no row in XY_PROGRAMS.
		assertTrue(l_programs.lockProgram(s_con, "indexer"));
		assertFalse(l_programs.lockProgram(s_con, "missing"));
		// a second server locks another program at once, and the same one only after the first commits
		List<String> l_events = new java.util.Vector<String>();
		// A second global connection stands in for another server.
		MssqlJDBCConnection l_second = s_dbs.global();
		// The thread locks other, which is free, and then indexer, which waits for s_con to
		// commit.
		Thread l_server2 = new Thread(() -> {
			try
				{
				l_events.add("other " + l_programs.lockProgram(l_second, "other"));
				l_events.add("indexer " + l_programs.lockProgram(l_second, "indexer"));
				l_second.commit();
				}
			catch(Exception l_e)
				{
				// An exception is recorded as an event, so the list assertion fails with it
				// instead of losing it in the thread.
				l_events.add(l_e.toString());
				}
			});
		l_server2.start();
		// Gives the thread 500 ms to lock other and to block on indexer before the main thread
		// records commit.
		Thread.sleep(500);
		// commit is added before the real commit, so 'indexer true' can only follow it if the
		// second lock waited.
		l_events.add("commit");
		s_con.commit();
		l_server2.join();
		assertEquals(List.of("other true", "commit", "indexer true"), l_events);

		IndexLockSql l_index = (IndexLockSql)s_con.sqlClassLookup("com.bridelin.storageServer.search.content.index.MultiAppServerindexLock");
		List<String> l_version = query(s_con, "SELECT VERSION1 FROM BRIDELIN_VERSION WHERE INSTALLABLE_MOD = 'com.bridelin.installer.application.CoreModule'");
		// lockIndex must succeed and leave the core module's VERSION1 value as it was before the
		// call.
		assertTrue(l_index.lockIndex(s_con));
		assertEquals(l_version, query(s_con, "SELECT VERSION1 FROM BRIDELIN_VERSION WHERE INSTALLABLE_MOD = 'com.bridelin.installer.application.CoreModule'"));
		s_con.commit();

		// A fixed millisecond value, so the read-back timestamp can be compared for equality.
		Timestamp l_reported = new Timestamp(1700000000000L);
		exec(s_con, "INSERT INTO XY_CRIT_ERROR (ERROR_TYPE, LAST_REPORTED) VALUES ('disk', ?)", l_reported);
		CriticalErrorSql l_errors = (CriticalErrorSql)s_con.sqlClassLookup(CriticalErrorReporterImpl.class.getName());
		assertEquals(l_reported, l_errors.getLastReported(s_con, "disk"));
		// An error type with no row gives null.
		assertNull(l_errors.getLastReported(s_con, "unknown"));
		s_con.commit();
		}
	}

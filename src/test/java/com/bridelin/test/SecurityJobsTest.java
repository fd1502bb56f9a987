/*
 * Fills users, groups, an alias and sessions once on a shared connection, then checks the SQL
 * classes that connection maps for user, group and e-mail searches, row locks and session lookups.
 * Patterns use % as the wildcard, and the expectations show matching that ignores case. sessions()
 * points the settings-file system property at a temporary file for one lookup and clears it
 * whatever the outcome.
 */
package com.bridelin.test;

import static com.bridelin.test.SecRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.InternalException;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.security.api.sql.GlobalGroupSql;
import com.bridelin.security.api.sql.SessionManagerBaseSql;
import com.bridelin.security.api.sql.UserBaseSql;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.storageServer.api.directoryService.sql.DirectoryServicePrincipalManagerSql;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Users and groups, and sessions. */
class SecurityJobsTest
	{
	private static MssqlJDBCConnection s_con;

	@BeforeAll
	static void rows() throws Exception
		{
		s_con = TestDatabases.install("SECJ").global();
		exec(s_con, "INSERT INTO XY_VIRTUAL_SERVERS (ID, NAME) VALUES (1, 'main'), (2, 'other')");
		String l_user = "INSERT INTO IDG_USERS (PRINCIPAL_ID, USERNAME, USER_SERVER, DISPLAY_NAME, EMAIL) VALUES (?, ?, ?, ?, ?)";
		exec(s_con, l_user, 1, "alice", 1, "Alice Smith", "Alice@Example.com");
		exec(s_con, l_user, 2, "a_b", 1, "Under Score", "ab@example.com");
		exec(s_con, l_user, 3, "axb", 1, "Ex Bee", null);
		exec(s_con, l_user, 4, "bob", 2, "Bob", "bob@example.com");
		// User 5 has no username; its only other identity is the alias row added next.
		exec(s_con, l_user, 5, null, 1, "ghost", null);
		exec(s_con, "INSERT INTO XY_PRINCIPAL_LOOKUP_ALIASES (INTERNAL_PRINCIPAL_ID, PRINCIPAL_ID, PRINCIPAL_IMPL_ID) VALUES (5, 'ghost@x', 1)");
		exec(s_con, "INSERT INTO IDG_GLOBAL_GROUPS (PRINCIPAL_ID, GROUP_NAME, DESCRIPTION, VIRTUAL_SERVER) VALUES (10, 'Editors', NULL, 1), (11, 'Admins', 'the admins', 1)");
		String l_session = "INSERT INTO IDG_SESSIONS (SESSION_ID, KEY_VALUE, GROUP_DIGEST, PRINCIPAL_ID, PRINCIPAL_IMPL_ID, EXPIRATION_DATE, TIMEOUT_DATE) VALUES (?, ?, 'd1', ?, 1, ?, ?)";
		exec(s_con, l_session, 1, "live", 1, ago(-3600000), null);
		exec(s_con, l_session, 2, "expired", 2, ago(3600000), null);
		// Session 3 expires in an hour, but its TIMEOUT_DATE, bound as epoch milliseconds, lies a
		// second in the past.
		exec(s_con, l_session, 3, "idle", 3, ago(-3600000), System.currentTimeMillis() - 1000);
		}

	/**
	 * Returns column 2 of the matches, the usernames, sorted; the calls pass -1 as p_max where
	 * they want every match.
	 */
	private static List<String> find(String p_user, String p_server, String p_name, String p_email, int p_max) throws Exception
		{
		UserBaseSql l_sql = (UserBaseSql)s_con.sqlClassLookup("com.bridelin.security.api.UserBase");
		return sorted(l_sql.find(s_con, p_user, p_server, p_name, p_email, p_max), 2);
		}

	@Test
	void usersAndGroups() throws Exception
		{
		// Only a_b is expected, so the underscore matches just itself; as a plain LIKE wildcard it
		// would also match axb.
		assertEquals(List.of("a_b"), find("a_b", "main", "%", "%", -1));
		// ghost has no username and bob is on server other, so three names start with a.
		assertEquals(List.of("a_b", "alice", "axb"), find("a%", "main", "%", "%", -1));
		assertEquals(List.of("alice"), find("%", "%", "%smith", "%EXAMPLE.com", -1));
		assertEquals(List.of("bob"), find("%", "other", "%", "%", -1));
		assertEquals(2, find("%", "%", "%", "%", 2).size());

		UserBaseSql l_users = (UserBaseSql)s_con.sqlClassLookup("com.bridelin.security.api.UserBase");
		l_users.lockDBRow(s_con, 1);
		// Principal 99 has no row, so locking it throws.
		assertThrows(InternalException.class, () -> l_users.lockDBRow(s_con, 99));
		// Expects true for the nameless user 5 with an id no alias uses, and false for 5's own
		// alias ghost@x and for user 1, which has a username.
		assertTrue(l_users.lockForUpdateAsCreateIfAllowed(s_con, 5, "other@x"));
		assertFalse(l_users.lockForUpdateAsCreateIfAllowed(s_con, 5, "ghost@x"));
		assertFalse(l_users.lockForUpdateAsCreateIfAllowed(s_con, 1, "other@x"));
		s_con.commit();

		GlobalGroupSql l_groups = (GlobalGroupSql)s_con.sqlClassLookup("com.bridelin.security.api.GlobalGroup");
		assertEquals(List.of("Editors"), column(l_groups.search(s_con, "%", "edit%", 1, -1), 2));
		assertEquals(List.of("Admins"), column(l_groups.search(s_con, "%", "%admins", 1, 1), 2));

		DirectoryServicePrincipalManagerSql l_ds = (DirectoryServicePrincipalManagerSql)s_con.sqlClassLookup("com.bridelin.storageServer.api.directoryService.DirectoryServicePrincipalManager");
		// axb and ghost have no e-mail; the other three match across both virtual servers whatever
		// the case.
		assertEquals(List.of("a_b", "alice", "bob"), sorted(l_ds.findByEmail(s_con, "%example.COM", -1), 2));
		assertEquals(1, column(l_ds.findByEmail(s_con, "%example.com", 1), 2).size());
		}

	@Test
	void sessions() throws Exception
		{
		SessionManagerBaseSql l_sql = (SessionManagerBaseSql)s_con.sqlClassLookup("com.bridelin.security.api.SessionManagerBase");
		// Session 1 answers with its key, while expired session 2 gets null.
		assertEquals("live", l_sql.getSessionKey(s_con, 1, 1, null));
		assertNull(l_sql.getSessionKey(s_con, 2, 1, null));
		// Passing a digest still returns the key and stores d2 as the session's GROUP_DIGEST, read
		// back after the commit.
		assertEquals("live", l_sql.getSessionKey(s_con, 1, 1, "d2"));
		s_con.commit();
		assertEquals(List.of("d2"), query(s_con, "SELECT GROUP_DIGEST FROM IDG_SESSIONS WHERE SESSION_ID = 1"));

		// the shipped setting (0) leaves the idle timeout out; a positive one applies it
		assertEquals(0, Parameters.getSessionIdleTimeoutSeconds());
		assertEquals("idle", l_sql.getSessionKey(s_con, 3, 1, null));
		// The file sets a 600-second idle timeout, under which session 3 is refused.
		File l_settings = File.createTempFile("settings", ".properties");
		Files.writeString(l_settings.toPath(), "sessionIdleTimeoutSeconds=600\n");
		System.setProperty(Parameters.SETTINGS_FILE_PROPERTY, l_settings.getPath());
		try
			{
			assertNull(l_sql.getSessionKey(s_con, 3, 1, null));
			}
		finally
			{
			System.clearProperty(Parameters.SETTINGS_FILE_PROPERTY);
			}

		// Each call removes one expired session: two go, the third call finds none, and session 1
		// survives.
		assertTrue(l_sql.removeExpiredSession(s_con));
		assertTrue(l_sql.removeExpiredSession(s_con));
		assertFalse(l_sql.removeExpiredSession(s_con));
		s_con.commit();
		assertEquals("live", l_sql.getSessionKey(s_con, 1, 1, null));
		}
	}

/*
 * Seeds XY_NOTIFICATIONS once, then checks how the SQL Server event-history class builds grouping
 * keys from due notifications and claims rows for a holder. Rows 4 to 7 each break one condition
 * of being due, unheld, pending and DAILY, while the other rows meet all four. Later claims in
 * notificationQueue rely on earlier ones having already taken their rows.
 */
package com.bridelin.test;

import static com.bridelin.test.SecRows.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.storageServer.notification.EventHistory;
import com.bridelin.storageServer.notification.sql.mssql.EventHistorySql;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Notification queue. */
class NotificationJobsTest
	{
	private static MssqlJDBCConnection s_con;

	/** the SQL Server class with limits of 1, to show they are honoured */
	private static final EventHistorySql LIMITED = new EventHistorySql()
		{
		protected int getKeyCountLimit() { return 1; }
		protected int getRecordCountLimit() { return 1; }
		};

	@BeforeAll
	static void rows() throws Exception
		{
		s_con = TestDatabases.install("NOTIFJ").global();
		String l_row = "INSERT INTO XY_NOTIFICATIONS (NOTIFICATION_ID, EVENT_DATE, SUBSCRIBER_PRINCIPAL_ID, DELIVERY_URL, VIRTUAL_SERVER, FULL_PATH,"
			+ " AGGREGATION_TYPE, STATE, NOTIFICATION_DATE, BEING_HELD_BY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// A minute ago, so every row with this date is due when the queries pass ago(0) as now.
		Timestamp l_due = ago(60000);
		exec(s_con, l_row, 1, ago(1000), 1, "u1", 1, "/a", "DAILY", "PENDING", l_due, null);
		exec(s_con, l_row, 2, ago(2000), 1, "u1", 1, "/a", "DAILY", "PENDING", l_due, null);
		exec(s_con, l_row, 3, ago(1000), 2, "u2", 1, "/a", "DAILY", "PENDING", l_due, null);
		// A minute ahead, so row 4 is never due here.
		exec(s_con, l_row, 4, ago(1000), 3, "u3", 1, "/a", "DAILY", "PENDING", ago(-60000), null);
		exec(s_con, l_row, 5, ago(1000), 4, "u4", 1, "/a", "DAILY", "PENDING", l_due, 7);
		exec(s_con, l_row, 6, ago(1000), 5, "u5", 1, "/a", "DAILY", "SENT", l_due, null);
		exec(s_con, l_row, 7, ago(1000), 6, "u6", 1, "/a", "HOURLY", "PENDING", l_due, null);
		exec(s_con, l_row, 8, ago(1000), 7, "u7", 2, "/c", "DAILY", "PENDING", l_due, null);
		exec(s_con, l_row, 9, ago(1000), 7, "u7", 1, "/c", "DAILY", "PENDING", l_due, null);
		exec(s_con, l_row, 10, ago(1000), 8, "u8", 1, "/d", "DAILY", "PENDING", l_due, null);
		exec(s_con, l_row, 11, ago(1000), 9, "u9", 1, "/e", "DAILY", "PENDING", l_due, null);
		}

	private static List<String> claim(EventHistorySql p_sql, int p_subscriber, String p_url, int p_server, String p_path, int p_holder) throws Exception
		{
		// Moves the matching rows to SENDING under p_holder and returns the notification ids in
		// query order; the commit keeps each claim in place for the later calls.
		List<String> l_ids = column(p_sql.getSortedNotifications(s_con, "DAILY", "PENDING", p_subscriber, p_url, p_server, p_path, "SENDING", p_holder, ago(0)), 1);
		s_con.commit();
		return l_ids;
		}

	@Test
	void notificationQueue() throws Exception
		{
		EventHistorySql l_sql = (EventHistorySql)s_con.sqlClassLookup(EventHistory.class.getName());
		// due, unheld, pending DAILY keys: (1,u1,1) twice, (2,u2,1), (7,u7,2), (7,u7,1), (8,u8,1), (9,u9,1)
		assertEquals(List.of("1", "2", "7", "7", "8", "9"), sorted(l_sql.getMultiResourceKeys(s_con, "DAILY", "PENDING", ago(0)), 1));
		// Rows 1 and 2 share one per-resource key, and rows 3 and 8 to 11 give one each.
		assertEquals(6, column(l_sql.getPerResourceKeys(s_con, "DAILY", "PENDING", ago(0)), 1).size());
		assertEquals(1, column(LIMITED.getMultiResourceKeys(s_con, "DAILY", "PENDING", ago(0)), 1).size());
		assertEquals(1, column(LIMITED.getPerResourceKeys(s_con, "DAILY", "PENDING", ago(0)), 1).size());

		// each filter claims its rows for the holder; same path and URL sort by event date
		assertEquals(List.of("2", "1"), claim(l_sql, 1, null, 0, null, 41));
		// The calls pass -1, null and 0 for the filters they leave out; here only the URL u2 is
		// set, which matches row 3 alone.
		assertEquals(List.of("3"), claim(l_sql, -1, "u2", 0, null, 42));
		assertEquals(List.of("8"), claim(l_sql, -1, null, 2, null, 43));
		// Path /c also matches row 8, but holder 43 already has it, so only row 9 is claimed.
		assertEquals(List.of("9"), claim(l_sql, -1, null, 0, "/c", 44));
		assertEquals(List.of("SENDING"), query(s_con, "SELECT DISTINCT STATE FROM XY_NOTIFICATIONS WHERE BEING_HELD_BY BETWEEN 41 AND 44"));
		// the record limit claims one row a call; the holder then sees all it holds, in order
		assertEquals(List.of("10"), claim(LIMITED, -1, null, 0, null, 45));
		assertEquals(List.of("10", "11"), claim(LIMITED, -1, null, 0, null, 45));
		}
	}

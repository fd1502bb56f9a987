/*
 * Tests the MSSQL bandwidth SQL: fileSystemBandwidth adds bytes to the bandwidth row of the
 * deepest directory above a file, and ContextImplSql reads and resets that row. Rows are set up
 * for /a, /a/b/c, /a/x and the root of virtual server 2. The file /a/b/c/f.txt therefore only ever
 * touches row 3. available returns the period start, bytes this period, total bytes and quota that
 * isBandwidthAvailable reports for that file.
 */
package com.bridelin.fileSystem.sql.mssql;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.security.sql.mssql.ContextImplSql;
import org.junit.jupiter.api.Test;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** Bandwidth used, available and reset on the most specific directory row. */
class BandwidthTest
	{
	static final String FILE = "/a/b/c/f.txt";

	@Test
	void countsBandwidthPerPeriod() throws Exception
		{
		MssqlJDBCConnection l_dbcon = FsRows.tree("bandwidth");
		Timestamp l_start = Timestamp.valueOf("2024-03-01 10:00:00");
		String l_insert = "INSERT INTO XYF_BANDWIDTH_USAGE (BANDWIDTH_ID, DIRECTORY, DIRECTORY_VIRTUAL_SERVER, PERIOD_START, BYTES_THIS_PERIOD, BYTES_TOTAL, BANDWIDTH_QUOTA) VALUES (?, ?, 1, ?, 100, 1000, 5000)";
		FsRows.exec(l_dbcon, l_insert, 2, "/a", l_start);
		FsRows.exec(l_dbcon, l_insert, 3, "/a/b/c", l_start);
		FsRows.exec(l_dbcon, l_insert, 4, "/a/x", l_start);
		// the root row of another virtual server
		FsRows.exec(l_dbcon, l_insert.replace("1, ?, 100, 1000, 5000", "2, ?, 100, 1000, 9000"), 9, "/", l_start);
		BandwidthUsedListenerSql l_used = new BandwidthUsedListenerSql();
		ContextImplSql l_context = new ContextImplSql();

		// Adding 50 bytes inside the 24-unit period turns 100 and 1000 into 150 and 1050 and keeps
		// the period start.
		l_used.fileSystemBandwidth(l_dbcon, FsRows.NOW, 24, 50, 1, "/a", "/a/b", FILE);
		assertEquals(List.of(l_start + ",150,1050,5000"), available(l_dbcon, l_context));
		Timestamp l_later = Timestamp.valueOf("2024-03-02 11:00:00");
		// This call comes 25 hours after the start, so a new period begins there. The period count
		// restarts and the negative 30 floors at 0, while the total drops to 1020.
		l_used.fileSystemBandwidth(l_dbcon, l_later, 24, -30, 1, "/a", "/a/b", FILE);
		assertEquals(List.of(l_later + ",0,1020,5000"), available(l_dbcon, l_context));
		// One hour later, still inside the new period: 0 + 40 = 40 for the period, 1020 + 40 =
		// 1060 in total, and the start stays.
		l_used.fileSystemBandwidth(l_dbcon, Timestamp.valueOf("2024-03-02 12:00:00"), 24, 40, 1, "/a", "/a/b", FILE);
		assertEquals(List.of(l_later + ",40,1060,5000"), available(l_dbcon, l_context));
		Timestamp l_reset = Timestamp.valueOf("2024-03-02 13:00:00");
		// The reset moves the period start and zeroes the period bytes, but leaves the total of
		// 1060.
		l_context.resetBandwidthPeriodStart(l_dbcon, l_reset, 1, "/a", "/a/b", FILE);
		assertEquals(List.of(l_reset + ",0,1060,5000"), available(l_dbcon, l_context));
		// the other rows are untouched
		assertEquals(List.of("100,1000", "100,1000", "100,1000"), FsRows.rows(FsRows.query(l_dbcon,
			"SELECT BYTES_THIS_PERIOD, BYTES_TOTAL FROM XYF_BANDWIDTH_USAGE WHERE BANDWIDTH_ID IN (2, 4, 9)"), 1, 2));
		// a path with no row of its own gets the root row of its server
		l_used.fileSystemBandwidth(l_dbcon, l_reset, 24, 5, 1, "/q", "/q/r", "/q/r/s.txt");
		assertEquals(List.of("5,5"), FsRows.rows(FsRows.query(l_dbcon, "SELECT BYTES_THIS_PERIOD, BYTES_TOTAL FROM XYF_BANDWIDTH_USAGE WHERE BANDWIDTH_ID = 1"), 1, 2));
		// The directory-entry query for /a/b/f1.txt reports 5000 in its column 43.
		assertEquals(List.of("/a/b/f1.txt,5000"), FsRows.rows(new DirectoryEntrySql().getDirectoryEntryWithRevisionFromFullPath(l_dbcon, 1, "/a/b/f1.txt", "/a", "/a/b", -1, 7), 2, 43));
		}

	static List<String> available(MssqlJDBCConnection p_dbcon, ContextImplSql p_context) throws Exception
		{
		List<String> l_rows = new ArrayList<String>();
		// Every call asks about the same FILE on virtual server 1, with its parent paths /a and
		// /a/b.
		JDBCResultSetWrapper l_wrapper = p_context.isBandwidthAvailable(p_dbcon, "/a", "/a/b", FILE, 1);
		ResultSet l_rset = l_wrapper.getResultSet();
		while (l_rset.next())
			l_rows.add(l_rset.getTimestamp(1) + "," + l_rset.getLong(2) + "," + l_rset.getLong(3) + "," + l_rset.getLong(4));
		l_wrapper.close();
		return l_rows;
		}
	}

/*
 * Checks DirectorySql on the FsRows tree. getAvailableQuota returns one row per directory on the
 * way down to a path, with its quota, size and summed pending offsets. lockDBDepthInfinity locks a
 * directory, or throws EntryMissingException when the path is absent.
 */
package com.bridelin.fileSystem.sql.mssql;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.fileSystem.EntryMissingException;
import org.junit.jupiter.api.Test;

import java.sql.PreparedStatement;
import java.util.List;

/** Ancestor quotas and the depth-infinity lock. */
class DirectorySqlTest
	{
	@Test
	void readsQuotasAndLocksTrees() throws Exception
		{
		MssqlJDBCConnection l_dbcon = FsRows.tree("quota");
		// Two pending offsets of 5 and 7 on /a show up as 12 in the third column of its row; /a/b
		// has none and reports null there.
		FsRows.exec(l_dbcon, "INSERT INTO XYF_SIZE_OFFSET (FILE_ID, FILE_SIZE) VALUES (1, 5), (1, 7)");
		DirectorySql l_sql = new DirectorySql();
		// /a/b reports -1 in the first column even though its QUOTA was stored null.
		List<String> l_dirs = List.of("1000,10,12,1,/a", "-1,20,null,2,/a/b");
		assertEquals(l_dirs, FsRows.rows(l_sql.getAvailableQuota(l_dbcon, 3, "/a/b/f1.txt", 1), 1, 2, 3, 4, 5));
		// A directory path includes its own row, and / includes both directories; with 2 as the
		// last argument no rows come back, while the tree sets VIRTUAL_SERVER to 1 for every URL.
		assertEquals(l_dirs.subList(0, 1), FsRows.rows(l_sql.getAvailableQuota(l_dbcon, 1, "/a", 1), 1, 2, 3, 4, 5));
		assertEquals(l_dirs, FsRows.rows(l_sql.getAvailableQuota(l_dbcon, 0, "/", 1), 1, 2, 3, 4, 5));
		assertEquals(List.of(), FsRows.rows(l_sql.getAvailableQuota(l_dbcon, 0, "/", 2), 1));
		// the isolation changes around the query leave the caller's transaction open
		PreparedStatement l_update = l_dbcon.prepareStatement("UPDATE XYF_FILES SET QUOTA = 5 WHERE FILE_ID = 1");
		l_update.executeUpdate();
		l_sql.getAvailableQuota(l_dbcon, 1, "/a", 1).close();
		// After the rollback /a still shows quota 1000, so the query did not commit the pending
		// update.
		l_dbcon.rollback();
		assertEquals(l_dirs.subList(0, 1), FsRows.rows(l_sql.getAvailableQuota(l_dbcon, 1, "/a", 1), 1, 2, 3, 4, 5));
		l_sql.lockDBDepthInfinity(l_dbcon, 1, "/a");
		// The commit releases the lock taken on /a.
		l_dbcon.commit();
		assertThrows(EntryMissingException.class, () -> l_sql.lockDBDepthInfinity(l_dbcon, 1, "/zz"));
		}
	}

/*
 * Checks three small SQL classes on the FsRows tree. LockSql.getExpiredLock returns the ids of
 * locks that expired before a given time. RevisionSql.populateFromDB reads one version of a file
 * by number, or the latest with -1. DirectorySizeManagerThreadSql.getCommittedOffset lists
 * committed size offsets.
 */
package com.bridelin.fileSystem.sql.mssql;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;

/** Expired locks, versions and committed size offsets. */
class LockRevisionOffsetTest
	{
	@Test
	void readsLocksVersionsAndOffsets() throws Exception
		{
		MssqlJDBCConnection l_dbcon = FsRows.tree("locks");
		// Lock 1 expires after FsRows.NOW and lock 2 before it, so only 2 is reported, and nothing
		// once it is deleted.
		FsRows.exec(l_dbcon, "INSERT INTO XYF_LOCKS (LOCK_ID, EXPIRATION_DATE) VALUES (1, ?), (2, ?)",
			Timestamp.valueOf("2030-01-01 00:00:00"), Timestamp.valueOf("2020-01-01 00:00:00"));
		LockSql l_locks = new LockSql();
		assertEquals(List.of("2"), FsRows.rows(l_locks.getExpiredLock(l_dbcon, FsRows.NOW), 1));
		FsRows.exec(l_dbcon, "DELETE FROM XYF_LOCKS WHERE LOCK_ID = 2");
		assertEquals(List.of(), FsRows.rows(l_locks.getExpiredLock(l_dbcon, FsRows.NOW), 1));

		RevisionSql l_revisions = new RevisionSql();
		// f1 (file 3) has version 1 on blob 10 of 100 bytes; -1 picks the latest, version 2 on
		// blob 11 of 200 bytes.
		assertEquals(List.of("1,10,100"), FsRows.rows(l_revisions.populateFromDB(l_dbcon, 3, 1), 4, 5, 6));
		assertEquals(List.of("2,11,200"), FsRows.rows(l_revisions.populateFromDB(l_dbcon, 3, -1), 4, 5, 6));
		// An absent version or file id yields an empty result rather than an exception.
		assertEquals(List.of(), FsRows.rows(l_revisions.populateFromDB(l_dbcon, 3, 5), 4));
		assertEquals(List.of(), FsRows.rows(l_revisions.populateFromDB(l_dbcon, 99, -1), 4));

		DirectorySizeManagerThreadSql l_offsets = new DirectorySizeManagerThreadSql();
		// The tree adds no committed offsets; a negative size comes back unchanged.
		assertEquals(List.of(), FsRows.rows(l_offsets.getCommittedOffset(l_dbcon), 1));
		FsRows.exec(l_dbcon, "INSERT INTO XYF_SIZE_OFFSET_COMMITTED (OFFSET_ID, FILE_ID, FILE_SIZE) VALUES (4, 2, -30)");
		assertEquals(List.of("4,2,-30"), FsRows.rows(l_offsets.getCommittedOffset(l_dbcon), 1, 2, 3));
		}
	}

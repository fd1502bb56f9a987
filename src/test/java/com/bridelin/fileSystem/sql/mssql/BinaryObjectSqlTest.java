/*
 * Tests the MSSQL BinaryObjectSql queue queries, the recoverable and migratable checks, and
 * duplicate merging on one connection built once in rows(). check puts a single blob row in a
 * given storage state and shows how the query under test reacts to its dates and to a state no
 * query matches. ids runs a query at FsRows.NOW and keeps column 1. Each test first deletes
 * XYF_BLOBS, because all of them share the connection and its rows.
 */
package com.bridelin.fileSystem.sql.mssql;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.util.List;

/** The blob queues, duplicates and their merge. */
class BinaryObjectSqlTest
	{
	/**
	 * Lets each case pass its query as a lambda; queries that take no date ignore p_date.
	 */
	interface Query { JDBCResultSetWrapper run(BinaryObjectSql p_sql, MssqlJDBCConnection p_dbcon, Timestamp p_date) throws Exception; }

	/**
	 * check expects queries to skip blobs dated LATE and find blobs dated OLD, when both are
	 * compared at FsRows.NOW.
	 */
	static final Timestamp OLD = Timestamp.valueOf("2020-01-01 00:00:00"), LATE = Timestamp.valueOf("2030-01-01 00:00:00");
	static MssqlJDBCConnection s_dbcon;
	static final BinaryObjectSql SQL = new BinaryObjectSql();

	@BeforeAll
	static void rows() throws Exception
		{
		s_dbcon = FsRows.tree("blobs");
		}

	static List<String> ids(Query p_query) throws Exception
		{
		return FsRows.rows(p_query.run(SQL, s_dbcon, FsRows.NOW), 1);
		}

	/** Blob 1 in p_state with late dates: p_dated queries find it only once its dates are old. */
	static void check(int p_state, String p_blobState, boolean p_dated, Query p_query) throws Exception
		{
		FsRows.exec(s_dbcon, "DELETE FROM XYF_BLOBS");
		// RECOVER_DATE is always OLD, with storage location 1 and temporary location 2; only the
		// state and the two dates vary per case.
		FsRows.exec(s_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, STORAGE_STATE, BLOB_STATE, STORAGE_DATE, VIRUSSCAN_DATE, STORAGE_LOCATION, TEMPORARY_STORAGE_LOCATION, RECOVER_DATE) "
			+ "VALUES (1, ?, ?, ?, ?, 1, 2, ?)", p_state, p_blobState, LATE, LATE, OLD);
		// Undated queries find the blob at once; dated ones must return nothing while both dates
		// are LATE.
		assertEquals(p_dated ? List.of() : List.of("1"), ids(p_query));
		FsRows.exec(s_dbcon, "UPDATE XYF_BLOBS SET STORAGE_DATE = ?, VIRUSSCAN_DATE = ? WHERE BLOB_ID = 1", OLD, OLD);
		assertEquals(List.of("1"), ids(p_query));
		// State 999 with a null BLOB_STATE is matched by no query, so every case must end empty.
		FsRows.exec(s_dbcon, "UPDATE XYF_BLOBS SET STORAGE_STATE = 999, BLOB_STATE = NULL WHERE BLOB_ID = 1");
		assertEquals(List.of(), ids(p_query));
		}

	@Test
	void queuesReturnTheBlobInTheirState() throws Exception
		{
		check(20, null, false, (s, c, d) -> s.getBinaryObjectForDuplicateCheckNew(c));
		check(30, null, true, (s, c, d) -> s.getBinaryObjectForDuplicateCheckStalled(c, d));
		check(40, null, false, (s, c, d) -> s.getBinaryObjectForVirusScanNew(c));
		check(45, null, true, (s, c, d) -> s.getBinaryObjectForVirusScanStalled(c, d));
		check(60, null, true, (s, c, d) -> s.getBinaryObjectForVirusRescanNew(c, d));
		check(44, null, true, (s, c, d) -> s.getBinaryObjectForVirusRescanStalled(c, d));
		check(48, null, true, (s, c, d) -> s.getTemporaryDataToDelete(c, d));
		check(50, null, true, (s, c, d) -> s.getTemporaryDataToDeleteStalled(c, d));
		// State 60 feeds three queries; the delete queue is the one set up with BLOB_STATE "D".
		check(60, "D", false, (s, c, d) -> s.getBinaryObjectsToDelete(c));
		check(70, null, true, (s, c, d) -> s.getBinaryObjectsToDeleteStalled(c, d));
		check(48, null, false, (s, c, d) -> s.getBinaryObjectForRecovery(c));
		check(60, null, false, (s, c, d) -> s.getBinaryObjectForMigration(c, 2));
		check(120, null, true, (s, c, d) -> s.getBinaryObjectFailedFromOtherThreads(c, d));
		s_dbcon.commit();
		}

	@Test
	void answersRecoverableAndMigratable() throws Exception
		{
		FsRows.exec(s_dbcon, "DELETE FROM XYF_BLOBS");
		// On an empty table both checks return no row; with a matching blob they return a single
		// row holding -1, not blob ids.
		assertEquals(List.of(), ids((s, c, d) -> s.areBinaryObjectsRecoverable(c)));
		assertEquals(List.of(), ids((s, c, d) -> s.areBinaryObjectsMigratable(c, 0)));
		FsRows.exec(s_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, STORAGE_STATE, STORAGE_LOCATION, RECOVER_DATE) VALUES (1, 60, 1, ?)", OLD);
		assertEquals(List.of("-1"), ids((s, c, d) -> s.areBinaryObjectsRecoverable(c)));
		assertEquals(List.of(), ids((s, c, d) -> s.areBinaryObjectsMigratable(c, 1)));
		// The blob is stored at location 1, so asking with 1 finds nothing to migrate and asking
		// with 2 finds it.
		assertEquals(List.of("-1"), ids((s, c, d) -> s.areBinaryObjectsMigratable(c, 2)));
		}

	@Test
	void findsAndMergesDuplicates() throws Exception
		{
		FsRows.exec(s_dbcon, "DELETE FROM XYF_BLOBS");
		String l_insert = "INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, DIGEST, STORAGE_STATE) VALUES (?, ?, 'd1', 40)";
		FsRows.exec(s_dbcon, l_insert, 10, 2);
		// A single blob with digest d1 has no duplicate, since the id passed is left out.
		assertEquals(List.of(), ids((s, c, d) -> s.getDuplicateBinaryObjects(c, "d1", 10)));
		FsRows.exec(s_dbcon, l_insert, 11, 3);
		assertEquals(List.of("11"), ids((s, c, d) -> s.getDuplicateBinaryObjects(c, "d1", 10)));
		// Each blob finds the other and never itself.
		assertEquals(List.of("10"), ids((s, c, d) -> s.getDuplicateBinaryObjects(c, "d1", 11)));
		// Merging 10 into 11: blob 11 takes the reference counts 2 + 3 = 5 and file versions 1 and
		// 2 point at it. Blob 10 keeps count 0, BLOB_STATE "C" and no digest.
		SQL.binaryObjectsEqual(s_dbcon, 10, 11);
		s_dbcon.commit();
		assertEquals(List.of("1,11", "2,11"), FsRows.rows(FsRows.query(s_dbcon, "SELECT VERSION, BLOB_ID FROM XYF_FILE_VERSIONS ORDER BY VERSION"), 1, 2));
		assertEquals(List.of("10,0,C,40,null", "11,5,null,40,d1"),
			FsRows.rows(FsRows.query(s_dbcon, "SELECT BLOB_ID, REF_COUNT, BLOB_STATE, STORAGE_STATE, DIGEST FROM XYF_BLOBS ORDER BY BLOB_ID"), 1, 2, 3, 4, 5));
		}
	}

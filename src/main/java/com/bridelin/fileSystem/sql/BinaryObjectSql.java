/*
 * Declares the queries, written for each database, that background work on binary objects runs
 * against XYF_BLOBS. Every method but getBlob and binaryObjectsEqual returns a
 * JDBCResultSetWrapper, whose close also closes its statement, so the caller must close it once
 * the rows are read. Several lookups come as a New query and a Stalled query, and each Stalled one
 * takes a Timestamp. getBlob alone returns a DBBinaryObjectStorage, and binaryObjectsEqual alone
 * returns nothing.
 */
package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import com.bridelin.common.dbConnect.DBBinaryObjectStorage;

import java.sql.Timestamp;

/**
 * The SQL of binary objects (XYF_BLOBS): the storage queues, duplicates, recovery and migration.
 */
public abstract class BinaryObjectSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/BinaryObjectSql.java#1 $");
		}

	/**
	 * Driver failures surface as InternalException, not SQLException, matching the wrapping the
	 * other SQL classes here do.
	 */
	public abstract JDBCResultSetWrapper getBinaryObjectForDuplicateCheckNew(JDBCConnection p_dbcon) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectForDuplicateCheckStalled(JDBCConnection p_dbcon, Timestamp p_timeErrored) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectForVirusScanNew(JDBCConnection p_dbcon) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectForVirusScanStalled(JDBCConnection p_dbcon, Timestamp p_timeErrored) throws InternalException;
	/**
	 * Unlike the duplicate-check and virus-scan New queries, which take only the connection, the
	 * rescan New query also takes a Timestamp.
	 */
	public abstract JDBCResultSetWrapper getBinaryObjectForVirusRescanNew(JDBCConnection p_dbcon, Timestamp p_rescanDate) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectForVirusRescanStalled(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException;
	public abstract DBBinaryObjectStorage getBlob(JDBCConnection p_dbcon, int p_blobID) throws InternalException;
	public abstract JDBCResultSetWrapper getDuplicateBinaryObjects(JDBCConnection p_dbcon, String p_digest, int p_blobID) throws InternalException;
	/** points the versions of p_blobID at p_blobID2 and marks p_blobID for cleanup */
	public abstract void binaryObjectsEqual(JDBCConnection p_dbcon, int p_blobID, int p_blobID2) throws InternalException;
	/**
	 * Temporary data and binary objects to delete each have a plain query and a Stalled one; only
	 * the temporary-data plain query also takes a Timestamp.
	 */
	public abstract JDBCResultSetWrapper getTemporaryDataToDelete(JDBCConnection p_dbcon, Timestamp p_recoveryDays) throws InternalException;
	public abstract JDBCResultSetWrapper getTemporaryDataToDeleteStalled(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectsToDelete(JDBCConnection p_dbcon) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectsToDeleteStalled(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException;
	/**
	 * Recovery and migration each pair an are...able query with a getBinaryObjectFor... query, and
	 * both migration queries are narrowed by p_storageLocation.
	 */
	public abstract JDBCResultSetWrapper areBinaryObjectsRecoverable(JDBCConnection p_dbcon) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectForRecovery(JDBCConnection p_dbcon) throws InternalException;
	public abstract JDBCResultSetWrapper areBinaryObjectsMigratable(JDBCConnection p_dbcon, int p_storageLocation) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectForMigration(JDBCConnection p_dbcon, int p_storageLocation) throws InternalException;
	public abstract JDBCResultSetWrapper getBinaryObjectFailedFromOtherThreads(JDBCConnection p_dbcon, Timestamp p_timeStall) throws InternalException;
	}

package com.bridelin.storageServer.recordsManagement.reports.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

/**
 * The SQL of the total-number-of-records report, written for each database.
 */
public abstract class TotalNumberOfRecordsReportSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/recordsManagement/reports/sql/TotalNumberOfRecordsReportSql.java#1 $");
		}

	/**
	 * @return one row: the number of files below the records root whose document class is one of
	 * the three record classes
	 */
	public abstract JDBCResultSetWrapper getTotalNumberOfRecords(JDBCConnection p_dbcon, int p_virtualServer, String p_RMRootDir, int p_docClassPropertyDefnId, int p_recordDocumentClassID, int p_emailRecordDocumentClassID, int p_physicalRecordDocumentClassID) throws InternalException;
	}

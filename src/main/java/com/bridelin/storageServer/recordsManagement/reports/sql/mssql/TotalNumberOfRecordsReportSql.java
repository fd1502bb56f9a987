/*
 * Counts the file entries of one virtual server that sit below a records-management root directory
 * and whose document-class property equals one of three class ids, building the path range with
 * SQL Server's + string concatenation. The single COUNT row comes back inside a
 * JDBCResultSetWrapper that also holds the statement and connection, so the caller reads and
 * closes it. On failure the result set and statement are closed here and the error is rethrown as
 * InternalException.
 */
package com.bridelin.storageServer.recordsManagement.reports.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSet;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class TotalNumberOfRecordsReportSql extends com.bridelin.storageServer.recordsManagement.reports.sql.TotalNumberOfRecordsReportSql
{
/**
 * Registers the id string with ClassVersionCache once, when the class is loaded.
 */
private final static String SVN_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/recordsManagement/reports/sql/mssql/TotalNumberOfRecordsReportSql.java#1 $"; static{	ClassVersionCache.addClass(SVN_ID); }

	public JDBCResultSetWrapper getTotalNumberOfRecords(	JDBCConnection p_dbcon,
															int		p_virtualServer,
															String		p_RMRootDir,
															int		p_docClassPropertyDefnId,
															int		p_recordDocumentClassID,
															int		p_emailRecordDocumentClassID,
															int		p_physicalRecordDocumentClassID
														) throws InternalException
	{
			PreparedStatement	l_stmt = null;
			ResultSet				l_rset = null;

			try
			{
				// The range relies on '0' sorting directly after '/'. With a root of "/RM", the
				// rows kept run from "/RM/" up to but not including "/RM0", which takes every path
				// starting with "/RM/" but neither "/RM" itself nor a sibling such as "/RMX".
				String sql =	"SELECT COUNT(XF.FILE_ID) " +
								"FROM  XYF_URLS XU, XYF_FILES XF, XYF_PROPERTIES XP " +
								"WHERE XU.VIRTUAL_SERVER = ? AND " +
								"(XU.FULL_PATH >= (? + '/') AND XU.FULL_PATH < (? + '0')) AND " +	// every path below the records root
								"XU.FILE_ID = XF.FILE_ID AND " +
								"XF.FILE_TYPE_CODE = 'F' AND " +
								"XF.FILE_ID = XP.PROPERTY_OWNER_ID AND " +
								"XP.PROPERTY_OWNER_TYPE = 0 AND " +
								"XP.PROPERTY_DEFINITION_ID = ? AND " +
								"(XP.NUMBER_VALUE = ? OR XP.NUMBER_VALUE = ?" + " OR "	+ "XP.NUMBER_VALUE=?) AND " +
								"XP.VALUE_POSITION = 0 " ;

				l_stmt = p_dbcon.prepareStatement(sql);


				l_stmt.setInt(1, p_virtualServer);
				((JDBCPreparedStatement)l_stmt).setUTF8String(2, p_RMRootDir);
				((JDBCPreparedStatement)l_stmt).setUTF8String(3, p_RMRootDir);				
				l_stmt.setInt(4, p_docClassPropertyDefnId);
				l_stmt.setInt(5, p_recordDocumentClassID);
				l_stmt.setInt(6, p_emailRecordDocumentClassID);
				l_stmt.setInt(7, p_physicalRecordDocumentClassID);


				l_rset = l_stmt.executeQuery();
				return new JDBCResultSetWrapper(l_stmt, (JDBCResultSet)l_rset, p_dbcon);
			}
			catch (SQLException l_sqe)
			{
					try
					{
							if (l_rset != null) { l_rset.close(); }
							if (l_stmt != null) { l_stmt.close(); }
					}
					catch (SQLException l_sqe2) { }
					throw new InternalException("TotalNumberOfRecordsReportSql:75", l_sqe);
			}
	}

}

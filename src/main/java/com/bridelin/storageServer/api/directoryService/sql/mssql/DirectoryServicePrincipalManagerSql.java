package com.bridelin.storageServer.api.directoryService.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.storageServer.tables.IDG_USERS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * @see com.bridelin.storageServer.api.directoryService.sql.DirectoryServicePrincipalManagerSql
 *
 */
public class DirectoryServicePrincipalManagerSql extends com.bridelin.storageServer.api.directoryService.sql.DirectoryServicePrincipalManagerSql
{

	/**
	 * Looks through the email associated with a user (if any) and returns all
	 * Users whose emails match the search pattern, compared case-insensitively.
	 *
	 * @param p_dbcon connection to database
	 * @param p_email
	 *            LIKE pattern to match the email against
	 * @param p_maxResults
	 *            maximum number of rows, or -1 for no limit
	 * @return JDBCResultSetWrapper all Users whose emails match the search
	 *         criteria
	 * @throws InternalException on database errors
	 */
	public JDBCResultSetWrapper findByEmail(JDBCConnection p_dbcon, String p_email, int p_maxResults)
									throws InternalException 
	{
	PreparedStatement l_stmt = null; // statement object
	ResultSet l_rset = null;		// result set object

	try {
		// The TOP fragment or a single space must separate SELECT from the first column; -1 adds
		// no limit.
		String l_sql = new StringBuilder().append(
				"SELECT")
			.append((p_maxResults != -1 ? getMaxResultsSql(p_maxResults) : " "))
			.append("IU.PRINCIPAL_ID, ")
			.append("IU.USERNAME, IU.USER_SERVER, IU.USER_AUTHENTICATOR, ")
			.append("IU.DISPLAY_NAME, ")
			.append("IU.HOME_DIRECTORY, ")
			.append("IU.HOME_DIRECTORY_VIRTUAL_SERVER, ")
			.append("IU.USER_AUTHENTICATION_TYPE, ")
			.append("IU.DATE_TIME_FORMAT_MASK, ")
			.append("IU.TIMEZONE_ID,  ")
			.append("IU.LANGUAGE_CODE, ")
			.append("IU.EMAIL, IU.TOKEN, ")
			.append("IU.CREATION_DATE, ")
			.append("IU.LAST_UPDATE_DATE ")
			.append("FROM IDG_USERS IU ")
			.append("WHERE UPPER(CASE WHEN IU.EMAIL IS NULL THEN ' ' ELSE IU.EMAIL END) LIKE ")
			.append(p_dbcon.getVarcharStmtParam(IDG_USERS.EMAIL)).toString();

		// NULL emails are compared as ' ' so every row has a value. The pattern is upper-cased
		// below, so the match ignores case. getVarcharStmtParam supplies the only placeholder,
		// bound at index 1.
		l_stmt = p_dbcon.prepareStatement(l_sql);
		// A null p_email throws NullPointerException here, outside the SQLException handler.
		l_stmt.setString(1, p_email.toUpperCase());
		l_rset = l_stmt.executeQuery();

		// Statement and result set are left open inside the returned wrapper.
		return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
	} catch(SQLException l_sqe) {
		try {
			if(l_rset != null) {
				l_rset.close();			// free Cursor
			}

			if(l_stmt != null) {
				l_stmt.close();
			}
		} 
		catch(SQLException l_sqe2) {
			//	ignore this one
		}

		throw new InternalException("DirectoryServicePrincipalManagerSql:78", l_sqe);
	}
	}


	/**
	 * Spaces on both sides are needed because the result is spliced between SELECT and the column
	 * list; 50 gives " TOP 50 ".
	 */
	protected String getMaxResultsSql(int p_maxResults)
	{
		return " TOP " + p_maxResults + " ";
	}

	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/directoryService/sql/mssql/DirectoryServicePrincipalManagerSql.java#1 $");
	}	

}

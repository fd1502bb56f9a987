/*
 * Supplies the SQL Server forms of user queries. find builds a filtered user search joined to the
 * virtual server table. lockDBRow takes an update lock on one user row, and two helpers return SQL
 * text: a TOP limit and a lock-for-create select. UPDLOCK locks are held until the surrounding
 * transaction ends, so the lock methods are only useful inside a transaction run by the caller.
 */
package com.bridelin.security.api.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.storageServer.tables.IDG_USERS;
import com.bridelin.storageServer.tables.XY_VIRTUAL_SERVERS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class UserBaseSql extends com.bridelin.security.api.sql.UserBaseSql
{
	static
	{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/sql/mssql/UserBaseSql.java#1 $");
	}

	/**
	 * Calls the select-specific find Sql statement
	 */
	public JDBCResultSetWrapper find(JDBCConnection p_dbcon, String p_username, String p_virtualServer, String p_fullName, String p_email, int p_maxResults) throws InternalException 
	{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;

		// With p_maxResults 25 the query begins "SELECT TOP 25 IU.PRINCIPAL_ID". A NULL email is
		// compared as a single space, so it still matches a pattern such as '%'. The virtual
		// server name is matched without LOWER on either side, so its case sensitivity depends on
		// the collation. No ORDER BY is given, so the rows kept by TOP are unspecified.
		try
		{
			// -1 means no limit on the number of results
			String l_sql = "SELECT" + 
						   (( p_maxResults != -1 ) ? getMaxResultsSql(p_maxResults) : " ") +
						   // IU.USER_SERVER = XVS.ID is a join.
						   "IU.PRINCIPAL_ID, " + 
						   "IU.USERNAME, IU.USER_SERVER, IU.USER_AUTHENTICATOR, " +
						   "IU.DISPLAY_NAME, " + 
						   "IU.HOME_DIRECTORY, " +
						   "IU.HOME_DIRECTORY_VIRTUAL_SERVER, " + 
						   "IU.USER_AUTHENTICATION_TYPE, " +
						   "IU.DATE_TIME_FORMAT_MASK, " + 
						   "IU.TIMEZONE_ID,  " + 
						   "IU.LANGUAGE_CODE, " + 
						   "IU.EMAIL, IU.TOKEN, " +
						   "IU.CREATION_DATE, " + 
						   "IU.LAST_UPDATE_DATE " + 
						   "FROM IDG_USERS IU, XY_VIRTUAL_SERVERS XVS " + 
						   "WHERE LOWER(IU.USERNAME) LIKE " + p_dbcon.getVarcharStmtParam(IDG_USERS.USERNAME) + " " +
						   getEscapeClause() +
						   "AND IU.USER_SERVER = XVS.ID " + 
						   "AND XVS.NAME LIKE " + p_dbcon.getVarcharStmtParam(XY_VIRTUAL_SERVERS.NAME) + " " + 
						   getEscapeClause() + 
						   "AND LOWER(IU.DISPLAY_NAME) LIKE ? " +
						   getEscapeClause() +
						   "AND LOWER(CASE WHEN IU.EMAIL IS NULL THEN ' ' ELSE IU.EMAIL END) LIKE " + p_dbcon.getVarcharStmtParam(IDG_USERS.EMAIL) + " " + 
						   getEscapeClause();				
		
			l_stmt = p_dbcon.prepareStatement(l_sql);
			// Bindings must follow placeholder order: username, virtual server, display name,
			// email. Only the display name goes through setUTF8String.
			l_stmt.setString(1, escapeSingleCharWildcard(p_username.toLowerCase()));
			l_stmt.setString(2, escapeSingleCharWildcard(p_virtualServer));
			((JDBCPreparedStatement)l_stmt).setUTF8String(3, escapeSingleCharWildcard(p_fullName.toLowerCase()));
			l_stmt.setString(4, escapeSingleCharWildcard(p_email.toLowerCase()));
			l_rset = l_stmt.executeQuery();

			// The caller owns the returned wrapper and must close it to release the statement and
			// result set.
			return (p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset));
		}
		catch (SQLException l_sqe)
		{
			try
			{
				if(l_rset != null)
				{
					l_rset.close();
				}
				if(l_stmt != null)
				{
					l_stmt.close();
				}
			}
			catch(SQLException l_sqe2) {}

			throw new InternalException("UserBaseSql:225", l_sqe);
		}
	}
    
    /**
     * Locks the row for p_principalID without really retrieving the user row itself.
     *
     */
    public void lockDBRow(JDBCConnection p_dbcon, int p_principalID) throws InternalException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;

        try
        {
            try
            {
                // UPDLOCK keeps other transactions from taking the same update lock on the row
                // until this transaction ends, while still reading only the key.
                l_stmt = p_dbcon.prepareStatement("SELECT PRINCIPAL_ID FROM IDG_USERS WITH (UPDLOCK) WHERE PRINCIPAL_ID = ? ");
                l_stmt.setInt(1, p_principalID);
                l_rset = l_stmt.executeQuery();
    
                // No row means the user was deleted after the caller found it. This is reported as
                // an InternalException rather than silently locking nothing.
                if(!l_rset.next())
                {
                    throw new InternalException("UserBaseSql:76 -- The User you are attempting to lock no longer exists.  This is usually due to a race condition between two threads.");
                }
            }
            finally
            {
                // The finally block closes resources both on success and when the not-found
                // exception is thrown. Any SQLException from closing is wrapped by the outer
                // catch.
                if(l_rset != null)
                {
				    l_rset.close();
                	l_rset = null;
                }
                
                if(l_stmt != null)
                {
				    l_stmt.close();
				    l_stmt = null;
                }                
            }
        }
        catch(SQLException l_sqe)
        {
            throw new InternalException("UserBaseSql:122", l_sqe);
        }

    }
		
	/** 
	* paging sql
	*/
	protected String getMaxResultsSql(int p_maxResults)
	{
		// For 100 this returns " TOP 100 ". The surrounding spaces let it sit directly between
		// SELECT and the column list.
		return " TOP " + p_maxResults + " ";
	}
	/**
	 * Selects and locks a user row without a username whose principal ID is still referenced by the lookup alias of another principal.
	 */
	protected String getLockForUpdateAsCreateIfAllowedSQL()
	{
		// The first placeholder is the principal to lock. The second is the principal whose own
		// aliases are ignored, so a row is returned only when some other principal's alias still
		// points at it.
		return "SELECT IU.PRINCIPAL_ID " +	
			   "FROM IDG_USERS IU WITH (UPDLOCK) " +
			   "WHERE PRINCIPAL_ID = ? " + 
			   "AND USERNAME IS NULL " +
			   "AND EXISTS (SELECT 1 " + 
			   "            FROM XY_PRINCIPAL_LOOKUP_ALIASES XPLA " + 
			   "            WHERE XPLA.INTERNAL_PRINCIPAL_ID = IU.PRINCIPAL_ID " + 
			   "            AND XPLA.PRINCIPAL_ID != ? ) "; 
	}	
}

/*
 * Handles the SQL Server side of session lookup. getSessionKey finds a principal's unexpired
 * session key and, when a group digest is supplied that differs from the stored one, rewrites the
 * digest. It closes the read resources before any update. getRemoveExpiredSessionStatement
 * supplies the text of a DELETE that purges one stale session per run.
 */
package com.bridelin.security.api.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.storageServer.api.Parameters;
import com.bridelin.util.api.ServletUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

// SessionManagerBaseSql contains the mssql-specific SQL statements for SessionManager functionality
public class SessionManagerBaseSql extends com.bridelin.security.api.sql.SessionManagerBaseSql
{

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/sql/mssql/SessionManagerBaseSql.java#1 $");
    }


    public String getSessionKey(JDBCConnection p_dbcon, int p_principalID, int p_principalImplID, String p_fixGroupDigest) throws InternalException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        // The current GMT time is compared with EXPIRATION_DATE, so only sessions that expire
        // later are found.
        Timestamp l_rightNow = ServletUtil.getGMT();
		long l_idleTimeout = Parameters.getSessionIdleTimeoutSeconds();        

        try
        {
            // NOLOCK reads without shared locks and may see uncommitted rows. When the idle
            // timeout is positive, the parent's idle clause is appended, and the code binds
            // exactly one more parameter for it.
            l_stmt = p_dbcon.prepareStatement("SELECT KEY_VALUE, GROUP_DIGEST " +
            								  "  FROM IDG_SESSIONS WITH (NOLOCK) " +
            								  " WHERE PRINCIPAL_ID = ? " +
            								  " AND PRINCIPAL_IMPL_ID = ? " +
            								  " AND EXPIRATION_DATE > ? " + 
            								  (l_idleTimeout > 0 ? getSessionIdleTimeoutClause() : ""));            
            l_stmt.setInt(1, p_principalID);
            l_stmt.setInt(2, p_principalImplID);
            l_stmt.setTimestamp(3, l_rightNow);
            if(l_idleTimeout > 0)
            {
            	// The idle check receives the current time as epoch milliseconds, unlike parameter
            	// 3, which is a Timestamp.
            	l_stmt.setLong(4, System.currentTimeMillis());
            }
            l_rset = l_stmt.executeQuery();

            JDBCResultSetWrapper l_jdbcResultSet = p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);

            String l_sessionID = null;
            String l_oldGroupDigest = null;
            // Only the first row is read. With no ORDER BY, the database decides which session is
            // returned when several match.
            if(l_jdbcResultSet.next())
            {
                l_sessionID = l_jdbcResultSet.getString(1);
                l_oldGroupDigest = l_jdbcResultSet.getString(2);
            }
            // Each resource is closed and its local set to null. This keeps the catch block from
            // closing them a second time and frees l_stmt for reuse by the update.
            l_jdbcResultSet.close();
            l_jdbcResultSet = null;

            l_rset.close();
            l_rset = null;

            l_stmt.close();
            l_stmt = null;

            // The update runs only when a session was found and the given digest differs from the
            // stored one; a stored NULL counts as different. It rewrites GROUP_DIGEST on every
            // session row of the principal, not just the unexpired one.
            if((l_sessionID != null) && (p_fixGroupDigest != null) && (!p_fixGroupDigest.equals(l_oldGroupDigest)))
            {
                l_stmt = p_dbcon.prepareStatement("UPDATE IDG_SESSIONS " +
                							   "   SET GROUP_DIGEST= ? " +
                							   " WHERE PRINCIPAL_ID= ? " +
                							   " AND PRINCIPAL_IMPL_ID = ? ");
                l_stmt.setString(1, p_fixGroupDigest);
                l_stmt.setInt(2, p_principalID);
                l_stmt.setInt(3, p_principalImplID);
                l_stmt.executeUpdate();
                l_stmt.close();
            }


            return l_sessionID;
        }
        catch(SQLException l_sqe)
        {
            // Errors while closing are swallowed so that the original SQLException is the one
            // reported.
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
            catch(SQLException l_sqe2)
            {
            }

            throw new InternalException("SessionManagerBaseSql:152", l_sqe);
        }
    }
	
    public String getRemoveExpiredSessionStatement()
    {
    	// TOP 1 removes at most one session per execution. A NULL TIMEOUT_DATE is replaced by
    	// Long.MAX_VALUE, which never compares below the first parameter, so such rows are removed
    	// only through EXPIRATION_DATE against the second parameter.
    	return "DELETE FROM IDG_SESSIONS WHERE SESSION_ID IN (SELECT TOP 1 SESSION_ID FROM IDG_SESSIONS WHERE " + 
    		   " CASE WHEN TIMEOUT_DATE IS NULL " +
    				" THEN " + Long.MAX_VALUE + " " +
    				"ELSE TIMEOUT_DATE END < ? OR " +
    		   " EXPIRATION_DATE < ?)";
    }

}

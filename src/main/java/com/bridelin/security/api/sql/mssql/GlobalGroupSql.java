/*
 * Builds and runs a SQL Server search over the global groups of one virtual server, matching
 * lowercased name and description against LIKE patterns. The escape clause and wildcard escaping
 * come from the parent class, and so does jdbcCleanup on failure. On success the statement and
 * result set stay open inside the returned wrapper.
 */
package com.bridelin.security.api.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GlobalGroupSql extends com.bridelin.security.api.sql.GlobalGroupSql
{

    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/sql/mssql/GlobalGroupSql.java#1 $");
    }

    /**
     * Searches the global groups of a virtual server by name and description. A group without a description
     * is matched on its name against the description criteria instead.
     */
    public JDBCResultSetWrapper search(JDBCConnection p_dbcon, String p_nameCriteria, String p_descCriteria, int p_serverID, int p_maxResults) throws InternalException
    {
        PreparedStatement l_stmt = null;
        ResultSet l_rset = null;
        try
        {
			String l_sql = "SELECT ";
            // -1 means no limit on the number of results
            if (p_maxResults != -1)
            {
                // TOP is SQL Server's row limit, so a p_maxResults of 50 yields "SELECT  TOP 50
                // PRINCIPAL_ID, ...". Only -1 leaves the limit out; any other value, including 0,
                // is written into the SQL as given.
                l_sql += " TOP " + p_maxResults + " ";
            }        
            // COALESCE turns a NULL description into an empty string, so NULL and empty
            // descriptions both take the fallback branch. There the group name is tested against
            // the description pattern. Because of this, a description filter such as '%' still
            // returns groups that have no description.
            l_sql += " PRINCIPAL_ID, GROUP_NAME, DESCRIPTION " +
                "FROM IDG_GLOBAL_GROUPS " +
                "WHERE LOWER(GROUP_NAME) LIKE ? " +
                getEscapeClause() +
				"AND " +
				"(LOWER(DESCRIPTION) LIKE ? " + 
				getEscapeClause() + 
				"OR (COALESCE(DESCRIPTION, '') = '' AND LOWER(GROUP_NAME) LIKE ? " +
				getEscapeClause() + ")) " +
				"AND " +
                "VIRTUAL_SERVER = ? " +
                "ORDER BY GROUP_NAME ";

            l_stmt = p_dbcon.prepareStatement(l_sql);
            // Both criteria are lowercased to match the LOWER() calls on the columns. A null
            // criterion throws NullPointerException here.
            String l_nameValue = escapeSingleCharWildcard(p_nameCriteria.toLowerCase());
            String l_descValue = escapeSingleCharWildcard(p_descCriteria.toLowerCase());
            ((JDBCPreparedStatement)l_stmt).setUTF8String(1, l_nameValue);
            ((JDBCPreparedStatement)l_stmt).setUTF8String(2, l_descValue);
            ((JDBCPreparedStatement)l_stmt).setUTF8String(3, l_descValue);
            l_stmt.setInt(4, p_serverID);
            l_rset = l_stmt.executeQuery();

            // The wrapper takes ownership of the open statement and result set, so the caller must
            // close it.
            return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
        }
        catch(SQLException l_sqe)
        {
            // Resources are released only on failure; the SQLException is then wrapped.
            jdbcCleanup(l_stmt, l_rset);
            throw new InternalException("GlobalGroupSql:123", l_sqe);
        }
    }
}

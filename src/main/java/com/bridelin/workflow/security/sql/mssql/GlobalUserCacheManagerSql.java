package com.bridelin.workflow.security.sql.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.storageServer.tables.XY_CACHED_PRINCIPALS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class GlobalUserCacheManagerSql extends com.bridelin.workflow.security.sql.GlobalUserCacheManagerSql
{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/security/sql/mssql/GlobalUserCacheManagerSql.java#1 $");
    }

    /**
     * This method will determine if the specified principal has a cached entry that matches
     * the group digest argument.
     * @param p_conDB Database connection object.
     * @param p_iPrincipalID Principal ID.
     * @param p_strGroupDigest Group digest.
     * @return true if the cache was current
     * @see XY_CACHED_PRINCIPALS#DIGEST
     */
    public boolean isCacheCurrent(JDBCConnection p_conDB, int p_iPrincipalID, String p_strGroupDigest) throws InternalException
    {
        try
        {
            PreparedStatement   l_statementSelect   = null;
            ResultSet           l_setSelect         = null;

            try
            {
                //look for a row with the specified principal and digest
                l_statementSelect = p_conDB.prepareStatement("SELECT top 1 1 FROM XY_CACHED_PRINCIPALS WHERE PRINCIPAL_ID = ? AND DIGEST = " + p_conDB.getVarcharStmtParam(XY_CACHED_PRINCIPALS.DIGEST));
                l_statementSelect.setInt(1, p_iPrincipalID);
                l_statementSelect.setString(2, p_strGroupDigest);
                l_setSelect = l_statementSelect.executeQuery();

                // A row exists only when the principal's cached digest equals the argument; no
                // cache entry and a differing digest both give false.
                return l_setSelect.next();
            }
            finally
            {
                // The result set is closed before its statement, inside finally so this also runs
                // when the query throws.
                if(l_setSelect != null)
                {
                    l_setSelect.close();
                }
                if(l_statementSelect != null)
                {
                    l_statementSelect.close();
                }
            }
        }
        catch(SQLException ex)
        {
            // SQL errors reach callers only as InternalException.
            throw new InternalException("GlobalUserCacheManagerSql:68", ex);
        }
    }
}

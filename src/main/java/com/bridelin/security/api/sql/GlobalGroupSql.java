package com.bridelin.security.api.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of global groups, written for each database.
 */
public abstract class GlobalGroupSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/security/api/sql/GlobalGroupSql.java#1 $");
		}

	/**
	 * @return the groups of the virtual server matching the name and description patterns
	 */
	public abstract JDBCResultSetWrapper search(JDBCConnection p_dbcon, String p_nameCriteria, String p_descCriteria, int p_serverID, int p_maxResults) throws InternalException;

	/**
	 * @return the ESCAPE clause that makes \ quote the LIKE wildcards
	 */
	protected String getEscapeClause()
		{
		return "ESCAPE '\\' ";
		}

	/**
	 * @return p_pattern with the escape character and _ quoted, so only % stays a wildcard
	 */
	protected String escapeSingleCharWildcard(String p_pattern)
		{
		return p_pattern.replace("\\", "\\\\").replace("_", "\\_");
		}

	/**
	 * Closes the result set and the statement, either of which may be null; close errors are
	 * dropped so the caller reports its own.
	 */
	protected void jdbcCleanup(PreparedStatement p_stmt, ResultSet p_rset)
		{
		try
			{
			if(p_rset != null) p_rset.close();
			}
		catch(SQLException l_sqe)
			{
			}
		try
			{
			if(p_stmt != null) p_stmt.close();
			}
		catch(SQLException l_sqe)
			{
			}
		}
	}

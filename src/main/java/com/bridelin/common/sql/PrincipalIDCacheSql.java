package com.bridelin.common.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.storageServer.tables.XYF_PRINCIPAL_LOOKUP_ALIASES;
import com.bridelin.storageServer.tables.XY_PRINCIPAL_LOOKUP_ALIASES;
import com.bridelin.storageServer.tables.XY_USER_MATCH_INFO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of the principal id cache, written for each database.
 */
public abstract class PrincipalIDCacheSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/sql/PrincipalIDCacheSql.java#1 $");
		}

	/** prefix of the PRINCIPAL_ID of an alias whose principal was deleted */
	public static final String DELETED = "DELETED:";

	/** most alias rows read by one getLookupAliasRecordsToProcess call */
	public static final int LOOKUP_ALIAS_RESULT_SET_BATCH_SIZE = 500;

	/** the table only the global schema has; user matching records its principals there */
	private static final String GLOBAL_SCHEMA_TABLE = XY_USER_MATCH_INFO.getInstance().getName();

	/**
	 * @return up to LOOKUP_ALIAS_RESULT_SET_BATCH_SIZE aliases with an internal id above
	 * p_lastInternalIDProcessed
	 */
	public abstract JDBCResultSetWrapper getLookupAliasRecordsToProcess(JDBCConnection p_dbcon, int p_lastInternalIDProcessed) throws InternalException;

	/**
	 * @return the limit clause of the batch query
	 */
	protected abstract String getLimitString();

	/**
	 * @return the name of the alias table in the schema p_dbcon is connected to
	 */
	protected String getAliasTableName(JDBCConnection p_dbcon) throws InternalException
		{
		return isGlobalSchemaCon(p_dbcon) ? XY_PRINCIPAL_LOOKUP_ALIASES.getInstance().getName() : XYF_PRINCIPAL_LOOKUP_ALIASES.getInstance().getName();
		}

	/**
	 * @return true when p_dbcon is connected to the global schema, told by its user match table
	 */
	protected boolean isGlobalSchemaCon(JDBCConnection p_dbcon) throws InternalException
		{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			try
				{
				l_stmt = p_dbcon.prepareStatement("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = ?");
				l_stmt.setString(1, GLOBAL_SCHEMA_TABLE);
				l_rset = l_stmt.executeQuery();
				return l_rset.next();
				}
			finally
				{
				if(l_rset != null) l_rset.close();
				if(l_stmt != null) l_stmt.close();
				}
			}
		catch(SQLException l_sqe)
			{
			throw new InternalException("PrincipalIDCacheSql:78", l_sqe);
			}
		}
	}

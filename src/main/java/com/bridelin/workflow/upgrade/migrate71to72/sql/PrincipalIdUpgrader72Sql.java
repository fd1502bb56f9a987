package com.bridelin.workflow.upgrade.migrate71to72.sql;

import com.bridelin.common.api.ClassVersionCache;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/**
 * The SQL of the 7.1 to 7.2 migration of principal ids; each database supplies its own.
 */
public abstract class PrincipalIdUpgrader72Sql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/upgrade/migrate71to72/sql/PrincipalIdUpgrader72Sql.java#1 $");
		}

	/**
	 * @return whether the database holds an object of this name
	 */
	public abstract boolean tableExists(String p_tableName, Connection p_dbcon) throws SQLException;

	/**
	 * @return the operator that joins two strings in SQL
	 */
	protected abstract String getStringConcatOp();

	/**
	 * Puts p_prefix in front of each of p_principalIds held in column p_columnName of table
	 * p_tableName. A table that does not exist is skipped.
	 *
	 * @return the number of rows changed
	 */
	public int prefixPrincipalIds(String p_tableName, String p_columnName, String p_prefix, List<String> p_principalIds, Connection p_dbcon) throws SQLException
		{
		if (!tableExists(p_tableName, p_dbcon))
			{
			return 0;
			}
		PreparedStatement l_stmt = p_dbcon.prepareStatement("UPDATE " + p_tableName + " SET " + p_columnName + " = ? "
				+ getStringConcatOp() + " " + p_columnName + " WHERE " + p_columnName + " = ?");
		try
			{
			int l_updated = 0;
			for (String l_id : p_principalIds)
				{
				l_stmt.setString(1, p_prefix);
				l_stmt.setString(2, l_id);
				l_updated += l_stmt.executeUpdate();
				}
			return l_updated;
			}
		finally
			{
			l_stmt.close();
			}
		}
	}

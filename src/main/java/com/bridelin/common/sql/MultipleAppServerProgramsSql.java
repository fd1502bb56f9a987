package com.bridelin.common.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL that lets one application server at a time run a program, written for each database.
 */
public abstract class MultipleAppServerProgramsSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/sql/MultipleAppServerProgramsSql.java#1 $");
		}

	/**
	 * @return the statement that selects and locks the row of the program bound at 1
	 */
	protected abstract String getLockingSql(JDBCConnection p_dbcon) throws SQLException;

	/**
	 * Locks the row of the program in XY_PROGRAMS until the transaction on p_dbcon ends.
	 *
	 * @return false when the program has no row, so nothing was locked
	 */
	public boolean lockProgram(JDBCConnection p_dbcon, String p_programName) throws InternalException
		{
		PreparedStatement l_stmt = null;
		ResultSet l_rset = null;
		try
			{
			try
				{
				l_stmt = p_dbcon.prepareStatement(getLockingSql(p_dbcon));
				l_stmt.setString(1, p_programName);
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
			throw new InternalException("MultipleAppServerProgramsSql:52", l_sqe);
			}
		}
	}

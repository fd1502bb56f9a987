package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The SQL of the thread that folds committed size offsets into directory sizes.
 */
public abstract class DirectorySizeManagerThreadSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/DirectorySizeManagerThreadSql.java#1 $");
		}

	/**
	 * @return the SQL selecting a committed offset row: OFFSET_ID, FILE_ID, FILE_SIZE
	 */
	protected abstract String getCheckStatement();

	/**
	 * @return a committed size offset row waiting to be applied, or no row
	 */
	public JDBCResultSetWrapper getCommittedOffset(JDBCConnection p_dbcon) throws InternalException
		{
		PreparedStatement l_stmt = null;
		try
			{
			l_stmt = p_dbcon.prepareStatement(getCheckStatement());
			ResultSet l_rset = l_stmt.executeQuery();
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			}
		catch (SQLException l_se)
			{
			try
				{
				if (l_stmt != null) l_stmt.close();
				}
			catch (SQLException l_se2) {}
			throw new InternalException("DirectorySizeManagerThreadSql:50", l_se);
			}
		}
	}

package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCPreparedStatement;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.fileSystem.QueryRange;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The SQL of directory entries (XYF_FILES XF joined to XYF_URLS XU).
 */
public abstract class DirectoryEntrySql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/DirectoryEntrySql.java#1 $");
		}

	public abstract void lockDBRow(JDBCConnection p_dbcon, int p_fileID, String p_expectedFilePath) throws InternalException;

	public abstract JDBCResultSetWrapper getDirectoryEntryWithRevisionFromFullPath(JDBCConnection p_dbcon, int p_virtualServer, String p_href, String p_rootDir, String p_secondLevelDir, int p_revision, int p_accessingUserPrincipalID) throws InternalException;

	/**
	 * @return the directory-entry query; its first marker is the principal of USER_PERMISSIONS
	 */
	public abstract String createDirEntQuerySql(int p_type, Vector p_inlineViews, String p_from, String p_where, String p_orderBy, boolean p_lockDBRow, QueryRange p_range, boolean p_fromRoot);

	public abstract String getDepthAndFullPathWhere(int p_depth, String p_fullPath);

	public abstract void getDepthAndFullPathBinds(int p_depth, Vector p_binds, int p_virtualServer, String p_href) throws InternalException;

	public abstract void getQueryRangeBinds(QueryRange p_range, Vector p_binds);

	/**
	 * @return p_sql (a count) joined to the principal's digest; its own marker follows those of p_sql
	 */
	protected abstract String getNumberReadableImmediateChildrenSql(String p_sql);

	/**
	 * Appends the tables of the directory-entry query: XU joined to XF (with p_lockHint), the
	 * indexed-property view XFIP, then p_from. Each of p_inlineViews is a SELECT of FILE_ID and the
	 * XFIP columns; without one, XFIP is an empty view and its columns are null.
	 */
	protected void getCreateDirectoryEntrySqlFromClause(StringBuffer p_sql, String p_from, Vector p_inlineViews, String p_lockHint)
		{
		p_sql.append(" XYF_URLS XU INNER JOIN XYF_FILES XF ").append(p_lockHint).append(" ON XU.FILE_ID = XF.FILE_ID ");
		p_sql.append(" LEFT OUTER JOIN ( ");
		if (p_inlineViews == null || p_inlineViews.isEmpty())
			{
			p_sql.append("SELECT XF0.FILE_ID");
			for (String l_kind : new String[] {"STRING", "LONG", "TIMESTAMP", "DISPLAY", "BIG_DECIMAL"})
				{
				for (int i = 1; i <= 5; i++)
					p_sql.append(", NULL AS ").append(l_kind).append(i);
				}
			p_sql.append(" FROM XYF_FILES XF0 WHERE 1 = 0");
			}
		else
			{
			for (int i = 0; i < p_inlineViews.size(); i++)
				{
				if (i > 0)
					p_sql.append(" UNION ALL ");
				p_sql.append(p_inlineViews.elementAt(i));
				}
			}
		p_sql.append(" ) XFIP ON XFIP.FILE_ID = XF.FILE_ID ");
		if (p_from != null)
			p_sql.append(p_from);
		}

	/**
	 * Runs the directory-entry query. Binds: p_principalID first, then p_binds (an Integer as an
	 * int, a BigDecimal as a decimal, a one-element String[] as a Unicode string), then those of p_range. The caller owns the
	 * returned wrapper.
	 */
	public JDBCResultSetWrapper queryDirectoryEntries(JDBCConnection p_dbcon, int p_principalID, int p_type, Vector p_inlineViews,
		String p_from, String p_where, Vector p_binds, String p_orderBy, boolean p_lockDBRow, QueryRange p_range, boolean p_fromRoot)
		throws InternalException
		{
		Vector l_binds = new Vector(p_binds);
		getQueryRangeBinds(p_range, l_binds);
		PreparedStatement l_stmt = null;
		try
			{
			if (p_lockDBRow)
				p_dbcon.setNeedToCommit(true);
			l_stmt = p_dbcon.prepareStatement(createDirEntQuerySql(p_type, p_inlineViews, p_from, p_where, p_orderBy, p_lockDBRow, p_range, p_fromRoot));
			l_stmt.setInt(1, p_principalID);
			for (int i = 0; i < l_binds.size(); i++)
				{
				Object l_bind = l_binds.elementAt(i);
				if (l_bind instanceof Integer)
					l_stmt.setInt(i + 2, ((Integer) l_bind).intValue());
				else if (l_bind instanceof BigDecimal)
					l_stmt.setBigDecimal(i + 2, (BigDecimal) l_bind);
				else if (l_bind instanceof String[] && ((String[]) l_bind).length == 1)
					((JDBCPreparedStatement) l_stmt).setUTF8String(i + 2, ((String[]) l_bind)[0]);
				else
					throw new InternalException("DirectoryEntrySql:105 Unhandled bind object: " + l_bind);
				}
			ResultSet l_rset = l_stmt.executeQuery();
			return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_rset);
			}
		catch (SQLException | InternalException l_e)
			{
			try
				{
				if (l_stmt != null) l_stmt.close();
				}
			catch (SQLException l_se2) {}
			if (l_e instanceof InternalException)
				throw (InternalException) l_e;
			throw new InternalException("DirectoryEntrySql:115", l_e);
			}
		}

	/**
	 * @return one row: the number of children of directory p_parentID (0 the root) on the virtual
	 * server that p_principalID may read, and the principal's digest. The caller owns the wrapper.
	 */
	public JDBCResultSetWrapper getNumberReadableImmediateChildren(JDBCConnection p_dbcon, int p_virtualServer, int p_parentID, int p_principalID)
		throws InternalException
		{
		PreparedStatement l_stmt = null;
		try
			{
			l_stmt = p_dbcon.prepareStatement(getNumberReadableImmediateChildrenSql(
				"SELECT COUNT(*) AS NUMBER_CHILDREN FROM XYF_URLS XU WHERE XU.PARENT_ID = ? AND XU.VIRTUAL_SERVER = ? "
				+ "AND EXISTS (SELECT XEA.FILE_ID FROM XYF_ENTRY_ACLS XEA INNER JOIN XYF_CACHED_PRINCIPALS XCP "
				+ "ON XEA.PRINCIPAL_ID = XCP.ALT_PRINCIPAL_ID WHERE XCP.PRINCIPAL_ID = ? AND XEA.FILE_ID = XU.FILE_ID "
				+ "AND XEA.READ_FLAG = 'Y') "));
			l_stmt.setInt(1, p_parentID);
			l_stmt.setInt(2, p_virtualServer);
			l_stmt.setInt(3, p_principalID);
			l_stmt.setInt(4, p_principalID);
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
			throw new InternalException("DirectoryEntrySql:145", l_se);
			}
		}
	}

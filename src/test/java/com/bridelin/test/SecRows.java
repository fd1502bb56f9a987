package com.bridelin.test;

import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** Row making and reading for the security, cache, lock, notification and log tests. */
final class SecRows
	{
	/** Runs p_sql with p_params bound in order (timestamps as GMT) and commits. */
	static void exec(JDBCConnection p_dbcon, String p_sql, Object... p_params) throws Exception
		{
		PreparedStatement l_stmt = bind(p_dbcon, p_sql, p_params);
		l_stmt.execute();
		l_stmt.close();
		p_dbcon.commit();
		}

	/** @return the first column of the rows p_sql selects */
	static List<String> query(JDBCConnection p_dbcon, String p_sql, Object... p_params) throws Exception
		{
		PreparedStatement l_stmt = bind(p_dbcon, p_sql, p_params);
		return column(p_dbcon.getJDBCResultSetWrapper(l_stmt, l_stmt.executeQuery()), 1);
		}

	private static PreparedStatement bind(JDBCConnection p_dbcon, String p_sql, Object... p_params) throws Exception
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
		for(int i = 0; i < p_params.length; i++)
			{
			if(p_params[i] instanceof Timestamp)
				l_stmt.setTimestamp(i + 1, (Timestamp)p_params[i]);
			else
				l_stmt.setObject(i + 1, p_params[i]);
			}
		return l_stmt;
		}

	/** @return column p_column of every row, sorted, and closes the wrapper */
	static List<String> sorted(JDBCResultSetWrapper p_rows, int p_column) throws Exception
		{
		List<String> l_values = column(p_rows, p_column);
		l_values.sort(null);
		return l_values;
		}

	/** @return column p_column of every row, and closes the wrapper */
	static List<String> column(JDBCResultSetWrapper p_rows, int p_column) throws Exception
		{
		List<String> l_values = new ArrayList<String>();
		while(p_rows.next())
			l_values.add(p_rows.getResultSet().getString(p_column));
		p_rows.close();
		return l_values;
		}

	static Timestamp ago(long p_millis)
		{
		return new Timestamp(System.currentTimeMillis() - p_millis);
		}
	}

package com.bridelin.workflow.jetengine;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the text of a statement built in pieces together with the values bound to its
 * markers, in marker order.
 */
public class StatementBuilder
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/StatementBuilder.java#1 $");
		}

	private final StringBuilder m_sql = new StringBuilder();
	private final List<Object> m_binds = new ArrayList<Object>();

	public void appendSql(String p_sql)
		{
		m_sql.append(p_sql);
		}

	/**
	 * Adds the value of the next ? marker of the text.
	 */
	public void addBind(Object p_value)
		{
		m_binds.add(p_value);
		}

	/**
	 * @return the statement prepared on p_dbcon with every value bound
	 */
	public PreparedStatement prepareStatement(JDBCConnection p_dbcon) throws SQLException
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(m_sql.toString());
		try
			{
			for (int i = 0; i < m_binds.size(); i++)
				{
				l_stmt.setObject(i + 1, m_binds.get(i));
				}
			}
		catch (SQLException l_sqe)
			{
			l_stmt.close();
			throw l_sqe;
			}
		return l_stmt;
		}
	}

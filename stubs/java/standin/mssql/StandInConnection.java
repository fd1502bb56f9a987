// Stand-in for Microsoft SQL Server used in tests, written for this project: the connection hands
// statements on to H2 and keeps the session state SQL Server would (cursors, DDL to undo, the isolation level).
package standin.mssql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class StandInConnection implements InvocationHandler
	{
	final Connection m_h2;
	final StandInDriver.Db m_db;
	/** Declared cursors' queries, and the rows of the open ones. */
	final Map<String, PreparedStatement> m_cursors = new HashMap<String, PreparedStatement>();
	final Map<String, ResultSet> m_open = new HashMap<String, ResultSet>();
	/** What undoes the DDL of the open transaction (tables created, columns dropped), which SQL
	 * Server's rollback undoes and H2's does not. */
	final List<String> m_undo = new ArrayList<String>();
	/** An isolation level set during a transaction: SQL Server's driver commits nothing for it, H2
	 * would, so it reaches H2 when the transaction ends. */
	Integer m_isolation;
	Connection m_proxy;

	private StandInConnection(Connection p_h2, StandInDriver.Db p_db)
		{
		m_h2 = p_h2;
		m_db = p_db;
		}

	static Connection wrap(Connection p_h2, StandInDriver.Db p_db)
		{
		StandInConnection l_con = new StandInConnection(p_h2, p_db);
		l_con.m_proxy = (Connection) Proxy.newProxyInstance(StandInConnection.class.getClassLoader(), new Class<?>[] {Connection.class}, l_con);
		return l_con.m_proxy;
		}

	public Object invoke(Object p_proxy, Method p_method, Object[] p_args) throws Throwable
		{
		switch (p_method.getName())
			{
			case "createStatement":
				return StandInStatement.wrap(this, Statement.class, null);
			case "prepareStatement":
				return StandInStatement.wrap(this, PreparedStatement.class, SqlRewrite.parse((String) p_args[0], m_db));
			case "prepareCall":
				return StandInStatement.wrap(this, CallableStatement.class, SqlRewrite.parse((String) p_args[0], m_db));
			case "equals":
				return p_proxy == p_args[0];
			case "hashCode":
				return System.identityHashCode(p_proxy);
			case "setTransactionIsolation":
				if (!m_h2.getAutoCommit())
					{
					m_isolation = (Integer) p_args[0];
					return null;
					}
				break;
			case "getTransactionIsolation":
				if (m_isolation != null)
					{
					return m_isolation;
					}
				break;
			case "commit":
				m_h2.commit();
				m_undo.clear();
				endTransaction();
				return null;
			case "rollback":
				if (p_args == null)
					{
					m_h2.rollback();
					try (Statement l_stmt = m_h2.createStatement())
						{
						for (int i = m_undo.size() - 1; i >= 0; i--)
							{
							l_stmt.execute(m_undo.get(i));
							}
						}
					m_undo.clear();
					endTransaction();
					return null;
					}
				break;
			default:
				break;
			}
		try
			{
			return p_method.invoke(m_h2, p_args);
			}
		catch (InvocationTargetException l_e)
			{
			throw l_e.getCause();
			}
		}

	private void endTransaction() throws SQLException
		{
		if (m_isolation != null)
			{
			m_h2.setTransactionIsolation(m_isolation);
			m_isolation = null;
			}
		}

	PreparedStatement cursor(String p_name) throws SQLException
		{
		if (!m_cursors.containsKey(p_name))
			{
			throw new SQLException("A cursor with the name '" + p_name + "' does not exist.", "34000", 16916);
			}
		return m_cursors.get(p_name);
		}

	ResultSet open(String p_name) throws SQLException
		{
		cursor(p_name);
		if (!m_open.containsKey(p_name))
			{
			throw new SQLException("The cursor is not open.", "24000", 16917);
			}
		return m_open.get(p_name);
		}
	}

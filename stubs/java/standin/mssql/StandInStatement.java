// Stand-in for Microsoft SQL Server used in tests, written for this project: a statement runs its
// parts on H2, binding each H2 marker to the caller's parameter, and emulates what H2 lacks.
package standin.mssql;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.SimpleResultSet;

import standin.mssql.SqlRewrite.Part;

/**
 * Runs the parts from SqlRewrite on H2 for one proxied Statement, PreparedStatement or
 * CallableStatement. Parameter setters are recorded by caller index and replayed on each part's H2
 * statement when it runs. Results are collected into a list that getResultSet, getUpdateCount and
 * getMoreResults walk through. Cursor, procedure, grant, rename and identity parts are emulated
 * using the connection's shared maps.
 */
final class StandInStatement implements InvocationHandler
	{
	private static final Pattern CREATE_TABLE = Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+(\\w+).*");
	private static final Pattern DROP_COLUMN = Pattern.compile("(?is)\\s*ALTER\\s+TABLE\\s+(\\w+)\\s+DROP\\s+COLUMN\\s+(\\w+)\\s*");

	private final StandInConnection m_con;
	private final Statement m_base;
	private final List<Part> m_parts;
	/** Caller parameter index to the setter called and its arguments. */
	private final Map<Integer, Object[]> m_binds = new HashMap<Integer, Object[]>();
	private final Map<Part, PreparedStatement> m_prepared = new IdentityHashMap<Part, PreparedStatement>();
	private final Map<Part, List<Part>> m_calls = new IdentityHashMap<Part, List<Part>>();
	private final List<Object> m_results = new ArrayList<Object>();
	private int m_current;

	private StandInStatement(StandInConnection p_con, List<Part> p_parts) throws SQLException
		{
		m_con = p_con;
		m_parts = p_parts;
		m_base = p_con.m_h2.createStatement();
		}

	static Object wrap(StandInConnection p_con, Class<?> p_type, List<Part> p_parts) throws SQLException
		{
		return Proxy.newProxyInstance(StandInStatement.class.getClassLoader(), new Class<?>[] {p_type}, new StandInStatement(p_con, p_parts));
		}

	public Object invoke(Object p_proxy, Method p_method, Object[] p_args) throws Throwable
		{
		String l_name = p_method.getName();
		try
			{
			switch (l_name)
				{
				case "execute":
				case "executeQuery":
				case "executeUpdate":
					if (p_args != null && p_args[0] instanceof String)
						{
						close();
						}
					m_results.clear();
					for (Part l_part : p_args != null && p_args[0] instanceof String ? SqlRewrite.parse((String) p_args[0], m_con.m_db) : m_parts)
						{
						execute(l_part);
						}
					// As SQL Server's driver: executeQuery gives the first result set, executeUpdate the first count.
					for (m_current = 0; m_current < m_results.size(); m_current++)
						{
						Object l_result = m_results.get(m_current);
						if (l_name.equals("executeQuery") ? l_result instanceof ResultSet : !l_name.equals("executeUpdate") || l_result instanceof Integer)
							{
							return l_name.equals("execute") ? l_result instanceof ResultSet : l_result;
							}
						}
					if (l_name.equals("executeQuery"))
						{
						throw new SQLException("The statement did not return a result set.");
						}
					return l_name.equals("execute") ? (Object) Boolean.FALSE : Integer.valueOf(0);
				case "getResultSet":
					return current() instanceof ResultSet ? current() : null;
				case "getUpdateCount":
					return current() instanceof Integer ? current() : Integer.valueOf(-1);
				// The current result set is left open here, unlike JDBC's getMoreResults, which
				// closes it before moving to the next result.
				case "getMoreResults":
					m_current++;
					return current() instanceof ResultSet;
				case "clearParameters":
					m_binds.clear();
					return null;
				case "getConnection":
					return m_con.m_proxy;
				case "equals":
					return p_proxy == p_args[0];
				case "hashCode":
					return System.identityHashCode(p_proxy);
				case "close":
					close();
					m_base.close();
					return null;
				default:
					if (l_name.startsWith("set") && p_args != null && p_args.length > 1 && p_method.getParameterTypes()[0] == int.class
							&& p_method.getDeclaringClass() != Statement.class)
						{
						m_binds.put((Integer) p_args[0], new Object[] {p_method, p_args.clone()});
						return null;
						}
					return p_method.invoke(p_method.getDeclaringClass().isInstance(m_base) ? m_base : prepared(m_parts.get(0)), p_args);
				}
			}
		catch (InvocationTargetException l_e)
			{
			throw l_e.getCause();
			}
		}

	private Object current()
		{
		return m_current < m_results.size() ? m_results.get(m_current) : null;
		}

	private void close() throws SQLException
		{
		for (PreparedStatement l_stmt : m_prepared.values())
			{
			l_stmt.close();
			}
		m_prepared.clear();
		m_calls.clear();
		}

	/** The H2 statement of p_part, each marker bound to the caller's value for it. */
	private PreparedStatement prepared(Part p_part) throws Exception
		{
		PreparedStatement l_stmt = m_prepared.get(p_part);
		if (l_stmt == null)
			{
			l_stmt = m_con.m_h2.prepareStatement(p_part.m_text);
			m_prepared.put(p_part, l_stmt);
			}
		for (int i = 0; i < p_part.m_map.length; i++)
			{
			Object[] l_bind = m_binds.get(p_part.m_map[i]);
			if (l_bind != null)
				{
				Object[] l_args = ((Object[]) l_bind[1]).clone();
				l_args[0] = i + 1;
				((Method) l_bind[0]).invoke(l_stmt, l_args);
				}
			}
		return l_stmt;
		}

	private void execute(Part p_part) throws Exception
		{
		StandInDriver.Db l_db = m_con.m_db;
		StandInDriver.Proc l_proc = l_db.m_procs.get(String.valueOf(p_part.m_text));
		switch (p_part.m_kind)
			{
			case "SQL":
				String l_undo = undo(p_part.m_text);
				try
					{
					PreparedStatement l_stmt = prepared(p_part);
					m_results.add(l_stmt.execute() ? l_stmt.getResultSet() : (Object) Integer.valueOf(l_stmt.getUpdateCount()));
					}
				catch (SQLException l_e)
					{
					throw mapError(l_e, p_part.m_text);
					}
				if (l_undo != null && !m_con.m_h2.getAutoCommit())
					{
					m_con.m_undo.add(l_undo);
					}
				break;
			case "DECLARE":
				if (m_con.m_cursors.containsKey(p_part.m_args[0]))
					{
					throw new SQLException("A cursor with the name '" + p_part.m_args[0] + "' already exists.", "34000", 16915);
					}
				m_con.m_cursors.put(p_part.m_args[0], prepared(p_part));
				m_prepared.remove(p_part);
				break;
			case "OPEN":
				m_con.m_open.put(p_part.m_text, m_con.cursor(p_part.m_text).executeQuery());
				break;
			case "FETCH":
				// One row per FETCH; an empty result once the rows are used up.
				ResultSet l_open = m_con.open(p_part.m_text);
				ResultSetMetaData l_meta = l_open.getMetaData();
				SimpleResultSet l_row = new SimpleResultSet();
				Object[] l_values = new Object[l_meta.getColumnCount()];
				boolean l_found = l_open.next();
				for (int i = 1; i <= l_values.length; i++)
					{
					l_row.addColumn(l_meta.getColumnLabel(i), l_meta.getColumnType(i), l_meta.getPrecision(i), l_meta.getScale(i));
					l_values[i - 1] = l_found ? l_open.getObject(i) : null;
					}
				if (l_found)
					{
					l_row.addRow(l_values);
					}
				m_results.add(l_row);
				break;
			case "CLOSE":
				m_con.open(p_part.m_text).close();
				m_con.m_open.remove(p_part.m_text);
				break;
			case "DEALLOCATE":
				m_con.cursor(p_part.m_text).close();
				m_con.m_cursors.remove(p_part.m_text);
				m_con.m_open.remove(p_part.m_text);
				break;
			case "PROC":
				// Arguments: the body, then name and type of each @parameter.
				String[] l_args = p_part.m_args, l_params = new String[l_args.length / 2], l_types = new String[l_params.length];
				for (int i = 0; i < l_params.length; i++)
					{
					l_params[i] = l_args[1 + 2 * i];
					l_types[i] = l_args[2 + 2 * i];
					}
				if (l_db.m_procs.putIfAbsent(p_part.m_text, new StandInDriver.Proc(l_params, l_types, l_args[0])) != null)
					{
					throw new SQLException("There is already an object named '" + p_part.m_text + "' in the database.", "42S01", 2714);
					}
				break;
			case "DROP":
				if (l_db.m_procs.remove(p_part.m_text) == null)
					{
					throw new SQLException("Cannot drop the procedure '" + p_part.m_text + "', because it does not exist.", "42000", 3701);
					}
				break;
			// This only checks that the procedure and the user exist and records no permission,
			// unlike SQL Server, which grants EXECUTE on the procedure to that user.
			case "GRANT":
				try (ResultSet l_rset = m_base.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.USERS WHERE USER_NAME = '" + p_part.m_args[0] + "'"))
					{
					if (l_proc == null || l_rset.next() && l_rset.getInt(1) == 0)
						{
						throw new SQLException("Cannot find the object '" + p_part.m_text + "' or user '" + p_part.m_args[0] + "'.", "42000", 15151);
						}
					}
				break;
			case "CALL":
				if (l_proc == null)
					{
					throw new SQLException("Could not find stored procedure '" + p_part.m_text + "'.", "42000", 2812);
					}
				for (Part l_part : m_calls.computeIfAbsent(p_part, p -> SqlRewrite.call(l_proc, p.m_args, l_db)))
					{
					execute(l_part);
					}
				break;
			case "RENAME":
				// sp_rename 'old', 'new' renames a table; sp_rename 't.[old]', 'new', 'INDEX' an index.
				String l_old = p_part.m_args[0].replaceAll("[\\[\\]]", ""), l_new = p_part.m_args[1];
				if (p_part.m_args.length < 3)
					{
					m_base.execute("ALTER TABLE " + l_old + " RENAME TO " + l_new);
					break;
					}
				int l_dot = l_old.lastIndexOf('.');
				try
					{
					m_base.execute("ALTER INDEX " + l_old.substring(l_dot + 1) + " RENAME TO " + l_new);
					}
				catch (SQLException l_e)
					{
					// A primary key is a constraint in H2, an index in SQL Server.
					m_base.execute("ALTER TABLE " + l_old.substring(0, l_dot) + " RENAME CONSTRAINT " + l_old.substring(l_dot + 1) + " TO " + l_new);
					}
				break;
			case "IDENTITY_OFF":
				// SQL Server moves the identity past the highest value inserted explicitly.
				String l_column = null;
				long l_next = 0;
				try (ResultSet l_rset = m_base.executeQuery("SELECT COLUMN_NAME, IDENTITY_BASE FROM INFORMATION_SCHEMA.COLUMNS"
						+ " WHERE IS_IDENTITY = 'YES' AND TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = UPPER('" + p_part.m_text + "')"))
					{
					if (l_rset.next())
						{
						l_column = l_rset.getString(1);
						l_next = l_rset.getLong(2);
						}
					}
				if (l_column != null)
					{
					try (ResultSet l_rset = m_base.executeQuery("SELECT MAX(" + l_column + ") + 1 FROM " + p_part.m_text))
						{
						if (l_rset.next() && l_rset.getLong(1) > l_next)
							{
							m_base.execute("ALTER TABLE " + p_part.m_text + " ALTER COLUMN " + l_column + " RESTART WITH " + l_rset.getLong(1));
							}
						}
					}
				break;
			default:
				break;
			}
		}

	/** What undoes the DDL p_sql: dropping the table it creates, or adding back the column it drops
	 * (of an empty table) with its type; null for other statements. */
	private String undo(String p_sql) throws SQLException
		{
		Matcher l_m = CREATE_TABLE.matcher(p_sql);
		if (l_m.matches())
			{
			return "DROP TABLE IF EXISTS " + l_m.group(1);
			}
		if (!(l_m = DROP_COLUMN.matcher(p_sql)).matches())
			{
			return null;
			}
		// The column that is added back comes back empty and without any default, whereas SQL
		// Server's rollback restores its values too.
		try (ResultSet l_rset = m_base.executeQuery("SELECT DATA_TYPE, CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE, IS_NULLABLE"
				+ " FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_NAME = UPPER('" + l_m.group(1)
				+ "') AND COLUMN_NAME = UPPER('" + l_m.group(2) + "')"))
			{
			if (!l_rset.next())
				{
				return null;
				}
			String l_type = l_rset.getString(1);
			String l_size = l_type.matches("NUMERIC|DECIMAL") ? "(" + l_rset.getInt(3) + ", " + l_rset.getInt(4) + ")"
					: l_type.matches("(CHARACTER|BINARY)( VARYING)?") ? "(" + l_rset.getLong(2) + ")" : "";
			return "ALTER TABLE " + l_m.group(1) + " ADD " + l_m.group(2) + " " + l_type + l_size + (l_rset.getString(5).equals("NO") ? " NOT NULL" : "");
			}
		}

	/** H2's error with SQL Server's number where this project tests it. */
	private static SQLException mapError(SQLException p_e, String p_sql)
		{
		// Only these cases get SQL Server's error numbers; every other error keeps H2's code,
		// unlike SQL Server's driver, which always reports SQL Server numbers.
		String l_sql = p_sql.trim().toUpperCase(Locale.ROOT);
		int l_code = p_e.getErrorCode();
		int l_to = l_code == 42101 ? 2714
				: (l_code == 42102 && l_sql.startsWith("DROP TABLE")) || (l_code == 42112 && l_sql.startsWith("DROP INDEX")) ? 3701
				: l_code == 90057 ? 3728 : 0;
		return l_to == 0 ? p_e : new SQLException(p_e.getMessage(), p_e.getSQLState(), l_to, p_e);
		}
	}

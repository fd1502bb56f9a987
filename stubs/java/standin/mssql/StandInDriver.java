// Stand-in for Microsoft SQL Server used in tests, written for this project: it hands
// statements on to an in-memory H2 database in MODE=MSSQLServer.
package standin.mssql;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * URL jdbc:mssqlstandin:NAME[;READ_COMMITTED_SNAPSHOT=ON|OFF][;CASE_SENSITIVE=ON|OFF], both ON by
 * default. The first login creates the H2 database NAME and becomes its admin; H2 users stand for
 * SQL Server logins. A connection waiting for another's locks waits up to ten minutes, not H2's
 * one second.
 */
public final class StandInDriver implements Driver
	{
	private static final String PREFIX = "jdbc:mssqlstandin:";
	private static final Map<String, Db> m_databases = new LinkedHashMap<String, Db>();

	static
		{
		try
			{
			DriverManager.registerDriver(new StandInDriver());
			}
		catch (SQLException l_e)
			{
			throw new ExceptionInInitializerError(l_e);
			}
		}

	/** What the driver keeps per database: the URL options and the stored procedures. */
	static final class Db
		{
		final String m_name;
		final boolean m_readCommittedSnapshot;
		final Map<String, Proc> m_procs = new ConcurrentHashMap<String, Proc>();

		Db(String p_name, boolean p_rcsi)
			{
			m_name = p_name;
			m_readCommittedSnapshot = p_rcsi;
			}
		}

	/** A stored procedure: its @parameters with their types, and its body text. */
	record Proc(String[] m_params, String[] m_types, String m_body)
		{
		}

	static List<Db> databases()
		{
		synchronized (m_databases)
			{
			return new ArrayList<Db>(m_databases.values());
			}
		}

	public Connection connect(String p_url, Properties p_info) throws SQLException
		{
		if (!acceptsURL(p_url))
			{
			return null;
			}
		String[] l_parts = p_url.substring(PREFIX.length()).split(";");
		boolean l_rcsi = true, l_caseSensitive = true;
		for (int i = 1; i < l_parts.length; i++)
			{
			String[] l_kv = l_parts[i].split("=", 2);
			boolean l_on = l_kv.length > 1 && l_kv[1].trim().equalsIgnoreCase("ON");
			if (l_kv[0].trim().equalsIgnoreCase("READ_COMMITTED_SNAPSHOT"))
				{
				l_rcsi = l_on;
				}
			else if (l_kv[0].trim().equalsIgnoreCase("CASE_SENSITIVE"))
				{
				l_caseSensitive = l_on;
				}
			}
		String l_h2 = "jdbc:h2:mem:" + l_parts[0];
		synchronized (m_databases)
			{
			Db l_db = m_databases.get(l_parts[0]);
			if (l_db != null)
				{
				// Settings were fixed by the first login; others may not be admins, so join plainly.
				return StandInConnection.wrap(org.h2.Driver.load().connect(l_h2, p_info), l_db);
				}
			Connection l_con = org.h2.Driver.load().connect(l_h2 + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1;DEFAULT_LOCK_TIMEOUT=600000"
					+ (l_caseSensitive ? "" : ";IGNORECASE=TRUE"), p_info);
			l_db = new Db(l_parts[0], l_rcsi);
			m_databases.put(l_parts[0], l_db);
			return StandInConnection.wrap(l_con, l_db);
			}
		}

	public boolean acceptsURL(String p_url)
		{
		return p_url != null && p_url.startsWith(PREFIX);
		}

	public DriverPropertyInfo[] getPropertyInfo(String p_url, Properties p_info)
		{
		return new DriverPropertyInfo[0];
		}

	public int getMajorVersion()
		{
		return 1;
		}

	public int getMinorVersion()
		{
		return 0;
		}

	public boolean jdbcCompliant()
		{
		return false;
		}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
		{
		throw new SQLFeatureNotSupportedException();
		}
	}

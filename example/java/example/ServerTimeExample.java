package example;

import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.common.sql.mssql.ParameterMasterSql;

/**
 * Opens a pooled connection on the SQL Server stand-in, looks up the SQL Server class of the
 * server parameters and asks the database for its current GMT time.
 */
public class ServerTimeExample
	{
	public static void main(String[] p_args) throws Exception
		{
		MssqlJDBCConnection l_dbcon = new MssqlJDBCConnection("DOCSTORE_1", 1, "jdbc:mssqlstandin:example", "sa", "sa");
		ParameterMasterSql l_sql = (ParameterMasterSql) l_dbcon.sqlClassLookup("com.bridelin.common.ParameterMaster");
		JDBCResultSetWrapper l_result = l_sql.getCurrentTimeFromDatabaseServer(l_dbcon);
		l_result.next();
		System.out.println(l_sql.getClass().getName() + " says the database time is "
			+ l_result.getResultSet().getTimestamp(1) + " (" + java.util.TimeZone.getDefault().getID() + ")");
		l_result.close();
		}
	}

package com.bridelin.common.dbConnect.mssql;

import com.bridelin.common.InternalException;
import com.bridelin.common.MultipleAppServerProgram;
import com.bridelin.common.PrincipalIDCache;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.common.dbAbstract.LongStringColumn;
import com.bridelin.common.dbAbstract.MediumStringColumn;
import com.bridelin.common.dbAbstract.PathColumn;
import com.bridelin.common.dbAbstract.StringColumn;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.WrongColumnSizeException;
import com.bridelin.common.sql.mssql.MultipleAppServerProgramsSql;
import com.bridelin.common.sql.mssql.PrincipalIDCacheSql;
import com.bridelin.storageServer.admin.CriticalErrorReporterImpl;
import com.bridelin.storageServer.admin.MergeUsers;
import com.bridelin.storageServer.admin.sql.mssql.CriticalErrorSql;
import com.bridelin.storageServer.admin.sql.mssql.MergeUsersSql;
import com.bridelin.storageServer.notification.EventHistory;
import com.bridelin.storageServer.notification.sql.mssql.EventHistorySql;
import com.bridelin.util.XSSLog;
import com.bridelin.workflow.jetengine.VariableStorage;
import com.bridelin.workflow.jetengine.instances.ExecutionPointer;
import com.bridelin.workflow.jetengine.instances.Workflow;
import com.bridelin.workflow.jetengine.instances.sql.mssql.ExecutionPointerSql;
import com.bridelin.workflow.jetengine.instances.sql.mssql.WorkflowSql;
import com.bridelin.workflow.jetengine.sql.mssql.VariableStorageSql;
import com.bridelin.workflow.upgrade.migrate71to72.PrincipalIdUpgrader72;
import com.bridelin.workflow.upgrade.migrate71to72.SearchUpgrade;
import com.bridelin.workflow.upgrade.migrate71to72.sql.mssql.PrincipalIdUpgrader72Sql;
import com.bridelin.workflow.upgrade.migrate71to72.sql.mssql.SearchUpgradeSql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/** 
 * Implementation of Microsoft SQL Server  
 *
 * <p>
 */
public class MssqlJDBCConnection extends JDBCConnection
	{

	/** 
	 * Connects to the given connection URL, with the username/password combination
	 *
	 * @param p_poolIDString - name of the pool this connection belongs to
	 * @param p_poolID - id of the pool this connection belongs to
	 * @param p_JDBCConnectionURL - URL to get from when making connection
	 * @param p_dbUserName - username to connect with
	 * @param p_dbPassword - password to use to connect
	 */
	public MssqlJDBCConnection(String p_poolIDString, Integer p_poolID, String p_JDBCConnectionURL, String p_dbUserName, String p_dbPassword) throws SQLException 
		{
		m_poolIDString=p_poolIDString;
		m_poolID=p_poolID;
		m_created=System.currentTimeMillis();
		m_conn = DriverManager.getConnection(p_JDBCConnectionURL,p_dbUserName,p_dbPassword);	
		try
			{
			// Auto-commit is off, so every change made through this connection waits for an explicit
			// commit.
			m_conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
			m_conn.setAutoCommit(false);
			// These two pools get no search temp table; every other connection creates its own.
			if(p_poolIDString.equals("BRIDELIN_POOL") || p_poolIDString.equals("ParamMasterTempStartup"))
				{
				} 
			else
				{
				Statement l_stmt = null;
				try
					{
					l_stmt = m_conn.createStatement();				
					// A name starting with # is a SQL Server local temporary table, private to this
					// session and dropped when it ends. Each connection must therefore create it once,
					// and a failure here makes construction fail.
					l_stmt.execute("CREATE TABLE "+SEARCH_TEMP_TABLE_NAME+"("+
							"QUERY_ID INT NOT NULL,"+
							"  VIRTUAL_SERVER INT NOT NULL,"+
							"  SEARCH_SCORE NUMERIC(20,17) NOT NULL,"+
							"  FULL_PATH NVARCHAR(2000) COLLATE DATABASE_DEFAULT NOT NULL)");
					}
				finally
					{
					if(l_stmt != null) l_stmt.close();
					}			
			
				}
		
			// Commits the table creation; for the skipped pools this commits an empty transaction.
			m_conn.commit();
			}
		catch(SQLException l_se)
			{
			// No object owns the connection yet, so it is closed before the failure is passed on.
			m_conn.close();
			throw l_se;
			}
		}

	public static final int PATH_STRING_COLUMN_SIZE = 400;
	public static final int LONG_STRING_COLUMN_SIZE = 2000;

	/**
	 * SQL Server needs a temporary table per database connection
	 * @see JDBCConnection#initializeTemporaryTable
	 */
	public String initializeTemporaryTable(String p_name)
		throws InternalException
		{
		// p_name is ignored; every caller gets this connection's single session table.
		return SEARCH_TEMP_TABLE_NAME;
		}

	/**
	 * SQL Server needs a temporary table per database connection
	 * @see JDBCConnection#cleanupTemporaryTable
	 */
	public void cleanupTemporaryTable(String p_name)
		throws InternalException
		{
		// The DELETE runs inside the open transaction, so the connection is marked for commit.
		m_needToCommit = true;
		Statement l_stmt = null;
		try
			{
			try
				{
				l_stmt = m_conn.createStatement();
				l_stmt.execute("DELETE FROM "+SEARCH_TEMP_TABLE_NAME);
				}
			finally
				{
				if(l_stmt != null)	l_stmt.close();
				}
			}
		catch(SQLException l_se)
			{
			// Logged and swallowed: a failed cleanup leaves rows behind but does not fail the
			// caller.
			XSSLog.logException(0,"MssqlJDBCConnection:107", "Failure in truncating temporary table", l_se);	
			}
		}

	/**
	 * Lookup in map for existing one, if loaded up, or load it
	 *
	 * @returns Instance to use for the lookup
	 */
	public Object sqlClassLookup(String p_className) throws InternalException
		{
		// The cache is static, so one instance per class name is shared by all connections. Two
		// threads missing at once may each load one, and the later put wins.
		Object l_return = m_mssqlClasses.get(p_className);
			
		// not cached yet, so load it
		if(l_return == null)
			{
			l_return = loadClass(p_className);			
			}			
		return l_return;
		}
		
	/** Builds the "CAST(? AS VARCHAR(n))" expression for string columns that
	 *  are not UTF8, or a plain parameter marker otherwise.
	 *
	 * @param p_column - column we're dynamically building the string statement expression for
	 * @exception SQLException - if a string column has no positive size
	 */
	public String getVarcharStmtParam(Column p_column) throws SQLException
		{
		// Non-UTF8 string parameters are cast to VARCHAR; UTF8 and non-string columns keep a bare
		// marker.
		if((p_column instanceof StringColumn) && !((StringColumn) p_column).isUTF8())
			{
			// Checked before the long and medium kinds, so a path column always gets size 400.
			if(p_column instanceof PathColumn)
				{
				return " CAST(? AS VARCHAR("+PATH_STRING_COLUMN_SIZE+")) ";
				}
			else if(p_column instanceof LongStringColumn || p_column instanceof MediumStringColumn)
				{
				return " CAST(? AS VARCHAR("+LONG_STRING_COLUMN_SIZE+")) ";
				}			
			else
				{
				// Example: a plain StringColumn of size 50 yields " CAST(? AS VARCHAR(50)) ".
				final int l_size = ((StringColumn)p_column).getSize();
				// A size of zero or less cannot form a valid VARCHAR type, so it is rejected.
				if (l_size > 0)
					{
					return " CAST(? AS VARCHAR("+l_size+")) ";
					}
				else
					{
					throw new WrongColumnSizeException(p_column.getName(),l_size);
					}
				}
			}			
			else
				{
				return " ? ";
				}
		}
	
	/** 
	 * Gets the right PreparedStatement subclass for this kind of database
	 *
	 * <p>
	 * @param p_stmt the PreparedStatement that will be embedding the new subclass
	 * @param p_sql the SQL statement the client is executing
	 * @param p_dbcon the JDBCConnection
	 * @return the PreparedStatement that will wrap the one just passed in
	 */
	protected PreparedStatement createPreparedStatement(PreparedStatement p_stmt,String p_sql, JDBCConnection p_dbcon)
		{		
		// Wraps every driver statement so that executeQuery and getResultSet return
		// MssqlJDBCResultSet.
		return new MssqlJDBCPreparedStatement(p_stmt,p_sql,p_dbcon);
		}
	
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/mssql/MssqlJDBCConnection.java#1 $");
		}
	
	
		
	//////////////////
	// private members and methods - SubClass overrides
	//////////////////

	
	/**
	 * stores our mapping of class names to subclass instances of the class name, with +Sql on the end
	 */
	private static Map<String, Object> m_mssqlClasses = new Hashtable<String, Object>(101);
		
	/**
	 * hash that stores the mapping of each class to the class that implements SQL for our override
	 */
	private static Map<String, String> m_mssqlClassNames; 

	/**
	 * One fixed name serves all connections because # tables are scoped to a session.
	 */
	private static final String SEARCH_TEMP_TABLE_NAME = "#XYF_FULL_TEXT_SEARCH_TEMP";
	
	/**
	 * maps the generic sql class names to their SQL Server implementations
	 */
	static
		{
		// Keys are generic class names and values are the SQL Server classes that loadClass
		// instantiates. Each value needs a public no-argument constructor.
		Map<String, String> l_hash = new HashMap<String, String>(20);
		
		try
			{
			l_hash.put("com.bridelin.common.ParameterMaster",							"com.bridelin.common.sql.mssql.ParameterMasterSql");
			l_hash.put("com.bridelin.fileSystem.BandwidthUsedListener", 				"com.bridelin.fileSystem.sql.mssql.BandwidthUsedListenerSql");
			l_hash.put("com.bridelin.fileSystem.BinaryObject", 						"com.bridelin.fileSystem.sql.mssql.BinaryObjectSql");
			l_hash.put("com.bridelin.fileSystem.CommentImpl", 						"com.bridelin.fileSystem.sql.mssql.CommentImplSql");
			l_hash.put("com.bridelin.fileSystem.Directory", 							"com.bridelin.fileSystem.sql.mssql.DirectorySql");
			l_hash.put("com.bridelin.fileSystem.DirectoryEntry", 						"com.bridelin.fileSystem.sql.mssql.DirectoryEntrySql");
			l_hash.put("com.bridelin.fileSystem.DirectorySizeManagerThread", 			"com.bridelin.fileSystem.sql.mssql.DirectorySizeManagerThreadSql");
			l_hash.put("com.bridelin.fileSystem.Lock", 								"com.bridelin.fileSystem.sql.mssql.LockSql");
			l_hash.put("com.bridelin.common.properties", 								"com.bridelin.common.properties.sql.mssql.DaslSql");
			l_hash.put("com.bridelin.common.properties.InlineView", 					"com.bridelin.common.properties.sql.mssql.InlineViewDaslSql");
			l_hash.put("com.bridelin.security.PrincipalUtil", 						"com.bridelin.security.sql.mssql.PrincipalUtilSql");
			l_hash.put("com.bridelin.security.api.SessionManagerBase", 				"com.bridelin.security.api.sql.mssql.SessionManagerBaseSql");
			l_hash.put("com.bridelin.security.api.GlobalGroup",						"com.bridelin.security.api.sql.mssql.GlobalGroupSql");
			l_hash.put("com.bridelin.security.api.UserBase",							"com.bridelin.security.api.sql.mssql.UserBaseSql");
			l_hash.put("com.bridelin.security.ContextImpl",							"com.bridelin.security.sql.mssql.ContextImplSql");
			l_hash.put("com.bridelin.storageServer.properties.api.PropertyDefinitionValidator", "com.bridelin.storageServer.properties.sql.PropertyDefinitionValidatorSql");
			l_hash.put("com.bridelin.storageServer.search.content.index.MultiAppServerindexLock", "com.bridelin.storageServer.search.content.index.sql.mssql.IndexLockSql");
			l_hash.put("com.bridelin.fileSystem.Revision", 							"com.bridelin.fileSystem.sql.mssql.RevisionSql");
			l_hash.put("com.bridelin.storageServer.api.directoryService.DirectoryServicePrincipalManager", "com.bridelin.storageServer.api.directoryService.sql.mssql.DirectoryServicePrincipalManagerSql");
			l_hash.put("com.bridelin.storageServer.api.actionLog.ActionLogger", "com.bridelin.storageServer.actionLog.sql.mssql.ActionLoggerSql");
			l_hash.put("com.bridelin.storageServer.recordsManagement.reports.TotalNumberOfRecordsReportImpl", "com.bridelin.storageServer.recordsManagement.reports.sql.mssql.TotalNumberOfRecordsReportSql");
			
			l_hash.put("com.bridelin.workflow.docflow.ProcessSearcher", "com.bridelin.workflow.docflow.sql.mssql.ProcessSearcherSql");
			l_hash.put("com.bridelin.workflow.security.GlobalUserCacheManager", "com.bridelin.workflow.security.sql.mssql.GlobalUserCacheManagerSql");

			// jetEngine
			l_hash.put(MultipleAppServerProgram.class.getName(),              MultipleAppServerProgramsSql.class.getName());
			l_hash.put(ExecutionPointer.class.getName(),                      ExecutionPointerSql.class.getName());
			l_hash.put(Workflow.class.getName(),                              WorkflowSql.class.getName());
			l_hash.put(MultipleAppServerProgram.class.getName(),              MultipleAppServerProgramsSql.class.getName());
			l_hash.put(VariableStorage.class.getName(),                       VariableStorageSql.class.getName());
			
			// pathnames
			l_hash.put(PrincipalIDCache.class.getName(),                      PrincipalIDCacheSql.class.getName());
			l_hash.put(MergeUsers.class.getName(),                            MergeUsersSql.class.getName());
			l_hash.put(PrincipalIdUpgrader72.class.getName(),                 PrincipalIdUpgrader72Sql.class.getName());
			l_hash.put(SearchUpgrade.class.getName(),                         SearchUpgradeSql.class.getName());
			l_hash.put(EventHistory.class.getName(),                          EventHistorySql.class.getName());
			
			// critical error reporter 
			l_hash.put(CriticalErrorReporterImpl.class.getName(),             CriticalErrorSql.class.getName());
			}
		catch(Exception l_e)
			{
			// Failures are only logged; the map keeps whatever entries were added before the
			// failure.
			XSSLog.logException(0,"MssqlJDBCConnection:190", "Failed to load up hashtable with our override values", l_e);
			}
			
		// Assigned even after a failure, so lookups never see a null map.
		m_mssqlClassNames = l_hash;
		}
		
	/**
	 * Uses reflection to instantiate a new version of the class that will do the job for us, by looking at the hash of 
	 * subclass names.
	 *
	 * @returns Instance to use for the lookup
	 * @exception InternalException - exception encountered while trying to instantiate class
	 */
	private Object loadClass(String p_className) throws InternalException
		{
		Object l_return = null;
		
		try
			{
			String l_sqlClassName = m_mssqlClassNames.get(p_className);
			if(l_sqlClassName != null)
				{
				// A new instance is made only on a cache miss; it is cached below and reused
				// afterwards.
				l_return = Class.forName(l_sqlClassName).newInstance();
				}
			
			if(l_return==null)
				{
				// Unmapped names fall back to the generic lookup.
				l_return=super.sqlClassLookup(p_className);		
				}
					
			if(l_return==null)			
				{
				// Caught by the handler below like any other failure and rethrown as
				// MssqlJDBCConnection:165, with this one as cause.
				throw new InternalException("MssqlJDBCConnection:157");	
				}
			else
				{
				// Only successful lookups are cached, including ones served by the superclass.
				m_mssqlClasses.put(p_className,l_return);	
				}			
			}
		catch(Exception l_e)
			{
			throw new InternalException("MssqlJDBCConnection:165",l_e);
			}
				
		return l_return;
		}

	}

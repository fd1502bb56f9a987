/*
 * Builds the docstore tree used by the fileSystem SQL tests and provides three small JDBC helpers.
 * tree installs a named docstore, then uses exec to fill files, URLs, two versions of f1 with
 * their blobs, cached principals, ACLs and one bandwidth row; exec commits after every statement.
 * query hands back an open result wrapper, and rows turns chosen columns of it into comma-joined
 * strings and closes it.
 */
package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.test.TestDatabases;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * A docstore with the tree /a, /a/b, /a/b/f1.txt (versions 1, 2 on blobs 10, 11), /a/b/f2.txt,
 * /a/c.txt on virtual server 1 (file ids 1-5). Principal 7 (with group 8, digest "ab") may read f1.
 */
final class FsRows
	{
	/**
	 * Constant instant used as the bandwidth period start and as the current time in the lock
	 * tests.
	 */
	static final Timestamp NOW = Timestamp.valueOf("2024-03-01 12:00:00");

	static MssqlJDBCConnection tree(String p_name) throws Exception
		{
		MssqlJDBCConnection l_dbcon = TestDatabases.install(p_name).docstore();
		// Each triple is type, full path and parent id; parent ids are 1-based positions in this
		// array, so /a/b names /a as parent 1 and /a names 0.
		String[][] l_entries = {{"D", "/a", "0"}, {"D", "/a/b", "1"}, {"F", "/a/b/f1.txt", "2"}, {"F", "/a/b/f2.txt", "2"}, {"F", "/a/c.txt", "1"}};
		for (int i = 0; i < l_entries.length; i++)
			{
			// At position i the file id and entry id are i + 1 and the size is 10 * (i + 1), so /a
			// is 10 and /a/b is 20; only /a gets a quota, 1000, and only f1 gets latest version 2.
			exec(l_dbcon, "INSERT INTO XYF_FILES (FILE_ID, FILE_TYPE_CODE, FILE_SIZE, QUOTA, LATEST_VERSION, ENTRY_ID) VALUES (?, ?, ?, ?, ?, ?)",
				i + 1, l_entries[i][0], 10L * (i + 1), i == 0 ? 1000L : null, i == 2 ? 2 : 1, i + 1);
			exec(l_dbcon, "INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, PARENT_ID, VIRTUAL_SERVER) VALUES (?, ?, ?, 1)",
				i + 1, l_entries[i][1], Integer.valueOf(l_entries[i][2]));
			}
		// Versions v = 1 and 2 of file 3 point at blobs 10 and 11, sized 100 and 200.
		for (int v = 1; v <= 2; v++)
			{
			exec(l_dbcon, "INSERT INTO XYF_FILE_VERSIONS (FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID) VALUES (?, 3, ?, ?)", v, v, 9 + v);
			exec(l_dbcon, "INSERT INTO XYF_BLOBS (BLOB_ID, REF_COUNT, BLOB_SIZE, STORAGE_STATE) VALUES (?, 1, ?, 60)", 9 + v, 100L * v);
			}
		// Principal 7 resolves to itself and to 8, both with digest ab, so ACL rows for 8 apply to
		// 7.
		exec(l_dbcon, "INSERT INTO XYF_CACHED_PRINCIPALS (PRINCIPAL_ID, ALT_PRINCIPAL_ID, DIGEST) VALUES (7, 7, 'ab'), (7, 8, 'ab')");
		// f1 is readable through 8, while f2 carries an explicit N for 7.
		exec(l_dbcon, "INSERT INTO XYF_ENTRY_ACLS (FILE_ID, PRINCIPAL_ID, READ_FLAG) VALUES (3, 8, 'Y'), (4, 7, 'N')");
		exec(l_dbcon, "INSERT INTO XYF_BANDWIDTH_USAGE (BANDWIDTH_ID, DIRECTORY, DIRECTORY_VIRTUAL_SERVER, PERIOD_START, BYTES_THIS_PERIOD, BYTES_TOTAL, BANDWIDTH_QUOTA) VALUES (1, '/', 1, ?, 0, 0, -1)", NOW);
		return l_dbcon;
		}

	/** Runs p_sql with p_params bound in order (timestamps as GMT) and commits. */
	static void exec(JDBCConnection p_dbcon, String p_sql, Object... p_params) throws Exception
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
		for (int i = 0; i < p_params.length; i++)
			{
			if (p_params[i] instanceof Timestamp)
				l_stmt.setTimestamp(i + 1, (Timestamp) p_params[i]);
			else
				l_stmt.setObject(i + 1, p_params[i]);
			}
		l_stmt.execute();
		l_stmt.close();
		p_dbcon.commit();
		}

	static JDBCResultSetWrapper query(JDBCConnection p_dbcon, String p_sql) throws Exception
		{
		PreparedStatement l_stmt = p_dbcon.prepareStatement(p_sql);
		// The statement stays open inside the wrapper; the caller must close the wrapper, as rows
		// does.
		return p_dbcon.getJDBCResultSetWrapper(l_stmt, l_stmt.executeQuery());
		}

	/** @return columns p_columns of every row, joined by ",", and closes the wrapper */
	static List<String> rows(JDBCResultSetWrapper p_rows, int... p_columns) throws Exception
		{
		List<String> l_rows = new ArrayList<String>();
		while (p_rows.next())
			{
			StringBuilder l_row = new StringBuilder();
			for (int l_column : p_columns)
				l_row.append(l_row.length() == 0 ? "" : ",").append(p_rows.getResultSet().getString(l_column));
			l_rows.add(l_row.toString());
			}
		// The wrapper is closed here, so callers cannot read it again.
		p_rows.close();
		return l_rows;
		}
	}

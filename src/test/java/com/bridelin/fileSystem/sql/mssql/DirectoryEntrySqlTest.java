/*
 * Runs DirectoryEntrySql against the five-entry tree that FsRows.tree builds once for the whole
 * class. It covers locking a row by file id and path, reading one entry at its latest or a chosen
 * version, listing entries by depth with paging and ordering, and counting the children a
 * principal may read. All tests share s_dbcon and its committed rows, so a test that changes a row
 * puts it back before it ends.
 */
package com.bridelin.fileSystem.sql.mssql;

import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.fileSystem.EntryMissingException;
import com.bridelin.fileSystem.QueryRange;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.Vector;

/** Row locks, the entry at a path, the directory-entry query and the readable-children count. */
class DirectoryEntrySqlTest
	{
	/**
	 * Opened by rows() before any test runs; every test reads the same committed rows through it.
	 */
	static MssqlJDBCConnection s_dbcon;
	static final DirectoryEntrySql SQL = new DirectoryEntrySql();

	@BeforeAll
	static void rows() throws Exception
		{
		s_dbcon = FsRows.tree("entries");
		}

	static List<String> paths(int p_depth, String p_path, QueryRange p_range) throws Exception
		{
		// Ascending by full path, the order the expected lists are written in.
		return paths(p_depth, p_path, p_range, "XU.FULL_PATH");
		}

	static List<String> paths(int p_depth, String p_path, QueryRange p_range, String p_orderBy) throws Exception
		{
		Vector l_binds = new Vector();
		// Fills l_binds with the values for the WHERE text built on the next line; both calls take
		// the same depth and path, so the text and its binds describe one filter.
		SQL.getDepthAndFullPathBinds(p_depth, l_binds, 1, p_path);
		// Column 2 of each result row is the full path, as the expected lists show.
		return FsRows.rows(SQL.queryDirectoryEntries(s_dbcon, 7, 0, new Vector(), "", SQL.getDepthAndFullPathWhere(p_depth, p_path),
			l_binds, p_orderBy, false, p_range, false), 2);
		}

	@Test
	void locksARowAtItsPath() throws Exception
		{
		SQL.lockDBRow(s_dbcon, 5, "/a/c.txt");
		s_dbcon.commit();
		// exec commits on its own, so after this rename file 5 no longer sits at /a/c.txt and the
		// same lock call must fail; an id with no row, 99, fails the same way.
		FsRows.exec(s_dbcon, "UPDATE XYF_URLS SET FULL_PATH = '/a/d.txt' WHERE FILE_ID = 5");
		assertThrows(EntryMissingException.class, () -> SQL.lockDBRow(s_dbcon, 5, "/a/c.txt"));
		assertThrows(EntryMissingException.class, () -> SQL.lockDBRow(s_dbcon, 99, "/a/c.txt"));
		// The rollback cannot undo the committed rename, so the next UPDATE restores /a/c.txt for
		// the tests that read the tree.
		s_dbcon.rollback();
		FsRows.exec(s_dbcon, "UPDATE XYF_URLS SET FULL_PATH = '/a/c.txt' WHERE FILE_ID = 5");
		}

	@Test
	void readsTheEntryAtAPathWithAVersion() throws Exception
		{
		// With -1 and principal 7 the row is f1 at its latest version: file id 3, a flag string
		// starting with Y because principal 7's group 8 may read it, and version 2 on blob 11 of
		// 200 bytes.
		JDBCResultSetWrapper l_rows = SQL.getDirectoryEntryWithRevisionFromFullPath(s_dbcon, 1, "/a/b/f1.txt", "/a", "/a/b", -1, 7);
		assertEquals(List.of("/a/b/f1.txt,3,YNNNNNNNab,2,11,200"), FsRows.rows(l_rows, 2, 3, 24, 28, 29, 30));
		// Asking for version 1 as principal 9, which has no cached principal rows, gives version 1
		// on blob 10 and no Y in the flag string.
		l_rows = SQL.getDirectoryEntryWithRevisionFromFullPath(s_dbcon, 1, "/a/b/f1.txt", "/a", "/a/b", 1, 9);
		assertEquals(List.of("3,NNNNNNNN00,1,10"), FsRows.rows(l_rows, 3, 24, 28, 29));
		}

	@Test
	void queriesEntriesByDepthAndRange() throws Exception
		{
		// Depth 0 yields only the entry itself and depth 1 adds its immediate children; from / at
		// depth 1 only /a comes back, so the root is not a row of its own.
		assertEquals(List.of("/a/b"), paths(0, "/a/b", QueryRange.NO_RANGE));
		assertEquals(List.of("/a/b", "/a/b/f1.txt", "/a/b/f2.txt"), paths(1, "/a/b", QueryRange.NO_RANGE));
		assertEquals(List.of("/a"), paths(1, "/", QueryRange.NO_RANGE));
		assertEquals(List.of("/a/b", "/a/b/f1.txt", "/a/b/f2.txt"), paths(2, "/a/b", QueryRange.NO_RANGE));
		List<String> l_all = List.of("/a", "/a/b", "/a/b/f1.txt", "/a/b/f2.txt", "/a/c.txt");
		assertEquals(l_all, paths(2, "/", QueryRange.NO_RANGE));
		// QueryRange(1, 1) keeps the first two of the five paths, (2, 2) keeps the second through
		// fourth, and (2, -1) keeps everything from the second on.
		assertEquals(l_all.subList(0, 2), paths(2, "/", new QueryRange(1, 1)));
		assertEquals(l_all.subList(1, 4), paths(2, "/", new QueryRange(2, 2)));
		assertEquals(l_all.subList(1, 5), paths(2, "/", new QueryRange(2, -1)));
		// In descending order the paths run /a/c.txt, f2, f1, /a/b, /a, and (2, 1) keeps the
		// second and third of them.
		assertEquals(List.of("/a/b/f2.txt", "/a/b/f1.txt"), paths(2, "/", new QueryRange(2, 1), "XU.FULL_PATH DESC"));
		// The range is refused when the ninth argument is true, even with empty where text and
		// binds.
		assertThrows(InvalidParameterException.class, () -> SQL.queryDirectoryEntries(s_dbcon, 7, 0, new Vector(), "", "", new Vector(),
			"", true, new QueryRange(2, 5), false));
		}

	@Test
	void countsReadableChildren() throws Exception
		{
		// Principal 7 counts one readable child, f1 through group 8, because f2 carries an
		// explicit N for principal 7; principal 9 counts none.
		assertEquals(List.of("1,ab"), FsRows.rows(SQL.getNumberReadableImmediateChildren(s_dbcon, 1, 2, 7), 1, 2));
		assertEquals(List.of("0,00"), FsRows.rows(SQL.getNumberReadableImmediateChildren(s_dbcon, 1, 2, 9), 1, 2));
		}
	}

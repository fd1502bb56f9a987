/*
 * Runs DASL conditions built by the MSSQL DaslSql classes through
 * DirectoryEntrySql.queryDirectoryEntries and checks which paths come back. rows() stores string
 * values under property 100, numbers under 101 and dates under 102, plus comments on files 3 and
 * 4. From the results, file 3 is /a/b/f1.txt with number 5, file 4 is /a/b/f2.txt with 9, and file
 * 5 is /a/c.txt with 7. find collects the conditions, their binds and the depth clause into one
 * query; where wraps deadPropertyWhereSql.
 */
package com.bridelin.fileSystem.sql.mssql;

import static com.bridelin.common.properties.sql.DaslSql.*;
import static org.junit.jupiter.api.Assertions.*;

import com.bridelin.common.dbConnect.mssql.MssqlJDBCConnection;
import com.bridelin.common.dbConnect.mssql.MssqlUtil;
import com.bridelin.common.properties.sql.mssql.InlineViewDaslSql;
import com.bridelin.fileSystem.QueryRange;
import com.bridelin.webdav.api.BadRequestException;
import com.bridelin.webdav.dasl.DaslSqlConstructor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;
import java.util.Vector;

/** DASL LIKE escaping, dead-property conditions and comment search, run in the directory-entry query. */
class DaslSearchTest
	{
	interface Condition { void add(DaslSqlConstructor p_constr) throws Exception; }

	static MssqlJDBCConnection s_dbcon;
	static final InlineViewDaslSql INLINE = new InlineViewDaslSql();

	@BeforeAll
	static void rows() throws Exception
		{
		s_dbcon = FsRows.tree("dasl");
		String l_sql = "INSERT INTO XYF_PROPERTIES (PROPERTY_OWNER_ID, PROPERTY_OWNER_TYPE, PROPERTY_DEFINITION_ID, VALUE_POSITION, STRING_VALUE, NUMBER_VALUE, DATE_VALUE) VALUES (?, 0, ?, 0, ?, ?, ?)";
		FsRows.exec(s_dbcon, l_sql, 3, 100, "Report_2024", null, null);
		FsRows.exec(s_dbcon, l_sql, 4, 100, "report 2023", null, null);
		FsRows.exec(s_dbcon, l_sql, 3, 101, null, 5, null);
		FsRows.exec(s_dbcon, l_sql, 4, 101, null, 9, null);
		FsRows.exec(s_dbcon, l_sql, 5, 101, null, 7, null);
		FsRows.exec(s_dbcon, l_sql, 3, 102, null, null, Timestamp.from(Instant.parse("2024-01-15T10:00:00Z")));
		FsRows.exec(s_dbcon, l_sql, 4, 102, null, null, Timestamp.from(Instant.parse("2023-06-01T00:00:00Z")));
		FsRows.exec(s_dbcon, "INSERT INTO XYF_COMMENTS (FILE_ID, COMMENT_TEXT) VALUES (3, 'Needs Review'), (4, 'done')");
		}

	/** @return the paths the whole-server query finds under the conditions, in path order */
	static List<String> find(Condition... p_conditions) throws Exception
		{
		DaslSqlConstructor l_constr = new DaslSqlConstructor();
		for (Condition l_condition : p_conditions)
			l_condition.add(l_constr);
		// The leading bind 1 comes before the condition binds, as the where text puts the depth
		// and path clause ahead of the conditions.
		Vector l_binds = new Vector();
		l_binds.addElement(1);
		l_binds.addAll(l_constr.getWhereBinds());
		DirectoryEntrySql l_sql = new DirectoryEntrySql();
		// Results are sorted by XU.FULL_PATH and only column 2, the path, is kept.
		return FsRows.rows(l_sql.queryDirectoryEntries(s_dbcon, 7, 0, new Vector(), l_constr.getFrom().toString(),
			l_sql.getDepthAndFullPathWhere(2, "/") + l_constr.getWhere(), l_binds, "XU.FULL_PATH", false, QueryRange.NO_RANGE, false), 2);
		}

	static Condition where(String p_value, int p_operator, boolean p_caseSensitive, int p_propDef, int p_counter, int p_column, boolean p_not)
		{
		// Each condition in one query needs its own counter; the two-condition case below uses 1
		// and 2.
		return c -> INLINE.deadPropertyWhereSql(c, p_value, p_operator, p_caseSensitive, p_propDef, p_counter, true, p_column, p_not, 0);
		}

	@Test
	void escapesDavLikeStrings() throws Exception
		{
		// "?" becomes "_" and a literal "_" becomes "\_". "\?" becomes "?" and "[" becomes "\[",
		// while "%", "\%" and "\\" pass through. A trailing "\" or "\" before an ordinary
		// character throws BadRequestException.
		assertEquals("a_b\\_c", MssqlUtil.escapeDavLikeString("a?b_c"));
		assertEquals("a?b", MssqlUtil.escapeDavLikeString("a\\?b"));
		assertEquals("5%\\%\\\\\\[", MssqlUtil.escapeDavLikeString("5%\\%\\\\["));
		assertThrows(BadRequestException.class, () -> MssqlUtil.escapeDavLikeString("ab\\"));
		assertThrows(BadRequestException.class, () -> MssqlUtil.escapeDavLikeString("a\\b"));
		}

	@Test
	void findsFilesByDeadProperties() throws Exception
		{
		String f1 = "/a/b/f1.txt", f2 = "/a/b/f2.txt", c = "/a/c.txt";
		assertEquals(List.of(f1), find(where("Report_2024", EQ, true, 100, 1, STRING_COLUMN, false)));
		// Case-insensitive, "?" matches one character, the "_" in f1's value and the space in
		// f2's, so both files match.
		assertEquals(List.of(f1, f2), find(where("REPORT?20%", LIKE, false, 100, 1, STRING_COLUMN, false)));
		// The "_" here is literal, and f2's value differs in case and has a space there, so only
		// f1 matches.
		assertEquals(List.of(f1), find(where("Report_%", LIKE, true, 100, 1, STRING_COLUMN, false)));
		// The negated test keeps f2 but not /a/c.txt, which has no property 100 at all.
		assertEquals(List.of(f2), find(where("Report_2024", EQ, true, 100, 1, STRING_COLUMN, true)));
		assertEquals(List.of(f1), find(where("2024-01-15T10:00:00Z", EQ, true, 102, 1, DATE_COLUMN, false)));
		assertEquals(List.of(f2), find(where("2024-01-01T00:00:00Z", LT, true, 102, 1, DATE_COLUMN, false)));
		assertEquals(List.of(f2), find(where("report%", LIKE, false, 100, 1, STRING_COLUMN, false), where("9", EQ, true, 101, 2, NUMBER_COLUMN, false)));
		// With 5 and 7 inclusive, f1 (5) and c (7) match; in the next case, with the first flag
		// false, neither 5 nor 9 counts, leaving c's 7.
		assertEquals(List.of(f1, c), find(r -> INLINE.deadPropertyRangeSql(r, "5", "7", true, true, 101, 3, true, NUMBER_COLUMN, false, 0)));
		assertEquals(List.of(c), find(r -> INLINE.deadPropertyRangeSql(r, "5", "9", false, true, 101, 3, true, NUMBER_COLUMN, false, 0)));
		// Negating the range 5 to 7 leaves only f2's 9.
		assertEquals(List.of(f2), find(r -> INLINE.deadPropertyRangeSql(r, "5", "7", true, true, 101, 3, true, NUMBER_COLUMN, true, 0)));
		// decimal values against the whole numbers 5, 9 and 7
		assertEquals(List.of(f1, c), find(r -> INLINE.deadPropertyRangeSql(r, "2.5", "7.5", true, true, 101, 3, true, NUMBER_COLUMN, false, 0)));
		// Only 9 exceeds 7.25; text that does not parse as a number throws ParseException.
		assertEquals(List.of(f2), find(where("7.25", GT, true, 101, 1, NUMBER_COLUMN, false)));
		assertThrows(java.text.ParseException.class, () -> find(where("abc", GT, true, 101, 1, NUMBER_COLUMN, false)));
		assertEquals(List.of(f1, f2), find(r -> INLINE.deadPropertyIsDefinedSql(r, 100, 4, true, 0)));
		// the non-inline form, with a file-type restriction
		com.bridelin.common.properties.sql.mssql.DaslSql l_exists = new com.bridelin.common.properties.sql.mssql.DaslSql();
		// The non-inline form takes a file-type restriction: files only with value 7 gives c.
		// Directories only gives nothing, as only files hold property 101.
		assertEquals(List.of(c), find(r -> l_exists.deadPropertyWhereSql(r, "7", EQ, true, 101, 1, false, NUMBER_COLUMN, false, FILES_ONLY)));
		assertEquals(List.of(), find(r -> l_exists.deadPropertyIsDefinedSql(r, 101, 1, false, DIRECTORIES_ONLY)));
		}

	@Test
	void refusesAFileTypeRestrictionInline()
		{
		DaslSqlConstructor l_constr = new DaslSqlConstructor();
		// The inline form refuses the restriction and leaves both the FROM and WHERE text of the
		// constructor empty.
		assertThrows(BadRequestException.class, () -> INLINE.deadPropertyWhereSql(l_constr, "x", EQ, true, 100, 1, true, STRING_COLUMN, false, FILES_ONLY));
		assertEquals("", l_constr.getFrom().toString() + l_constr.getWhere());
		}

	@Test
	void findsFilesByComment() throws Exception
		{
		// File 3's comment contains "Review": the case-insensitive search finds it with "review",
		// the case-sensitive one only with "Review"; file 4's "done" never matches.
		assertEquals(List.of("/a/b/f1.txt"), comment("review", false));
		assertEquals(List.of(), comment("review", true));
		assertEquals(List.of("/a/b/f1.txt"), comment("Review", true));
		}

	static List<String> comment(String p_text, boolean p_caseSensitive) throws Exception
		{
		// " AND" is appended first so the comment clause joins the depth clause that find puts in
		// front of this WHERE text.
		return find(c -> new CommentImplSql().whereSql(c.getFrom(), c.getWhere().append(" AND"), c.getWhereBinds(), p_text, p_caseSensitive));
		}
	}

// Stand-in for Microsoft SQL Server used in tests, written for this project: it turns the SQL
// Server text this project sends into statements H2 runs, or into actions the stand-in emulates.
package standin.mssql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SqlRewrite
	{
	/** One statement. SQL parts carry H2 text whose i-th marker takes the caller's m_map[i]. */
	static final class Part
		{
		final String m_kind, m_text;
		final int[] m_map;
		final String[] m_args;

		Part(String p_kind, String p_text, int[] p_map, String... p_args)
			{
			m_kind = p_kind;
			m_text = p_text;
			m_map = p_map;
			m_args = p_args;
			}
		}

	// While rewriting, string literals stand as \u0001n\u0001 and parameter markers as \u0002k\u0002.
	private static final Pattern LIT = Pattern.compile("\u0001(\\d+)\u0001"), MARK = Pattern.compile("\u0002(\\d+)\u0002");
	private static final Pattern CALL = rx("\\{\\s*CALL\\s+(?:dbo\\.)?(\\w+)\\s*\\(?(.*?)\\)?\\s*\\}");
	private static final Pattern PROC = rx("CREATE\\s+PROC(?:EDURE)?\\s+(?:dbo\\.)?(\\w+)(.*?)\\bAS\\b(?:\\s*BEGIN\\b(.*)\\bEND\\s*;?|(.*))");
	private static final Pattern UPDATE = rx("UPDATE\\s+(TOP\\s*\\(\\s*\\d+\\s*\\)\\s*)?(\\w+)\\s+SET\\s");
	private static final String UTC = "CAST(DATEADD(MINUTE, -(EXTRACT(TIMEZONE_HOUR FROM CURRENT_TIMESTAMP) * 60"
			+ " + EXTRACT(TIMEZONE_MINUTE FROM CURRENT_TIMESTAMP)), LOCALTIMESTAMP) AS TIMESTAMP(3))";
	private static final String SYSOBJECTS = "(SELECT TABLE_NAME AS name FROM INFORMATION_SCHEMA.TABLES"
			+ " WHERE TABLE_SCHEMA = 'PUBLIC' AND TABLE_TYPE IN ('BASE TABLE', 'VIEW') UNION ALL SELECT"
			+ " CONSTRAINT_NAME FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS WHERE CONSTRAINT_SCHEMA = 'PUBLIC'";

	private static Pattern rx(String p_regex)
		{
		return Pattern.compile(p_regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
		}

	/** Splits caller SQL into parts; markers number the caller's parameters from 1. */
	static List<Part> parse(String p_sql, StandInDriver.Db p_db)
		{
		List<String> l_lits = new ArrayList<String>();
		return statements(protect(p_sql, l_lits), l_lits, p_db);
		}

	/** The body of p_proc with each @parameter cast from the call's argument. */
	static List<Part> call(StandInDriver.Proc p_proc, String[] p_args, StandInDriver.Db p_db)
		{
		List<String> l_lits = new ArrayList<String>();
		String l_body = protect(p_proc.m_body(), l_lits);
		for (int i = 0; i < p_proc.m_params().length; i++)
			{
			l_body = l_body.replaceAll("(?i)@" + p_proc.m_params()[i] + "\\b",
					Matcher.quoteReplacement("CAST(" + (i < p_args.length ? p_args[i] : "NULL") + " AS " + p_proc.m_types()[i] + ")"));
			}
		return statements(l_body, l_lits, p_db);
		}

	private static String protect(String p_sql, List<String> p_lits)
		{
		int[] l_marker = {0};
		return Pattern.compile("'[^']*+(?:''[^']*+)*+'?|\\?").matcher(p_sql).replaceAll(r -> Matcher.quoteReplacement(
				r.group().equals("?") ? "\u0002" + ++l_marker[0] + "\u0002" : lit(p_lits, r.group(), false)));
		}

	private static String lit(List<String> p_lits, String p_text, boolean p_quote)
		{
		p_lits.add(p_quote ? "'" + p_text.replace("'", "''") + "'" : p_text);
		return "\u0001" + (p_lits.size() - 1) + "\u0001";
		}

	private static String restore(String p_text, List<String> p_lits)
		{
		return LIT.matcher(p_text).replaceAll(r -> Matcher.quoteReplacement(p_lits.get(Integer.parseInt(r.group(1)))));
		}

	private static String up(String p_name)
		{
		return p_name.toUpperCase(Locale.ROOT);
		}

	private static List<Part> statements(String p_sql, List<String> p_lits, StandInDriver.Db p_db)
		{
		List<Part> l_parts = new ArrayList<Part>();
		Matcher l_m = CALL.matcher(p_sql.strip());
		if (l_m.matches())
			{
			List<String> l_args = l_m.group(2).isBlank() ? new ArrayList<String>() : split(l_m.group(2));
			l_args.replaceAll(a -> restore(a.strip(), p_lits));
			if (up(l_m.group(1)).equals("SP_RENAME"))
				{
				l_args.replaceAll(a -> a.replaceAll("^'|'$", ""));
				l_parts.add(new Part("RENAME", null, null, l_args.toArray(new String[0])));
				}
			else if (!up(l_m.group(1)).equals("SP_CREATESTATS"))
				{
				l_parts.add(new Part("CALL", up(l_m.group(1)), null, l_args.toArray(new String[0])));
				}
			return l_parts;
			}
		if ((l_m = PROC.matcher(p_sql.strip())).matches())
			{
			// CREATE PROCEDURE is alone in its batch. Arguments: the body, then name and type of each @parameter.
			List<String> l_args = new ArrayList<String>();
			l_args.add(restore(l_m.group(3) != null ? l_m.group(3) : l_m.group(4), p_lits));
			String l_head = l_m.group(2).strip().replaceAll("^\\((.*)\\)$", "$1");
			for (String l_param : l_head.isEmpty() ? new ArrayList<String>() : split(l_head))
				{
				String[] l_nameType = l_param.strip().split("\\s+", 2);
				l_args.add(l_nameType[0].substring(1));
				l_args.add(l_nameType[1]);
				}
			l_parts.add(new Part("PROC", up(l_m.group(1)), null, l_args.toArray(new String[0])));
			return l_parts;
			}
		for (String l_stmt : p_sql.split(";"))
			{
			if (!l_stmt.isBlank())
				{
				l_parts.add(one(l_stmt.strip(), p_lits, p_db));
				}
			}
		return l_parts;
		}

	private static Part one(String p_stmt, List<String> p_lits, StandInDriver.Db p_db)
		{
		Matcher l_m;
		if ((l_m = rx("SET\\s+IDENTITY_INSERT\\s+(\\w+)\\s+OFF").matcher(p_stmt)).matches())
			{
			return new Part("IDENTITY_OFF", l_m.group(1), null);
			}
		if (rx("SET\\s+(IDENTITY_INSERT|DEADLOCK_PRIORITY|NOCOUNT)\\s.*|(DROP|CREATE)\\s+STATISTICS\\s.*").matcher(p_stmt).matches())
			{
			return new Part("NOOP", null, null);
			}
		if ((l_m = rx("DECLARE\\s+(\\w+)\\s+CURSOR\\s+FOR\\s+(.*)").matcher(p_stmt)).matches())
			{
			Part l_select = finish(rewrite(l_m.group(2), p_lits, p_db), p_lits);
			return new Part("DECLARE", l_select.m_text, l_select.m_map, up(l_m.group(1)));
			}
		if ((l_m = rx("(OPEN|FETCH|CLOSE|DEALLOCATE|DROP)\\s+(?:NEXT\\s+FROM\\s+|PROC(?:EDURE)?\\s+(?:dbo\\.)?)?(\\w+)").matcher(p_stmt)).matches())
			{
			return new Part(up(l_m.group(1)), up(l_m.group(2)), null);
			}
		if ((l_m = rx("GRANT\\s+EXECUTE\\s+ON\\s+(?:dbo\\.)?(\\w+)\\s+TO\\s+(\\w+)").matcher(p_stmt)).matches())
			{
			return new Part("GRANT", up(l_m.group(1)), null, up(l_m.group(2)));
			}
		return finish(rewrite(p_stmt, p_lits, p_db), p_lits);
		}

	private static String rewrite(String p_sql, List<String> p_lits, StandInDriver.Db p_db)
		{
		String l_sql = Pattern.compile("(?<![\\w\"])#(\\w+)").matcher(p_sql).replaceAll(r -> "\"#" + up(r.group(1)) + "\"")
				.replaceAll("(?is)^CREATE\\s+TABLE\\s+\"#", "CREATE LOCAL TEMPORARY TABLE \"#")
				.replaceAll("(?i)\\s+COLLATE\\s+\\w+", "")
				.replaceAll("(?is)^((?:CREATE|ALTER)\\s.*?)\\s+ON\\s+(\\[[^\\]]*\\]|PRIMARY)\\s*$", "$1")
				.replaceAll("(?i)\\b(NON)?CLUSTERED\\b", "")
				.replaceAll("(?i)\\bINCLUDE\\s*\\([^)]*\\)", "")
				.replaceAll("(?is)^DROP\\s+INDEX\\s+[\\w\\[\\]]+\\.", "DROP INDEX ")
				.replaceAll("(?i)\\bSELECT\\s+DISTINCT\\s+TOP\\s+(\\d+)", "SELECT TOP $1 DISTINCT")
				.replaceAll("(?i)\\bGETUTCDATE\\s*\\(\\s*\\)", UTC)
				.replaceAll("(?is)\\s*\\bOPTION\\s*\\([^)]*\\)\\s*$", "")
				.replaceAll("(?i)\\bdb_name\\s*\\(\\s*\\)", lit(p_lits, p_db.m_name, true));
		if (rx("ALTER\\s+TABLE\\s+\\S+\\s+ALTER\\s+COLUMN\\s.*").matcher(l_sql).matches() && !rx(".*\\bNULL\\s*").matcher(l_sql).matches())
			{
			// SQL Server makes an altered column nullable unless told NOT NULL.
			l_sql = l_sql.strip() + " NULL";
			}
		l_sql = function(l_sql, "CONVERT", a -> a.size() == 3 && a.get(2).strip().equals("126") && a.get(0).strip().matches("(?i)N?VARCHAR(\\(\\d+\\))?")
				? "REGEXP_REPLACE(FORMATDATETIME(" + a.get(1) + ", " + lit(p_lits, "yyyy-MM-dd'T'HH:mm:ss.SSS", true) + "), "
						+ lit(p_lits, "\\.000$", true) + ", " + lit(p_lits, "", true) + ")" : null);
		l_sql = function(l_sql, "SUBSTRING", a -> a.size() == 3 && a.get(1).strip().equals("0") ? "SUBSTRING(" + a.get(0) + ", 1, (" + a.get(2) + ") - 1)" : null);
		StringBuilder l_dbs = new StringBuilder(), l_objects = new StringBuilder(SYSOBJECTS);
		for (StandInDriver.Db l_db : StandInDriver.databases())
			{
			l_dbs.append(l_dbs.length() == 0 ? "(" : ", (").append(lit(p_lits, l_db.m_name, true)).append(l_db.m_readCommittedSnapshot ? ", 1)" : ", 0)");
			}
		for (String l_proc : p_db.m_procs.keySet())
			{
			l_objects.append(" UNION ALL SELECT ").append(lit(p_lits, l_proc, true));
			}
		if (rx("SELECT\\s.*\\bWITH\\s*\\([^)]*\\bUPDLOCK\\b.*").matcher(l_sql).matches() && !rx("SELECT\\s+(TOP\\s+\\d+\\s+)?DISTINCT\\b.*|.*\\bGROUP\\s+BY\\b.*").matcher(l_sql).matches())
			{
			// UPDLOCK holds the rows read until the transaction ends; H2 drops the hint but blocks on
			// FOR UPDATE, which it refuses on DISTINCT and grouped selects.
			l_sql = l_sql.strip() + " FOR UPDATE";
			}
		return updateFrom(l_sql).replaceAll("(?i)\\bsys\\.databases\\b", "(VALUES " + l_dbs + ") AS DBS(name, is_read_committed_snapshot_on)")
				.replaceAll("(?i)\\bsysobjects\\b", l_objects + ") sysobjects");
		}

	/** UPDATE [TOP (n)] t SET ... FROM ... [WHERE ...] in a form H2 takes. */
	private static String updateFrom(String p_sql)
		{
		Matcher l_m = UPDATE.matcher(p_sql);
		int l_from = l_m.lookingAt() ? keyword(p_sql, "FROM", l_m.end()) : -1, l_whereAt = keyword(p_sql, "WHERE", l_from);
		if (l_from < 0)
			{
			return p_sql;
			}
		String l_top = l_m.group(1) == null ? "" : l_m.group(1), l_target = l_m.group(2), l_sets = p_sql.substring(l_m.end(), l_from);
		String l_source = p_sql.substring(l_from + 4, l_whereAt < 0 ? p_sql.length() : l_whereAt).strip();
		String l_where = l_whereAt < 0 ? "" : " WHERE " + p_sql.substring(l_whereAt + 5);
		Matcher l_alias = rx("(\\w+)\\s+(?:AS\\s+)?(\\w+)").matcher(l_source);
		if (l_alias.matches() && l_alias.group(2).equalsIgnoreCase(l_target))
			{
			// UPDATE alias SET ... FROM table alias: the alias names the updated table itself.
			return "UPDATE " + l_top + l_alias.group(1) + " " + l_target + " SET " + l_sets + l_where;
			}
		// UPDATE t SET c = x FROM other WHERE cond: each value and the row filter become subqueries.
		StringBuilder l_out = new StringBuilder("UPDATE " + l_top + l_target + " SET ");
		for (String l_set : split(l_sets))
			{
			int l_eq = l_set.indexOf('=');
			l_out.append(l_set, 0, l_eq + 1).append(" (SELECT TOP 1 ").append(l_set.substring(l_eq + 1)).append(" FROM ").append(l_source).append(l_where).append("),");
			}
		l_out.setLength(l_out.length() - 1);
		return l_out + " WHERE EXISTS (SELECT 1 FROM " + l_source + l_where + ")";
		}

	/** Replaces the calls of p_name whose arguments p_rewrite maps to text. */
	private static String function(String p_sql, String p_name, Function<List<String>, String> p_rewrite)
		{
		Matcher l_m = Pattern.compile("(?i)\\b" + p_name + "\\s*\\(").matcher(p_sql);
		for (int i = 0; l_m.find(i); l_m = l_m.reset(p_sql))
			{
			int l_close = keyword(p_sql, "\\)", l_m.end()) + 1;
			String l_new = p_rewrite.apply(split(p_sql.substring(l_m.end(), l_close - 1)));
			p_sql = l_new == null ? p_sql : p_sql.substring(0, l_m.start()) + l_new + p_sql.substring(l_close);
			i = l_m.start() + p_name.length();
			}
		return p_sql;
		}

	/** Splits at commas outside parentheses. */
	private static List<String> split(String p_list)
		{
		List<String> l_out = new ArrayList<String>();
		for (int i = keyword(p_list, ",", 0); i >= 0; i = keyword(p_list, ",", 0))
			{
			l_out.add(p_list.substring(0, i));
			p_list = p_list.substring(i + 1);
			}
		l_out.add(p_list);
		return l_out;
		}

	/** Where p_word first stands at or after p_from as deep in parentheses as at p_from, or -1. */
	private static int keyword(String p_sql, String p_word, int p_from)
		{
		Matcher l_m = Pattern.compile("(?i)" + (Character.isLetter(p_word.charAt(0)) ? "(?<!\\w)" + p_word + "(?!\\w)" : p_word)).matcher(p_sql);
		for (int i = Math.max(p_from, 0); p_from >= 0 && l_m.find(i); i = l_m.end())
			{
			String l_between = p_sql.substring(p_from, l_m.start());
			if (l_between.replace("(", "").length() == l_between.replace(")", "").length())
				{
				return l_m.start();
				}
			}
		return -1;
		}

	/** Markers become ? (each remembering whose value it takes) and literals come back. */
	private static Part finish(String p_sql, List<String> p_lits)
		{
		List<Integer> l_map = new ArrayList<Integer>();
		String l_text = MARK.matcher(p_sql).replaceAll(r -> {
				l_map.add(Integer.valueOf(r.group(1)));
				return "?";
				});
		return new Part("SQL", restore(l_text, p_lits), l_map.stream().mapToInt(Integer::intValue).toArray());
		}
	}

package com.bridelin.common.properties.sql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webdav.api.BadRequestException;
import com.bridelin.webdav.dasl.DaslSqlConstructor;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * Builds the SQL of DASL conditions on dead properties (rows of XYF_PROPERTIES owned by the file
 * XF) into a DaslSqlConstructor. Each condition adds " AND ..." to its WHERE and its binds.
 */
public abstract class DaslSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/properties/sql/DaslSql.java#1 $");
		}

	/** operators */
	public static final int EQ = 0, LT = 1, LTE = 2, GT = 3, GTE = 4, LIKE = 5;
	private static final String[] OPERATOR_SQL = {" = ", " < ", " <= ", " > ", " >= ", " LIKE "};
	/** value columns of a property */
	public static final int STRING_COLUMN = 0, NUMBER_COLUMN = 1, DATE_COLUMN = 2;
	private static final String[] COLUMN_NAMES = {"STRING_VALUE", "NUMBER_VALUE", "DATE_VALUE"};
	/** file-type restrictions: any entry, files only, directories only */
	public static final int ANY_TYPE = 0, FILES_ONLY = 1, DIRECTORIES_ONLY = 2;
	/** format of date values, GMT */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/** @return the clause naming the escape character that escapeDavLikeString writes */
	protected abstract String getLikeEscapeClause();

	/** @return SQL giving the date p_str as text in DATE_FORMAT */
	protected abstract String getDateToCharSql(String p_str);

	/** @return the DASL pattern p_string as a LIKE pattern */
	protected abstract String escapeDavLikeString(String p_string) throws BadRequestException;

	/**
	 * Files whose property p_propDef has a value matching p_operator p_value (or, with p_isNot,
	 * one not matching), restricted to the p_defined file type.
	 */
	public void deadPropertyWhereSql(DaslSqlConstructor p_sqlConstr, String p_value, int p_operator, boolean p_isCaseSensitive,
		int p_propDef, Integer p_sqlCounter, boolean p_createJoin, int p_column, boolean p_isNot, int p_defined)
		throws ParseException, BadRequestException
		{
		String l_xfp = openExists(p_sqlConstr, p_sqlCounter);
		propertyConditonSql(p_sqlConstr, p_value, p_operator, p_isCaseSensitive, p_propDef, p_column, p_isNot, l_xfp);
		closeExists(p_sqlConstr, p_defined);
		}

	/** Files that have property p_propDefID, restricted to the p_defined file type. */
	public void deadPropertyIsDefinedSql(DaslSqlConstructor p_sqlConstr, int p_propDefID, Integer p_sqlCounter, boolean p_createJoins, int p_defined)
		throws ParseException
		{
		String l_xfp = openExists(p_sqlConstr, p_sqlCounter);
		propertyIsDefinedSql(p_sqlConstr, p_propDefID, l_xfp);
		closeExists(p_sqlConstr, p_defined);
		}

	/** Files whose property p_propDefID lies between p_start and p_end (p_isNot: outside). */
	public void deadPropertyRangeSql(DaslSqlConstructor p_sqlConstr, String p_start, String p_end, boolean p_isInclusive,
		boolean p_isCaseSensitive, int p_propDefID, Integer p_sqlCounter, boolean p_createJoin, int p_column,
		boolean p_isNot, int p_defined)
		throws ParseException, BadRequestException
		{
		String l_xfp = openExists(p_sqlConstr, p_sqlCounter);
		rangePropertyConditionSql(p_sqlConstr, p_start, p_end, p_isInclusive, p_isCaseSensitive, p_propDefID, p_column, p_isNot, l_xfp);
		closeExists(p_sqlConstr, p_defined);
		}

	private String openExists(DaslSqlConstructor p_sqlConstr, Integer p_sqlCounter)
		{
		String l_xfp = "XFP" + p_sqlCounter;
		p_sqlConstr.getWhere().append(" AND EXISTS (SELECT ").append(l_xfp).append(".PROPERTY_OWNER_ID FROM XYF_PROPERTIES ").append(l_xfp)
			.append(" WHERE 1 = 1");
		getInlinePropertyVersionSql(p_sqlConstr, null, l_xfp);
		return l_xfp;
		}

	private void closeExists(DaslSqlConstructor p_sqlConstr, int p_defined)
		{
		p_sqlConstr.getWhere().append(") ");
		if (p_defined != ANY_TYPE)
			{
			p_sqlConstr.getWhere().append(" AND XF.FILE_TYPE_CODE = ? ");
			p_sqlConstr.getWhereBinds().addElement(new String[] {p_defined == DIRECTORIES_ONLY ? "D" : "F"});
			}
		}

	/** @return the alias of the first property table joined so far, null before any */
	protected String getFirstPrefix(DaslSqlConstructor p_sqlConstr)
		{
		return p_sqlConstr.getFirstPrefix();
		}

	/** Joins XYF_PROPERTIES as p_prefix when p_createJoin; the first such alias is remembered. */
	protected void getInlineJoinSql(DaslSqlConstructor p_sqlConstr, boolean p_createJoin, String p_prefix)
		{
		if (!p_createJoin)
			return;
		p_sqlConstr.getFrom().append(", XYF_PROPERTIES ").append(p_prefix).append(" ");
		if (p_sqlConstr.getFirstPrefix() == null)
			p_sqlConstr.setFirstPrefix(p_prefix);
		}

	/**
	 * Ties the property rows of p_prefix to the file XF when p_firstPrefix is null, otherwise to the
	 * owner of p_firstPrefix's rows.
	 */
	protected void getInlinePropertyVersionSql(DaslSqlConstructor p_sqlConstr, String p_firstPrefix, String p_prefix)
		{
		StringBuffer l_where = p_sqlConstr.getWhere();
		if (p_firstPrefix == null)
			l_where.append(" AND ").append(p_prefix).append(".PROPERTY_OWNER_ID = XF.FILE_ID AND ").append(p_prefix).append(".PROPERTY_OWNER_TYPE = 0 ");
		else if (!p_firstPrefix.equals(p_prefix))
			l_where.append(" AND ").append(p_prefix).append(".PROPERTY_OWNER_ID = ").append(p_firstPrefix).append(".PROPERTY_OWNER_ID AND ")
				.append(p_prefix).append(".PROPERTY_OWNER_TYPE = ").append(p_firstPrefix).append(".PROPERTY_OWNER_TYPE ");
		}

	/** Rows of p_prefix for property p_propDef whose p_column value matches p_operator p_value. */
	protected void propertyConditonSql(DaslSqlConstructor p_sqlConstr, String p_value, int p_operator, boolean p_isCaseSensitive,
		int p_propDef, int p_column, boolean p_isNot, String p_prefix)
		throws ParseException, BadRequestException
		{
		propertyIsDefinedSql(p_sqlConstr, p_propDef, p_prefix);
		StringBuffer l_where = p_sqlConstr.getWhere();
		l_where.append(p_isNot ? " AND NOT (" : " AND (");
		boolean l_upper = !p_isCaseSensitive && p_column == STRING_COLUMN;
		l_where.append(valueSql(p_column, p_prefix, l_upper)).append(OPERATOR_SQL[p_operator]).append(l_upper ? "UPPER(?)" : "?");
		if (p_operator == LIKE)
			{
			l_where.append(" ").append(getLikeEscapeClause());
			p_sqlConstr.getWhereBinds().addElement(new String[] {escapeDavLikeString(p_value)});
			}
		else
			p_sqlConstr.getWhereBinds().addElement(valueBind(p_column, p_value));
		l_where.append(") ");
		}

	/** Rows of p_prefix for property p_propDefID. */
	protected void propertyIsDefinedSql(DaslSqlConstructor p_sqlConstr, int p_propDefID, String p_prefix)
		{
		p_sqlConstr.getWhere().append(" AND ").append(p_prefix).append(".PROPERTY_DEFINITION_ID = ? ");
		p_sqlConstr.getWhereBinds().addElement(Integer.valueOf(p_propDefID));
		}

	/** Rows of p_prefix for property p_propDefID whose value lies from p_start to p_end. */
	protected void rangePropertyConditionSql(DaslSqlConstructor p_sqlConstr, String p_start, String p_end, boolean p_isInclusive,
		boolean p_isCaseSensitive, int p_propDefID, int p_column, boolean p_isNot, String p_prefix)
		throws ParseException, BadRequestException
		{
		propertyIsDefinedSql(p_sqlConstr, p_propDefID, p_prefix);
		boolean l_upper = !p_isCaseSensitive && p_column == STRING_COLUMN;
		String l_value = valueSql(p_column, p_prefix, l_upper);
		String l_marker = l_upper ? "UPPER(?)" : "?";
		p_sqlConstr.getWhere().append(p_isNot ? " AND NOT (" : " AND (")
			.append(l_value).append(p_isInclusive ? " >= " : " > ").append(l_marker).append(" AND ")
			.append(l_value).append(p_isInclusive ? " <= " : " < ").append(l_marker).append(") ");
		p_sqlConstr.getWhereBinds().addElement(valueBind(p_column, p_start));
		p_sqlConstr.getWhereBinds().addElement(valueBind(p_column, p_end));
		}

	private String valueSql(int p_column, String p_prefix, boolean p_upper)
		{
		String l_column = p_prefix + "." + COLUMN_NAMES[p_column];
		if (p_column == DATE_COLUMN)
			return getDateToCharSql(l_column);
		return p_upper ? "UPPER(" + l_column + ")" : l_column;
		}

	/** @return the bind of p_value for p_column: a BigDecimal for a number (NUMBER_VALUE is decimal), a date in DATE_FORMAT */
	private Object valueBind(int p_column, String p_value) throws ParseException
		{
		if (p_column == NUMBER_COLUMN)
			{
			try
				{
				return new BigDecimal(p_value.trim());
				}
			catch (NumberFormatException l_nfe)
				{
				throw new ParseException("DaslSql:185 Not a number: " + p_value, 0);
				}
			}
		if (p_column == DATE_COLUMN)
			{
			SimpleDateFormat l_format = new SimpleDateFormat(DATE_FORMAT);
			l_format.setTimeZone(TimeZone.getTimeZone("GMT"));
			l_format.setLenient(false);
			return new String[] {l_format.format(l_format.parse(p_value))};
			}
		return new String[] {p_value};
		}
	}

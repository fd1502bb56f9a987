/*
 * Builds SQL Server DASL fragments for dead-property conditions, each against its own inlined
 * table alias. The three methods follow the same order. First they form the alias "XFP" plus the
 * counter and read the constructor's first prefix. Next they add the join for the alias and write
 * the condition against it. Last they tie the alias to the first prefix's property version.
 */
package com.bridelin.common.properties.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webdav.api.BadRequestException;
import com.bridelin.webdav.dasl.DaslSqlConstructor;

import java.text.ParseException;

public class InlineViewDaslSql extends DaslSql
  {
	static
	  {
	  ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/properties/sql/mssql/InlineViewDaslSql.java#1 $");
	  }

  /**
   * p_createJoin is passed on to the join builder. A null p_sqlCounter yields the alias "XFPnull"
   * through string concatenation.
   */
  public void deadPropertyWhereSql(DaslSqlConstructor p_sqlConstr, String p_value, int p_operator, boolean p_isCaseSensitive,
                                      int p_propDef, Integer p_sqlCounter, boolean p_createJoin, int p_column, boolean p_isNot, int p_defined )
    throws ParseException, BadRequestException
    {
    // Any nonzero p_defined is rejected here. The is-defined and range methods below do not check
    // it.
    if(p_defined != 0)
      throw new BadRequestException("InlineViewDaslSql:50 - Cant inline a where with a file_type restriction.");
    // Distinct counters keep aliases apart within one statement, e.g. counter 3 gives "XFP3".
    // Reusing a counter repeats the alias.
    String l_xfp = "XFP"+p_sqlCounter;
    /* create FROM clause */
    String l_firstPrefix = getFirstPrefix(p_sqlConstr);
    // The first prefix is read before this join is added, so it names what was first in the
    // constructor before this alias.
    getInlineJoinSql(p_sqlConstr, p_createJoin, l_xfp);
    /* create WHERE clause, passing in prefix */
    propertyConditonSql(p_sqlConstr, p_value, p_operator, p_isCaseSensitive, p_propDef, p_column, p_isNot, l_xfp);
    // Comes after the join and condition, which introduce l_xfp, and links that alias to the first
    // prefix.
    getInlinePropertyVersionSql(p_sqlConstr, l_firstPrefix, l_xfp);
    }

  public void deadPropertyIsDefinedSql(DaslSqlConstructor p_sqlConstr, int p_propDefID, Integer p_sqlCounter, boolean p_createJoins, int p_defined )
    throws ParseException
    {
    String l_xfp = "XFP"+p_sqlCounter;
    /* create FROM clause */
    String l_firstPrefix = getFirstPrefix(p_sqlConstr);
    getInlineJoinSql(p_sqlConstr, p_createJoins, l_xfp);
    /* create WHERE clause, passing in prefix */
    propertyIsDefinedSql(p_sqlConstr, p_propDefID, l_xfp);
    getInlinePropertyVersionSql(p_sqlConstr, l_firstPrefix, l_xfp);
    }

  /**
   * Start, end and inclusivity go to rangePropertyConditionSql in place of a single value and
   * operator. The steps around it match the methods above.
   */
  public void deadPropertyRangeSql(DaslSqlConstructor p_sqlConstr, String p_start, String p_end, boolean p_isInclusive,
                                      boolean p_isCaseSensitive, int p_propDefID, Integer p_sqlCounter, boolean p_createJoin, int p_column,
                                      boolean p_isNot, int p_defined )
    throws ParseException, BadRequestException
    {
    String l_xfp = "XFP"+p_sqlCounter;
    String l_firstPrefix = getFirstPrefix(p_sqlConstr);
    getInlineJoinSql(p_sqlConstr, p_createJoin, l_xfp);
    rangePropertyConditionSql(p_sqlConstr, p_start, p_end, p_isInclusive, p_isCaseSensitive,
                             p_propDefID, p_column, p_isNot, l_xfp);
    getInlinePropertyVersionSql(p_sqlConstr, l_firstPrefix, l_xfp);
    }
  }

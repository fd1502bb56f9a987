package com.bridelin.common.properties.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.mssql.MssqlUtil;
import com.bridelin.webdav.api.BadRequestException;

public class DaslSql extends com.bridelin.common.properties.sql.DaslSql
  {
	static
	  {
	  ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/properties/sql/mssql/DaslSql.java#1 $");
	  }

  /**
   * This must stay in step with MssqlUtil.escapeDavLikeString, which writes this backslash before
   * '_', '[', '%' and '\'.
   */
  protected String getLikeEscapeClause()
    {
    //MS SQL Sever uses backslash as the escape character
    return "ESCAPE '\\'";
    }

  // transform the date to vanilla SQL
  protected String getDateToCharSql(String p_str)
    {
    //can use 126 as it corresponds to ISO8601
    //added the Z on so it starts with year
    return "CONVERT (VARCHAR, "+p_str+", 126) + 'Z'";
    }

  protected String escapeDavLikeString(String p_string)
    throws BadRequestException
    {
    // Delegates so that the escape rules live in one place and match the ESCAPE clause above.
    return MssqlUtil.escapeDavLikeString(p_string);
    }

  }

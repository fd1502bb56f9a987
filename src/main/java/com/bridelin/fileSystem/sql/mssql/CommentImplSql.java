/*
 * Appends to p_where an EXISTS condition that holds when any XYF_COMMENTS row for the outer file
 * XF has comment text containing p_value, and adds the matching bind to p_whereBinds. When the
 * search is not case sensitive, both the column and the pattern are wrapped in UPPER.
 */
package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.mssql.MssqlUtil;
import com.bridelin.webdav.api.BadRequestException;

import java.text.ParseException;
import java.util.Vector;

public class CommentImplSql extends com.bridelin.fileSystem.sql.CommentImplSql
{

    public void whereSql(StringBuffer p_from, StringBuffer p_where, Vector p_whereBinds, String p_value, boolean p_isCaseSensitive) throws ParseException, BadRequestException
    {
        // plain LIKE search on the comment text, no full text search
    	p_where.append(" EXISTS (SELECT ");
	   	 p_where.append("XC.FILE_ID FROM XYF_COMMENTS XC WHERE");
         if (!p_isCaseSensitive) p_where.append(" UPPER(");
         p_where.append(" XC.COMMENT_TEXT");
         if (!p_isCaseSensitive)  
        	 p_where.append(") ");
         else
        	 p_where.append(" ");
         p_where.append(" LIKE");
         if (!p_isCaseSensitive) p_where.append(" UPPER(");
         p_where.append(" ? ");
         if (!p_isCaseSensitive) p_where.append(")");
         // Backslash is the LIKE escape character for the bound pattern.
         p_where.append(" ESCAPE '\\'");
        p_where.append(" AND XC.FILE_ID = XF.FILE_ID)");
        // The % on each side makes this a substring match: "abc" becomes "%abc%".
        String l_searchString[] ={"%"+MssqlUtil.escapeDavLikeString(p_value)+"%"};
        // The bind is added as a one-element String array, not a bare String.
        p_whereBinds.addElement(l_searchString);
    }
    
    static { ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/CommentImplSql.java#1 $"); }
}

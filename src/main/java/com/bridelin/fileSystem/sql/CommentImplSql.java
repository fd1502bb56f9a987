package com.bridelin.fileSystem.sql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webdav.api.BadRequestException;

import java.text.ParseException;
import java.util.Vector;

/**
 * The SQL of entry comments.
 */
public abstract class CommentImplSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/CommentImplSql.java#1 $");
		}

	/**
	 * Appends to p_where a condition true for files (alias XF) with a comment holding p_value, and
	 * its binds to p_whereBinds.
	 */
	public abstract void whereSql(StringBuffer p_from, StringBuffer p_where, Vector p_whereBinds, String p_value, boolean p_isCaseSensitive) throws ParseException, BadRequestException;
	}

/*
 * Defines the docstore comments table as one shared SqlTable with a file ID and comment text,
 * indexed on FILE_ID.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_COMMENTS: the comments on files.
 */
public class XYF_COMMENTS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_COMMENTS.java#1 $");
		}

	/**
	 * FILE_ID matches the name of the XYF_FILES key, but no reference key links the two and the
	 * table declares no primary key.
	 */
	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final MediumStringColumn COMMENT_TEXT = new MediumStringColumn("COMMENT_TEXT", true, true, 4, 2, 0);

	public static final Index XYF_COMMENTS_N1 = new Index("XYF_COMMENTS_N1", new Column[] {FILE_ID}, false, false);

	/**
	 * Declared after the columns and index.
	 */
	private static final XYF_COMMENTS INSTANCE = new XYF_COMMENTS();

	private XYF_COMMENTS()
		{
		super("XYF_COMMENTS",
			new Column[] {FILE_ID, COMMENT_TEXT},
			new Index[] {XYF_COMMENTS_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_COMMENTS getInstance()
		{
		return INSTANCE;
		}
	}

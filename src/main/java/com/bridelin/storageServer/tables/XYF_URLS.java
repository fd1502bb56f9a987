/*
 * Declares the six columns of XYF_URLS with two indexes and builds one SqlTable instance from them
 * when the class is initialized.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_URLS: the path of each file system entry.
 */
public class XYF_URLS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_URLS.java#1 $");
		}

	public static final IntColumn FILE_ID = new IntColumn("FILE_ID", false, 4, 2, 0);
	public static final PathColumn FULL_PATH = new PathColumn("FULL_PATH", true, false, 4, 2, 0);
	public static final StringColumn FILE_NAME = new StringColumn("FILE_NAME", 255, true, true, 4, 2, 0);
	public static final IntColumn PARENT_ID = new IntColumn("PARENT_ID", true, 4, 2, 0);
	public static final IntColumn VIRTUAL_SERVER = new IntColumn("VIRTUAL_SERVER", false, 4, 2, 0);
	public static final IntColumn PATH_ID = new IntColumn("PATH_ID", true, 4, 2, 0);

	/**
	 * U1 keys on FULL_PATH together with VIRTUAL_SERVER, so a path lookup needs the virtual server
	 * to use the whole key. U1 is built with its first boolean set to true, while N1 has it false.
	 */
	public static final Index XYF_URLS_U1 = new Index("XYF_URLS_U1", new Column[] {FULL_PATH, VIRTUAL_SERVER}, true, false);
	/**
	 * N1 serves lookups from a FILE_ID back to its path rows. No primary key is declared for this
	 * table.
	 */
	public static final Index XYF_URLS_N1 = new Index("XYF_URLS_N1", new Column[] {FILE_ID}, false, false);

	private static final XYF_URLS INSTANCE = new XYF_URLS();

	private XYF_URLS()
		{
		super("XYF_URLS",
			new Column[] {FILE_ID, FULL_PATH, FILE_NAME, PARENT_ID, VIRTUAL_SERVER, PATH_ID},
			new Index[] {XYF_URLS_U1, XYF_URLS_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_URLS getInstance()
		{
		return INSTANCE;
		}
	}

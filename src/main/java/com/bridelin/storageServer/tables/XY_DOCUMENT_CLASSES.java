/*
 * Declares the id and protected-flag columns of XY_DOCUMENT_CLASSES with a primary key on the id,
 * and builds one SqlTable from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_DOCUMENT_CLASSES: the document classes.
 */
public class XY_DOCUMENT_CLASSES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_DOCUMENT_CLASSES.java#1 $");
		}

	public static final IntColumn DOCUMENT_CLASS_ID = new IntColumn("DOCUMENT_CLASS_ID", false, 4, 2, 0);
	/**
	 * The flag is a StringColumn rather than a boolean type, so callers store and compare it as
	 * text.
	 */
	public static final StringColumn PROTECTED_FLAG = new StringColumn("PROTECTED_FLAG", 1, false, false, 5, 1, 0);

	public static final PrimaryKeyConstraint XY_DOCUMENT_CLASSES_PK = new PrimaryKeyConstraint("XY_DOCUMENT_CLASSES_PK", new Column[] {DOCUMENT_CLASS_ID}, false);

	/**
	 * This field is built after the constants because the constructor reads them while static
	 * fields are still being set in order.
	 */
	private static final XY_DOCUMENT_CLASSES INSTANCE = new XY_DOCUMENT_CLASSES();

	private XY_DOCUMENT_CLASSES()
		{
		super("XY_DOCUMENT_CLASSES",
			new Column[] {DOCUMENT_CLASS_ID, PROTECTED_FLAG},
			new Index[] {XY_DOCUMENT_CLASSES_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_DOCUMENT_CLASSES getInstance()
		{
		return INSTANCE;
		}
	}

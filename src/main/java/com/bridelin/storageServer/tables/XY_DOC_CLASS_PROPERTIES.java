/*
 * Declares the link table XY_DOC_CLASS_PROPERTIES, with one row per document class and property
 * definition, plus its primary key. These are static constants, and one shared SqlTable instance
 * is built from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_DOC_CLASS_PROPERTIES: the properties of each document class.
 */
public class XY_DOC_CLASS_PROPERTIES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_DOC_CLASS_PROPERTIES.java#1 $");
		}

	public static final IntColumn DOCUMENT_CLASS_ID = new IntColumn("DOCUMENT_CLASS_ID", false, 4, 2, 0);
	public static final IntColumn PROPERTY_DEFINITION_ID = new IntColumn("PROPERTY_DEFINITION_ID", false, 4, 2, 0);
	public static final StringColumn DELETEABLE_FLAG = new StringColumn("DELETEABLE_FLAG", 1, false, false, 5, 1, 0);

	/**
	 * The key spans both ids. Class 7 may list definition 12 once, and class 8 may list the same
	 * definition again. No reference key to XY_DOCUMENT_CLASSES or XY_PROPERTY_DEFINITIONS is
	 * declared.
	 */
	public static final PrimaryKeyConstraint XY_DOC_CLASS_PROPERTIES_PK = new PrimaryKeyConstraint("XY_DOC_CLASS_PROPERTIES_PK", new Column[] {DOCUMENT_CLASS_ID, PROPERTY_DEFINITION_ID}, false);

	private static final XY_DOC_CLASS_PROPERTIES INSTANCE = new XY_DOC_CLASS_PROPERTIES();

	private XY_DOC_CLASS_PROPERTIES()
		{
		super("XY_DOC_CLASS_PROPERTIES",
			new Column[] {DOCUMENT_CLASS_ID, PROPERTY_DEFINITION_ID, DELETEABLE_FLAG},
			new Index[] {XY_DOC_CLASS_PROPERTIES_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_DOC_CLASS_PROPERTIES getInstance()
		{
		return INSTANCE;
		}
	}

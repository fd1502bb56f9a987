/*
 * Declares three columns of XY_PROPERTY_DEFINITIONS with a primary key on PROPERTY_DEFINITION_ID
 * and builds the one SqlTable instance from them.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XY_PROPERTY_DEFINITIONS: the property definitions.
 */
public class XY_PROPERTY_DEFINITIONS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XY_PROPERTY_DEFINITIONS.java#1 $");
		}

	public static final IntColumn PROPERTY_DEFINITION_ID = new IntColumn("PROPERTY_DEFINITION_ID", false, 4, 2, 0);
	public static final StringColumn VALIDATOR_CLASS = new StringColumn("VALIDATOR_CLASS", 200, true, true, 4, 3, 0);
	/**
	 * IS_PROTECTED is a StringColumn flag, like PROTECTED_FLAG in XY_DOCUMENT_CLASSES, so it is
	 * stored and compared as text.
	 */
	public static final StringColumn IS_PROTECTED = new StringColumn("IS_PROTECTED", 1, false, false, 5, 1, 0);

	/**
	 * Other tables here have PROPERTY_DEFINITION_ID columns with the same name, but no reference
	 * key ties them to this key.
	 */
	public static final PrimaryKeyConstraint XY_PROPERTY_DEFINITIONS_PK = new PrimaryKeyConstraint("XY_PROPERTY_DEFINITIONS_PK", new Column[] {PROPERTY_DEFINITION_ID}, false);

	private static final XY_PROPERTY_DEFINITIONS INSTANCE = new XY_PROPERTY_DEFINITIONS();

	private XY_PROPERTY_DEFINITIONS()
		{
		super("XY_PROPERTY_DEFINITIONS",
			new Column[] {PROPERTY_DEFINITION_ID, VALIDATOR_CLASS, IS_PROTECTED},
			new Index[] {XY_PROPERTY_DEFINITIONS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XY_PROPERTY_DEFINITIONS getInstance()
		{
		return INSTANCE;
		}
	}

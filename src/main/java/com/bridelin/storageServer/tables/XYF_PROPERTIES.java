/*
 * Declares the seven columns and one index of XYF_PROPERTIES and builds one SqlTable from them,
 * held in INSTANCE. A row names an owner by id and type, a property definition and a value
 * position. It offers a decimal, a medium string and a timestamp column for the value.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_PROPERTIES: the dead property values of entries.
 */
public class XYF_PROPERTIES extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_PROPERTIES.java#1 $");
		}

	public static final IntColumn PROPERTY_OWNER_ID = new IntColumn("PROPERTY_OWNER_ID", false, 4, 2, 0);
	public static final IntColumn PROPERTY_OWNER_TYPE = new IntColumn("PROPERTY_OWNER_TYPE", false, 4, 2, 0);
	public static final IntColumn PROPERTY_DEFINITION_ID = new IntColumn("PROPERTY_DEFINITION_ID", false, 4, 2, 0);
	public static final IntColumn VALUE_POSITION = new IntColumn("VALUE_POSITION", false, 4, 2, 0);
	public static final DecimalColumn NUMBER_VALUE = new DecimalColumn("NUMBER_VALUE", true, 4, 2, 0);
	public static final MediumStringColumn STRING_VALUE = new MediumStringColumn("STRING_VALUE", true, true, 4, 2, 0);
	public static final TimestampColumn DATE_VALUE = new TimestampColumn("DATE_VALUE", true, 4, 2, 0);

	/**
	 * N1 covers the owner id and then the definition id. It leaves out PROPERTY_OWNER_TYPE and
	 * VALUE_POSITION, and no primary key is declared for this table.
	 */
	public static final Index XYF_PROPERTIES_N1 = new Index("XYF_PROPERTIES_N1", new Column[] {PROPERTY_OWNER_ID, PROPERTY_DEFINITION_ID}, false, false);

	private static final XYF_PROPERTIES INSTANCE = new XYF_PROPERTIES();

	private XYF_PROPERTIES()
		{
		// The column array decides which constants belong to the table. A new column constant left
		// out of it is not passed to SqlTable.
		super("XYF_PROPERTIES",
			new Column[] {PROPERTY_OWNER_ID, PROPERTY_OWNER_TYPE, PROPERTY_DEFINITION_ID, VALUE_POSITION, NUMBER_VALUE, STRING_VALUE, DATE_VALUE},
			new Index[] {XYF_PROPERTIES_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_PROPERTIES getInstance()
		{
		return INSTANCE;
		}
	}

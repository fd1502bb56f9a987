/*
 * Describes the table of workflow variables that VariableStorageSql reads and writes. Each row
 * names a variable of a process or task, records its visibility and value type, and holds its
 * value as a string or a whole number.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_VARIABLE: the workflow variables; a LONG_STRING value holds the id of its XWFN_MULT_VAL rows.
 */
public class XWFN_VARIABLE extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_VARIABLE.java#1 $");
		}

	public static final StringColumn ID = new StringColumn("ID", 100, false, false, 4, 2, 0);
	public static final StringColumn PROCESS_ID = new StringColumn("PROCESS_ID", 100, false, true, 4, 2, 0);
	public static final StringColumn TASK_ID = new StringColumn("TASK_ID", 100, false, true, 4, 2, 0);
	public static final StringColumn NAME = new StringColumn("NAME", 255, false, false, 4, 2, 0);
	/**
	 * Stores VariableStorage.Visibility by ordinal, 0 for PUBLIC and 1 for INTERNAL, so reordering
	 * that enum changes what stored rows mean.
	 */
	public static final IntColumn IS_INTERNAL = new IntColumn("IS_INTERNAL", true, 4, 2, 0);
	/**
	 * Holds the name of the ValueType constant, such as LONG_STRING, which must fit in 50
	 * characters.
	 */
	public static final StringColumn VAR_TYPE = new StringColumn("VAR_TYPE", 50, false, true, 4, 2, 0);
	public static final StringColumn CUSTOM_TYPE = new StringColumn("CUSTOM_TYPE", 255, false, true, 4, 2, 0);
	public static final StringColumn STR_VALUE = new StringColumn("STR_VALUE", 255, false, true, 4, 2, 0);
	/**
	 * A BigInt, matching setVariableStatement, which binds with setLong and binds an empty value
	 * as a BIGINT NULL.
	 */
	public static final BigIntColumn INT_VALUE = new BigIntColumn("INT_VALUE", true, 4, 2, 0);
	public static final StringColumn ALIAS = new StringColumn("ALIAS", 255, false, true, 4, 2, 0);

	public static final PrimaryKeyConstraint XWFN_VARIABLE_PK = new PrimaryKeyConstraint("XWFN_VARIABLE_PK", new Column[] {ID}, false);
	/**
	 * Covers PROCESS_ID and then NAME, so lookups by process, or by process and name, can use it.
	 */
	public static final Index XWFN_VARIABLE_N1 = new Index("XWFN_VARIABLE_N1", new Column[] {PROCESS_ID, NAME}, false, false);

	private static final XWFN_VARIABLE INSTANCE = new XWFN_VARIABLE();

	private XWFN_VARIABLE()
		{
		super("XWFN_VARIABLE",
			new Column[] {ID, PROCESS_ID, TASK_ID, NAME, IS_INTERNAL, VAR_TYPE, CUSTOM_TYPE, STR_VALUE, INT_VALUE, ALIAS},
			new Index[] {XWFN_VARIABLE_PK, XWFN_VARIABLE_N1},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_VARIABLE getInstance()
		{
		return INSTANCE;
		}
	}

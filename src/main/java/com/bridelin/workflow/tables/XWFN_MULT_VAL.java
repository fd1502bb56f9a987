/*
 * Describes the table that stores long text in pieces.
 * VariableStorageSql.saveMultipleRowStringValue writes rows that share one VARIABLE_ID, are
 * numbered from 1 and all carry the same CREATED time.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_MULT_VAL: the parts of long string values, in SEQUENCE_NR order; CREATED in milliseconds.
 */
public class XWFN_MULT_VAL extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_MULT_VAL.java#1 $");
		}

	public static final StringColumn VARIABLE_ID = new StringColumn("VARIABLE_ID", 255, false, false, 4, 2, 0);
	public static final IntColumn SEQUENCE_NR = new IntColumn("SEQUENCE_NR", false, 4, 2, 0);
	/**
	 * Its size, read through getSize, sets the piece length. For example, a 4500-character text
	 * becomes rows 1, 2 and 3 holding 2000, 2000 and 500 characters, and an empty text still gets
	 * row 1.
	 */
	public static final StringColumn VAL = new StringColumn("VAL", 2000, true, true, 4, 2, 0);
	/**
	 * Stored in milliseconds; getMultValuesTimeToDelete compares it with a cutoff one day before
	 * now.
	 */
	public static final BigIntColumn CREATED = new BigIntColumn("CREATED", true, 7, 2, 0);

	/**
	 * Keyed on id and sequence, so a piece number cannot repeat within one text.
	 */
	public static final PrimaryKeyConstraint XWFN_MULT_VAL_PK = new PrimaryKeyConstraint("XWFN_MULT_VAL_PK", new Column[] {VARIABLE_ID, SEQUENCE_NR}, false);

	private static final XWFN_MULT_VAL INSTANCE = new XWFN_MULT_VAL();

	private XWFN_MULT_VAL()
		{
		super("XWFN_MULT_VAL",
			new Column[] {VARIABLE_ID, SEQUENCE_NR, VAL, CREATED},
			new Index[] {XWFN_MULT_VAL_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_MULT_VAL getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Describes the XWFN_VARIABLE_DEF table to the schema layer as one shared SqlTable instance.
 * Static initializers build the four columns first, then the primary key over ID, then the
 * instance whose constructor hands all of them to SqlTable; getInstance returns that instance.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_VARIABLE_DEF: the variable definitions; VAL2 holds the first 255 characters of VAL.
 */
public class XWFN_VARIABLE_DEF extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_VARIABLE_DEF.java#1 $");
		}

	public static final IdentityColumn ID = new IdentityColumn("ID", false, 4, 2, 0);
	public static final IntColumn TYPE = new IntColumn("TYPE", true, 4, 2, 0);
	public static final WorkflowClobColumn VAL = new WorkflowClobColumn("VAL", true, 4, 2, 0);
	public static final StringColumn VAL2 = new StringColumn("VAL2", 255, true, true, 7, 2, 81);

	public static final PrimaryKeyConstraint XWFN_VARIABLE_DEF_PK = new PrimaryKeyConstraint("XWFN_VARIABLE_DEF_PK", new Column[] {ID}, false);

	/**
	 * INSTANCE must stay below the columns and the key, because static fields initialize in text
	 * order; moved above them, the constructor would pass nulls to SqlTable.
	 */
	private static final XWFN_VARIABLE_DEF INSTANCE = new XWFN_VARIABLE_DEF();

	private XWFN_VARIABLE_DEF()
		{
		super("XWFN_VARIABLE_DEF",
			new Column[] {ID, TYPE, VAL, VAL2},
			new Index[] {XWFN_VARIABLE_DEF_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_VARIABLE_DEF getInstance()
		{
		return INSTANCE;
		}
	}

/*
 * Describes the table of workflow definitions. Each row holds only its ID and the id under which
 * the definition's text is kept in XWFN_MULT_VAL.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWFN_DEFINITION_XML: the workflow definitions; MULT_VAR_ID is the id of their XWFN_MULT_VAL rows.
 */
public class XWFN_DEFINITION_XML extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWFN_DEFINITION_XML.java#1 $");
		}

	public static final StringColumn ID = new StringColumn("ID", 100, false, false, 4, 2, 0);
	/**
	 * Sized 255 like XWFN_MULT_VAL.VARIABLE_ID, so any id of those rows fits here.
	 */
	public static final StringColumn MULT_VAR_ID = new StringColumn("MULT_VAR_ID", 255, false, true, 4, 2, 0);

	/**
	 * ID alone is the key, giving one row per definition.
	 */
	public static final PrimaryKeyConstraint XWFN_DEFINITION_XML_PK = new PrimaryKeyConstraint("XWFN_DEFINITION_XML_PK", new Column[] {ID}, false);

	/**
	 * Created after the constants its constructor reads.
	 */
	private static final XWFN_DEFINITION_XML INSTANCE = new XWFN_DEFINITION_XML();

	private XWFN_DEFINITION_XML()
		{
		super("XWFN_DEFINITION_XML",
			new Column[] {ID, MULT_VAR_ID},
			new Index[] {XWFN_DEFINITION_XML_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XWFN_DEFINITION_XML getInstance()
		{
		return INSTANCE;
		}
	}

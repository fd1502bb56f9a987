/*
 * Describes the XWF_OPERAND table to the schema layer: nine columns, a primary key on REALID, an
 * index over PROCESS and REALID, two single-column indexes on SCOPE and REACTOROBJECTID, and a
 * foreign key from PROCESS to XWFN_PROCESS.ID. All of them go to SqlTable in the private
 * constructor of the one instance built at class load, which getInstance returns. Other tables
 * such as XWF_OPERAND_ATTRIBUTES point their keys at REALID here.
 */
package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWF_OPERAND: the operands of the workflow engine; rebuilt by the 7.2 upgrade.
 */
public class XWF_OPERAND extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWF_OPERAND.java#1 $");
		}

	public static final IdentityColumn REALID = new IdentityColumn("REALID", false, 4, 2, 0);
	public static final StringColumn PROCESS = new StringColumn("PROCESS", 100, false, true, 4, 2, 0);
	public static final StringColumn ISROOT = new StringColumn("ISROOT", 1, false, true, 4, 2, 0);
	public static final MediumStringColumn DESCRIPTION = new MediumStringColumn("DESCRIPTION", true, true, 4, 2, 0);
	public static final BigIntColumn SCOPE = new BigIntColumn("SCOPE", true, 4, 2, 0);
	public static final IntColumn INDEXVALUE = new IntColumn("INDEXVALUE", true, 4, 2, 0);
	public static final StringColumn REACTOROBJECTID = new StringColumn("REACTOROBJECTID", 100, false, true, 4, 2, 0);
	public static final StringColumn LABEL = new StringColumn("LABEL", 255, true, true, 4, 2, 0);
	public static final WorkflowClobColumn LARGEVALUE3 = new WorkflowClobColumn("LARGEVALUE3", true, 4, 2, 0);

	/**
	 * The primary key carries a U1 name but is built as a PrimaryKeyConstraint and listed first
	 * among the indexes the constructor passes on.
	 */
	public static final PrimaryKeyConstraint XWF_OPERAND_U1 = new PrimaryKeyConstraint("XWF_OPERAND_U1", new Column[] {REALID}, false);
	public static final Index XWF_OPERAND_U2 = new Index("XWF_OPERAND_U2", new Column[] {PROCESS, REALID}, true, false);
	public static final Index XWF_OPERAND_N1 = new Index("XWF_OPERAND_N1", new Column[] {SCOPE}, false, false);
	public static final Index XWF_OPERAND_N2 = new Index("XWF_OPERAND_N2", new Column[] {REACTOROBJECTID}, false, false);

	/**
	 * Reading XWFN_PROCESS.ID initializes that class first if it is not yet loaded; the constraint
	 * names its target table both as a string and through the column object.
	 */
	public static final ReferenceKeyConstraint XWF_OPERAND_FK1 = new ReferenceKeyConstraint("XWF_OPERAND_FK1", PROCESS, "XWFN_PROCESS", XWFN_PROCESS.ID, false);

	/**
	 * INSTANCE has to come after every column, index and key above, since the constructor reads
	 * them and static fields are set in text order.
	 */
	private static final XWF_OPERAND INSTANCE = new XWF_OPERAND();

	private XWF_OPERAND()
		{
		super("XWF_OPERAND",
			new Column[] {REALID, PROCESS, ISROOT, DESCRIPTION, SCOPE, INDEXVALUE, REACTOROBJECTID, LABEL, LARGEVALUE3},
			new Index[] {XWF_OPERAND_U1, XWF_OPERAND_U2, XWF_OPERAND_N1, XWF_OPERAND_N2},
			new ReferenceKeyConstraint[] {XWF_OPERAND_FK1});
		}

	public static XWF_OPERAND getInstance()
		{
		return INSTANCE;
		}
	}

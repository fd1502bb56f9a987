package com.bridelin.workflow.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Global schema table XWF_OPERAND_METADATA: the metadata of the operands (no longer used).
 */
public class XWF_OPERAND_METADATA extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/tables/XWF_OPERAND_METADATA.java#1 $");
		}

	public static final BigIntColumn OPERAND_ID = new BigIntColumn("OPERAND_ID", false, 4, 2, 0);

	// dropped by the 7.2 upgrade, as the table is no longer used; not in the current key list
	public static final ReferenceKeyConstraint XWF_OPMETADATA_FK1 = new ReferenceKeyConstraint("XWF_OPMETADATA_FK1", OPERAND_ID, "XWF_OPERAND", XWF_OPERAND.REALID, false);

	private static final XWF_OPERAND_METADATA INSTANCE = new XWF_OPERAND_METADATA();

	private XWF_OPERAND_METADATA()
		{
		super("XWF_OPERAND_METADATA",
			new Column[] {OPERAND_ID},
			new Index[] {},
			new ReferenceKeyConstraint[] {});
		}

	public static XWF_OPERAND_METADATA getInstance()
		{
		return INSTANCE;
		}
	}

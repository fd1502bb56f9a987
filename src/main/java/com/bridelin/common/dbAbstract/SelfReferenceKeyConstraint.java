package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A foreign key from one column to a column of the same table.
 */
public class SelfReferenceKeyConstraint extends ReferenceKeyConstraint
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/SelfReferenceKeyConstraint.java#1 $");
		}

	public SelfReferenceKeyConstraint(String p_name, Column p_constrainedColumn, Column p_referencedColumn, boolean p_onDeleteCascade)
		{
		super(p_name, p_constrainedColumn, null, p_referencedColumn, p_onDeleteCascade);
		}
	}

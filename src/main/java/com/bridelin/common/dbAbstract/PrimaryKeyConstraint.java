/*
 * An Index whose constructor always sets unique to true and never sets include columns, so
 * getIncludeColumns() returns null for it.
 */
package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A table's primary key.
 */
public class PrimaryKeyConstraint extends Index
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/PrimaryKeyConstraint.java#1 $");
		}

	public PrimaryKeyConstraint(String p_name, Column[] p_columns, boolean p_clustered)
		{
		super(p_name, p_columns, true, p_clustered);
		}
	}

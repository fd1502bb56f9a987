/*
 * Marks a true/false column; all state sits in Column, and isInVersion() reports it present in
 * every schema version at or above the one given here.
 */
package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A true/false column.
 */
public class BooleanColumn extends Column
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/BooleanColumn.java#1 $");
		}

	public BooleanColumn(String p_name, boolean p_nullable, int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		super(p_name, p_nullable, p_majorVersion, p_minorVersion, p_patchVersion);
		}
	}

package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A medium string column; the database gives it its own width.
 */
public class MediumStringColumn extends StringColumn
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/MediumStringColumn.java#1 $");
		}

	public MediumStringColumn(String p_name, boolean p_UTF8, boolean p_nullable, int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		super(p_name, 0, p_UTF8, p_nullable, p_majorVersion, p_minorVersion, p_patchVersion);
		}
	}

/*
 * A Column that adds one field, the byte size, kept as passed and read back through getSize(),
 * after Column has taken the name, nullability and packed version.
 */
package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A binary column of a fixed size.
 */
public class RawColumn extends Column
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/RawColumn.java#1 $");
		}

	private int m_size;

	public RawColumn(String p_name, int p_size, boolean p_nullable, int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		super(p_name, p_nullable, p_majorVersion, p_minorVersion, p_patchVersion);
		m_size = p_size;
		}

	public int getSize()
		{
		return m_size;
		}
	}

/*
 * A Column with two more fields, the character size and a Unicode flag; subclasses such as
 * PathColumn pass size 0 in place of a real width.
 */
package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A character column of a fixed size, Unicode or not.
 */
public class StringColumn extends Column
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/StringColumn.java#1 $");
		}

	/**
	 * Holds 0 for the subclasses that take no width, so callers cannot treat it as a length
	 * without checking.
	 */
	private int m_size;
	private boolean m_UTF8;

	public StringColumn(String p_name, int p_size, boolean p_UTF8, boolean p_nullable, int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		super(p_name, p_nullable, p_majorVersion, p_minorVersion, p_patchVersion);
		m_size = p_size;
		m_UTF8 = p_UTF8;
		}

	public int getSize()
		{
		return m_size;
		}

	public boolean isUTF8()
		{
		return m_UTF8;
		}
	}

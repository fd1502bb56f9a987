package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A table column: its name, whether it takes NULL, and the schema version that added it.
 */
public abstract class Column
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/Column.java#1 $");
		}

	private String m_name;
	private boolean m_nullable;
	private int m_version;

	protected Column(String p_name, boolean p_nullable, int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		m_name = p_name;
		m_nullable = p_nullable;
		m_version = version(p_majorVersion, p_minorVersion, p_patchVersion);
		}

	public String getName()
		{
		return m_name;
		}

	public boolean isNullable()
		{
		return m_nullable;
		}

	/**
	 * @return true when the column exists in the given schema version
	 */
	public boolean isInVersion(int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		return m_version <= version(p_majorVersion, p_minorVersion, p_patchVersion);
		}

	private static int version(int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		return (p_majorVersion * 100 + p_minorVersion) * 1000 + p_patchVersion;
		}
	}

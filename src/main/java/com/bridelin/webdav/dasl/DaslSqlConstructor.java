package com.bridelin.webdav.dasl;

import com.bridelin.common.api.ClassVersionCache;

import java.util.Vector;

/**
 * The SQL of a DASL search being built: the FROM tables added to the directory-entry query, the
 * WHERE conditions (each starting with " AND") and their binds, in marker order (an Integer for an
 * int, a one-element String[] for a Unicode string).
 */
public class DaslSqlConstructor
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/webdav/dasl/DaslSqlConstructor.java#1 $");
		}

	private final StringBuffer m_from = new StringBuffer();
	private final StringBuffer m_where = new StringBuffer();
	private final Vector m_whereBinds = new Vector();
	/** alias of the first property table joined, null before any */
	private String m_firstPrefix;

	public StringBuffer getFrom()
		{
		return m_from;
		}

	public StringBuffer getWhere()
		{
		return m_where;
		}

	public Vector getWhereBinds()
		{
		return m_whereBinds;
		}

	public String getFirstPrefix()
		{
		return m_firstPrefix;
		}

	public void setFirstPrefix(String p_prefix)
		{
		m_firstPrefix = p_prefix;
		}
	}

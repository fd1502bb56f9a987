package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * An index over columns of a table, with the columns it also carries (INCLUDE).
 */
public class Index
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/Index.java#1 $");
		}

	private String m_name;
	private Column[] m_columns;
	private boolean m_unique;
	private boolean m_clustered;
	private Index m_includeColumns;

	public Index(String p_name, Column[] p_columns, boolean p_unique, boolean p_clustered)
		{
		m_name = p_name;
		m_columns = p_columns;
		m_unique = p_unique;
		m_clustered = p_clustered;
		}

	public Index(String p_name, Column[] p_columns, boolean p_unique, boolean p_clustered, Column[] p_includeColumns)
		{
		this(p_name, p_columns, p_unique, p_clustered);
		m_includeColumns = new Index(p_name, p_includeColumns, false, false);
		}

	public String getName()
		{
		return m_name;
		}

	public boolean isUnique()
		{
		return m_unique;
		}

	public boolean isClustered()
		{
		return m_clustered;
		}

	/**
	 * @return the columns carried along, or null
	 */
	public Index getIncludeColumns()
		{
		return m_includeColumns;
		}

	/**
	 * @return the column names separated by commas
	 */
	public String getColumnList()
		{
		StringBuffer l_list = new StringBuffer();
		for(int i = 0; i < m_columns.length; i++)
			{
			if(i > 0)
				{
				l_list.append(", ");
				}
			l_list.append(m_columns[i].getName());
			}
		return l_list.toString();
		}
	}

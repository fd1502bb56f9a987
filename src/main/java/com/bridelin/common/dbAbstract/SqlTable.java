package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

import java.util.ArrayList;
import java.util.List;

/**
 * A table of the schema: its columns, indexes (primary key included) and foreign keys. Each
 * table is a subclass with one instance.
 */
public abstract class SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/SqlTable.java#1 $");
		}

	private String m_name;
	private Column[] m_columns;
	private Index[] m_indexes;
	private ReferenceKeyConstraint[] m_keys;

	protected SqlTable(String p_name, Column[] p_columns, Index[] p_indexes, ReferenceKeyConstraint[] p_keys)
		{
		m_name = p_name;
		m_columns = p_columns;
		m_indexes = p_indexes;
		m_keys = p_keys;
		}

	public String getName()
		{
		return m_name;
		}

	/**
	 * @return the columns the table has in the given schema version
	 */
	public Column[] getColumns(int p_majorVersion, int p_minorVersion, int p_patchVersion)
		{
		List<Column> l_columns = new ArrayList<Column>();
		for(Column l_column : m_columns)
			{
			if(l_column.isInVersion(p_majorVersion, p_minorVersion, p_patchVersion))
				{
				l_columns.add(l_column);
				}
			}
		return l_columns.toArray(new Column[l_columns.size()]);
		}

	public Index[] getIndexes()
		{
		return m_indexes;
		}

	public ReferenceKeyConstraint[] getKeys()
		{
		return m_keys;
		}
	}

package com.bridelin.common.dbAbstract;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A foreign key from columns of one table to columns of another table.
 */
public class ReferenceKeyConstraint
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbAbstract/ReferenceKeyConstraint.java#1 $");
		}

	private String m_name;
	private Column[] m_constrainedColumns;
	private String m_referencedTable;
	private Column[] m_referencedColumns;
	private boolean m_onDeleteCascade;

	public ReferenceKeyConstraint(String p_name, Column p_constrainedColumn, String p_referencedTable, Column p_referencedColumn, boolean p_onDeleteCascade)
		{
		this(p_name, new Column[] {p_constrainedColumn}, p_referencedTable,
			p_referencedColumn == null ? null : new Column[] {p_referencedColumn}, p_onDeleteCascade);
		}

	/**
	 * A key over several columns (p_referencedColumns null for the referenced table's primary key).
	 */
	public ReferenceKeyConstraint(String p_name, Column[] p_constrainedColumns, String p_referencedTable, Column[] p_referencedColumns, boolean p_onDeleteCascade)
		{
		m_name = p_name;
		m_constrainedColumns = p_constrainedColumns;
		m_referencedTable = p_referencedTable;
		m_referencedColumns = p_referencedColumns;
		m_onDeleteCascade = p_onDeleteCascade;
		}

	public String getName()
		{
		return m_name;
		}

	/**
	 * @return the constrained column names separated by commas
	 */
	public String getConstrainedColumn()
		{
		return columnList(m_constrainedColumns);
		}

	public String getReferencedTable()
		{
		return m_referencedTable;
		}

	/**
	 * @return the referenced column names separated by commas, or null for the referenced table's
	 * primary key
	 */
	public String getReferencedColumn()
		{
		return m_referencedColumns == null ? null : columnList(m_referencedColumns);
		}

	public boolean isOnDeleteCascade()
		{
		return m_onDeleteCascade;
		}
	
	private static String columnList(Column[] p_columns)
		{
		StringBuffer l_list = new StringBuffer();
		for(int i = 0; i < p_columns.length; i++)
			{
			if(i > 0)
				{
				l_list.append(", ");
				}
			l_list.append(p_columns[i].getName());
			}
		return l_list.toString();
		}
	}

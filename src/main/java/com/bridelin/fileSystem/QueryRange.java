package com.bridelin.fileSystem;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The rows of a query to return, counted from 1: min to max inclusive; max -1 means no end.
 */
public class QueryRange
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/QueryRange.java#1 $");
		}

	/** every row */
	public static final QueryRange NO_RANGE = new QueryRange(1, -1);

	private final int m_min;
	private final int m_max;

	public QueryRange(int p_min, int p_max)
		{
		m_min = p_min;
		m_max = p_max;
		}

	public int getMin()
		{
		return m_min;
		}

	public int getMax()
		{
		return m_max;
		}

	public boolean equals(Object p_other)
		{
		return (p_other instanceof QueryRange) && ((QueryRange) p_other).m_min == m_min && ((QueryRange) p_other).m_max == m_max;
		}

	public int hashCode()
		{
		return 31 * m_min + m_max;
		}
	}

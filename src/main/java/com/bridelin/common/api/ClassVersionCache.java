package com.bridelin.common.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the version id string of every loaded class.
 */
public class ClassVersionCache
	{
	private static final List<String> m_classes = Collections.synchronizedList(new ArrayList<String>());

	/**
	 * Records a class's version id string
	 *
	 * @param p_id - the "$Id: ... $" string of the class
	 */
	public static void addClass(String p_id)
		{
		m_classes.add(p_id);
		}

	static
		{
		addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/ClassVersionCache.java#1 $");
		}
	}

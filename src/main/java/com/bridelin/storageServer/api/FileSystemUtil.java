package com.bridelin.storageServer.api;

import com.bridelin.common.api.ClassVersionCache;

import java.util.ArrayList;

/**
 * Helpers for file system paths.
 */
public class FileSystemUtil
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/FileSystemUtil.java#1 $");
		}

	/**
	 * Splits a path into its names, e.g. "/a/b/" gives {"a", "b"}; empty names are skipped.
	 */
	public static String[] parseName(String p_path)
		{
		ArrayList<String> l_parts = new ArrayList<String>();
		for (String l_part : p_path.split("/"))
			{
			if (l_part.length() > 0)
				l_parts.add(l_part);
			}
		return l_parts.toArray(new String[0]);
		}
	}

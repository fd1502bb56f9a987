package com.bridelin.util.api;

import com.bridelin.common.api.ClassVersionCache;

import java.sql.Timestamp;

/**
 * Time helpers of the server.
 */
public class ServletUtil
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/api/ServletUtil.java#1 $");
		}

	/**
	 * @return the current instant; statements store it as GMT
	 */
	public static Timestamp getGMT()
		{
		return new Timestamp(System.currentTimeMillis());
		}
	}

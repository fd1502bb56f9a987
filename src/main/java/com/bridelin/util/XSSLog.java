package com.bridelin.util;

import com.bridelin.common.api.ClassVersionCache;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The server log.
 */
public class XSSLog
	{
	private static final Logger m_logger = Logger.getLogger("com.bridelin");

	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/util/XSSLog.java#1 $");
		}

	/**
	 * Logs an exception with the location it was caught at
	 *
	 * @param p_level - 0 is the most severe
	 * @param p_location - "ClassName:line"
	 * @param p_message - what failed
	 * @param p_e - the exception
	 */
	public static void logException(int p_level, String p_location, String p_message, Throwable p_e)
		{
		m_logger.log(p_level == 0 ? Level.SEVERE : Level.WARNING, p_location + " " + p_message, p_e);
		}
	}

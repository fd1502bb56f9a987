package com.bridelin.storageServer.api;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server's settings, read from its settings file: the one named by the system property
 * com.bridelin.serverSettings, else server.properties shipped beside this class.
 */
public class Parameters
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/Parameters.java#1 $");
		}

	/** system property naming the settings file */
	public static final String SETTINGS_FILE_PROPERTY = "com.bridelin.serverSettings";

	/**
	 * @return seconds a session may stay unused before it times out; 0 or less for never
	 */
	public static long getSessionIdleTimeoutSeconds() throws InternalException
		{
		String l_value = readSettings().getProperty("sessionIdleTimeoutSeconds");
		if(l_value == null)
			{
			throw new InternalException("Parameters:32 -- sessionIdleTimeoutSeconds is not set");
			}
		try
			{
			return Long.parseLong(l_value.trim());
			}
		catch(NumberFormatException l_nfe)
			{
			throw new InternalException("Parameters:40", l_nfe);
			}
		}

	private static Properties readSettings() throws InternalException
		{
		Properties l_settings = new Properties();
		String l_file = System.getProperty(SETTINGS_FILE_PROPERTY);
		try(InputStream l_in = (l_file != null) ? new FileInputStream(l_file) : Parameters.class.getResourceAsStream("server.properties"))
			{
			if(l_in == null)
				{
				throw new InternalException("Parameters:52 -- server.properties is missing");
				}
			l_settings.load(l_in);
			}
		catch(IOException l_ioe)
			{
			throw new InternalException("Parameters:58", l_ioe);
			}
		return l_settings;
		}
	}

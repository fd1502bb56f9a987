/*
 * Signals a string column whose size rules out a VARCHAR type; as an SQLException it is caught
 * wherever other database errors are.
 */
package com.bridelin.common.dbConnect;

import com.bridelin.common.api.ClassVersionCache;

import java.sql.SQLException;

/**
 * A string column whose size cannot form a VARCHAR type.
 */
public class WrongColumnSizeException extends SQLException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/WrongColumnSizeException.java#1 $");
		}

	public WrongColumnSizeException(String p_columnName, int p_size)
		{
		// The message carries both the column name and its rejected size.
		super("WrongColumnSizeException:19 column " + p_columnName + " has size " + p_size);
		}
	}

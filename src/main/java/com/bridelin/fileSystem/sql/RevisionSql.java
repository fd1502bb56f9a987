package com.bridelin.fileSystem.sql;

import com.bridelin.common.InternalException;
import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;

/**
 * The SQL of file versions.
 */
public abstract class RevisionSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/RevisionSql.java#1 $");
		}

	/**
	 * @return the version p_revisionID (-1 the highest) of p_fileID with its blob, or no row
	 */
	public abstract JDBCResultSetWrapper populateFromDB(JDBCConnection p_dbcon, int p_fileID, int p_revisionID) throws InternalException;
	}

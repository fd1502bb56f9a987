package com.bridelin.workflow.jetengine.instances.sql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbConnect.JDBCConnection;
import com.bridelin.common.dbConnect.JDBCResultSetWrapper;
import com.bridelin.workflow.jetengine.JetEngineException;

import java.util.List;

/**
 * The SQL of execution pointers; each database supplies its own.
 */
public abstract class ExecutionPointerSql
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/sql/ExecutionPointerSql.java#1 $");
		}

	/**
	 * @return rows of (lowest pointer ID, PROCESS_ID), at most p_maxItems, leaving out waiting or
	 *         executing pointers and the IDs in p_uglyIds
	 */
	public abstract JDBCResultSetWrapper loadOldestPointers(List<String> p_uglyIds, int p_maxItems, JDBCConnection p_dbcon) throws JetEngineException;
	}

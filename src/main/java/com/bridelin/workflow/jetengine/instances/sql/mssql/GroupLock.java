/*
 * Fixed switch for workflow locking on SQL Server: useTableLock returns false, so WorkflowSql uses
 * row-level UPDLOCK hints rather than exclusive table locks.
 */
package com.bridelin.workflow.jetengine.instances.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;

public class GroupLock
{
	private final static String SVN_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/sql/mssql/GroupLock.java#1 $";
	static 
	{ 
        ClassVersionCache.addClass(SVN_ID); 
	}

    public static boolean useTableLock()
	{
		return false;
	}

}

/*
 * Gives the SQL Server index-locking statement: an UPDATE that sets VERSION1 to itself changes no
 * data but locks the CoreModule row of BRIDELIN_VERSION, so concurrent lockers wait until the
 * holding transaction ends.
 */
package com.bridelin.storageServer.search.content.index.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;

public class IndexLockSql extends com.bridelin.storageServer.search.content.index.sql.IndexLockSql {
	private final static String SVN_ID = "$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/search/content/index/sql/mssql/IndexLockSql.java#1 $"; static{	ClassVersionCache.addClass(SVN_ID); }

	protected String getLockingSql()
	{
        return "UPDATE BRIDELIN_VERSION SET VERSION1 = VERSION1 " +
               "WHERE INSTALLABLE_MOD = 'com.bridelin.installer.application.CoreModule' ";
	}
}

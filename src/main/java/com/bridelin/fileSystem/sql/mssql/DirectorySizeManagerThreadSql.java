/*
 * Supplies the SQL Server size-check query: getCheckStatement takes one XYF_SIZE_OFFSET_COMMITTED
 * row by TOP 1 without ORDER BY, so which row is unspecified.
 */
package com.bridelin.fileSystem.sql.mssql;

import com.bridelin.common.api.ClassVersionCache;

public class DirectorySizeManagerThreadSql extends com.bridelin.fileSystem.sql.DirectorySizeManagerThreadSql{
    static {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/fileSystem/sql/mssql/DirectorySizeManagerThreadSql.java#1 $");
    }


public DirectorySizeManagerThreadSql()
{}

protected String getCheckStatement() {
    return "SELECT TOP 1 OFFSET_ID, FILE_ID, FILE_SIZE FROM XYF_SIZE_OFFSET_COMMITTED ";
}

}

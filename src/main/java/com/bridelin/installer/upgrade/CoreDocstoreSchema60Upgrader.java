/*
 * Brings a docstore schema to 6.0 in three steps: two named by method, and one that recreates a
 * unique key of XYF_BANDWIDTH_USAGE. stepUpdateFullPathInfiniteDepth works in passes until no
 * entry's FULL_PATH differs from its parent's path, '/' and its FILE_NAME. Each pass takes the
 * first such entry by path, renames it when its proper path is already used, rewrites the paths of
 * it and everything below it, and commits. The SQL for concatenation, LEFT, integer-to-string
 * casts and the subtree query comes from the abstract methods, so each database supplies its own
 * syntax.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.common.dbAbstract.Column;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.CreateIndexUpgradeStep;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;
import com.bridelin.storageServer.tables.XYF_BANDWIDTH_USAGE;
import com.bridelin.storageServer.tables.XYF_URLS;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The 6.0 docstore upgrade: numeric bandwidth ids, and paths put back in line with their parents.
 */
public abstract class CoreDocstoreSchema60Upgrader extends Upgrader
{
    /**
     * Registers the class's $Id string with ClassVersionCache once, when the class is loaded.
     */
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema60Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 6;
    public static final int MINOR_VERSION = 0;

    /**
     * The cast throws ClassCastException unless p_dbInfo is a DatabaseInfoImpl; V510_ is passed on
     * to Upgrader as this upgrade's prefix.
     */
    protected CoreDocstoreSchema60Upgrader(DocstoreInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V510_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepUpdateNumericColumnSqlServer", "ALTER_COLUMN", "D6.0.0_0"),
            // the key that the SQL Server step drops to alter its column
            new CreateIndexUpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, XYF_BANDWIDTH_USAGE.getInstance(),
                                       XYF_BANDWIDTH_USAGE.XYF_BNDWDTH_USG_U1, "D6.0.0_2"),
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepUpdateFullPathInfiniteDepth", "UPDATE_PATHS", "D6.0.0_1")
        };
    }

    /**
     * Every entry whose FULL_PATH is not its parent's path, '/' and its name gets that path, and
     * everything below it (infinite depth) moves along. When the path is taken, the entry's name
     * becomes its name cut short, '_' and its FILE_ID, so it fits FILE_NAME.
     */
    public void stepUpdateFullPathInfiniteDepth() throws SQLException, NoValueException, InstallModelException
    {
        // SQL expression for the path an entry should have; the calls are nested because getConcat
        // joins two operands at a time.
        String l_newPath = getConcat(getConcat("XP.FULL_PATH", "'/'"), "XU.FILE_NAME");
        // cut short to leave room for '_' and 10 digits
        String l_uniqueName = getConcat(getConcat(getLeftOperator("XU.FILE_NAME", String.valueOf(XYF_URLS.FILE_NAME.getSize() - 11)), "'_'"),
                                        getIntToStringCast("XU.FILE_ID", XYF_URLS.FILE_NAME));
        // Only entries with a parent on the same virtual server are checked, and roots (PARENT_ID
        // 0) keep their paths. ORDER BY FULL_PATH puts a path before the longer paths it prefixes,
        // so an entry is handled before the entries stored below it, which then move with it.
        PreparedStatement l_find = getPreparedStatement("SELECT XU.FILE_ID, XU.FULL_PATH, XU.VIRTUAL_SERVER, " + l_newPath + ", "
                                                        + l_uniqueName + " FROM XYF_URLS XU, XYF_URLS XP"
                                                        + " WHERE XP.FILE_ID = XU.PARENT_ID AND XP.VIRTUAL_SERVER = XU.VIRTUAL_SERVER"
                                                        + " AND XU.PARENT_ID <> 0 AND XU.FULL_PATH <> " + l_newPath
                                                        + " ORDER BY XU.FULL_PATH");
        PreparedStatement l_taken = getPreparedStatement("SELECT FILE_ID FROM XYF_URLS WHERE FULL_PATH = ? AND VIRTUAL_SERVER = ?");
        PreparedStatement l_rename = getPreparedStatement("UPDATE XYF_URLS SET FILE_NAME = ? WHERE FILE_ID = ? AND VIRTUAL_SERVER = ?");
        PreparedStatement l_path = getPreparedStatement("SELECT FULL_PATH FROM XYF_URLS WHERE FILE_ID = ? AND VIRTUAL_SERVER = ?");
        PreparedStatement l_move = getPreparedStatement("UPDATE XYF_URLS SET FULL_PATH = ? WHERE FILE_ID = ? AND VIRTUAL_SERVER = ?");
        PreparedStatement l_depth = getInfininteDepthQuery();
        try
        {
            // The query runs afresh each pass, since every move changes which rows still differ;
            // the loop ends once it returns no row.
            while (true)
            {
                ResultSet l_rset = l_find.executeQuery();
                if (!l_rset.next())
                {
                    break;
                }
                int l_fileID = l_rset.getInt(1);
                String l_oldPath = l_rset.getString(2);
                int l_vsID = l_rset.getInt(3);
                String l_newPathValue = l_rset.getString(4);
                String l_uniqueNameValue = l_rset.getString(5);
                l_rset.close();

                // Checks whether another entry on the same virtual server already holds the path
                // this entry should take.
                getDatabaseInfo().setUTF8String(l_taken, 1, l_newPathValue);
                l_taken.setInt(2, l_vsID);
                l_rset = l_taken.executeQuery();
                if (l_rset.next())
                {
                    // Only the last segment changes: when /docs/report is taken and the unique
                    // name is report_57, the entry goes to /docs/report_57.
                    l_newPathValue = l_newPathValue.substring(0, l_newPathValue.lastIndexOf('/') + 1) + l_uniqueNameValue;
                    // FILE_NAME gets the unique name too, so on later passes the parent's path,
                    // '/' and the name equal the path set here, and the entry is not found again.
                    getDatabaseInfo().setUTF8String(l_rename, 1, l_uniqueNameValue);
                    l_rename.setInt(2, l_fileID);
                    l_rename.setInt(3, l_vsID);
                    l_rename.executeUpdate();
                }
                l_rset.close();

                // The ids of the entry and its subtree are gathered in full, found under the old
                // path, before any path changes, since each move changes what the query would
                // match.
                List<Integer> l_ids = new ArrayList<Integer>();
                bindInfiniteDepthQuery(l_depth, l_oldPath, l_vsID);
                l_rset = l_depth.executeQuery();
                while (l_rset.next())
                {
                    l_ids.add(Integer.valueOf(l_rset.getInt(1)));
                }
                l_rset.close();
                for (Integer l_id : l_ids)
                {
                    l_path.setInt(1, l_id.intValue());
                    l_path.setInt(2, l_vsID);
                    l_rset = l_path.executeQuery();
                    l_rset.next();
                    String l_old = l_rset.getString(1);
                    l_rset.close();
                    // Swaps the old prefix for the new one: old path /x/y, new path /a/y and a
                    // stored /x/y/z give /a/y/z. The entry itself has an empty rest and gets
                    // exactly the new path.
                    getDatabaseInfo().setUTF8String(l_move, 1, l_newPathValue + l_old.substring(l_oldPath.length()));
                    l_move.setInt(2, l_id.intValue());
                    l_move.setInt(3, l_vsID);
                    l_move.executeUpdate();
                }
                // Each entry and its subtree are committed on their own, so a failing pass leaves
                // the earlier moves in place and a rerun finds only what still differs.
                getConnection().commit();
            }
        }
        finally
        {
            closePreparedStatement(l_find);
            closePreparedStatement(l_taken);
            closePreparedStatement(l_rename);
            closePreparedStatement(l_path);
            closePreparedStatement(l_move);
            closePreparedStatement(l_depth);
        }
    }

    /**
     * Binds the path of an entry and its virtual server to the query of getInfininteDepthQuery.
     */
    protected abstract void bindInfiniteDepthQuery(PreparedStatement p_stmtQuery, String p_pathParent, int p_vsID) throws SQLException;

    /**
     * @return the query of the FILE_IDs of an entry and of everything below it
     */
    protected abstract PreparedStatement getInfininteDepthQuery() throws SQLException, NoValueException, InstallModelException;

    /**
     * Returns the SQL expression joining two SQL expressions, in the database's own concatenation
     * syntax.
     */
    protected abstract String getConcat(String p_strLeft, String p_strRight);

    /**
     * @return p_strFromColumn (an integer) as a string of p_colDest's type
     */
    protected abstract String getIntToStringCast(String p_strFromColumn, Column p_colDest) throws NoValueException;

    /**
     * @return the leftmost characters of p_strColumn
     */
    protected abstract String getLeftOperator(String p_strColumn, String p_strLen);
}

/*
 * Brings a docstore schema to 7.0 with one step that renames every wiki, found by its MIME type,
 * and moves its subtree. The wikis are read into memory first. Then, for each one, the name update
 * runs first, and a wiki whose update touches no row is skipped. Next the direct children's paths
 * are rebuilt one by one from the wiki's new path, and a single range update moves every deeper
 * path. The SQL for the name and child updates, for concatenation and for substrings comes from
 * the abstract methods.
 */
package com.bridelin.installer.upgrade;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.NoValueException;
import com.bridelin.installer.databases.DatabaseInfoImpl;
import com.bridelin.installer.upgrade.upgradeSteps.UpgradeStep;
import com.bridelin.storageServer.api.installer.DocstoreInfo;
import com.bridelin.storageServer.api.installer.InstallModelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The 7.0 docstore upgrade: wikis become applications, their names and paths ending in '.xapp'.
 */
public abstract class CoreDocstoreSchema70Upgrader extends Upgrader
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/CoreDocstoreSchema70Upgrader.java#1 $");
    }

    public static final int MAJOR_VERSION = 7;
    public static final int MINOR_VERSION = 0;

    protected CoreDocstoreSchema70Upgrader(DocstoreInfo p_dbInfo)
    {
        super((DatabaseInfoImpl)p_dbInfo, "V600_");
    }

    protected UpgradeStep[] getUpgradeSteps()
    {
        return new UpgradeStep[]
        {
            new UpgradeStep(MAJOR_VERSION, MINOR_VERSION, 0, "stepRenameWikis", "RENAME_WIKIS", "D7.0.0_0")
        };
    }

    /**
     * MIME type of the collections that are wikis.
     */
    public static final String WIKI_MIME_TYPE = "application/x-wiki";

    /**
     * Appends '.xapp' to the name and path of every wiki, sets the paths of its children from the
     * new path, and moves the paths of everything deeper along.
     */
    public void stepRenameWikis() throws SQLException, NoValueException, InstallModelException
    {
        PreparedStatement l_wikis = getPreparedStatement("SELECT XU.FILE_ID, XU.FULL_PATH, XU.VIRTUAL_SERVER FROM XYF_URLS XU, XYF_FILES XF"
                                                         + " WHERE XF.FILE_ID = XU.FILE_ID AND XF.MIME_TYPE = ?");
        PreparedStatement l_children = getPreparedStatement("SELECT FILE_ID FROM XYF_URLS WHERE PARENT_ID = ? AND VIRTUAL_SERVER = ?");
        // Replaces the old prefix of every path in a range with the new path. The first bind is
        // the new prefix, the second the position, counted from 1, where the rest of the old path
        // starts, and the last three are the range bounds and the virtual server.
        PreparedStatement l_deeper = getPreparedStatement("UPDATE XYF_URLS SET FULL_PATH = "
                                                          + getConcat("?", getRightOperator("FULL_PATH", "?"))
                                                          + " WHERE FULL_PATH >= ? AND FULL_PATH < ? AND VIRTUAL_SERVER = ?");
        PreparedStatement l_name = getUpdateWikiNamePreparedStatement();
        PreparedStatement l_child = getUpdateWikiChildFullPathPreparedStatement();
        try
        {
            // The wikis are collected and their result set closed before any row is changed.
            List<Object[]> l_found = new ArrayList<Object[]>();
            l_wikis.setString(1, WIKI_MIME_TYPE);
            ResultSet l_rset = l_wikis.executeQuery();
            while (l_rset.next())
            {
                l_found.add(new Object[] { Integer.valueOf(l_rset.getInt(1)), l_rset.getString(2), Integer.valueOf(l_rset.getInt(3)) });
            }
            l_rset.close();

            for (Object[] l_wiki : l_found)
            {
                int l_wikiID = ((Integer)l_wiki[0]).intValue();
                String l_path = (String)l_wiki[1];
                int l_vsID = ((Integer)l_wiki[2]).intValue();
                l_name.setInt(1, l_wikiID);
                // When the name update changes no row, the children and deeper paths of that wiki
                // are left as they are.
                if (l_name.executeUpdate() == 0)
                {
                    continue;
                }

                List<Integer> l_childIDs = new ArrayList<Integer>();
                l_children.setInt(1, l_wikiID);
                l_children.setInt(2, l_vsID);
                l_rset = l_children.executeQuery();
                while (l_rset.next())
                {
                    l_childIDs.add(Integer.valueOf(l_rset.getInt(1)));
                }
                l_rset.close();
                // The child ids are read in full first, so the child query's result set is closed
                // before any child is updated.
                for (Integer l_childID : l_childIDs)
                {
                    l_child.setInt(1, l_wikiID);
                    l_child.setInt(2, l_childID.intValue());
                    l_child.executeUpdate();
                }

                // what is left under the old path lies deeper than the children
                getDatabaseInfo().setUTF8String(l_deeper, 1, l_path + ".xapp");
                // For /w/wiki the binds are /w/wiki.xapp and 8, so /w/wiki/a/b keeps /a/b from
                // position 8 and becomes /w/wiki.xapp/a/b.
                l_deeper.setInt(2, l_path.length() + 1);
                // Where strings compare by character code, the range [/w/wiki/, /w/wiki0) holds
                // the paths starting with /w/wiki/, as '0' follows '/'. The new path /w/wiki.xapp
                // and anything starting with it fall below the range, because '.' comes before
                // '/'.
                getDatabaseInfo().setUTF8String(l_deeper, 3, l_path + "/");
                getDatabaseInfo().setUTF8String(l_deeper, 4, l_path + "0");
                l_deeper.setInt(5, l_vsID);
                l_deeper.executeUpdate();
            }
        }
        finally
        {
            closePreparedStatement(l_wikis);
            closePreparedStatement(l_children);
            closePreparedStatement(l_deeper);
            closePreparedStatement(l_name);
            closePreparedStatement(l_child);
        }
    }

    /**
     * @return the statement appending '.xapp' to the name and path of the wiki bound by FILE_ID
     */
    protected abstract PreparedStatement getUpdateWikiNamePreparedStatement() throws SQLException, InstallModelException, NoValueException;

    /**
     * @return the statement setting a child's path (second bind) from its wiki's path (first bind)
     */
    protected abstract PreparedStatement getUpdateWikiChildFullPathPreparedStatement() throws SQLException, InstallModelException, NoValueException;

    /**
     * Returns the SQL expression joining two SQL expressions, in the database's own syntax.
     */
    protected abstract String getConcat(String p_strLeft, String p_strRight);

    /**
     * @return the characters of p_strColumn from position p_strStart on
     */
    protected abstract String getRightOperator(String p_strColumn, String p_strStart);
}

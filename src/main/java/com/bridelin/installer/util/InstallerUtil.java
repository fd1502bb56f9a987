package com.bridelin.installer.util;

import com.bridelin.common.api.ClassVersionCache;

/**
 * Helpers shared by the installers and upgraders.
 */
public class InstallerUtil
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/util/InstallerUtil.java#1 $");
    }

  /**
   * Longest table or index name kept, the shortest limit among the supported databases.
   */
  public static final int MAX_NAME_LENGTH = 30;

  /**
   * @return the name an upgrade gives the old table: the prefix, then the name, cut to
   *         MAX_NAME_LENGTH
   */
  public static String truncateTableName(String p_tableName, String p_prefix)
    {
    return truncate(p_prefix + p_tableName);
    }

  /**
   * @return the name an upgrade gives the old index, formed as for tables
   */
  public static String truncateIndexName(String p_indexName, String p_prefix)
    {
    return truncate(p_prefix + p_indexName);
    }

  /**
   * Prints a message key and its arguments on the console.
   */
  public static void println(String p_key, Object[] p_args)
    {
    StringBuffer l_line = new StringBuffer(p_key);
    if (p_args != null)
      {
      for (int i = 0; i < p_args.length; i++)
        {
        l_line.append(i == 0 ? ": " : ", ");
        l_line.append(p_args[i]);
        }
      }
    System.out.println(l_line.toString());
    }

  private static String truncate(String p_name)
    {
    return p_name.length() > MAX_NAME_LENGTH ? p_name.substring(0, MAX_NAME_LENGTH) : p_name;
    }
  }

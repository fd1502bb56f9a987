package com.bridelin.common.dbConnect.mssql;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.webdav.api.BadRequestException;

/**
 * Microsoft SQL Server specific database utilities
 *
 * @version $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/dbConnect/mssql/MssqlUtil.java#1 $
 */
public class MssqlUtil
  {
  /**
   * Escapes a string that was destined for a "like" fragment in a DASL query. "_" is escaped because that is a wildcard
   * in databases, "[" is escaped because it is a wildcard in Microsoft SQL Server. "?" is converted to "_" because it is a wildcard
   * in WebDAV.
   * <br>A backslash character can appear only in the following cases:
   * <ol><li>to escape a '?' character
   * <li>to represent another '\' character
   * <li>to escape a '%' character
   * </ol>
   * Any other use of a backslash results in a BadRequestException.
   */
  public static String escapeDavLikeString(String p_string) throws BadRequestException
    {
    // Example: "a?b_c" becomes "a_b\_c", and "a\?b" becomes "a?b", a literal '?' with no wildcard
    // meaning. An empty string returns empty.
    char[] l_chars = p_string.toCharArray();
    StringBuffer l_return = new StringBuffer();
    for(int i=0; i<l_chars.length; i++)
      {
      // '?' is the WebDAV single-character wildcard, and '_' is its LIKE equivalent.
      if(l_chars[i] == '?') //ambiguity, has to be converted to '_'.
        l_return.append('_');
      else if(l_chars[i] == '_') //to escape a '_' character
        {
        // The backslash must match the ESCAPE '\' clause that DaslSql adds to the LIKE.
        l_return.append("\\_");
        }
      else if(l_chars[i] == '[') //to escape a '[' character (for something in Microsoft SQL Server)
        {
        l_return.append("\\[");
        }
      else if(l_chars[i] == '\\')
        {
        // A trailing backslash has nothing to escape, so it is rejected.
        if(l_chars.length <= i+1) //backslash is the last character, problem
          {
          throw new BadRequestException("JDBCUtil:86 Backslash character must be escaped in DASL search queries ("+p_string+")"); //keep this the same as the other code
          }

        //examine next character
        if(l_chars[i+1] == '?') //a \ followed by a ? means it's ok
          l_return.append('?');
        else if(l_chars[i+1] == '\\') //a \ followed by a \ means it's ok
          l_return.append("\\\\");
        else if(l_chars[i+1] == '%') //to escape a '%' character
          l_return.append("\\%");
        else
          throw new BadRequestException("JDBCUtil:82 Backslash character must be escaped in DASL search queries ("+p_string+")"); //keep this the same as the other code

        //'consume' the next character as well
        i++;
        }
      else
        {
        // An unescaped '%' passes through and stays a LIKE wildcard.
        l_return.append(l_chars[i]);
        }
      }
    return l_return.toString();
    }
  }

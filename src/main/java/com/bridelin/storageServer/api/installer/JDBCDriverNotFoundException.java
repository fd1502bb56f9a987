/*
 * Wraps a failed driver class load, and accepts only a location and the cause.
 */
package com.bridelin.storageServer.api.installer;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The JDBC driver class could not be loaded.
 */
public class JDBCDriverNotFoundException extends InstallModelException
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/JDBCDriverNotFoundException.java#1 $");
    }

  /**
   * Location and cause go unchanged to the parent's Throwable constructor, so no key or text is
   * appended.
   */
  public JDBCDriverNotFoundException(String p_location, Throwable p_cause)
    {
    super(p_location, p_cause);
    }
  }

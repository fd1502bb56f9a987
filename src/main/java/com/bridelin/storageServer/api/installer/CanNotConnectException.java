/*
 * Reports an unreachable database by handing either a text or a cause straight to
 * InstallModelException.
 */
package com.bridelin.storageServer.api.installer;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The database could not be reached with the given settings.
 */
public class CanNotConnectException extends InstallModelException
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/CanNotConnectException.java#1 $");
    }

  /**
   * The parent joins location and text with one space, so "Setup:5" and "timeout" give "Setup:5
   * timeout".
   */
  public CanNotConnectException(String p_location, String p_message)
    {
    super(p_location, p_message);
    }

  public CanNotConnectException(String p_location, Throwable p_cause)
    {
    super(p_location, p_cause);
    }
  }

package com.bridelin.storageServer.api.installer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.api.BridelinException;

/**
 * An install or upgrade problem; the message is the location followed by a message key or text.
 */
public class InstallModelException extends BridelinException
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/InstallModelException.java#1 $");
    }

  public InstallModelException(String p_location, String p_key)
    {
    super(p_location + " " + p_key);
    }

  public InstallModelException(String p_location, Throwable p_cause)
    {
    super(p_location, p_cause);
    }

  public InstallModelException(String p_location, String p_message, Throwable p_cause)
    {
    super(p_location + " " + p_message, p_cause);
    }
  }

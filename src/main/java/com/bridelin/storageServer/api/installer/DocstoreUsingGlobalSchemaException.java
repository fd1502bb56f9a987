/*
 * Raised with a location and a message key only, since no constructor here takes a cause.
 */
package com.bridelin.storageServer.api.installer;

import com.bridelin.common.api.ClassVersionCache;

/**
 * The docstore settings point at the global schema.
 */
public class DocstoreUsingGlobalSchemaException extends InstallModelException
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/DocstoreUsingGlobalSchemaException.java#1 $");
    }

  /**
   * The parent's two-string constructor joins the two with one space, so "Check:3" and "k" become
   * "Check:3 k".
   */
  public DocstoreUsingGlobalSchemaException(String p_location, String p_key)
    {
    super(p_location, p_key);
    }
  }

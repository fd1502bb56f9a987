package com.bridelin.storageServer.api.installer;

import com.bridelin.common.api.NoValueException;

/**
 * Install settings of the global schema.
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/GlobalSchemaInfo.java#1 $
 */
public interface GlobalSchemaInfo
  {
  int getDatabaseType();

  String getDriverClassName() throws NoValueException;
  }

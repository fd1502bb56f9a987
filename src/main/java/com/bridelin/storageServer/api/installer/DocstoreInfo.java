package com.bridelin.storageServer.api.installer;

/**
 * Install settings of a docstore schema.
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/DocstoreInfo.java#1 $
 */
public interface DocstoreInfo
  {
  GlobalSchemaInfo getGlobalSchemaInfo();
  }

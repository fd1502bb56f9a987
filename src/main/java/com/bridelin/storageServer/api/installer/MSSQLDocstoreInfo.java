package com.bridelin.storageServer.api.installer;

/**
 * Install settings of a docstore schema on SQL Server.
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/MSSQLDocstoreInfo.java#1 $
 */
public interface MSSQLDocstoreInfo extends DocstoreInfo
  {
  }

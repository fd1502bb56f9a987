package com.bridelin.storageServer.api.installer;

/**
 * Install settings of the global schema on SQL Server.
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/MSSQLGlobalSchemaInfo.java#1 $
 */
public interface MSSQLGlobalSchemaInfo extends GlobalSchemaInfo
  {
  }

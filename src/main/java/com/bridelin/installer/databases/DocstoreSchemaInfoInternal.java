package com.bridelin.installer.databases;

import com.bridelin.storageServer.api.installer.InstallModel;

/**
 * What the installer and upgraders ask of a docstore's settings beyond the public interface.
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/DocstoreSchemaInfoInternal.java#1 $
 */
public interface DocstoreSchemaInfoInternal
  {
  InstallModel getInstallModel();

  /**
   * @return how many docstores the running install or upgrade covers
   */
  default int getNumberOfDocumentStores()
    {
    return getInstallModel().getNumberOfDocumentStores();
    }
  }

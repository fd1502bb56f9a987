package com.bridelin.installer.databases;

import com.bridelin.common.api.ObservableString;

/**
 * Settings of a database whose schema work runs under an owner account, apart from the
 * application account.
 * $Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/databases/HasDatabaseOwner.java#1 $
 */
public interface HasDatabaseOwner
  {
  ObservableString getDatabaseOwnerUsername();

  ObservableString getDatabaseOwnerPassword();
  }

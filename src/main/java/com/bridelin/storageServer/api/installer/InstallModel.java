package com.bridelin.storageServer.api.installer;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.util.InstallerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The install or upgrade being run: the docstores it covers, and where its messages go.
 */
public class InstallModel
  {
  static
    {
    ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/api/installer/InstallModel.java#1 $");
    }

  private List<DocstoreInfo> m_docstores = new ArrayList<DocstoreInfo>();

  public void addDocstore(DocstoreInfo p_docstore)
    {
    m_docstores.add(p_docstore);
    }

  public int getNumberOfDocumentStores()
    {
    return m_docstores.size();
    }

  public void announceShowMessage(String p_key, Object[] p_args)
    {
    announceShowMessage(p_key, p_args, null);
    }

  /**
   * Shows a message by key with its arguments, followed by the cause's message when there is one.
   */
  public void announceShowMessage(String p_key, Object[] p_args, Throwable p_cause)
    {
    InstallerUtil.println(p_key, p_args);
    if (p_cause != null)
      {
      System.out.println("  " + p_cause.getMessage());
      }
    }
  }

/*
 * Builds a small docstore tree in which some children of /Docs are stored under a lower-case
 * /docs. It runs MssqlCleanup.fixCaselessPaths and then fixFileSizes, and compares every path and
 * size afterwards. The expected text shows /docs/a.txt moved under /Docs, and /docs/b.txt left
 * where it is because /Docs/b.txt already belongs to file 4. Each file size on virtual server 1 is
 * replaced by the size of its latest version's blob.
 */
package com.bridelin.installer.databases.mssql;

import com.bridelin.test.TestDatabases;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.*;

/** The cleanup passes over a small docstore tree. */
class MssqlCleanupTest
  {
  @Test
  void fixesCaselessPathsAndFileSizes() throws Exception
    {
    try (Connection l_dbcon = TestDatabases.install("CLEANUP").docstoreInfo().createNonPrivilegedConnection();
      Statement l_stmt = l_dbcon.createStatement())
      {
      // /Docs holds a.txt and b.txt stored under "/docs"; "/Docs/b.txt" is taken by file 4
      l_stmt.execute("INSERT INTO XYF_FILES (FILE_ID, ENTRY_ID, FILE_TYPE_CODE, LATEST_VERSION, FILE_SIZE) VALUES "
        + "(1, 1, 'D', NULL, NULL), (2, 2, 'F', 2, 0), (3, 3, 'F', 1, 0), (4, 4, 'F', 1, 0), (5, 5, 'F', 1, 7), "
        + "(120000, 6, 'F', 1, 0)");
      l_stmt.execute("INSERT INTO XYF_URLS (FILE_ID, FULL_PATH, PARENT_ID, VIRTUAL_SERVER) VALUES "
        + "(1, '/Docs', 0, 1), (2, '/docs/a.txt', 1, 1), (3, '/docs/b.txt', 1, 1), (4, '/Docs/b.txt', 1, 1), "
        + "(5, '/other', 0, 2), (120000, '/Docs/c.txt', 1, 1)");
      // File 2's latest version is 2 on blob 11, so its size becomes 250; files 3 and 120000 use
      // blob 10 and become 100.
      l_stmt.execute("INSERT INTO XYF_FILE_VERSIONS (FILE_VERSION_ID, FILE_ID, VERSION, BLOB_ID) VALUES "
        + "(1, 2, 1, 10), (2, 2, 2, 11), (3, 3, 1, 10), (4, 4, 1, 11), (5, 5, 1, 10), (6, 120000, 1, 10)");
      l_stmt.execute("INSERT INTO XYF_BLOBS (BLOB_ID, BLOB_SIZE) VALUES (10, 100), (11, 250)");
      l_dbcon.commit();

      MssqlCleanup.fixCaselessPaths(l_dbcon, true);
      // File 5, the only entry on virtual server 2, keeps its stored 7 although its blob holds
      // 100, and the directory keeps a null size.
      new MssqlCleanup().fixFileSizes(l_dbcon, 1);

      // Ordering by FILE_ID sets the order of the joined text.
      ResultSet l_rset = l_stmt.executeQuery("SELECT XU.FULL_PATH, XF.FILE_SIZE FROM XYF_URLS XU, XYF_FILES XF "
        + "WHERE XU.FILE_ID = XF.FILE_ID ORDER BY XF.FILE_ID");
      StringBuilder l_rows = new StringBuilder();
      while (l_rset.next())
        {
        l_rows.append(l_rset.getString(1)).append('=').append(l_rset.getString(2)).append(' ');
        }
      // Each row ends with a space, including the last.
      assertEquals("/Docs=null /Docs/a.txt=250 /docs/b.txt=100 /Docs/b.txt=250 /other=7 /Docs/c.txt=100 ",
        l_rows.toString());
      }
    }
  }

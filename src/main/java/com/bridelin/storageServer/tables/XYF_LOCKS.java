/*
 * Declares the two columns and the primary key of XYF_LOCKS and wraps them in a single SqlTable,
 * built eagerly and returned by getInstance.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_LOCKS: the locks on entries.
 */
public class XYF_LOCKS extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_LOCKS.java#1 $");
		}

	public static final IntColumn LOCK_ID = new IntColumn("LOCK_ID", false, 4, 2, 0);
	public static final TimestampColumn EXPIRATION_DATE = new TimestampColumn("EXPIRATION_DATE", true, 4, 2, 0);

	public static final PrimaryKeyConstraint XYF_LOCKS_PK = new PrimaryKeyConstraint("XYF_LOCKS_PK", new Column[] {LOCK_ID}, false);

	/**
	 * INSTANCE comes after the column and key constants because the constructor reads them. If it
	 * were declared earlier, the constructor would run while those fields were still null.
	 */
	private static final XYF_LOCKS INSTANCE = new XYF_LOCKS();

	private XYF_LOCKS()
		{
		super("XYF_LOCKS",
			new Column[] {LOCK_ID, EXPIRATION_DATE},
			new Index[] {XYF_LOCKS_PK},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_LOCKS getInstance()
		{
		return INSTANCE;
		}
	}

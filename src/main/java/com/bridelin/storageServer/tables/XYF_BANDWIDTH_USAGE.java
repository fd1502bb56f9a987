/*
 * Defines the docstore bandwidth usage table as one shared SqlTable with seven columns and a
 * primary key on BANDWIDTH_ID. The columns and key are exposed as public constants, and the table
 * is built once through the private constructor.
 */
package com.bridelin.storageServer.tables;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.common.dbAbstract.*;

/**
 * Docstore schema table XYF_BANDWIDTH_USAGE: bandwidth used below each directory; BANDWIDTH_ID is NUMERIC since 6.0.
 */
public class XYF_BANDWIDTH_USAGE extends SqlTable
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/storageServer/tables/XYF_BANDWIDTH_USAGE.java#1 $");
		}

	/**
	 * A DecimalColumn, unlike the IntColumn ids of the other tables here.
	 */
	public static final DecimalColumn BANDWIDTH_ID = new DecimalColumn("BANDWIDTH_ID", false, 4, 2, 0);
	public static final PathColumn DIRECTORY = new PathColumn("DIRECTORY", true, true, 4, 2, 0);
	public static final IntColumn DIRECTORY_VIRTUAL_SERVER = new IntColumn("DIRECTORY_VIRTUAL_SERVER", true, 4, 2, 0);
	public static final TimestampColumn PERIOD_START = new TimestampColumn("PERIOD_START", true, 4, 2, 0);
	/**
	 * The three counters are BigInt columns, so they hold values beyond 2,147,483,647, the largest
	 * int.
	 */
	public static final BigIntColumn BYTES_THIS_PERIOD = new BigIntColumn("BYTES_THIS_PERIOD", true, 4, 2, 0);
	public static final BigIntColumn BYTES_TOTAL = new BigIntColumn("BYTES_TOTAL", true, 4, 2, 0);
	public static final BigIntColumn BANDWIDTH_QUOTA = new BigIntColumn("BANDWIDTH_QUOTA", true, 4, 2, 0);

	/**
	 * The key constraint's name is abbreviated and does not end in _PK, unlike the primary keys of
	 * the global tables here.
	 */
	public static final PrimaryKeyConstraint XYF_BNDWDTH_USG_U1 = new PrimaryKeyConstraint("XYF_BNDWDTH_USG_U1", new Column[] {BANDWIDTH_ID}, false);

	/**
	 * Declared after the columns and key it depends on.
	 */
	private static final XYF_BANDWIDTH_USAGE INSTANCE = new XYF_BANDWIDTH_USAGE();

	private XYF_BANDWIDTH_USAGE()
		{
		super("XYF_BANDWIDTH_USAGE",
			new Column[] {BANDWIDTH_ID, DIRECTORY, DIRECTORY_VIRTUAL_SERVER, PERIOD_START, BYTES_THIS_PERIOD, BYTES_TOTAL, BANDWIDTH_QUOTA},
			new Index[] {XYF_BNDWDTH_USG_U1},
			new ReferenceKeyConstraint[] {});
		}

	public static XYF_BANDWIDTH_USAGE getInstance()
		{
		return INSTANCE;
		}
	}

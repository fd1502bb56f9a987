package com.bridelin.workflow.jetengine.instances;

import com.bridelin.common.api.ClassVersionCache;

/**
 * A point of execution inside a workflow process; its state is stored in XWFN_EXEC_POINTER.STATUS.
 */
public class ExecutionPointer
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/instances/ExecutionPointer.java#1 $");
		}

	public enum State
		{
		READY(0),
		WAITING(1),
		WAITING_FOR_CHILDREN(2),
		EXECUTE_PREPARE(3),
		EXECUTE_AFTERFINISHED(4);

		private final int m_dbCode;

		State(int p_dbCode)
			{
			m_dbCode = p_dbCode;
			}

		/**
		 * @return the value stored in the STATUS column
		 */
		public int getDbCode()
			{
			return m_dbCode;
			}
		}
	}

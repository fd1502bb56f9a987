package com.bridelin.workflow.jetengine;

import com.bridelin.common.api.BridelinException;
import com.bridelin.common.api.ClassVersionCache;

/**
 * A failure of the workflow engine, usually a database error or a variable that does not exist.
 */
public class JetEngineException extends BridelinException
	{
	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/workflow/jetengine/JetEngineException.java#1 $");
		}

	public JetEngineException(String p_message)
		{
		super(p_message);
		}

	public JetEngineException(Throwable p_cause)
		{
		super(String.valueOf(p_cause), p_cause);
		}

	/**
	 * @param p_id the workflow element the failure concerns
	 */
	public JetEngineException(Throwable p_cause, String p_id)
		{
		super(p_id + ": " + p_cause, p_cause);
		}
	}

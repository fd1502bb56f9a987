package com.bridelin.installer.upgrade.upgradeSteps;

import com.bridelin.common.api.ClassVersionCache;
import com.bridelin.installer.upgrade.Upgrader;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;

/**
 * One step of a schema upgrade, recorded in the restart table under its step id. This kind calls
 * the upgrader's public no-argument method of the given name; the subclasses run DDL instead.
 */
public class UpgradeStep
{
    static
    {
        ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/installer/upgrade/upgradeSteps/UpgradeStep.java#1 $");
    }

    public UpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, String p_methodName,
                       String p_stepType, String p_stepID)
    {
        this(p_majorVersion, p_minorVersion, p_subVersion, p_methodName, p_stepType, null, p_stepID);
    }

    /**
     * @param p_args what the step works on, recorded with it
     */
    public UpgradeStep(int p_majorVersion, int p_minorVersion, int p_subVersion, String p_methodName,
                       String p_stepType, String[] p_args, String p_stepID)
    {
        m_majorVersion = p_majorVersion;
        m_minorVersion = p_minorVersion;
        m_subVersion = p_subVersion;
        m_methodName = p_methodName;
        m_stepType = p_stepType;
        m_args = p_args;
        m_stepID = p_stepID;
    }

    /**
     * Calls the step method on p_upgrader; the method's own exception is thrown as is.
     */
    public void run(Upgrader p_upgrader) throws Exception
    {
        try
        {
            p_upgrader.getClass().getMethod(m_methodName).invoke(p_upgrader);
        }
        catch (InvocationTargetException l_ite)
        {
            if (l_ite.getCause() instanceof Exception)
            {
                throw (Exception)l_ite.getCause();
            }
            throw (Error)l_ite.getCause();
        }
    }

    public int getStepMajorVersion()
    {
        return m_majorVersion;
    }

    public int getStepMinorVersion()
    {
        return m_minorVersion;
    }

    public int getStepSubVersion()
    {
        return m_subVersion;
    }

    public String getStepID()
    {
        return m_stepID;
    }

    public String getStepType()
    {
        return m_stepType;
    }

    public String[] getStepArgs()
    {
        return m_args;
    }

    /**
     * Runs one DDL statement on the upgrader's connection.
     */
    protected static void execute(Upgrader p_upgrader, String p_sql) throws Exception
    {
        PreparedStatement l_stmt = p_upgrader.getPreparedStatement(p_sql);
        try
        {
            l_stmt.execute();
        }
        finally
        {
            l_stmt.close();
        }
    }

    private int m_majorVersion;
    private int m_minorVersion;
    private int m_subVersion;
    private String m_methodName;
    private String m_stepType;
    private String[] m_args;
    private String m_stepID;
}

package com.bridelin.common.api;

/**
 * A string setting with an optional default.
 */
public class ObservableString
	{
	private String m_value;
	private String m_default;

	static
		{
		ClassVersionCache.addClass("$Id: //BRIDELIN/EDM/releases/7.2.96/wfs/src/com/bridelin/common/api/ObservableString.java#1 $");
		}

	public ObservableString()
		{
		}

	public ObservableString(String p_default)
		{
		m_default = p_default;
		}

	/**
	 * @return the value, or the default when no value is set
	 * @exception NoValueException - when neither is set
	 */
	public String getValue() throws NoValueException
		{
		if(m_value != null)
			{
			return m_value;
			}
		if(m_default != null)
			{
			return m_default;
			}
		throw new NoValueException("ObservableString:45 no value and no default");
		}

	public void setValue(String p_value)
		{
		m_value = p_value;
		}

	public void setDefault(String p_default)
		{
		m_default = p_default;
		}

	/**
	 * @return the value, or the default when no value is set (a setting spliced into SQL text)
	 */
	public String toString()
		{
		return m_value != null ? m_value : m_default;
		}
	}

/*
 * Holds device details parsed from one dash-separated string: the first part is the serial number,
 * the second the version, and the third a key-value section from which the addr, copr and ftr
 * values are read. Every field is reset to an empty string before parsing, so the getters do not
 * return null after construction, and parts missing from a short string leave their fields empty.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class RTDetInfo
{

	private String m_source;
	private String m_serialNo;
	private String m_bdAddress;
	private String m_version;
	private String m_coprocVsn;
	private String m_features;

	public RTDetInfo()
	{
		clear();
	}

	public void set(String rawString)
	{
		clear();

		if (StrUtils.hasContent(rawString))
		{
			m_source = rawString;

			// For example, a three-part string gives parts[0] as serial, parts[1] as version and
			// parts[2] as the key-value section; parts beyond the third are ignored.
			String[] parts = StrUtils.split(rawString, '-');
			if (parts != null && parts.length > 0)
			{
				m_serialNo = parts[0];
				if (parts.length > 1)
				{
					m_version = parts[1];
					if (parts.length > 2)
					{
						m_bdAddress = StrUtils.getParseValue(parts[2], "addr", "");
						m_coprocVsn = StrUtils.getParseValue(parts[2], "copr", "");
						m_features = StrUtils.getParseValue(parts[2], "ftr", "");
					}
				}
			}
		}
	}

	@Override
	public String toString()
	{
		// Emits the parsed fields under the keys sno, vsn, addr, copr and ftr; the raw input is
		// only available through toRTSyntaxString or getSource.
		Params p = new Params();
		p.add("sno", m_serialNo);
		p.add("vsn", m_version);
		p.add("addr", m_bdAddress);
		p.add("copr", m_coprocVsn);
		p.add("ftr", m_features);
		return p.toString();
	}

	public String toRTSyntaxString()
	{
		return m_source;
	}

	public void clear()
	{
		m_source = "";
		m_serialNo = "";
		m_version = "";
		m_bdAddress = "";
		m_coprocVsn = "";
		m_features = "";
	}

	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("Source: " + getSource());
		ret.addElement("Serial No: " + getSerialNo());
		ret.addElement("Version: " + getVersion());
		ret.addElement("Address: " + getBdAddress());
		ret.addElement("Coprocessor: " + getCoprocVsn());
		ret.addElement("Features: " + getFeatures());
		return ret;
	}

	/**
	 * True only after set received a string with content, since clear leaves the source empty.
	 */
	public boolean hasInfo()
	{
		return StrUtils.hasContent(m_source);
	}

	public String getSource()
	{
		return m_source;
	}

	public String getSerialNo()
	{
		return m_serialNo;
	}

	public String getVersion()
	{
		return m_version;
	}

	public String getBdAddress()
	{
		return m_bdAddress;
	}

	public String getCoprocVsn()
	{
		return m_coprocVsn;
	}

	public String getFeatures()
	{
		return m_features;
	}

}

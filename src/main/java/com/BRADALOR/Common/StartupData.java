package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class stores "application startup" data: the parameters which are
 * passed on startup, kept in a record store.
 */
public class StartupData
{
	/**
	 * Default language.
	 */
	public final static String DFT_LANGUAGE = "English";
	/**
	 * Default startup file name.
	 */
	public final static String STARTUP_FILE = "app.startup";

	/**
	 * load() matches lines by prefix in this order, so no keyword may be a prefix of another
	 * listed before it.
	 */
	private final static String KWD_RIM_PARAM = "rim_param"; // parameter by RIM
	private final static String KWD_ADD_URLS = "http_add";  // Optional comma delimited list of URLs to be added to URL database
	private final static String KWD_DEL_URLS = "http_del";  // Optional comma delimited list of URLs to be removed from URL database
	private final static String KWD_LANGUAGE = "language";  // language
	private final static String KWD_LEN_UNIT = "len_unit";  // length unit

	public final static int LEN_UNIT_UNK = 0;
	public final static int LEN_UNIT_KM = 1;
	public final static int LEN_UNIT_MI = 2;

	private String m_rimUrlParameter; // Parameter from RIM Push CP, blank if not set
	
	/**
	 * Optional comma delimited list of URLs to be added to URL database
	 */
	private String m_urlsToAdd;
	private String m_urlsToRemove; // Optional comma delimited list of URLs to be removed from URL database
	private String m_language; // device language
	private int m_lengthUnit; // KM, MI or Unknown

	/**
	 * Class constructor
	 */
	public StartupData()
	{
		clear();
	}

	/**
	 * Clear attributes
	 */
	public void clear()
	{
		// The language reverts to the default until it is set again.
		m_language = DFT_LANGUAGE;
		m_rimUrlParameter = "";
		m_urlsToAdd = "";
		m_urlsToRemove = "";
		// Length unit defaults to unknown until a valid value is loaded.
		m_lengthUnit = LEN_UNIT_UNK;
	}

	/**
	 * @return Parameter from RIM Push
	 */
	public String getRimUrlParameter()
	{
		return m_rimUrlParameter;
	}

	/**
	 * @param urlParam to be set
	 */
	public void setRimUrlParameter(String urlParam)
	{
		m_rimUrlParameter = StrUtils.notNullStr(urlParam).trim();
	}

	/**
	 * @return comma delimited list of URLs to add
	 */
	public String getUrlsToAdd()
	{
		// Getters never return null, even if a field was never set.
		return StrUtils.notNullStr(m_urlsToAdd);
	}

	/**
	 * @param url  list of URLs to add
	 */
	public void setUrlsToAdd(String url)
	{
		m_urlsToAdd = StrUtils.notNullStr(url).trim();
	}

	/**
	 * @return comma delimited list of URLs to remove
	 */
	public String getUrlsToRemove()
	{
		return StrUtils.notNullStr(m_urlsToRemove);
	}

	/**
	 * @param urlDel list of URLs to remove
	 */
	public void setUrlsToRemove(String urlDel)
	{
		m_urlsToRemove = StrUtils.notNullStr(urlDel).trim();
	}

	/**
	 * This function reads a start up parameters storage file
	 */
	public void load()
	{
		// Clearing first means a key missing from storage reverts to its default instead of
		// keeping the old value.
		clear();
		Vector<String> vecStorage = RecStoreUtils.readTextStorage(StartupData.STARTUP_FILE);
		Enumeration<String> en = vecStorage.elements();
		while (en.hasMoreElements())
		{
			String elem = en.nextElement();
			if (elem.startsWith(KWD_RIM_PARAM))
			{
				setRimUrlParameter(StrUtils.getParseValue(elem, KWD_RIM_PARAM, ""));
			}
			else if (elem.startsWith(KWD_ADD_URLS))
			{
				setUrlsToAdd(StrUtils.getParseValue(elem, KWD_ADD_URLS, ""));
			}
			else if (elem.startsWith(KWD_DEL_URLS))
			{
				setUrlsToRemove(StrUtils.getParseValue(elem, KWD_DEL_URLS, ""));
			}
			else if (elem.startsWith(KWD_LANGUAGE))
			{
				setLanguage(StrUtils.getParseValue(elem, KWD_LANGUAGE, ""));
			}
			else if (elem.startsWith(KWD_LEN_UNIT))
			{
				// The unknown-unit constant is passed as the default for a missing or bad value.
				setLengthUnit(StrUtils.getParseValue(elem, KWD_LEN_UNIT, LEN_UNIT_UNK));
			}
		}
	}

	/**
	 * This function saves a given startup data values to the file
	 */
	public void save()
	{
		Vector<String> vecStorage = new Vector<String>();

		try
		{
			// Each entry is written as "keyword=value" so load() can find it by its keyword
			// prefix.
			vecStorage.addElement(KWD_RIM_PARAM + "=" + getRimUrlParameter());
			vecStorage.addElement(KWD_ADD_URLS + "=" + getUrlsToAdd());
			vecStorage.addElement(KWD_DEL_URLS + "=" + getUrlsToRemove());
			vecStorage.addElement(KWD_LANGUAGE + "=" + getLanguage());
			vecStorage.addElement(KWD_LEN_UNIT + "=" + getLengthUnit());
			// The whole storage is written in one call; a failure is only logged, and the caller
			// is not told.
			RecStoreUtils.writeTextStorage(StartupData.STARTUP_FILE, vecStorage);
		}
		catch (Exception e)
		{
			SysLog.add(e, "StartupData.save");
		}
	}

	/**
	 * This function removes the startup parameters storage file
	 */
	public static void remove()
	{
		RecStoreUtils.deleteRecordstore(StartupData.STARTUP_FILE);
	}

	/**
	 * @return language
	 */
	public String getLanguage()
	{
		return m_language;
	}

	/**
	 * @param language to set
	 */
	public void setLanguage(String language)
	{
		m_language = StrUtils.notNullStr(language).trim();
	}

	/**
	 * @return length unit 
	 */
	public int getLengthUnit()
	{
		return m_lengthUnit;
	}

	/**
	 * @param unit  set unit
	 */
	public void setLengthUnit(int unit)
	{
		// Values other than the three known units are ignored, so the previous unit stays in
		// effect.
		if (unit == LEN_UNIT_UNK || unit == LEN_UNIT_KM || unit == LEN_UNIT_MI)
		{
			m_lengthUnit = unit;
		}
	}
}

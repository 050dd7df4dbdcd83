package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**
 * This Class is a Singleton (only one instance can exist) to store current Codrivers
 * (never more than one) and history of Codrivers (may keep more than one)
 */
public class Codrivers
{
	/**
	 * History keeps at most this many names; adding one more drops the oldest.
	 */
	private static final int MAX_CODRIVERS = 5;
	
	/**
	 * Singleton instance  
	 */
	private static Codrivers m_instance = null;
	
	/**
	 * vector of Strings, one for each Codriver name in the "history"
	 */
	private Vector<String> m_history;	// vec complete list of codrivers names in "history" of vehicle 
	
	/**
	 *  name of current Codriver
	 */
	private String m_current; 			// case sensitive name of current codriver as entered ("" = none)
  
	private Codrivers()
	{
		m_history = new Vector<String>(MAX_CODRIVERS);
		m_current = "";
	}
	
	/**
	 * @return singleton instance
	 */
	public synchronized static Codrivers getInstance()
	{
		if ( m_instance == null )
		{
			m_instance = new Codrivers();
		}
		return m_instance;
	}

	/**
	 * Clear history
	 */
	private void clear()
	{
		m_history.removeAllElements();
	}
	
	/**
	 * Add a codriver to the history
	 * @param sName to be be added
	 */
	public void addCodriver(String sName)
	{
		if (StrUtils.hasContent(sName))
		{
			// The name is checked again after trimming, so an all-blank name leaves the current
			// codriver and history unchanged.
			sName = sName.trim();
			if (StrUtils.hasContent(sName))
			{
				addToHistory(sName);
				m_current = sName;
				// Marking globals dirty ensures that the changed codriver is saved later.
				TPMGlobals.setDirty(true);
			}
		}
	}
	
  /**
   * Removes the current codriver (but does not delete from history)
   */
	public void removeCodriver()
  {
	  // Only the current codriver is cleared; the history keeps the name for reselection.
	  m_current = "";
		TPMGlobals.setDirty(true);
	}
	
	/**
	 * @return current codriver
	 */
	public String getCurrentCodriver()
	{
		return m_current;
	}
	
	/**
	 * @return history codrivers size
	 */
	public int getCodriversHistorySize()
  {
	  return m_history.size();
  }
	
	/**
	 * @param nIndex record to be returned from the history
	 * @return codriver name at nIndex in the history
	 */
	public String getCodriversHistoryAt(int nIndex)
  {
	  return (nIndex >= 0 && nIndex < m_history.size()) ? m_history.elementAt(nIndex) : "";
  }
	/**
	 * If the name is already in the list it is re-positioned at the top of the list.
	 * Otherwise, name is inserted at the top of the list.
	 * If the list has reached max size then the last entry will get removed
	 * 
	 * @param sName codriver name to be added to history
	 */
	private void addToHistory(String sName)
	{
		if (!StrUtils.isEmpty(sName))
		{
			// An existing entry is removed first, so a re-added name moves to the top rather than
			// appearing twice.
			int index = indexOf(sName);
			if (index >= 0)
			{
				m_history.removeElementAt(index); // if in list, remove,
			}

			// The size is checked after any duplicate is removed, so re-adding a listed name never
			// evicts another.
			if (m_history.size() >= MAX_CODRIVERS)
			{
				m_history.removeElementAt(m_history.size() - 1); // remove the last one from the end of "list" if full
			}
			m_history.insertElementAt(sName, 0); // add name at the pos 0 (top of list)
		}
	}
	
	/**
	 * @param str to search for
	 * @return index of str in log or -1 if not found; comparison is case insensitive
	 */
	private int indexOf(String str)
	{
		int ret = -1;
		for (int i = 0; i < m_history.size(); i++)
		{
			String item = m_history.elementAt(i);
			// The match ignores case, so "Bob" replaces "bob"; the newly entered spelling is the
			// one kept.
			if (item.equalsIgnoreCase(str))
			{
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * @return "cdrc=currentcodriver;cdrh=history"
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		StrUtils.appendParameter(sb, "cdrc", m_current); // current Codriver
		StrUtils.appendParameter(sb, "cdrh", historyToString()); // codrivers history
		return sb.toString();
	}
	
	/**
	 * Populate the list from a string
	 * 
	 * @param sStr string to parse
	 */
	public void fromString(String sStr)
	{
		try
		{
			// The current codriver is restored as-is and is not added to the history here.
			m_current = StrUtils.getParseValue(sStr, "cdrc", ""); // current codriver 
			historyFromString(StrUtils.getParseValue(sStr, "cdrh", "")); // codrivers history
		}
		catch (Exception e)
		{
			SysLog.add(e, "Codrivers.fromString()");
		}
	}
	/**
	 * Populate the list from a string. Expects a list of comma-delimited names
	 * 
	 * @param sStr list of codrivers to parse
	 */
	private void historyFromString(String sStr)
	{
		String[] astrList = StrUtils.split(sStr, ',');
		m_history.removeAllElements();
		// Names are added last-to-first because each insert goes to position 0, which restores the
		// saved order, e.g. "A,B,C" is rebuilt as A, B, C.
		for (int i = astrList.length - 1; i >= 0; i--)
		{
			addToHistory(astrList[i]);
		}
	}
	
  private String historyToString()
  {
    // Names are joined with commas, so a name containing a comma is split into two entries on
    // reload.
    return StrUtils.merge(m_history, ",");
  }
}

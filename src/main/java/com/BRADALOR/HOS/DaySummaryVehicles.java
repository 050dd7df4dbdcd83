/*
 * Keeps a list of trimmed, non-empty vehicle keys with no case-insensitive duplicates, and prints
 * them comma-separated. For tractors the stored keys are looked up as fleet tractor names when
 * printed; for trailers the stored text is printed as is.
 */
package com.BRADALOR.HOS;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class DaySummaryVehicles {
	private Vector<String> m_names = new Vector<String>();
	private boolean m_tractors;
	
	public DaySummaryVehicles(boolean tractors) {
		m_tractors = tractors;
	}

	// Methods:
	
	public boolean exists(String name) 
	{
		boolean exists = false;
	
		try {
			Enumeration<String> e = m_names.elements();
			// A null name throws here; the exception is logged and the result is false.
			name = name.trim();
			while (e.hasMoreElements()) {
				String text = e.nextElement();
				if (text.equalsIgnoreCase(name)) {
					exists = true;
					break;
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "SummaryVehicles exists");
		}
		
		return exists;
	}
	
	public void add(String name) 
	{
		try {
			name = name.trim();
			if (name.length() > 0 && !exists(name))
				m_names.addElement(name);
		} catch (Exception ex) {
			SysLog.add(ex, "SummaryVehicles add");
		}
	}
	
	public void remove(String name) 
	{
		try {
			name = name.trim();
			// Vector.removeElement matches with equals, so removal is case-sensitive, unlike the
			// duplicate check in add.
			m_names.removeElement(name);
		} catch (Exception ex) {
			SysLog.add(ex, "SummaryVehicles remove");
		}
	}

	@Override
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();
		Enumeration<String> e = m_names.elements();
		while (e.hasMoreElements()) {
			String text = e.nextElement();
			if (sb.length() != 0)
				sb.append(", ");
			// Example: stored keys "X" and "Y" print as their two fleet tractor names joined by ",
			// ".
			if (m_tractors) {
				String tractorName = Fleet.getInstance().getTractorName(text);
				sb.append(tractorName);
			}
			else
				sb.append(text);
		}
		return sb.toString();	
	}
}

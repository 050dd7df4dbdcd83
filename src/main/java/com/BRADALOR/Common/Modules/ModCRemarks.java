/*
 * Keeps a collection of custom remarks as one configuration module. setDefaults swaps in a new
 * CustomRemarks holding two built-in entries with IDs 1 and 0. initialize resets to those and then
 * hands the whole parameter line to the collection, and toInitString writes "module=CREM;"
 * followed by the collection's own text. getDiagStrings reports the active flag, the count and
 * each ID with its remark.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class ModCRemarks implements iModuleConfig {

	private boolean m_active = true;

	private CustomRemarks m_remarks;
	
    public ModCRemarks() {
    	setDefaults();
    }
    
	@Override
	public void setDefaults()
	{
		// Creating a new collection each time means re-initializing drops remarks added from an
		// earlier line instead of adding to them.
		m_remarks = new CustomRemarks();
		CustomRemark cr = new CustomRemark(1, "lbl#Free input!use#2");
		m_remarks.add(cr);
		cr = new CustomRemark(0, "lbl#Current location!use#2");
		m_remarks.add(cr);
	}
	
    @Override
    public void initialize(String line) {
    	setDefaults();
    	if ( StrUtils.isEmpty(line) ){
    		return;
    	}
    	m_remarks.add(line);
    }

    @Override
	public String toInitString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("module=CREM;");
    	sb.append(m_remarks.toString());
		return sb.toString();
	}
	
	@Override
	public Vector<String> getDiagStrings()
	{
    	Vector<String> ret = new Vector<String>();
    	try {
    		ret.addElement("Active: " + StrUtils.bToYesNo(isActive()));
    		ret.addElement("Count: " + m_remarks.getCount());
    		Vector<Integer> v = m_remarks.getIDs();
    		ret.addElement("IDs: " + v.size());
    		Enumeration<Integer> e = v.elements();
			while (e.hasMoreElements()) {
				int id = e.nextElement().intValue();
				CustomRemark cr = m_remarks.get(id);
				ret.addElement(id + "-" + cr.toString());
			}
    	}
    	catch (Exception ex) {
    		SysLog.add(ex, "ModCRemarks.getDiagStrings");
    	}
		return ret;
	}
	
	@Override
	public boolean isActive() {
		return m_active;
	}

	@Override
	public void setActive(boolean value) {
		m_active = value;
	}

//-----------------------------------------------------------	
	
	/**
	 * @return the remarks
	 */
	public CustomRemarks getRemarks() {
		return m_remarks;
	}

}

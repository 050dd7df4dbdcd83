package com.BRADALOR.Common.Sound;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import java.util.Vector;

public class BeepsReasons {

	// --------------------------------------------------------------------------------

	// this list of beeps is intended to support user in case a beep is too annoying
	// this list should show to the user when, and why was the beep issued
	// containing only last beeps, and old beeps automatically get removed
	// so there is some limit - size of the queue:

	private Vector<OneBeep> m_list = new Vector<OneBeep>();
	private int m_limit;

	// --------------------------------------------------------------------------------
	
	public BeepsReasons() {
		// By default the last 15 beeps are kept.
		setLimit(15);
	}
	
	// --------------------------------------------------------------------------------
	
	public void Add(String reason){
		// before adding new alert, clear oldest
		while (m_list.size() >= getLimit() && !m_list.isEmpty()){
			m_list.removeElementAt(0);
		}
		
		// now if still have room in the list, add this one to end
		if (m_list.size() < getLimit()){
			m_list.addElement(new OneBeep(DTDateTime.now(), reason));
		}
	}
	
	public Vector<String> getLastBeepsReasons(){
		// the list keeps oldest at the beginning and newest at the end,
		// but this method returns newest as first
		Vector<String> ret = new Vector<String>(m_list.size());
		for (int i=m_list.size()-1; i>=0; i--){
			OneBeep beep = m_list.elementAt(i);
			
			// Only the time of day is shown, so entries from different days cannot be told apart.
			ret.addElement(beep.getTimestamp().toString("HH:mm:ss ") + beep.getReason());
		}
		return ret;
	}
	
	// --------------------------------------------------------------------------------

	public int getLimit() {
		return m_limit;
	}

	public void setLimit(int value) {
		m_limit = value;
		// Negative limits are clamped to 0, which turns recording off.
		if (m_limit < 0){
			m_limit = 0;
		}
	}

	// --------------------------------------------------------------------------------
	// inner helper classes:
	// --------------------------------------------------------------------------------
	
	private class OneBeep{
		private DTDateTime m_timestamp;
		private String m_reason;
		
		public OneBeep(DTDateTime timestamp, String reason){
			m_timestamp = timestamp;
			m_reason = reason;
		}

		public DTDateTime getTimestamp() {
			return m_timestamp;
		}

		public String getReason() {
			return m_reason;
		}
		
	}
	
	
	// --------------------------------------------------------------------------------

}

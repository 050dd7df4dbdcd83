/*
 * Keeps one process-wide keypad session holding the driver ID and name, company details and a
 * manifest number. getInstance creates it lazily on first use, and clear resets every field to an
 * empty value.
 */
package com.BRADALOR.Keypad;

import com.BRADALOR.Common.CompanyDetails;

public class KeypadState {
	private static KeypadState m_instance = null;
	private String m_driverID;
	private String m_driverName;
	private CompanyDetails m_companyDetails=null;
	private String m_manifestNumber;
	
	private KeypadState(){
		m_companyDetails=new CompanyDetails();
		clear();
	}
	/**
	 * Synchronized so that two threads calling at once cannot each create an instance.
	 */
	public synchronized static KeypadState getInstance() {
		if(m_instance == null) {
			m_instance = new KeypadState();
		}
		return m_instance;
	}
	
	public void clear(){
		this.m_driverID = "";
		this.m_driverName = "";
		m_manifestNumber="";
		this.m_companyDetails = new CompanyDetails();
	}
	
	public String getDriverID(){
		return this.m_driverID;
	}
	public void setDriverID(String id){
		// id must not be null, because trim is called on it; leading and trailing spaces are
		// removed.
		this.m_driverID = id.trim();
	}
	
	public void setDriverName(String name){
		this.m_driverName = name.trim();
	}
	
	public String getDriverName(){
		return this.m_driverName;
	}

	public CompanyDetails getCompanyDetails(){
		return this.m_companyDetails;
	}
	public void setCompanyDetails(CompanyDetails details){
		// Stores the given reference itself, so later changes made through details are visible
		// here.
		this.m_companyDetails = details;
	}
	
	public String getManifestNumber() {
		return m_manifestNumber;
	}
	public void setManifestNumber(String manifestNumber) {
		m_manifestNumber = manifestNumber;
		// Null is stored as an empty string, the same value clear sets.
		if(m_manifestNumber==null) m_manifestNumber="";
	}
}

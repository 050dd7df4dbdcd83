package com.BRADALOR.HOS;

import com.BRADALOR.Common.CompanyDetails;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.Rules.HOSRulesResults;
import com.BRADALOR.HOS.Rules.HOSViolations;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class represents the current state of the session (related to the driver login). 
 * This object (or its fields) is/should be saved in the application HOS db and consecutively restored upon restart.
 */
public class DriverSessionState
{		
	// HOS database serialize/deserialize field names (transport fields, not related to class fields names!):
	public static final String KWD_LOGGED_IN = "loggedin";
	public static final String KWD_DRIVER_ID = "drID";
	public static final String KWD_DRIVER_NAME = "drName";
	public static final String KWD_LAST_ODOMETER = "odom";
	//
	/** Standard docfile name for the serialization of the application state data */
	public static final String SFN_DRIVER_SESSION_STATE = "DriverSessionState";

	/** A singleton - the only instance of self */
	private static DriverSessionState m_instance = null;

	/** Dirty state (changed & not saved) */
	private boolean m_dirty;

	/** Logged in state */
	private boolean m_loggedIn;

	/** Driver ID->number of the driver currently logged in */
	private String m_driverID;

	/** Driver Name */
	private String m_driverName;

	/** Last odometer saved by this driver */
	private int m_lastOdometer;

	/** Current violations */
	private HOSViolations m_violations;
	/** Last HOS Rules results */
	private HOSRulesResults m_lastHOSResults = null;

	/** Company details */
	private CompanyDetails m_companyDetails = null;

	/** Indicates if a message about reporting driving while no inspection event was reported */
	private boolean m_unexpectedDrivingReported = false;
	
	/**
	 * Singleton constructor for this entity
	 */
	private DriverSessionState()
	{
		// Company details and violations are created before restore() so that fromString() has
		// objects to fill; clear() then replaces them with fresh ones, so whatever restore()
		// loaded is discarded and a new instance always starts logged out, with an empty driver
		// and odometer 0.
		super();
		m_companyDetails = new CompanyDetails();
		m_violations = new HOSViolations();
		// values will be set by restore and reset by clear
		restore();
		// clear() runs after restore(), so only the side effects of restore() survive (config
		// defaults, applied configuration and the saved record left on storage), not the session
		// fields.
		clear();
	}
	/**
	 * Returns the only instance of self 
	 * @return
	 */
	public synchronized static DriverSessionState getInstance()
	{
		// Lazy creation under the class lock, so concurrent first callers share one instance and
		// restore() runs only once.
		if (m_instance == null)
			m_instance = new DriverSessionState();
		return m_instance;
	}
	/**
	 * Clear/reset all settings, in the current instance
	 */
	public void clear()
	{
		// setDirty(false) also resets the Vehicles dirty flag, so clearing alone never triggers a
		// later save.
		setDirty(false);
		m_loggedIn = false; 
		m_driverID = ""; 
		m_driverName = "";
		m_lastOdometer = 0;	
		m_unexpectedDrivingReported = false;
		m_companyDetails = new CompanyDetails();
		m_violations = new HOSViolations();
		// Vehicles is a shared singleton, so clearing the session also empties vehicle data for
		// every other user of it.
		Vehicles.getInstance().clear();
		return;
	}
	/**
	 * Saves the entire object into a local datastore
	 * Saves the globals also! 
	 * @return true if succesfull
	 */
	public synchronized boolean save()
	{
		boolean ret = false;

		// isDirty() includes the Vehicles flag, so a change to vehicle data alone is enough to
		// cause a write.
		if (!isDirty())
		{
			// not dirty - no data to be saved:
			ret = true;
		}
		else
		{
			// mark as not dirty:
			setDirty(false);
			// The dirty flag is dropped before writing; if the write fails or throws, the flag
			// stays false and the same data is not retried until something marks it dirty again.
			try
			{
				// add the globals as well, to keep them in sync:
				Vector<String> recData = Config.getInstance().toInitStrings();
				
				// And insert the information about the current driver
				recData.addElement(this.toString());
				//
				// write it out:
				if (RecStoreUtils.writeTextStorage(SFN_DRIVER_SESSION_STATE, recData))
					ret = true;
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "DriverSessionState.save");
				ret = false;
			}

		}
		
		return ret;
	}

	/**
	 * Restores object data from HOS record store.
	 * When this method returns, the object will be set to the defaults (or to the last saved state & settings)
	 * @return true if values were restored from storage, false if they had to be set to defaults
	 */
	public synchronized boolean restore()
	{
		boolean ret = false;
		
		try
		{
			// Start with the defaults - because if some options are missing, they will be used:
			Config.getInstance().setDefaults();

			// Restore the HOS-specific data: 			 		
			try
			{
				ret = doRestore();
			}
			catch (Exception e)
			{
				SysLog.add(e, "STT restore()");
			}
		}
		catch (Exception ex)
		{
			ret = false;
			SysLog.add(ex, "DriverSessionState.restore");
		}

		return ret;
	}
	/**
	 * Restores data from the given datastore 
	 * @return true if succesfull
	 */
	private boolean doRestore()
	{
		boolean ret = false;
		String stateLine = "";
		Vector<String> configLines = new Vector<String>();
		
		// read the values
		Vector<String> allLines = RecStoreUtils.readTextStorage(SFN_DRIVER_SESSION_STATE);
		// An empty or missing store leaves Config at the defaults set by restore() and returns
		// false.
		if (allLines.size() > 0)
		{
			/* 
			 Files conteins 2 kinds of lines: 
			 	- config module parameters
			 	- session state parameters (module=STATE; loggedIn = 1; ...
			 	
			 Sort the lines by their type:
			 */	
			
			Enumeration <String> e = allLines.elements();
			while (e.hasMoreElements())
			{
				String str = e.nextElement();
				// The single line tagged module=STATE is the session record; if several exist, the
				// last one read wins. Every other line is handed to the configuration.
				if (StrUtils.getValueStartingWith(str, "module=", ";", "").equalsIgnoreCase("STATE"))
					// session state parameters found:
					stateLine = str;
				else
					// config line
					configLines.addElement(str);
			}
			
			// apply the settings:
			TPMGlobals.applyConfiguration(configLines);
			
			// and if found, set the state parameters:
			if (!StrUtils.isEmpty(stateLine))
				fromString(stateLine);
			
			// and set the flags/statuses accordingly:
			ret = true;
			// Clears the dirty flag that the setters called by fromString() raised, so a plain
			// restore does not force a rewrite.
			setDirty(false);						
		}
		else
		{
			// The recordset is empty, no recovery done
		}
		
		return ret;
	}
	/**
	 * Serialize object data into a string
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The module=STATE tag must lead the line because doRestore() picks the session record by
		// this value.
		sb.append("module=" + "STATE");
		StrUtils.appendParameter(sb, KWD_LOGGED_IN, isLoggedIn());		
		StrUtils.appendParameter(sb, KWD_DRIVER_ID, getDriverID());
		StrUtils.appendParameter(sb, KWD_DRIVER_NAME, getDriverName());
		StrUtils.appendParameter(sb, KWD_LAST_ODOMETER, getLastOdometer());
		sb.append(";"); 
		// Violations, vehicles and company details are appended to the same line, separated by
		// ';', and each part's fromString() reads from that whole line, so their keys must not
		// clash with the KWD_ names.
		sb.append(m_violations.toString());
		sb.append(";"); 
		sb.append(Vehicles.getInstance().toString());
		sb.append(";");
		sb.append(m_companyDetails.toString());
		return sb.toString();
	}
	/**
	 * Sets object properties from the given string
	 * @param sStr
	 */
	public void fromString(String sStr)
	{
		try
		{
			// get the variables:
			// set the vars:
			setDriverID( StrUtils.getParseValue(sStr, KWD_DRIVER_ID, ""));
			setDriverName( StrUtils.getParseValue(sStr, KWD_DRIVER_NAME, ""));
			setLastOdometer( StrUtils.getParseValue(sStr, KWD_LAST_ODOMETER, 0));
			// violation data:
			m_violations.fromString(sStr);
			// vehicle data:
			Vehicles.getInstance().fromString(sStr);
			// company data:
			m_companyDetails.fromString(sStr);
			// decode mode data:
			boolean loggedIn = StrUtils.getParseValue(sStr, KWD_LOGGED_IN, false);
			// logged in only when the driver details are supplied & were not cleared out
			if ((getDriverID().length() == 0) || (getDriverName().length() == 0))
				loggedIn = false;
			// activate:
			setLoggedIn( loggedIn);
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "DriverSessionState fromString()");
		}
		return;
	}
	/**
	 * Returns property values, for diagnosis
	 * @return
	 */
	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("Logged in: " + StrUtils.bToYesNo(isLoggedIn()));
		ret.addElement("Driver: " + getDriverID() + ", " + getDriverName());
		ret.addElement("Last odom: " + getLastOdometer());
		if (m_lastHOSResults != null)
		{
			ret.addElement("HOS rules: " + m_lastHOSResults.getHOSRules().getRuleId() + " (" + m_lastHOSResults.getHOSRules().getRuleAbbreviation() + ")");
			ret.addElement("HOS rules: " + m_lastHOSResults.getHOSRules().getRuleName());			
		}
		else
		{
			ret.addElement("HOS rules: N/A");
		}
		ret.addElement("State persisted: " + StrUtils.bToYesNo(!isDirty()));
		// Indexes 0, 1 and 2 are the 11h, 14h and 7-day violation types used by the accessors
		// below.
		ret.addElement("Violation 11/14/7: " + isInViolation11h() + "/" + isInViolation14h() + "/" + isInViolation7d());
		ret.addElement("Reported 11/14/7: " + isViolationReported(0) + "/" 
				+ isViolationReported(1) + "/" 
				+ isViolationReported(2));
		ret.addElement("Reported driving w/o insp: " + StrUtils.bToYesNo(isUnexpectedDrivingReported()));
		return ret;
	}
	/**
	 * Deletes the saved app state from the local persistence
	 */
	public static void remove()
	{
		RecStoreUtils.deleteRecordstore(SFN_DRIVER_SESSION_STATE);
	}
	/** 
	 * Gets the dirty/changed flag for the state
	 * @return
	 */
	public boolean isDirty() {
		// The state counts as changed if either this object or the Vehicles singleton is dirty.
		return m_dirty || Vehicles.getInstance().isDirty();
	}
	/**
	 * Sets the dirty/changed flag for the state
	 * @param val
	 */
	public void setDirty(boolean val) {
		m_dirty = val;
		// link it to the children objects, to be able to track their changes independently
		Vehicles.getInstance().setDirty(val);
	}
	/**
	 * @return the loggedIn
	 */
	public boolean isLoggedIn() {
		return m_loggedIn;
	}
	/**
	 * @param loggedIn the loggedIn to set
	 */
	public void setLoggedIn(boolean loggedIn) {
		m_loggedIn = loggedIn;
		// Login changes are persisted at once rather than waiting for a later save().
		setDirty(true);
		this.save();
	}
	/**
	 * @return the driverID
	 */
	public String getDriverID() {
		return m_driverID;
	}
	/**
	 * @param val the driverID to set
	 */
	public void setDriverID(String val) {
		// A null value becomes an empty string and is trimmed, so the getters never return null.
		this.m_driverID = StrUtils.notNullStr(val).trim();
		this.setDirty(true);
	}
	/**
	 * @param val the drivername to set
	 */
	public void setDriverName(String val) {
		this.m_driverName = StrUtils.notNullStr(val).trim();
		this.setDirty(true);
	}
	/**
	 * @return the driver name
	 */
	public String getDriverName() {
		return m_driverName;
	}
	/**
	 * Gets the HOSViolations object
	 * @return
	 */
	public HOSViolations getViolations()
	{
		return m_violations;
	}
	/**
	 * Returns true if there are any current violations
	 * @return
	 */
	public boolean isInViolation()
	{
		return m_violations.hasViolations();
	}	
	/**
	 * Geta the current violations details for the specified type
	 * @param nType
	 * @return
	 */
	public boolean isInViolation(int nType)
	{
		return m_violations.isViolation(nType);
	}
	/**
	 * Sets/resets the current violation flag (and violation details) for the specified type
	 * @param nType
	 * @param val
	 */
	public void setInViolation(int nType, boolean val)
	{
		// Only a real change marks the state dirty, which avoids needless saves on repeated ticks.
		if (m_violations.isViolation(nType) != val)
		{
			m_violations.setViolation(nType, val);
			this.setDirty(true);
		}
	}
	/**
	 * Returns true if the driver is in violation of the HOS 11 Hour rule for the current session
	 * @return
	 */
	public boolean isInViolation11h()
	{
		return isInViolation(0);
	}
	/**
	 * Sets the current HOS 11h violation status as specified
	 * @param val boolean
	 */
	public void setInViolation11h(boolean val)
	{
		setInViolation(0, val);
	}
	/**
	 * @return true if the driver is in violation of the HOS 14h rule for the current session
	 */
	public boolean isInViolation14h()
	{
		return isInViolation(1);
	}
	/**
	 * Sets the current HOS 14h violation status as specified
	 * @param val boolean
	 */
	public void setInViolation14h(boolean val)
	{
		setInViolation(1, val);
	}
	/**
	 * Returns true if the driver is in violation for the 7D period, for the current session
	 * @return
	 */
	public boolean isInViolation7d()
	{
		return isInViolation(2);
	}
	/**
	 * Sets the current HOS 7D violation status as specified
	 * @param val boolean
	 */
	public void setInViolation7d(boolean val)
	{
		setInViolation(2,val);
	}
	/**
	 * Returns true if the violation of type nType was reported for the current session
	 * @param nType
	 * @return
	 */
	public boolean isViolationReported(int nType)
	{
		return m_violations.isReported(nType);
	}
	/**
	 * Sets the value of the property indicating that the violation of type nType was reported for the current session
	 * @param nType violation type index
	 * @param val boolean
	 */
	public void setViolationReported(int nType, boolean val)
	{
		// Reported flags do not mark the state dirty, so changing them alone does not cause a
		// save.
		m_violations.setReported(nType, val);
	}
	/**
	 * Gets driver current company details
	 * @return
	 */
	public CompanyDetails getCompanyDetails()
	{
		return m_companyDetails;
	}
	/**
	 * Sets the driver company details
	 * @param cd
	 */
	public void setCompanyDetails(CompanyDetails cd)
	{
		m_companyDetails = cd;
		setDirty(true);
	}
	/**
	 * Returns true if a message about reporting unexpected driving was already performed
	 * @return
	 */
	public boolean isUnexpectedDrivingReported()
	{
		return m_unexpectedDrivingReported;
	}
	/**
	 * Sets/reset the property indicating that a message about reporting unexpected driving was already performed
	 * @param val
	 */
	public void setUnexpectedDrivingReported(boolean val)
	{
		m_unexpectedDrivingReported = val;
	}
	
	public HOSRulesResults getLastHOSResults()
	{
		return m_lastHOSResults;
	}
	/**
	 * When current HOS rules are set (at each refresh), set them here as well
	 * @param h
	 */
	public void setLastHOSResults(HOSRulesResults h)
	{
		m_lastHOSResults = h;		
	}
	/**
	 * Return the last odometer saved by this driver
	 * @return
	 */
	public int getLastOdometer() {
		return m_lastOdometer;
	}
	/**
	 * Sets the last odometer saved by this driver
	 * @param odom
	 */
	public void setLastOdometer(int odom) {
		// Does not mark the state dirty; the odometer is persisted only with the next save caused
		// by some other change.
		this.m_lastOdometer = odom;
	}

}

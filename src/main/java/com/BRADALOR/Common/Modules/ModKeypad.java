/*
 * Holds keypad workflow settings as one configuration module: lock, manifest input and type,
 * initial inspection and type, and route inventory. setDefaults loads the DFT_ constants, and
 * initialize resets to them before reading each keyword from a parameter line, with the same
 * constant as the fallback. toInitString writes the values back after "module=KEYPAD", and
 * getDiagStrings lists them with labels. The active flag stays outside this reset-and-parse cycle.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Configuration data for all Number Pad 
 */
public class ModKeypad implements iModuleConfig {
    /**
     * Keywords shared by initialize, toInitString and getDiagStrings; changing one changes which
     * key is both read and written.
     */
    private static final String KWD_LCKR = "lckr";
    private static final String KWD_MNFI = "mnfi";
    private static final String KWD_MNFT = "mnft";
    private static final String KWD_PREI = "prei";
    private static final String KWD_INSP = "insp";
    private static final String KWD_RINV = "rinv";
 
	private static final boolean DFT_LOCK_REQUIRED = true;
	private static final boolean DFT_MANIFEST_INPUT = true;
	private static final int DFT_MANIFEST_TYPE = 1;
	private static final boolean DFT_INITIAL_INSPECTION = true;
	/**
	 * Equals INSPTYPE_MINI, so the mini inspection is the default type.
	 */
	private static final int DFT_INSPECTION_TYPE = 2;
	private static final boolean DFT_ROUTE_INVENTORY = false;			

	/**
	 * Values for the inspection type; setInspectionType does not check against them, so any int is
	 * stored.
	 */
	public static final int INSPTYPE_FULL = 1;
	public static final int INSPTYPE_MINI = 2;
	
    private boolean m_lockRequired;
    private boolean m_manifestInputRequired;
    private int m_manifestType;
    private boolean m_initialInspectionRequired;
    private int m_inspectionType;
    private boolean m_routeInventory;
    
    /**
     * Left alone by setDefaults and initialize, so the choice made through setActive survives
     * re-initialization.
     */
    private boolean m_active = true;
	
    public ModKeypad() {
    	setDefaults();
    }
    
	@Override
	public void setDefaults()
	{
		m_lockRequired = DFT_LOCK_REQUIRED;
		m_manifestInputRequired = DFT_MANIFEST_INPUT;
		m_manifestType = DFT_MANIFEST_TYPE;
		m_initialInspectionRequired = DFT_INITIAL_INSPECTION;
		m_inspectionType = DFT_INSPECTION_TYPE;
		m_routeInventory = DFT_ROUTE_INVENTORY;
	}
	
    @Override
    public void initialize(String line) {
    	// Resetting first makes an absent keyword fall back to its default instead of a value from
    	// an earlier line; an empty line only restores the defaults.
    	setDefaults();
    	if ( StrUtils.isEmpty(line) ){
    		return;
    	}

    	setLockRequired(StrUtils.getParseValue(line, KWD_LCKR, DFT_LOCK_REQUIRED));
    	setInitialManifestRequired(StrUtils.getParseValue(line, KWD_MNFI, DFT_MANIFEST_INPUT));
    	// setManifestType ignores negatives, so mnft=-1 leaves the default of 1 that was set just
    	// above.
    	setManifestType(StrUtils.getParseValue(line, KWD_MNFT, DFT_MANIFEST_TYPE));
    	setInitialInspectionRequired(StrUtils.getParseValue(line, KWD_PREI, DFT_INITIAL_INSPECTION));
    	setInspectionType(StrUtils.getParseValue(line, KWD_INSP, DFT_INSPECTION_TYPE));
    	setRouteInventory(StrUtils.getParseValue(line, KWD_RINV, DFT_ROUTE_INVENTORY));
    }

    @Override
	public String toInitString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("module=KEYPAD");
    	StrUtils.appendParameter(sb, KWD_LCKR, isLockRequired());
    	StrUtils.appendParameter(sb, KWD_MNFI, isInitialManifestRequired());
    	StrUtils.appendParameter(sb, KWD_MNFT, getManifestType());
    	StrUtils.appendParameter(sb, KWD_PREI, isInitialInspectionRequired());
    	StrUtils.appendParameter(sb, KWD_INSP, getInspectionType());
    	StrUtils.appendParameter(sb, KWD_RINV, isRouteInventory());
		return sb.toString();
	}

	@Override
	public Vector<String> getDiagStrings()
	{
    	Vector<String> ret = new Vector<String>();
    	// Active gets no keyword because it is not part of the parameter line; unlike
    	// ModAccessPoint, nothing here catches exceptions.
    	ConfigUtils.AddDiagString(ret, null, "Active", isActive());
    	ConfigUtils.AddDiagString(ret, KWD_LCKR, "Lock required", isLockRequired());
    	ConfigUtils.AddDiagString(ret, KWD_MNFI, "Manifest input", isInitialManifestRequired());
    	ConfigUtils.AddDiagString(ret, KWD_MNFT, "Manifest type", getManifestType());
    	ConfigUtils.AddDiagString(ret, KWD_PREI, "Initial inspection", isInitialInspectionRequired());
    	ConfigUtils.AddDiagString(ret, KWD_INSP, "Inspection type", getInspectionType());
    	ConfigUtils.AddDiagString(ret, KWD_RINV, "Route inv. exists", isRouteInventory());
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
	
    public boolean isLockRequired() {
		return m_lockRequired;
	}

	public void setLockRequired(boolean value) {
		this.m_lockRequired = value;
	}
	
    public boolean isInitialManifestRequired() {
		return m_manifestInputRequired;
	}

	public void setInitialManifestRequired(boolean value) {
		this.m_manifestInputRequired = value;
	}
	
    public int getManifestType(){
    	return m_manifestType;
    }
    
    public void setManifestType(int value){
    	// A negative value keeps the previous type rather than raising an error.
    	if (value >= 0)
    		m_manifestType = value;
    }
    
    public boolean isInitialInspectionRequired() {
		return m_initialInspectionRequired;
	}

	public void setInitialInspectionRequired(boolean value) {
		this.m_initialInspectionRequired = value;
	}
	
	public int getInspectionType(){
		return m_inspectionType;
	}
	
	public void setInspectionType(int value){
		m_inspectionType = value;
	}
	
	public boolean isRouteInventory() {
		return m_routeInventory;
	}

	/**
	 * Private, so the route inventory flag changes only through initialize or setDefaults.
	 */
	private void setRouteInventory(boolean value) {
		this.m_routeInventory = value;
	}

}

/*
 * Holds the settings for storing and sending AVL records as one configuration module. setDefaults
 * loads the DFT_ constants, and initialize resets to them before reading each keyword from a
 * parameter line and passing each value through a setter that may reject it. toInitString writes
 * the values back after "module=RT", and getDiagStrings formats them for display, showing the two
 * intervals through StrUtils.secondsToPretty. A rejected value leaves the default in place,
 * because initialize always calls setDefaults first.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Configuration data for all Real-Time communication 
 */
public class ModRealTime implements iModuleConfig {
    /**
     * These defaults double as the parse fallbacks in initialize, so an absent keyword and a reset
     * give the same value.
     */
    private static final int DFT_MAX_STORED_AVL_RECORDS = 512;
    private static final int DFT_AVL_STORE_INTERVAL_SECS = 240;
    private static final int DFT_AVL_SEND_INTERVAL_SECS = 0;
    private static final boolean DFT_AVL_DUMP_TO_SHARED = true;
    private static final int DFT_AVL_VALID_TIME = 10;
    private static final int DFT_AVL_BURST_SEND_DELAY = 0;

    private final String KWD_STOR = "stor";
    private final String KWD_STOI = "stoi";
    private final String KWD_SNDI = "sndi";
    private final String KWD_AVLD = "avld";
    private final String KWD_AVLV = "avlv";
    private final String KWD_RTDL = "rtdl";

    private int m_maxStoredAVLRecords;
    private int m_AVLStoreInterval;
    private int m_AVLSendInterval;
    private boolean m_dumpAVLToShared;
    private int m_AVLValidTime;
    private int m_AVLBurstSendRTDelay;
    
    /**
     * Left alone by setDefaults and initialize, so the choice made through setActive persists
     * across re-initialization.
     */
    private boolean m_active = true;
	
    public ModRealTime() {
    	setDefaults();
    }
    
	@Override
	public void setDefaults()
	{
		m_maxStoredAVLRecords = DFT_MAX_STORED_AVL_RECORDS;
		m_AVLStoreInterval = DFT_AVL_STORE_INTERVAL_SECS;
		setAVLSendInterval(DFT_AVL_SEND_INTERVAL_SECS);
		m_dumpAVLToShared = DFT_AVL_DUMP_TO_SHARED;
		m_AVLValidTime = DFT_AVL_VALID_TIME;
		m_AVLBurstSendRTDelay = DFT_AVL_BURST_SEND_DELAY;
	}
	
    @Override
    public void initialize(String line) {
    	// An empty line stops here with every setting at its default.
    	setDefaults();
    	if ( StrUtils.isEmpty(line) ){
    		return;
    	}

    	setMaxStoredAVLRecords(StrUtils.getParseValue(line, KWD_STOR, DFT_MAX_STORED_AVL_RECORDS));
    	// The setter rejects zero or negative values; for example, stoi=0 keeps 240.
    	setAVLStoreInterval(StrUtils.getParseValue(line, KWD_STOI, DFT_AVL_STORE_INTERVAL_SECS));
    	// The send interval has no range check, so any parsed int is stored, negative values
    	// included.
    	setAVLSendInterval(StrUtils.getParseValue(line, KWD_SNDI, DFT_AVL_SEND_INTERVAL_SECS));
		setDumpAVLToShared(StrUtils.getParseValue(line, KWD_AVLD, DFT_AVL_DUMP_TO_SHARED));
		setAVLValidTime(StrUtils.getParseValue(line, KWD_AVLV, DFT_AVL_VALID_TIME));
		// Only 0 to 100 is accepted; for example, rtdl=150 keeps the default of 0.
		setAVLBurstSendRTDelay(StrUtils.getParseValue(line, KWD_RTDL, DFT_AVL_BURST_SEND_DELAY));
    }
    
	@Override
	public String toInitString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append("module=RT");
    	StrUtils.appendParameter(sb, KWD_STOR, getMaxStoredAVLRecords());
    	StrUtils.appendParameter(sb, KWD_STOI, getAVLStoreInterval());
    	StrUtils.appendParameter(sb, KWD_SNDI, getAVLSendInterval());
    	StrUtils.appendParameter(sb, KWD_AVLD, getDumpAVLToShared());
    	StrUtils.appendParameter(sb, KWD_AVLV, getAVLValidTime());
    	StrUtils.appendParameter(sb, KWD_RTDL, getAVLBurstSendRTDelay());
    	return sb.toString();
	}

	@Override
	public Vector<String> getDiagStrings()
	{
    	Vector<String> ret = new Vector<String>();
    	// Active is passed already turned into a yes/no string by bToYesNo, while the other
    	// entries pass raw values or pretty-printed seconds.
    	ConfigUtils.AddDiagString(ret, null, "Active", StrUtils.bToYesNo(isActive()));
    	ConfigUtils.AddDiagString(ret, KWD_STOR, "Max stored AVL recs", getMaxStoredAVLRecords());
    	ConfigUtils.AddDiagString(ret, KWD_STOI, "AVL storing interval", StrUtils.secondsToPretty(getAVLStoreInterval()));
    	ConfigUtils.AddDiagString(ret, KWD_SNDI, "AVL send interval", StrUtils.secondsToPretty(getAVLSendInterval()));
    	ConfigUtils.AddDiagString(ret, KWD_AVLD, "AVL dump to shared", getDumpAVLToShared());
    	ConfigUtils.AddDiagString(ret, KWD_AVLV, "AVL data valid (min)", getAVLValidTime());
    	ConfigUtils.AddDiagString(ret, KWD_RTDL, "AVL burst send delay (ms)", getAVLBurstSendRTDelay());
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
	
	public int getMaxStoredAVLRecords(){
		return m_maxStoredAVLRecords;
	}

	private void setMaxStoredAVLRecords(int value)
	{
		// Zero is accepted here, unlike the store interval, which must be positive.
		if (value >= 0)
    		m_maxStoredAVLRecords = value;
	}	

	public int getAVLStoreInterval(){
		return m_AVLStoreInterval;
	}

	private void setAVLStoreInterval(int value)
	{
		if (value > 0)
    		m_AVLStoreInterval = value;	
	}	

	public int getAVLSendInterval(){
		return m_AVLSendInterval;
	}

	private void setAVLSendInterval(int value)
	{
		m_AVLSendInterval = value;
	}	

	public boolean getDumpAVLToShared(){
		return m_dumpAVLToShared;
	}
	
	private void setDumpAVLToShared(boolean value){
		m_dumpAVLToShared = value;
	}
	
	public int getAVLValidTime(){
		return m_AVLValidTime;
	}
	
	private void setAVLValidTime(int value){
		// Negative values are ignored, keeping the current value.
		if (value >= 0)
    		m_AVLValidTime = value;
	}
	
	public int getAVLBurstSendRTDelay(){
		return m_AVLBurstSendRTDelay;
	}
	
	private void setAVLBurstSendRTDelay(int value){
		// The range is 0 to 100 inclusive; a value outside it keeps the current delay.
		if (value >= 0 && value <= 100)
    		m_AVLBurstSendRTDelay = value;
	}
}

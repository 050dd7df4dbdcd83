/*
 * Holds the access-point download settings as one configuration module. setDefaults fills every
 * setting, and initialize resets to those defaults before reading each keyword from a parameter
 * line. toInitString writes the same keywords back after a "module=AP" prefix, and getDiagStrings
 * lists them under readable labels. The chunk size is not kept in this object but in
 * APDataStorage, so setDefaults and initialize overwrite a value that is shared with whatever
 * reads it there. The chunk size and the skip list go through their setters even in setDefaults,
 * so their rules apply to defaults and parsed values alike.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**
 * Access Point configuration module
 */
public class ModAccessPoint implements iModuleConfig {
	private static final String DFT_POST_URL = "http://files.example/FileUpload";
	private static final int DFT_DOWNLOAD_MODE = ModAccessPoint.DMODE_LINKED;
	private static final int DFT_LNKAP_ITV = 240;
	private static final int DFT_GENAP_ITV = 150;
	/**
	 * Also the default for m_maxUsedSpace, both in setDefaults and as the mspc fallback in
	 * initialize, so the single-file limit and the used-space limit share this one default.
	 */
	private static final int DFT_MAX_FILES_SIZE = 0;
	private static final int DFT_MAX_FILES_COUNT = 1;
	private static final int DFT_IGNORE_RESET = 120;
	private static final int DFT_INIT_DELAY = 10;
	private static final int DFT_DOWNLOAD_RETRY = 90;
	private static final int DFT_NET_CHECK_ITV = 10;
	private static final int DFT_FILE_SIZE_CHUNK = 100000;
	/**
	 * Cap applied by setChunkSize only when TPMGlobals reports platform 1; any larger requested
	 * size is lowered to this value.
	 */
	private static final int MAX_RIM_FILE_SIZE_CHUNK = 64000;
	private static final String DFT_SIZES_TO_SKIP = "";

	/**
	 * Not touched by setDefaults or initialize, so a module switched off with setActive stays off
	 * across re-initialization.
	 */
	private boolean m_active = true;
	
	// download modes 
    public static final int DMODE_LINKED = 0;
    public static final int DMODE_GENERAL = 1;

	/**
	 * Defaults to BTConfig.getPhoneID(), both in setDefaults and when the bsid keyword is missing
	 * from the line.
	 */
	private long m_baseStationID;
	private String m_postURL;
	private int m_downloadMode;
	private int m_linkedDownloadInterval;
	private int m_generalDownloadInterval;
	private int m_maxFileSize;
	private int m_maxStoredFiles;
	private float m_maxUsedSpace;
	private boolean m_statisticsEnabled;
	private int m_ignoreListResetInterval;
	private int m_initialDelay;
	private int m_downloadRetry;
	private int m_networkCheckInterval;

    /**
     * Keywords shared by initialize, toInitString and getDiagStrings; renaming one changes the key
     * that is both written and read, so lines carrying the old key no longer set that value.
     */
    private final String KWD_BSID = "bsid";
    private final String KWD_PURL = "purl";
    private final String KWD_DMOD = "dmod";
    private final String KWD_DITV = "ditv";
	private final String KWD_GITV = "gitv";
    private final String KWD_MSIZ = "msiz";
    private final String KWD_MFIL = "mfil";
    private final String KWD_MSPC = "mspc";
    private final String KWD_BSTT = "bstt";
    private final String KWD_CHSZ = "chsz";
    private final String KWD_IRST = "irst";
    private final String KWD_DELY = "dely";
    private final String KWD_RETR = "retr";
    private final String KWD_NCHK = "nchk";
    private final String KWD_SKPS = "skps";
	private Vector<Integer> m_sizesToSkip;
	
    public ModAccessPoint() {
		// Must run before setDefaults, which fills this vector through setSizesToSkipFromString
		// and would otherwise hit a null reference.
		m_sizesToSkip = new Vector<Integer>();
    	setDefaults();
    }
    
	@Override
	public void setDefaults()
	{
		m_baseStationID = BTConfig.getPhoneID();
		m_postURL = DFT_POST_URL;
		m_downloadMode = DFT_DOWNLOAD_MODE;
		setLinkedDownloadInterval(DFT_LNKAP_ITV);
		m_generalDownloadInterval = DFT_GENAP_ITV;
		m_maxFileSize = DFT_MAX_FILES_SIZE;
		m_maxStoredFiles = DFT_MAX_FILES_COUNT;
		m_maxUsedSpace = DFT_MAX_FILES_SIZE;
		m_statisticsEnabled = false;
		m_ignoreListResetInterval = DFT_IGNORE_RESET;
		m_initialDelay = DFT_INIT_DELAY;
		
		m_downloadRetry = DFT_DOWNLOAD_RETRY;
		
		setChunkSize(DFT_FILE_SIZE_CHUNK);
		m_networkCheckInterval = DFT_NET_CHECK_ITV;
		setSizesToSkipFromString(DFT_SIZES_TO_SKIP);
	}
	
    @Override
    public void initialize(String line) {
    	// Resetting first means a keyword absent from the line ends at its default rather than
    	// keeping a value from an earlier call; an empty line therefore just restores the
    	// defaults.
    	setDefaults();
    	if ( StrUtils.isEmpty(line) ){
    		return;
    	}
    	
    	setBaseStationID(StrUtils.getParseValue(line, KWD_BSID, BTConfig.getPhoneID())); //<--- BaseStation ID
    	setPostURL(StrUtils.getParseValue(line, KWD_PURL, DFT_POST_URL));//<--- PostingURL
    	setDownloadMode(StrUtils.getParseValue(line, KWD_DMOD, DFT_DOWNLOAD_MODE));// <--- dmod
    	setLinkedDownloadInterval(StrUtils.getParseValue(line, KWD_DITV, DFT_LNKAP_ITV));
    	setGeneralDownloadInterval(StrUtils.getParseValue(line, KWD_GITV, DFT_GENAP_ITV));//<--- Check new file interval (min)
    	setMaxFileSize(StrUtils.getParseValue(line, KWD_MSIZ, DFT_MAX_FILES_SIZE));//<--- Max size of new stored/downloaded file
    	setMaxStoredFiles(StrUtils.getParseValue(line, KWD_MFIL,	DFT_MAX_FILES_COUNT));//<--- Max new files count
    	setMaxUsedSpace(StrUtils.getParseValue(line, KWD_MSPC, DFT_MAX_FILES_SIZE));//<--- Max used space
    	setStatisticsEnabled(StrUtils.getParseValue(line, KWD_BSTT, false));
    	// Goes through setChunkSize, so the platform cap applies and the result is stored in
    	// APDataStorage rather than in a field here.
    	setChunkSize(StrUtils.getParseValue(line, KWD_CHSZ, DFT_FILE_SIZE_CHUNK));//<--- Assign downloading file chunk size
    	setIgnoreListResetInterval(StrUtils.getParseValue(line, KWD_IRST, DFT_IGNORE_RESET));//<--- File name ignore list reset interval
    	setInitialDelay(StrUtils.getParseValue(line, KWD_DELY, DFT_INIT_DELAY));//<--- Initial delay before the first check for a new file (min)
    	setDownloadRetry(StrUtils.getParseValue(line, KWD_RETR, DFT_DOWNLOAD_RETRY));//<--- download resend timer(seconds)
    	// The setter ignores values from 1 to 5 and negatives, leaving the 10 set by setDefaults;
    	// for example, nchk=3 still yields 10, while nchk=0 or nchk=6 is kept.
    	setNetworkCheckIntervalMin(StrUtils.getParseValue(line, KWD_NCHK, DFT_NET_CHECK_ITV));//<--- network status check interval (min) 
    	setSizesToSkipFromString(StrUtils.getParseValue(line, KWD_SKPS, DFT_SIZES_TO_SKIP));
    }

	@Override
	public String toInitString()
	{
    	StringBuffer sb = new StringBuffer();
    	// The prefix names the module; each appendParameter call then adds one keyword and value,
    	// using the same keywords that initialize reads.
    	sb.append("module=AP");
    	StrUtils.appendParameter(sb, KWD_BSID, getBaseStationID());
    	StrUtils.appendParameter(sb, KWD_PURL, getPostURL()); //<--- PostingURL
    	StrUtils.appendParameter(sb, KWD_DMOD, getDownloadMode()); // <--- dmod
    	StrUtils.appendParameter(sb, KWD_DITV, getLinkedDownloadInterval());
    	StrUtils.appendParameter(sb, KWD_GITV, getGeneralDownloadInterval()); //<--- Check new file interval (min)
    	StrUtils.appendParameter(sb, KWD_MSIZ, getMaxFileSize()); //<--- Max size of new stored/downloaded file
    	StrUtils.appendParameter(sb, KWD_MFIL, getMaxStoredFiles()); //<--- Max new files count
    	StrUtils.appendParameter(sb, KWD_MSPC, getMaxUsedSpace()); //<--- Max used space
    	StrUtils.appendParameter(sb, KWD_BSTT, areStatisticsEnabled());
    	// Read back from APDataStorage, so this reports the possibly capped value, for example
    	// 64000 on platform 1 after 100000 was requested.
    	StrUtils.appendParameter(sb, KWD_CHSZ, getChunkSize()); //<--- Assign downloading file chunk size
    	StrUtils.appendParameter(sb, KWD_IRST, getIgnoreListResetInterval()); //<--- File name ignore list reset interval
    	StrUtils.appendParameter(sb, KWD_DELY, getInitialDelay()); //<--- Initial delay before the first check for a new file (min)
    	StrUtils.appendParameter(sb, KWD_RETR, getDownloadRetry()); //<--- download resend timer(seconds)
    	StrUtils.appendParameter(sb, KWD_NCHK, getNetworkCheckIntervalMin()); //<--- Network status check interval (min) 
    	StrUtils.appendParameter(sb, KWD_SKPS, getSizesToSkipAsString()); 
		return sb.toString();
	}
	
	@Override
	public Vector<String> getDiagStrings()
	{
    	Vector<String> ret = new Vector<String>();
    	// If a formatter throws, the exception is logged and the entries added before it are still
    	// returned.
    	try {
    		// Active has no keyword because the active flag is not part of the parameter line.
    		ConfigUtils.AddDiagString(ret, null, "Active", isActive());
	    	ConfigUtils.AddDiagString(ret, KWD_BSID, "BaseStation ID", StrUtils.longToPretty(getBaseStationID()));
	    	ConfigUtils.AddDiagString(ret, KWD_PURL, "Post", getPostURL());
	    	ConfigUtils.AddDiagString(ret, KWD_DMOD, "Download mode", getDownloadMode()); // <--- dmod
	    	ConfigUtils.AddDiagString(ret, KWD_DITV, "L.D-load itv (min)", getLinkedDownloadInterval());
	    	ConfigUtils.AddDiagString(ret, KWD_GITV, "G.D-load itv (min)", getGeneralDownloadInterval());
	    	ConfigUtils.AddDiagString(ret, KWD_MSIZ, "Max single file size", getMaxFileSize());
	    	ConfigUtils.AddDiagString(ret, KWD_MFIL, "Max stored files", getMaxStoredFiles());
	    	ConfigUtils.AddDiagString(ret, KWD_MSPC, "Max used space", getMaxUsedSpace());
	    	ConfigUtils.AddDiagString(ret, KWD_CHSZ, "Chunk size", getChunkSize()); 
	    	ConfigUtils.AddDiagString(ret, KWD_BSTT, "Statistics enabled", areStatisticsEnabled());
	    	ConfigUtils.AddDiagString(ret, KWD_IRST, "Ignore list reset", getIgnoreListResetInterval()); 
	    	ConfigUtils.AddDiagString(ret, KWD_DELY, "Initial delay (min)", getInitialDelay()); 
	    	ConfigUtils.AddDiagString(ret, KWD_RETR, "Download retry (sec)", getDownloadRetry()); 
	    	ConfigUtils.AddDiagString(ret, KWD_NCHK, "Net check itv (min)", getNetworkCheckIntervalMin());
	    	ConfigUtils.AddDiagString(ret, KWD_SKPS, "Sizes to skip", getSizesToSkipAsString());
    	}
    	catch (Exception ex) {
    		SysLog.add(ex, "MAP.getDiagStrings");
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
	
	public long getBaseStationID() {
		return m_baseStationID;
	}
	
	public void setBaseStationID(long value) {
		m_baseStationID = value;		
	}

	public String getPostURL() {
		return m_postURL;
	}
	
	public void setPostURL(String value) {
		m_postURL = value;		
	}
	
	public int getDownloadMode() {
		return m_downloadMode;
	}
	
	private void setDownloadMode(int value) {
		m_downloadMode = value;		
	}
	
	public int getLinkedDownloadInterval() {
		return m_linkedDownloadInterval;
	}
	
	private void setLinkedDownloadInterval(int value) {
		m_linkedDownloadInterval = value;		
	}
	
	public int getGeneralDownloadInterval() {
		return m_generalDownloadInterval;
	}
	
	public void setGeneralDownloadInterval(int value) {
		m_generalDownloadInterval = value;		
	}

	public int getMaxFileSize() {
		return m_maxFileSize;
	}
	
	public void setMaxFileSize(int value) {
		m_maxFileSize = value;		
	}
	
	public int getMaxStoredFiles() {
		return m_maxStoredFiles;
	}
	
	public void setMaxStoredFiles(int value) {
		m_maxStoredFiles = value;		
	}

	public float getMaxUsedSpace() {
		return m_maxUsedSpace;
	}
	
	public void setMaxUsedSpace(float value) {
		m_maxUsedSpace = value;		
	}

	public boolean areStatisticsEnabled() {
		return m_statisticsEnabled;
	}
	
	public void setStatisticsEnabled(boolean value) {
		m_statisticsEnabled = value;		
	}
	
	/**
	 * No field backs this; the value lives in APDataStorage and is shared with anything else that
	 * reads it there.
	 */
	public int getChunkSize(){
		return APDataStorage.getMaxChunkSize();
	}
	
	/**
	 * Example: on platform 1, 100000 becomes 64000 and 50000 stays 50000; on any other platform
	 * the value passes through unchanged.
	 */
	public void setChunkSize(int value){
		// platform 1 (RIM) gets a capped chunk size
		APDataStorage.setMaxChunkSize((TPMGlobals.getPlatformId() == 1
				&& value > MAX_RIM_FILE_SIZE_CHUNK)?
						MAX_RIM_FILE_SIZE_CHUNK : value);
	}
	
	public int getIgnoreListResetInterval(){
		return m_ignoreListResetInterval;
	}
	
	public void setIgnoreListResetInterval(int value){
		m_ignoreListResetInterval = value;	
	}
	
	public int getInitialDelay() {
		return m_initialDelay;
	}

	public void setInitialDelay(int value) {
		m_initialDelay = value;		
	}
	public int getDownloadRetry(){
		return m_downloadRetry;
	}
	
	private void setDownloadRetry(int value){
		m_downloadRetry = value;
	}
	
	public int getNetworkCheckIntervalMin(){
		return m_networkCheckInterval;
	}
	
	/**
	 * A rejected value leaves the current interval in place rather than substituting a default.
	 */
	private void setNetworkCheckIntervalMin(int value){
		// only 0 or values above 5 are accepted
		if (value == 0 || value > 5)
			m_networkCheckInterval = value;
	}
	
	/**
	 * Returns the module's own vector, so changes a caller makes alter the list that toInitString
	 * writes.
	 */
	public Vector<Integer> getSizesToSkip() {
		return m_sizesToSkip;
	}
	
	private void setSizesToSkipFromString(String value) {
		// Clearing first keeps repeated initialize calls from piling up sizes.
		m_sizesToSkip.removeAllElements();
		String[] tokens = StrUtils.split(value, ',');
		for (int i = 0; i < tokens.length; i++) {
			// Tokens that toInt turns into 0 or less are dropped; for example, "500,0,1200" gives
			// [500, 1200].
			int size = StrUtils.toInt(tokens[i], 0);
			if (size > 0) {
				m_sizesToSkip.addElement(new Integer(size));
			}
		}
	}
	
	private String getSizesToSkipAsString(){
		// Joins the stored sizes with commas, for example [500, 1200] as "500,1200", the form that
		// setSizesToSkipFromString splits.
		return StrUtils.merge(m_sizesToSkip.toArray(), ",");
	}

}

/*
 * Holds the shell's process-wide state as static fields, alongside id constants for modules,
 * forms, stats and Bluetooth pause kinds. initialize detects the platform from the device model,
 * creates the shared logs, linked-RT holder, network, SMS and trip objects, and then calls
 * restore. restore fills the linked RT and codriver list from the text lines that save writes.
 * applyConfiguration reads Config and pushes its values into SystemState, HttpSettings and
 * AVLDataStorage, then writes the startup record. Background threads report ids, cycles, steps,
 * alive times and the last AVL data through the synchronized and volatile accessors, and the
 * diagnostics methods read them back as text lines.
 */
package com.BRADALOR.Common;

import android.os.Build;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.NetworkConditions;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.RT.LinkedRT;
import com.BRADALOR.Common.Run.RunMon;
import com.BRADALOR.Common.Sound.BeepsReasons;
import com.BRADALOR.Common.Trips.TripSchedule;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Global data for the shell. This does not mean it's truly global, but these
 * are TPM-specific globals that do not fit anywhere else or are in heavy use
 */
public class TPMGlobals
{
	// generic things
	public static final int    PLATFORM_ID_J2ME   = 0;
	/**
	 * setPlatformId turns any other value into PLATFORM_ID_J2ME, so m_platformId only ever holds
	 * one of these two ids.
	 */
	public static final int    PLATFORM_ID_RIM    = 1;
	/**
	 * These are passed to HttpSettings as the device-specific URL parameters. initialize sets the
	 * ON value when the platform is detected as RIM, and toggleRIMSendMethod switches between the
	 * two.
	 */
	public static final String BB_URL_EXTRA_PARAMETER_ON  = ";deviceside=true";
	public static final String BB_URL_EXTRA_PARAMETER_OFF = ";deviceside=false";
	/**
	 * Date and time pattern strings for callers. DTF_DATETIME has the same date part as DTF_DATE,
	 * followed by a time with "HH".
	 */
	public static final String DTF_DATETIME   = "yyyy-MM-dd HH:mm:ss";
	public static final String DTF_DATE       = "yyyy-MM-dd";
	public static final String DTF_TIME       = "hh:mm:ss";
	public static final String DTF_SHORTTIME  = "hh:mm";
	
	// modules
	public static final String MOD_SHELL  = "SHELL";
	/**
	 * Module name tags. The module tags that toInitStrings writes and fromInitStrings matches
	 * ("SHELLSTATE", "CODRIVER") are separate literals, not these constants.
	 */
	public static final String MOD_RT     = "RT";
	public static final String MOD_AP     = "AP";
	public static final String MOD_KEYPAD = "KEYPAD";
	public static final String MOD_HOS    = "HOS";
	public static final String MOD_TRIPS  = "TRIPS";
	public static final String MOD_SMS    = "SMS";   
	public static final String MOD_HOSRULE = "HOS_RULE";
	public static final String MOD_CREM    = "CREM";   

    // RecordStore's file names (prefixes)
    public static final String  SFN_SHELL_STATE   = "ShellState";
    /**
     * save writes SFN_SHELL_STATE and restore reads it, so renaming it would make the state saved
     * under the old name unreachable.
     */
    public static final String  SFN_SHELL_CONFIG  = "ShellConfig";
    public static final String  SFN_SHARED_AVL    = "RTPublic";

    // Form Id's. All unique.
    public static final int FORM_ID_STARTUP          =  1;
    /**
     * Ids must stay unique, so a new form takes the next free number, 63.
     */
    public static final int FORM_ID_SHELL            =  2;
    public static final int FORM_ID_LOGIN_INPUT      =  3;
    public static final int FORM_ID_LOGIN_CONFIRM    =  4;
    public static final int FORM_ID_MINIDIAG         =  5;
    public static final int FORM_ID_HOS_MAIN         =  6;
    public static final int FORM_ID_AUTOLOGIN        =  7;
    public static final int FORM_ID_MESSAGEBOX       =  8;
    public static final int FORM_ID_OPTIONS          =  9;
    public static final int FORM_ID_LIST             = 10;
    public static final int FORM_ID_CONFIRM_INSPECTION = 11;
    public static final int FORM_ID_INSPECT_MENU     = 12;
    public static final int FORM_ID_SELECT_TRACTOR   = 13;
    public static final int FORM_ID_INPUT_TRAILER    = 14;
    public static final int FORM_ID_TRACTOR_DEFECTS  = 15;
    public static final int FORM_ID_TRAILER_DEFECTS  = 16;
    public static final int FORM_ID_USER_DIAGNOSTICS = 17;
    public static final int FORM_ID_CONFIRM_BTRETRY  = 18;
    public static final int FORM_ID_CONFIRM_MANUALMODE = 19;
    public static final int FORM_ID_TEST             = 20;
    public static final int FORM_ID_AP_LISTS         = 21;
    public static final int FORM_ID_LOCK_TO_RT       = 22;
    public static final int FORM_ID_KEYPAD_MAIN      = 23;
    public static final int FORM_ID_SMS_LIST         = 24;
    public static final int FORM_ID_SMS_DETAILS      = 25;
    public static final int FORM_ID_NEW_SMS_LIST     = 26;
    public static final int FORM_ID_SMS_TEXT_INPUT   = 27;  
    public static final int FORM_ID_TRIP_LIST        = 28;
    public static final int FORM_ID_TRIP_DETAILS     = 29;
    public static final int FORM_ID_TRIP_EDIT        = 30;
    public static final int FORM_ID_QUESTION		 = 31;
	public static final int FORM_ID_ADJUST_DS_TIME   = 32;
	public static final int FORM_ID_ADJUST_LOGOUT_DS_TIME = 33;
	public static final int FORM_ID_TRUCK_FROM_LIST  = 34;
	public static final int FORM_ID_APP_EXIT         = 35;
	public static final int FORM_ID_SYSTEM_STATE     = 36;																  
    public static final int FORM_ID_DEBUG_FEATURES   = 37;
    public static final int FORM_ID_CODRIVER_INPUT   = 38;
    public static final int FORM_ID_TRIP_LIST_MULTI  = 39;
    public static final int FORM_ID_TRIP_MULTI_DETAILS = 40;
    public static final int FORM_ID_PREV_INSPECTION    = 41;
    public static final int FORM_ID_INSP_NOTE_YES_NO   = 42;
    public static final int FORM_ID_INSP_NOTES         = 43;
    public static final int FORM_ID_ASK_YES_NO         = 44;
    public static final int FORM_ID_DESCRIBE_DEFECT    = 45;
    public static final int FORM_ID_TRAILER_SELECTION_METHOD = 46;
    public static final int FORM_ID_TRAILER_NAME_INPUT = 47;
    public static final int FORM_ID_TRAILER_PLATE_INPUT= 48;
    public static final int FORM_ID_TRAILER_LIST       = 49;
    public static final int FORM_ID_TRAILER_TYPE       = 50;
    public static final int FORM_ID_WARNING            = 51;
    public static final int FORM_ID_ERROR              = 52;
    public static final int FORM_ID_EXPLAIN_BEEPS      = 53;
    public static final int FORM_ID_ROUTE_SELECTOR     = 54;
    public static final int FORM_ID_PARTIAL_INPUT      = 55;
    public static final int FORM_ID_VALIDATION         = 56;
    public static final int FORM_ID_INPUT              = 57;
    public static final int FORM_ID_REFRESH_TRIP       = 58;
    public static final int FORM_ID_SELECT_CANNED      = 59;
    public static final int FORM_ID_ENTER_DATE         = 60;
    public static final int FORM_ID_ENTER_TIME         = 61;
    public static final int FORM_ID_ENTER_DATETIME     = 62;

    // stats identifiers
	public static final int STAT_FIRST               = 1;
	/**
	 * STAT_FIRST and STAT_LAST bound the id range 1..11 and share their values with STAT_RT and
	 * STAT_HRDWR. getStatsString returns "" for any id its switch does not handle, so a new stat
	 * needs both a case and a larger STAT_LAST.
	 */
	public static final int STAT_RT 				 = 1;
	public static final int STAT_AP 				 = 2;
	public static final int STAT_NET 				 = 3; 
	public static final int STAT_UDP 				 = 4;
	public static final int STAT_BT 				 = 5;
	public static final int STAT_VSN 				 = 6;
	public static final int STAT_EVT 				 = 7; 
	public static final int STAT_SN					 = 8;
	public static final int STAT_INOUT 				 = 9;
	public static final int STAT_TRUCK	             = 10;	
	public static final int STAT_HRDWR               = 11;
	public static final int STAT_LAST                = 11;

	/**
	 * Selects where pauseBluetooth gets its duration: MISC uses the caller's secs, while INPUT and
	 * INSPECTION read the Shell config values.
	 */
	public static final int BT_PAUSE_MISC              = 0;
	public static final int BT_PAUSE_INPUT             = 1;
    public static final int BT_PAUSE_INSPECTION        = 2;	
	
	/**
	 * Null until setActiveLanguage runs. saveStartupFile writes whatever value is here, including
	 * null.
	 */
	private static String m_activeLanguage;

	// members -----------------------------------------------------------------
	private static String            m_platformName = "?";
	/**
	 * Defaults that hold before initialize. initialize resets several of them, but not the debug,
	 * demo, emulator, premium or driver fields.
	 */
	private static int               m_platformId   = PLATFORM_ID_J2ME;
    private static int               m_screenHeight = 0; 
    /**
     * Zero until the setters run, so the diagnostics show "0x0" before then.
     */
    private static int               m_screenWidth  = 0;
    private static EventsLog         m_mevLog       = null;
    private static LinkedRT          m_linkedRT     = null;
    private static boolean           m_debug        = false;
    private static boolean           m_emulator     = false;
    private static boolean           m_demo         = false;
    private static int               m_debugMultiplyEvents = 1;
    private static boolean           m_premiumAllowed = true;
    private static boolean           m_insideHOS     = false; // regular menu or inside HOS
    /**
     * Only setDirty and save change this. save clears it even when the write fails.
     */
    private static boolean           m_dirty         = false;
    private static DTDateTime        m_loginProcessStart = null;
    /**
     * toLocal and fromLocal pass only m_dstOffset to DTUtils. m_gmtOffset is only kept for callers
     * through its getter and setter.
     */
    private static int               m_gmtOffset     = 0;
    private static int               m_dstOffset     = 0;
    private static DTDateTime        m_startTime;
    private static boolean           m_bluetoothSaveMode = false;
    private static boolean           m_indicatorsVisible = true;
    private static boolean           m_lenUnitKm     = false;
    /**
     * initialize leaves this false; only setInitialized makes it true.
     */
    private static boolean           m_isInitialized = false;
    /**
     * m_isExecuteAutoLogined is false by default and only changed through setExecuteAutoLogined.
     */
    private static boolean 			 m_isExecuteAutoLogined     = false;
    private static String            m_driverID        = "";
    private static String            m_driverName      = "";
    /**
     * These are volatile because Bluetooth work sets them while other code reads them through
     * isBTIdle and the diagnostics.
     */
    private static volatile boolean  m_inBTDiscovery = false;
    private static volatile boolean  m_inBTDownload  = false;
    /**
     * The AVLBurst stored by setLastBurst is only read back as-is, by getLastBurst and the
     * diagnostics.
     */
    private static AVLBurst          m_lastBurst       = null;

    // stats provider
    private static NetworkConditions m_networkConditions;

    // beeps reasons
    private static BeepsReasons m_beepsReasons;

    // SMS
    public static SMSLog SmsLog;

    // trips
    public static TripSchedule Trip;

    // monitor threads
    private static RunMon m_runMon = null;
    /**
     * The next...ID methods pre-increment, so the first id handed out is 1. The get...ID methods
     * return the last id issued, or 0 if none.
     */
    private static volatile int  m_nextNetDispatchThreadID = 0;
    private static volatile int  m_nextBtDispatchThreadID = 0;	
	/**
	 * These only grow, through the inc methods. getDiagAppState shows them next to the thread ids
	 * as "id/cycle".
	 */
	private static volatile long m_netDispatchThreadCycle = 0;	
	private static volatile long m_btDispatchThreadCycle  = 0;
    /**
     * initialize sets both to one day before startup, so they look stale until a dispatch thread
     * reports through its setter.
     */
    private static volatile DTDateTime m_netDispatchAliveTimestamp;
	private static volatile DTDateTime m_btDispatchAliveTimestamp;
	/**
	 * A step value that a dispatch thread stores through its setter, shown by getDiagAppState as
	 * "thread step".
	 */
	private static volatile int  m_netDispatchThreadStep  = 0;	
	private static volatile int  m_btDispatchThreadStep   = 0;
	/**
	 * 100 by default; initialize lowers it to 14 on RIM.
	 */
	private static int 			 m_maxThreads = 100;

    // RT support
    private static AVLData    m_lastAVLData      = null;
    /**
     * m_lastAVLTimestamp records when setLastAVLData was called, not the AVL record's own time,
     * and getRecentAVLData ages the data by it.
     */
    private static DTDateTime m_lastAVLTimestamp = null;
    private static String     m_lastAVLBdAddr    = "";

    // keep last AVL data for DutyStatus changes. no time limit
    private static AVLData    m_dsChangeAVLData  = null;
    /**
     * getDSChangeAVLData returns this at any age. getRecentDSChangeAVLData ages it by the record's
     * own date time.
     */
    private static String     m_dsChangeAVLBdAddr= "";
    
    /**
     * Cleared by initialize and otherwise changed only through setTruckInMotion.
     */
    private static boolean    m_isTruckInMotion  = false;
    private static boolean		m_isHOSModel	 = false;

	// public static meths -----------------------------------------------------  

	// initialize
	public static void initialize()
   {
		// Platform detection runs in its own try, so a failure there is logged and the object
		// creation below still runs.
		try
		{
		    // Set J2ME first, so the platform stays J2ME if anything below throws before the RIM
		    // check.
		    setPlatformId(PLATFORM_ID_J2ME);
		    // notNullStr keeps toUpperCase from running on a null model name.
		    m_platformName = StrUtils.notNullStr(Build.MODEL);
		    SysLog.add(1, m_platformName);	
		    
		    // Simple check for RIM platform
		    String ucasePlat = m_platformName.toUpperCase();
		    // A case-insensitive substring match. Any model name containing "RIM" or "BERRY" in
		    // any case sets the RIM id and the ON URL parameter.
		    if( ucasePlat.indexOf("RIM")>=0 || ucasePlat.indexOf("BERRY")>=0 )
		    {
		    	setPlatformId( PLATFORM_ID_RIM );
		    	
		    	// Init send URL parameters
		    	HttpSettings.setDeviceSpecificURLParameters( BB_URL_EXTRA_PARAMETER_ON );		    	
		    } // rim
		}
		catch ( Exception e )
		{
			SysLog.add( e, "TPMGlobals.initialize" );
		}
		
      // The uptime that getUpTime and the diagnostics report is measured from this moment.
      m_startTime		 = new DTDateTime();
      m_mevLog  		 = new EventsLog();
      m_linkedRT         = new LinkedRT();
      m_indicatorsVisible = true;
      m_networkConditions = new NetworkConditions(); 
      m_isTruckInMotion   = false;
      m_lenUnitKm         = false;
      m_beepsReasons      = new BeepsReasons();
      m_beepsReasons.setLimit(25);

      // isRIM reads the platform id set above, so platform detection has to come first.
      if( isRIM() )
      {
      	// Limit number of network dispatch threads for RIM.
      	m_maxThreads = 14;
      	BTConfig.setMaxConnectAttempts(3);
      }

		m_loginProcessStart = null;
      // A day in the past marks both dispatch threads as not yet alive until they report.
      m_netDispatchAliveTimestamp = new DTDateTime().getDateOffsetByDays( -1 ); // set to 1 day ago
      m_btDispatchAliveTimestamp  = new DTDateTime().getDateOffsetByDays( -1 );
      SmsLog = new SMSLog();
      Trip   = new TripSchedule();
      m_bluetoothSaveMode = false;
      // initialize deliberately leaves this false; setInitialized must be called later to mark the
      // shell ready.
      m_isInitialized = false;
      // restore must come last because it writes into the LinkedRT created above and into
      // Codrivers. Its false result on a missing or bad store is ignored.
      restore();
   }

	// apply config
	public static void applyConfiguration(Vector<String> configLines)
	{
		try 
		{
			// Config is loaded first because every line below reads from it. A throw here skips
			// everything else, including saveStartupFile.
			Config.getInstance().initialize( configLines );
	        // The download interval is divided by 60 with integer truncation and then 5 is added,
	        // so 600 gives 15 and 90 gives 6. The ECM expiry uses the same value.
	        SystemState.setExpiryBT(  Config.getInstance().Shell.getAvlDownloadInterval() / 60 + 5 );
	        SystemState.setExpiryECM( Config.getInstance().Shell.getAvlDownloadInterval() / 60 + 5 );
	        // Unlike the two lines above, the linked download interval is not divided by 60 before
	        // 5 is added; 10 gives 15.
	        SystemState.setExpiryDL( Config.getInstance().AccessPoint.getLinkedDownloadInterval() + 5);
	        SystemState.setTimeoutDL( Config.getInstance().Shell.getDownloadLedTimeoutMin());
	        // The UDP and post URLs are set before initializeHttp, and the add and remove lists
	        // are applied after it.
	        HttpSettings.setUdpUrls( Config.getInstance().Shell.getUdpUrls());
	        HttpSettings.setPostURLs( Config.getInstance().Shell.getPostUrls());
	        HttpSettings.initializeHttp();
	        HttpSettings.addSendUrls( Config.getInstance().Shell.getUrlsToAdd());
	        HttpSettings.removeSendUrls( Config.getInstance().Shell.getUrlsToRemove());
	        // The maximum record count and store interval both come from the RealTime config
	        // section.
	        AVLDataStorage.configure( null, Config.getInstance().RealTime.getMaxStoredAVLRecords(), Config.getInstance().RealTime.getAVLStoreInterval());
	        
	        // Save startup info
	        saveStartupFile(); 
		}
		catch (Exception e )
		{
			SysLog.add( e , "applyConfiguration" );
		}
	}

	/**  
	 * Save startup data to RMS
	 */
	public static void saveStartupFile()
	{
		// The startup record is cleared and refilled. If any field throws, it is cleared again, so
		// an empty record is saved rather than a partial one. save runs in both cases.
		StartupData startupDataFile = new StartupData();
		
		// Clear file and then add basics
		try
		{
			startupDataFile.clear();
			
			// RIM URL extra parameter
			startupDataFile.setRimUrlParameter( getRIMSendUrlParameter() );
			
			// Add/remove URL's
			startupDataFile.setUrlsToAdd( Config.getInstance().Shell.getUrlsToAdd() );
			startupDataFile.setUrlsToRemove( Config.getInstance().Shell.getUrlsToRemove() );
			
			// Language
			startupDataFile.setLanguage( m_activeLanguage );
			
			// Distance unit
			startupDataFile.setLengthUnit( TPMGlobals.isLenUnitKm() ? 1 : 2 );
		}
		catch ( Exception e )
		{
			startupDataFile.clear();
			SysLog.add(e, "saveStartupFile");
		}
		
		startupDataFile.save();
	}

	 
	// threads ids
	public static synchronized int  getNetDispatchThreadID()           { return m_nextNetDispatchThreadID; }
	/**
	 * These are synchronized on the class, so concurrent callers of the next methods never get the
	 * same id.
	 */
	public static synchronized int  nextNetDispatchThreadID()          { return ++m_nextNetDispatchThreadID; }
	public static synchronized int  getBtDispatchThreadID()            { return m_nextBtDispatchThreadID; }
	public static synchronized int  nextBtDispatchThreadID()           { return ++m_nextBtDispatchThreadID; }

	// thread cycles
	public static synchronized long getNetDispatchThreadCycle()        { return m_netDispatchThreadCycle; }
	/**
	 * Only increments; the cycle counters are never reset here.
	 */
	public static synchronized void incNetDispatchThreadCycle()        { ++m_netDispatchThreadCycle; }
	
	public static synchronized long getBtDispatchThreadCycle()         { return m_btDispatchThreadCycle; }
	public static synchronized void incBtDispatchThreadCycle()         { ++m_btDispatchThreadCycle; }


	// store
	public static synchronized boolean save()
	{
		boolean  ret = false;
		
		try 
		{  
 			if ( RecStoreUtils.writeTextStorage( SFN_SHELL_STATE, toInitStrings() ) != false )
				ret = true;
		}
		catch ( Exception e )
		{
			SysLog.add( e, "TPMGlobals save" );
		}
		
		setDirty( false );
		return ret;
	}

	// restore
	private static synchronized boolean restore()
	{
		boolean    ret = false;
		Vector<String> v = null;
	
		try 
		{    
			v = RecStoreUtils.readTextStorage( SFN_SHELL_STATE );      
			ret = fromInitStrings( v );
		}
		catch ( Exception e )
		{
			SysLog.add( e, "TPMGlobals restore" );
		}
   
		return ret;   
	}

	// to_from init strings
	private static Vector<String> toInitStrings()
	{ 
		Vector<String>  v  = new Vector<String>( 2 );
		StringBuffer    sb = new StringBuffer();

		StrUtils.appendParameter( sb, "module", "SHELLSTATE" );
		sb.append( ";" );
		sb.append( getLinkedRT().toInitString() );
		v.addElement( sb.toString() );

		// Add co drivers
		v.addElement( "module=CODRIVER;"+Codrivers.getInstance().toString() );

		return v;
	}

	// from strings
	private static boolean fromInitStrings( Vector<String> v )
	{
		boolean ret = false;

		try
		{ 
			for ( Enumeration<String> e = v.elements();e.hasMoreElements(); )
			{
				String line = e.nextElement(); 
				String module = StrUtils.getParseValue( line, "module", "" );

				// SHELLSTATE
				if ( module.equalsIgnoreCase( "SHELLSTATE" ))
				{
					getLinkedRT().fromInitStrings( line ); 
					ret = true; 
				}

				// CODRIVER
				else if ( module.equalsIgnoreCase( "CODRIVER" ))
				{
					Codrivers.getInstance().fromString( line );
					ret = true;
				}
			}
		}
		catch ( Exception e )
		{
			SysLog.add( e, "TPMGlobals fromInitStrings()" );
		}

		return ret;
	}

	// CONVERSIONS
	// to local
	public static DTDateTime toLocal( DTDateTime gmtTime )
	{
		// Only the DST offset is passed, so m_gmtOffset has no effect on this conversion or on
		// fromLocal.
		return DTUtils.toLocal( gmtTime, getDstOffset());
	}

	// from local
	public static DTDateTime fromLocal( DTDateTime localTime )
	{
		return DTUtils.fromLocal( localTime, getDstOffset());
	}


	/**
	 * Returns "none" when the chosen field, tractor name or RT address, is empty. Otherwise it
	 * returns the name, wrapped in asterisks when the RT is locked in the shell: a locked "T12"
	 * gives "*T12*". An exception also leaves "none".
	 */
	public static String getLockedTractorLabel( boolean useName )
	{
		String  ret = "none";
 
		try
		{
			LinkedRT lrt = getLinkedRT();
			String   name = useName ? lrt.getTractorName() : lrt.getRTAddress();
			if ( StrUtils.isEmpty( name ) == false )
			{
				if ( lrt.isRTLockedInShell())
					ret = "*" + name + "*";
				else
					ret = name;
			}
		}
		catch ( Exception e )
		{
			SysLog.add( e, "getLockedTractorLabel" );
		}

		return ret;
	}
	
	// Check if system time is reasonably valid.
	public static boolean isSystemTimeValid( DTDateTime now )
	{
		boolean ret = true;

		if ( now == null )
			now = new DTDateTime();
		
		try
		{
			// We should look at recent AVL data. 
			AVLData avl = getRecentAVLData();
			if ( avl != null && avl.hasValidGPS())
			{
				DTTimeSpan ts = new DTTimeSpan( now, avl.getDateTime());
				long       minutes = Math.abs( ts.getTotalMinutes());
				
				// When the AVL valid time is 0, the limit is 0, so any gap of at least a whole
				// minute reports the time as invalid.
				if ( minutes > ( Config.getInstance().RealTime.getAVLValidTime() * 2 ))
					ret = false;
			}
		}
		catch ( Exception e )
		{
			SysLog.add( e, "isSystemTimeValid" );
		}

		return ret;
	}

	
	public static RunMon getRunMon() { return m_runMon; }
	
	// stops download agent
	public static void stopRunMon()
	{
		try
		{
			if ( m_runMon != null && m_runMon.isAlive())
				m_runMon.stopRunning();
		}
		catch ( Exception e )
		{
			SysLog.add( e, "stopRunMon" );
		}
		
		m_runMon = null;
	}
	
	// start download agent
	public static void startRunMon( iFeedbackSink feedbackSink )
	{
		// new one
		stopRunMon();
		m_runMon = new RunMon( feedbackSink );
		if ( m_runMon != null )
			m_runMon.start();
	}
	
	// restarts download agent
	public static void restartRunMon( iFeedbackSink feedbackSink )
	{
		// new one
		stopRunMon();
		// The one-second pause separates stopping the old monitor from starting its replacement.
		GenUtils.pause( 1000 );
		startRunMon( feedbackSink );
	}
	
	/**
	 * Resets the DL state before asking the monitor to download AP data. Nothing happens without a
	 * running monitor.
	 */
	public static void downloadAPDataNow()
	{
		try
		{
			if ( m_runMon != null )
			{
				SystemState.resetDLState();
				m_runMon.downloadAPDataASAP();
			}
		}
		catch ( Exception e)
		{
			SysLog.add( e, "downloadAPDataNow" );
		}
	}
	
	/**
	 * Resets the RT state before asking the monitor for an AVL download, mirroring
	 * downloadAPDataNow.
	 */
	public static void downloadAVLDataNow()
	{
		try
		{
			if ( m_runMon != null )
			{
				SystemState.resetRTState();
				m_runMon.downloadAVLDataASAP();
			}
		}
		catch ( Exception e)
		{
			SysLog.add( e, "downloadAPDataNow" );
		}		
	}
	
	public static void downloadAllDataNow()
	{
		// AVL is requested before AP data; each call checks for the monitor on its own.
		downloadAVLDataNow();
		downloadAPDataNow();
	}
	
	public static synchronized int getNetDispatchThreadStep()
	{
		return m_netDispatchThreadStep;
	}

	public static synchronized void setNetDispatchThreadStep( int value )
	{
		m_netDispatchThreadStep = value;
	}
	
	public static synchronized int getBtDispatchThreadStep()
	{
		return m_btDispatchThreadStep;
	}

	public static synchronized void setBtDispatchThreadStep( int value )
	{
		m_btDispatchThreadStep = value;
	}

	// pauses BT activities for a period of time
	public static void pauseBluetooth( int pauseType, int secs  )
	{
		try
		{
		    int pause = 0;
		    
		    switch ( pauseType )
			{
			case TPMGlobals.BT_PAUSE_MISC:
				pause = secs;			
				break;
			case TPMGlobals.BT_PAUSE_INPUT:
				pause = Config.getInstance().Shell.getBluetoothPauseOnInput();				
				break;
			case TPMGlobals.BT_PAUSE_INSPECTION:
				pause = Config.getInstance().Shell.getBluetoothPauseOnInspection();				
				break;
			}
			
			if ( pause > 0 && m_runMon != null )
				m_runMon.pauseBluetooth(pause);
		}
		catch ( Exception e )
		{
			SysLog.add( e, "pauseBluetooth" );
		}
	}

	public static NetworkConditions getNetworkConditionsProvider( ) { return m_networkConditions; }
    public static EventsLog getEventsLog() {  return m_mevLog; }
    public static int getGmtOffset() { return m_gmtOffset;	}
    public static void setGmtOffset(int value) { m_gmtOffset = value; }
    public static int getDstOffset() { return m_dstOffset; }
    public static void setDstOffset(int value) { m_dstOffset = value; }
    public static void setScreenHeight(int value) {  m_screenHeight = value; }
    public static int getScreenHeight() {  return m_screenHeight; }
    public static void setScreenWidth(int value) { m_screenWidth = value; }
    public static int getScreenWidth() { return m_screenWidth; }
    public int getMaxAllowedThreads() { return m_maxThreads; }
    public static synchronized DTDateTime getNetDispatchAliveTimestamp() { return m_netDispatchAliveTimestamp; }
	public static synchronized void setNetDispatchAliveTimestamp( DTDateTime value ) { m_netDispatchAliveTimestamp = value; }
	public static synchronized DTDateTime getBtDispatchAliveTimestamp() { return m_btDispatchAliveTimestamp; }
	public static synchronized void setBtDispatchAliveTimestamp( DTDateTime value ) { m_btDispatchAliveTimestamp = value; }
	public static boolean isDebug() { return m_debug; }
    public static void setDebug(boolean value) { m_debug = value; }
    public static boolean isEmulator() { return m_emulator; }
    public static void setEmulator(boolean value) { m_emulator = value; }
    public static boolean isDemo() { return m_demo; }
    public static void setDemo(boolean value) { m_demo = value; }
    public static int getDebugMultiplyEvents() { return m_debugMultiplyEvents; }
    public static void setDebugMultiplyEvents(int value) { m_debugMultiplyEvents = value; }
    public static boolean isPremiumAllowed() { return m_premiumAllowed; }
    public static void setPremiumAllowed( boolean allowPremium ) { m_premiumAllowed = allowPremium; }
    public static DTDateTime getLoginProcessStart() { return m_loginProcessStart; }
    public static void setLoginProcessStart( DTDateTime value ) { m_loginProcessStart = value; }
    public static boolean isInsideHOS() { return m_insideHOS; }
    public static void setInsideHOS(boolean value) { m_insideHOS = value; }
    public static String getDriverID()           { return m_driverID; }
	/**
	 * A null id becomes "". Demo mode is switched on exactly when the id is "123", and setting any
	 * other id switches it back off.
	 */
	public static void setDriverID( String value ) { m_driverID = StrUtils.notNullStr( value ); setDemo( m_driverID.equals( "123" )); }
	public static String getDriverName()           { return m_driverName; }
	public static void setDriverName( String value ) { m_driverName = value; }
	public static boolean isBluetoothSaveOn() { return m_bluetoothSaveMode; }
	public static void setBluetoothSaveMode(boolean value) { m_bluetoothSaveMode = value; }
	public static DTDateTime getStartTime() { return m_startTime; }
	/**
	 * Whole minutes since initialize recorded m_startTime.
	 */
	public static long getUpTime() { return new DTTimeSpan( m_startTime ).getTotalMinutes(); }
	public static int getPlatformId() { return m_platformId; }
	/**
	 * Any value other than the two known ids falls back to J2ME; 5, for example, is stored as
	 * PLATFORM_ID_J2ME.
	 */
	public static void setPlatformId(int value) { m_platformId = value; if ( m_platformId != PLATFORM_ID_J2ME && m_platformId != PLATFORM_ID_RIM) m_platformId = PLATFORM_ID_J2ME; }
	public static String getPlatformName() { return m_platformName; }
	public static String getOS() { return isRIM()? "rim" : "j2me"; }
	public static boolean isRIM() { return getPlatformId() == PLATFORM_ID_RIM; }
	
	/**
	 * Compares case-insensitively against the ON value. Anything else, including OFF, an empty
	 * string or a custom value, switches to ON.
	 */
	public static void toggleRIMSendMethod()
	{
		if ( BB_URL_EXTRA_PARAMETER_ON.equalsIgnoreCase( HttpSettings.getDeviceSpecificURLParameters()))
			HttpSettings.setDeviceSpecificURLParameters( BB_URL_EXTRA_PARAMETER_OFF );
		else
			HttpSettings.setDeviceSpecificURLParameters( BB_URL_EXTRA_PARAMETER_ON );			
	}
	
	public static String getRIMSendUrlParameter()
	{
		return HttpSettings.getDeviceSpecificURLParameters();
	}
	
	public static void setRIMSendUrlParameter( String parameter )
	{
		HttpSettings.setDeviceSpecificURLParameters( parameter );
	}
	
	public static boolean areIndicatorsVisible() {  return m_indicatorsVisible; }
	public static void toggleIndicatorsVisibility() { m_indicatorsVisible = !m_indicatorsVisible; }
	/**
	 * Creates a BeepsReasons on first use if initialize has not run yet.
	 */
	public static BeepsReasons getBeepsReasons() { if ( m_beepsReasons == null) m_beepsReasons = new BeepsReasons(); return m_beepsReasons; }
	public static boolean isTruckInMotion() {  return m_isTruckInMotion; } 
	public static void setTruckInMotion( boolean value ) {  m_isTruckInMotion = value; }
	public static String getActiveLanguage() { return m_activeLanguage; }
	/**
	 * Trims the value, and a null, empty or all-blank value becomes "English".
	 */
	public static void setActiveLanguage( String value ) 
	{ 
		m_activeLanguage = StrUtils.notNullStr( value ).trim();
		if ( StrUtils.isEmpty( m_activeLanguage ))
			m_activeLanguage = "English";
	}
	public static boolean isLenUnitKm() { return m_lenUnitKm; }
	public static String  getLenUnitSymbol() { return isLenUnitKm() ? "km" : "mi"; }
	public static void setLenUnitKm(boolean value) { m_lenUnitKm = value; }
	
	/**
	 * Returns a short stats string for the requested stats identifier.
	 */
	public static String getStatsString( int stats, EventsLog log )
	{
		String ret = "";
		
		try
		{
			switch ( stats )
			{
				case STAT_RT:
					if ( Config.getInstance().RealTime.isActive())
						ret = "RT " + AVLDataStorage.statString();
					else 
						ret = "RT off";
					break;
				case STAT_AP:
					if ( Config.getInstance().AccessPoint.isActive())
						ret = "AP " + APDataStorage.statString();
					else 
						ret = "AP off";
					break;
				case STAT_NET:
					ret = "NET " + ConnectStats.statStringNET();
					break;
				case STAT_UDP:
					ret = "UDP " + ConnectStats.statStringUDP();
					break;
				case STAT_BT:
					ret = "BT " + ConnectStats.statStringBT();
					break;
				case STAT_VSN:
					ret = HttpMessage.getAppName() + " v." + HttpMessage.getAppVersion();
					break;
				case STAT_EVT:
					ret = "EV " + (( log == null )? "-/-/-" : EventsStorage.getInstance().statString( log ));
					break;
				case STAT_SN:
					ret = "PID " + StrUtils.longToPretty( BTConfig.getPhoneID());
					break;
				case STAT_INOUT:
					ret = "InOut " + ConnectStats.statStringInOut();
					break;
				case STAT_HRDWR:
					ret = "Bat " + m_networkConditions.getBatteryLevel() + ", Sig " + m_networkConditions.getRadioSignalStrength();
					break;
				case STAT_TRUCK:
					ret = "Truck " + getLockedTractorLabel( true );
					break;
			}
		}
		catch ( Exception e )
		{
			SysLog.add( e, "getStatsString" );
			ret = "err";
		}
		
		return ret;
	}
	
	// DIAGNOSTICS
	/**
	 * Gets app settings as string vector. ('key: value' type).
	 */
	public static Vector<String> getDiagAppSettings()
	{
		Vector<String> list = new Vector<String>();
		DTDateTime     now  = new DTDateTime();
		DTTimeSpan     ts   = new DTTimeSpan( now, TPMGlobals.getStartTime());
		
		try
		{ 
			list.addElement( "[General]" );
			list.addElement( "Phone ID: " + BTConfig.getPhoneID());
			list.addElement( "Platform: " + m_platformName );
			list.addElement( "Scr WxH: " + TPMGlobals.getScreenWidth() + "x" + TPMGlobals.getScreenHeight());
			list.addElement( "Application: " + HttpMessage.getAppName());
			list.addElement( "Version: " + HttpMessage.getAppVersion());
			list.addElement( "Debug mode: " + StrUtils.bToYesNo( TPMGlobals.isDebug()));
			list.addElement( "Demo mode: " + StrUtils.bToYesNo( TPMGlobals.isDemo()));
			list.addElement( "Emulator: " + StrUtils.bToYesNo( TPMGlobals.isEmulator()));
			list.addElement( "Http URL: " + HttpSettings.getSendUrl());
			list.addElement( "UDP URL: " + HttpSettings.getUdpUrl());
			list.addElement( "HTTP Debug: " + StrUtils.bToYesNo( HttpSettings.isHttpDebuggingOn()));
			list.addElement( "Sender name (BDAddr): " + HttpSettings.getSenderName());
			list.addElement( "Sender key: " + HttpSettings.getSenderKey());
			list.addElement( "Device URL extras: " + HttpSettings.getDeviceSpecificURLParameters());			
			list.addElement( "RT Conn. attempts: " + BTConfig.getMaxConnectAttempts());
			list.addElement( "Dist. unit: " + TPMGlobals.getLenUnitSymbol());
			list.addElement( "DTDateTime: " + now.toUniversalString());
			list.addElement( "Local time: " + TPMGlobals.toLocal( now ).toUniversalString());
			list.addElement( "UpTime (d h:mm): " + StrUtils.minutesToPretty((int)ts.getTotalMinutes(), true));
		}
		catch ( Exception e )
		{
			SysLog.add( e, "getDiagAppSettings" );
		}
		
		return list;
	}
	
	/**
	 * Returns a string describing application current state.
	 */
	public static Vector<String> getDiagAppState()
	{
		Vector<String> list = new Vector<String>();

		try
		{ 
			list.addElement( "[Phone resources]" );
			list.addElement( "Total mem: " + StrUtils.longToPretty( Runtime.getRuntime().totalMemory()));
			list.addElement( "Free mem: " + StrUtils.longToPretty( Runtime.getRuntime().freeMemory()));
			list.addElement( "Threads: " + Thread.activeCount());
			list.addElement( "-" );
			list.addElement( "[Stats]" );
			list.addElement( "Events to send/sent: " + EventsStorage.getInstance().statString());
			list.addElement( "Conn: " + ConnectStats.statString());
			list.addElement( "AccessPoint: " + APDataStorage.statString());		
			list.addElement( "RealTime: " + AVLDataStorage.statString());
			list.addElement( "Net thread: " + TPMGlobals.getNetDispatchThreadID() + "/" + TPMGlobals.getNetDispatchThreadCycle());
			list.addElement( "Net thread step: " + TPMGlobals.getNetDispatchThreadStep());
			list.addElement( "BT thread: " + TPMGlobals.getBtDispatchThreadID() + "/" + TPMGlobals.getBtDispatchThreadCycle());
			list.addElement( "BT thread step: " + TPMGlobals.getBtDispatchThreadStep());
			list.addElement( "-" );
			list.addElement( "[Common]" );
			list.addElement( "Phone ID: " + BTConfig.getPhoneID());
			list.addElement( "Platform: \"" + m_platformName + "\"" );
			list.addElement( "Scr WxH: " + TPMGlobals.getScreenWidth() + "x" + TPMGlobals.getScreenHeight());
			list.addElement( "Driver ID: \"" + TPMGlobals.getDriverID() + "\"" );
			list.addElement( "Driver name: \"" + TPMGlobals.getDriverName() + "\"" );
			list.addElement( "Linked RT: \"" + TPMGlobals.getLinkedRT().getRTAddress() + "\"" );
			list.addElement( "Linked RT: \"" + TPMGlobals.getLinkedRT().getTractorName() + "\"" );
			list.addElement( "Locked: " + StrUtils.bToYesNo( TPMGlobals.getLinkedRT().isRTLockedInShell()));
			list.addElement( "Exclusive RT: " + StrUtils.bToYesNo( TPMGlobals.isExclusiveRT()));
			list.addElement( "DST offset: " + TPMGlobals.getDstOffset());
			list.addElement( "Demo mode: " + StrUtils.bToYesNo( TPMGlobals.isDemo()));
			list.addElement( "Debug mode: " + StrUtils.bToYesNo( TPMGlobals.isDebug()));
			list.addElement( "Emulator: " + StrUtils.bToYesNo( TPMGlobals.isEmulator()));
			list.addElement( "Premium: " + StrUtils.bToYesNo( TPMGlobals.isPremiumAllowed()));
			list.addElement( "Bluetooth save: " + ( TPMGlobals.isBluetoothSaveOn() ? "ON" : "OFF" ));
			list.addElement( "In BT discovery: " + StrUtils.bToYesNo( TPMGlobals.isInBTDiscovery()));
			list.addElement( "In BT download: " + StrUtils.bToYesNo( TPMGlobals.isInBTDownload()));
			list.addElement( "Last burst: " + ( ( TPMGlobals.getLastBurst() == null ) ? "null" : TPMGlobals.getLastBurst().toString()));
			list.addElement( "Last AVL: " + ( ( TPMGlobals.getLastAVLData() == null ) ? "null" :  TPMGlobals.getLastAVLData().toString()));
			list.addElement( "AVL time: " + ( ( m_lastAVLTimestamp == null ) ? "null" : m_lastAVLTimestamp.toUniversalString()));
			list.addElement( "AVL addr: " + m_lastAVLBdAddr );
			list.addElement( "Custom AVL: " + BTConfig.getCustomAVLData());
			list.addElement( "Inside HOS: " + StrUtils.bToYesNo( TPMGlobals.isInsideHOS()));
			list.addElement( "Settings dirty: " + StrUtils.bToYesNo( TPMGlobals.isDirty()));
			list.addElement( "-" );
			
			list.addElement( "[Sending]" );
			StrUtils.addToVector( list, HttpSettings.getDiagStrings());
			list.addElement( "Last conn.: " + HttpSend.getLastHttpTimestamp().toUniversalString());
			list.addElement( "-" );
			
			list.addElement( "[Vehicles]" );
			list.addElement( "Fleet size: " + String.valueOf( Fleet.getInstance().getFleetSize()));
			StrUtils.addToVector( list, Vehicles.getInstance().getDiagStrings());
			list.addElement( "-" );
			
			list.addElement( "[Bluetooth]" );
			list.addElement( "Bluetooth save: " + ( TPMGlobals.isBluetoothSaveOn() ? "ON" : "OFF" ));
			list.addElement( "AVLStorage size: " + AVLDataStorage.getCount());			
			list.addElement( "Last RT serial: " + BTConfig.getRTSerialNo());
			list.addElement( "Last AVL: " + ( ( TPMGlobals.getLastAVLData() == null ) ? "null" : TPMGlobals.getLastAVLData().toString()));
			list.addElement( "-" );
			
			list.addElement( "[RouteTracker Info]" );
			// The RT info lines are only added once LinkedRT reports its info as available.
			if ( TPMGlobals.getLinkedRT().isInfoAvailable())
				StrUtils.addToVector( list, TPMGlobals.getLinkedRT().getInfo().getDiagStrings());
			else
				list.addElement( "Not available yet" );
			
			list.addElement( "-" );
			list.addElement( "[Access Point]" );
			list.addElement( "Num of files: " + APDataStorage.getCount( true ));
			list.addElement( "Used space: " + APDataStorage.usedSpace());
			list.addElement( "Max. file chunk: " + APDataStorage.getMaxChunkSize());
			list.addElement( "Stats: " + APDataStorage.statString());
			StrUtils.addToVector( list, APDataStorage.listFiles());
			
			list.addElement( "-" );
			list.addElement( "[SMS]" );
			list.addElement( "Number of SMS: " + SmsLog.getCount());
			list.addElement( "Unread: " + SmsLog.getUnread());
			list.addElement( "Unanswered: " + SmsLog.getUnanswered());
			list.addElement( "Dirty: " + SmsLog.isDirty());
		}
		catch ( Exception e )
		{
			SysLog.add( e, "getDiagAppState" );
		}
		
		return list;
	}
	
	public static boolean isDirty() { return m_dirty; }
    public static void setDirty( boolean value ) { m_dirty = value; }
    /**
     * Creates a LinkedRT if initialize has not run, so callers never get null.
     */
    public static LinkedRT getLinkedRT() { if ( m_linkedRT == null ) m_linkedRT = new LinkedRT(); return m_linkedRT; }
    
    // Returns true if an RT is linked and the app is inside HOS or Shell-locked to the RT.
	public static boolean isExclusiveRT()
	{
		LinkedRT lrt = getLinkedRT();
		return (TPMGlobals.isInsideHOS() || lrt.isRTLockedInShell()) && lrt.hasLinkedRT();
	}
	
	// Returns true if its ok to initiate BT operations.
	public static boolean isBTIdle()
	{
		// In the emulator this always returns true; otherwise Bluetooth counts as idle only when
		// neither discovery nor download is in progress.
		return TPMGlobals.isEmulator()? true : ( !TPMGlobals.isInBTDiscovery() && !TPMGlobals.isInBTDownload()); 
	}
	
	public static boolean isInBTDiscovery() { return m_inBTDiscovery; }
	public static void setInBTDiscovery(boolean value) { m_inBTDiscovery = value;  }
	public static boolean isInBTDownload() { return m_inBTDownload; }
	public static void setInBTDownload(boolean value) { m_inBTDownload = value;  }
	public static boolean isInitialized() { return m_isInitialized; }
	public static void setInitialized(boolean value) { m_isInitialized = value;  }
	public static AVLBurst getLastBurst() { return m_lastBurst; }
	public static void setLastBurst(AVLBurst value) { m_lastBurst = value;  }
	
	// Returns recent (Config..) AVL data or null.
	public static AVLData getRecentAVLData()
	{
		AVLData ret = null;

		if ( m_lastAVLData != null && m_lastAVLTimestamp != null )
		{
			int avlValidMins = Config.getInstance().RealTime.getAVLValidTime();
			if ( avlValidMins == 0 )
				ret = m_lastAVLData;
			else
			{
				long diff = new DTTimeSpan( m_lastAVLTimestamp ).getTotalMinutes();
				if ( diff <= avlValidMins )
					ret = m_lastAVLData;
			}
		}
		
		return ret;
	}
	
	// Returns last AVL data or null.
	public static AVLData getLastAVLData() { return m_lastAVLData; }
	public static DTDateTime getLastAVLDataTimestamp() { return m_lastAVLTimestamp; }
	/**
	 * Normalizes a null address, stored by setLastAVLData, to "".
	 */
	public static String getLastAVLBdAddr() { return StrUtils.notNullStr( m_lastAVLBdAddr ); }
	
	/**
	 * The timestamp is taken now rather than from the record, so getRecentAVLData measures how
	 * long ago this call happened.
	 */
	public static void setLastAVLData( AVLData value, String bdAddr )
	{
		m_lastAVLData = value;
		m_lastAVLTimestamp = new DTDateTime();
		m_lastAVLBdAddr = bdAddr;
	}
	
	public static AVLData getDSChangeAVLData()        { return m_dsChangeAVLData; }
	public static String getDSChangeAVLBdAddr() { return m_dsChangeAVLBdAddr; }
	
	/**
	 * @return the m_isExecuteAutoLogined
	 */
	public static boolean isExecuteAutoLogined()
	{
		return m_isExecuteAutoLogined;
	}

	/**
	 * @param isAutoLogin the isAutoLogined to set
	 */
	public static void setExecuteAutoLogined( boolean isAutoLogin )
	{
		m_isExecuteAutoLogined = isAutoLogin;
	}
	
	/**
	 * No timestamp is stored here; getRecentDSChangeAVLData ages the data by the record's own date
	 * time.
	 */
	public static void setDSChangeAVLData( AVLData value, String bdAddr )
	{
		m_dsChangeAVLData = value;
		m_dsChangeAVLBdAddr = bdAddr;
	}
	
	// Returns recent (Config..) AVL data or null.
	public static AVLData getRecentDSChangeAVLData()
	{
		AVLData ret = null;

		if ( m_dsChangeAVLData != null && m_dsChangeAVLData.getDateTime() != null )
		{
			int avlValidMins = Config.getInstance().RealTime.getAVLValidTime();
			if ( avlValidMins == 0 )
				ret = m_dsChangeAVLData; 
			else
			{
				long diff = new DTTimeSpan( m_dsChangeAVLData.getDateTime()).getTotalMinutes();
				if ( diff <= avlValidMins )
					ret = m_dsChangeAVLData;
			}
		}
		
		return ret;
	}
	
	/**
	 * Only setHOSModel changes this flag; it is false by default and not reset by initialize.
	 */
	public static void setHOSModel(boolean flag)
	{
		m_isHOSModel = flag;
	}
	
	/**
	 * @return the m_isHOSModel
	 */
	public static boolean isHOSModel()
	{
		return m_isHOSModel;
	}

}

/*
 * Runs Bluetooth work on a background thread in repeated cycles until stopped. Each cycle reports
 * it is alive, then, unless Bluetooth saving is on, tries an AVL download, then an AP file
 * download, then an RT info read; a later step is skipped once an earlier one has set the
 * radio-used flag. The cycle then sleeps. Per-kind "last attempt" timestamps gate each step by its
 * configured interval, and a failure back-dates the timestamp so that the retry comes after a
 * shorter delay. Other threads can force downloads or pauses through public methods. The class is
 * also the feedback sink for AP retrieval: it stores received files and forwards other feedback to
 * its own sink.
 */
package com.BRADALOR.Common.Run;

import android.database.sqlite.SQLiteException;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModAccessPoint;
import com.BRADALOR.Common.RT.LinkedRT;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.RT.RTGetAPFiles;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.SharedStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class BtDispatchThread extends Thread implements iFeedbackSink {
	//public BT Dispatch thread step
	public static int BTDTSTEP_PRE = 51;
	/**
	 * Step codes are published through TPMGlobals.setBtDispatchThreadStep so that other code can
	 * see which phase of performOneBtCycle is running: 52 to 54 are the three work steps, 98 is
	 * the sleep and 99 means the cycle has ended.
	 */
	public static int BTDTSTEP_GET_AVL = 52;
	public static int BTDTSTEP_GET_AP = 53;
	public static int BTDTSTEP_GET_INFO = 54;
	public static int BTDTSTEP_SLEEP = 98;
	public static int BTDTSTEP_PAST = 99;

	//feedback messages
	public static String COM_BT_DISPATCH_ALIVE = "BT DispatchThread alive";
	/**
	 * These are sent as type 6 feedback together with a payload object, such as AVL data, an
	 * address or a progress string.
	 */
	public static String COM_DATA_AVL = "AVL Data";
	public static String COM_LAST_TRUCK = "Last truck";
	public static String COM_APG_DISCOVERY = "APG discovery";
	public static String COM_AP_DOWNLOAD = "AP download";
	public static String COM_AP_TRUCK = "AP truck";

	/**
	 * Supplies the id= field of each shared record; it is static, so the count continues across
	 * thread instances.
	 */
	private static int m_sharedRecID = 1;
	
    /**
     * Volatile because stopRunning and the download-ASAP methods run on other threads while the
     * loop reads these flags.
     */
    private volatile boolean m_canRun = false;
    private volatile boolean m_downloadNowRequested = false;

    /**
     * Holds addresses already downloaded in general mode; they are skipped until the configured
     * reset interval ages them out.
     */
    private APIgnoreList m_ignoreList = null;
    
    private iFeedbackSink m_feedbackSink = null;
    
    //error count for linked AP
    private int m_APDownloadErrorCount = 0;
    /**
     * In linked mode, once more than this many consecutive failures occur, the next try waits a
     * full interval instead of the retry delay.
     */
    private int m_APDownloadMaxRetry = 3;
    
    //if next AP download is unconditional
    private boolean m_nextAPDownloadUnconditional = false;
    
    /**
     * Makes the too-big-file warning go out at most once for the life of this thread.
     */
    private boolean m_tooBigAPFileReported = false;
    
    /**
     * The first address tried on the next download, so that a lengthy discovery can be avoided; it
     * is set to null when roaming discovery starts.
     */
    private String m_lastBdAddr = "";
    /**
     * Extra sleep in seconds, decremented once a second in the sleep loop; it can end up negative,
     * which has the same effect as zero.
     */
    private long m_bluetoothPause = 0;
    
    private final int BT_DOWNLOADACTION_AVL = 1;
    private final int BT_DOWNLOADACTION_AP = 2;
    /**
     * Reset at the start of each cycle body. Any method that actually contacts a device sets it,
     * so that later steps in the same cycle are skipped.
     */
    private boolean m_bluetoothAccessedInThisPass = false;
    
    /**
     * Used only to tag the START and END log lines.
     */
    private int m_threadID;
    
	public BtDispatchThread(iFeedbackSink fs) {
		super();
		m_threadID = TPMGlobals.nextBtDispatchThreadID();
		m_canRun = false;
		m_feedbackSink = fs;
		DTDateTime dt = new DTDateTime();
		// Setting these one day in the past makes AVL, general AP and RT info due on the first
		// cycle, provided their intervals are shorter than a day.
		m_lastAVLDownload = dt.getDateOffsetByDays(-1);
		m_lastGeneralAPDownload = dt.getDateOffsetByDays(-1);
		m_lastRTInfoRequest = dt.getDateOffsetByDays(-1);
		m_lastBdAddr = TPMGlobals.getLinkedRT().getRTAddress();
		int apDownloadIntervalMin = Config.getInstance().AccessPoint.getLinkedDownloadInterval();
		// The linked AP download becomes due after the initial delay instead of at once. For
		// example, with an interval of 60 and a delay of 5 minutes, the last download is set to 55
		// minutes ago.
		m_lastLinkedAPDownload = dt.getDateOffsetByMinutes(-apDownloadIntervalMin + Config.getInstance().AccessPoint.getInitialDelay());
		m_ignoreList = new APIgnoreList();
		int resetInterval = Config.getInstance().AccessPoint.getIgnoreListResetInterval();
		m_ignoreList.setMaxAge(new DTTimeSpan(0, resetInterval, 0));
		m_canRun = false;
	}
	
	public void setFeedbackListener(iFeedbackSink fs) {
		m_feedbackSink = null;
		m_feedbackSink = fs;
	}
	
	/**
	 * Clears reading and Bluetooth busy flags that a previous thread may have left set. Catching
	 * each cycle's exception keeps the loop alive; it ends only after stopRunning is called and
	 * the current cycle finishes.
	 */
	public void run() {
		m_canRun = true;
		SysLog.add("BT Disp.thread " + m_threadID + " START");
		
		RTGetAVLData.resetReadingFlag();
		TPMGlobals.setInBTDownload(false);
		TPMGlobals.setInBTDiscovery(false);
		
		while (m_canRun) {
			try {
				performOneBtCycle();
			} catch (Exception ex) {
				SysLog.add(ex, "performOneBtCycle");
			}
    	}
		SysLog.add("BT Disp.thread " + m_threadID + " END");
	}
	
	/**
	 * Takes effect at the next check; the sleep loop checks once a second, so a sleeping thread
	 * stops within about one second.
	 */
	public void stopRunning() {
		m_canRun = false;
	}
	
	//BT download AVL
    private DTDateTime m_lastAVLDownload;
    //general APGate download (discovery)
    private DTDateTime m_lastGeneralAPDownload;
	//RT info stuff
	private DTDateTime m_lastRTInfoRequest;    
    //linked APGate download
	private DTDateTime m_lastLinkedAPDownload;
    
	private void performOneBtCycle() {
		TPMGlobals.incBtDispatchThreadCycle();
		
		TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_PRE);
		
		// Bluetooth is switched on at every cycle, even when saving mode then skips all the work.
		BTConfig.switchBluetooth(true);
		try {
			sendFeedback(6, COM_BT_DISPATCH_ALIVE);
			TPMGlobals.setBtDispatchAliveTimestamp(new DTDateTime());
		} catch (Exception ex) {
			SysLog.add(ex, "BTDT.run.alive");
		}
		
		
		try {
			m_bluetoothAccessedInThisPass = false;
			// In Bluetooth save mode no step runs, but the cycle still sleeps and reports.
			if (!TPMGlobals.isBluetoothSaveOn()) {
				if (m_canRun) {
					TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_GET_AVL);
					checkHandleAVLDownload();
				}
				// Skips this step if the AVL step already used the radio, so each pass does at
				// most one radio operation.
				if (m_canRun && !m_bluetoothAccessedInThisPass) {
					TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_GET_AP);
					checkHandleAPDownload();
				}
				if (m_canRun && !m_bluetoothAccessedInThisPass) {
					TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_GET_INFO);
					checkHandleRTInfoRequest();
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "BTDT.run.body");
		}
		
		//sleep 8 seconds, and longer while bluetooth is paused
		TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_SLEEP);
		// Sleeps until both counters run out. With a pause of 30 it sleeps 30 seconds; with a
		// pause of 3 it sleeps 8 seconds and the pause ends at -5. A download request ends the
		// sleep early.
		int cntSleep = 8;
		while (m_canRun && !m_downloadNowRequested && (cntSleep > 0 || m_bluetoothPause > 0)) {
			GenUtils.pause(1000);
			cntSleep--;
			m_bluetoothPause--;
		}
		// Cleared here so that one request shortens only one sleep. A request made during the
		// cycle body skips the sleep entirely.
		m_downloadNowRequested = false;
		TPMGlobals.setBtDispatchThreadStep(BTDTSTEP_PAST);
		sendFeedback(1, "BTCycle " + TPMGlobals.getBtDispatchThreadCycle());
	}    
	
    public void downloadAPDataASAP() {
    	//force AP download as soon as possible
		DTDateTime dt = new DTDateTime();
		// Only the linked-mode timestamp is back-dated. General mode keeps its own timestamp, but
		// the unconditional flag is consumed by whichever AP download runs next.
		m_lastLinkedAPDownload = dt.getDateOffsetByDays(-1);
		m_APDownloadErrorCount = 0;
    	m_downloadNowRequested = true;
    	m_nextAPDownloadUnconditional = true;
    	m_bluetoothPause = 0;
    }
    
    /**
     * The AVL step still needs a completed pre-trip inspection or active real time before it
     * downloads.
     */
    public void downloadAVLDataASAP() {
    	//force AVL download as soon as possible
    	m_lastAVLDownload = new DTDateTime().getDateOffsetByDays(-1);
    	m_downloadNowRequested = true;
    	m_bluetoothPause = 0;
    }

	/**
	 * Exceptions thrown by the sink are logged here. The send*Feedback helpers below do not catch,
	 * so their callers see any exception.
	 */
	private void sendFeedback(int type, String comment) {
		if (m_feedbackSink != null) {
			try {
				m_feedbackSink.onFeedback(type, comment, true, null);
			} catch (Exception ex) {
				SysLog.add(ex, "BDT.sendFeedback");
			}
		}
	}
	
	public int onFeedback(int type, String comment, boolean success, Object o) {
		int ret = 0;
		switch (type) {
		case 6:
			// Only the new-AP-file notice is handled locally, and its result is returned to the
			// caller. Other type 6 comments are neither handled nor forwarded.
			if (comment.equals(RTGetAPFiles.COM_AP_NEW_FILE)) {
				ret = processAPFileFeedback(o);
			}
			break;
		// All other types are forwarded with success forced to true and without the object.
		default:
			//pass through
			if (comment != null) {
				sendFeedback(type, comment);
			}
			break;
		}
		return ret;
	}
	
	/**
	 * Returns 1 when a file is rejected for size or cannot be stored, and 0 otherwise, including
	 * when the object is not an AP data file or has no name.
	 */
	private int processAPFileFeedback(Object o) {
		int ret = 0;
		try {
			sendFeedback(4, "AP file feedback");
			if (o instanceof APDataFile) {
				sendFeedback(4, "AP file - rt data file");
				APDataFile df = (APDataFile)o;
				if (df != null && !StrUtils.isEmpty(df.getFileName())) {
					sendFeedback(4, "Name: " + df.getFileName());
					ModAccessPoint cfgAP = Config.getInstance().AccessPoint;
					boolean dbg = AppDebug.isDebugOn(8L);
					//check if it's too big
					if (cfgAP.getMaxFileSize() != 0 && df.getData().length >= cfgAP.getMaxFileSize()) {
						//ignore it, but alert
						if (!m_tooBigAPFileReported) {
							// A limit of 0 disables the size check. Because the test is >=, a file
							// exactly at the limit is rejected; with a limit of 1000, a 1000-byte
							// file is refused.
							m_tooBigAPFileReported = true;
							String custom = "size=" + df.getData().length + ";fn=" + df.getFileName();
							HttpTPMSend.sendWarningMessage(2, custom);
						}
						sendFeedback(4, "AP file - file too big");
						ret = 1;
					} else {
						//downloaded file is OK -- store it
						if (dbg) {
							SysLog.add("About to add " + df.getFileName());
						}
						boolean storeOK = APDataStorage.add(df);
						if (storeOK) {
							if (dbg) {
								SysLog.add("Added");
							}
							sendFeedback(4, "AP file - file saved");
						} else {
							ret = 1;
							SysLog.add(3, "ERROR storing " + df.getFileName());
							sendFeedback(3, "ERROR storing " + df.getFileName());
						}
					}
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "processAPFileFeedback()");
		}
		return ret;
	}
	
	private void sendAVLFeedback(AVLData pd) {
		if (m_feedbackSink != null) {
			m_feedbackSink.onFeedback(6, COM_DATA_AVL, true, pd);
		}
	}
	
	private void sendTruckFeedback(String bdAddr) {
		if (m_feedbackSink != null) {
			m_feedbackSink.onFeedback(6, COM_LAST_TRUCK, true, bdAddr);
		}
	}
	
	private void sendAPFeedback(String comment, String payload) {
		if (m_feedbackSink != null) {
			m_feedbackSink.onFeedback(6, comment, true, payload);
		}
	}
	
	public void pauseBluetooth(int howLongSec) {
		m_bluetoothPause = howLongSec;
		// The pause is capped at 1800 seconds. It applies only during the sleep phase, and zero or
		// a negative value adds no pause.
		if (m_bluetoothPause > 1800L) {
			m_bluetoothPause = 1800L;
		}
	}
	
    private boolean handleAVLorAPDownload(int btDownloadAction) {
    	boolean ret = false;
    	// If Bluetooth is busy, this returns false without trying. The caller then applies its
    	// retry delay.
    	if (m_canRun && TPMGlobals.isBTIdle()) {
			try {
				TPMGlobals.setInBTDownload(true);
				// In exclusive mode only the linked RT is used, and roaming discovery below is
				// never attempted.
				if (TPMGlobals.isExclusiveRT()) {
					//in exclusive rt mode, always use the linked RT address
					m_lastBdAddr = TPMGlobals.getLinkedRT().getRTAddress();
				}
				boolean downloaded = false;
				// An empty or null address skips the direct attempt and goes straight to discovery
				// when roaming is allowed.
				if (StrUtils.hasContent(m_lastBdAddr)) {
					switch (btDownloadAction) {
					case BT_DOWNLOADACTION_AVL:
						//attempt to download on same address as before (to avoid the lengthy discovery)
						sendFeedback(4, "AVL: connecting to " + m_lastBdAddr + "...");
						downloaded = doDownloadAVL(m_lastBdAddr);
						break;
					case BT_DOWNLOADACTION_AP:
						//attempt to download on same address as before (to avoid the lengthy discovery)
						sendFeedback(4, "AP: connecting to " + m_lastBdAddr + "...");
						downloaded = doDownloadAP(m_lastBdAddr);
						break;
					}
				}
				if (downloaded) {
					ret = true;
				} else if (Config.getInstance().Shell.isBTRoamingAllowed() && !TPMGlobals.isExclusiveRT()) {
					// Cleared before discovery, so if no fleet device succeeds, the next attempt
					// goes directly to discovery.
					m_lastBdAddr = null;
					sendFeedback(4, "RT Discovering devices...");
					// Passing this instance routes discovery feedback through onFeedback.
					Vector<String> addresses = BTDiscovery.discover(this);
					AppDebug.debugDiscovery(addresses);
					Enumeration<String> btDevs = addresses.elements();
					sendFeedback(4, "RT Discovered: " + addresses.size());
					// Devices are tried in discovery order, and only those in the fleet. The first
					// successful download ends the loop and becomes the new preferred address.
					while (btDevs.hasMoreElements()) {
						String bdAddr = btDevs.nextElement();
						if (Fleet.getInstance().hasBdAddress(bdAddr)) {
							sendFeedback(4, "Trying " + bdAddr);
							switch (btDownloadAction) {
							case BT_DOWNLOADACTION_AVL:
								downloaded = doDownloadAVL(bdAddr);
								break;
							case BT_DOWNLOADACTION_AP:
								downloaded = doDownloadAP(bdAddr);
								break;
							}
							if (downloaded) {
								m_lastBdAddr = bdAddr;
								ret = true;
								break;
							}
						}
					}
				}
				// Reports the current address, which is null after a discovery in which no device
				// succeeded.
				sendTruckFeedback(m_lastBdAddr);
			} catch (Exception ex) {
				SysLog.add(ex, "handleBTDownload(" + btDownloadAction + ")");
		    } finally {
	    		TPMGlobals.setInBTDownload(false);
			}
    	}
		return ret;
    }

    
	private void checkHandleAVLDownload() {
    	try {
    		//get interval and retry intervals from config
			int rtDownloadInterval = Config.getInstance().Shell.getAvlDownloadInterval();
    		int rtDownloadRetry = Config.getInstance().Shell.getAvlDownloadRetryInterval();
    		//is it time to download?
    		int secsToDownload = DTUtils.getSecondsLeft(m_lastAVLDownload, rtDownloadInterval);
    		// Intervals are in seconds. If neither inspection nor real time allows a download, the
    		// timestamp stays unchanged and the check repeats every cycle.
    		if (m_canRun && secsToDownload <= 0) {
    			//if has done preTrip inspection OR realtime is active, proceed
    			if (Vehicles.getInstance().isPreInspectionDone() || Config.getInstance().RealTime.isActive()) {
    				// On failure the timestamp is set so that the retry comes due after the retry
    				// interval. For example, with interval 300 and retry 60, it becomes 240
    				// seconds ago.
    				if (handleAVLorAPDownload(BT_DOWNLOADACTION_AVL)) {
    					//last download was OK, set new timestamp
    					m_lastAVLDownload = new DTDateTime();
    				} else {
    					//last download failed
    					DTDateTime dt = new DTDateTime();
    					//set timestamp so that download will be retried after retry interval
    					m_lastAVLDownload = dt.getDateOffsetBySeconds(-rtDownloadInterval + rtDownloadRetry);
    				}
    			}
    		}
    	} catch (Exception ex) {
    		SysLog.add(ex, "checkHandleAVLDownload");
		}
	}
    
	private void writeToShared(AVLData pd, String bdAddr) {
		try {
			if (pd != null) {
				// The shared store is emptied first, so it holds only the latest record, with id,
				// UTC date, AVL fields, truck name and driver.
				SharedStoreUtils.removeAllRecords();
				StringBuffer sb = new StringBuffer();
				sb.append("id="); sb.append(m_sharedRecID++); sb.append(";");
				sb.append("dat="); sb.append(new DTDateTime().toUniversalString()); sb.append(";");
				sb.append(pd.toSharedString());
				sb.append(";trn=");
				String truckName = "N/A";
				if (Fleet.getInstance().hasBdAddress(bdAddr)) {
					truckName = Fleet.getInstance().getTractorName(bdAddr);
				}
				sb.append(truckName);
				String driver = TPMGlobals.getDriverName();
				if (StrUtils.isEmpty(driver)) {
					driver = "N/A";
				}
				sb.append(";drn="); sb.append(driver); 
				SharedStoreUtils.appendToTextStorage(sb.toString());
				sendFeedback(1, "Public record written");
			}
		} catch (SQLiteException ex) {
			sendFeedback(4, "RecStore exc " + ex.getMessage()); 
		} catch (Exception ex) {
			SysLog.add(ex, ex.getMessage());
		}
	}
	
    private boolean doDownloadAVL(String bdAddress) {
		boolean ret = false;
		if (StrUtils.hasContent(bdAddress)) {
			try {
				sendFeedback(1, "Retrieving AVL data...");
				// Set before the request, so even a failed attempt counts as radio use for this
				// pass.
				m_bluetoothAccessedInThisPass = true;
				sendFeedback(4, "AVL request to " + bdAddress);
				AVLBurst burst = RTInterface.retrieveAVLBurst(m_feedbackSink, bdAddress);
		        // Success needs a non-null burst with at least one record.
		        if (burst != null && burst.getCount() > 0) {
		        	ret = true;
					sendFeedback(4, "AVL downloaded: " + burst.getCount());
					if (Config.getInstance().RealTime.getDumpAVLToShared()) {
						AVLData pd = burst.lastElementWithValidGPS();
						writeToShared(pd, bdAddress);
					}
		        } else {
					sendFeedback(4, "AVL not downloaded");
		        }
	        } catch (Exception ex) {
	        	SysLog.add(ex, "doDownloadAVL");
	        }
		}
        return ret;
    }

    private boolean testAPDownloadConditionsMet(ModAccessPoint cfgAP) {
    	boolean ret = false;
		if (cfgAP != null) {
			boolean cellularNetworkingOK = true;
			// A last HTTP exchange older than nchk minutes counts as cellular networking being
			// down. With nchk 30 and the last exchange 45 minutes ago, the AP download is refused;
			// 0 disables this check.
			DTTimeSpan ts = new DTTimeSpan(new DTDateTime(), HttpSend.getLastHttpTimestamp());
			int nchk = Config.getInstance().AccessPoint.getNetworkCheckIntervalMin();
			if (nchk > 0 && ts.getTotalMinutes() >= nchk) {
				cellularNetworkingOK = false;
			}
			if (cellularNetworkingOK) {
				//check storage limits (file count and used space)
				if (cfgAP.getMaxStoredFiles() == 0 || APDataStorage.getCount(false) < cfgAP.getMaxStoredFiles()) {
					// A file limit of 0 and a space limit of 0.01 or less each mean no limit.
					if (cfgAP.getMaxUsedSpace() <= 0.01 || APDataStorage.usedSpace() < cfgAP.getMaxUsedSpace()) {
						ret = true;
					}
				}
			}
		}
		return ret;
    }
    
	private void checkHandleAPDownload() {
    	try {
			//download only if allowed and conditions are met
			ModAccessPoint cfgAP = Config.getInstance().AccessPoint;
			if (m_canRun && cfgAP != null && cfgAP.isActive()) {
				if (testAPDownloadConditionsMet(cfgAP)) {
					// Mode 0 downloads from the linked RT on a timer; any other mode discovers
					// devices and downloads from every fleet RT found.
					if (cfgAP.getDownloadMode() == 0) {
		    			handleLinkedAccessPoint(cfgAP);
					} else {
						//general downloads - discover devices, then download from fleet RTs
						handleGeneralAccessPoint(cfgAP);
					}
				}
			}
    	} catch (Exception ex) {
    		SysLog.add(ex, "checkHandleAPDownload");
		}
	}

	private void handleLinkedAccessPoint(ModAccessPoint cfgAP) {
		int apDownloadIntervalSec = cfgAP.getLinkedDownloadInterval() * 60;
		int secsToAPDownload = DTUtils.getSecondsLeft(m_lastLinkedAPDownload, apDownloadIntervalSec);
		// The time is taken before the attempt, so the interval is counted from when the download
		// started. For example, with 60 minutes and a retry of 120 seconds, a failure sets the
		// time to 3480 seconds ago.
		if (secsToAPDownload < 0) {
			//OK, can download AP
			DTDateTime dt = new DTDateTime();
			//download is done in handleAVLorAPDownload
			if (handleAVLorAPDownload(BT_DOWNLOADACTION_AP)) {
				m_lastLinkedAPDownload = dt;
				m_APDownloadErrorCount = 0;
			} else {
				// The fourth consecutive failure (count 4 > 3) resets the count and waits a full
				// interval; earlier failures wait only the retry delay.
				m_APDownloadErrorCount++;
				if (m_APDownloadErrorCount > m_APDownloadMaxRetry) {
					m_lastLinkedAPDownload = dt;
					m_APDownloadErrorCount = 0;
				}
				else {
					//set timestamp so that download will be retried after the configured retry delay
					m_lastLinkedAPDownload = dt.getDateOffsetBySeconds(-apDownloadIntervalSec + Config.getInstance().AccessPoint.getDownloadRetry());
				}
			}
		}
	}

	private int handleGeneralAccessPoint(ModAccessPoint cfgAP) {
    	int countDownloadedRTs = 0;
    	// The general interval is passed here in seconds, unlike the linked interval, which is
    	// scaled from minutes.
    	int secsToDownload = DTUtils.getSecondsLeft(m_lastGeneralAPDownload, cfgAP.getGeneralDownloadInterval());
    	if (secsToDownload <= 0) {
    		//discovery
			sendFeedback(4, "APG Discovering devices...");
			// Discovery here reports to the outer sink directly rather than through onFeedback.
			Vector<String> addresses = BTDiscovery.discover(m_feedbackSink);
			AppDebug.debugDiscovery(addresses);
			Enumeration<String> btDevs = addresses.elements();
			sendFeedback(4, "APG Discovered devices: " + addresses.size());
			int tot = addresses.size();
			int crr = 0;
			int totRT = 0;
			sendAPFeedback(COM_AP_DOWNLOAD, "0");
			while (btDevs.hasMoreElements()) {
				String bdAddr = btDevs.nextElement();
				crr++;
				String counter = crr + "/" + tot + " - ";
				try {
					if (Fleet.getInstance().hasBdAddress(bdAddr)) {
						boolean downloaded = false;
						totRT++;
						// Conditions are checked again for each device, since every download adds
						// files and used space.
						if (testAPDownloadConditionsMet(cfgAP)) {
							if (m_ignoreList.isIgnored(bdAddr)) {
								sendFeedback(4, "Ignoring " + counter + bdAddr);
							} else {									
								sendFeedback(4, "Downloading " + counter + bdAddr);
								//try to download
								downloaded = doDownloadAP(bdAddr);
								if (downloaded) {
									countDownloadedRTs++;
									sendAPFeedback(COM_AP_DOWNLOAD, "" + countDownloadedRTs);
									// A success ignores that RT for the ignore-list age and also
									// delays linked-mode downloads by a full interval.
									m_ignoreList.add(bdAddr);
									//force download delay for configured interval (in linked mode)
									m_lastLinkedAPDownload = new DTDateTime();
								} else {
									sendFeedback(4, new StringBuilder(String.valueOf(counter)).append("not downloaded").toString());
								}
							}
						}
					}
				} catch (Exception ex) {
					SysLog.add(ex, "handleGeneralAccessPoint");
				}
			}
			//send feedback for apgate discovery & download (tot/totRT)
			sendAPFeedback(COM_APG_DISCOVERY, tot + " (" + totRT +")");
        	// Updated after every discovery whatever the outcome, so there is no shorter retry
        	// delay in general mode.
        	m_lastGeneralAPDownload = new DTDateTime();
    	}
		return countDownloadedRTs;
	}

    private boolean doDownloadAP(String bdAddress) {
    	// The unconditional flag is read and cleared before anything else, so it applies to
    	// exactly one attempt, even in demo mode.
    	boolean unconditional = m_nextAPDownloadUnconditional;
    	m_nextAPDownloadUnconditional = false;
		RTGetAPFiles apDataDownload = new RTGetAPFiles(this);
		sendFeedback(1, "Retrieving AP data...");
		boolean ret = false;
		// Demo and emulator runs report success without contacting a device and leave the
		// radio-used flag unset.
		if (TPMGlobals.isDemo() || TPMGlobals.isEmulator()) {
			ret = true;
		} else {
		    boolean debugOn = AppDebug.isDebugOn(8L);
		    m_bluetoothAccessedInThisPass = true;
		    apDataDownload.retrieveAPFiles(bdAddress, unconditional, Config.getInstance().AccessPoint.getSizesToSkip(), debugOn);
		    if (debugOn) {
		    	Vector<String> v = apDataDownload.getDebugLines();
		    	if (v != null && v.size() > 0) {
		    		AppDebug.sendDebugData("AP Download", v);
		    		v.removeAllElements();
		    	}
		    }
		    // Files arrive through onFeedback during retrieveAPFiles; only error code 0 counts as
		    // success.
		    if (apDataDownload.getErrorCode() == 0) {
		    	ret = true;
		    }
		}
	    SystemState.dlConnected(ret);
		// Collected files are reported by truck name, or by address when no name is known.
		Vector<APDataFile> v = apDataDownload.CollectedData;
		if (v != null) {
			if (v.size() > 0) {
		    	String truck = Fleet.getInstance().getTractorName(bdAddress);
		    	if (StrUtils.isEmpty(truck)) {
		    		truck = bdAddress;
		    	}
				sendAPFeedback(COM_AP_TRUCK, truck + " (" + v.size() + ")");
			}
	    	sendFeedback(4, "AP download ret=" + apDataDownload.getErrorCode() + ", cnt=" + v.size());
		} else {
	    	sendFeedback(4, "AP download returns null");
		}
		return ret;
    }
    
    private void checkHandleRTInfoRequest() {
		LinkedRT lrt = TPMGlobals.getLinkedRT();
		if (lrt.hasLinkedRT() && !lrt.isInfoAvailable() && TPMGlobals.isBTIdle()) {
			// A linked RT without info is re-read at most every 90 seconds.
			int secsToDownload = DTUtils.getSecondsLeft(m_lastRTInfoRequest, 90);
			if (m_canRun && secsToDownload <= 0) {
				try {
					// Stamped before the read, so a read that fails or throws still waits 90
					// seconds before the next try.
					m_lastRTInfoRequest = DTDateTime.now();
					m_bluetoothAccessedInThisPass = true;
					TPMGlobals.setInBTDownload(true);
					sendFeedback(1, "Reading RT info...");
					RTDetInfo info = RTInterface.readRTInfo(this, lrt.getRTAddress());
					lrt.setInfo(info);
					// Details are sent to the server only when the read produced usable info,
					// which also stops further reads.
					if (lrt.isInfoAvailable()) {
						HttpTPMSend.sendRTDetailsMessage(info, "bdaddr=" + lrt.getRTAddress() + ";trc=" + lrt.getTractorName());
					}
				} catch (Exception ex) {
					SysLog.add(ex, "checkHandleRTInfoRequest");
				} finally {
					TPMGlobals.setInBTDownload(false);
				}
			}
		}
    }
    
}

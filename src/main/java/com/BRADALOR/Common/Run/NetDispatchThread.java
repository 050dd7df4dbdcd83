/*
 * Runs a background loop that, each cycle, reports that it is alive and then, when error
 * throttling allows, sends a PING, pending events, AVL data, one autonomous-points file and a
 * periodic fleet refresh in that order, with each step skipped once an earlier one returned an
 * error. After the network steps it geotags at most one queued remark, runs periodic garbage
 * collection, rotates the send and UDP URLs and uploads the syslog once it grows long. Before each
 * part it writes a step code to TPMGlobals, so other code can see where the thread is. Consecutive
 * send errors are counted across steps and cycles, and canSend uses that count to pick a wait from
 * a configured delay list. Between cycles the thread pauses for up to CYCLE_PAUSE_SECS, and
 * addRemarkWithGeoTag, called from other threads, ends that pause early through
 * m_connectionRequested.
 */
package com.BRADALOR.Common.Run;

import com.BRADALOR.Common.Http.HttpAVLStorage;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.SysLogUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpPointsCollector;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class NetDispatchThread extends Thread implements iFeedbackSink {
    
	/**
	 * Volatile so that a stopRunning call from another thread is seen by the loop; it becomes true
	 * only when run starts, so a thread that was built but never started still reads false.
	 */
	private volatile boolean m_canRun = false;
	
	/**
	 * Step results: SUCCESS resets the error count, ERROR raises it, and IDLE means nothing was
	 * due and leaves the count as it is. Exceptions caught inside a step leave its result at IDLE.
	 */
	private static final int SENDRESULT_ERROR = 1;
	private static final int SENDRESULT_IDLE = 2;
	private static final int SENDRESULT_SUCCESS = 0;
   
    /**
     * Stamped at the start of every cycle that canSend let through, before any step runs, so the
     * throttling wait is measured from the start of an attempt.
     */
    private DTDateTime m_lastSendAttempt = null;										// null means there were no attempts to send yet
    
    // Set when a geotag remark is queued; ends the cycle pause early
    private volatile boolean m_connectionRequested = false;    
    
    /**
     * Starts null; the first check backdates it by a day so that the first send is due at once.
     */
    private DTDateTime m_lastEventsSend = null;
    private DTDateTime m_lastAPSend = null;
    private DTDateTime m_lastMemoryMaintenance = null;
    /**
     * This and the UDP switch time start at construction, so the first switch waits a full
     * interval.
     */
    private DTDateTime m_lastURLSwitch = null;

    private DTDateTime m_lastUDPSwitch = null;
    
    /**
     * Sent as feedback type 6 at the start of every cycle.
     */
    public static String COM_NET_DISPATCH_ALIVE = "Net DispatchThread alive";
    
	
	/**
	 * Pause budget in seconds; the sleep loop spends it one second at a time, so there are at most
	 * 7 one-second pauses.
	 */
	private final int CYCLE_PAUSE_SECS = 7*1;
	
	/**
	 * May be null, and sendFeedback then drops every message.
	 */
	private iFeedbackSink m_feedbackSink = null;
	
	/**
	 * Seconds to wait before the next attempt, indexed by the error count minus one, so 1 error
	 * gives 20 and 4 or more give 60. run replaces these with the configured list.
	 */
	private int[] m_throttlingDelays = { 20, 20, 20, 60 };
	
	/**
	 * Filled by other threads and drained one entry per cycle. Access is guarded by this Vector's
	 * own monitor.
	 */
	private final Vector<RemarkAndLog> m_remarksForGeoTagging = new Vector<RemarkAndLog>();
	
	/**
	 * Taken from TPMGlobals and used only in the start and end log lines.
	 */
	private int m_threadID;				
	/**
	 * Counts consecutive errors, because any SUCCESS in a later step puts it back to zero.
	 */
	private int m_sendErrorsCount;							// Sending error counter
	/**
	 * Backdated a day in the constructor, so an AVL send is due on the first cycle whenever the
	 * interval is under a day.
	 */
	private DTDateTime m_lastAVLSend;	        
    private DTDateTime m_lastPING;
    /**
     * Set to construction time, so the first fleet refresh waits a full interval.
     */
    private DTDateTime m_lastFleetRequest;
	
	/**
	 * Step codes written to TPMGlobals before each part of the cycle; DTSTEP_SLEEP and DTSTEP_PAST
	 * mark the pause and its end.
	 */
	private static int DTSTEP_PRE = 1;
	private static int NTDTSTEP_SENDEVENTS = 2;
	private static int NTDTSTEP_SENDPING = 3;

	private static int NTDTSTEP_SEND_AVL = 5;
	private static int NTDTSTEP_GEO_TAGS = 6;
	private static int NTDTSTEP_SEND_AP = 7;
	private static int NTDTSTEP_GET_FLEET = 8;
	private static int NTDTSTEP_SEND_TIMESTAMP = 9;
	private static int NTDTSTEP_GC_COLLECT = 10;
	private static int NTDTSTEP_URL_SWITCH = 11;
	private static int NTDTSTEP_SEND_SYSLOG = 12;
	
	private static int DTSTEP_SLEEP = 48;
	private static int DTSTEP_PAST = 49;
	
	/**
	 * Backdating the shared last-HTTP timestamp and m_lastPING by a day makes the inactivity and
	 * periodic PING checks due on the first cycle when their intervals are under a day.
	 */
	public NetDispatchThread(iFeedbackSink feedbackSink)
	{
		m_threadID = TPMGlobals.nextNetDispatchThreadID();
		m_canRun = false;
		
		m_feedbackSink = feedbackSink;		
		m_sendErrorsCount = 0;
		
		DTDateTime now = new DTDateTime();

		m_lastURLSwitch = new DTDateTime();
		m_lastUDPSwitch = new DTDateTime();
		m_lastMemoryMaintenance = new DTDateTime();
			
		m_lastAVLSend = now.getDateOffsetByDays(-1);
		
		HttpSend.setLastHttpTimestamp(now.getDateOffsetByDays(-1));
		m_lastPING = now.getDateOffsetByDays(-1);
		
		m_lastFleetRequest = new DTDateTime(); 
		
		m_canRun = false;
	}
	
	/**
	 * Passing null silences feedback from then on.
	 */
	public void setFeedbackListener(iFeedbackSink feedbackSink)
	{
		m_feedbackSink = null;
		m_feedbackSink = feedbackSink;
	}

	/**
	 * Each cycle runs inside its own try, so an exception is logged and the loop goes on; only
	 * stopRunning ends the thread.
	 */
	@Override
	public void run()
	{
		m_canRun = true;
		m_sendErrorsCount = 0;
		
		SysLog.add("Net Disp.thread " + m_threadID + " START");
		
		// Loads the configured delays before any error can be counted, so canSend never reads the
		// defaults after start.
		initializeThrottling();
		
		EventsHttpUtils.getInstance().resetSending();
				
		while (m_canRun)		
		{
			try
			{
		        // One real-time data exchange cycle, including its pause
				performOneNetCycle();
			} catch (Exception ex) {
				SysLog.add(ex, "performOneNetCycle");
			}

		} // Main net thread loop
			
		SysLog.add("Net Disp.thread " + m_threadID + " END");
	}	
	
	/**
	 * Only clears the flag. Each step and each one-second pause checks it, so the loop ends after
	 * the current step or within about a second of sleeping.
	 */
	public void stopRunning() { m_canRun = false; }
		
	private void performOneNetCycle()
	{
		TPMGlobals.incNetDispatchThreadCycle();
		TPMGlobals.setNetDispatchThreadStep(DTSTEP_PRE);
		
		// #################################################################################
		//  Cycle health check
		// #################################################################################
		try {
			// Sent before the network check, so it appears even while sending is throttled.
			sendFeedback(6, COM_NET_DISPATCH_ALIVE);		// visible regardless of network availability 
			TPMGlobals.setNetDispatchAliveTimestamp(new DTDateTime());
		} catch (Exception ex) {SysLog.add(ex, "DT.run.alive");}
		
		// #################################################################################
		//  Sending to server
		// 	 Check the ability to send or handle throttling									
		// #################################################################################
		
        {
			// Starts at IDLE so that the geotag step still runs when canSend refuses the network.
			int sendResult = SENDRESULT_IDLE;
			
			try {
				
				boolean canUseNetwork = canSend();
				
				if (canUseNetwork)
				{
					m_lastSendAttempt = new DTDateTime();
					
					if (m_canRun)
					{
						TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SENDPING);
						sendResult = processSendResult(checkHandlePING());
					}
					
							
					// Each later step runs only if the one before did not return ERROR. For
					// example, a failed PING raises the count to 1, skips events, AVL, AP, fleet
					// and geotags, and makes canSend wait 20 seconds.
					if (m_canRun && (sendResult != SENDRESULT_ERROR))
					{
						TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SENDEVENTS);
						sendResult = processSendResult(checkHandleEventsSend());
					}
					
					if (m_canRun && (sendResult != SENDRESULT_ERROR))
					{
						TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SEND_AVL);
						sendResult = processSendResult(checkHandleAVLSend());
					}
					
					// The AP upload is skipped while the Bluetooth thread is in its GET_AP step;
					// sendResult then keeps the AVL result for the fleet step.
					if (m_canRun && (sendResult != SENDRESULT_ERROR) && (TPMGlobals.getBtDispatchThreadStep() != BtDispatchThread.BTDTSTEP_GET_AP))
					{
						TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SEND_AP);
						sendResult = processSendResult(checkHandleAPSend());
					}

					if (m_canRun && (sendResult != SENDRESULT_ERROR))
					{
						TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_GET_FLEET);
						// The cycle counter lets the fleet check act only on every 20th cycle.
						sendResult = processSendResult(checkHandleFleetRequest(TPMGlobals.getNetDispatchThreadCycle()));
					}
					
				} 		// can use network

				// When the network was refused, this still runs with canUseNetwork false and logs
				// the remark without a lookup.
				if (m_canRun && (sendResult != SENDRESULT_ERROR))
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_GEO_TAGS);
					sendResult = processSendResult(checkHandleGeoTags(canUseNetwork));
				}

				// The maintenance steps run whatever the send results were, as long as the thread
				// is still running.
				if (m_canRun)
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_GC_COLLECT);
					checkMemoryMaintenance();
				}

				if (m_canRun)
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_URL_SWITCH);
					checkSwitchURL();
				}

				if (m_canRun)
				{
					TPMGlobals.setNetDispatchThreadStep(NTDTSTEP_SEND_SYSLOG);
					checkSendSyslog();
				}
				
			} catch (Exception ex) {
				SysLog.add(ex, "DT.run.body");				
			}
						
        } // (send phase)
		
		// #################################################################################
		//  Sleeping
		//    Sleep CYCLE_PAUSE_SECS  unless connection requested
		// #################################################################################

		TPMGlobals.setNetDispatchThreadStep(DTSTEP_SLEEP);
        
        int sleepSeconds = CYCLE_PAUSE_SECS;
        
		// The flag is checked before each one-second pause, so a request made during the pause
		// ends it within a second.
		while (m_canRun && !m_connectionRequested)
		{	// Poll once a second so that a connection request ends the pause early
			if (sleepSeconds <= 0)
				break;
			
			sleepSeconds--;
			
			GenUtils.pause(1000);
		}
				
		// Cleared after the pause; a request set during the send phase skips this cycle's pause
		// entirely.
		m_connectionRequested = false;
								
		TPMGlobals.setNetDispatchThreadStep(DTSTEP_PAST);
		
		// Gives, for example, "NetCycle 12 e=2" after two consecutive errors.
		String feedbackMessage = "NetCycle " + TPMGlobals.getNetDispatchThreadCycle();

		if (m_sendErrorsCount > 0)
		{
			feedbackMessage = feedbackMessage + " e=" + m_sendErrorsCount;
		}
				 
		sendFeedback(1, feedbackMessage);
	}
	
	/**
	 * Returns its argument unchanged so that each step's result can be assigned and tested in one
	 * expression.
	 */
	private int processSendResult(int sendResult)
	{
		switch (sendResult) {
		
		case SENDRESULT_ERROR:
			m_sendErrorsCount++;
			break;
		case SENDRESULT_SUCCESS:
			m_sendErrorsCount = 0;
			break;			
		default:
			break;		
		}
		
		return sendResult;
	}
	/**
	 * With no errors it always allows sending. Otherwise it allows sending once the seconds since
	 * the last attempt reach the delay for the current count. For example, with 2 errors and the
	 * default list the delay is 20, so an attempt made 15 seconds ago gives false.
	 */
	private boolean canSend()
	{
		boolean ret = false;
		
		if (m_sendErrorsCount > 0)
		{
			DTDateTime now = new DTDateTime();
	
			// A null value means there was no attempt yet; backdating it by a day makes any delay
			// in the list count as already passed.
			if (m_lastSendAttempt == null)
				m_lastSendAttempt = now.getDateOffsetByDays(-1);
	
			DTTimeSpan ts = new DTTimeSpan(now, m_lastSendAttempt);						
			int delay = getThrottlingDelay(m_sendErrorsCount);
	
			if (ts.getTotalSeconds() >= delay)
				ret = true;
		}
		else
			ret = true;						
			
		return ret;
	}
	
	/**
	 * Returns 0 for no errors or an empty list, and otherwise returns the entry at count minus
	 * one, clamped to the last entry. For example, 7 errors with 4 entries gives index 6, which is
	 * past the end, so the last value 60 is used.
	 */
	private int getThrottlingDelay(int errorsCount)
	{
		int ret = 0;
		
		if (errorsCount <= 0)
			ret = 0;
		else
		{
			if (m_throttlingDelays == null)
				ret = 0;
			else
			{
				if (m_throttlingDelays.length == 0)
					ret = 0;
				else
				{
					ret = 0;
					int index = errorsCount-1;
					
					try {
						if (index >= m_throttlingDelays.length)
							ret = m_throttlingDelays[m_throttlingDelays.length-1];
						else
							ret = m_throttlingDelays[index];
						
					} catch (Exception ex) {
						SysLog.add(ex, "getThrottlingDelay");
					}
						
				}
			}
		}
		
		return ret;
	}
	
	private void initializeThrottling()
	{
		String configString = Config.getInstance().Shell.getNetworkErrorsDelays();		
		initializeThrottling(configString);
	}
	
	/**
	 * Splits on commas, and StrUtils.toInt returns -1 for a token it cannot read, so such tokens
	 * and negative values are dropped. For example, "10,x,30" gives {10, 30}. An empty result
	 * makes every delay 0, which turns throttling off.
	 */
	private void initializeThrottling(String configString)
	{
		String tokens[] = StrUtils.split(configString, ',');
		Vector<Integer> ints = new Vector<Integer>(tokens.length);
		
		for (int i=0; i<tokens.length; i++)
		{
			int value = StrUtils.toInt(tokens[i], -1);
			if (value >= 0)
				ints.addElement(new Integer(value));
		}		
		
		m_throttlingDelays = new int[ints.size()];
		for (int i=0; i<ints.size(); i++)
			m_throttlingDelays[i] = ints.elementAt(i).intValue();
	}
						
	/**
	 * The sink is always given success true and a null tag. Its exceptions are caught and logged
	 * so that feedback cannot break a cycle.
	 */
	private void sendFeedback(int type, String message)
	{
		if (m_feedbackSink != null)
		{
			try {
				m_feedbackSink.onFeedback(type, message, true, null);
			} catch (Exception ex) {
				SysLog.add(ex, "NDT.sendFeedback"); 
			}
		}
	}
	
	/**
	 * Relays messages from objects that were given this thread as their sink, such as the points
	 * collector in handleAPSend, to this thread's own sink. Null messages are dropped, and 0 is
	 * always returned.
	 */
	@Override
	public int onFeedback(int code, String message, boolean success, Object tag)
	{
		int ret = 0;
				
		if (message != null) {
				sendFeedback(code, message);
		}			
		
		return ret;
	}

	/**
	 * Helpers that log in the form "message: value".
	 */
	private static void logMessage(String message)	{ SysLog.add(message); }
	private static void logMessage(String message, int value) { logMessage(message + ": " + value); }
	private static void logMessage(String message, String value) { logMessage(message + ": " + value); }	    

    // *************************************************************************

    private int checkHandlePING()
    {
    	// Starts at 1, so the periodic PING never fires when its interval is 0 or less; a negative
    	// number of seconds left counts as overdue.
    	int sendResult = SENDRESULT_IDLE;

    	int secsToPeriodicPING = 1;
    	
    	try {
            
            int periodicInterval = Config.getInstance().Shell.getPeriodicPingIntervalMin();
            
            if (periodicInterval > 0) {
                // The interval is set in minutes and converted to seconds, so 5 becomes 300.
                secsToPeriodicPING = DTUtils.getSecondsLeft(m_lastPING, periodicInterval*60);
            }
            
            // The inactivity timer uses the time of the last HTTP traffic, so any send keeps
            // postponing this PING.
            int secsToInactivityPING = DTUtils.getSecondsLeft(HttpSend.getLastHttpTimestamp(), Config.getInstance().Shell.getInactivityPingIntervalSec());
            
            // Send PING
            if (m_canRun && ((secsToPeriodicPING < 0) || (secsToInactivityPING < 0)))
            {            
            	if (handlePING(false))
            	{
            		sendResult = SENDRESULT_SUCCESS;
            		// Only a successful PING moves the timer, so a failed one stays due for the
            		// next allowed cycle.
            		m_lastPING = new DTDateTime();
            	}
            	else
            		sendResult = SENDRESULT_ERROR;
            }
            
    	} catch (Exception ex) {
    		SysLog.add(ex, "checkHandlePING");
		}
    	
    	return sendResult;
    }
        
	/**
	 * An exception counts as a failure and returns false; every argument except expectReply is
	 * fixed.
	 */
	private boolean handlePING(boolean expectReply) { 
		
		boolean success = false;
		
		try {
		
			sendFeedback(4, "Sending PING");
			
			success = HttpTPMSend.sendPING(null, "IDLE", null, expectReply, 65535 , true, true);
			
		} catch (Exception ex) { SysLog.add(ex, "handlePING()"); }
		
		return success;
	}
	
	// *************************************************************************
    // ************************************************************************* Events Log sending part 	
    // *************************************************************************
    
    private int checkHandleEventsSend()
    {
    	int sendResult = SENDRESULT_IDLE;
    	
		try {
			
            // Backdating by a day makes the first check due at once.
            if (m_lastEventsSend == null) { m_lastEventsSend = new DTDateTime().getDateOffsetByDays(-1); }
            int itv = Config.getInstance().HOS.getEventsSendInterval();
                        
            int secsToSend = DTUtils.getSecondsLeft(m_lastEventsSend, itv);
            
            // Here zero seconds left already counts as due, while the PING check needs a negative
            // value.
            if (secsToSend <= 0)
            {
            	sendResult = handleEventsSend();
            	
            	if (sendResult == SENDRESULT_SUCCESS)
            		m_lastEventsSend = new DTDateTime();
            }
            
		} catch (Exception ex) {
			SysLog.add(ex, "checkHandleEventsSend");
		}
		
		return sendResult;
    }
    
    private int handleEventsSend() 
    {
    	int sendResult = SENDRESULT_IDLE;
    	
		try {
			// Peek at what's out there
			int cnt = EventsStorage.getInstance().getRecordsCount(1);
			
			if (cnt > 0)
			{	
    				HttpTPMResults results = new HttpTPMResults();
    				
    				int sent = EventsHttpUtils.getInstance().sendPendingEvents(results, 65535);
    				
                	// A send that delivers no events counts as ERROR.
                	if (sent > 0)
                	{                	
                		sendFeedback(4, "Events sent");
                		sendResult = SENDRESULT_SUCCESS;
                	}
                	else
                	{
                		sendResult = SENDRESULT_ERROR;
                	}
                	
			} // pending events count > 0						
		}  // try
		catch (Exception ex)
		{
			SysLog.add(ex, "handleEventsSend()");
		}
		
		return sendResult;
    }

    // *************************************************************************
    // ************************************************************************* AVL sending part 	
    // *************************************************************************

    private int checkHandleAVLSend()
    {
    	int sendResult = SENDRESULT_IDLE;
    	
        try {
        	
    		int sendAVLInterval = Config.getInstance().RealTime.getAVLSendInterval();
            		        	
            // A negative interval switches AVL sending off
            if (sendAVLInterval >= 0)
            {            	
            	// An interval of 0 sends every cycle. For example, with an interval of 60 and the
            	// last send 45 seconds ago, time is still left and the step is skipped.
            	int secsToSend = sendAVLInterval == 0 ? 0 : DTUtils.getSecondsLeft(m_lastAVLSend, sendAVLInterval);
            	if (m_canRun && (secsToSend <= 0))
            	{                               
                           sendResult = handleAVLSend();                                            

                                        if (sendResult == SENDRESULT_SUCCESS)
                                                m_lastAVLSend = new DTDateTime();
            	}
            }
    		    
        } catch (Exception ex) {
        	SysLog.add(ex, "checkHandleAVLSend");
        }
        
        return sendResult;
    }
    
    /**
     * The timer in checkHandleAVLSend moves only when this returns SUCCESS, so an empty storage,
     * which gives IDLE, is checked again on every cycle.
     */
    private int handleAVLSend() {
    	    	  	
    	int sendResult = SENDRESULT_IDLE;
                            
        if (AVLDataStorage.getCount() > 0)        	
        {
                        	sendFeedback(4, "Sending AVL data");	                                                
                		
                        	boolean demo = TPMGlobals.isDemo();
                            
                            HttpTPMResults results = new HttpTPMResults();
                            
                        	if (HttpAVLStorage.uploadAVLStorage(results, demo))
                        	{
                        		sendResult = SENDRESULT_SUCCESS;
                                sendFeedback(1, "AVL data sent");	                                                
                        	}
                        	else
                        	{
                        		sendResult = SENDRESULT_ERROR;
                        	}
        }
        
        // Storage is saved whenever it is dirty, whether or not anything was sent.
        if (AVLDataStorage.isDirty())
		{
			AVLDataStorage.save();
		}

        return sendResult;
    }
	
    // *************************************************************************
    // ************************************************************************* Autonomous points collector sending part 
    // *************************************************************************

    private int checkHandleAPSend()
    {
    	int sendResult = SENDRESULT_IDLE;
    	    	
		try {
			
			// Send accumulated AP files
			
            if (m_lastAPSend == null) { m_lastAPSend = new DTDateTime().getDateOffsetByDays(-1); }

            // Fixed interval; only a SUCCESS moves m_lastAPSend, so failures are retried on the
            // next allowed cycle.
            int itv = 30; // AP send interval, seconds
            
            int secsToSend = DTUtils.getSecondsLeft(m_lastAPSend, itv);
            
            if (secsToSend <= 0)
            {
            	sendResult = handleAPSend();
            	
            	if (sendResult == SENDRESULT_SUCCESS)
            		m_lastAPSend = new DTDateTime();
            }
            
		} catch (Exception ex) {
			SysLog.add(ex, "checkHandleAPSend");
		}
		
		return sendResult;
    }
    
    /**
     * Sends at most one file per call, the first one listed.
     */
    private int handleAPSend() 
    {
    	int sendResult = SENDRESULT_IDLE;
    	
		try {
            
            Vector<String> fileNames = APDataStorage.listFiles();            
            
            if ((fileNames != null) && (fileNames.size() > 0))
            {
                // Pull the first available file to send
                String fileName = fileNames.firstElement();
                APDataFile file = APDataStorage.get(fileName);
                
                if (file != null)
                {
                	sendFeedback(4, "Sending " + fileName);
                
	                {
	                    long bsID = BTConfig.getPhoneID();
	                    
	                    HttpPointsCollector pc = new HttpPointsCollector(this);
	                    // This thread is passed as the collector's feedback sink, together with
	                    // the phone ID and the network conditions provider; a result of 0 means
	                    // success.
	                    int postResult = pc.postData(fileName, file.getData(), bsID, TPMGlobals.getNetworkConditionsProvider());
	                    
	                    if (postResult == 0)
	                    {	
	                    	sendResult = SENDRESULT_SUCCESS;
	                    	
	                        // Count the file as sent and delete it from the phone
							APDataStorage.incSentFilesCount(fileName);	                            
	                        // The file is deleted only after a successful post, so a failed file
	                        // stays first in the list and is retried.
	                        APDataStorage.del(file.getFileName());
	                    			                        
	                        sendFeedback(4, "Sent " + fileName);
	                    }
	                    else 
	                    {
	                    	sendResult = SENDRESULT_ERROR; 
	                    	
	                    	sendFeedback(3, "AP send error: " + postResult);
	                    }
	                }
                }
            } 

		} catch (Exception ex) {
			SysLog.add(ex, "handleAPSend");
			// An exception is reported as type 3 feedback, but the result stays IDLE, so it is not
			// counted as an error.
			sendFeedback(3, "Send error: " + ex.getMessage());
		}
		
		return sendResult;
    }
	

    // *************************************************************************
    // ************************************************************************* Get fleet
    // *************************************************************************
    
    private int checkHandleFleetRequest(final long cycleCounter)
    {
    	int sendResult = SENDRESULT_IDLE;
    	
    	int interval = Config.getInstance().Shell.getFleetRefreshInterval();
    	if (interval > 0)
    	{
	    	// The cycle filter limits even the time check to every 20th cycle, and the interval is
	    	// then compared in whole minutes.
	    	if (cycleCounter % 20 == 0)
	    	{
	    		DTTimeSpan ts = new DTTimeSpan(m_lastFleetRequest);
	    		if (ts.getTotalMinutes() >= interval)
	    		{	    		
			    	try {
			    		// Refresh fleet now
			    		sendFeedback(4, "Refreshing company fleet");
			    		// Stamped before the request, so a failed refresh also waits a full
			    		// interval before the next try.
			    		m_lastFleetRequest = new DTDateTime();
			    		    	    			    	
			    		HttpTPMResults results = new HttpTPMResults();				
			    		String groupID = "0";
			    		Vector<Tractor> vehicles = HttpTPMSend.requestFleet(results, groupID);
			    		
			    		// Success needs response code 0 and a non-empty list. Anything else counts
			    		// as ERROR and leaves the current fleet untouched.
			    		if ((results.getResponseCode() == 0) && (vehicles != null) && (vehicles.size() > 0))
			    		{
			    			sendResult = SENDRESULT_SUCCESS;
			    			
			    			// Set fleet
			    			Fleet.getInstance().clear();
			    			// The old fleet is cleared first, so the loaded list replaces it
			    			// rather than adding to it.
			    			Fleet.getInstance().add(vehicles);
			    			
			    			// Reassign the linked RT address after the fleet reload
			    			TPMGlobals.getLinkedRT().setRTAddress(TPMGlobals.getLinkedRT().getRTAddress());
			    		}	    		
			    		else
			    			sendResult = SENDRESULT_ERROR;
			    		
			    	} catch (Exception ex) {
			    		SysLog.add(ex, "checkHandleFleetRequest");		
			    	}
	    		}
	    	}
    	}
    	
    	return sendResult;
    }
	// ****************************************************************************************************************************************
	//										GeoTag remarks section
	// 												RemarkAndLog objects are queued
	// 												and each cycle a single geotag is attempted
	// ****************************************************************************************************************************************
	
	public void addRemarkWithGeoTag(EventsLog eventsLog, MEvRemark evt)
	{
		// Remarks with a null event or a null log are dropped silently.
		if ((evt != null) && (eventsLog != null))
		{
			try {
				RemarkAndLog ral = new RemarkAndLog(eventsLog, evt);				
				addRemarkForGeoTagging(ral);
			} catch (Exception ex) {
				SysLog.add(ex, "addRemarkWithGeoTag");
			}
		}
	}

	private void addRemarkForGeoTagging(RemarkAndLog ral)
	{
		synchronized (m_remarksForGeoTagging)
		{
			if (m_remarksForGeoTagging != null) {
				m_remarksForGeoTagging.addElement(ral);
				// Setting the flag shortens the current or next pause, so the geotag is tried
				// sooner.
				m_connectionRequested = true;
			}
		}
	}
	
	/**
	 * Reads the size without the lock; Vector's size method is synchronized on its own.
	 */
	public boolean hasRemarksWaitingForGeoTagging() { return (m_remarksForGeoTagging != null) ? m_remarksForGeoTagging.size() > 0 : false; }
	
	/**
	 * Removes and returns the oldest queued remark, first in first out, or null when the queue is
	 * empty.
	 */
	private RemarkAndLog fetchFirstRemarkForGeoTagging()
	{
		RemarkAndLog ret = null;
		
		if (m_remarksForGeoTagging != null)
		{
			synchronized (m_remarksForGeoTagging)
			{
				try {
					if (m_remarksForGeoTagging.size() > 0)
					{
						ret = m_remarksForGeoTagging.firstElement();										
						m_remarksForGeoTagging.removeElementAt(0);
					}
				} catch (Exception ex) {
					SysLog.add(ex, "fetchFirstRemarkForGeoTagging");
				}
			}
		}
		
		return ret;
	}

	/**
	 * Handles one remark per call, and a fetched remark is never put back in the queue.
	 */
	private int checkHandleGeoTags(boolean canUseNetwork)
	{
    	int sendResult = SENDRESULT_IDLE;
    	
    	try {
    		
			if ((m_remarksForGeoTagging != null) && (m_remarksForGeoTagging.size() > 0))
			{
				RemarkAndLog ral = fetchFirstRemarkForGeoTagging();
				
				if (ral != null)
				{
					// Starts empty, so a remark handled without the network, or after a failed
					// lookup, is logged with an empty location.
					String geoTag = "";					
					MEvRemark evt = ral.Remark;
					
					try {
						if (canUseNetwork)
						{
							try {
							 float lat = evt.getLat();
							 float lon = evt.getLon();
							 
							 // Coordinates close to zero get "N/A" with no request, and the result
							 // stays IDLE.
							 if (GenUtils.isSimilar(lat, 0.) && (GenUtils.isSimilar(lon, 0.)))
							 {
								 geoTag = "N/A";
							 }
							 else
							 {					 
								 HttpTPMResults results = new HttpTPMResults();
								 
								 geoTag = HttpTPMSend.requestGeoTag(results, lat, lon, evt.getDriverID());
								
								 if (results.getResponseCode() == 0)
								 	sendResult = SENDRESULT_SUCCESS;
								 else
									 sendResult = SENDRESULT_ERROR;
							 }
							 
							} catch (Exception ex) {
								SysLog.add(ex, "checkHandleGeoTags.1");
							}
						}
					} finally {
						
						// The finally block makes sure that a dequeued remark always reaches its
						// log, even when the lookup throws.
						evt.setLocation(geoTag);					
						ral.Log.addEvent(evt, true, true);
					}					
				}
			}
			
		} catch (Exception ex) {
			SysLog.add(ex, "checkHandleGeoTags.2");
		}

    	return sendResult;
	}
			
	/**
	 * Pairs a remark with the events log it must be added to once its location is set.
	 */
	private class RemarkAndLog
	{
		public EventsLog Log;
		public MEvRemark Remark;
	
		public RemarkAndLog(EventsLog log, MEvRemark evt)
		{
			Log = log;
			Remark = evt;
		}
	}
	
	private void checkSwitchURL()
	{
		try {
			int interval = Config.getInstance().Shell.getURLSwitchInterval();
			
			// Intervals are in minutes and must be above 1; a switch needs strictly more time than
			// the interval. For example, with 30, a switch happens after 31 minutes.
			if (interval > 1)
			{
				if (m_lastURLSwitch == null) {
					m_lastURLSwitch = new DTDateTime();
				}
				else
				{
    				DTTimeSpan ts = new DTTimeSpan(m_lastURLSwitch);
    				                							
    				if (ts.getTotalMinutes() > interval)
    				{
    					HttpSettings.useNextSendURL();
    					m_lastURLSwitch = new DTDateTime();
    				}
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "checkSwitchURL");
			// After an exception the timer is reset, so the next try waits a full interval.
			m_lastURLSwitch = new DTDateTime();
		}
		
		try {
			// The UDP URL rotates on its own interval, using the same rules as the send URL above.
			int interval = Config.getInstance().Shell.getUDPSwitchInterval();
			
			if (interval > 1)
			{
				if (m_lastUDPSwitch == null) {
					m_lastUDPSwitch = new DTDateTime();
				}
				else
				{
    				DTTimeSpan ts = new DTTimeSpan(m_lastUDPSwitch);
    				                							
    				if (ts.getTotalMinutes() > interval)
    				{
    					HttpSettings.useNextUdpUrl();
    					m_lastUDPSwitch = new DTDateTime();
    				}
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "checkSwitchURL");
			m_lastUDPSwitch = new DTDateTime();
		}
		
		
	}	

	private void checkMemoryMaintenance()
	{
		try {
				// System.gc is called at most once per interval of minutes, and 0 or less turns it
				// off.
				int interval = Config.getInstance().Shell.getMemoryMaintenance();
				
				if (interval > 0)
				{
				if (m_lastMemoryMaintenance == null) {
				m_lastMemoryMaintenance = new DTDateTime();
				}
				else
				{
				DTTimeSpan ts = new DTTimeSpan(m_lastMemoryMaintenance);
				                							
				if (ts.getTotalMinutes() > interval)
				{
				m_lastMemoryMaintenance = new DTDateTime();
				System.gc();
				}
				}
				}
				} catch (Exception ex) {
				SysLog.add(ex, "checkMemoryMaintenance");
				m_lastMemoryMaintenance = new DTDateTime();
				}
		
	}	
	
	private void checkSendSyslog()
	{
		try {
				int minLines = Config.getInstance().Shell.getSendSysLogOnLines();
				
				// A threshold of 8 or less turns this off. For example, with 50 the log is sent at
				// 51 lines and then cleared, so it builds up again from empty.
				if ((minLines > 8) && (SysLog.size() > minLines))
				{
					SysLogUtils.sendSysLog(true, false);
					SysLog.clear();
				}
			} catch (Exception ex) {
				SysLog.add(ex, "checkSendSyslog");
				m_lastMemoryMaintenance = new DTDateTime();
			}
	}	
}

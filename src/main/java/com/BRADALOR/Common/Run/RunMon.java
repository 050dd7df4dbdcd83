/*
 * A supervisor thread that creates the network and bluetooth dispatch threads when it starts, then
 * every 15 seconds sends an alive notice to the feedback sink and checks each dispatcher's
 * last-alive timestamp, read from TPMGlobals, against its configured timeout. A dispatcher that
 * has been quiet too long is stopped and replaced by a new instance, and its timestamp is reset.
 * Dispatchers are handed this object as their sink, and onFeedback relays any call to whichever
 * sink is currently set. Other code reaches the dispatchers only through the forwarding methods at
 * the end, which do nothing while a dispatcher is absent.
 */
package com.BRADALOR.Common.Run;

import android.util.Log;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RunMon extends Thread implements iFeedbackSink {

	private static final String TAG = "RunMon";
	/**
	 * Text sent with feedback type 6 on each monitor cycle; it is a mutable static, so a change
	 * affects every instance.
	 */
	public static String COM_RUNMON_ALIVE = "RunMon alive";

	// --------------------------------------------------------------------------------

	/*
	 * Monitor thread: every 15 seconds it sends an "alive" message to the
	 * feedback sink, then tests whether the network and bluetooth dispatch
	 * threads are still alive. If one has been inactive longer than its
	 * configured timeout, it is stopped and restarted.
	 */

	// --------------------------------------------------------------------------------

	private NetDispatchThread m_netDispatchThread = null;
	private BtDispatchThread m_btDispatchThread = null;
	/**
	 * Set by run and cleared by stopRunning; the loop reads it only at the top of each cycle and
	 * again after the pause.
	 */
	private boolean m_canRun = false;
	private iFeedbackSink m_feedbackSink = null;
	
	/**
	 * Pushes the new sink to any dispatcher already present; dispatchers created later get this
	 * object instead and reach the sink through onFeedback.
	 */
	public void setFeedbackListener(iFeedbackSink value){
		m_feedbackSink = null;
		m_feedbackSink = value;
		if (m_btDispatchThread != null)
			m_btDispatchThread.setFeedbackListener(value);
		if (m_netDispatchThread != null)
			m_netDispatchThread.setFeedbackListener(value);
	}

	/**
	 * The name carries the current millisecond time so instances can be told apart; dispatchers
	 * are created in run, not here.
	 */
	public RunMon(iFeedbackSink feedbackSink) {
		super("RunMon_" + System.currentTimeMillis());
		m_canRun = false;
		m_feedbackSink = feedbackSink;
	}

	// --------------------------------------------------------------------------------

	public void run() {
		m_canRun = true;
		if (m_netDispatchThread == null){
			Log.v(TAG, "RunMon - init Net dispatcher thread ... ");
			restartNetDispatchThread();
		}
		
		if (m_btDispatchThread == null){
			Log.v(TAG, "RunMon - init BT dispatcher thread ... ");
			restartBtDispatchThread();
		}

		while (m_canRun) {
			// The pause comes first, so the first check happens 15 seconds after start.
			GenUtils.pause(1000 * 15);
			Log.v(TAG, "RunMon check every 15 sec ... ");
			
			try {
				sendFeedback(6, COM_RUNMON_ALIVE);
				// stopRunning may have been called during the pause; after it, one more alive
				// message can still go out, but this check keeps a timed-out dispatcher from being
				// restarted after it was stopped.
				if (m_canRun){
					testDispatchThreads();
				}
			} catch (Exception ex) {
				// Exceptions are logged and the loop goes on, so one failed check does not end
				// monitoring.
				SysLog.add(ex, "RunMon loop");
			}
		}
	}

	// --------------------------------------------------------------------------------

	public void stopRunning() {
		// The flag is cleared before the dispatchers are stopped so the loop will not restart
		// them; this thread itself exits only after its current pause.
		m_canRun = false;
		stopNetDispatchThread();
		stopBtDispatchThread();
	}

	// --------------------------------------------------------------------------------
	
	private void testDispatchThreads(){
		// Network thread
		try {
			int netTimeout = Config.getInstance().Shell.getNetThreadTimeoutSecs();
			// A timeout of zero or less turns off the check for this dispatcher.
			if (netTimeout > 0) {
				DTDateTime lastAlive = TPMGlobals.getNetDispatchAliveTimestamp();
				DTDateTime now = new DTDateTime();
				DTTimeSpan ts = new DTTimeSpan(now, lastAlive);
				// The test is strictly greater: with a timeout of 120, a dispatcher last marked
				// alive 125 seconds ago is restarted, one marked 120 seconds ago is not.
				if (ts.getTotalSeconds() > netTimeout) {
					// - if timeout elapsed, restart net dispatch thread
					TPMGlobals.setNetDispatchAliveTimestamp(now);
					String restartMessage = "Net DT " + TPMGlobals.getNetDispatchThreadID() + 
							" restarted on step " + TPMGlobals.getNetDispatchThreadStep();
					sendFeedback(4, restartMessage);
					SysLog.add(4, restartMessage);
					restartNetDispatchThread();
					Log.v(TAG, restartMessage);
				}
			}
		} catch (Exception ex) {
			// Each dispatcher has its own try block, so a failure in the network check does not
			// skip the bluetooth check.
			SysLog.add(ex, "testDispatchThreads Net");
		}
		
		// Bt thread
		try {
			int btTimeout = Config.getInstance().Shell.getBtThreadTimeoutSecs();
			if (btTimeout > 0) {
				DTDateTime lastAlive = TPMGlobals.getBtDispatchAliveTimestamp();
				DTDateTime now = new DTDateTime();
				DTTimeSpan ts = new DTTimeSpan(now, lastAlive);
				if (ts.getTotalSeconds() > btTimeout) {
					// - if timeout elapsed, switch bluetooth off and restart bt dispatch thread
					BTConfig.switchBluetooth(false);
					TPMGlobals.setBtDispatchAliveTimestamp(now);
					String restartMessage = "Bt DT " + TPMGlobals.getBtDispatchThreadID() + 
							" restarted on step " + TPMGlobals.getBtDispatchThreadStep();
					sendFeedback(4, restartMessage);
					SysLog.add(4, restartMessage);
					restartBtDispatchThread();
					Log.v(TAG, restartMessage);
				}
			}
		} catch (Exception ex) {
			SysLog.add(ex, "testDispatchThreads Bt");
		}
	}

	// --------------------------------------------------------------------------------

	private void stopNetDispatchThread(){
		try {
			if (m_netDispatchThread != null) {
				m_netDispatchThread.stopRunning();
				m_netDispatchThread = null;
			}			
		} catch (Exception ex) {
			SysLog.add(ex, "stopNetDispatchThread");
		}
		finally{
			// The field is cleared even if stopRunning throws, so the following restart always
			// builds a fresh instance; the old thread is not joined.
			m_netDispatchThread = null;
		}
	}

	private void stopBtDispatchThread(){
		try {
			if (m_btDispatchThread != null) {
				m_btDispatchThread.stopRunning();
				m_btDispatchThread = null;
			}			
		} catch (Exception ex) {
			SysLog.add(ex, "stopBtDispatchThread");
		}
		finally{
			m_btDispatchThread = null;
		}
	}

	/**
	 * If the constructor throws, the field stays null and the forwarding methods become no-ops
	 * until the next restart.
	 */
	private void restartNetDispatchThread(){
		// Prepare to destroy stuck threads
		stopNetDispatchThread();
		
		// Start new threads
		try {
			m_netDispatchThread = new NetDispatchThread(this);
			m_netDispatchThread.start();
		} catch (Exception ex) {
			SysLog.add(ex, "restartNetDispatchThread");
		}
	}

	private void restartBtDispatchThread(){
		// Prepare to destroy stuck threads
		stopBtDispatchThread();
		
		// Start new threads
		try {
			m_btDispatchThread = new BtDispatchThread(this);
			m_btDispatchThread.start();
		} catch (Exception ex) {
			SysLog.add(ex, "restartBtDispatchThread");
		}
	}
	
	// --------------------------------------------------------------------------------

	private void sendFeedback(int type, String text){
		// Always reports success with no data, and does nothing when no sink is set.
		if (m_feedbackSink != null){
			m_feedbackSink.onFeedback(type, text, true, null);
		}
	}
	
    // --------------------------------------------------------------------------------
    
    public int onFeedback(int feedbackType, String strFeedback, boolean success, Object data){
    	// Returns 0 without a sink, otherwise the sink's own result.
    	int ret = 0;
		if (m_feedbackSink!=null){
			ret = m_feedbackSink.onFeedback(feedbackType, strFeedback, success, data);
		}
		return ret;
    }

	// --------------------------------------------------------------------------------

	public void pauseBluetooth(int bluetoothTimeoutSecs){
		// Like the next two methods, this is silently dropped before run has created the
		// dispatcher or while it is null after a stop.
		if (m_btDispatchThread != null) m_btDispatchThread.pauseBluetooth(bluetoothTimeoutSecs);
	}
	
    public void downloadAPDataASAP(){
    	if (m_btDispatchThread != null) m_btDispatchThread.downloadAPDataASAP();
    }

    public void downloadAVLDataASAP(){
    	if (m_btDispatchThread != null) m_btDispatchThread.downloadAVLDataASAP();
    }
    
	public void addRemarkWithGeoTag(EventsLog eventsLog, MEvRemark evt){
		try {
			// The remark is passed on only when the event, the log and the network dispatcher are
			// all present; failures are logged, not thrown.
			if (evt != null && eventsLog != null && m_netDispatchThread != null)
				m_netDispatchThread.addRemarkWithGeoTag(eventsLog, evt);
		} catch (Exception e) {
			SysLog.add(e, "RunMon.addRemarkWithGeoTag");
		}
	}
	
	public boolean hasRemarksWaitingForGeoTagging(){
		// Reports false when there is no network dispatcher.
		return (m_netDispatchThread != null) ? m_netDispatchThread.hasRemarksWaitingForGeoTagging() : false;
	}

}

/*
 * Before logout outside demo mode, keeps starting background sends of stored events for up to 60
 * seconds while events or remarks awaiting geotagging remain, then queues a LOGOUT or LOGOUTFAILED
 * ping. Each send runs on its own thread started by sendPendingEvents only when EventsHttpUtils
 * reports no send in progress. The wait loop polls once a second and publishes retry and
 * elapsed-time messages. On completion the feedback always gets true plus the results of the last
 * finished send.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

//========================================================================
public class LogoutClearanceWaitWorker extends AsyncTask<String,String,Void>
{
	public final static String COM_LOGOUTCLEARED = "LogoutCleared";
	
	// data members
	private final int MAX_LOGOUT_WAIT_SECS = 60;
	private EventsLog m_mevLog;
	private int m_numOfRetries;
	private HttpTPMResults m_lastSendResults;
	private BaseFeedback m_feedback;
	
	public LogoutClearanceWaitWorker(BaseFeedback feedback)
	{
		// The events log is taken once at construction and used for the closing ping.
		m_mevLog = TPMGlobals.getEventsLog(); 
		m_numOfRetries = 0;
		m_lastSendResults = null;
		m_feedback = feedback;
	}
	
	@Override
	protected Void doInBackground(String... params)
	{
		try
		{
			// In demo mode nothing is sent and no ping is queued, yet onPostExecute still reports
			// success.
			if(!TPMGlobals.isDemo())
			{
				/*
				 * we will try to send all pending events while we have time.
				 */
				int eventCount = EventsStorage.getInstance().getRecordsCount(1);
				boolean remarksExist = TPMGlobals.getRunMon().hasRemarksWaitingForGeoTagging();
				// With nothing pending the wait is skipped and the worker goes straight to the
				// ping.
				if(eventCount>0||remarksExist)
				{
					// first try was trigger.
					sendPendingEvents();
					
					// reset wait 
					DTDateTime dtStart = new DTDateTime();
					// Elapsed time starts at zero and is recomputed from dtStart after each one
					// second pause, so the loop ends once nothing is pending or about sixty passes
					// have run.
					DTTimeSpan elapsedTime = new DTTimeSpan();
					while((eventCount>0||remarksExist)&&elapsedTime.getTotalSeconds()<MAX_LOGOUT_WAIT_SECS)
					{
						// if we do not have an active sender, retry
						if(!EventsHttpUtils.getInstance().isSending())
						{
							// notify screen that we are retrying
							publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_logout_clearance_retrying)});
							// A retry counts only when no sender is active; a send still running
							// is left to finish.
							m_numOfRetries++;
							sendPendingEvents();
						}
						
						// notify screen of elapsed time
						publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_logout_clearance__elapsed_time, elapsedTime.getTotalSeconds()+1)});
						
						// wait a little and reenter loop
						GenUtils.pause(1000);
						
						// recalculate wait states 
						eventCount = EventsStorage.getInstance().getRecordsCount(1);
						remarksExist = TPMGlobals.getRunMon().hasRemarksWaitingForGeoTagging();
						// The message shows total seconds plus one, so the first pass reads 1.
						elapsedTime = new DTTimeSpan(new DTDateTime(), dtStart);
					}
				}
				
				// add LOGOUT (success or failed) ping to the list of events
				try
				{
					// Only stored events decide the ping: zero left gives LOGOUT, any left gives
					// LOGOUTFAILED, whatever the remarks state.
					eventCount = EventsStorage.getInstance().getRecordsCount(1);
					if(eventCount<=0)
						HttpTPMSend.backgroundCustomPING("LOGOUT", "", m_mevLog, 0);
					else
						HttpTPMSend.backgroundCustomPING("LOGOUTFAILED", "", m_mevLog, 0);
				}
				catch(Exception ex)
				{
					// A ping failure is logged here without ending the worker.
					SysLog.add(ex, "Logout");
				}
			}
		}
		catch(Exception ex)
		{
			SysLog.add(ex, "LogoutClearanceWaitWorker");
		}
		
		return null;
	}
	
	private void sendPendingEvents()
	{
		try
		{
			// This check keeps a second sender thread from starting while one is running.
			if(!EventsHttpUtils.getInstance().isSending())
			{
				Thread sender = new Thread(new Runnable(){
					@Override
					public void run() 
					{
						HttpTPMResults results = new HttpTPMResults();
						EventsHttpUtils.getInstance().sendPendingEvents(results, 0);
						// Results are stored only after the send returns, so onPostExecute may
						// still pass null if no send finished.
						m_lastSendResults = results;
					}
				});
				
				sender.start();
			}
		}
		catch(Exception ex)
		{
			SysLog.add(ex, "HOS.sendPendingEvents");
		}
	}

	/**
	 * The first send before the loop is not counted, only the sends the loop restarts.
	 */
	public int getNumOfRetries()
	{
		return (m_numOfRetries);
	}
	
	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
        if(values!=null && values.length>0)
        {
        	final String exp = values[0];
        	m_feedback.updateScreen(exp, "", "");
        }
	}
	
	@Override
	protected void onPostExecute(Void p)
	{
		super.onPostExecute(p);
		m_feedback.onFeedback(6, COM_LOGOUTCLEARED, true, m_lastSendResults);
	}
}

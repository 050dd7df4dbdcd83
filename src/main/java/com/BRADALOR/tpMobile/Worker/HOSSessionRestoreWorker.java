package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class HOSSessionRestoreWorker  extends AsyncTask<String,String,Void>
{
	// notification events
	public static final String COM_RESTORED = "COM_RESTORED";
	
	// data members
	private EventsLog m_mevLog = null;
	private BaseFeedback m_feedback;
	private boolean m_result = false;
	
	public HOSSessionRestoreWorker(BaseFeedback feedback, EventsLog mevLog)
	{
		m_feedback = feedback;
		m_mevLog = mevLog;
	}
	
	@Override
	protected Void doInBackground(String...params)
	{
		try
		{
			// Progress strings are delivered one at a time to the screen through onProgressUpdate.
			publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_state)});
			
			// read the restore HOS info file
			DriverSessionState.getInstance().restore();
			
			// if we got a valid session state, restore it - the time when it was
			// saved is not checked, so the session continues as if no log out was done
			if(!DriverSessionState.getInstance().isLoggedIn()||!StrUtils.hasContent(DriverSessionState.getInstance().getDriverID())||!StrUtils.hasContent(DriverSessionState.getInstance().getDriverName()))
			{
				// Nothing is restored unless the saved state is logged in and has both a driver ID
				// and name; the result then stays false.
				publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_session_restore_no_session_to_restore)});
			}
			else
			{
				// set the driver
				TPMGlobals.setDriverID(DriverSessionState.getInstance().getDriverID());
				TPMGlobals.setDriverName(DriverSessionState.getInstance().getDriverName());
				
				// initialize and load all events from file storage
				EventsStorage.getInstance().initialize(); 
				publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_events)});
				EventsStorage.getInstance().loadAllEvents(m_mevLog);
				
				// read the Trip and Stops from the last saved state...
				publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_trip_schedule)});
				TPMGlobals.Trip.restoreConfig();
				TPMGlobals.Trip.restoreStops();
				
				// read the saved SMSs
				publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_session_restore_restoring_messages)});
				TPMGlobals.SmsLog.restore();
				
				// notify server of HOS Restart
				publishProgress(new String[]{TPMobileApp.getContext().getString(R.string.hos_session_restore_sending_ping)});
				HttpTPMSend.backgroundCustomPING("HOSRESTART", "", m_mevLog, 0);
				
				// all good
				m_result = true;
			}
		}
		catch(Exception ex)
		{
			SysLog.add(ex, "ModuleRestoreWorker");
		}
		
		return null;
	}
	
	@Override
    protected void onProgressUpdate(String... values) 
	{
        super.onProgressUpdate(values);
        // Only single-message updates are shown.
        if (values.length == 1) 
        {
        	final String message = values[0];
        	m_feedback.updateScreen(message, null, null);
        }
	}
	
	@Override
	protected void onPostExecute(Void p)
	{
		super.onPostExecute(p);
		m_feedback.onFeedback(6, COM_RESTORED, m_result, null);
	}
}

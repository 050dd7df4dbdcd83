/*
 * Runs the driver-login startup for the Keypad and returns control to the caller when done.
 * onCreate shows a wait screen, reads the driver id, name, module list and new-start flag from the
 * intent, and calls startModule. From there a chain of background workers runs in a fixed order:
 * company details, then the trip schedule if that feature is active, then short messages if that
 * feature is active. Each worker reports through m_driverlink_feedback, whose handler starts the
 * next step, so only one request is in flight at a time. The chain ends either in showScreen,
 * which creates a login event and sets the success result, or in quitLoginWithError.
 */
package com.BRADALOR.tpMobile.Keypad;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Codrivers;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.iModule;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Keypad.KeypadState;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;
import com.BRADALOR.tpMobile.Worker.RetrieveCompanyDetailsWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveSMSWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  This activity is the start entry of the Keypad as run by the Driverlink.
 *  It is started with the id/name of the driver that has logged in.
 *  Once it performs all of its required startup/login stuff, it will perform a
 *    setResult() and finish() to return control back to the caller.
 */
public class StartDriverLinkActivity extends BaseTPMobileActivity implements iModule
{
	private static final String LOG_TAG = "StartActivity";
	
	/**
	 * Wait-screen views, bound in initWaitView; the feedback's updateScreen null-checks the two
	 * text views before writing to them.
	 */
	protected TextView	m_waitTitleTxt;
	protected TextView 	m_waitMsgTxt;
	protected ImageView m_waitIconImg;
	
	/**
	 * Saved by startModule so that later feedback handlers, which receive no driver arguments, can
	 * pass the id on to the next request and to events.
	 */
	protected String 	m_driverID = "";
	protected String 	m_driverName = "";	
	
	/**
	 * Shared events log taken from TPMGlobals in onCreate; showScreen writes the login event to it
	 * and the trip-schedule step writes the ACK event.
	 */
	protected EventsLog m_mevLog = null;
	
	// Receives the results of the startup requests and the wait screen updates.
	private BaseFeedback m_driverlink_feedback = new BaseFeedback()
	{
		@Override
		public int onFeedback(int type, String message, boolean success, Object object)
		{
			// Always returns 0, whether or not the feedback matched a tag.
			int ret = 0;
			
			// Only feedback type 6 is routed. The message tag picks the step handler, and any
			// other type or tag is ignored, which leaves the chain waiting.
			if (type == 6)
			{
				if (message.equals("COM_COMPANY"))
					StartDriverLinkActivity.this.processCompanyFeedback(success, object);
				else if (message.equals("COM_TRIP_SCHEDULE"))
					StartDriverLinkActivity.this.processTripScheduleLoadedFeedback(success, object);
				else if (message.equals("COM_SMS"))
					StartDriverLinkActivity.this.processSMSLoadedFeedback(success, object);
			}
			
			return ret;
		}
		
		@Override
		public void updateScreen(String msg, String exp, String title)
		{
			// Joins msg and exp with a newline only when both are non-empty. For example, msg "A"
			// with exp "B" gives "A\nB", while an empty msg with exp "B" gives just "B".
			StringBuilder str = new StringBuilder();
			
			if (!StrUtils.isEmpty(msg))
				str.append(msg);
			
			if (!StrUtils.isEmpty(exp))
			{
				if (!StrUtils.isEmpty(msg))
					str.append("\n");
				str.append(exp);
			}
			
			if (StartDriverLinkActivity.this.m_waitMsgTxt != null)
				StartDriverLinkActivity.this.m_waitMsgTxt.setText(str);
			
			// The title is replaced only when a non-empty one is given; otherwise the previous
			// title stays.
			if (StartDriverLinkActivity.this.m_waitTitleTxt != null && !StrUtils.isEmpty(title))
				StartDriverLinkActivity.this.m_waitTitleTxt.setText(title);
		}
	};
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// Set before any request starts so that onKeyDown swallows BACK for the whole startup;
		// showScreen clears it.
		isInWaitView = true;

		// Retrieve the Log.
	    m_mevLog = TPMGlobals.getEventsLog();
	    
	    // First show that we are waiting for the login to finish
		initWaitView();
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		var driverId = bundle.getString("EXTRA_LOGIN_DRIVERID");
		var driverName = bundle.getString("EXTRA_LOGIN_DRIVERNAME");
		var cmodules = bundle.getStringArrayList("EXTRA_LOGIN_MODULES");
		var newStart = bundle.getBoolean("EXTRA_LOGIN_NEWSTART");
		
		Log.v(LOG_TAG, "driver link start module length: " + cmodules.size());
		// Copies the list into a Vector because startModule takes a Vector.
		var modules = new Vector<String>();
		for (var i = 0; i < cmodules.size(); i++)
		{
			var m = cmodules.get(i);
			modules.add(m);
		}
		
		Log.v(LOG_TAG, "driver id: " + driverId);
		Log.v(LOG_TAG, "driver name: " + driverName);

		// Start the processes that will get the required details from the Server Module.
		startModule(driverId, driverName, modules, m_mevLog, newStart);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Very important to call super:
		AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
		waitAnim.start();

		super.onWindowFocusChanged( hasFocus );
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// For request code 2002002, the same code is passed on as the result, with an intent
		// naming ShellActivity. Any other request code finishes without setting a result.
		if (requestCode == 2002002)
		{
			Intent intent = new Intent(this, ShellActivity.class);
			setResult(2002002, intent);
		}
		
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  
	{
		Log.v(LOG_TAG, "key code: " + keyCode);
	
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_BACK:
				
				// Returning false here keeps super.onKeyDown from handling BACK, so the activity
				// cannot be closed mid-startup. Every other key falls through to the default
				// handling.
				if (isInWaitView)
				{
					// The BACK key is ignored while the wait view is showing.
					return false;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}
		
	private void initWaitView()
	{
		// Must run before the findViewById calls below, or they find no views.
		setContentView(R.layout.wait);
		
		m_waitIconImg = (ImageView)findViewById(R.id.wait_icon_img);
		m_waitTitleTxt = (TextView)findViewById(R.id.wait_title_txt);
		m_waitMsgTxt = (TextView)findViewById(R.id.wait_msg_txt);

		m_waitTitleTxt.setText( this.getString(R.string.login_title_txt) );
		m_waitMsgTxt.setText(this.getString(R.string.driverlink_start_wait_msg));
		
        m_waitIconImg.setBackgroundResource(R.anim.rotation);
        
		// Enable dithering on the gradient overlay background, if the layout has one.
		View overlay = (View) this.findViewById( R.id.gradient_overlay ); 
		if (overlay != null)
			overlay.getBackground().setDither( true );
	}
	
	
	
	/*---------------------------------------------
	 						PROCESS STARTUP
	-----------------------------------------------*/	
	
	@Override
	public void startModule(String driverID, String driverName, Vector<String> modules, EventsLog mevLog, boolean newStart)
	{
		Log.v(LOG_TAG, "start");
		
		// Save these for later. Some methods need us to be able to refer to them 
		m_driverID = driverID;
		m_driverName = driverName;

		// Only continue if the LinkedRT is locked in the shell; otherwise quit with an error.
		if (TPMGlobals.getLinkedRT().isRTLockedInShell())
		{
			// Store the Modules for this session.
			TPMGlobals.applyConfiguration( modules );
			
			// Remove as a Codriver if activated.
			Codrivers.getInstance().removeCodriver();
			
			// Both branches end in startNewSession. The restart branch differs only in first
			// logging "Keypad restart" to SysLog.
			if (newStart)
			{
				this.startNewSession(driverID, driverName);
			}
			else
				this.tryRestorePreviousSession();
		}
		else
		{
			this.quitLoginWithError( this.getString(R.string.driverlink_start_lock_vehicle_msg) );
		}
	}
	
	/**
	 * These iModule members do nothing here; the startup results arrive through
	 * m_driverlink_feedback instead.
	 */
	@Override
	public int onFeedback(int type, String message, boolean success, Object object)
	{
		return 0;
	}
	
	@Override
	public void tick(int interval)
	{
	}
	
	
	private void tryRestorePreviousSession()
	{
		Log.v(LOG_TAG, "tryRestorePreviousSession");
		
		SysLog.add(1, "Keypad restart");
		
		this.startNewSession(m_driverID, m_driverName);
	}
	
	private void startNewSession(String driverID, String driverName)
	{
		Log.v(LOG_TAG, "startNewSession");
		
		SysLog.add(1, "Keypad new start");
		
		// Clear the Keypad State and Trip data incase this 
		//   is a login after having logged out.
		KeypadState.getInstance().clear();
		TPMGlobals.Trip.clear();
		
		// Remove all the SMS's.
		TPMGlobals.SmsLog.removeAll();
		RecStoreUtils.deleteRecordstore("TripStops");
		RecStoreUtils.deleteRecordstore("ShortMessages");
		
		TPMGlobals.setDriverID(driverID);
		TPMGlobals.setDriverName(driverName);
		KeypadState.getInstance().setDriverID(driverID);
		KeypadState.getInstance().setDriverName(driverName);
		
		// A failure while clearing the event stores is only logged. initialize() still runs and
		// startup continues.
		try
		{
			EventsStorage.getInstance().clearStores();
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "startNewSession()");
		}
		
		EventsStorage.getInstance().initialize();
		
		// Reads back the id just stored in KeypadState, which equals driverID.
		retrieveCompanyDetails( KeypadState.getInstance().getDriverID() );
	}
	
	private void retrieveCompanyDetails(String did)
	{
		Log.v(LOG_TAG, "retrieveCompanyDetails");

		m_waitTitleTxt.setText( this.getString(R.string.login_title_txt) );
		m_waitMsgTxt.setText( this.getString(R.string.driverlink_start_retrieve_company_info) );

		// The worker gets m_driverlink_feedback, whose onFeedback routes a "COM_COMPANY" tag to
		// processCompanyFeedback.
		AsyncTask<String, String, Void> retrieveCompanyDetailsWorker = new RetrieveCompanyDetailsWorker(m_driverlink_feedback, did);
		retrieveCompanyDetailsWorker.execute();
	}
	
	private void processCompanyFeedback(boolean success, Object data)
	{
		Log.v(LOG_TAG, "processCompanyFeedback");
		
		// Failure or null data aborts the login. On success, the data is cast to a string
		// Hashtable and the chain moves to the trip schedule.
		if (success && data != null)
		{
			KeypadState.getInstance().getCompanyDetails().set( (Hashtable<String, String>)data );
			retrieveTripSchedule(m_driverID);
		}
		else
			this.quitLoginWithError( this.getString(R.string.driverlink_start_error_loading_company_info) );
	}
	
	private void retrieveTripSchedule(String driverID)
	{
		Log.v(LOG_TAG, "retrieveTripSchedule");
		
		// When the trip-schedule feature is not active, this step is skipped and the chain goes
		// straight to short messages.
		if (Config.getInstance().TripSchedule.isActive())
		{
			this.m_waitTitleTxt.setText( this.getString(R.string.login_title_txt) );
			this.m_waitMsgTxt.setText( this.getString(R.string.driverlink_start_retrieving_trip_schedule) );
			
			// Start the request
			AsyncTask<String, String, Void> retrieveTripScheduleWorker = new RetrieveTripScheduleWorker(m_driverlink_feedback, driverID);
			retrieveTripScheduleWorker.execute();
		}
		else
			this.retrieveShortMessages(driverID);
	}
	
	private void processTripScheduleLoadedFeedback(boolean success, Object object)
	{
		Log.v(LOG_TAG, "retrieveShortMessages");
		
		if (success && object != null)
		{
			// Any exception while applying the trip, including a failed cast of the result, aborts
			// the login with the processing-error message.
			try
			{
				RetrievedTripSchedule data = (RetrievedTripSchedule)object;
				
				// Retrieved Trip. Now pass it off to the Trip Client.
				Vector<String> lines = data.getLines();
				// An empty line list loads no trip but still continues to short messages.
				if (lines.size() > 0)
				{
					TPMGlobals.Trip.fromStrings(lines, true);	
					
					// Add an ACK event now that we are logging in with this trip.
					if (TPMGlobals.Trip.getRouteID() > 0)
						EventUtils.createACKEvent(m_mevLog, 1, m_driverID, String.valueOf(TPMGlobals.Trip.getRouteID()), TPMGlobals.Trip.getRejected());
				}
				
				retrieveShortMessages(m_driverID);
			}
			catch (Exception ex)
			{
				Log.v(LOG_TAG, "processTripScheduleLoadedFeedback exception");
				SysLog.add(ex, "processTripScheduleLoadedFeedback");
				this.quitLoginWithError( this.getString(R.string.driverlink_start_error_processing_trip_schedule) );
			}
		}
		else
		{
			Log.v(LOG_TAG, "processTripScheduleLoadedFeedback fail");
			this.quitLoginWithError( this.getString(R.string.driverlink_start_error_loading_trip_schedule) );
		}
	}
	
	private void retrieveShortMessages(String driverID)
	{
		Log.v(LOG_TAG, "retrieveShortMessages");
		
		// When SMS is inactive, there is nothing more to fetch and the keypad result is returned
		// at once.
		if (Config.getInstance().SMS.isActive())
		{
			this.m_waitTitleTxt.setText( this.getString(R.string.login_title_txt) );
			this.m_waitMsgTxt.setText( this.getString(R.string.driverlink_start_retrieving_short_messages) );
			
			// Start the request
			AsyncTask<String, String, Void> retrieveSMSWorker = new RetrieveSMSWorker(m_driverlink_feedback, driverID);
			retrieveSMSWorker.execute();
		}
		else	// nothing else to retrieve, so show the keypad.
			this.requestsFinishedShowKeypadScreen();
	}
	
	private void processSMSLoadedFeedback(boolean success, Object data)
	{
		Log.v(LOG_TAG, "processSMSLoadedFeedback");
		
		MEvSMS sms;
		
		// Unlike the earlier steps, an SMS failure is not fatal. requestsFinishedShowKeypadScreen
		// is called whatever the outcome.
		if (success && data != null)
		{
			try
			{
				Vector<MEvSMS> events = (Vector<MEvSMS>)data;
				
				// The existing log is replaced only when at least one message arrived. A message
				// that fails to add is logged and the rest are still added.
				if (events.size() > 0)
				{
					TPMGlobals.SmsLog.removeAll();
					
					for (Enumeration<MEvSMS> e = events.elements(); e.hasMoreElements();)
					{
						try
						{
							sms = e.nextElement();
							TPMGlobals.SmsLog.addEvent(sms, true);
						}
						catch (Exception ex)
						{
							SysLog.add(ex, "processSMSLoadedFeedback");
						}
					}
				}
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "processSMSLoadedFeedback.2");
			}
		}
		
		this.requestsFinishedShowKeypadScreen();
	}
	
	private void requestsFinishedShowKeypadScreen()
	{
		Log.v(LOG_TAG, "requestsFinishedShowKeypadScreen");
		showScreen();
	}

	protected void showScreen()
	{
		// Initializes the event storage again before the login event below is written.
		EventsStorage.getInstance().initialize();

		// The GMT and DST offsets come from the company details stored by processCompanyFeedback,
		// and they are set before the login event is created.
		TPMGlobals.setGmtOffset( KeypadState.getInstance().getCompanyDetails().getGmtOffset() );
		TPMGlobals.setDstOffset( KeypadState.getInstance().getCompanyDetails().getDstOffset() );
		
		// Create a Login event
		EventUtils.createLoginEvent( this.m_mevLog, TPMGlobals.getDriverID() );
		
		// Cleared before finishing so that BACK handling is back to normal.
		isInWaitView = false;
		
		this.setResult(LoginActivity.RESULT_LOGIN_DRIVERLINK_SUCCESS);
		finish();
	}
}

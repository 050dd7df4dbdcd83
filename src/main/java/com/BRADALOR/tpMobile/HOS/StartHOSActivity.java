package com.BRADALOR.tpMobile.HOS;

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
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;
import com.BRADALOR.tpMobile.Worker.HOSSessionRestoreWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveCompanyDetailsWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveEventsWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveSMSWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs the HOS start-up chain on a wait screen. A new start goes company details, then events,
 * then trip schedule, then short messages, then login. Any other start tries to restore the
 * previous session first and falls back to a new start if that fails.
 */
public class StartHOSActivity extends BaseTPMobileActivity implements iModule {
	private static final String LOG_TAG = "StartHOSActivity";
	
	public final static String INTENT_BUNDLE_BOOLENA_RESTORED = "INTENT_BUNDLE_BOOLENA_RESTORED";
	
	/* Wait Screen UI variables */
	private ImageView m_waitIconImg;
	private TextView m_waitTitleTxt;
	private TextView m_waitMsgTxt;
	
	private String m_driverID = "";
	private String m_driverName = "";
	private EventsLog m_mevLog = null;

	/**
	 * Receives the worker feedback and dispatches it to the matching processing step.
	 */
	private BaseFeedback m_feedback = new BaseFeedback() {
		@Override
		public int onFeedback(int type, String message, boolean success, Object object) {
			// Always returns 0, whatever the message.
			int ret = 0;
			
			// Only feedback of type 6 is dispatched. Each message name triggers the next step of
			// the chain, so renaming a message on the worker side silently stalls start-up on the
			// wait screen.
			if(type == 6) {
				if(message.equals("COM_COMPANY")) {
					processCompanyDetailsFeedback(success, object);
				}
				else if(message.equals("COM_EVENTS")) {
					processEventsLoadedFeedback(success);
				}
				else if(message.equals("COM_TRIP_SCHEDULE")) {
					processTripScheduleLoadedFeedback(success, object);
				}
				else if(message.equals("COM_SMS")) {
					processSMSLoadedFeedback(success, object);
				}
				else if(message.equals("COM_RESTORED")) {
					processLoginRestoredFeedback(success);
				}
			}
			
			return ret;
		}

		@Override
		public void updateScreen(String msg, String exp, String title) {
			// combine message and explanation on separate lines
			StringBuilder str = new StringBuilder();
			// The explanation goes on its own line only when both parts are present. With msg
			// "Loading" and exp "Step 2" the text is "Loading\nStep 2"; with only exp it is "Step
			// 2".
			if(!StrUtils.isEmpty(msg)) {
				str.append(msg);
			}
			if(!StrUtils.isEmpty(exp)) {
				if(!StrUtils.isEmpty(msg)) {
					str.append("\n");
				}
				str.append(exp);
			}
			
			if(m_waitMsgTxt != null) {
				m_waitMsgTxt.setText(str);
			}
			// An empty title keeps the current title instead of clearing it.
			if(m_waitTitleTxt != null && !StrUtils.isEmpty(title)) {
				m_waitTitleTxt.setText(title);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		m_mevLog = TPMGlobals.getEventsLog();
		
		// display wait window
		isInWaitView = true;
		initWaitView();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		
		// The bundle must carry the login extras. A missing module list makes cmodules null, and
		// the size call below then throws.
		String driverId = bundle.getString("EXTRA_LOGIN_DRIVERID");
		String driverName = bundle.getString("EXTRA_LOGIN_DRIVERNAME");
		ArrayList<String> cmodules = bundle.getStringArrayList("EXTRA_LOGIN_MODULES");
		boolean newStart = bundle.getBoolean("EXTRA_LOGIN_NEWSTART");
		
		Log.v(LOG_TAG, "hos start module length: " + cmodules.size());
		
		// turn ArrayList into Vector
		Vector<String> modules = new Vector<String>();
		for(int i=0; i<cmodules.size(); i++) {
			modules.add(cmodules.get(i));
		}
		
		// start HOS module
		startModule(driverId, driverName, modules, m_mevLog, newStart);
	}

	/**
	 * enable wait animation after activity window created
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Assumes initWaitView already set the rotation animation as the background. The animation
		// is started on every focus change, whether focus is gained or lost.
		AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
		waitAnim.start();
		
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Only request 2002002 sets a result, and it is passed back unchanged. Every result,
		// including other request codes, finishes this activity.
		if(requestCode == 2002002) {
			// pass the same result code back to the caller
			Intent intent = new Intent();
			this.setResult(2002002, intent);
		}
		
		finish();
	}	
	
	/** 
	 * Back button is disabled during processing
	 * 
	 * @param keyCode
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(LOG_TAG, "key code: " + keyCode);
		
		// Back is swallowed only while the wait view is up. showMainScreen clears the flag just
		// before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && isInWaitView) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void initWaitView() {
		setContentView(R.layout.wait);
		
		/* Wait Icon */
		m_waitIconImg = (ImageView)findViewById(R.id.wait_icon_img);
		
		/* Wait Title */
		m_waitTitleTxt = (TextView)findViewById(R.id.wait_title_txt);		
		
		/* Wait Message */
		m_waitMsgTxt = (TextView)findViewById(R.id.wait_msg_txt);		
		
		/* HOS Login */
		// Initialize Wait Title
		m_waitTitleTxt.setText(R.string.hos_start_wait_title);
		// Initialize Wait Message
		m_waitMsgTxt.setText(R.string.hos_start_wait_msg);
		
		/* Obtain Wait Icon View Graphics */
		m_waitIconImg.setBackgroundResource(R.anim.rotation);

        // The overlay is optional in the layout, so it is checked for null before use.
        View overlay = (View) findViewById(R.id.gradient_overlay);        
        if (overlay != null) {

            // turn on dithering for fluid vertical transitions
            overlay.getBackground().setDither(true);
        }
	}

	/**
	 * Starts a new session or tries to restore the previous one. If the
	 * session restore fails, a new session is started.
	 */
	@Override
	public void startModule(String driverID, String driverName, Vector<String> modules, EventsLog mevLog,
			boolean newStart) {
		Log.v(LOG_TAG, "startModule");
		
		// Clear the DriverSessionState
		DriverSessionState.getInstance().clear();
		
		// Store Driver Information
		m_driverID = driverID;
		m_driverName = driverName;			
				
		// Apply the module list to the global configuration
		TPMGlobals.applyConfiguration(modules);
		
		try {
			if(newStart) {
				startNewSession(driverID, driverName);
			}
			else {
				/* Try to recover HOS session  */
				tryRestorePreviousSession();
			}
		}
		catch(Exception ex) {
			SysLog.add(ex, "startModule");
			showErrorMessage(getString(R.string.login_fail_start));
		}
	}

	/**
	 * Module feedback is unused here. Worker feedback goes through m_feedback instead.
	 */
	@Override
	public int onFeedback(int feedbackID, String feedbackType, boolean isSuccess, Object obj) {
		return 0;
	}

	@Override
	public void tick(int ticks) {
	}	

	/**
	 * Prepares and initiates a fresh log session. This method does some clean up.
	 */
	private void startNewSession(String driverID, String driverName) {
		Log.v(LOG_TAG, "startNewSession");
		
		// check credentials are valid and complete
		if(StrUtils.isEmpty(driverID) || StrUtils.isEmpty(driverName)) {
			showLoginMessage(getString(R.string.hos_start_missing_driver_msg));
			return;
		}
		
		SysLog.add(1, " new start");
		
		DriverSessionState.getInstance().clear();		
		
		// Trip, SMS, stores and codriver are wiped before the new driver is set, so nothing from a
		// previous driver carries into this session.
		TPMGlobals.Trip.clear();		
		TPMGlobals.SmsLog.removeAll();
		
		// clear tripstops store
		RecStoreUtils.deleteRecordstore("TripStops");
		
		// clear short messages store
        RecStoreUtils.deleteRecordstore("ShortMessages");
		
		// remove codriver
		Codrivers.getInstance().removeCodriver();
		
		// define driver ID and name
		TPMGlobals.setDriverID(driverID);
		TPMGlobals.setDriverName(driverName);
		
		// Store Driver Information
		DriverSessionState.getInstance().setDriverID(driverID);
		DriverSessionState.getInstance().setDriverName(driverName);
				
		// explicitly set unexpected driving flag to false
		DriverSessionState.getInstance().setUnexpectedDrivingReported(false);
		
		// A failure while clearing is only logged, and initialize still runs, so start-up
		// continues on whatever the stores hold.
		try {
			// clear data stores
			EventsStorage.getInstance().clearStores();
		} 
		catch(Exception ex) {
			SysLog.add(ex, "startNewSession()");
		}
		
		// re-initialize data stores
		EventsStorage.getInstance().initialize();
		
		// retrieve company details
		retrieveCompanyDetails(DriverSessionState.getInstance().getDriverID());
	}	

	/**
	 * Retrieves company details from the mobility server. A worker is used to
	 * performs the actual requests against the network service.
	 */
	private void retrieveCompanyDetails(String did) {
		Log.v(LOG_TAG, "retrieveCompanyDetails");
		
		try {
			/* Update Wait Title */
			m_waitTitleTxt.setText(R.string.hos_start_wait_title);
			
			/* Update Wait Details */
			m_waitMsgTxt.setText(R.string.driverlink_start_retrieve_company_info);
			
			// start worker
			AsyncTask<String, String, Void> retrieveCompanyDetailsWorker = new RetrieveCompanyDetailsWorker(m_feedback, did);
			retrieveCompanyDetailsWorker.execute();
		} catch (Exception ex) {
			// display error
			SysLog.add(ex, "retrieveCompanyDetails");
			showLoginMessage(getString(R.string.hos_start_failed_request_company_info));
		}
	}
	
	/**
	 * Process the company details feedback event. Store the retrieved
	 * company information and initiates a log request.
	 */
	private void processCompanyDetailsFeedback(boolean isSuccess, Object data) {
		Log.v(LOG_TAG, "processCompanyDetailsFeedback");
		
		// Any other result type counts as failure and ends the chain with an error message.
		if(isSuccess && (data != null) && (data instanceof Hashtable)) {
			/* If company details retrieve was a success then continue to logs retrieval.
			 */
			// store information received
			DriverSessionState.getInstance().getCompanyDetails().set((Hashtable) data);
			
			// retrieve logs
			retrieveEvents(DriverSessionState.getInstance().getDriverID());
		} else {
			// report error
			showLoginMessage(getString(R.string.hos_start_error_loading_company_details));
		}
	}
	
	/**
	 * Initiates a worker to request the mobile event accumulation on the mobility server.
	 * 
	 * @param driverID
	 */
	private void retrieveEvents(String driverID) {
		Log.v(LOG_TAG, "retrieveEvents");
		
		try {			
			// update Wait Screen
			m_waitTitleTxt.setText(getString(R.string.hos_start_wait_title));
			m_waitMsgTxt.setText(R.string.hos_start_retrieving_hos_log);
			
			// start worker to retrieve event details
			AsyncTask<String, Integer, Void> retrieveEventsWorker = new RetrieveEventsWorker(m_feedback, 
				driverID, Config.getInstance().HOS.getLogDays(), m_mevLog);
			retrieveEventsWorker.execute();
		}
		catch(Exception ex) {
			// display error
			SysLog.add(ex, "retrieveEvents");
			showLoginMessage(getString(R.string.hos_start_failed_request_log));
		}
	}
	
	/**
	 * Processes the "log retrieved" feedback. If the retrieval was successful,
	 * it initiates the retrieval of the trip schedule.
	 * 
	 * @param isSuccess
	 */
	private void processEventsLoadedFeedback(boolean isSuccess) {
		Log.v(LOG_TAG, "processEventsLoadedFeedback");
		
		if(isSuccess) {
			/* If the mobile events retrieve was successful then continue to
             * trip schedule retrieval.
             */
			retrieveTripSchedule(DriverSessionState.getInstance().getDriverID());			
		}
		else {
			// display error
			showLoginMessage(getString(R.string.hos_start_error_loading_driver_log));
		}
	}
	

	/**
	 * Initiates a worker to request the trip schedule from 
	 * the mobility server.
	 * 
	 * @param driverID
	 */
	private void retrieveTripSchedule(String driverID) {
		Log.v(LOG_TAG, "retrieveTripSchedule");

		// When the trip schedule is inactive, that step is skipped and the chain goes straight to
		// short messages.
		if (Config.getInstance().TripSchedule.isActive()) {
			try {			
				// update wait screen
				m_waitTitleTxt.setText(getString(R.string.hos_start_wait_title));
				m_waitMsgTxt.setText(R.string.driverlink_start_retrieving_trip_schedule);
				
				// start worker
				AsyncTask<String, String, Void> retrieveTripScheduleWorker = new RetrieveTripScheduleWorker(m_feedback, driverID);
				retrieveTripScheduleWorker.execute();
			} catch (Exception ex) {
				SysLog.add(ex, "retrieveTripSchedule");
				showLoginMessage(getString(R.string.hos_start_failed_request_trip_schedule));
			}
		} else {
			retrieveShortMessages(DriverSessionState.getInstance().getDriverID());	
		}		
	}

	/**
	 * Processes the TripScheduleLoaded feedback and then initiates the
	 * retrieval of short messages.
	 * 
	 * @param isSuccess
	 */
	private void processTripScheduleLoadedFeedback(boolean isSuccess, Object ob) {
		Log.v(LOG_TAG, "processTripScheduleLoadedFeedback");
		
		// process if result object available
		if( isSuccess && (ob != null) ) {
			try {
				RetrievedTripSchedule data = (RetrievedTripSchedule)ob;
				Vector<String> lines = data.getLines();
				
				// cater for empty trip
				if(lines.size() > 0) {
					TPMGlobals.Trip.fromStrings(lines, true);
					
					// send acknowledgment event to server, only if trip id available
					if(TPMGlobals.Trip.getRouteID() > 0) {
						EventUtils.createACKEvent(m_mevLog,
							1, 
							DriverSessionState.getInstance().getDriverID(), 
							String.valueOf(TPMGlobals.Trip.getRouteID()), 
							TPMGlobals.Trip.getRejected());
					}
				}
			} 
			catch (Exception ex) {
				Log.v(LOG_TAG, "processTripScheduleLoadedFeedback exception");
				SysLog.add(ex, "processTripScheduleLoadedFeedback");
			}
		}
		
		retrieveShortMessages(DriverSessionState.getInstance().getDriverID());
	}	
	
	/**
	 * Initiates a worker to request short messages from the mobility server.
	 * 
	 * @param driverID
	 */
	private void retrieveShortMessages(String driverID) {
		Log.v(LOG_TAG, "retrieveShortMessages");
		
		// check for active short messages
		if( Config.getInstance().SMS.isActive() ) {
			try {			
				// update wait screen
				m_waitTitleTxt.setText(getString(R.string.hos_start_wait_title));
				m_waitMsgTxt.setText(R.string.login_retrieving_message);
				
				// start worker
				AsyncTask<String, String, Void> hosSessionRestoreWorker = new RetrieveSMSWorker(m_feedback, driverID);
				hosSessionRestoreWorker.execute();
			} catch (Exception ex) {
				SysLog.add(ex, "retrieveShortMessages");
				showLoginMessage(getString(R.string.login_fail_request_message));
			}
		}
		else {
			requestsFinishedShowScreen();
		}
	}	
	
	/**
	 * Process the short message feedback. Stores the short messages into the 
	 * log, and then finishes the start up.
	 * 
	 * @param isSuccess
	 * @param result
	 */
	private void processSMSLoadedFeedback(boolean isSuccess, Object result) {
		Log.v(LOG_TAG, "processSMSLoadedFeedback");
		
		// process if result object available
		if( isSuccess && (result != null) ) {
			try {
				Vector<MEvSMS> events = (Vector<MEvSMS>)result;
				// The existing SMS log is replaced only when the server returned at least one
				// message. An empty result keeps the current log.
				if(events.size() > 0) {
					TPMGlobals.SmsLog.removeAll();
					
					for(Enumeration<MEvSMS> e = events.elements(); e.hasMoreElements(); ) {
						// A failure on one message skips only that message, so the rest are still
						// added.
						try {
							MEvSMS sms = e.nextElement();
							TPMGlobals.SmsLog.addEvent(sms, true);
						} 
						catch (Exception ex) {
							SysLog.add(ex, "processSMSLoadedFeedback");
						}
					}
				}
			} 
			catch (Exception ex) {
				SysLog.add(ex, "processSMSLoadedFeedback.2");
			}
		}
		
		requestsFinishedShowScreen();
	}	
	
	/**
	 * Tries to recover HOS session
	 */
	private void tryRestorePreviousSession() {
		Log.v(LOG_TAG, "tryRestorePreviousSession");
		
		// On restore, the company, events, trip and SMS requests are not made. The restore worker
		// alone decides whether the session can continue.
		SysLog.add(1, " restart");
		
		/* Do not proceed to retrieve events and short messages. 
		 * Try to recover the user's previous HOS session.
		 */	
		m_waitTitleTxt.setText(getString(R.string.hos_start_wait_title));
		m_waitMsgTxt.setText(getString(R.string.login_restoring_session));
		
		AsyncTask<String, String, Void> hosSessionRestoreWorker = new HOSSessionRestoreWorker(m_feedback, m_mevLog);
		hosSessionRestoreWorker.execute();
	}
	
	/**
	 * Processes the login restore process feedback event. If the process was
	 * not successful, a fresh start is instructed.
	 * 
	 * @param isSuccess
	 */
	private void processLoginRestoredFeedback(boolean isSuccess) {
		Log.v(LOG_TAG, "processLoginRestoredFeedback");
		
		if(isSuccess)	{
			/* 
			 * Login restore successful; allow the shell to continue processing.
			 */			
			showMainScreen(true);
		} else {			
			// write to error log
			SysLog.add(4, "Start - restoring failed, fresh start");

			// retry
			startNewSession(m_driverID, m_driverName);
		}
	}
	
	/**
	 * Used when all start up requests have finished. Logs the driver in and
	 * shows the main screen.
	 */
	private void requestsFinishedShowScreen() {
		Log.v(LOG_TAG, "requestsFinishedShowScreen");
		
		// log driver login
		EventUtils.createLoginEvent(m_mevLog, 
				DriverSessionState.getInstance().getDriverID());
		
		// set login state
		DriverSessionState.getInstance().setLoggedIn(true);
		
		// display Main Screen
		showMainScreen(false);
	}
	
    /**
     * Returns to the caller with the intent to start the shell main screen.
     */
    protected void showMainScreen(boolean isRestored) {
        Log.v(LOG_TAG, "isRestored: " + isRestored);
        
        // set HOS mode
        TPMGlobals.setInsideHOS(true);
        
        // This runs again on every path into the main screen, including a restore, where
        // startNewSession did not initialize the stores.
        EventsStorage.getInstance().initialize();
        
        // apply company time offsets
        TPMGlobals.setGmtOffset(DriverSessionState.getInstance().getCompanyDetails().getGmtOffset());
        TPMGlobals.setDstOffset(DriverSessionState.getInstance().getCompanyDetails().getDstOffset());
        
        Intent intent = new Intent(this, ShellActivity.class);
        
        // is session restored?
        intent.putExtra(INTENT_BUNDLE_BOOLENA_RESTORED, isRestored);
        
        // set flag not in wait view any more
		isInWaitView = false;
		
    	// The result code 2002102 tells the caller to open the shell. The intent carries the
    	// restored flag for it.
    	this.setResult(LoginActivity.RESULT_LOGIN_HOS_SUCCESS, intent);
    	finish();
    }
}

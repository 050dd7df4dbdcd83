/*
 * Shows a logout certification screen for the current driver and, once the driver commits, waits
 * for logout clearance before closing. The Confirm button goes straight to the wait; the
 * Acknowledge button first opens a message box, and only its retry result leads on to the wait,
 * after an exception event is logged. The wait swaps in a spinner layout and starts
 * LogoutClearanceWaitWorker with m_feedback. The worker's "LogoutCleared" feedback calls
 * logoutCleared. That method either records the logout and returns RESULT_CONFIRM_ACCEPT_CODE, or
 * restarts background processing and shows an error box. isInWaitView blocks the back key while
 * waiting.
 */
package com.BRADALOR.tpMobile.HOS;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.Http.EventsSend;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.LogoutClearanceWaitWorker;

public class HOSLogoutActivity extends BaseTPMobileActivity
{
	/**
	 * Result code set when the logout has completed and the driver is marked logged out.
	 */
	public final static int RESULT_CONFIRM_ACCEPT_CODE				= 2008101;
	public final static int RESULT_ACKNOWLAGE_CODE					= 2008102;
	/**
	 * Result code set after the error message box closes, so the caller knows logout did not
	 * complete.
	 */
	public final static int RESULT_ERROR_RETURN_CODE				= 2008103;

	/**
	 * Request code for the acknowledge message box, matched in onActivityResult to tell it apart
	 * from the error box.
	 */
	private static final int LOGOUT_ACKNOWLAGE_MESSAGE_BOX_CODE		= 1008002;
	
	private ImageView m_waitIconImg;
	private TextView m_waitMsgTxt;
	private TextView m_waitTitleTxt;

	/**
	 * Receives callbacks from the clearance worker; only feedCode 6 with origin "LogoutCleared"
	 * has an effect, and every call returns 0.
	 */
	private BaseFeedback m_feedback = new BaseFeedback()
	{
		@Override
		public int onFeedback(int feedCode, String origin, boolean b, Object sender)
		{
			int result = 0;
			switch (feedCode){
			case 6:
				if (origin.equals("LogoutCleared")){
					HttpTPMResults sendRes = null;
					// A sender that is not an HttpTPMResults is passed on as null, which
					// logoutCleared reports as the unknown-error case (code 0).
					if (sender != null && sender instanceof HttpTPMResults){
						sendRes = (HttpTPMResults)sender;
					}
					logoutCleared(sendRes);
				}
				break;
			}
			return result;
		}

		// Builds the wait message from title and explanation, adding a newline only when both are
		// non-empty; for example title "Sending" with an empty expl shows just "Sending". A
		// non-empty step replaces the wait title; the null checks cover calls made before the wait
		// layout is inflated.
		@Override
		public void updateScreen(String title, String expl, String step)
		{
			StringBuilder sb = new StringBuilder();
			if (!StrUtils.isEmpty(title)){
				sb.append(title);
			}
			if (!StrUtils.isEmpty(expl)){
				if (!StrUtils.isEmpty(title)){
					sb.append("\n");
				}
				sb.append(expl);
			}
			if (m_waitMsgTxt != null){
				m_waitMsgTxt.setText(sb);
			}
			if (m_waitTitleTxt != null && !StrUtils.isEmpty(step)){
				m_waitTitleTxt.setText(step);
			}
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hos_logout);

		TextView logoutMessageTxt = ((TextView)findViewById(R.id.logout_message));
		// The certification text is formatted with the driver name from the shared session state.
		logoutMessageTxt.setText(getString(R.string.logout_certify_msg, DriverSessionState.getInstance().getDriverName()));
		
		Button btnConfirm = (Button)findViewById(R.id.btn_logout_confirm);
		Button btnAcknowledge = (Button)findViewById(R.id.btn_logout_acknowledge);
		View gradientOverlay = findViewById(R.id.gradient_overlay);
		if (gradientOverlay != null){
			gradientOverlay.getBackground().setDither(true);
		}

		btnConfirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				postProcessConfirmLogoutScr();
			}
		});
	    btnAcknowledge.setOnClickListener(new View.OnClickListener()
	    {
	    	@Override
			public void onClick(View v)
			{
				postProcessAcknowlageLogoutScr();
			}
	    });
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		switch (requestCode){
		// Any result from the acknowledge box other than retry leaves the certification screen as
		// it is.
		case LOGOUT_ACKNOWLAGE_MESSAGE_BOX_CODE:
			if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY){	//confirm received, log out without certifying errors 
				postProcessConfirmErrorsScr();
			}
			break;
		// A result under the common message-box request code closes this screen with the error
		// result.
		case MessageActivity.REQUEST_MESSAGE_BOX:
			setResult(HOSLogoutActivity.RESULT_ERROR_RETURN_CODE);
			finish();	//faild to send logout clearance, confirm and return to main screen
			return;
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//prevent back key push while waiting for other operation to end
		if (keyCode == KeyEvent.KEYCODE_BACK && isInWaitView)
			return false;
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Background processing is stopped by broadcast before the wait, and logoutCleared restarts it
	 * if clearance fails.
	 */
	private void postProcessConfirmLogoutScr()
	{
		//stop background processing
		Intent sender = new Intent().setAction("android.intent.action.HOS_BROADCASTRECIEVER_STOP_BACKGROUNDPROCESS");
		sendBroadcast(sender);
		
		waitForLogoutClearance();
	}
	
	/**
	 * Same path as confirm, but first writes an exception event (arguments 3, 0) to the events
	 * log.
	 */
	private void postProcessConfirmErrorsScr()
	{
		EventUtils.createExceptionEvent(TPMGlobals.getEventsLog(), 3, 0);

		//stop background processing
		Intent sender = new Intent().setAction("android.intent.action.HOS_BROADCASTRECIEVER_STOP_BACKGROUNDPROCESS");
		sendBroadcast(sender);
		
		waitForLogoutClearance();
	}
	
	private void waitForLogoutClearance()
	{
		try{
			// Set before the layout swap, so back presses are ignored from the moment the wait
			// starts; nothing in this class clears it again.
			isInWaitView = true;

			setContentView(R.layout.wait);
			m_waitIconImg = (ImageView)findViewById(R.id.wait_icon_img);
			m_waitTitleTxt = (TextView)findViewById(R.id.wait_title_txt);
			m_waitMsgTxt = (TextView)findViewById(R.id.wait_msg_txt);
			
			// The rotation resource must be set as the background before the background can be
			// cast to AnimationDrawable and started.
			m_waitIconImg.setBackgroundResource(R.anim.rotation);
			AnimationDrawable waitAnim = (AnimationDrawable)m_waitIconImg.getBackground();
			waitAnim.start();
			m_waitTitleTxt.setText(R.string.logout_wait_title);
			m_waitMsgTxt.setText(R.string.waitview_msg_exp);

			LogoutClearanceWaitWorker logoutClearanceWait = new LogoutClearanceWaitWorker(m_feedback);
			logoutClearanceWait.execute();
		} catch (Exception ex){
			SysLog.add(ex, "waitForLogoutClearance");
		}
	}
	
	private void logoutCleared(HttpTPMResults lastSendResults)
	{
		// Logout goes ahead in demo mode or when the events storage reports no records for
		// argument 1; otherwise clearance counts as failed.
		if (TPMGlobals.isDemo() || EventsStorage.getInstance().getRecordsCount(1) <= 0){
			EventUtils.createLogoutEvent(TPMGlobals.getEventsLog(), DriverSessionState.getInstance().getDriverID());	
			// Queues a background send of pending events, including the logout event just created,
			// before this screen closes.
			EventsSend.backgroundSendPendingEvents(0);
			
			DriverSessionState.getInstance().setLoggedIn(false);
			setResult(HOSLogoutActivity.RESULT_CONFIRM_ACCEPT_CODE, null);
			finish();	//finished, return to main screen
		} else {
			//restart background processing
			Intent sender = new Intent().setAction("android.intent.action.HOS_BROADCASTRECIEVER_START_BACKGROUNDPROCESS");
			sendBroadcast(sender);
			
			// 0 stands for "no results object"; -1 chooses the no-response text, and any other
			// code, e.g. 500, is formatted into the server-error text.
			int resCode = 0;
			if (lastSendResults != null){
				resCode = lastSendResults.getResponseCode();
			}

			String errorMsg = null;
			switch (resCode){
			case -1:
				//illegal response/no-response error
				errorMsg = getString(R.string.hos_main_logout_cleared_no_response_error_msg);
				break;
			case 0:
				//unknown response error
				errorMsg = getString(R.string.hos_main_logout_cleared_unknown_error_msg);
				break;
			default:
				//sever response error
				errorMsg = getString(R.string.hos_main_logout_cleared_default_error_msg, resCode);
				break;
			}
			
			showMessageBox(getString(R.string.hos_main_logout_cleared_title), 
						   errorMsg);
		}
	}

	/**
	 * Opens a message box with a confirm button whose result comes back under
	 * LOGOUT_ACKNOWLAGE_MESSAGE_BOX_CODE.
	 */
	protected void showAcknowlageLogout(String msgTitle, String expMsg)
	{
		showMessage(msgTitle, expMsg, R.string.btn_confirm, 0, LOGOUT_ACKNOWLAGE_MESSAGE_BOX_CODE);
	}
	
	private void postProcessAcknowlageLogoutScr()
	{
		String msg = getString(R.string.logout_acknowledge_error_confirm_msg);
		String title = getString(R.string.logout_acknowledge_error_confirm_title);
		showAcknowlageLogout(title, msg);
	}
}

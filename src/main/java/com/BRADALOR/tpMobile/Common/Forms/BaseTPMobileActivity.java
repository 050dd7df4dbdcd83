/*
 * Base activity that the app's screens extend: it hides the title bar, asks for an RGBA_8888
 * window and, on every resume, applies a background colour when TPMGlobals reports the HOS model.
 * While isInit is false, each resume registers a receiver that kills the process when the stop
 * broadcast arrives, and each pause unregisters it. If TPMGlobals has lost its events log,
 * onResume backdates the tick timestamp kept in shared preferences and kills the process so the
 * app restarts. The rest are helpers that start child screens for a result; most message variants
 * end in showMessage, which packs title, text, button, icon and font size into a MessageActivity
 * intent.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.BRADALOR.Common.Run.BtDispatchThread;
import com.BRADALOR.Common.Run.NetDispatchThread;
import com.BRADALOR.Common.Run.RunMon;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Grx.GrxStyler;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class BaseTPMobileActivity extends Activity {
	private final static String TAG = "BaseTPMobileActivity";
	
	public boolean isInWaitView = false;
	
	protected static final String PREFERENCES_NAME = "com.BRADALOR.tpMobile.preferences";
	/**
	 * Preference key for the last tick time in milliseconds, as given by DTDateTime.getTime();
	 * refreshTick writes the current time and setResumeImmediately writes a backdated one.
	 */
	protected static final String KEY_TICK_TIMESTAMP = "com.BRADALOR.tpMobile.tickTimeStamp";
	protected static final String SHARED_PREFERENCE_FOR_ACTIVITY = "SHARED_PREFERENCE_FOR_ACTIVITY";
	
	/**
	 * Stays false unless a subclass calls setIsInit(true); while false, onResume registers the
	 * stop receiver and runs the wiped-data check, and onPause unregisters the receiver.
	 */
	private boolean isInit = false;
	
	/**
	 * Only the exact stop action kills the process; any other intent reaching this receiver is
	 * ignored.
	 */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.BRADALOR.tpMobile.service.BROADCASTRECEIVER_STOP_TPMOBILE".equals(action)) {
				Log.d(TAG, "Received stop signal, restarting ... ");
				// Kill the process is the simplest way to restart!
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses call setContentView after this super call, which matters because
		// requestWindowFeature must run before any content is added.
		super.onCreate(savedInstanceState);
		
		// Hide title bar.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Asks for a 32-bit RGBA surface once the window exists.
		getWindow().setFormat(PixelFormat.RGBA_8888);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Registered on each resume and removed in onPause, so the receiver listens only while
		// this activity is in the foreground.
		if(!isInit) {
			IntentFilter intentToReceiveFilter = new IntentFilter();
			intentToReceiveFilter.addAction("com.BRADALOR.tpMobile.service.BROADCASTRECEIVER_STOP_TPMOBILE");
			registerReceiver(stopReceiver, intentToReceiveFilter);
		}
		
		// A null events log is taken as the OS having cleared process state; the tick is backdated
		// before the kill, and commit writes it synchronously, so the stale value is stored before
		// the process dies.
		if(!isInit && TPMGlobals.getEventsLog() == null) {
			Log.e(TAG, "System data is wiped out by OS, restarting ... ");
			setResumeImmediately();
			// Kill the process is the simplest way to restart!
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		
		// Reached on every resume that survives the check above, so the theme is reapplied each
		// time the screen returns.
		setManualModeTheme();
	}
	
	protected void setResumeImmediately() {
		// Stores now minus 120000 ms; for example, a current time of 1,000,000 stores 880,000.
		setTickTimestamp(new DTDateTime().getTime() - 120000);  // Set as 2 minutes ago
	}
	
	/** Tells the watchdog (ResumeService) that the app is alive. */
	protected void refreshTick() {
		setTickTimestamp(new DTDateTime().getTime());
	}
	
	/** True for the "alive" feedback of the background monitor and its dispatch threads. */
	protected static boolean isMonitorAlive(String command) {
		// equals is called on the constants, so a null command returns false instead of throwing.
		return RunMon.COM_RUNMON_ALIVE.equals(command) || NetDispatchThread.COM_NET_DISPATCH_ALIVE.equals(command)
				|| BtDispatchThread.COM_BT_DISPATCH_ALIVE.equals(command);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(!isInit) {
			unregisterReceiver(stopReceiver);
		}
	}
	
	private void setTickTimestamp(long ticks) {
		SharedPreferences settings = 
				getSharedPreferences(PREFERENCES_NAME, Activity.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(KEY_TICK_TIMESTAMP, ticks);
		// commit writes before returning, unlike apply, which is what lets setResumeImmediately be
		// followed at once by killing the process.
		editor.commit();
	}
	
	protected void setIsInit(boolean isInit) {
		this.isInit = isInit;
	}
	
	// Set manual mode theme
	protected void setManualModeTheme() {
		// Only the HOS model gets the mode-1 background; other models keep each layout's own
		// background.
		if (TPMGlobals.isHOSModel()) {
			setModeStyle(1);
		}
	}
	
	private void setModeStyle(int mode) {

		// The value from GrxStyler.getColor is used as a drawable or colour resource ID, since it
		// goes to setBackgroundResource.
		int backColor = GrxStyler.getColor(mode);

		// Any of the three views may be absent from a subclass's layout; lookups that return null
		// are skipped.
		View layout = findViewById(R.id.layout_containter);
		if (layout != null && layout instanceof ViewGroup)
			((ViewGroup) layout).setBackgroundResource(backColor);

		RelativeLayout graphLayout = (RelativeLayout) findViewById(R.id.hos_view_graphic);
		if (graphLayout != null)
			graphLayout.setBackgroundResource(backColor);

		RelativeLayout waitLayout = (RelativeLayout) findViewById(R.id.hos_view_wait);
		if (waitLayout != null)
			waitLayout.setBackgroundResource(backColor);
	}
	
	//
	// Show wait screen
	//
	protected void showWaitScreen(String header, String title, String message, int code) {
		// The caller's code becomes the request code, so closeWaitScreen with the same code can
		// finish this child.
		Intent myIntent = new Intent(this, WaitScreenActivity.class);
		myIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.header", header);
		myIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", title);
		myIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.message", message);
		
		startActivityForResult(myIntent, code);
	}
	
	//
	// Close wait screen
	//
	protected void closeWaitScreen(int requestCode) {
		finishActivity(requestCode);
	}
	
	//
	// Show list screen
	//	
	protected void showListScreen(OptionListConfig config, int code) {
		Intent myIntent = new Intent(this, ListInfoActivity.class);
		
		// The config travels as a Parcelable extra and comes back in onActivityResult under the
		// same request code.
		myIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.config", config);
		startActivityForResult(myIntent, code);
	}
	
	//
	// Show check list screen
	//	
	protected void showCheckedListScreen(OptionListConfig config, int code) {
		Intent myIntent = new Intent(this, CheckedListActivity.class);
		
		myIntent.putExtra(CheckedListActivity.KEY_LIST_CONFIG, config);
		startActivityForResult(myIntent, code);
	}
	
	//
	// Build a screen for input
	//
	protected void buildTextInputScreen(TextInputConfig config, int requestCode) {
		buildTextInputScreen(config, null, requestCode);
	}
	
	protected void buildTextInputScreen(TextInputConfig config, TextInputConfig configOptional, int requestCode) {
		// Bluetooth is paused with the input reason before the text input screen opens.
		TPMGlobals.pauseBluetooth(TPMGlobals.BT_PAUSE_INPUT, 0);
		Intent myIntent = new Intent(this, TextInputActivity.class);
		myIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.config", config);
		// configOptional is null when the two-argument overload is used.
		myIntent.putExtra("com.BRADALOR.tpMobile.Common.Forms.configOptional", configOptional);
		startActivityForResult(myIntent, requestCode);
	}
	
	protected void showShellDiagScreen() {
		Intent myIntent = new Intent(this, DiagnosticsActivity.class);
		startActivity(myIntent);
		
		// startActivity returns at once, so the HOS rule is cleared while the diagnostics screen
		// is still starting.
		TPMobileApp.setHosRule(null);
	}

	protected void quitLoginWithError(String errorMsg) {
		// Normally shows the error with an OK button under request code 2002003; the login ends
		// here with RESULT_LOGIN_AND_QUIT only if launching that message throws.
		try {
			showLoginMessage(this.getString(R.string.msg_error_txt), errorMsg, R.string.btn_ok, 2002003);
		} catch (Exception x) {
			SysLog.add(x, this.getString(R.string.login_quit_with_error));
			//finally, forget it and quit
			setResult(LoginActivity.RESULT_LOGIN_AND_QUIT, null);
			finish();
		}
	}
	
	protected void showLoginMessage(String errorMsg) {
		// The retry variants share request code 2002002, so the caller cannot tell them apart by
		// code.
		showLoginMessage(this.getString(R.string.msg_error_txt), errorMsg, R.string.btn_retry, 2002002);
	}
	
	protected void showLoginMessage(String title, String errorMsg) {
		showLoginMessage(title, errorMsg, R.string.btn_retry, 2002002);
	}

	protected void showLoginMessage(String title, String errorMsg, int buttonId, int requestCode) {
		showMessage(title, errorMsg, buttonId, R.drawable.icon_failure, requestCode);

	}
	
	protected void showErrorMessageAndQuit(String errorMsg) {
		// notNullStr guards against null text; the request code is fixed at 1001003.
		showMessage(this.getString(R.string.msg_error_txt), StrUtils.notNullStr(errorMsg), R.string.btn_ok, R.drawable.icon_error, 1001003);
	}
	
	protected void showErrorMessage(String title, String errorMsg, int requestCode) {
		showMessage(title, StrUtils.notNullStr(errorMsg), R.string.btn_ok, R.drawable.icon_error, requestCode);
	}
	
	protected void showErrorMessageAndRetry(String errorMsg) {
		showMessage(this.getString(R.string.msg_error_txt), StrUtils.notNullStr(errorMsg), R.string.btn_retry, R.drawable.icon_error, MessageActivity.REQUEST_MAIN_ERROR_RETRY);
	}
	
	protected void showErrorMessageAndRetry(String errorMsg, int fontSize) {
		showMessage(this.getString(R.string.msg_error_txt), StrUtils.notNullStr(errorMsg), R.string.btn_retry, 
				R.drawable.icon_error, MessageActivity.REQUEST_MAIN_ERROR_RETRY, fontSize);		
	}
	
	protected void showErrorMessageAndRetry(String title, String errorMsg, int requestCode) {
		// From here on, errorMsg is passed through unchanged, without the notNullStr guard used
		// above.
		showMessage(title, errorMsg, R.string.btn_retry, R.drawable.icon_error, requestCode);
	}
	
	protected void showErrorMessageAndBack(String title, String errorMsg, int requestCode) {
		showMessage(title, errorMsg, R.string.btn_back, R.drawable.icon_error, requestCode);
	}
	
	protected void showSuccessMessage(String title, String errorMsg, int requestCode) {
		showMessage(title, errorMsg, R.string.btn_ok, R.drawable.icon_success, requestCode);
	}
	
	protected void showSuccessMessageAndBack(String title, String errorMsg, int requestCode) {
		showMessage(title, errorMsg, R.string.btn_back, R.drawable.icon_success, requestCode);
	}
	
	protected void showSuccessMessageAndRetry(String title, String errorMsg, int requestCode) {
		showMessage(title, errorMsg, R.string.btn_retry, R.drawable.icon_success, requestCode);
	}
	
	protected void showFailureMessageAndRetry(String title, String errorMsg, int requestCode) {
		showMessage(title, errorMsg, R.string.btn_retry, R.drawable.icon_failure, requestCode);
	}
	
	/**
	 * The request code comes back in the caller's onActivityResult, which is how each helper's
	 * code identifies which prompt closed.
	 */
	protected void showMessage(String title, String errorMsg, int buttonId, int imageId, int requestCode, int fontSize) {
		Intent myIntent = new Intent(this, MessageActivity.class);

		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, errorMsg);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, buttonId);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_IMAGE, imageId);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_FONTSIZE, fontSize);
		startActivityForResult(myIntent, requestCode);	
	}
	
	protected void showMessage(String title, String errorMsg, int buttonId, int imageId, int requestCode) {
		// Passes font size 0 when the caller gives none; MessageActivity is left to interpret 0.
		showMessage(title, errorMsg, buttonId, imageId, requestCode, 0);
	}
	
	protected void showMessageBox(String title, String content) {
		Intent myIntent = new Intent(this, MessageActivity.class);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, content);
		// Sets no font-size extra, unlike showMessage.
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_IMAGE, R.drawable.icon_error);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_ok);
		showMessageForResult(myIntent, MessageActivity.REQUEST_MESSAGE_BOX);
	}
	
	protected void showErrorMessage(String content) {
		Intent myIntent = new Intent(this,MessageActivity.class);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, this.getString(R.string.msg_error_txt));
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, content);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_retry);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_IMAGE, R.drawable.icon_error);
		showMessageForResult(myIntent,MessageActivity.REQUEST_MESSAGE_ERROR_BOX);
	}

	protected void showTextMessageBox(String title, String content) {
		Intent myIntent = new Intent(this, MessageActivity.class);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, content);
		// Passes -1 as the button value instead of a string resource ID.
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, -1);
		// Uses the fixed request code 1001004.
		showMessageForResult(myIntent, 1001004);
	}

	//providing a text message box with a OK button.
	protected void showAccessPointMessageBox(String title, String content) {
		Intent myIntent = new Intent(this, MessageActivity.class);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_CONTENT, content);
		//
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_ok);
		
		// Sets no image extra, unlike showMessageBox and showErrorMessage.
		showMessageForResult(myIntent, MessageActivity.REQUEST_MESSAGE_ACCESSPOINT_BOX);
	}
	
	//this special one is to display clock info
	protected void showClockMessageBox(String title, int date, int t) {
		// Starts DateTimeActivity but reuses MessageActivity's extra keys; there, date is read as
		// the offset passed to DTUtils.toLocal and t as a timeout in seconds.
		Intent myIntent = new Intent(this, DateTimeActivity.class);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TITLE, title);	
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_DATE, date);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_TIMEOUT, t);
		myIntent.putExtra(MessageActivity.COMMON_MESSAGE_BUTTON, R.string.btn_ok);
		showMessageForResult(myIntent, MessageActivity.REQUEST_MESSAGE_CLOCK_BOX);
	}
	
	private void showMessageForResult(Intent intent, int requestCode) {
		// All the raw-intent message boxes start through here with their own request codes.
		startActivityForResult(intent, requestCode);
	}

}

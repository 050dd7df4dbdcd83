package com.BRADALOR.tpMobile.Common.Forms;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Shell.LoginData;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;
import com.BRADALOR.tpMobile.View.ClearTextInputView;
import com.BRADALOR.tpMobile.Worker.RetrieveDriverNameWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveModulesWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Takes a driver ID, checks it for special codes, verifies it with the server, confirms the driver
 * name, and then fetches that driver's modules. It finishes with a result code that tells the
 * caller which module to start.
 */
public class LoginActivity extends BaseTPMobileActivity {
	/**
	 * START ACTIVITY Request Codes
	 */
	public final static int REQUEST_LOGIN= 1003001;
	public final static int REQUEST_LOGIN_START_DRIVERLINK= 1003002;
	public final static int REQUEST_LOGIN_START_HOS= 1003003;
	
	/**
	 * END ACTIVITY Result Codes
	 */
	public final static int LOGIN_RESULT_START_DRIVERLINK= 2002004;
	public final static int LOGIN_RESULT_START_HOS= 2002005;
	public final static int RESULT_LOGIN_AND_RETRY= 2002002;
	public final static int RESULT_LOGIN_AND_QUIT= 2002003;
	
	/**
	 * Login Result Codes
	 */
	public final static int RESULT_LOGIN_DRIVERLINK_SUCCESS= 2002101;
	public final static int RESULT_LOGIN_HOS_SUCCESS= 2002102;
	
	/**
	 * Dialog ID's
	 */
	private static final int DIALOG_CONFIRM_DRIVER_NAME = 0;
	
	/**
	 * Intent extra keywords
	 */
	public final static String EXTRA_LOGIN_NEWSTART="EXTRA_LOGIN_NEWSTART"; //put as boolean
	public final static String EXTRA_LOGIN_DRIVERID="EXTRA_LOGIN_DRIVERID"; //put as String
	public final static String EXTRA_LOGIN_DRIVERNAME="EXTRA_LOGIN_DRIVERNAME"; //put as String
	public final static String EXTRA_LOGIN_MODULES="EXTRA_LOGIN_MODULES"; //put as StringArrayList<String>
	
	/**
	 * Login Constants
	 */
	private static final String LOGIN_PIN_CODE_NO_DRIVER= "0";
	private static final String LOGIN_PIN_CODE_EXIT = "00";
	private static final String LOGIN_PIN_CODE_DIAGNOSTICS	= "00222";
	
	/**
	 * Log Constants
	 */
	private static final String LOG_TAG= "LoginActivity";

	/**
	 * Model Objects
	 */
	private boolean m_allowHOS = true;
	private String m_driverID= "";
	private String m_driverName= "";
	private String m_hosAliveMsg= "";
	
	/**
	 * View Objects
	 */
	private ClearTextInputView m_inputView;
	private Button m_okBtn;
	private Button m_cancelBtn;
	
	private ImageView m_waitIconImg;
	private TextView m_waitTitleTxt;
	private TextView m_waitMsgTxt;
	
	private TextView m_confirmNameView;
	private TextView m_confirmContentView;
	
	/**
	 * Feedback Logic
	 */
	private BaseFeedback m_feedback= new BaseFeedback() {

		@Override
		public int onFeedback(int action, String type, boolean success,
				Object obj) {
			int ret= 0;

			// Only action 6 is handled; both workers report through this one callback, and the
			// type string says which worker sent it.
			if(action == 6){
				if(type.equals("DRIVER_NAME_RETRIEVE")){
					processDriverNameFeedback(success, obj);
				}
				if(type.equals("drivermodules")){
					processModulesFeedback(success, obj);
				}
			}
			
			return ret;
		}

		@Override
		public void updateScreen(String title, String message, String msgtype) {
			StringBuilder text= new StringBuilder();
			
			if(!StrUtils.isEmpty(title)) text.append(title);
			if(!StrUtils.isEmpty(message)) {
				if(!StrUtils.isEmpty(title)) text.append("\n");
				text.append(message);
			}

			if(LoginActivity.this.m_waitMsgTxt != null) m_waitMsgTxt.setText(text);
			if(LoginActivity.this.m_waitTitleTxt != null && !StrUtils.isEmpty(msgtype)) m_waitTitleTxt.setText(msgtype);
		}

	};
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLoginView();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// These are compared against requestCode, not resultCode, so they only match if a
		// sub-activity was started with these values as its request code.
		if(requestCode == RESULT_LOGIN_AND_RETRY){
			setResult(RESULT_LOGIN_AND_RETRY, null);
			finish();
		}
		if(requestCode == RESULT_LOGIN_AND_QUIT){
			setResult(RESULT_LOGIN_AND_QUIT, null);
			finish();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.v(LOG_TAG, "key code: "+keyCode);
		//blocking back key in wait view
		if(keyCode == KeyEvent.KEYCODE_BACK && isInWaitView){
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// The dialog views are assigned in onCreateDialog, which runs before the first prepare, so
		// they are set by the time this runs.
		m_confirmNameView.setText(m_driverName);
		m_confirmContentView.setText(m_hosAliveMsg);
		super.onPrepareDialog(id, dialog);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if(id == DIALOG_CONFIRM_DRIVER_NAME){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.common_title_content_layout,null);
			m_confirmNameView=(TextView) layout.findViewById(R.id.common_title_text);
			m_confirmContentView=(TextView) layout.findViewById(R.id.common_content_text);
			
			builder.setTitle(R.string.login_confirm_drivername);
			builder.setView(layout);
			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The driver ID comes from the globals, where confirmLogin stored it, not from
					// the input field.
					retrieveDriverModules(TPMGlobals.getDriverID());
				}
			});
			builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//dismiss
					dialog.dismiss();
				}
			});
		}
		
		return builder.create();
	}
	
	/**
	 * Initialize main login view
	 */
	private void initLoginView(){
		setContentView(R.layout.login);
		
		m_okBtn=(Button) findViewById(R.id.btn_ok);
		m_cancelBtn=(Button) findViewById(R.id.btn_cancel);
		m_inputView=(ClearTextInputView) findViewById(R.id.clear_input_layout);
		m_inputView.setText(m_driverID);
		m_inputView.setTextChangedListener(new iTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence str) {
				m_okBtn.setEnabled(!TextUtils.isEmpty(str));
			}
		});
        View overlay = findViewById(R.id.gradient_overlay);  
        if(overlay != null){
        	overlay.getBackground().setDither(true);
        }
 
		
		// Sets the starting button state for the restored ID; after that the listener keeps it in
		// step with edits.
		if(!TextUtils.isEmpty(m_inputView.getText())){
			m_okBtn.setEnabled(true);
		}else{
			m_okBtn.setEnabled(false);
		}
		m_okBtn.setClickable(true);
		m_okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (m_inputView.getText() == null
						|| "".equals(m_inputView.getText().toString()))
					finish();
				else {
					String driverID= m_inputView.getText().toString();
					processDriverID(driverID);
					// The ID is saved after processing so that when initLoginView is called again
					// it pre-fills what the user typed, including any special prefix.
					m_driverID= driverID;
				}
			}
		});
		
		m_cancelBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Process Driver ID from input field data. Parse for special login codes and launch
	 * sub activities or proceed to verify driver ID.
	 * @param driverID
	 */
	private void processDriverID(String driverID){
		String parsedID= parseLoginDriverID(driverID);
		
		// An empty ID after parsing, such as "00000101" with nothing after the code, does nothing
		// and leaves the login view as it is.
		if(parsedID.length() > 0){
			// handle no driver
			if(parsedID.equals(LOGIN_PIN_CODE_NO_DRIVER)){
				// show message and return to login
				showLoginMessage(getString(R.string.http_tpm_error_user_not_found));
				disWaitView();
			}
			// handle exit to android
			else if(parsedID.equals(LOGIN_PIN_CODE_EXIT)){
				setResult(RESULT_OK, null);
				finish();
			}
			// diagnostics
			else if(parsedID.equals(LOGIN_PIN_CODE_DIAGNOSTICS)){
				showShellDiagScreen();
				finish();
			}else{
				// The special codes are compared after the "00000" prefix is removed, so "0" and
				// "00" reach here as typed, but "000" is treated as a normal driver ID.
				verifyDriverID(parsedID);
			}
		}
	}
	
	/**
	 * Parse driver ID for special codes. An ID starting with "00000" is followed
	 * by a three character code that is removed from the returned ID:
	 * 
	 * ALTERNATE LOGIN
	 * 	101 = HOS disabled
	 * 	102 = HOS enabled
	 * 
	 * DEBUG
	 * 	2xx = multiply events by xx
	 * 
	 * @param driverID		The number or code entered in the login field
	 * @return the driver id OR a special code to indicate some action
	 */
	private String parseLoginDriverID(String driverID){
		String id= driverID.trim();
		// special login codes
		if(id.startsWith("00000")){
			// Example: "00000102123" gives rest "102123", code "102", ID "123", and HOS turned on.
			String rest= StrUtils.from(id, 5);
			String code= StrUtils.left(rest, 3);
				
			//remove code to yield just driver ID
			id = StrUtils.from(rest, code.length());
			// A short code is padded with zeros so charAt(0) is safe. For example, "1" becomes
			// "1000", which gives login_code 0 and matches no case. An empty code becomes "000".
			if(code.length() < 3){
				code= code + "000";
			}
			
			// value following the code type digit
			int login_code = StrUtils.toInt(StrUtils.from(code, 1), 1);
			switch(code.charAt(0)){
			case '1': //alternate login mode
				switch(login_code){
					case 1:
						m_allowHOS = false;
						Log.v(LOG_TAG,"hos: " +m_allowHOS);
						break;
					case 2: 
						m_allowHOS = true;
						Log.v(LOG_TAG,"hos: " +m_allowHOS);
						break;
				}
				break;
			case '2':  //multiplex
	            TPMGlobals.setDebugMultiplyEvents(login_code);
				break;
			}
		}
		
		return id;
	}
	
	/**
	 * Initiate verification of the entered driver id.
	 * @param driverID
	 */
	private void verifyDriverID(String driverId){
        Log.v(LOG_TAG, "verify driver ID");
        // Flag Auto-Login has been executed
        TPMGlobals.setExecuteAutoLogined(true); 
        
		// retrieve information concerning previous login
		LoginData prevLogin= new LoginData();
		prevLogin.load();
		
        // determine HOS account state (first check if new screen required)
        if (StrUtils.isEmpty(prevLogin.getDriverID()) || StrUtils.isEmpty(prevLogin.getDriverName()))			
            confirmLogin(driverId);
		else{
			if(!driverId.equals(prevLogin.getDriverID())){
				confirmLogin(driverId);
				return;
			}
			
			// driver ID was already logon
			if(Config.getInstance().HOS.isActive())
				resumeHOS(prevLogin);
			else
				confirmLogin(driverId);
		}
	}
	
	/**
	 * Resume previous HOS session
	 * @param prevLogin user's login data from the previous login
	 */
	private void resumeHOS(LoginData prevLogin){
        Log.v(LOG_TAG, "resume hos");
		// HOS session was already logon
		SysLog.add("HOS session restore");
		// start HOS
		initWaitView();
		startHOSModule(prevLogin.getDriverID(), prevLogin.getDriverName(), prevLogin.getModulesConfig(), false);
	}
	
	/**
	 * Initialize wait view
	 */
	private void initWaitView(){
		// Every setContentView replaces the whole layout, so the wait views must be looked up
		// again each time.
		isInWaitView= true;
		setContentView(R.layout.wait);

		m_waitIconImg= (ImageView) findViewById(R.id.wait_icon_img);
		m_waitTitleTxt= (TextView) findViewById(R.id.wait_title_txt);
		m_waitMsgTxt= (TextView) findViewById(R.id.wait_msg_txt);
		
		m_waitIconImg.setBackgroundResource(R.anim.rotation);
		AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
		waitAnim.start();
	}
	
	/**
	 * Clear out wait view and show main login view
	 */
	private void disWaitView(){
		isInWaitView= false;
		// The login layout is rebuilt through initLoginView so the buttons and listeners are
		// wired to the new views.
		initLoginView();
	}
	
	/**
	 * Verify Driver ID User Input
	 * @param userInput
	 */
	private void confirmLogin(String userInput){
        Log.v(LOG_TAG, "confirm login");
		try {
			// store user input into driver id field			
			TPMGlobals.setDriverID(userInput);			

			// initiate action to verify driver id
			initWaitView();
			
			m_waitTitleTxt.setText(HttpMessage.getAppName());
			m_waitMsgTxt.setText(R.string.login_verify_id);
			
			@SuppressWarnings("unchecked")
			AsyncTask<String, String, Void> retrieveDriverNameWorker=
				new RetrieveDriverNameWorker(m_feedback, userInput);
			retrieveDriverNameWorker.execute();
		} catch (Exception e) {
			SysLog.add(e, "confirmLogin");
		}
	}

	/**
	 * Process The driver name worker feedback. If driver name successfully
	 * retrieved goto login confirm screen update the driver name from
	 * the server
	 * 
	 * @param success
	 * @param obj	Feedback data object
	 */
	protected void processDriverNameFeedback(boolean success, Object obj){
        // set a driver-name in TPMGlobals
		// check driver-name
        String driverName;
        Log.v(LOG_TAG, "process driver name feedback");

        // On failure, obj holds the server's error text if there is any; otherwise a generic
        // try-later message is shown.
        if (success && obj != null) {
            driverName= (String) obj;
            TPMGlobals.setDriverName(driverName);
            
            showLoginConfirmScreen(driverName);
        }else{
        	if(obj != null){
        		String error = (String)obj;
        		showLoginMessage(error);
        		disWaitView();
        	}else {
        		showLoginMessage(getString(R.string.login_message_trylater));
            	disWaitView();
        	}
        }
	}
	
	/**
	 * show login confirm driver name view
	 * @param driverName
	 */
	private void showLoginConfirmScreen(String driverName){
        Log.v(LOG_TAG, "show login confirm screen");
		if(Config.getInstance().HOS.isActive() == true){
			// This message is only ever set and never cleared, so it stays for later prompts in
			// this activity.
			m_hosAliveMsg = "\n" + getString(R.string.login_hos_alive_message);
		}
		
		m_driverName= driverName;
        
		// The login layout is rebuilt here because the wait view replaced it; the dialog is then
		// shown on top of it.
		initLoginView();
		showDialog(DIALOG_CONFIRM_DRIVER_NAME);
	}
	
	/**
	 * Initiate driver modules retrieval
	 * @param driverID		The Id of the driver whose modules you want
	 */
	private void retrieveDriverModules(String driverID){
        Log.v(LOG_TAG, "retrieve driver modules");
        
        try {
			initWaitView();
			
			m_waitTitleTxt.setText(HttpMessage.getAppName());
			m_waitMsgTxt.setText(R.string.login_retrieve_modules);
			
			@SuppressWarnings("unchecked")
			AsyncTask<String, Void, Void> retrieveDriverModulesWorker=
				new RetrieveModulesWorker(m_feedback, driverID, m_allowHOS);
			retrieveDriverModulesWorker.execute();
		} catch (Exception e) {
			SysLog.add(e, "retrieveDriverModules");
		}
	}
	
	/**
	 * Process response from Retrieve Modules Worker
	 * @param success		true if module retrieval successfully retrieved.
	 * @param obj			resultant data from retrival. (should be a Vector<String>)
	 */
	private void processModulesFeedback(boolean success, Object obj){
        // setup request modules
		Log.v(LOG_TAG, "processModulesFeedback");
		if(success && obj != null){
			@SuppressWarnings("unchecked")
			Vector<String> modules= (Vector<String>) obj;
			// decode and assign modules
			if(modules != null && modules.size() > 0) {
				try {
					LoginData loginData = new LoginData(DTDateTime.now(),
							TPMGlobals.getDriverID(), TPMGlobals.getDriverName(),
							modules);
					// The login is saved before any module starts, so a later login with the same
					// ID can resume it.
					loginData.save();
					
					// HOS takes priority over KEYPAD. If neither is present, the login view is
					// restored with a message.
					if(containsModule(modules, "HOS")){
						Log.v(LOG_TAG,"start hos mode");
						startHOSModule(TPMGlobals.getDriverID(), TPMGlobals.getDriverName(),modules,true);
					}else if (containsModule(modules, "KEYPAD")) {
						Log.v(LOG_TAG,"start driver link mode");
						startDriverLinkModule(TPMGlobals.getDriverID(), TPMGlobals.getDriverName(),modules,true);
					}else{
						showLoginMessage(getString(R.string.login_configuration_error), getString(R.string.login_noassigned_modules));
						disWaitView();
					}
				}catch (Exception e) {
					SysLog.add(e, "ScrStartup.onFeedback");
				}
			}else{
				showLoginMessage(getString(R.string.login_configuration_error), getString(R.string.login_noassigned_modules));
				disWaitView();
			}
		}else{
			showLoginMessage(getString(R.string.login_configuration_error), getString(R.string.login_unload_modules));
			disWaitView();
		}
	}
	
	/**
	 * True if the supplied vector contains the supplied module name.
	 * 
	 * @param modules
	 * @param moduleName
	 * @return true when modules contains moduleName
	 */
	public static boolean containsModule(Vector<String> modules, String moduleName){
		boolean ret= false;
		
		if(modules != null){
			for(Enumeration<String> e= modules.elements(); e.hasMoreElements();){
				// Each entry is matched on the text after "module=" up to ";", in upper case. The
				// moduleName passed in must therefore be upper case to match.
				String mod= StrUtils.getValueStartingWith(e.nextElement(), "module=", ";", "");
				if(mod.toUpperCase().equals(moduleName)){
					ret= true;
					break;
				}	
			}
		}
		
		return ret;
	}
	
	/**
	 * Launch the driver link module
	 * @param driverID	driver's id
	 * @param driverName	driver's name
	 * @param modules	driver's allotted modules.
	 */
	private void startDriverLinkModule(String driverID, String driverName, Vector<String> modules, boolean newStart){
        Log.v(LOG_TAG, "driver link pre module length: " + modules.size());
		startModule(driverID, driverName, modules, newStart, LOGIN_RESULT_START_DRIVERLINK);
	}
	
	/**
	 * Launch the hos module.
	 * @param driverID	driver's id
	 * @param driverName	driver's name
	 * @param modules	driver's allotted modules.
	 */
	private void startHOSModule(String driverID, String driverName, Vector<String> modules, boolean newStart){
        Log.v(LOG_TAG, "hos pre module length: " + modules.size());
		startModule(driverID, driverName, modules, newStart, LOGIN_RESULT_START_HOS);
	}
	
	/**
	 * Set activity result intent up with Driver/Module information
	 * and finish this activity
	 * 
	 * @param driverID		CVSA ID of driver
	 * @param driverName	name of driver
	 * @param modules		vector of allotted modules
	 * @param newStart		true if starting a new basemodule otherwise
	 * 						returning to current one.
	 * @param resultType	Type/ID of the basemodule activity.
	 */
	private void startModule(String driverID, String driverName, Vector<String> modules, 
			boolean newStart, int resultType){
        // The Vector is copied into an ArrayList because Bundle only stores string lists of that
        // type.
        ArrayList<String> moduleList= new ArrayList<String>();
        Enumeration<String> enumeration=  modules.elements();
        while(enumeration.hasMoreElements()){
        	String module =enumeration.nextElement();
        	moduleList.add(module);
        }

		Intent intent= new Intent(this, ShellActivity.class);
		
		Bundle bundle= new Bundle();
		bundle.putString(EXTRA_LOGIN_DRIVERID, driverID);
		bundle.putString(EXTRA_LOGIN_DRIVERNAME, driverName);
		bundle.putStringArrayList(EXTRA_LOGIN_MODULES, moduleList);
		bundle.putBoolean(EXTRA_LOGIN_NEWSTART, newStart);
		intent.putExtras(bundle);
		
		// Reset before finishing so a Back press is not left blocked if the activity is still
		// visible.
		isInWaitView= false;	//put back default value
		setResult(resultType, intent);
		finish();
	}
}

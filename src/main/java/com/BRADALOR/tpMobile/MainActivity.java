/*
 * Runs the app's startup sequence. It shows a splash screen, then a wait screen with an animation,
 * and then chains background workers that each report back through m_feedback.onFeedback with
 * message type 6 and a command string. Each handler starts the next worker, in this order: phone
 * ID, startup ping, phone modules, company fleet, and finally ShellActivity. A failed ping other
 * than "device not registered" switches to an offline restore. m_currentStep and m_currentObj
 * record the last step that succeeded, so a Retry from the error screen replays that step's
 * handler and restarts the chain from the following worker.
 */
package com.BRADALOR.tpMobile;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.StartupData;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Shell.RestoreShellResults;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Shell.ShellActivity;
import com.BRADALOR.tpMobile.Worker.PhoneIDWorker;
import com.BRADALOR.tpMobile.Worker.RestoreShellWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveFleetWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveModulesWorker;
import com.BRADALOR.tpMobile.Worker.SendStartupPingWorker;

import java.text.MessageFormat;
import java.util.Vector;

public class MainActivity extends BaseTPMobileActivity {
    /**
     * Component used to relaunch this activity after a non-clean start.
     */
    private static final String TPMOBILE_PACKAGE = "com.BRADALOR.tpMobile";
    private static final String TPMOBILE_CLASS = TPMOBILE_PACKAGE + ".MainActivity";
    private static final String MOD_NAME = "Startup";
    /**
     * Internal error codes for a ping failure with no Integer code, and for a restore result that
     * is missing or of the wrong type; postProcessRestore picks a different message for each.
     */
    private static final int PING_ERR_UNKNOWN = -2;
    private static final int RESTORE_ERR = -3;
    /**
     * Delay in milliseconds between showing the splash screen and switching to the wait screen.
     */
    private static final int SPLASH_TO_WAIT_DELAY = 1500;
    public static final String IS_RETRY = "IS_RETRY";
    /**
     * Both the fleet request and the modules request are sent with the driver ID "0".
     */
    private static final String COMPANY_FLEET_DRIVER_ID = "0";
    private static final String PHONE_MODULES_DRIVER_ID = "0";
    
    private static String LOG_TAG = "MainActivity";
    
    // Methods ----------------------------------------------------------------------------------------
    
    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
     @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test is equality, so it fires only when the launch flags are exactly
        // FLAG_ACTIVITY_NEW_TASK. The activity then relaunches itself with reset-task flags and
        // ends the process with System.exit.
        if (Intent.FLAG_ACTIVITY_NEW_TASK == getIntent().getFlags()) {
            finish();
            Log.d(LOG_TAG, "Detected a non-clean start, try to restart with current task state");
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            i.setComponent(new ComponentName(TPMOBILE_PACKAGE, TPMOBILE_CLASS));
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(i);            
            System.exit(0);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setIsInit(true);
        initializeApp();
        startSplash();
        
        // The Handler is created on the UI thread, so processWaitView runs there after the splash
        // delay.
        Handler m_waitHandler = new Handler();
        TPMobileApp.checkGsm();
        m_waitHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                processWaitView();
            }
        }, SPLASH_TO_WAIT_DELAY); 
        
     }
     
     @Override
     public boolean onKeyDown(int keyCode, KeyEvent event) {
         Log.v(LOG_TAG, "key code: " + keyCode);
         // Returning false without calling super skips the default BACK handling, so BACK cannot
         // leave the screen while startup workers run.
         if (keyCode == KeyEvent.KEYCODE_BACK && isInWaitView) {
             return false;  // Disable BACK key while the wait view is shown
         }
         return super.onKeyDown(keyCode, event);
     }
     
     @Override
     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
         // Retry passes the saved step back into onFeedback as a completed step. For example, a
         // saved "PING_result" re-enters processStartupPINGFeedback(true, obj), which fetches the
         // modules again. With no saved step, the whole wait-screen sequence restarts from the
         // phone ID. Any other result closes the activity.
         if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY && requestCode == MessageActivity.REQUEST_MAIN_ERROR_RETRY) {
             if (m_currentStep != null) {
                 m_feedback.onFeedback(6, m_currentStep, true, m_currentObj);
             } else {
                 processWaitView();
             }
         } else {
             finish();
         }
     }
          
    // Init Methods ---------------------------------------------------------------------------------
     
    /** 
     * Engine+tpMobile platform global initialization
     *
     */
    private void initializeApp() {
        Log.v(LOG_TAG, "initialize tpMobile application");
        // The step memory is reset so that a retry before any step succeeds restarts from
        // processWaitView.
        m_currentStep = null;
        m_currentObj = null;
        SysLog.setMaxEntries(1000);
        SysLog.add(1, getAppName() + " start (" + getAppVersion() + ")");
        
        SizeTester sizeTester = new SizeTester();
        sizeTester.initialize();
        SysLog.add(1, "Avail res: " + sizeTester.getWidth() + "x" + sizeTester.getHeight());
        // The display size is measured once at startup and stored in TPMGlobals for other code to
        // use.
        TPMGlobals.setScreenWidth(sizeTester.getWidth());
        TPMGlobals.setScreenHeight(sizeTester.getHeight());
        // HttpMessage receives the app name and version here, before any worker that sends
        // messages is started.
        HttpMessage.initialize(getAppName(), getAppVersion());
    }
    
    private void startSplash() {
        Log.v(LOG_TAG, "displaying the splash");
        setContentView(R.layout.splash);
    }
    
    /**
     * The wait-screen views are bound here, and the m_feedback update methods depend on them. This
     * method then starts the first worker in the chain, whose result arrives as the
     * PhoneIDWorker.COM_PHONEID_INIT command.
     */
    protected void processWaitView() {
        Log.v(LOG_TAG, "starts loading wait dialog");
        isInWaitView = true;
        setContentView(R.layout.wait);
        m_waitPhoneIdTxt = (TextView)findViewById(R.id.wait_header_txt);
        m_waitIconImg = (ImageView) findViewById(R.id.wait_icon_img);
        m_waitTitleTxt = (TextView)findViewById(R.id.wait_title_txt);
        m_waitMsgTxt = (TextView)findViewById(R.id.wait_msg_txt);
        Log.v(LOG_TAG, "start wait screen animation");
        m_waitIconImg.setBackgroundResource(R.anim.rotation);
        AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
        waitAnim.start();
        View overlay = (View) findViewById(R.id.gradient_overlay);
        // The gradient overlay is optional in the layout, so dithering is applied only when the
        // view exists.
        if (overlay != null) overlay.getBackground().setDither(true);
        PhoneIDWorker iniTask = new PhoneIDWorker(m_feedback, 20);
        iniTask.execute();
    }
    
    private void startShellActivity() {
        isInWaitView = false;
        Intent intent = new Intent(this, ShellActivity.class);
        startActivity(intent);
        // This activity finishes after starting the shell, so BACK from the shell does not return
        // to the startup screen.
        finish();
    }
    
    protected void postProcessRestore(Object data) {
        // The code starts as RESTORE_ERR and keeps it when data is null or not a
        // RestoreShellResults. A failed result supplies its own ping error code instead.
        int errorCode = RESTORE_ERR;
        if (data != null && data instanceof RestoreShellResults) {
            RestoreShellResults results = (RestoreShellResults)data;
            if (results.isSuccess()) {
                errorCode = 0;
            } else {
                errorCode = results.getErrorCode();
            }
            
        }        
        if (errorCode == 0) {
            // Recording the step before leaving keeps the retry state consistent with the last
            // step that succeeded.
            m_currentStep = "shell_restore";
            m_currentObj = null;
            startShellActivity();
        } else {
            StringBuffer sb = new StringBuffer();
            // The message depends on the code: RESTORE_ERR and PING_ERR_UNKNOWN each get a fixed
            // text, and any other code is formatted into the text and followed by its
            // HttpTPMErrors description. The "no session" text is always appended at the end.
            if (errorCode == RESTORE_ERR) {
                sb.append(getString(R.string.wait_unknow_error));
            } else if (errorCode == PING_ERR_UNKNOWN) {
                sb.append(getString(R.string.wait_unknown_ping_error));
            } else {
                sb.append(MessageFormat.format(getString(R.string.wait_ping_error), errorCode ));            
                sb.append(HttpTPMErrors.errorMessage(errorCode));
            }
            sb.append(getString(R.string.wait_no_session_found));            
            showErrorMessageAndRetry(sb.toString());
        }
    }

    protected void processFleetFeedback(boolean success) {
        if (success) {
            // A successful fetch that returns an empty fleet is still treated as an error, and the
            // shell is not started.
            if (Fleet.getInstance().getFleetSize() > 0) {
                m_currentStep = "fleet";
                m_currentObj = null;
                startShellActivity();
            } else {
                showErrorMessageAndRetry("Could not load fleet");
            }
        } else {
            showErrorMessageAndRetry("Could not retrieve fleet");            
        }
        
    }

    protected void processModulesFeedback(boolean success, Object object) {
        // The instanceof test already excludes null. The module list is saved as m_currentObj so
        // that a retry replays this step with the same list before the fleet is fetched again.
        if (success && object != null && object instanceof Vector){
            Vector<String> modules = (Vector<String>)object;
            if (modules != null && modules.size() > 0) {
                m_currentStep = "phonemodules";
                m_currentObj = object;
                retrieveCompanyFleet(PHONE_MODULES_DRIVER_ID);
            } else {
                showErrorMessageAndRetry("No assigned modules");
            }
        } else {
            showErrorMessageAndRetry("Error loading modules");
        }
        
    }
    
    protected void processStartupPINGFeedback(boolean success, Object object) {
        if (success) {
            m_currentStep = "PING_result";
            m_currentObj = object;
            retrievePhoneModules();
        } else {
            // failed ping to server
            StringBuffer sb = new StringBuffer();
            // When the worker gives no Integer code, the error becomes PING_ERR_UNKNOWN and is
            // passed on to tryRestore with that value.
            int err = PING_ERR_UNKNOWN;
            if (object != null && object instanceof Integer) {
                err = (Integer)object;
            }
            // Only the "device not registered" error stops with a message showing the phone ID.
            // Every other ping error moves on to the offline restore.
            if (err == HttpTPMErrors.ERR_DEVICE_NOREG) {
                sb.append(getString(R.string.message_device_phoneid_notregister));
                sb.append(StrUtils.longToPretty(BTConfig.getPhoneID()));
                showErrorMessageAndRetry(sb.toString(), 24);
            } else {
                tryRestore(err);        
            }
        }
    }
    
    protected void postProcessAppInitFeedback(boolean success) {
        // Startup continues only if the worker reported success and BTConfig also holds a valid
        // phone ID.
        if (success && BTConfig.isPhoneIDValid()) {
            m_currentStep = PhoneIDWorker.COM_PHONEID_INIT;
            m_currentObj = null;
            long phoneID = BTConfig.getPhoneID();
            HttpSettings.initialize(String.valueOf(phoneID));
            // A phone ID of 1 or less turns on emulator mode. For example, ID 1 enables it and ID
            // 2 does not.
            if (phoneID <= 1) {
                TPMGlobals.setEmulator(true);
                Log.v(LOG_TAG, "Emulator phoneID received, turn on emulator mode");
            }
            showStartupScreen("PING_start");
        } else {
            // Failed BTConfig.getPhoneID(); 
            showErrorMessageAndRetry(getString(R.string.msg_error_failed_phoneID));
        }
    }
    
    private void retrievePhoneModules() {
        try {
            m_waitTitleTxt.setText(getAppName());
            m_waitMsgTxt.setText(getString(R.string.wait_modules));
            m_waitPhoneIdTxt.setText("");
            m_waitPhoneIdTxt.setVisibility(View.INVISIBLE);
            // Get the modules that are assigned to this phone ID
            // Don't await completion as we want to the screen to keep updating 
            RetrieveModulesWorker retrieveModulesWorker = new RetrieveModulesWorker(m_feedback, PHONE_MODULES_DRIVER_ID, true);
            retrieveModulesWorker.execute();
        
        } catch (Exception ex) {
            SysLog.add(ex, LOG_TAG);
        }
    }
    
    private void tryRestore(int pingErrorCode) {
        // This flag is set as soon as a restore is attempted, whatever its outcome, and is
        // reported by isRestored().
        m_restored = true;
        try {
            SysLog.add("OFFLINE start");
            m_waitTitleTxt.setText(MessageFormat.format(getString(R.string.wait_ping_title), String.valueOf(pingErrorCode)));
            m_waitMsgTxt.setText(getString(R.string.wait_ping_exp));
            // Start the offline restore of the shell
            RestoreShellWorker restoreShellWorker = new RestoreShellWorker(m_feedback,pingErrorCode);
            restoreShellWorker.execute();
            Log.i(LOG_TAG, "Ping failed, start offline startup process");
        } catch (Exception ex) {
            SysLog.add(ex, "tryRestore");
        }
    }
    
    private void retrieveCompanyFleet(String did) {
        //Get Trucks from the server
        try {
            m_waitTitleTxt.setText(HttpMessage.getAppName());
            m_waitMsgTxt.setText(getString(R.string.wait_retrieve_fleet_exp));
            RetrieveFleetWorker retrieveFleetWorker = new RetrieveFleetWorker(m_feedback, did);
            retrieveFleetWorker.execute();
        } catch (Exception ex) {
            SysLog.add(ex, "retrieveCompanyFleet");
        }
        
    }
    
    private void showStartupScreen(String command) {
        // Global and HTTP module setup must succeed before the startup file is applied and the
        // ping is sent. If it fails, the user gets an error with a retry option.
        if (prepareStartup()) {
            loadStartupFile();
            sendStartupPING();
        } else {
            showErrorMessageAndRetry(getString(R.string.msg_error_failed_startup));
        }
    }

    private boolean prepareStartup() {
       boolean success = false;
       try {
           TPMGlobals.initialize();
           TPMGlobals.setPremiumAllowed(true);
           HttpMessage.setModName(MOD_NAME);
           success = true;
       } catch (Exception ex) {
           SysLog.add(ex, "prepareStartup");
       }
       return success;
    }
    
    private void loadStartupFile() {
        try {
            StartupData startupDataFile = new StartupData();
            // Read the startup file, which wil contain the
            // URLs to add to the service list for sending messages to,
            // and the URLs to remove from it.
            startupDataFile.load();
            // Values are trimmed, and blank ones are skipped, so an empty startup file leaves the
            // send URL list unchanged.
            String urlsToAdd = startupDataFile.getUrlsToAdd().trim();
            if (StrUtils.hasContent(urlsToAdd)) {
                HttpSettings.addSendUrls(urlsToAdd);
            }
            String urlsToDel = startupDataFile.getUrlsToRemove().trim();
            if (StrUtils.hasContent(urlsToDel)) {
                HttpSettings.removeSendUrls(urlsToDel);
            }
        } catch (Exception ex) {
            SysLog.add(ex, "loadStartupFile");
        }
    }
    
    private void sendStartupPING() {
        try {
            // The wait screen shows the phone ID while the ping is running.
            m_waitPhoneIdTxt.setText(StrUtils.longToPretty(BTConfig.getPhoneID()));
            m_feedback.updateScreen(getString(R.string.wait_ping_ind),
                    getString(R.string.wait_msg_txt), getAppName());
            // Don't await completion as we want to the screen to keep updating        
            SendStartupPingWorker sendStartupPingTask = new SendStartupPingWorker(m_feedback, 60, "STARTUP", "ptfm=" + TPMGlobals.getPlatformName());
            // The chain continues in processStartupPINGFeedback when feedback arrives with the
            // "PING_result" command.
            sendStartupPingTask.execute("PING_start");        
        } catch (Exception ex) {
            SysLog.add(ex, "sendStartupPING");
        }
    }
    
    public boolean isRestored() {
        return m_restored;
    }
    
    private String getAppName() {
        return getString(R.string.app_name);
    }

    /**
     * An empty string is returned when the package lookup fails, so the startup log and the
     * HttpMessage setup receive an empty version.
     */
    private String getAppVersion() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Name not found");
        }
        return version;
    }

    // Variables -------------------------------------------------------------------------------
    private TextView m_waitTitleTxt;
    private TextView m_waitMsgTxt;
    private TextView m_waitPhoneIdTxt;
    private ImageView m_waitIconImg;    
    private boolean m_restored=false;
    private String m_currentStep;
    private Object m_currentObj;
    
    /**
     * Shared callback object for every worker, which ties their results back into this activity's
     * step handlers.
     */
    private BaseFeedback m_feedback = new BaseFeedback() {
        @Override
        public void updateScreen(String msg, String exp, String title) {
            // The message and its explanation are joined with a newline only when both are
            // non-empty: "A" and "B" give "A\nB", while "A" alone gives "A". An empty title keeps
            // the current one. The null checks are needed because the views exist only after
            // processWaitView.
            StringBuilder str = new StringBuilder();
           
            if (!StrUtils.isEmpty(msg)) {
                str.append(msg);
            }
            if (!StrUtils.isEmpty(exp)) {
                if (!StrUtils.isEmpty(msg)) { str.append("\n"); }
                str.append(exp);
            }
            if (m_waitMsgTxt != null) {
                m_waitMsgTxt.setText(str);
            }
            if (m_waitTitleTxt != null) {
                if (!StrUtils.isEmpty(title)) {
                    m_waitTitleTxt.setText(title);
                }
            }
        }
        
        @Override
        public int onFeedback(int msgType, String command, boolean complete, Object data) {
           int ret=0;
           
           // Only message type 6 drives the startup steps, and unknown commands are ignored. Only
           // "shell_restore" is matched without regard to case, and the return value is always 0.
           if (msgType == 6) {
               if (command.equals(PhoneIDWorker.COM_PHONEID_INIT)) {
                   postProcessAppInitFeedback(complete);
               } else if (command.equals("PING_result")) {
                   processStartupPINGFeedback(complete, data);
               } else if (command.equals("phonemodules")) {
                   processModulesFeedback(complete, data);
               } else if (command.equals("fleet")) {
                   processFleetFeedback(complete);
               } else if (command.equalsIgnoreCase("shell_restore")) {
                   postProcessRestore(data);
               }
           }
           return ret;
        }        
    };
    
    /**
     * Reads the default display's width and height. initialize() must be called before the
     * getters, otherwise they return 0.
     */
    private class SizeTester {
        private int m_width;
        private int m_height;

        public SizeTester() {
        }
        
        public void initialize() {
            Display display = getWindowManager().getDefaultDisplay(); 
            m_width = display.getWidth();
            m_height = display.getHeight();
        }


        public int getWidth() {
            return m_width;
        }

        public int getHeight() {
            return m_height;
        }
        
    }
    
}

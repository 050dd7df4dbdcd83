/*
 * Runs the app's root menu screen. It chooses between a plain shell menu and a keypad menu for a
 * Driver-Link session, starts the screens behind each option, and handles their results in one
 * onActivityResult switch that always ends by redrawing. The background agent reports through
 * onFeedback on its own threads; those reports are moved to the UI thread, where they update the
 * shown AVL position, the status text and the tick. Process-wide state lives in TPMGlobals and the
 * session singletons, and the screen reads it on each refresh. Changes are written through
 * saveIfDirty on pause, on agent feedback and after truck changes.
 */
package com.BRADALOR.tpMobile.Shell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Inspector;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.MEvManifest;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Common.Run.BtDispatchThread;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.AVLPostProcessor;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Keypad.KeypadState;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.Shell.LoginData;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Message.MessageActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.HOS.HOSActivity;
import com.BRADALOR.tpMobile.HOS.StartHOSActivity;
import com.BRADALOR.tpMobile.Keypad.DriverLinkSummaryActivity;
import com.BRADALOR.tpMobile.Keypad.DriverLogoutActivity;
import com.BRADALOR.tpMobile.Keypad.StartDriverLinkActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.service.ResumeService;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The shell main screen, root of the task after startup: linked truck, driver, local time,
 * location, odometer and status indicators, and the options that reach the shell's jobs (driver
 * login, pick/list/release a truck, advanced options, exit; summary, manifest, pre-/post-trip
 * inspection, messages and logout in keypad mode after a Driver-Link login). It owns the background download agent (RunMon), whose
 * feedback it shows, starts the restart watchdog (ResumeService) and keeps its tick fresh, and
 * saves the shell state when it is dirty.
 */
public class ShellActivity extends BaseTPMobileActivity implements iFeedbackSink, AdapterView.OnItemClickListener {

    /**
     * These request codes share one switch with LoginActivity's request codes in onActivityResult;
     * because they are case labels, an equal value would not compile.
     */
    public static final int REQUEST_OPTION_ADVANCED = 1002001;
    public static final int REQUEST_OPTION_EXIT = 1002002;
    public static final int REQUEST_OPTION_DRIVER_LOGOUT = 1002003;
    public static final int REQUEST_OPTION_MANIFEST = 1002004;
    public static final int REQUEST_HOS_MAIN = 1002005;
    public static final int REQUEST_OPTION_SCAN_TRACTOR = 1002006;
    public static final int REQUEST_OPTION_INSPECTION = 1002007;

    /**
     * Option ids are stored in each OptionListItem and dispatched by onItemClick. List positions
     * change because buildOptions adds some options only under conditions.
     */
    private static final int OPT_DRIVER_LOGIN = 1;
    private static final int OPT_CHOOSE_TRUCK = 2;
    private static final int OPT_LIST_TRUCK = 3;
    private static final int OPT_RELEASE_TRUCK = 4;
    private static final int OPT_ADVANCED = 5;
    private static final int OPT_EXIT = 6;
    private static final int OPT_SUMMARY = 7;
    private static final int OPT_MANIFEST = 8;
    private static final int OPT_MESSAGES = 9;
    private static final int OPT_LOGOUT = 10;
    private static final int OPT_INSPECTION = 11;

    private static final String LOG_TAG = "ShellActivity";

    /**
     * The adapter holds this same list object, so buildOptions clears and refills it instead of
     * replacing it.
     */
    private List<OptionListItem> m_options = new ArrayList<OptionListItem>();
    private OptionListAdapter m_adapter;
    /**
     * This is set only by a successful Driver-Link start and cleared only by a confirmed keypad
     * logout. It picks the title, the driver shown and the option set.
     */
    private boolean m_keypadMode = false;
    /**
     * Holds the last status text from feedback, or the resume message, and is shown on every
     * refresh.
     */
    private String m_statusText = "";
    /**
     * Set to null whenever the linked truck changes, so the previous truck's position and odometer
     * are not shown.
     */
    private AVLData m_lastAVL = null;
    /**
     * Defects of the last inspection whose event was created; it stays null until then and is
     * passed to the summary screen.
     */
    private Defects m_keypadDefects = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built before the agent is started or attached, so feedback that arrives at
        // once has views to update.
        initScreen();

        startService(new Intent(this, ResumeService.class));
        refreshTick();

        // One download agent per process; a recreated shell takes over its feedback.
        if (TPMGlobals.getRunMon() == null) {
            TPMGlobals.startRunMon(this);
        } else {
            TPMGlobals.getRunMon().setFeedbackListener(this);
        }

        // Once per process: a restart resumes the stored HOS login that was not logged out.
        if (!TPMGlobals.isExecuteAutoLogined())
            resumeHOSSession();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a locale change the layout is rebuilt so that all strings reload. initScreen wraps
        // the same option list in a new adapter.
        if (TPMobileApp.isLocaleDirty()) {
            TPMobileApp.setLocaleDirty(false);
            initScreen();
        }
        // Screens started from here (HOS) may have taken over the agent's feedback.
        if (TPMGlobals.getRunMon() != null)
            TPMGlobals.getRunMon().setFeedbackListener(this);
        refreshTick();
        refreshScreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // State is written each time the shell leaves the foreground, including when it is covered
        // by the screens it starts.
        saveIfDirty();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Leaving the shell takes the exit code (ExitActivity) or the login code "00".
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }

    // Screen -------------------------------------------------------------------------------------

    private void initScreen() {
        // setContentView replaces every view, so the adapter and the local-time click listener
        // must be set again after it.
        setContentView(R.layout.shell);
        ListView list = (ListView) findViewById(R.id.shell_options_list);
        m_adapter = new OptionListAdapter(this, R.layout.shell_options_item, R.id.shell_options_item_title, m_options);
        list.setAdapter(m_adapter);
        list.setOnItemClickListener(this);

        findViewById(R.id.shell_localtime_value_id).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showClockMessageBox(getString(R.string.shell_local_datetiem_txt), TPMGlobals.getDstOffset(), 0);
            }
        });
        refreshScreen();
    }

    private void refreshScreen() {
        setText(R.id.shell_title_id, getString(m_keypadMode ? R.string.driverlink_main_title : R.string.shell_title_txt));

        String truck = TPMGlobals.getLockedTractorLabel(true);
        // A truck label of "none" means no truck is linked and is shown as the localized
        // placeholder.
        setText(R.id.shell_truck_value_id, "none".equals(truck) ? getString(R.string.shell_truck_value_txt) : truck);

        // In keypad mode the driver comes from the keypad state; otherwise it is the HOS driver,
        // but only while a session is logged in. An empty name shows the placeholder.
        String driver = m_keypadMode ? KeypadState.getInstance().getDriverName()
                : DriverSessionState.getInstance().isLoggedIn() ? DriverSessionState.getInstance().getDriverName() : "";
        setText(R.id.shell_driver_value_id, StrUtils.isEmpty(driver) ? getString(R.string.shell_driver_value_txt) : driver);

        setText(R.id.shell_localtime_value_id, TPMGlobals.toLocal(new DTDateTime()).toString("yyyy-MM-dd HH:mm"));

        String location = getString(R.string.shell_location_init_value);
        String odometer = getString(R.string.shell_odometer_init_value);
        // Bluetooth save mode replaces the location text and leaves the odometer at its initial
        // text. Otherwise the odometer is shown for any AVL record, and the coordinates only with
        // a valid GPS fix.
        if (TPMGlobals.isBluetoothSaveOn()) {
            location = getString(R.string.shell_location_bt_save_on_value);
        } else if (m_lastAVL != null) {
            if (m_lastAVL.hasValidGPS())
                location = String.format("%.5f, %.5f", m_lastAVL.getLatitude(), m_lastAVL.getLongitude());
            odometer = String.format("%.1f km", m_lastAVL.getOdometer());
        }
        setText(R.id.shell_location_value_id, location);
        setText(R.id.shell_odometer_value_id, odometer);

        setIndicator(R.id.network_status_id, SystemState.INDICATOR_NET);
        setIndicator(R.id.bluetooth_status_id, SystemState.INDICATOR_BT);
        setIndicator(R.id.ecm_status_id, SystemState.INDICATOR_ECM);
        setIndicator(R.id.download_status_id, SystemState.INDICATOR_DL);
        setIndicator(R.id.ops_status_id, SystemState.INDICATOR_GPS);
        setText(R.id.status_txt_bar, m_statusText);

        // Options are rebuilt last, so they reflect the mode and truck state that was just read.
        buildOptions();
    }

    private void setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        // A view missing from the layout is skipped, and a null text shows via notNullStr.
        if (view != null)
            view.setText(StrUtils.notNullStr(text));
    }

    private void setIndicator(int viewId, int indicator) {
        int icon;
        // Any indicator state not listed here, including unknown values, shows the gray icon.
        switch (SystemState.getIndicatorState(indicator)) {
        case SystemState.SYSSTATE_OK:
            icon = R.drawable.icon_green;
            break;
        case SystemState.SYSSTATE_ERR:
            icon = R.drawable.icon_red;
            break;
        case SystemState.SYSSTATE_WARN:
            icon = R.drawable.icon_yellow;
            break;
        case SystemState.SYSSTATE_INUSE:
            icon = R.drawable.icon_blue;
            break;
        default:
            icon = R.drawable.icon_gray;
            break;
        }
        ImageView view = (ImageView) findViewById(viewId);
        if (view != null)
            view.setImageResource(icon);
    }

    /** The options of the current mode: shell (no driver) or keypad (Driver-Link session). */
    private void buildOptions() {
        m_options.clear();
        if (m_keypadMode) {
            addOption(OPT_SUMMARY, R.string.option_summary);
            addOption(OPT_MANIFEST, R.string.shipping_info_option_keypad_enter_manifest_no_title);
            // The same option becomes post-trip once Vehicles reports the pre-trip inspection
            // done.
            addOption(OPT_INSPECTION, Vehicles.getInstance().isPreInspectionDone()
                    ? R.string.option_post_trip_inspection : R.string.option_pre_trip_inspection);
            if (Config.getInstance().SMS.isActive())
                addOption(OPT_MESSAGES, R.string.option_messages);
            addOption(OPT_ADVANCED, R.string.option_advanced);
            addOption(OPT_LOGOUT, R.string.option_logout);
        } else {
            addOption(OPT_DRIVER_LOGIN, R.string.option_driver_login);
            if (Config.getInstance().Shell.isManualLinkingAvailable()) {
                addOption(OPT_CHOOSE_TRUCK, R.string.option_choose_truck);
                addOption(OPT_LIST_TRUCK, R.string.option_list_truck);
                // Release is offered only while a truck is locked from the shell, and only if
                // manual linking is on.
                if (TPMGlobals.getLinkedRT().isRTLockedInShell())
                    addOption(OPT_RELEASE_TRUCK, R.string.option_release_truck);
            }
            addOption(OPT_ADVANCED, R.string.option_advanced);
            addOption(OPT_EXIT, R.string.option_exit);
        }
        if (m_adapter != null)
            m_adapter.notifyDataSetChanged();
    }

    private void addOption(int id, int labelId) {
        m_options.add(new OptionListItem(id, getString(labelId)));
    }

    // Options ------------------------------------------------------------------------------------

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The switch is on the item id, not the position, because the option list varies with mode
        // and configuration.
        switch (m_options.get(position).getItemId()) {
        case OPT_DRIVER_LOGIN:
            startLogin();
            break;
        case OPT_CHOOSE_TRUCK:
            startPickTruck(ScanPickTractorActivity.MODE_SCAN_TRUCK);
            break;
        case OPT_LIST_TRUCK:
            startPickTruck(ScanPickTractorActivity.MODE_LIST_TRUCK);
            break;
        case OPT_RELEASE_TRUCK:
            // Release clears the address and the lock and drops the last AVL. It saves at once
            // instead of waiting for onPause.
            TPMGlobals.getLinkedRT().setRTAddress("");
            TPMGlobals.getLinkedRT().setRTLockedInShell(false);
            m_lastAVL = null;
            TPMGlobals.setDirty(true);
            saveIfDirty();
            refreshScreen();
            break;
        case OPT_ADVANCED:
            Intent advanced = new Intent(this, AdvancedOptionActivity.class);
            advanced.putExtra(AdvancedOptionActivity.KEY_MODE, AdvancedOptionActivity.MODE_SHELL);
            startActivityForResult(advanced, REQUEST_OPTION_ADVANCED);
            break;
        case OPT_EXIT:
            startActivityForResult(new Intent(this, ExitActivity.class), REQUEST_OPTION_EXIT);
            break;
        case OPT_SUMMARY:
            // The summary receives the defects of the last created inspection event, or null if
            // there is none.
            startActivity(new Intent(this, DriverLinkSummaryActivity.class)
                    .putExtra(DriverLinkSummaryActivity.KEYPAD_SUMMARY_DEFECTS, m_keypadDefects));
            break;
        case OPT_MANIFEST:
            enterManifest();
            break;
        case OPT_INSPECTION:
            startActivityForResult(new Intent(this, InspectionActivity.class), REQUEST_OPTION_INSPECTION);
            break;
        case OPT_MESSAGES:
            startActivity(new Intent(this, MessageActivity.class));
            break;
        case OPT_LOGOUT:
            startActivityForResult(new Intent(this, DriverLogoutActivity.class), REQUEST_OPTION_DRIVER_LOGOUT);
            break;
        }
    }

    private void enterManifest() {
        TextInputConfig config = new TextInputConfig();
        config.setTitle(getString(R.string.shipping_info_option_keypad_enter_manifest_no_title));
        config.setPrompt(getString(R.string.shipping_info_option_keypad_enter_manifest_no_prompt));
        // The input is prefilled with the current manifest number, or empty if there is none.
        config.setDefault(StrUtils.notNullStr(KeypadState.getInstance().getManifestNumber()));
        config.setAllowCharacters(true);
        buildTextInputScreen(config, REQUEST_OPTION_MANIFEST);
    }

    private void startLogin() {
        startActivityForResult(new Intent(this, LoginActivity.class), LoginActivity.REQUEST_LOGIN);
    }

    private void resumeHOSSession() {
        // The flag is set before anything else, so a recreated shell in the same process never
        // tries to resume again, even if this attempt fails.
        TPMGlobals.setExecuteAutoLogined(true);
        LoginData login = new LoginData();
        login.load();
        // the session state, created and restored here, resets the configuration (to the defaults or the session's)
        DriverSessionState session = DriverSessionState.getInstance();
        // The driver ID is checked first, so restore is not called when there is no stored login.
        // A resume needs a successful restore that leaves the session logged in.
        boolean resume = !StrUtils.isEmpty(login.getDriverID()) && session.restore() && session.isLoggedIn();
        // This runs after the session state is created and restored, and whether or not the
        // session resumes. Whatever configuration those steps set is replaced by the stored shell
        // configuration.
        applyShellConfig();
        if (!resume)
            return;
        SysLog.add("HOS auto login");
        m_statusText = getString(R.string.shell_resume_hos_session_msg);
        Intent intent = new Intent(this, StartHOSActivity.class);
        intent.putExtra(LoginActivity.EXTRA_LOGIN_DRIVERID, login.getDriverID());
        intent.putExtra(LoginActivity.EXTRA_LOGIN_DRIVERNAME, login.getDriverName());
        // The extras mirror those of a LoginActivity result, with NEWSTART false to mark a resumed
        // session rather than a new start.
        intent.putStringArrayListExtra(LoginActivity.EXTRA_LOGIN_MODULES, new ArrayList<String>(login.getModulesConfig()));
        intent.putExtra(LoginActivity.EXTRA_LOGIN_NEWSTART, false);
        startActivityForResult(intent, LoginActivity.REQUEST_LOGIN_START_HOS);
    }

    private void startPickTruck(int mode) {
        Intent intent = new Intent(this, ScanPickTractorActivity.class);
        intent.putExtra(ScanPickTractorActivity.KEY_MODE, mode);
        startActivityForResult(intent, REQUEST_OPTION_SCAN_TRACTOR);
    }

    private void startLoginModule(Class<? extends Activity> module, Intent loginResult, int requestCode) {
        Intent intent = new Intent(this, module);
        // The login result's extras are passed on unchanged. With no result or no extras, the
        // module starts without extras.
        if (loginResult != null && loginResult.getExtras() != null)
            intent.putExtras(loginResult.getExtras());
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch, including the early break in the manifest case, falls through to
        // refreshScreen at the end.
        switch (requestCode) {
        case LoginActivity.REQUEST_LOGIN:
            // Other login results, such as a cancel, only refresh the screen.
            if (resultCode == LoginActivity.LOGIN_RESULT_START_HOS) {
                startLoginModule(StartHOSActivity.class, data, LoginActivity.REQUEST_LOGIN_START_HOS);
            } else if (resultCode == LoginActivity.LOGIN_RESULT_START_DRIVERLINK) {
                startLoginModule(StartDriverLinkActivity.class, data, LoginActivity.REQUEST_LOGIN_START_DRIVERLINK);
            } else if (resultCode == LoginActivity.RESULT_LOGIN_AND_RETRY) {
                startLogin();
            } else if (resultCode == RESULT_OK) {
                // login code "00": leave to Android
                quit();
            }
            break;

        case LoginActivity.REQUEST_LOGIN_START_DRIVERLINK:
            if (resultCode == LoginActivity.RESULT_LOGIN_DRIVERLINK_SUCCESS) {
                // Keypad mode is switched on only here, on a successful Driver-Link start.
                m_keypadMode = true;
            } else if (resultCode == LoginActivity.RESULT_LOGIN_AND_RETRY) {
                startLogin();
            }
            break;

        case LoginActivity.REQUEST_LOGIN_START_HOS:
            if (resultCode == LoginActivity.RESULT_LOGIN_HOS_SUCCESS) {
                Intent hos = new Intent(this, HOSActivity.class);
                // The restored flag from the start screen is passed on, and is false when no
                // result intent came back.
                hos.putExtra(StartHOSActivity.INTENT_BUNDLE_BOOLENA_RESTORED,
                        data != null && data.getBooleanExtra(StartHOSActivity.INTENT_BUNDLE_BOOLENA_RESTORED, false));
                startActivityForResult(hos, REQUEST_HOS_MAIN);
            } else if (resultCode == LoginActivity.RESULT_LOGIN_AND_RETRY) {
                startLogin();
            }
            break;

        case REQUEST_HOS_MAIN:
            // When the HOS screen closes, the shell configuration comes back only if the session
            // has ended. A session still logged in keeps its own configuration.
            TPMGlobals.setInsideHOS(false);
            if (!DriverSessionState.getInstance().isLoggedIn())
                applyShellConfig();
            break;

        case REQUEST_OPTION_SCAN_TRACTOR:
            // The truck is locked only for the lock result code with a result intent present.
            if (resultCode == ScanPickTractorActivity.RESULT_LOCK_BT_TRUCK_ADDRESS && data != null)
                lockTruck(data.getStringExtra(ScanPickTractorActivity.KEY_BLUETOOTH_ADDRESS));
            break;

        case REQUEST_OPTION_EXIT:
            if (resultCode == RESULT_OK)
                quit();
            break;

        case REQUEST_OPTION_MANIFEST:
            if (resultCode == RESULT_OK && data != null) {
                String manifest = StrUtils.notNullStr(data.getStringExtra(TextInputActivity.KEY_TEXT_INPUT)).trim();
                // An empty or blank manifest reopens the input. The break skips event creation but
                // still reaches refreshScreen.
                if (manifest.length() == 0) {
                    enterManifest();
                    break;
                }
                KeypadState.getInstance().setManifestNumber(manifest);
                // recorded as the number type that the keypad's configuration names (summary label)
                if (Config.getInstance().Keypad.getManifestType() == MEvManifest.MNT_ROUTE)
                    EventUtils.createRouteNumberEvent(TPMGlobals.getEventsLog(), manifest, 0L);
                else
                    EventUtils.createManifestEvent(TPMGlobals.getEventsLog(), manifest);
            }
            break;

        case REQUEST_OPTION_INSPECTION:
            if (resultCode == RESULT_OK && data != null) {
                Inspector inspector = (Inspector) data.getParcelableExtra(InspectionActivity.KEY_INSPECTOR);
                // Defects are kept only when the inspection event was actually created.
                if (inspector != null && inspector.createInspectionEvent(TPMGlobals.getEventsLog()))
                    m_keypadDefects = inspector.getDefects();
            }
            break;

        case REQUEST_OPTION_DRIVER_LOGOUT:
            // A confirmed logout clears the keypad state and removes the stored login, so no later
            // start resumes it. The shell menu and configuration then come back.
            if (resultCode == DriverLogoutActivity.RESULT_DRIVERLINK_LOGOUT_YES) {
                KeypadState.getInstance().clear();
                LoginData.remove();
                m_keypadMode = false;
                applyShellConfig();
            }
            break;
        }
        refreshScreen();
    }

    /** Back to the configuration that the server sent for the phone, after a session applied its own. */
    private void applyShellConfig() {
        // If the stored shell configuration is empty, the current configuration is left as it is.
        Vector<String> config = RecStoreUtils.readTextStorage(TPMGlobals.SFN_SHELL_CONFIG);
        if (config.size() > 0)
            TPMGlobals.applyConfiguration(config);
    }

    private void lockTruck(String address) {
        if (StrUtils.isEmpty(address))
            return;
        // The truck is locked only while Bluetooth is idle. Otherwise only a message is shown and
        // nothing changes.
        if (TPMGlobals.isBTIdle()) {
            m_lastAVL = null;
            TPMGlobals.getLinkedRT().setRTAddress(address);
            TPMGlobals.getLinkedRT().setRTLockedInShell(true);
            TPMGlobals.setDirty(true);
            saveIfDirty();
        } else {
            showMessageBox(getString(R.string.option_choose_truck), getString(R.string.shell_try_lock_bt_busy_msg));
        }
    }

    /** Ends the app on purpose: agent and watchdog stopped, state saved. */
    private void quit() {
        // The agent and the watchdog are stopped before the final save and finish.
        TPMGlobals.stopRunMon();
        stopService(new Intent(this, ResumeService.class));
        TPMGlobals.save();
        finish();
    }

    // Background ---------------------------------------------------------------------------------

    private void saveIfDirty() {
        // The shell state and the SMS log are each stored only if their own dirty flag is set.
        if (TPMGlobals.isDirty())
            TPMGlobals.save();
        if (TPMGlobals.SmsLog.isDirty())
            TPMGlobals.SmsLog.store();
    }

    /**
     * Feedback of RunMon and its dispatch threads, which call it on their own threads; it is
     * handled on the UI thread.
     */
    @Override
    public int onFeedback(final int type, final String command, final boolean success, final Object data) {
        // The work is posted to the UI thread and skipped if the activity is finishing, so a
        // closing shell does not touch its views. The method always returns 0.
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing())
                    processFeedback(type, command, data);
            }
        });
        return 0;
    }

    private void processFeedback(int type, String command, Object data) {
        try {
            // In the type 6 branch, a monitor-alive report refreshes the tick and saves, and AVL
            // data or a burst updates the shown position. For types 1 and 3, a non-null command
            // becomes the status text. Any other feedback only refreshes the screen.
            if (type == 6) {
                if (isMonitorAlive(command)) {
                    refreshTick();
                    saveIfDirty();
                } else if (BtDispatchThread.COM_DATA_AVL.equals(command) && data instanceof AVLData) {
                    m_lastAVL = (AVLData) data;
                } else if (RTInterface.COM_AVL_BURST.equals(command) && data instanceof AVLBurst) {
                    // a burst read by the background monitor: AVL record and odometer event without
                    // duty status (as HOSActivity does in a session); its newest record with a GPS fix is shown
                    AVLPostProcessor.processAVLBurst((AVLBurst) data, TPMGlobals.getEventsLog(), null);
                    AVLData avl = ((AVLBurst) data).lastElementWithValidGPS();
                    // A burst with no GPS-fixed record leaves the previously shown AVL and the
                    // global last AVL unchanged.
                    if (avl != null) {
                        m_lastAVL = avl;
                        TPMGlobals.setLastAVLData(avl, ((AVLBurst) data).getBdAddr());
                    }
                }
            } else if ((type == 1 || type == 3) && command != null) {
                m_statusText = command;
            }
            refreshScreen();
        } catch (Exception ex) {
            SysLog.add(ex, LOG_TAG);
        }
    }
}

/*
 * Implements a self-nesting diagnostics console in which every screen is an instance of this
 * activity, started with an integer code under DIAGNOSTICS_CODE and sometimes a parameter under
 * DIAGNOSTICS_DATA, which onCreate maps to one builder method that fills m_diagnosticsList through
 * the alert helpers. With no code, initData builds the main menu for the current mode; choosing a
 * line or typing its number runs executeByItem, which mostly starts a child instance for that code
 * with REQUEST_DIAGNOSTICS_CODE, though some items act in place. Whether any addMenuLine call ran
 * decides whether taps on the list run commands (setUp) or open a detail view of the line
 * (setListUp). Exit returns RESULT_CLOSE, which every parent copies before finishing, so the whole
 * chain of screens closes together. Background tasks report back through onFeedback under string
 * handles, and their post-processors close the wait screen before printing results.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Common.Http.NetworkConditions;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.RT.ReadAVLBurstWorker;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Common.Trips.TripSchedule;
import com.BRADALOR.Common.Trips.TripTask;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.HOS.Rules.HOSCalc;
import com.BRADALOR.HOS.Rules.HOSRulesResults;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.RTGetAPFiles;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;
import com.BRADALOR.tpMobile.View.ClearTextInputView;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public class DiagnosticsActivity extends BaseTPMobileActivity implements iFeedbackSink {

    /**
     * Intent extra key holding the menu code that tells a new instance which screen to build; when
     * it is absent getIntExtra yields 0, which matches no builder branch and so produces the main
     * menu.
     */
    public static final String DIAGNOSTICS_CODE = "DIAGNOSTICS_CODE";

    /**
     * Key for the optional parameter sent with a code; its type depends on the code: an int (file
     * size, chop size, test number, event store selector), a boolean (clear every AP file or only
     * some), or a String such as "6|Warning" for the sound tests.
     */
    public static final String DIAGNOSTICS_DATA = "DIAGNOSTICS_DATA";
    public static final String DIAGNOSTICS_PARAM_VALUE = "DIAGNOSTICS_PARAM_VALUE";

    /**
     * Events log taken from TPMGlobals in onCreate before the dispatch runs, because the event,
     * duty status, HOS test and delete-last-event screens all read it.
     */
    private EventsLog m_mevLog = null;

    /**
     * Selects which block of menu lines initData adds below Exit and the line-mode toggle;
     * initialize sets it to MODE_INFO in every new instance, and only setMode changes it
     * afterwards.
     */
    private int m_mode = 0;
    // modes
    public final static int MODE_INFO = 0;
    public final static int MODE_TEST = 1;
    public final static int MODE_TWEAK = 2;

    /**
     * Backing list shared with the adapter: the alert and menu helpers append to it, clear()
     * empties it, and the adapter is built once over this same list, so appends after that point
     * only appear after notifyDataSetChanged.
     */
    private List<OptionListItem> m_diagnosticsList;
    private OptionListAdapter m_listItemAdapter;
    private ListView m_diagnosticsListView;
    /**
     * Set true by addMenuLine; after the builder in onCreate has run it picks setUp (taps execute
     * the line's code) over setListUp (taps show the line's detail).
     */
    private boolean m_subMenu = false;

    private LinearLayout m_diagnosticsCmd;
    /**
     * Field where a user types an operation code; its listener enables the Execute button only
     * while the text is non-empty.
     */
    private ClearTextInputView m_diagnosticsInput;
    private Button m_executeButton;

    /**
     * Per-instance line mode: when true alert keeps "-" and "=" as plain text and drops empty
     * strings, and the syslog screen prints full entries. It is not passed in the intent, so each
     * child instance starts in single-line mode.
     */
    private boolean m_multiLine = false;

    /**
     * Set by setOneModuleData for a known module code, so that Back on a module's settings screen
     * opens the Modules list again instead of just returning.
     */
    private boolean m_backToUsrModules = false;

    /**
     * True only in an instance whose list was built by initData; a command run from any other list
     * finishes the instance afterwards, while the main menu stays open.
     */
    private boolean m_isMainMenu = false;
    private boolean m_hasFeedback = false;
    /**
     * Written by HeapMemoryWorker on its background thread; each loop pass overwrites the previous
     * value, so only the last string and date object created stay reachable through these fields.
     */
    public String m_tempMemTest = "";
    public DTDateTime m_tempMemDT;

    /**
     * Callback handed to HeapMemoryWorker: progress messages go through updateScreen into showMem,
     * which prints free memory, and the final result is shown only when the handle equals the text
     * of MNU_USR_TEST_MEMORY, "44".
     */
    private BaseFeedback m_feedback = new BaseFeedback() {
        @Override
        public int onFeedback(int success, String handle, boolean isError, Object data) {
            // The handle is compared as a string because HeapMemoryWorker.onPostExecute sends
            // String.valueOf(MNU_USR_TEST_MEMORY), not the int.
            if (handle.equals(String.valueOf(MNU_USR_TEST_MEMORY))) {
                DiagnosticsActivity.this.alert(data.toString());
            }

            return 0;
        }

        @Override
        public void updateScreen(String newMessage, String optionalData, String optionalTitle) {
            // Null and empty messages are skipped so no memory line without a label is printed.
            if (newMessage != null && !StrUtils.isEmpty(newMessage)) {
                DiagnosticsActivity.this.showMem(newMessage);
            }
        }
    };
    /**
     * Dialog id handled by onCreateDialog; any other id falls through to an untitled dialog from
     * the same builder.
     */
    private static final int DIALOG_DEBUG_FEATURE = 0;

    /**
     * Views of the wait layout; they stay null until setWaitScreen inflates that layout, so
     * setWaitTitle and setWaitMessage may only be called after it.
     */
    private ImageView m_waitImg;
    private TextView m_waitTitle;
    private TextView m_waitMsg;
    private AnimationDrawable m_waitAnim;

    // options
    private static final int MNU_OPT_EXIT = 0;
    /**
     * Added through addSingleLine, so it is shown without the "code-" prefix that addMenuLine
     * gives other menu lines; both executeByItem and executeSelectedCommand treat it as the
     * line-mode toggle.
     */
    private static final int MNU_OPT_MULTILINE = -1;

    // menu items
    private static final int MNU_USR_APP_SETTINGS = 1;
    /**
     * Every code below doubles as the number printed before a menu label, the number a user types
     * into the command field, and the DIAGNOSTICS_CODE a child is started with, so values must
     * stay distinct: executeByItem switches on them and onCreate tests them one after another.
     */
    private static final int MNU_USR_MODULES = 2;
    private static final int MNU_USR_APP_STATE = 3;
    private static final int MNU_USR_RESOURCES_STATE = 4;
    private static final int MNU_USR_SYSLOG = 5;
    private static final int MNU_USR_SEND_PING = 6;
    private static final int MNU_USR_LAST_HTTP_RESULTS = 7;
    private static final int MNU_USR_LAST_AVL = 8;
    private static final int MNU_USR_SHOW_FLEET = 9;
    private static final int MNU_USR_BT_DISCOVERY = 10;
    private static final int MNU_USR_BT_DISCOVERY_SIMPLE = 11;
    private static final int MNU_USR_SYSTEM_STATE = 12;

    /**
     * Trip schedule codes sit in a different numeric block from their neighbours; grouping in the
     * source follows topic, not value.
     */
    private static final int MNU_USR_TRIP_SCHEDULE = 25;
    private static final int MNU_TRIP_SCHEDULE_DIAG = 26;

    /**
     * 20 shows the in-memory events log; 21 and 22 read the event stores, with executeByItem
     * passing 1 or 2 as data so showStoreEvents can pick the store.
     */
    private static final int MNU_USR_EVENTS_ALL = 20;
    private static final int MNU_USR_EVENTS_NOT_SENT = 21;
    private static final int MNU_USR_EVENTS_SENT = 22;
    private static final int MNU_USR_DUTY_STATUS_HISTORY = 23;
    private static final int MNU_USR_HOS_RESULTS = 24;

    /**
     * 32 copies the SysLog into an AP data file; diagTripScheduleResult refers users to this code
     * by number, so changing it needs that hint updated too.
     */
    private static final int MNU_USR_SYSLOG_SEND = 32;
    private static final int MNU_USR_CLEAR_SYSLOG = 33;
    private static final int MNU_USR_DEBUG_ON_OFF = 34;
    private static final int MNU_USR_LIST_RECORDSTORES = 35;
    private static final int MNU_USR_GARBAGE_COLLECTOR = 40;

    private static final int MNU_USR_GMT_DETAILS = 41;
    private static final int MNU_USR_KEYBOARD = 42;
    private static final int MNU_USR_GEOMETRY = 43;
    private static final int MNU_USR_TEST_MEMORY = 44;

    // menu items
    private static final int MNU_MOD_ALL = 80;
    /**
     * Module codes 80 to 89 each pick one Config section in setOneModuleData; 80 prints all
     * sections at once.
     */
    private static final int MNU_MOD_SHELL = 81;
    private static final int MNU_MOD_REALTIME = 82;
    private static final int MNU_MOD_AP = 83;
    private static final int MNU_MOD_KEYPAD = 84;
    private static final int MNU_MOD_HOS = 85;
    private static final int MNU_MOD_HOS_RULES = 86;
    private static final int MNU_MOD_REMARKS = 87;
    private static final int MNU_MOD_SMS = 88;
    private static final int MNU_MOD_TRIPS = 89;

    /**
     * Each dump code is mapped in onCreate to one fixed record store name given to
     * dumpRecordstoreResult; the names here and in onCreate must stay in step.
     */
    private static final int MNU_DUMP_RECORDSTORE_HOS_STATE = 201;
    private static final int MNU_DUMP_RECORDSTORE_SFN_TOSEND = 202;
    private static final int MNU_DUMP_RECORDSTORE_EVENTS_STORAGE = 203;
    private static final int MNU_DUMP_RECORDSTORE_FLEET = 204;
    private static final int MNU_DUMP_RECORDSTORE_LOGIN_FILE = 205;
    private static final int MNU_DUMP_RECORDSTORE_SHARED_AVL = 206;
    private static final int MNU_DUMP_RECORDSTORE_POSTDATA = 207;
    private static final int MNU_DUMP_RECORDSTORE_SHELL_STATE = 208;
    private static final int MNU_DUMP_RECORDSTORE_SMS = 209;
    private static final int MNU_DUMP_RECORDSTORE_TRIP_CONFIG = 210;
    private static final int MNU_DUMP_RECORDSTORE_TRIP_STOPS = 211;
    private static final int MNU_DUMP_RECORDSTORE_SHELL_CONFIG = 212;
    private static final int MNU_DUMP_RECORDSTORE_STARTUP = 213;

    /**
     * No menu built in this class lists these two codes; they run only when typed into the command
     * field.
     */
    private static final int MNU_DISKSYSLOG_SHOW = 30;
    private static final int MNU_DISKSYSLOG_DEL = 31;

    /**
     * Tweak codes change live settings or stored data rather than just reading them.
     */
    private static final int MNU_TWEAK_SEND_PENDING_EVENTS = 301;
    private static final int MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL = 302;
    private static final int MNU_TWEAK_REAL_TIME_MODULE = 303;
    private static final int MNU_TWEAK_DELETE_LAST_EVENT = 304;
    /**
     * executeByItem turns these into byte counts of 100000, 300000 and 500000 passed to
     * makeBigBigFile.
     */
    private static final int MNU_MAKE_BIG_FILE_100 = 305;
    private static final int MNU_MAKE_BIG_FILE_300 = 306;
    private static final int MNU_MAKE_BIG_FILE_500 = 307;

    /**
     * Roaming, network and URL rotation codes are not listed in any menu built here and run only
     * when typed.
     */
    private static final int MNU_TOGGLE_ROAMING = 308;
    private static final int MNU_TOGGLE_NETWORK_AVAILABILITY = 309;
    private static final int MNU_TWEAK_NEXT_HTTP = 310;
    private static final int MNU_TWEAK_NEXT_UDP = 311;

    /**
     * 320 shows the simulation state as a menu whose four lines carry codes 321 to 324; tapping
     * one opens a child that flips that flag and shows the state again.
     */
    private static final int MNU_SHOW_SIMUL_STATE = 320;
    private static final int MNU_TOGGLE_SIMUL_GPS_LOC = 321;
    private static final int MNU_TOGGLE_SIMUL_GPS_SPEED = 322;
    private static final int MNU_TOGGLE_SIMUL_ECM_SPEED = 323;
    private static final int MNU_TOGGLE_SIMUL_ECM_ODOM = 324;

    /**
     * Codes for reading saved state, the stored fleet, a Bluetooth discovery and an AVL burst
     * read; the last two finish through onFeedback.
     */
    private static final int MNU_SHOW_LAST_SAVED_DATE = 401;
    private static final int MNU_SHOW_FLEET_FROM_STORE = 402;
    private static final int MNU_PERFORM_DISCOVERY = 403;

    private static final int MNU_DOWNLOAD_AVL_BURST = 404;

    /**
     * Lists AP data files with their record counts and sizes; setSendSysLogData and makeBigBigFile
     * also call the same listing after saving.
     */
    private static final int MNU_LIST_ALL_AP_FILES = 490;

    /**
     * executeByItem passes 10 * 1000 and 50 * 1000 as the temporary maximum chunk size for
     * chopAPFiles.
     */
    private static final int MNU_TWEAK_CHOP_10_KB = 492;
    private static final int MNU_TWEAK_CHOP_50_KB = 493;

    /**
     * Both codes reach clearAPFiles: ALL passes true and deletes every listed file, RT passes
     * false and deletes only those isAPDataFile accepts.
     */
    private static final int MNU_TWEAK_CLEAR_AP_STORES_ALL = 496;
    private static final int MNU_TWEAK_CLEAR_AP_STORES_RT = 497;

    private static final int MNU_TWEAK_CLEAR_HOS_STORES = 499;

    /**
     * Each sound code is sent to its child as a string "id|label", with ids 0 to 8 in declaration
     * order, for example "0|Violation" for the first.
     */
    private static final int MNU_PLAYSOUND_VIOLATION = 250;
    private static final int MNU_PLAYSOUND_DUTY_STATUS = 251;
    private static final int MNU_PLAYSOUND_NEW_SMS = 252;
    private static final int MNU_PLAYSOUND_NEW_TRIP = 253;
    private static final int MNU_PLAYSOUND_MANUAL_MODE_ON = 254;
    private static final int MNU_PLAYSOUND_MANUAL_MODE_OFF = 255;
    private static final int MNU_PLAYSOUND_WARNING = 256;
    private static final int MNU_PLAYSOUND_DRIVE_NO_LOGIN = 257;
    private static final int MNU_PLAYSOUND_DRIVE_NO_INSP = 258;

    /**
     * Test codes; several of them run network requests or background workers and report into the
     * child's list.
     */
    private static final int MNU_TEST_HOS = 600;
    private static final int MNU_TEST_WAIT = 601;
    private static final int MNU_TEST_DATE_TIME = 602;

    private static final int MNU_TEST_DATA_XFER = 604;
    private static final int MNU_TEST_AVL_DEBUG_DOWNLOAD = 605;

    /**
     * Request tests call HttpTPMSend directly with fixed identifiers and print the returned values
     * and the HTTP results.
     */
    private static final int MNU_TEST_HTTP_PING = 640;
    private static final int MNU_TEST_REQUEST_NAME = 641;
    private static final int MNU_TEST_REQUEST_COMPANY = 642;
    private static final int MNU_TEST_REQUEST_LOG = 643;
    private static final int MNU_TEST_REQUEST_MODULES = 644;
    private static final int MNU_TEST_REQUEST_GEO_TAG = 645;
    private static final int MNU_TEST_REQUEST_FLEET = 647;
    private static final int MNU_TEST_REQUEST_SMS = 648;

    /**
     * 71 and 72 both go through testTripsRequest, differing in the send URL index they pass: 0 and
     * 1.
     */
    private static final int MNU_TEST_ADHOC = 699;
    private static final int MNU_TEST_TRIPS_SERVER1 = 71;
    private static final int MNU_TEST_TRIPS_SERVER2 = 72;

    /**
     * Codes 912 to 916 cover a one-off check, console output and the date/time input screen with
     * types 1, 2 and 3.
     */
    private static final int MNU_TEMP_TEST = 912;

    private static final int MNU_TEST_SYSTEM_ERR_OUT = 913;

    private static final int MNU_TEST_INPUT_DATE = 914;

    private static final int MNU_TEST_INPUT_TIME = 915;
    private static final int MNU_TEST_INPUT_DATETIME = 916;

    /**
     * Adds 100 numbered dummy entries to the SysLog, useful for checking how the SysLog screens
     * handle a long list.
     */
    private static final int MNU_ADD_100_SYSLOGS = 64;

    private static final int MNU_SYSLOG_2_TEXTBOX = 63;
    private static final int MNU_SHOW_PHONE_ATTRIBUTES = 62;

    // label lines, no action
    private static final int MNU_LABEL = 9999;

    /**
     * Typing one of these switches m_mode and rebuilds the main menu in place; no menu line lists
     * them.
     */
    private static final int MNU_SETMODE_MODE_INFO = 987;
    private static final int MNU_SETMODE_MODE_TWEAK = 988;
    private static final int MNU_SETMODE_MODE_TEST = 989;

    /**
     * Each UDP test code passes 1 to 4 to testUDPUpdate, which chooses one fixed address per
     * number.
     */
    private static final int MNU_UDP_UPDATE_TEST1 = 921;
    private static final int MNU_UDP_UPDATE_TEST2 = 922;
    private static final int MNU_UDP_UPDATE_TEST3 = 923;
    private static final int MNU_UDP_UPDATE_TEST4 = 924;
    // requests and results
    private static final int REQUEST_ID_HOS_TEST = 4;
    private static final int REQUEST_INPUT_DATETIME_TEST = 5;
    private static final int REQUEST_DIAGNOSTICS_CODE = 2;
    private static final int REQUEST_DEBUG_FEATURES = 3;
    /**
     * Passed to closeWaitScreen by the post-processors; it shares the value 0 with the literal
     * used in sendSimplePingTask.
     */
    private static final int REQUEST_WAIT_SCREEN = 0;
    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it cannot be confused with RESULT_OK (-1) or
     * RESULT_CANCELED (0); a parent receiving it closes itself too.
     */
    private static final int RESULT_CLOSE = 1;

    // other constants
    private static final char m_divider = '|';
    /**
     * Fallback address used by downloadAVLBurst when the linked RT reports an empty address.
     */
    private static final String m_RTbdAddress = "00A096152E4D";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.diagnostics);
        // Resets m_subMenu and m_mode before any builder runs, so only addMenuLine calls made
        // during this onCreate can turn the screen into a command list.
        initialize();
        m_diagnosticsListView = (ListView) findViewById(R.id.diagnostics_list);
        // Overscroll header and footer setters arrived in API level 9, so the guard keeps older
        // platforms from calling a missing method.
        if (Build.VERSION.SDK_INT >= 9) {
            m_diagnosticsListView.setOverscrollHeader(null);
            m_diagnosticsListView.setOverscrollFooter(null);
        }

        // Building the cmd bar
        m_diagnosticsCmd = (LinearLayout)findViewById(R.id.diagnostics_cmd);
        // Input
        m_diagnosticsInput = (ClearTextInputView)m_diagnosticsCmd.findViewById(R.id.clear_input_layout);
        // The listener uses m_executeButton, which is assigned just below; that works because text
        // changes are only delivered after onCreate has returned.
        m_diagnosticsInput.setTextChangedListener(new iTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {
                m_executeButton.setEnabled(!TextUtils.isEmpty(text));
            }
        });

        // Button "Execute"
        m_executeButton = (Button)findViewById(R.id.diagnostics_cmd_execute);
        // Starts disabled because the command field starts empty.
        m_executeButton.setEnabled(false);
        m_executeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeSelectedCommand();
            }
        });

        // Adjust layout
        m_diagnosticsListView.setVisibility(View.VISIBLE);
        // Fetched before the dispatch because several builders read it.
        m_mevLog = TPMGlobals.getEventsLog();
        // A fresh list for this instance; the builder chosen below appends to it before any
        // adapter exists.
        m_diagnosticsList = new ArrayList<OptionListItem>();
        // each diagnostics screen is a new instance of this activity, selected by its code
        int code = getIntent().getIntExtra(DIAGNOSTICS_CODE, 0);
        // Dispatches on the code from the intent; any code not tested here, including the 0 of a
        // missing extra, falls to initData and shows the main menu.
        if (code == MNU_USR_APP_SETTINGS) {
            setSettringsData();
        } else if (code == MNU_USR_MODULES) {
            initModuleData();
        } else if (code == MNU_USR_APP_STATE) {
            setAppStatusData();
        } else if (code == MNU_USR_RESOURCES_STATE) {
            setResourceStateData();
        } else if (code == MNU_USR_SYSLOG) {
            setSysLogData();
        } else if (code == MNU_USR_SEND_PING) {
            setPingData();
        } else if (code == MNU_USR_LAST_HTTP_RESULTS) {
            setHttpResultData();
        } else if (code == MNU_USR_CLEAR_SYSLOG) {
            setClearSyslogData();
        } else if (code == MNU_USR_DEBUG_ON_OFF) {
            setDebugOnOff();
        } else if (code == MNU_USR_KEYBOARD) {
            showKeyboardScreen();
        } else if (code == MNU_USR_LAST_AVL) {
            setLastAVL();
        } else if (code == MNU_USR_TRIP_SCHEDULE) {
            setTripSchedule();
        } else if (code == MNU_USR_SHOW_FLEET) {
            setFleetInMemory();
        } else if (code == MNU_USR_TEST_MEMORY) {
            setHeapMemoryData();
        } else if (code == MNU_USR_GEOMETRY) {
            setScreenGeometryData();
        } else if (code == MNU_USR_GMT_DETAILS) {
            setGMTDetailsData();
        } else if (code == MNU_USR_LIST_RECORDSTORES) {
            setListRecordStoresData();
        } else if (code == MNU_USR_SYSLOG_SEND) {
            setSendSysLogData();
        } else if (code == MNU_USR_HOS_RESULTS) {
            setHOSResultsData();
        } else if (code == MNU_USR_DUTY_STATUS_HISTORY) {
            setDutyStatusData();
        } else if (code == MNU_USR_SYSTEM_STATE) {
            setSystemStateData();
        } else if (code == MNU_MOD_ALL) {
            setOneModuleData(MNU_MOD_ALL);
        } else if (code == MNU_MOD_SHELL) {
            setOneModuleData(MNU_MOD_SHELL);
        } else if (code == MNU_MOD_REALTIME) {
            setOneModuleData(MNU_MOD_REALTIME);
        } else if (code == MNU_MOD_AP) {
            setOneModuleData(MNU_MOD_AP);
        } else if (code == MNU_MOD_KEYPAD) {
            setOneModuleData(MNU_MOD_KEYPAD);
        } else if (code == MNU_MOD_HOS) {
            setOneModuleData(MNU_MOD_HOS);
        } else if (code == MNU_MOD_HOS_RULES) {
            setOneModuleData(MNU_MOD_HOS_RULES);
        } else if (code == MNU_MOD_REMARKS) {
            setOneModuleData(MNU_MOD_REMARKS);
        } else if (code == MNU_MOD_SMS) {
            setOneModuleData(MNU_MOD_SMS);
        } else if (code == MNU_MOD_TRIPS) {
            setOneModuleData(MNU_MOD_TRIPS);
        } else if (code == MNU_DUMP_RECORDSTORE_HOS_STATE) {
            dumpRecordstoreResult("DriverSessionState");
        } else if (code == MNU_DUMP_RECORDSTORE_SFN_TOSEND) {
            dumpRecordstoreResult("HOSToSend");
        } else if (code == MNU_DUMP_RECORDSTORE_EVENTS_STORAGE) {
            dumpRecordstoreResult("HOSSent");
        } else if (code == MNU_DUMP_RECORDSTORE_FLEET) {
            dumpRecordstoreResult("Fleet");
        } else if (code == MNU_DUMP_RECORDSTORE_LOGIN_FILE) {
            dumpRecordstoreResult("tpMobile.login");
        } else if (code == MNU_DUMP_RECORDSTORE_SHARED_AVL) {
            dumpRecordstoreResult("RTPublic");
        } else if (code == MNU_DUMP_RECORDSTORE_POSTDATA) {
            dumpRecordstoreResult("RTRealTime");
        } else if (code == MNU_DUMP_RECORDSTORE_SHELL_STATE) {
            dumpRecordstoreResult("ShellState");
        } else if (code == MNU_DUMP_RECORDSTORE_SMS) {
            dumpRecordstoreResult("ShortMessages");
        } else if (code == MNU_DUMP_RECORDSTORE_TRIP_CONFIG) {
            dumpRecordstoreResult("TripConfig");
        } else if (code == MNU_DUMP_RECORDSTORE_TRIP_STOPS) {
            dumpRecordstoreResult("TripStops");
        } else if (code == MNU_DUMP_RECORDSTORE_SHELL_CONFIG) {
            dumpRecordstoreResult("ShellConfig");
        } else if (code == MNU_DUMP_RECORDSTORE_STARTUP) {
            dumpRecordstoreResult("app.startup");
        } else if (code == MNU_DISKSYSLOG_SHOW) {
            showDiskSysLogResult();
        } else if (code == MNU_TWEAK_SEND_PENDING_EVENTS) {
            tweakSendPendingEventsResult();
        } else if (code == MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL) {
            tweakToggleSendToDebugUrl();
        } else if (code == MNU_TWEAK_REAL_TIME_MODULE) {
            tweakToggleRealTimeModule();
        } else if (code == MNU_TWEAK_DELETE_LAST_EVENT) {
            tweakDeleteLastEvent();
        } else if (code == MNU_TRIP_SCHEDULE_DIAG) {
            diagTripScheduleResult();
        } else if (code == MNU_USR_GARBAGE_COLLECTOR) {
            runGarbageCollectorResult();
        } else if (code == MNU_SHOW_PHONE_ATTRIBUTES) {
            showPhoneAttributesResult();
        } else if (code == MNU_TEST_TRIPS_SERVER1 || code == MNU_TEST_TRIPS_SERVER2) {
            // Uses -1 as the URL index only when no data was sent; executeByItem always sends 0 or
            // 1.
            testTripsRequest(getIntent().getIntExtra(DIAGNOSTICS_DATA, -1));
        } else if (code == MNU_MAKE_BIG_FILE_100 || code == MNU_MAKE_BIG_FILE_300 || code == MNU_MAKE_BIG_FILE_500) {
            // The byte count comes from the data; makeBigBigFile writes the first 15 bytes
            // unconditionally, so the count has to be at least 15.
            makeBigBigFile(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));
        } else if (code == MNU_TOGGLE_ROAMING) {
            toggleRoaming();
        } else if (code == MNU_TOGGLE_NETWORK_AVAILABILITY) {
            toggleNetworkAvailability();
        } else if (code == MNU_TWEAK_NEXT_HTTP) {
            nextHttpUrl();
        } else if (code == MNU_TWEAK_NEXT_UDP) {
            nextUdpUrl();
        } else if (code == MNU_SHOW_SIMUL_STATE) {
            showAVLSimulState();
        } else if (code == MNU_TOGGLE_SIMUL_GPS_LOC) {
            toggleAVLSimulGPSLoc();
        } else if (code == MNU_TOGGLE_SIMUL_GPS_SPEED) {
            toggleAVLSimulGPSSpeed();
        } else if (code == MNU_TOGGLE_SIMUL_ECM_SPEED) {
            toggleAVLSimulECMSpeed();
        } else if (code == MNU_TOGGLE_SIMUL_ECM_ODOM) {
            toggleAVLSimulECMOdom();
        } else if (code == MNU_PLAYSOUND_VIOLATION
                || code == MNU_PLAYSOUND_DUTY_STATUS
                || code == MNU_PLAYSOUND_NEW_SMS
                || code == MNU_PLAYSOUND_NEW_TRIP
                || code == MNU_PLAYSOUND_MANUAL_MODE_ON
                || code == MNU_PLAYSOUND_MANUAL_MODE_OFF
                || code == MNU_PLAYSOUND_WARNING
                || code == MNU_PLAYSOUND_DRIVE_NO_LOGIN
                || code == MNU_PLAYSOUND_DRIVE_NO_INSP) {
            // The data has the form "id|label"; for "3|Trip Schedule change" the split gives id 3
            // and that label, while data without a divider plays nothing.
            String playData = getIntent().getStringExtra(DIAGNOSTICS_DATA);
            if (!TextUtils.isEmpty(playData)) {
                if (StrUtils.split(playData, m_divider).length > 1) {
                    String[] arr = StrUtils.split(playData, m_divider);
                    int soundId = Integer.parseInt(arr[0]);
                    String label = arr[1];
                    playSound(soundId, label);
                }
            }
        } else if (code == MNU_SHOW_LAST_SAVED_DATE) {
            showLastSavedState();
        } else if (code == MNU_SHOW_FLEET_FROM_STORE) {
            showFleetFromStore();
        } else if (code == MNU_PERFORM_DISCOVERY || code == MNU_USR_BT_DISCOVERY) {
            performDiscovery();
        } else if (code == MNU_USR_BT_DISCOVERY_SIMPLE) {
            performDiscoverySimple();
        } else if (code == MNU_DOWNLOAD_AVL_BURST) {
            downloadAVLBurst();
        } else if (code == MNU_LIST_ALL_AP_FILES) {
            listAPFiles();
        } else if (code == MNU_TWEAK_CHOP_10_KB || code == MNU_TWEAK_CHOP_50_KB) {
            // The data carries the temporary chunk size chosen in executeByItem, 10000 or 50000.
            chopAPFiles(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));
        } else if (code == MNU_TWEAK_CLEAR_AP_STORES_ALL || code == MNU_TWEAK_CLEAR_AP_STORES_RT) {
            // true clears every AP file, false clears only files isAPDataFile accepts; a missing
            // extra means false.
            clearAPFiles(getIntent().getBooleanExtra(DIAGNOSTICS_DATA, false));
        } else if (code == MNU_TWEAK_CLEAR_HOS_STORES) {
            tweakClearStores();
        } else if (code == MNU_TEST_HOS) {
            testHOS();
        } else if (code == MNU_TEST_WAIT) {
            testWait();
        } else if (code == MNU_TEST_DATE_TIME) {
            testDateTime();
        } else if (code == MNU_TEST_DATA_XFER) {
            testAPDataDownload();
        } else if (code == MNU_TEST_AVL_DEBUG_DOWNLOAD) {
            testDebugAVLDownload();
        } else if (code == MNU_TEST_HTTP_PING) {
            testHttpPing();
        } else if (code == MNU_TEST_REQUEST_NAME) {
            testRequestName();
        } else if (code == MNU_TEST_REQUEST_COMPANY) {
            testRequestCompany();
        } else if (code == MNU_TEST_REQUEST_LOG) {
            testRequestLog();
        } else if (code == MNU_TEST_REQUEST_MODULES) {
            testRequestModules();
        } else if (code == MNU_TEST_REQUEST_GEO_TAG) {
            testRequestGeoTag();
        } else if (code == MNU_TEST_REQUEST_FLEET) {
            testRequestFleet();
        } else if (code == MNU_TEST_REQUEST_SMS) {
            testRequestSMS();
        } else if (code == MNU_TEST_ADHOC) {
            testAdHoc();
        } else if (code == MNU_TEMP_TEST) {
            tempTest();
        } else if (code == MNU_UDP_UPDATE_TEST1 || code == MNU_UDP_UPDATE_TEST2 || code == MNU_UDP_UPDATE_TEST3 || code == MNU_UDP_UPDATE_TEST4) {
            testUDPUpdate(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));
        } else if (code == MNU_TEST_INPUT_DATE || code == MNU_TEST_INPUT_TIME || code == MNU_TEST_INPUT_DATETIME) {
            testInputDateTime(getIntent().getIntExtra(DIAGNOSTICS_DATA, 0));
        } else if (code == MNU_USR_EVENTS_NOT_SENT || code == MNU_USR_EVENTS_SENT) {
            // executeByItem sends 1 or 2; if the extra is missing the default 21 is not 1, so the
            // sent-events store is listed.
            showStoreEvents(getIntent().getIntExtra(DIAGNOSTICS_DATA, MNU_USR_EVENTS_NOT_SENT), false);
        } else if (code == MNU_USR_EVENTS_ALL) {
            showMemoryHOSLog();
        } else if (code == MNU_ADD_100_SYSLOGS) {
            add100SysLogs();
        } else {
            initData();
        }

        // Chooses the click behaviour from what the builder added: menu lines give a command
        // screen, plain lines give a read-only list.
        if (m_subMenu) {
            setUp();
        } else {
            setListUp();
        }

        // The overlay is optional in the layout; when present its background is dithered.
        View overlay = (View)findViewById(R.id.gradient_overlay);
        if (overlay != null) {
            overlay.getBackground().setDither(true);
        }

    }

    /**
     * Each return to this screen, for example after a child closes, empties the command field so a
     * previously typed code is not left behind.
     */
    @Override
    protected void onResume() {
        super.onResume();

        m_diagnosticsInput.setText("");
    }

    /**
     * The message argument is the worker's handle: each known handle routes to its post-processor,
     * and anything else is appended as a plain line with op code 0, the Exit code when this is a
     * command screen.
     */
    @Override
    public int onFeedback(int type, String message, boolean success, Object object) {
        if (message.equals("com.BRADALOR.tpMobile.Worker.discovertruck")) {
            postProcessDiscovery(success, object);
        } else if (message.equals(DiscoverTruckWorkerSimple.COM_DISCOVER_TRUCK)) {
            postProcessDiscoverySimple(success, object);
        } else if (message.equals("COM_TRIP_SCHEDULE")) {
            postProcessRetrieveTripSchedule(success, object);
        } else if (message.equals("burstwrkr_AVL_burst")) {
            postProcessReadAVLBurstWorker(success, object);
        } else {
            appendItem(0, message);
        }
        return 0;
    }

    /**
     * Builds the dialog for DIALOG_DEBUG_FEATURE; it cannot be cancelled, so the OK button, whose
     * listener does nothing, is the only way to dismiss it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case DIALOG_DEBUG_FEATURE:
            builder.setCancelable(false).setTitle("Diagnostics").setMessage("Debug features unchanged")
                    .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            break;
        default:
            break;
        }

        return builder.create();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The debug features screen counts as accepted only with RESULT_OK and non-null data;
        // anything else reports the flags unchanged.
        if (requestCode == REQUEST_DEBUG_FEATURES) {
            if (resultCode == RESULT_OK && data != null) {
                OptionListConfig config = data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Forms.config");
                postProcessDebugFeatures(config, true);
            } else {
                postProcessDebugFeatures(null, false);
            }

        } else {
		    /* --- REQUEST-SPECIFIC RESULTS --- */
            if (requestCode == REQUEST_ID_HOS_TEST) {
                // result code is either Activity.RESULT_OK or Activity.RESULT_CANCELED
                if (resultCode == RESULT_OK) {
                    // Text from the HOS input screen, expected in the compact "yyyyMMdd hhmmss"
                    // form that testHOS pre-fills; a cancelled input closes this instance instead.
                    String timePoint = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
                    postProcessHOSTest(timePoint);
                } else {
                    finish();
                }
            } else if (requestCode == REQUEST_INPUT_DATETIME_TEST) {
                // For the date/time test it is the presence of data, not the result code, that
                // decides between printing the value and closing.
                if (data != null) {
                    String dt = data.getStringExtra("PARAM_DATETIME_VALUE");
                    postProcessInputDateTimeTest(dt);
                } else {
                    finish();
                }

            } else if (requestCode == REQUEST_DIAGNOSTICS_CODE) {
                // Copies RESULT_CLOSE to this instance's own caller before finishing, which
                // cascades Exit up through every parent; any other child result leaves this screen
                // open.
                if (resultCode == RESULT_CLOSE) {
                    setResult(resultCode);
                    finish();
                }
            }
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On any screen but the main menu the Menu key closes that screen; on the main menu it
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!m_isMainMenu) {
                finish();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && m_backToUsrModules) {
            // Starts a fresh Modules list screen and then finishes this module screen, so Back
            // from one module's settings shows the list again.
            executeByItem(MNU_USR_MODULES);
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initialize() {
        m_subMenu = false;
        m_mode = MODE_INFO;
    }

    // Logic
    private void initData() {
        // Rebuilds this instance as the main menu: clears the list, adds Exit and the line-mode
        // toggle, then the block for m_mode. It also runs when the line mode is toggled or the
        // mode changes, turning whichever instance did that into a main menu.
        m_isMainMenu = true;
        // menu items
        m_diagnosticsList.clear();

        // options
        addMenuLine(MNU_OPT_EXIT, "Exit diagnostics");
        // Added without a code prefix; its text reflects m_multiLine at the moment of the rebuild.
        addSingleLine(MNU_OPT_MULTILINE, "Mode: " + (m_multiLine ? "MULTILINE" : "SINGLE LINE"));

        // MODE_TEST and MODE_TWEAK blocks list only a subset of their codes; the rest can only be
        // reached by typing them.
        switch (m_mode) {

        case MODE_INFO:
            addMenuLine(MNU_USR_APP_SETTINGS, "Application settings");
            addMenuLine(MNU_USR_MODULES, "Modules settings");
            addMenuLine(MNU_USR_APP_STATE, "Application state");
            addMenuLine(MNU_USR_RESOURCES_STATE, "Show resources state");
            addMenuLine(MNU_USR_SYSLOG, "System Log");
            addMenuLine(MNU_USR_SEND_PING, "PING the server");
            addMenuLine(MNU_USR_LAST_HTTP_RESULTS, "Last HTTP results");
            addMenuLine(MNU_USR_LAST_AVL, "Last AVL burst");
            addMenuLine(MNU_USR_SHOW_FLEET, "Company fleet");
            addMenuLine(MNU_USR_BT_DISCOVERY, "Bluetooth discovery");
            addMenuLine(MNU_USR_BT_DISCOVERY_SIMPLE, "Simple Bluetooth discovery");
            addMenuLine(MNU_USR_SYSTEM_STATE, "System State");

            addMenuLine(MNU_USR_EVENTS_ALL, "Full list of events");
            addMenuLine(MNU_USR_EVENTS_NOT_SENT, "List of not sent events");
            addMenuLine(MNU_USR_EVENTS_SENT, "List of sent events");

            addMenuLine(MNU_USR_DUTY_STATUS_HISTORY, "Duty status history");
            addMenuLine(MNU_USR_HOS_RESULTS, "HOS results");

            addMenuLine(MNU_USR_TRIP_SCHEDULE, "Trip schedule");

            addMenuLine(MNU_USR_SYSLOG_SEND, "Send SysLog to Turnpike");
            addMenuLine(MNU_USR_CLEAR_SYSLOG, "Clear the SysLog");

            addMenuLine(MNU_USR_DEBUG_ON_OFF, "Debug features on/off");
            addMenuLine(MNU_USR_LIST_RECORDSTORES, "List Application files");
            addMenuLine(MNU_USR_GMT_DETAILS, "GMT details");
            addMenuLine(MNU_USR_KEYBOARD, "Keyboard test");
            addMenuLine(MNU_USR_GEOMETRY, "Screen geometry");
            addMenuLine(MNU_USR_TEST_MEMORY, "Test memory usage");
            break;

        case MODE_TEST:
            addMenuLine(MNU_TEST_HOS, "HOS at given time");
            addMenuLine(MNU_TEST_WAIT, "Wait screen");
            addMenuLine(MNU_TEST_DATE_TIME, "DTDateTime");

            addMenuLine(MNU_TEST_REQUEST_NAME, "REQ Dr. name");
            addMenuLine(MNU_TEST_REQUEST_COMPANY, "REQ Company");
            addMenuLine(MNU_TEST_REQUEST_LOG, "REQ Dr. Log");
            addMenuLine(MNU_TEST_REQUEST_MODULES, "REQ Moduless");
            addMenuLine(MNU_TEST_REQUEST_GEO_TAG, "REQ GeoTag");
            addMenuLine(MNU_TEST_REQUEST_FLEET, "REQ Fleet");

            break;

        case MODE_TWEAK:
            addMenuLine(MNU_TWEAK_SEND_PENDING_EVENTS, "Send all pending events");
            addMenuLine(MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL, "Toggle send Url (IP/DNS/DBG)");
            addMenuLine(MNU_TWEAK_REAL_TIME_MODULE, "Toggle RealTime module");
            addMenuLine(MNU_TWEAK_DELETE_LAST_EVENT, "Delete last event");
            addMenuLine(MNU_MAKE_BIG_FILE_100, "Make big big file (100,000B)");
            addMenuLine(MNU_MAKE_BIG_FILE_300, "Make big big file (300,000B)");
            addMenuLine(MNU_MAKE_BIG_FILE_500, "Make big big file (500,000B)");
            addMenuLine(MNU_TWEAK_NEXT_HTTP, "Next HTTP");
            addMenuLine(MNU_TWEAK_NEXT_UDP, "Next UDP");
            addMenuLine(MNU_SHOW_LAST_SAVED_DATE, "Show last saved state");
            addMenuLine(MNU_SHOW_FLEET_FROM_STORE, "Show stored fleet");

            addMenuLine(MNU_PERFORM_DISCOVERY, "Perform Bluetooth discovery");
            addMenuLine(MNU_DOWNLOAD_AVL_BURST, "Read AVL burst");

            addMenuLine(MNU_TWEAK_CLEAR_HOS_STORES, "clear all not sent events(!!!)");
            break;

        default:
            break;
        }

        /* Reset adapter if we changed data */
        if (m_listItemAdapter != null) {
            // On the first build in onCreate the adapter is still null and is created afterwards
            // by setUp; on later rebuilds the existing adapter has to be notified.
            m_listItemAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Prefixes the code so a user can type it: addMenuLine(6, "PING the server") shows "6-PING the
     * server" with item id 6, and it marks the screen as a command list.
     */
    private void addMenuLine(int opCode, String lineDesc) {
        m_subMenu = true;
        addSingleLine(opCode, opCode + "-" + lineDesc);
    }

    private void addSingleLine(int opCode, String lineDesc) {
        appendItem(opCode, lineDesc);
    }

    /**
     * Drops empty strings, so in multiline mode alert("") adds no blank line.
     */
    private void addLongLine(int opCode, String lineDesc) {
        if (lineDesc.length() > 0) {
            addSingleLine(opCode, lineDesc);
        }
    }

    /**
     * Separators use MNU_LABEL as their id, so tapping them runs the no-op branch of
     * executeByItem.
     */
    private void addSeparatorSingle() {
        appendItem(MNU_LABEL, "-");
    }

    private void addSeparatorDouble() {
        appendItem(MNU_LABEL, "=");
    }

    private void appendItem(int opCode, String label) {
        // the part after "name: " is highlighted as the value
        if (!TextUtils.isEmpty(label) && label.indexOf(": ") >= 0) {
            // Worked example: for "Fleet size: 12" the first ": " is at index 10, so valueStart is
            // 12 and valueEnd 14, highlighting "12"; only the first ": " counts.
            int valueStart = label.indexOf(": ") + ": ".length();
            int valueEnd = label.length();
            appendItem(opCode, label, valueStart, valueEnd, true);
        } else {
            appendItem(opCode, label, 0, 0, false);
        }
    }

    /**
     * Null labels are dropped without any line; the op code given here is what the click handlers
     * read back through getItemId.
     */
    private void appendItem(int opCode, String label, int valueStart, int valueEnd, boolean hasValue) {
        if (label != null) {
            OptionListItem item = new OptionListItem(opCode, label);
            // The span fields are set only when the label has a value part, so plain lines keep
            // the defaults.
            item.setSpannable(hasValue);
            if (item.isSpannable()) {
                item.setSpanColor(-1);
                item.setSpanStart(valueStart);
                item.setSpanEnd(valueEnd);
            }
            m_diagnosticsList.add(item);
        }
    }

    /**
     * Command-screen wiring: a tap looks up the item's id and runs executeByItem with it.
     */
    private void setUp() {
        m_listItemAdapter = new OptionListAdapter(this, m_diagnosticsList);
        m_diagnosticsListView.setAdapter(m_listItemAdapter);

        m_diagnosticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                int itemID = m_diagnosticsList.get(pos).getItemId();

                executeByItem(itemID);
                // Outside the main menu the screen finishes right after running the command,
                // unless m_hasFeedback is set.
                if (!m_isMainMenu && !m_hasFeedback) {
                    finish();
                }
            }
        });
    }

    /**
     * Read-only wiring: a tap opens the tapped line in ItemDetailActivity with a back button, and
     * no code is executed.
     */
    private void setListUp() {
        m_listItemAdapter = new OptionListAdapter(this, m_diagnosticsList);
        m_diagnosticsListView.setAdapter(m_listItemAdapter);

        m_diagnosticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                showItemDetail(DiagnosticsActivity.this.getString(R.string.selected_item_detail_title), m_diagnosticsList.get(pos), DiagnosticsActivity.this.getString(R.string.btn_back));
            }
        });

    }

    /**
     * Replaces the whole content view, so the list and command bar are no longer shown until
     * something sets the diagnostics layout again, as WaitTask.onPostExecute does.
     */
    private void setWaitScreen(String title, String msg) {
        setContentView(R.layout.wait);
        m_waitImg = (ImageView)findViewById(R.id.wait_icon_img);
        m_waitImg.setBackgroundResource(R.anim.rotation);
        m_waitTitle = (TextView)findViewById(R.id.wait_title_txt);
        m_waitMsg = (TextView)findViewById(R.id.wait_msg_txt);
        // The cast needs R.anim.rotation to be an animation list; any other drawable type would
        // throw ClassCastException here.
        m_waitAnim = (AnimationDrawable)m_waitImg.getBackground();
        m_waitAnim.start();
        setWaitTitle(title);
        setWaitMessage(msg);
    }

    /**
     * Valid only after setWaitScreen, since m_waitTitle is null until then.
     */
    public void setWaitTitle(String title) {
        m_waitTitle.setText(title);
    }

    public void setWaitMessage(String message) {
        m_waitMsg.setText(message);
    }

    /**
     * The extra keys are the same literal strings used by sysLog2TextBox; both must match what
     * ItemDetailActivity reads.
     */
    private void showItemDetail(String title, OptionListItem item, String btnText) {
        Intent listItem = new Intent(this, ItemDetailActivity.class);
        listItem.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", title);
        listItem.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", item);
        listItem.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", btnText);

        startActivity(listItem);
    }

    /**
     * Single dispatcher for taps and typed codes. Most branches start a child through a show
     * method or a showResult overload, whose int, boolean or String data travels as
     * DIAGNOSTICS_DATA; a few act in this instance.
     */
    private void executeByItem(int res) {
        switch (res) {
        // options
        case MNU_OPT_MULTILINE:
            // Toggled here and the list rebuilt at once through initData, so the mode line shows
            // the new state.
            m_multiLine = !m_multiLine;
            initData();
            break;

        case MNU_OPT_EXIT:
            // RESULT_CLOSE tells the parent to close as well, so Exit closes every diagnostics
            // screen.
            setResult(RESULT_CLOSE);
            finish();
            break;

        // info-mode options
        case MNU_USR_APP_SETTINGS:
            showSettings();
            break;

        case MNU_USR_MODULES:
            showModules();
            break;

        case MNU_USR_APP_STATE:
            showAppState();
            break;

        case MNU_USR_RESOURCES_STATE:
            showResourcesState();
            break;

        case MNU_USR_SYSLOG:
            showMemorySysLog();
            break;

        case MNU_USR_SEND_PING:
            sendPING();
            break;

        case MNU_USR_LAST_HTTP_RESULTS:
            showLastHttpResults();
            break;

        case MNU_USR_LAST_AVL:
            showLastAVL();
            break;

        case MNU_USR_SHOW_FLEET:
            showFleetInMemory();
            break;

        case MNU_USR_BT_DISCOVERY:
        case MNU_USR_BT_DISCOVERY_SIMPLE:
            showResult(res);
            break;

        case MNU_USR_SYSTEM_STATE:
            showSystemState();
            break;

        case MNU_USR_EVENTS_ALL:
            showResult(res);
            break;

        case MNU_USR_EVENTS_NOT_SENT:
            // 1 selects the "to send" store in showStoreEvents.
            showResult(MNU_USR_EVENTS_NOT_SENT, 1);
            break;

        case MNU_USR_EVENTS_SENT:
            // 2, like any value other than 1, selects the sent-events store.
            showResult(MNU_USR_EVENTS_SENT, 2);
            break;

        case MNU_USR_DUTY_STATUS_HISTORY:
            showDutyStatus();
            break;

        case MNU_USR_HOS_RESULTS:
            showHOSResults();
            break;

        case MNU_USR_TRIP_SCHEDULE:
            showTripSchedule();
            break;

        case MNU_TRIP_SCHEDULE_DIAG:
            diagTripSchedule();
            break;

        case MNU_DISKSYSLOG_SHOW:
            showDiskSysLog("");
            break;

        case MNU_DISKSYSLOG_DEL:
            delDiskSysLog();
            break;

        case MNU_USR_SYSLOG_SEND:
            sendSysLog();
            break;

        case MNU_USR_CLEAR_SYSLOG:
            clearSysLog();
            break;

        case MNU_USR_DEBUG_ON_OFF:
            showResult(res);
            break;

        case MNU_USR_LIST_RECORDSTORES:
            listRecordStores();
            break;

        case MNU_USR_GARBAGE_COLLECTOR:
            runGarbageCollector();
            break;

        case MNU_USR_GMT_DETAILS:
            showGMTDetails();
            break;

        case MNU_USR_KEYBOARD:
            showResult(res);
            break;

        case MNU_USR_GEOMETRY:
            showScreenGeometry();
            break;

        case MNU_USR_TEST_MEMORY:
            DiagnosticsActivity.this.testHeapMemory();
            break;

        case MNU_SHOW_PHONE_ATTRIBUTES:
            showPhoneAttributes();
            break;

        case MNU_SYSLOG_2_TEXTBOX:
            sysLog2TextBox();
            break;

        case MNU_ADD_100_SYSLOGS:
            showResult(res);
            break;

        case MNU_TEST_TRIPS_SERVER1:
            // The child receives index 0 and calls testTripsRequest(0) from onCreate.
            showResult(MNU_TEST_TRIPS_SERVER1, 0);
            break;

        case MNU_TEST_TRIPS_SERVER2:
            // Index 1 is used twice: by testTripsRequest in this instance and by the child, which
            // receives 1 as its data.
            testTripsRequest(1);
            showResult(MNU_TEST_TRIPS_SERVER2, 1);
            break;

        case MNU_MOD_ALL:
        case MNU_MOD_SHELL:
        case MNU_MOD_REALTIME:
        case MNU_MOD_AP:
        case MNU_MOD_KEYPAD:
        case MNU_MOD_HOS:
        case MNU_MOD_HOS_RULES:
        case MNU_MOD_REMARKS:
        case MNU_MOD_SMS:
        case MNU_MOD_TRIPS:
            showOneModule(res);
            break;

        case MNU_DUMP_RECORDSTORE_HOS_STATE:
        case MNU_DUMP_RECORDSTORE_SFN_TOSEND:
        case MNU_DUMP_RECORDSTORE_EVENTS_STORAGE:
        case MNU_DUMP_RECORDSTORE_FLEET:
        case MNU_DUMP_RECORDSTORE_LOGIN_FILE:
        case MNU_DUMP_RECORDSTORE_SHARED_AVL:
        case MNU_DUMP_RECORDSTORE_POSTDATA:
        case MNU_DUMP_RECORDSTORE_SHELL_STATE:
        case MNU_DUMP_RECORDSTORE_SMS:
        case MNU_DUMP_RECORDSTORE_TRIP_CONFIG:
        case MNU_DUMP_RECORDSTORE_TRIP_STOPS:
        case MNU_DUMP_RECORDSTORE_SHELL_CONFIG:
        case MNU_DUMP_RECORDSTORE_STARTUP:
            dumpRecordstore(res);
            break;

        case MNU_PLAYSOUND_VIOLATION:
            // The second argument is the sound id and the third its label; showResult joins them
            // into "0|Violation" for the child.
            showResult(MNU_PLAYSOUND_VIOLATION, 0, "Violation");
            break;

        case MNU_PLAYSOUND_DUTY_STATUS:
            showResult(MNU_PLAYSOUND_DUTY_STATUS, 1, "Duty Status change");
            break;

        case MNU_PLAYSOUND_NEW_SMS:
            showResult(MNU_PLAYSOUND_NEW_SMS, 2, "New SMS");
            break;

        case MNU_PLAYSOUND_NEW_TRIP:
            showResult(MNU_PLAYSOUND_NEW_TRIP, 3, "Trip Schedule change");
            break;

        case MNU_PLAYSOUND_MANUAL_MODE_ON:
            showResult(MNU_PLAYSOUND_MANUAL_MODE_ON, 4, "Manual Mode ON");
            break;

        case MNU_PLAYSOUND_MANUAL_MODE_OFF:
            showResult(MNU_PLAYSOUND_MANUAL_MODE_OFF, 5, "Manual Mode OFF");
            break;

        case MNU_PLAYSOUND_WARNING:
            showResult(MNU_PLAYSOUND_WARNING, 6, "Warning");
            break;

        case MNU_PLAYSOUND_DRIVE_NO_LOGIN:
            showResult(MNU_PLAYSOUND_DRIVE_NO_LOGIN, 7, "Drive w/o login");
            break;

        case MNU_PLAYSOUND_DRIVE_NO_INSP:
            showResult(MNU_PLAYSOUND_DRIVE_NO_INSP, 8, "Drive w/o inspection");
            break;

        case MNU_TWEAK_SEND_PENDING_EVENTS:
            tweakSendPendingEvents();
            break;

        case MNU_TWEAK_TOGGLE_SEND_TO_DEBUG_URL:
        case MNU_TWEAK_REAL_TIME_MODULE:
        case MNU_TWEAK_DELETE_LAST_EVENT:
            showResult(res);
            break;

        case MNU_MAKE_BIG_FILE_100:
            // Byte counts for the file built by makeBigBigFile.
            showResult(MNU_MAKE_BIG_FILE_100, 100000);
            break;

        case MNU_MAKE_BIG_FILE_300:
            showResult(MNU_MAKE_BIG_FILE_300, 300000);
            break;

        case MNU_MAKE_BIG_FILE_500:
            showResult(MNU_MAKE_BIG_FILE_500, 500000);
            break;

        // This run of cases has no statements of its own and falls through to showResult(res)
        // below; adding a statement to any of them changes the whole group.
        case MNU_TOGGLE_ROAMING:
        case MNU_TOGGLE_NETWORK_AVAILABILITY:

        case MNU_TWEAK_NEXT_HTTP:
        case MNU_TWEAK_NEXT_UDP:

        case MNU_SHOW_SIMUL_STATE:
        case MNU_TOGGLE_SIMUL_GPS_LOC:
        case MNU_TOGGLE_SIMUL_GPS_SPEED:
        case MNU_TOGGLE_SIMUL_ECM_SPEED:
        case MNU_TOGGLE_SIMUL_ECM_ODOM:

        case MNU_SHOW_LAST_SAVED_DATE:
        case MNU_SHOW_FLEET_FROM_STORE:
        case MNU_PERFORM_DISCOVERY:
        case MNU_DOWNLOAD_AVL_BURST:

        case MNU_LIST_ALL_AP_FILES:
            showResult(res);
            break;

        case MNU_TWEAK_CHOP_10_KB:
            // 10 * 1000 is passed unchanged as the maximum chunk size that chopAPFiles sets for
            // the duration of the chop.
            showResult(MNU_TWEAK_CHOP_10_KB, 10 * 1000);
            break;

        case MNU_TWEAK_CHOP_50_KB:
            showResult(MNU_TWEAK_CHOP_50_KB, 50 * 1000);
            break;

        case MNU_TWEAK_CLEAR_AP_STORES_ALL:
            // The boolean travels through the boolean showResult overload and is read back with
            // getBooleanExtra in the child.
            showResult(MNU_TWEAK_CLEAR_AP_STORES_ALL, true);
            break;

        case MNU_TWEAK_CLEAR_AP_STORES_RT:
            showResult(MNU_TWEAK_CLEAR_AP_STORES_RT, false);
            break;

        // Another fall-through group: every case down to MNU_TEMP_TEST opens a child with no data.
        case MNU_TWEAK_CLEAR_HOS_STORES:

        case MNU_TEST_HOS:
        case MNU_TEST_WAIT:
        case MNU_TEST_DATE_TIME:
        case MNU_TEST_DATA_XFER:
        case MNU_TEST_AVL_DEBUG_DOWNLOAD:

        case MNU_TEST_HTTP_PING:
        case MNU_TEST_REQUEST_NAME:
        case MNU_TEST_REQUEST_COMPANY:
        case MNU_TEST_REQUEST_LOG:
        case MNU_TEST_REQUEST_MODULES:
        case MNU_TEST_REQUEST_GEO_TAG:
        case MNU_TEST_REQUEST_FLEET:
        case MNU_TEST_REQUEST_SMS:
        case MNU_TEST_ADHOC:

        case MNU_TEMP_TEST:
            showResult(res);
            break;

        case MNU_TEST_SYSTEM_ERR_OUT:
            testSystemErrOut();
            break;

        case MNU_TEST_INPUT_DATE:
            // Input types 1, 2 and 3 are forwarded to DatetimeInputActivity as DATETIME_INPUT_TYPE
            // by testInputDateTime.
            showResult(MNU_TEST_INPUT_DATE, 1);
            break;

        case MNU_TEST_INPUT_TIME:
            showResult(MNU_TEST_INPUT_TIME, 2);
            break;

        case MNU_TEST_INPUT_DATETIME:
            showResult(MNU_TEST_INPUT_DATETIME, 3);
            break;

        case MNU_UDP_UPDATE_TEST1:
            // The number 1 to 4 selects the destination address in testUDPUpdate.
            showResult(MNU_UDP_UPDATE_TEST1, 1);
            break;

        case MNU_UDP_UPDATE_TEST2:
            showResult(MNU_UDP_UPDATE_TEST2, 2);
            break;

        case MNU_UDP_UPDATE_TEST3:
            showResult(MNU_UDP_UPDATE_TEST3, 3);
            break;

        case MNU_UDP_UPDATE_TEST4:
            showResult(MNU_UDP_UPDATE_TEST4, 4);
            break;

        case MNU_SETMODE_MODE_INFO:
            // Changing the mode rebuilds the list in place as the main menu for that mode.
            setMode(MODE_INFO);
            break;

        case MNU_SETMODE_MODE_TWEAK:
            setMode(MODE_TWEAK);
            break;

        case MNU_SETMODE_MODE_TEST:
            setMode(MODE_TEST);
            break;

        case MNU_LABEL:
            // do nothing
            break;

        // Any typed number without a case, such as 999, ends here and shows an error rather than
        // opening a screen.
        default:
            showErrorMessage("Invalid op code");
            break;
        }
    }

    /**
     * Stores the mode and rebuilds the main menu list for it.
     */
    private void setMode(int mode) {
        m_mode = mode;
        initData();
    }

    // Modules and activities
    // settings
    private void showAppState() {
        // Launcher pattern used by the show methods: an intent to this same class carrying one
        // code, started with REQUEST_DIAGNOSTICS_CODE so a RESULT_CLOSE from the child closes this
        // screen too.
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_APP_STATE);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    private void showSettings() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_APP_SETTINGS);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    private void setSettringsData() {
        alert(TPMGlobals.getDiagAppSettings());
    }

    /**
     * Prints general app state, then the HOS section with current and previous duty status
     * symbols, then company details; each "-" becomes a separator in single-line mode.
     */
    private void setAppStatusData() {
        alert(TPMGlobals.getDiagAppState());
        alert("-");
        alert("[HOS state]");
        alert("DutyStatus crr/last: " + DutyStatus.getSymbol(m_mevLog.getCrrDutyStatus()) + "/"
                + DutyStatus.getSymbol(m_mevLog.getPrevDutyStatus()));
        alert(DriverSessionState.getInstance().getDiagStrings());
        alert("-");
        alert("[Company]");
        alert(DriverSessionState.getInstance().getCompanyDetails().getDiagStrings());
    }

    // modules
    private void initModuleData() {
        addMenuLine(MNU_MOD_ALL, "All Modules settings");
        alert("-");
        addMenuLine(MNU_MOD_SHELL, "Shell");
        addMenuLine(MNU_MOD_REALTIME, "RealTime");
        addMenuLine(MNU_MOD_AP, "Access Point");
        addMenuLine(MNU_MOD_KEYPAD, "Driver Link (Keypad)");
        addMenuLine(MNU_MOD_HOS, "HOS");
        addMenuLine(MNU_MOD_HOS_RULES, "HOS Rules");
        addMenuLine(MNU_MOD_REMARKS, "Driver Remarks");
        addMenuLine(MNU_MOD_SMS, "Short Messages");
        addMenuLine(MNU_MOD_TRIPS, "Trip Scheduling");
    }

    private void showModules() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_MODULES);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    // resources
    private void showResourcesState() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_RESOURCES_STATE);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Figures come from the Java runtime of this process: total and free heap as reported by
     * Runtime, and the live thread count.
     */
    private void setResourceStateData() {
        // OUT
        alert("System resources");
        alert("Total: " + StrUtils.longToPretty(Runtime.getRuntime().totalMemory()));
        alert("Free: " + StrUtils.longToPretty(Runtime.getRuntime().freeMemory()));
        try {
            alert("Threads: " + Thread.activeCount());
        } catch (Exception ex) {
            SysLog.add(ex, "showResourcesState");
        }
    }

    // sys log
    private void showMemorySysLog() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_SYSLOG);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Entries are numbered from 0; single-line mode shows each entry through toString("h:mm"),
     * multiline mode the full toString.
     */
    private void setSysLogData() {
        // OUT
        int cnt = SysLog.size();
        alert("Logged items count", String.valueOf(cnt));

        SysLogItem itm;
        for (int i = 0; i < cnt; i++) {
            itm = SysLog.elementAt(i);
            if (m_multiLine) {
                alert(i, itm.toString());
            } else {
                alert(i, itm.toString("h:mm"));
            }
        }
    }

    private void sendSysLog() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_SYSLOG_SEND);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Joins every SysLog entry with a trailing newline, converts the text with the platform
     * default charset, and stores it as an AP data file of type 11, then lists the AP files so the
     * new one is visible.
     */
    private void setSendSysLogData() {
        // OUT
        alert("Preparing SysLog data...");

        StringBuffer sb = new StringBuffer(500);

        SysLogItem itm;
        int cnt = SysLog.size();
        for (int i = 0; i < cnt; i++) {
            itm = SysLog.elementAt(i);
            sb.append(itm.toString());
            sb.append("\n");
        }

        byte[] logData = sb.toString().getBytes();

        APDataFile file = new APDataFile(11, logData, new DTDateTime());
        if (APDataStorage.add(file)) {
            listAPFiles();
            alert("SysLog data prepared to send");
        } else {
            alert("Failed to save a disk file");
        }
    }

    /**
     * Each file is shown as its name with record count and storage size, for example "name (r:3,
     * s:2048)".
     */
    private void listAPFiles() {
        alert("Access Point files");
        Vector<String> fileNames = APDataStorage.listFiles();
        if (fileNames.size() > 0) {
            alert("# of files", fileNames.size());
            Enumeration<String> e = fileNames.elements();
            String name;
            while (e.hasMoreElements()) {
                name = e.nextElement();
                StringBuffer sb = new StringBuffer();
                sb.append(name);
                sb.append(" (r:");
                sb.append(RecStoreUtils.getNumRecords(name));
                sb.append(", s:");
                sb.append(RecStoreUtils.getStorageSize(name));
                sb.append(")");
                alert(sb.toString());

            }

        } else {
            alert("No AP files found");
        }
    }

    /**
     * The SysLog is cleared here, and the child started below clears it again in
     * setClearSyslogData before confirming.
     */
    private void clearSysLog() {
        SysLog.clear();
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_CLEAR_SYSLOG);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    private void setClearSyslogData() {
        // OUT
        SysLog.clear();
        alert("SysLog cleared.");
    }

    /**
     * The note passed in is printed above the disk log by the child; delDiskSysLog uses it to
     * report the deletion.
     */
    private void showDiskSysLog(String addtionStr) {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_DISKSYSLOG_SHOW);
        diagnostics.putExtra(DIAGNOSTICS_DATA, addtionStr);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * The value comes back in onActivityResult under REQUEST_INPUT_DATETIME_TEST as
     * "PARAM_DATETIME_VALUE".
     */
    private void testInputDateTime(int type) {
        // Build & show Input screen
        Intent datetime = new Intent(this, DatetimeInputActivity.class);
        datetime.putExtra("DATETIME_INPUT_TYPE", type);
        startActivityForResult(datetime, REQUEST_INPUT_DATETIME_TEST);
    }

    /**
     * Prints the optional note first, then the text records of the SysLog's storage.
     */
    private void showDiskSysLogResult() {
        String addtionStr = getIntent().getStringExtra(DIAGNOSTICS_DATA);
        if (!TextUtils.isEmpty(addtionStr)) {
            alert(addtionStr);
        }

        // OUT
        alert("Disk SysLog:");
        alert(RecStoreUtils.readTextStorage(SysLog.getStorageName()));
    }

    /**
     * Deletes the SysLog record store, then opens a child that reads the same store so what
     * remains can be checked.
     */
    private void delDiskSysLog() {
        // IN
        RecStoreUtils.deleteRecordstore(SysLog.getStorageName());
        showDiskSysLog("Delete done. Content:");
    }

    // debug features
    private void setDebugOnOff() {
        List<OptionListItem> items = new ArrayList<OptionListItem>();
        OptionListItem item;
        item = new OptionListItem(1, "AVL Burst");
        item.setChecked(AppDebug.isDebugOn(1L));
        item.setValue(1L);
        items.add(item);

        item = new OptionListItem(2, "Trip stops");
        item.setChecked(AppDebug.isDebugOn(2L));
        item.setValue(2L);
        items.add(item);

        item = new OptionListItem(3, "Bluetooth Discovery");
        item.setChecked(AppDebug.isDebugOn(4L));
        item.setValue(4L);
        items.add(item);

        item = new OptionListItem(4, "AP download");
        item.setChecked(AppDebug.isDebugOn(8L));
        item.setValue(8L);
        items.add(item);

        OptionListConfig config = new OptionListConfig("Debug features", items);
        config.setChoiceMode(2);
        config.setButtonMode(2);
        config.setButtonCaption(getString(R.string.btn_accept));
        config.setAdditionalButtonCaption(getString(R.string.btn_back));

        showCheckedListScreen(config, REQUEST_DEBUG_FEATURES);
    }

    // system state
    private void showSystemState() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_SYSTEM_STATE);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Prints a header and the lines SystemState supplies.
     */
    private void setSystemStateData() {
        // OUT
        alert("System State");
        alert(SystemState.getDiagStrings());
    }

    // HOS
    private void showHOSResults() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_HOS_RESULTS);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Shows "N/A" when DriverSessionState holds no HOS results.
     */
    private void setHOSResultsData() {
        HOSRulesResults res = DriverSessionState.getInstance().getLastHOSResults();

        alert("Last HOS results");
        if (res != null) {
            alert(res.getDiagStrings());
        } else {
            alert("N/A");
        }
    }

    /**
     * Lists every event of the in-memory log numbered by index, each as its demo string passed
     * through StrUtils.from with 6.
     */
    private void showMemoryHOSLog() {
        // OUT
        alert("List of all events");
        alert("Items", String.valueOf(m_mevLog.getCount()));

        MobileEvent evt;
        if (m_mevLog != null) {
            for (int i = 0; i < m_mevLog.getCount(); i++) {
                evt = m_mevLog.elementAt(i);
                alert(String.valueOf(i), StrUtils.from(EventsFactory.toDemoString(evt), 6));
            }
        } else {
            alert("Log is null;");
        }

    }

    // trip
    private void showTripSchedule() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_TRIP_SCHEDULE);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Walks the task menu items twice: first printing their labels, then, for items carrying a
     * TripTask, a heading marked Arrival for item id 1 and Departure otherwise, followed by that
     * task's detail lines. TPMGlobals.Trip has to be set.
     */
    private void setTripSchedule() {
        // OUT
        alert("Dumping Trip Schedule");

        TripSchedule instance = TPMGlobals.Trip;

        // stops
        alert("");
        alert("== STOPS ==");
        Vector<GrxListItem> tasks = instance.getTasksMenuItems();
        Enumeration<GrxListItem> et = tasks.elements();
        GrxListItem item;
        while (et.hasMoreElements()) {
            item = et.nextElement();
            alert(item.getLabel());
        }

        // details
        alert("");
        alert("== DETAILS ==");
        et = tasks.elements();
        Vector<GrxListItem> details;
        GrxListItem taskMenuItem;
        TripTask tt;
        while (et.hasMoreElements()) {
            taskMenuItem = et.nextElement();
            tt = (TripTask)taskMenuItem.getData();
            if (tt != null) {
                // Item id 1 marks the arrival entry; every other id is printed as a departure.
                alert(tt.getLabel() + (taskMenuItem.getItemId() == 1 ? " Arrival" : " Departure"));
                details = instance.getDetailsMenuItems(taskMenuItem);
                Enumeration<GrxListItem> ed = details.elements();
                while (ed.hasMoreElements()) {
                    GrxListItem i = ed.nextElement();
                    alert(i.getLabel());
                }
                alert("");
            }

        }
        alert("");
        alert("== END ==");

    }

    private void diagTripSchedule() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_TRIP_SCHEDULE_DIAG);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Collects the config strings and stop strings into one vector, adds a rejection line, and
     * prints each line while also adding it to the SysLog, so code 32 can later pack the same
     * report.
     */
    private void diagTripScheduleResult() {
        alert("Analyzing Trip Schedule");

        TripSchedule instance = TPMGlobals.Trip;

        Vector<String> lines = instance.toConfigStrings();
        StrUtils.addToVector(lines, instance.toStopsStrings());

        // rejections
        if (StrUtils.hasContent(instance.getRejected())) {
            lines.addElement("Rejected: " + instance.getRejected());
        } else {
            lines.addElement("No rejections");
        }

        Enumeration<String> e = lines.elements();
        String text;
        while (e.hasMoreElements()) {
            text = e.nextElement();
            alert(text);
            // Writing each line to the SysLog as well as the screen is what makes the report
            // available to the SysLog send screen.
            SysLog.add(text);
        }

        addLongLine(MNU_LABEL, "Execute command 32 to send the full report to Turnpike");

    }

    // Lists of events
    private void showStoreEvents(int which, boolean sorted) {
        // 1 reads the "to send" store and any other value the sent store; only SQLiteException is
        // caught, and its message is shown as an error.
        try {
            if (which == 1) {
                dumpStorageEvents("Store: To send", "HOSToSend", sorted);
            } else {
                dumpStorageEvents("Store: Sent", "HOSSent", sorted);
            }
        } catch (SQLiteException ex) {
            showErrorMessage(ex.getMessage());
        }

    }

    private void dumpStorageEvents(String message, String storageName, boolean sorted) {
        // OUT
        int cnt = RecStoreUtils.getNumRecords(storageName);
        // The header count comes from getNumRecords, which may differ from the number of non-empty
        // records printed below.
        alert(message + (sorted ? " (sorted)" : ""), String.valueOf(cnt));
        Vector<String> records;
        if (sorted) {
            records = RecStoreUtils.getAllSortedTextRecords(storageName, true);
        } else {
            records = RecStoreUtils.readTextStorage(storageName);
        }
        MobileEvent evt;
        int id = 0;

        for (String str : records) {
            if (!TextUtils.isEmpty(str)) {
                try {
                    evt = EventsFactory.fromStoreString(str);
                } catch (Exception e) {
                    // unparsable records don't advance the counter
                    alert(String.valueOf(id), "EXC " + str);
                    continue;
                }
                // Incremented before printing, so id - 1 is this record's number; with records ok,
                // bad, ok the lines read "0", "1: EXC" and then "1".
                id++;
                try {
                    alert(String.valueOf(id - 1), evt.toFullString());
                } catch (Exception e) {
                    alert(String.valueOf(id), "EXC " + str);
                }
            }
        }
    }

    // PING
    private void sendPING() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_SEND_PING);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Sends a PING synchronously while the screen is built, prints SUCCESS or FAILURE, then the
     * results object filled by the call.
     */
    private void setPingData() {
        HttpTPMResults results = new HttpTPMResults();
        boolean res = HttpTPMSend.sendPING(results, "TEST", "", true, 0, true, true);
        alert(res ? "SUCCESS" : "FAILURE");
        // DUMP
        displayHttpResults(results);
    }

    // OUT
    private void displayHttpResults(HttpTPMResults results) {
        // Prints the diagnostic lines of the results, or "results: (null)" when there are none.
        alert("Last HTTP results");
        if (results != null) {
            alert(results.getDiagStrings());
        } else {
            alert("results", "(null)");
        }
    }

    private void showLastHttpResults() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_LAST_HTTP_RESULTS);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Shows the static last results kept by HttpTPMSend, which may be null.
     */
    private void setHttpResultData() {
        displayHttpResults(HttpTPMSend.LastHttpResults);
    }

    private void showGMTDetails() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_GMT_DETAILS);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Compares the app's DTDateTime view of now with the platform default time zone.
     */
    private void setGMTDetailsData() {
        // OUT
        alert("DTDateTime()", new DTDateTime().toUniversalString());
        alert("To local", TPMGlobals.toLocal(new DTDateTime()).toUniversalString());
        alert("CFG DST offset", TPMGlobals.getDstOffset());
        alert("-");

        TimeZone defaultTZ = TimeZone.getDefault();
        alert("SYS Default timezone", defaultTZ.getID());
        alert("SYS Use dst", String.valueOf(defaultTZ.useDaylightTime()));
        long rawOffset = defaultTZ.getRawOffset();
        // Integer division turns the raw offset into minutes: -18000000 ms becomes -18000 s and
        // then -300 m.
        alert("SYS GMT offset", rawOffset + "ms (" + (rawOffset / 1000 / 60) + "m)");
        alert("SYS new date()", String.valueOf(new Date()));
        alert("SYS currentTimeMillis()", String.valueOf(new Date(System.currentTimeMillis())));
    }

    private void showDutyStatus() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_DUTY_STATUS_HISTORY);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Prints only duty status events, each with timestamp, numeric status, symbol, entry mode and
     * previous status, numbered by their index in the whole log, so numbers skip over other
     * events.
     */
    private void setDutyStatusData() {
        // OUT
        alert("Duty status log");

        MobileEvent evt;
        MEvDutyStatus eds;
        StringBuffer sb;
        if (m_mevLog != null) {
            for (int i = 0; i < m_mevLog.getCount(); i++) {
                evt = m_mevLog.elementAt(i);
                // duty status events only
                if (evt.getEventType() == MobileEventType.DutyStatus) {
                    eds = (MEvDutyStatus)evt;
                    sb = new StringBuffer();
                    sb.append(evt.getTimestamp().toString("yyyy-MM-dd hh:mm"));
                    sb.append("  ");
                    sb.append(String.valueOf(eds.getDutyStatus()));
                    sb.append(" ");
                    sb.append(DutyStatus.getSymbol(eds.getDutyStatus()));
                    // Modes 0, 1 and 2 print "(unk", "(man" and "(auto"; any other value appends
                    // "huh?" without the opening parenthesis before "), prv=".
                    switch (eds.getMode()) {
                    case 0:
                        sb.append(" (unk");
                        break;
                    case 1:
                        sb.append(" (man");
                        break;
                    case 2:
                        sb.append(" (auto");
                        break;
                    default:
                        sb.append("huh?");
                        break;
                    }
                    sb.append("), prv=");
                    sb.append(String.valueOf(eds.getPrevDutyStatus()));
                    alert(i, sb.toString());
                }

            }
        } else {
            alert("Log is null;");
        }
    }

    // keyboard test
    private void showKeyboardScreen() {
        // OUT
        alert("Testing the keyboard...");

        // Starts the keyboard test with startActivity, not for a result, so nothing comes back to
        // onActivityResult.
        Intent diagnostics = new Intent(this, KeyboardTestActivity.class);
        startActivity(diagnostics);
    }

    private void listRecordStores() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_LIST_RECORDSTORES);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Store names are numbered from 1 and shown with record count and size in the same "(r:…,
     * s:…)" form used by listAPFiles.
     */
    private void setListRecordStoresData() {
        // OUT
        String[] storeNames = RecStoreUtils.listRecordStores();
        if (storeNames != null && storeNames.length != 0) {
            String name;
            for (int i = 0; i < storeNames.length; i++) {
                name = storeNames[i];
                StringBuffer sb = new StringBuffer();
                sb.append(name);
                sb.append(" (r:");
                sb.append(RecStoreUtils.getNumRecords(name));
                sb.append(", s:");
                sb.append(RecStoreUtils.getStorageSize(name));
                sb.append(")");
                alert(i + 1, sb.toString());
            }
        } else {
            alert("No recordstores found");
        }
    }

    private void showLastAVL() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_LAST_AVL);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Prints the last AVL data or a notice that there is none, then a separator and the last burst
     * through showBurst.
     */
    private void setLastAVL() {
        // AVL
        AVLData avl = TPMGlobals.getLastAVLData();
        if (avl == null) {
            alert("No AVL available");
        } else {
            alert("Last AVL data");
            alert(avl.getDiagStrings());
            alert("");
        }

        // Burst
        alert("-");
        AVLBurst burst = TPMGlobals.getLastBurst();
        showBurst(burst);
    }

    // OUT
    private void alert(String oneString) {
        // Central output path: in multiline mode every non-empty string becomes a label line,
        // while single-line mode turns a lone "-" or "=" into separator items. The adapter is
        // notified when it already exists, so lines added after setup show up at once.
        if (m_multiLine) {
            addLongLine(MNU_LABEL, oneString);
        } else {
            if (oneString.equals("-")) {
                addSeparatorSingle();
            } else if (oneString.equals("=")) {
                addSeparatorDouble();
            } else {
                addSingleLine(MNU_LABEL, oneString);
            }
        }

        if (m_listItemAdapter != null) {
            m_listItemAdapter.notifyDataSetChanged();
        }
    }

    private void alert(String name, int num) {
        alert(name, String.valueOf(num));
    }

    private void alert(int num, String value) {
        alert(String.valueOf(num), value);
    }

    /**
     * Joins name and value with ": ", which appendItem uses to highlight the value part.
     */
    private void alert(String name, String value) {
        alert(name + ": " + value);
    }

    private void alert(Vector<String> lines) {
        Enumeration<String> e = lines.elements();
        while (e.hasMoreElements()) {
            alert(e.nextElement());
        }
    }

    /**
     * Prints a header, the burst's summary and then each element's text; a null burst gives one
     * "Burst is null" line.
     */
    private void showBurst(AVLBurst burst) {
        if (burst != null) {
            alert("Burst");
            alert(burst.toString());

            for (int i = 0; i < burst.getCount(); i++) {
                alert(burst.elementAt(i).toString());
            }
        } else {
            alert("Burst is null");
        }
    }

    // fleet
    private void showFleetInMemory() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_SHOW_FLEET);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Prints the fleet size, then one "address: name" line per Bluetooth address the fleet holds.
     */
    private void setFleetInMemory() {
        // OUT
        alert("Fleet size", String.valueOf(Fleet.getInstance().getFleetSize()));
        Enumeration<String> bds = Fleet.getInstance().getBdAddresses();
        String bd, name;

        while (bds.hasMoreElements()) {
            bd = bds.nextElement();
            name = Fleet.getInstance().getTractorFullName(bd);
            alert(bd, name);
        }
    }

    private void showScreenGeometry() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_GEOMETRY);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * SizeTester has to be initialized before its getters are read, or both return 0.
     */
    private void setScreenGeometryData() {
        SizeTester st = new SizeTester();
        st.initialize();

        // OUT
        alert("Screen width x height");
        alert("Full", st.getWidth() + "x" + st.getHeight());
    }

    /**
     * Shared by HeapMemoryWorker, which resets lastMem to -1 on its background thread, and
     * showMem, which runs on the UI thread for each progress message.
     */
    long lastMem;
    long newMem;

    /**
     * The first call after a reset copies the reading into lastMem, so its difference is 0;
     * afterwards a reading of 4,800,000 after 5,000,000 prints "/ -200000", meaning free memory
     * shrank.
     */
    private void showMem(String message) {
        newMem = Runtime.getRuntime().freeMemory();
        if (lastMem == -1) {
            lastMem = newMem;
        }
        alert(message + StrUtils.longToPretty(newMem) + " / " + (newMem - lastMem));
        lastMem = newMem;
    }

    /**
     * Reads the default display's width and height once, in initialize, through the inner class's
     * access to the activity's window manager.
     */
    class SizeTester {
        private int m_width;
        private int m_height;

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

    private void testHeapMemory() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_TEST_MEMORY);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Starts the memory probe; its progress and final result reach this screen through m_feedback.
     */
    private void setHeapMemoryData() {
        // OUT
        alert("Wait till END message appears");

        AsyncTask<String, String, Void> asyncTask = new HeapMemoryWorker(m_feedback);
        asyncTask.execute();
    }

    /**
     * Background memory probe: it pauses, creates DTDateTime objects and converts them to and from
     * strings in batches of 50 and 200, and publishes a label after each step so showMem can print
     * free memory and its change.
     */
    class HeapMemoryWorker extends AsyncTask<String, String, Void> {
        private BaseFeedback m_heapMemoryFeedback;
        private String m_result;

        public HeapMemoryWorker(BaseFeedback feedback) {
            m_heapMemoryFeedback = feedback;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Sends the final result with the handle "44", the text m_feedback checks before
            // alerting it.
            m_heapMemoryFeedback.onFeedback(6, String.valueOf(MNU_USR_TEST_MEMORY), true, m_result);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Only single-value progress is forwarded; every publishProgress call here passes
            // exactly one label.
            if (values.length == 1) {
                String message = values[0];
                m_heapMemoryFeedback.updateScreen(message, null, null);

            }
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Resets the baseline so the first progress line reports a change of 0.
                lastMem = -1;
                System.gc();

                publishProgress(new String[] {"Start: "});
                // ----- DTDateTime probe -----
                GenUtils.pause(10000);
                publishProgress(new String[] {"10 secs later: "});

                for (int i = 0; i < 50; i++) {
                    m_tempMemDT = new DTDateTime();
                    m_tempMemTest = m_tempMemDT.toUniversalString();
                }
                publishProgress(new String[] {"50 date2str: "});
                for (int i = 0; i < 200; i++) {
                    m_tempMemDT = new DTDateTime();
                    m_tempMemTest = m_tempMemDT.toUniversalString();
                }
                publishProgress(new String[] {"200 date2str: "});
                for (int i = 0; i < 50; i++) {
                    // Parses the last formatted string back into a date, measuring the
                    // string-to-date direction.
                    m_tempMemDT = new DTDateTime(m_tempMemTest);
                }
                publishProgress(new String[] {"50 str2date: "});
                for (int i = 0; i < 200; i++) {
                    m_tempMemDT = new DTDateTime(m_tempMemTest);
                }
                // ------
                publishProgress(new String[] {"200 str2date: "});
                GenUtils.pause(10000);
                publishProgress(new String[] {"10 secs later: "});
                System.gc();
                publishProgress(new String[] {"After gc: "});
                m_result = "END";
            } catch (Exception ex) {
                SysLog.add(ex, "testHeapMemory");
                // Errors are logged and the result is still "END", so the screen always shows the
                // probe has finished.
                m_result = "END";
            }

            return null;
        }
    }

    /**
     * Creates the list if needed and empties it without notifying the adapter; callers then add
     * lines through alert, which notifies.
     */
    private void clear() {
        if (m_diagnosticsList == null) {
            m_diagnosticsList = new ArrayList<OptionListItem>();
        }
        m_diagnosticsList.clear();
    }

    // SOUNDS
    private void playSound(int id, String label) {
        // Discards anything already listed so only this sound test's lines remain.
        clear();
        // Playing sound
        alert("Playing sound", id);
        alert("Use", label);
        // An enabled sound goes through play and a disabled one through playRegardless, so either
        // way the sound is played and the line says which case applied.
        if (AppSounds.isSoundEnabled(id)) {
            alert("Sound " + id + " is enabled");
            AppSounds.play(id, "Test #" + id + ", enabled");
        } else {
            alert("Sound " + id + " is disabled");
            AppSounds.playRegardless(id, "Test #" + id + ", disabled");
        }
    }

    /**
     * Sends one fixed payload by UDP through HttpSend to the address chosen by the test number;
     * numbers outside 1 to 4 leave the address empty and nothing is sent.
     */
    private void testUDPUpdate(int test) {
        Log.v("testUDPUpdate", String.valueOf(test));

        HttpSend conn = new HttpSend(this);

        String ip = "";
        // The payload is "d directed", CRLF, a space and the fixed query path appended next.
        StringBuffer location = new StringBuffer("d directed");
        location.append("\r\n");
        location.append(" ");

        location.append("secure/oad/joadcontroller?carrierid=1&modelid=1082&task=oad&action=displaypurchasedapps");

        switch (test) {
        case 1:
            ip = "203.0.113.67:8300";
            break;

        case 2:
            ip = "localhost:8300";
            break;
        case 3:
            ip = "127.0.0.1:8300";
            break;
        case 4:
            ip = "0.0.0.1:8300";
            break;

        default:
            break;
        }

        // Only a chosen address leads to a send; otherwise "Empty address" is printed.
        if (StrUtils.hasContent(ip)) {
            alert("Address: " + ip);
            conn.sendUDP(ip, location.toString(), TPMGlobals.getNetworkConditionsProvider());
        } else {
            alert("Empty address");
        }

    }

    // record stores
    private void dumpRecordstore(int code) {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, code);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Prints the store name, then its record count and each text record numbered from 1, or "Not
     * found" when the store does not exist.
     */
    private void dumpRecordstoreResult(String recordstore) {
        alert(recordstore);

        if (RecStoreUtils.recordStoreExists(recordstore)) {
            alert("Records: " + RecStoreUtils.getNumRecords(recordstore));

            Vector<String> lines = RecStoreUtils.readTextStorage(recordstore);

            Enumeration<String> e = lines.elements();
            String text;
            int i = 0;
            while (e.hasMoreElements()) {
                text = e.nextElement();
                i++;
                alert(i, text);
            }

        } else {
            alert("Not found");
        }
    }

    // BT
    private void performDiscovery() {
        // The worker reports back through onFeedback, whose post-processor closes the wait screen
        // shown next and prints the devices.
        DiscoverTruckWorker dw = new DiscoverTruckWorker(this);
        dw.execute(false);
        showWaitScreen(null, "Diagnostics", "discovering devices...", 0);
    }

    /**
     * Same flow with the inner DiscoverTruckWorkerSimple, which reports under COM_DISCOVER_TRUCK.
     */
    private void performDiscoverySimple() {
        DiscoverTruckWorkerSimple dw = new DiscoverTruckWorkerSimple();
        dw.execute();
        showWaitScreen(null, "Diagnostics", "discovering devices...", 0);
    }

    private void tweakSendPendingEvents() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_TWEAK_SEND_PENDING_EVENTS);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Sends pending events through EventsHttpUtils into a fresh results object and prints that
     * object afterwards.
     */
    private void tweakSendPendingEventsResult() {
        HttpTPMResults results = new HttpTPMResults();
        alert("Sending pending events...");
        EventsHttpUtils.getInstance().sendPendingEvents(results, 0);
        displayHttpResults(results);
    }

    private void showOneModule(int code) {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, code);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Maps the module code to one Config section's diagnostic lines and a title; an unknown code
     * leaves the lines empty, prints "Unknown module" and turns off the Back-to-modules behaviour.
     */
    private void setOneModuleData(int code) {
        m_backToUsrModules = true;
        Vector<String> lines = new Vector<String>();
        String title = "Unknown module";
        switch (code) {
        case MNU_MOD_ALL:
            lines = Config.getInstance().getDiagStrings();
            title = "All modules";
            break;

        case MNU_MOD_SHELL:
            lines = Config.getInstance().Shell.getDiagStrings();
            title = "Shell";
            break;
        case MNU_MOD_REALTIME:
            lines = Config.getInstance().RealTime.getDiagStrings();
            title = "RealTime";
            break;
        case MNU_MOD_AP:
            lines = Config.getInstance().AccessPoint.getDiagStrings();
            title = "Access Point";
            break;
        case MNU_MOD_KEYPAD:
            lines = Config.getInstance().Keypad.getDiagStrings();
            title = "Driver Link (Keypad)";
            break;
        case MNU_MOD_HOS:
            lines = Config.getInstance().HOS.getDiagStrings();
            title = "HOS";
            break;
        case MNU_MOD_HOS_RULES:
            lines = Config.getInstance().HOSRules.getDiagStrings();
            title = "HOS rules";
            break;
        case MNU_MOD_REMARKS:
            lines = Config.getInstance().CRemarks.getDiagStrings();
            title = "Driver Remarks";
            break;
        case MNU_MOD_SMS:
            lines = Config.getInstance().SMS.getDiagStrings();
            title = "Short Messages";
            break;
        case MNU_MOD_TRIPS:
            lines = Config.getInstance().TripSchedule.getDiagStrings();
            title = "Trip Scheduling";
            break;

        // Clearing the flag here keeps Back on an unknown module screen from reopening the Modules
        // list.
        default:
            m_backToUsrModules = false;
            break;
        }

        alert("== " + title + " ==");
        Enumeration<String> enumer = lines.elements();
        while (enumer.hasMoreElements()) {
            alert(enumer.nextElement());
        }
    }

    // Intent launching
    private void showResult(int which) {
        // A plain launch still sends DIAGNOSTICS_DATA, as an empty string.
        showResult(which, "");
    }

    private void showResult(int which, int data) {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, which);
        diagnostics.putExtra(DIAGNOSTICS_DATA, data);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    private void showResult(int which, boolean data) {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, which);
        diagnostics.putExtra(DIAGNOSTICS_DATA, data);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    private void showResult(int which, String data) {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, which);
        diagnostics.putExtra(DIAGNOSTICS_DATA, data);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Packs an int and a label into one string: (MNU_PLAYSOUND_WARNING, 6, "Warning") gives
     * "6|Warning", which onCreate splits back into id and label.
     */
    private void showResult(int which, int value, String label) {
        showResult(which, value + String.valueOf(m_divider) + label);
    }


    // Post process
    private void postProcessDiscovery(boolean res, Object td) {
        // Closes the wait screen and empties the list before printing; on failure nothing more is
        // added.
        closeWaitScreen(REQUEST_WAIT_SCREEN);
        clear();

        if (res) {
            alert("discovery finished");

            Vector<BluetoothDevice> discovered = BTDiscovery.DiscoveredDevices;
            if (discovered != null && discovered.size() > 0) {
                Enumeration<BluetoothDevice> e = discovered.elements();
                BluetoothDevice device;
                String bdAddress, name;
                Vector<String> trucks = new Vector<String>();
                Vector<String> strangers = new Vector<String>();
                while (e.hasMoreElements()) {
                    device = e.nextElement();
                    bdAddress = StrUtils.notNullStr(device.getAddress());
                    // Devices whose address the fleet knows are listed as trucks with their full
                    // name and normalized address; all others go to the unknown list.
                    if (Fleet.getInstance().hasBdAddress(bdAddress)) {
                        trucks.addElement(Fleet.getInstance().getTractorFullName(bdAddress) + " " + BTUtils.normalizeBDAddress(bdAddress));
                    } else {
                        name = "";
                        // When reading the name throws, a note line is added and the address line
                        // is still added afterwards with an empty name, so that device appears
                        // twice.
                        try {
                            name = StrUtils.notNullStr(device.getName());
                        } catch (Exception ex) {
                            strangers.addElement(bdAddress + "friendly name exception: " + ex.getMessage());
                        }
                        name = bdAddress + " - " + name;
                        strangers.addElement(name);
                    }
                }

                // Clears again before printing, which also removes the "discovery finished" line
                // added above.
                clear();
                alert("Found in fleet", String.valueOf(trucks.size()));
                alert(trucks);
                alert("-");

                alert("Unknown devices", String.valueOf(strangers.size()));
                alert(strangers);

            } else {
                alert("No Bluetooth devices found");
            }
        }
    }

    /**
     * Reads the static address list filled during discovery and prints each normalized address
     * with the fleet's name for it in parentheses.
     */
    private void postProcessDiscoverySimple(boolean success, Object data) {
        closeWaitScreen(REQUEST_WAIT_SCREEN);
        clear();
        Vector<String> addresses = BTDiscovery.DiscoveredAddresses;

        alert("Count", String.valueOf(addresses.size()));
        Enumeration<String> e = addresses.elements();
        while (e.hasMoreElements()) {
            String addr = e.nextElement();
            alert(BTUtils.normalizeBDAddress(addr), "(" + Fleet.getInstance().getTractorFullName(addr) + ")");
        }
    }

    /**
     * Prints the retrieved lines and the request's diagnostics only when data arrived; otherwise
     * only the wait screen is closed.
     */
    private void postProcessRetrieveTripSchedule(boolean res, Object data) {
        closeWaitScreen(REQUEST_WAIT_SCREEN);

        if (data != null) {
            RetrievedTripSchedule trips = (RetrievedTripSchedule)data;
            alert(trips.getLines());
            alert(trips.getResults().getDiagStrings());
        }

    }

    /**
     * A null burst prints "Burst is null" through showBurst and then "No AVL read."; an empty
     * burst prints its header and the same notice.
     */
    private void postProcessReadAVLBurstWorker(boolean res, Object data) {
        closeWaitScreen(REQUEST_WAIT_SCREEN);

        AVLBurst burst = (AVLBurst)data;
        showBurst(burst);

        // Both a missing and an empty burst count as nothing read.
        if (burst == null || burst.getCount() == 0) {
            alert("No AVL read.");
        }
    }

    /**
     * Turns the checked options into a flag sum: checking AVL Burst and Bluetooth Discovery gives
     * 1 + 4 = 5; nothing checked gives 0.
     */
    private void postProcessDebugFeatures(OptionListConfig config, boolean res) {

        if (!res) {
            alert("Debug features unchanged");
        } else {
            if (config != null) {
                int val = 0;
                OptionListItem itm;
                for (int i = 0; i < config.getItemsCount(); i++) {
                    itm = config.getListItems().get(i);
                    if (itm.isChecked() && itm.getValue() > 0) {
                        val += itm.getValue();
                    }
                }

                // Stored as "<phone id>:<sum>" in the Shell config, for example "<phone id>:5",
                // after which the current debug state is printed.
                Config.getInstance().Shell.setDebugFlags(BTConfig.getPhoneID() + ":" + val);
                alert("Debug features set to " + val);

                alert(AppDebug.getDiagStrings());
            }
        }
    }

    private void postProcessInputDateTimeTest(String dt) {
        alert("Input", dt);
    }

    /**
     * Parses the entered point in time and calculates HOS results over the events log up to it
     * with the app's rule and DST offset; unparsable text prints "Bad input".
     */
    private void postProcessHOSTest(String text) {
        alert("Calculating...");

        String sTimepoint = text;
        DTDateTime dt = DTUtils.fromDTCompactString(sTimepoint);
        if (dt != null) {
            HOSCalc calc = new HOSCalc(TPMobileApp.getHosRule(), null);
            HOSRulesResults results = calc.calculate(m_mevLog, dt, TPMGlobals.getDstOffset());
            alert(results.getDiagStrings());

        } else {
            alert("Bad input", sTimepoint);
        }
    }

    /**
     * Writes one line to each standard stream, so a user can check where console output is routed
     * on the device.
     */
    private void testSystemErrOut() {
        System.err.println("Sent to ERR");
        System.out.println("Sent to OUT");
    }

    /**
     * Runs a typed code: empty or blank input does nothing, MNU_LABEL is ignored, the line-mode
     * toggle is handled in place, and any exception from executeByItem is printed as a line
     * instead of escaping.
     */
    private void executeSelectedCommand() {
        int res;
        if (m_diagnosticsInput.getText().toString().trim().length() > 0) {
            res = StrUtils.toInt(m_diagnosticsInput.getText().toString().trim(), 2);
            // Typing the label code does nothing, matching a tap on a label line.
            if (res != MNU_LABEL) {
                if (res == MNU_OPT_MULTILINE) {
                    m_multiLine = !m_multiLine;
                    initData();
                } else {
                    // Like a tap, a typed command on any screen but the main menu finishes that
                    // screen after it runs.
                    try {
                        executeByItem(res);
                        if (!m_isMainMenu && !m_hasFeedback) {
                            finish();
                        }
                    } catch (Exception ex) {
                        alert("Exec Exc: ", ex.getMessage());
                    }
                }
            }
        }
    }


    private void runGarbageCollector() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_USR_GARBAGE_COLLECTOR);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    /**
     * Reads the native heap free size and the system memory info before asking for garbage
     * collection, then reads the native heap again, so Before and After show the change; Avail Mem
     * is the figure captured before collection.
     */
    private void runGarbageCollectorResult() {
        long before = Debug.getNativeHeapFreeSize();
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);

        // System.gc only requests a collection, so Before and After can be equal.
        System.gc(); // advise the system that we need some GC

        // OUT
        alert("Total Heap: " + StrUtils.longToPretty(Debug.getNativeHeapSize()));
        alert("Before Free Heap: " + StrUtils.longToPretty(before));
        alert("After Free Heap: " + StrUtils.longToPretty(Debug.getNativeHeapFreeSize()));
        alert("Avail Mem: " + StrUtils.longToPretty(mi.availMem));

    }

    private void showPhoneAttributes() {
        Intent diagnostics = new Intent(this, DiagnosticsActivity.class);
        diagnostics.putExtra(DIAGNOSTICS_CODE, MNU_SHOW_PHONE_ATTRIBUTES);
        startActivityForResult(diagnostics, REQUEST_DIAGNOSTICS_CODE);
    }

    private void showPhoneAttributesResult() {
        // OUT
        showPhoneAttribute("microedition.configuration");
        showPhoneAttribute("microedition.profiles");
        showPhoneAttribute("microedition.platform");
        showPhoneAttribute("microedition.encoding");
        showPhoneAttribute("microedition.locale");
    }

    /**
     * Looks up one system property; an exception counts as empty. Present values print as "+name:
     * value" and missing ones as "-name: null" or "-name: ", since a null value concatenates as
     * "null".
     */
    private void showPhoneAttribute(String attribute) {
        // protects against runtime errors when reading the property
        String attr = "";
        try {
            attr = System.getProperty(attribute);
        } catch (Exception ex) {
            attr = "";
        }
        if (StrUtils.hasContent(attr)) {
            alert("+" + attribute, attr);
        } else {
            alert("-" + attribute, attr);
        }
    }

    /**
     * Builds one text of all SysLog entries and opens it in ItemDetailActivity instead of the
     * list; entries are appended without separators, and only the header line ends with a newline.
     */
    private void sysLog2TextBox() {
        StringBuffer sb = new StringBuffer(1000);
        sb.append("Showing " + SysLog.size() + " entries:\n");
        for (int i = 0; i < SysLog.size(); i++) {
            sb.append(SysLog.elementAt(i).toString("h:mm"));
        }

        Intent listItem = new Intent(this, ItemDetailActivity.class);
        listItem.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", "SysLog");
        listItem.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", new OptionListItem(0, sb.toString()));
        listItem.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", this.getString(R.string.btn_back));

        startActivity(listItem);
    }

    /**
     * Adds entries numbered 0 to 99 and confirms with one line.
     */
    private void add100SysLogs() {
        for (int i = 0; i < 100; i++) {
            SysLog.add("Diagnostics dummy syslog " + i);
        }

        alert("Added 100 SysLogs");
    }

    /**
     * Shows the id of the last HOS rules set recorded in the events log as an error message.
     */
    private void tempTest() {
        EventsLog evlog = TPMGlobals.getEventsLog();
        showErrorMessage("Last rules: " + evlog.getLastHOSRulesID());
    }

    // tests
    private void testTripsRequest(int sendUrlIndex) {
        Log.v("Diag i", String.valueOf(sendUrlIndex));
        // The send URL index is changed globally and stays set after the test, so later sends use
        // the same URL.
        HttpSettings.setSendUrlIndex(sendUrlIndex);

        RetrieveTripScheduleWorker trips = new RetrieveTripScheduleWorker(this, "2222");
        trips.execute();
        showWaitScreen(null, "Testing " + HttpSettings.getSendUrl(), "Requesting TRIPS...", 0);
    }

    /**
     * Fills the first 15 bytes with 1 to 15, then writes 5 into every 7th byte from index 15 on
     * (15, 22, 29, …), leaving the rest 0, stores the array as an AP data file of type 1 and lists
     * the files.
     */
    private void makeBigBigFile(int size) {
        alert("Requested size: " + size + "B.");
        byte[] data = new byte[size];

        // Needs size of at least 15; a smaller array throws ArrayIndexOutOfBoundsException in this
        // loop.
        for (int i = 0; i < 15; i++) {
            data[i] = (byte)(i + 1);
        }

        int i = 15;
        while (i < size) {
            data[i] = (byte)(5);
            i += 7;
        }

        APDataFile file = new APDataFile(1, data, new DTDateTime());
        APDataStorage.add(file);

        listAPFiles();
    }

    /**
     * Flips the Bluetooth roaming setting in the Shell config and prints the state read back.
     */
    private void toggleRoaming() {
        Config.getInstance().Shell.setBTRoamingAllowed(!Config.getInstance().Shell.isBTRoamingAllowed());
        alert("Roaming is now ", Config.getInstance().Shell.isBTRoamingAllowed() ? "ON" : "off");
    }

    private void toggleNetworkAvailability() {
        NetworkConditions nc = com.BRADALOR.Common.TPMGlobals.getNetworkConditionsProvider();
        // Without a network conditions provider nothing changes and nothing is printed.
        if (nc != null) {
            nc.setNetworkAllowed(!nc.isNetworkAllowed());
            alert("Network is now ", nc.isNetworkAllowed() ? "ON" : "off");
        }
    }

    /**
     * Prints the send URL before and after advancing HttpSettings to the next one.
     */
    private void nextHttpUrl() {
        alert("Was");
        alert(HttpSettings.getSendUrl());
        HttpSettings.useNextSendURL();
        alert("-");
        alert("Is");
        alert(HttpSettings.getSendUrl());
    }

    private void nextUdpUrl() {
        alert("Was");
        alert(HttpSettings.getUdpUrl());
        HttpSettings.useNextUdpUrl();
        alert("-");
        alert("Is");
        alert(HttpSettings.getUdpUrl());
    }

    /**
     * Prints the four simulation flags as menu lines, so this screen becomes a command list and
     * tapping a line opens a child that toggles that flag.
     */
    private void showAVLSimulState() {
        alert("RangeTest simulation");
        alert("Select item to toggle");
        alert("-");
        addMenuLine(MNU_TOGGLE_SIMUL_GPS_LOC, "Location=" + (AVLData.SimulateGPSLoc ? "ON" : "off"));
        addMenuLine(MNU_TOGGLE_SIMUL_GPS_SPEED, "GPS speed=" + (AVLData.SimulateGPSSpeed ? "ON" : "off"));
        addMenuLine(MNU_TOGGLE_SIMUL_ECM_SPEED, "ECM speed=" + (AVLData.SimulateECMSpeed ? "ON" : "off"));
        addMenuLine(MNU_TOGGLE_SIMUL_ECM_ODOM, "Odometer=" + (AVLData.SimulateECMOdom ? "ON" : "off"));
    }

    /**
     * Flips the static flag, shared by all AVLData users, then re-renders the state menu in this
     * instance.
     */
    private void toggleAVLSimulGPSLoc() {
        AVLData.SimulateGPSLoc = !AVLData.SimulateGPSLoc;
        showAVLSimulState();
    }

    private void toggleAVLSimulGPSSpeed() {
        AVLData.SimulateGPSSpeed = !AVLData.SimulateGPSSpeed;
        showAVLSimulState();
    }

    private void toggleAVLSimulECMSpeed() {
        AVLData.SimulateECMSpeed = !AVLData.SimulateECMSpeed;
        showAVLSimulState();
    }

    private void toggleAVLSimulECMOdom() {
        AVLData.SimulateECMOdom = !AVLData.SimulateECMOdom;
        showAVLSimulState();
    }

    /**
     * Prints the raw records of the saved driver session store preceded by their count.
     */
    private void showLastSavedState() {
        Vector<String> lines = RecStoreUtils.readTextStorage("DriverSessionState");
        alert("Saved state size", String.valueOf(lines.size()));

        Enumeration<String> e = lines.elements();
        String text;
        while (e.hasMoreElements()) {
            text = e.nextElement();
            alert(text);
        }

    }

    /**
     * Prints the raw records of the stored fleet preceded by their count.
     */
    private void showFleetFromStore() {
        Vector<String> lines = RecStoreUtils.readTextStorage("Fleet");
        alert("Stored fleet size", String.valueOf(lines.size()));

        Enumeration<String> e = lines.elements();
        String text;
        while (e.hasMoreElements()) {
            text = e.nextElement();
            alert(text);
        }
    }

    /**
     * Reads a burst from the linked RT's address, or from m_RTbdAddress when that is empty; the
     * worker reports through onFeedback under "burstwrkr_AVL_burst".
     */
    private void downloadAVLBurst() {
        String bdAddress = TPMGlobals.getLinkedRT().getRTAddress();
        if (StrUtils.isEmpty(bdAddress)) {
            bdAddress = m_RTbdAddress;
        }

        ReadAVLBurstWorker worker = new ReadAVLBurstWorker(this, bdAddress);
        worker.execute();

        showWaitScreen(null, "Read AVL burst", "Please wait...", 0);
    }

    /**
     * Sets the requested maximum chunk size, splits files larger than that and restores the
     * previous size, so the global setting ends as it was.
     */
    private void chopAPFiles(int sizeKb) {
        int old = APDataStorage.getMaxChunkSize();
        APDataStorage.setMaxChunkSize(sizeKb);
        int cnt = APDataStorage.fixTooBigFiles();
        alert("Req. size", sizeKb);
        alert("Chopping performed");
        alert(cnt + " file(s) affected.");

        // Restoring the old maximum keeps later storage writes on the configured chunk size.
        APDataStorage.setMaxChunkSize(old);
    }

    /**
     * Lists each AP file as DEL or SKIP: with clearAll every file is deleted, otherwise only those
     * isAPDataFile accepts.
     */
    private void clearAPFiles(boolean clearAll) {
        Log.v("clearAPFiles", String.valueOf(clearAll));
        alert("Clear AP files");
        Vector<String> fileNames = APDataStorage.listFiles();
        if (fileNames.size() > 0) {
            alert("# of files", fileNames.size());
            Enumeration<String> e = fileNames.elements();
            String name;
            while (e.hasMoreElements()) {
                name = e.nextElement();
                if (clearAll || APDataStorage.isAPDataFile(name)) {
                    alert("DEL", name);
                    APDataStorage.del(name);
                } else {
                    alert("SKIP", name);
                }
            }

        } else {
            alert("No AP files found");
        }
    }

    /**
     * clearStores returns a report separated by '|'; each part is printed numbered from 0, and an
     * exception prints its message.
     */
    private void tweakClearStores() {
        try {
            String[] res = StrUtils.split(EventsStorage.getInstance().clearStores(), m_divider);
            for (int i = 0; i < res.length; i++) {
                alert(i, res[i]);
            }

        } catch (Exception ex) {
            alert(ex.getMessage());
        }
    }

    /**
     * Needs a configured HOS rule; the input screen is pre-filled with the current time as
     * "yyyyMMdd hhmmss" and its result returns as REQUEST_ID_HOS_TEST.
     */
    private void testHOS() {
        if (TPMobileApp.getHosRule() != null) {
            // Build & show Input screen
            TextInputConfig config = new TextInputConfig();
            config.setTitle("HOS at given point");
            config.setPrompt("Enter HOS stop point");
            config.setHint("yyyymmdd hhmmss");
            config.setAllowCharacters(true);
            config.setDefault(new DTDateTime().toString("yyyyMMdd hhmmss"));
            config.setMaxLength(30);
            buildTextInputScreen(config, REQUEST_ID_HOS_TEST);
        } else {
            alert("No HOS rules");
        }
    }

    /**
     * Swaps in the wait screen and starts a ten-second countdown task that restores the
     * diagnostics layout when done.
     */
    private void testWait() {
        alert("Start");

        setWaitScreen("WAIT TEST", "Please wait");
        WaitTask wt = new WaitTask();
        wt.execute();
    }

    private class WaitTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {
            // Each pass sleeps one second, then decrements and publishes, so the messages run from
            // "Closing in 9s." to "Closing in 0s.".
            int countDown = 10;
            String message;
            while (countDown > 0) {
                GenUtils.pause(1000);
                countDown--;
                message = "Closing in " + countDown + "s.";
                publishProgress(message);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (values != null && values.length > 0) {
                setWaitMessage(values[0]);
                alert(values[0]);
            }

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            alert("Stop");
            // Restores the diagnostics layout by inflating it again, which replaces the wait
            // screen.
            setContentView(R.layout.diagnostics);
            super.onPostExecute(result);
        }
    }

    /**
     * Shows how the raw zone offset relates to Date and GMT Calendar values; the Date(crr-ofs)
     * lines shift the current time by the raw offset.
     */
    @SuppressWarnings("deprecation")
    private void testDateTime() {
        TimeZone defaultTZ = TimeZone.getDefault();

        long gmtOffset = defaultTZ.getRawOffset();
        long crrMillis = System.currentTimeMillis();

        alert("GMT offset", gmtOffset + "ms (" + gmtOffset / 1000 / 60 + "m)");
        alert("crrMillis", String.valueOf(crrMillis));

        alert("Date()", new Date().toString());
        alert("Date(crr)", new Date(crrMillis).toString());

        // With an offset of -18000000 ms the corrected date is 18000000 ms later than now, so the
        // "Diff" line always prints the raw offset itself.
        Date dateCorrected = new Date(crrMillis - gmtOffset);
        alert("Date(crr-ofs)", dateCorrected.toString());
        alert("Date(crr-ofs)", String.valueOf(dateCorrected.getTime()));

        alert("Diff", String.valueOf(crrMillis - dateCorrected.getTime()));

        alert("-");

        TimeZone tz = TimeZone.getTimeZone("GMT");
        Calendar c = Calendar.getInstance(tz);

        Date date = new Date();
        alert("date", date.toString());
        c.setTime(date);
        alert("GMT cal", DTUtils.cal2Str(c));

        alert("-");
        Date d1 = new Date(System.currentTimeMillis());

        Calendar c1 = Calendar.getInstance(tz);
        c1.setTime(d1);
        alert("dat1", d1.toString());
        alert("dat1", String.valueOf(d1.getTime()));

        alert("cal1", DTUtils.cal2Str(c1));
        alert("cal1", c1.getTime().toString());
        alert("cal1", String.valueOf(c1.getTime().getTime()));

        // 3 * 60 * 60 * 1000 = 10800000 ms, three hours earlier than d1.
        Date d2 = new Date(d1.getTime() - (3 * 60 * 60 * 1000));
        alert("date2 is 3 hours less");
        alert("dat2", d2.toString());

        Calendar c2 = Calendar.getInstance(tz);
        c2.setTime(d2);
        alert("cal2", c2.getTime().toString());
        alert("cal2", DTUtils.cal2Str(c2));

    }

    /**
     * Needs a linked RT address; downloads AP files unconditionally with the configured sizes to
     * skip, sending and clearing debug lines when debug bit 8 is on, then prints the error code
     * and file count even after an exception.
     */
    private void testAPDataDownload() {
        String bdAddress = TPMGlobals.getLinkedRT().getRTAddress();
        if (StrUtils.hasContent(bdAddress)) {
            RTGetAPFiles apDownloader = new RTGetAPFiles(this);
            alert("Download start");
            alert("Unconditional");
            try {
                // Bit 8 is the "AP download" option of setDebugOnOff.
                boolean debug = AppDebug.isDebugOn(8L);
                apDownloader.retrieveAPFiles(bdAddress, true, Config.getInstance().AccessPoint.getSizesToSkip(), debug);
                if (debug) {
                    Vector<String> lines = apDownloader.getDebugLines();
                    if (lines != null && lines.size() > 0) {
                        AppDebug.sendDebugData("AP Download", lines);
                        lines.removeAllElements();
                    }
                }

            } catch (Exception ex) {
                alert("Error: " + ex.getMessage());
            }

            // Reads whatever the downloader collected, which also covers a download that threw
            // part way.
            Vector<APDataFile> v = apDownloader.CollectedData;
            alert("D-load ret=" + apDownloader.getErrorCode() + ", cnt=" + v.size());
        } else {
            alert("No linked RT");
        }
    }

    /**
     * Runs the AVL burst read with debug output and prints the collected lines.
     */
    private void testDebugAVLDownload() {
        DebugAVLDownload test = new DebugAVLDownload();
        test.startTest();
    }

    /**
     * Collects every non-null handle the AVL reader reports into m_debugLines, then prints them
     * and sends them as debug data once retrieveAVLBurst returns.
     */
    class DebugAVLDownload implements iFeedbackSink {

        Vector<String> m_debugLines;

        /**
         * The list is created before the reader starts, so onFeedback ignores callbacks that
         * arrive before that.
         */
        public void startTest() {
            m_debugLines = new Vector<String>();
            RTGetAVLData reader = new RTGetAVLData(this);
            reader.setAVLBurstSendDelay(Config.getInstance().RealTime.getAVLBurstSendRTDelay());
            reader.retrieveAVLBurst(TPMGlobals.getLinkedRT().getRTAddress(), true);
            Enumeration<String> e = m_debugLines.elements();
            while (e.hasMoreElements()) {
                String text = e.nextElement();
                alert(text);
            }
            alert("Done");
            AppDebug.sendDebugData("RTGetAVLData", m_debugLines);
        }

        @Override
        public int onFeedback(int success, String handle, boolean isError, Object data) {
            if (m_debugLines != null) {
                if (handle != null) {
                    m_debugLines.addElement(handle);
                }
            }
            return 0;
        }

    }

    /**
     * Runs Bluetooth discovery off the UI thread and reports completion from onPostExecute, on the
     * UI thread, through the activity's onFeedback.
     */
    public class DiscoverTruckWorkerSimple extends AsyncTask<Void, Void, Void> {
        public static final String COM_DISCOVER_TRUCK = "com.BRADALOR.tpMobile.Common.DiagnosticsActivity.discovertrucksimple";

        @Override
        protected Void doInBackground(Void... params) {
            AppDebug.debugDiscovery(BTDiscovery.discover(DiagnosticsActivity.this));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The post-processor reads the static discovered addresses, so no data object is
            // passed.
            DiagnosticsActivity.this.onFeedback(6, COM_DISCOVER_TRUCK, true, null);
        }
    }

    /**
     * Shows the wait screen, then pings from a background task that closes it when done.
     */
    private void testHttpPing() {
        showWaitScreen(null, "Diagnostics", "Please wait...", 0);
        sendSimplePingTask ping = new sendSimplePingTask();
        ping.execute();
    }

    /**
     * Sends a simple PING off the UI thread with this activity as the feedback sink, then prints
     * FINISHED and closes the wait screen.
     */
    private class sendSimplePingTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            HttpTPMSend.sendSimplePING("DIAG_TEST", DiagnosticsActivity.this, true);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            alert("FINISHED");
            closeWaitScreen(0);
            super.onPostExecute(result);
        }

    }

    /**
     * Requests a driver name for a fixed id and prints it with the HTTP results.
     */
    private void testRequestName() {
        HttpTPMResults results = new HttpTPMResults();
        String name = HttpTPMSend.requestDriverName(results, "9057");
        alert("name", name);

        displayHttpResults(results);
    }

    /**
     * Requests company details for a fixed id and prints the listed keys in order, marking absent
     * ones.
     */
    private void testRequestCompany() {
        HttpTPMResults results = new HttpTPMResults();
        Hashtable<String, String> details = HttpTPMSend.requestCompanyDetails(results, "9057");
        String[] keys = new String[] {
                "cname", "gmtoffs", "dstoffs",
                "addr1", "addr2",
                "city", "postcode", "state", "ctry"
        };
        displayBodyParams(keys, details);
        displayHttpResults(results);
    }

    /**
     * Prints each key's value, or "missing" when the table lacks the key.
     */
    private void displayBodyParams(String[] keys, Hashtable<String, String> details) {
        for (int i = 0; i < keys.length; i++) {
            if (details.containsKey(keys[i])) {
                alert(keys[i], details.get(keys[i]).toString());
            } else {
                alert(keys[i], "missing");
            }
        }
    }

    /**
     * Requests the driver's log messages, printing each message body numbered from 1 and the
     * driver events extracted from it numbered "1-1", "1-2" and so on.
     */
    private void testRequestLog() {
        HttpTPMResults results = new HttpTPMResults();

        String driverID = TPMGlobals.getDriverID();
        Vector<MobileMessage> messages = HttpTPMSend.requestLogs(results, driverID, 8);
        alert("Log messages", String.valueOf(messages.size()));

        Enumeration<MobileMessage> le = messages.elements();
        int lineNum = 0;
        MobileMessage mm;
        Vector<MobileEvent> evts;
        Enumeration<MobileEvent> ee;
        MobileEvent evt;
        int evtNum = 0;
        while (le.hasMoreElements()) {
            lineNum++;
            mm = le.nextElement();
            alert(lineNum, mm.getMsgBody());
            evts = EventsFactory.extractDriverEvents(mm, driverID);
            ee = evts.elements();
            evtNum = 0;
            while (ee.hasMoreElements()) {
                evt = ee.nextElement();
                evtNum++;
                alert(" " + lineNum + "-" + evtNum, evt.toFullString());

            }
        }
    }

    /**
     * Requests module lines for a fixed id, prints them, then the HTTP results.
     */
    private void testRequestModules() {
        alert("Modules");
        HttpTPMResults results = new HttpTPMResults();
        Vector<String> lines = HttpTPMSend.requestModules(results, "9057");
        Enumeration<String> e = lines.elements();
        while (e.hasMoreElements()) {
            alert(e.nextElement());
        }
        displayHttpResults(results);
    }

    /**
     * Requests a geo tag for fixed coordinates and a fixed id and prints it with the HTTP results.
     */
    private void testRequestGeoTag() {
        HttpTPMResults results = new HttpTPMResults();
        String geoTag = HttpTPMSend.requestGeoTag(results, 42.89953F, -78.66911F, "9057");
        alert("GeoTag", geoTag);
        displayHttpResults(results);
    }

    /**
     * Requests the fleet for a fixed id and prints each tractor; the return value is always 0.
     */
    private int testRequestFleet() {
        Vector<Tractor> vehicles = HttpTPMSend.requestFleet(new HttpTPMResults(), "2222");
        alert("Fleet size", String.valueOf(vehicles.size()));
        Enumeration<Tractor> e = vehicles.elements();
        Tractor vehicle;
        while (e.hasMoreElements()) {
            vehicle = e.nextElement();
            alert(vehicle.toString());
        }
        return 0;
    }

    /**
     * Prints only how many SMS came back, then the HTTP results; always returns 0.
     */
    private int testRequestSMS() {
        HttpTPMResults results = new HttpTPMResults();
        alert("# of SMS", String.valueOf(HttpTPMSend.requestSMS(results, "123").size()));
        displayHttpResults(results);
        return 0;
    }

    /**
     * Measures free heap around three float arrays of 1000 and around a burst of 120 AVLData
     * entries, printing the readings and their differences.
     */
    public AVLBurst testAdHoc() {
        int n = 1000;
        int i;
        System.gc();
        long start = Runtime.getRuntime().freeMemory();
        float[] xp1 = new float[n];
        for (i = 0; i < n; i++) {
            xp1[i] = i;
        }
        long test1 = Runtime.getRuntime().freeMemory();

        float[] xp2 = new float[n];
        for (i = 0; i < n; i++) {
            xp2[i] = 2 * xp1[i];
        }
        long test2 = Runtime.getRuntime().freeMemory();

        float[] xp3 = new float[n];
        for (i = 0; i < n; i++) {
            xp3[i] = 3 * xp2[i];
        }
        long end = Runtime.getRuntime().freeMemory();
        alert("Arr Start: " + StrUtils.longToPretty(start));
        alert("Arr Test1: " + StrUtils.longToPretty(test1) + "  / " + (test1 - start));
        alert("Arr Test2: " + StrUtils.longToPretty(test2) + "  / " + (test2 - test1));
        alert("Arr End: " + StrUtils.longToPretty(end) + "  / " + (end - test2));

        // xp3[i] is 6 * i, so the sum is 6 * 499500 = 2997000.
        long sum = 0;
        for (i = 0; i < n; i++) {
            sum += xp3[i];
        }
        alert("sum", String.valueOf(sum));

        alert("-");
        System.gc();
        start = Runtime.getRuntime().freeMemory();
        // Builds 120 identical AVLData entries so the change in free memory shows roughly what a
        // burst of that size costs.
        AVLBurst burst = new AVLBurst();
        for (i = 0; i < 120; i++) {
            burst.add(new AVLData(new DTDateTime(), (float)10.0, (float)10.0, (float)10.0, (float)10.0, (float)10.0, "3454345", ""));
        }
        System.gc();
        end = Runtime.getRuntime().freeMemory();
        alert("AVLBurst mem: " + (end - start));

        return burst;
    }

    /**
     * Prints the send URL before and after toggling HTTP debugging, showing how the flag changes
     * the URL in use.
     */
    private void tweakToggleSendToDebugUrl() {
        alert("was", HttpSettings.getSendUrl());

        HttpSettings.setHttpDebuggingOn(!HttpSettings.isHttpDebuggingOn());

        alert("is", HttpSettings.getSendUrl());
    }

    /**
     * Flips the RealTime module's active flag in the shared Config and prints the new state.
     */
    private void tweakToggleRealTimeModule() {
        Config cfg = Config.getInstance();
        cfg.RealTime.setActive(!cfg.RealTime.isActive());
        alert("Module RealTime", cfg.RealTime.isActive() ? "ON" : "OFF");
    }

    /**
     * Removes the last event from the shared events log and confirms with "Done.".
     */
    private void tweakDeleteLastEvent() {
        m_mevLog.removeLastEvent();
        alert("Done.");
    }
}

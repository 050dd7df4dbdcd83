/*
 * Hosts the top-level menu of a test tool. It sets up logging, screen size, HTTP endpoints and
 * saved preferences, then shows a two-level list in which group rows swap the list contents and
 * command rows launch test activities. onCreate fills one shared menu list through setMenuType
 * before the list view's adapter is built around it, and later menu switches clear and refill that
 * same list and then notify the adapter. The selected tracker address and collector go to child
 * activities as intent extras, and selection screens return their choice through onActivityResult,
 * which updates state and rebuilds the current menu. The tracker address and its history are saved
 * to shared preferences on every stop and read back on create.
 */
package com.BRADALOR.BTStudio;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BRADALOR.BTStudio.BluetoothTests.AVLBurstActivity;
import com.BRADALOR.BTStudio.BluetoothTests.DownloadRTActivity;
import com.BRADALOR.BTStudio.BluetoothTests.LongAVLTestActivity;
import com.BRADALOR.BTStudio.BluetoothTests.RTInfoStatsActivity;
import com.BRADALOR.BTStudio.BluetoothTests.SelectRTActivity;
import com.BRADALOR.BTStudio.MiscTests.SoundsTestsActivity;
import com.BRADALOR.BTStudio.MiscTests.SysInfoActivity;
import com.BRADALOR.BTStudio.NetworkTests.CollectorData;
import com.BRADALOR.BTStudio.NetworkTests.LongNetworkTestActivity;
import com.BRADALOR.BTStudio.NetworkTests.PingTestActivity;
import com.BRADALOR.BTStudio.NetworkTests.SelectCollectorActivity;
import com.BRADALOR.BTStudio.NetworkTests.SendAPFilesActivity;
import com.BRADALOR.BTStudio.NetworkTests.UdpTestActivity;
import com.BRADALOR.BTStudio.Utils.MenuListAdapter;
import com.BRADALOR.BTStudio.Utils.MenuListItem;
import com.BRADALOR.BTStudio.Utils.RTHistory;
import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as its own list's click listener, so onItemClick receives every row tap and
 * dispatches on the row's menu id.
 */
public class BTStudioActivity extends Activity implements AdapterView.OnItemClickListener{
	
	private static final String TAG = BTStudioActivity.class.getSimpleName();
	
    private static final String PREFS_NAME = "BTStudio_prefs";
    
    private static final String PREF_LAST_RT = "RT_ADDR";
    private static final String PREF_RT_HISTORY = "RT_HISTORY";
    private static final String PREF_SERVER = "SERVER";
    

    /**
     * Set to a non-null value by initializeApp and later replaced only by a collector returned
     * from the selection screen. The network menu offers its tests only while this is set.
     */
    private CollectorData m_selectedCollector = null;

    /**
     * Menu group ids. A row carrying one of these ids switches the list to that group instead of
     * launching anything.
     */
    private static final int IT_MNU_MAIN = 1;

    private static final int IT_MNU_DISCOVERY = 2;
    private static final int IT_MNU_BLUETOOTH = 3;
    private static final int IT_MNU_NETWORK = 4;
    private static final int IT_MNU_UI = 5;
    private static final int IT_MNU_MISC = 6;

    /**
     * Command ids share one id space with the group ids, so every value here must differ from the
     * group ids for onItemClick to tell them apart.
     */
    private static final int IT_CMD_INTERNAL_TESTS = 25;

    private static final int IT_CMD_LINKED_DEVICE = 20;
    private static final int IT_CMD_LOCAL_DEVICE = 21;
    
    private static final int IT_CMD_BT_DISCOVER = 40;
    private static final int IT_CMD_BT_FULL_DISCOVERY = 41;
    private static final int IT_CMD_BT_GPS_STRINGS = 42;
    private static final int IT_CMD_BT_AVL_BURST = 43;
    private static final int IT_CMD_BT_AVL_STREAM = 44;
    private static final int IT_CMD_BT_RT_DOWNLOAD = 45;
    private static final int IT_CMD_BT_RT_INFO = 46;

    private static final int IT_CMD_BT_LONG_AVL_TEST = 48;
    private static final int IT_CMD_BT_LONG_CONNECT_TEST = 49;

    private static final int IT_CMD_NET_SELECT_COLLECTOR = 60;
    private static final int IT_CMD_NET_SEND_AP_FILES = 61;
    private static final int IT_CMD_NET_UDP_TESTS = 62;
    
    private static final int IT_CMD_NET_LONG_NETWORK_TEST = 63;
    private static final int IT_CMD_NET_PING_TESTS = 64; // PingTestActivity

    private static final int IT_CMD_UI_KEYBOARD = 80;
    private static final int IT_CMD_UI_TEXT_INPUT = 81;
    private static final int IT_CMD_UI_NUM_INPUT = 82;
    private static final int IT_CMD_UI_YESNO = 83;

    private static final int IT_CMD_MISC_DIAGNOSTICS = 100;
    private static final int IT_CMD_MISC_NATIVE_GPS = 101;
    private static final int IT_CMD_MISC_SYSINFO = 102;
    private static final int IT_CMD_MISC_SOUNDS = 103;

    /*
     * Activity References Section
     */
    public static final int REQUEST_OPTION_SCAN_TRACTOR = 1002006;
    /**
     * Request codes passed to startActivityForResult. onActivityResult matches on these to know
     * which screen returned.
     */
    public static final int REQUEST_OPTION_SELECT_COLLECTOR = 1002007;
    public static final int REQUEST_OPTION_SEND_AP_FILES = 1002008;

    /*
     * List & ListAdapter items section
     */

    private ListView m_listView;
    private List<MenuListItem> m_list;

    /**
     * Overwritten by restorePreferences during onCreate, so this initial value is only seen before
     * that call.
     */
    private String m_RTAddress = "00A096255AD6";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        this.setContentView(R.layout.main);

		/*
		 * Initialize Section
		 */
        initializeApp();

        // Must come before setMenuType because the menu rows show the restored tracker address.
        restorePreferences();

        // Builds m_list before initializeActivity hands it to the adapter. The repaint inside does
        // nothing yet because the list view is still null.
        setMenuType(IT_MNU_MAIN);

        initializeActivity();
	}

	/*
	 * Initializes the application
	 */
	private void initializeApp(){
        Log.v(TAG, "initialize BTStudio application");
        
		// Caps the in-memory log at 1000 entries.
		SysLog.setMaxEntries(1000);
		SysLog.add(1, getAppName() + " start ("+getAppVersion()+")");
		setTitle("BTStudio v." + getAppVersion());

		// The screen size is stored in TPMGlobals before TPMGlobals.initialize runs.
		Display display = getWindowManager().getDefaultDisplay();
		TPMGlobals.setScreenWidth(display.getWidth());
		TPMGlobals.setScreenHeight(display.getHeight());
		SysLog.add(1, "Avail res: "+TPMGlobals.getScreenWidth()+"x"+TPMGlobals.getScreenHeight());
		TPMGlobals.initialize();
		BTConfig.setPhoneID(2222);

		// On an emulator four sample tractors are added to the shared fleet so the fleet has
		// entries to show.
		if (BTConfig.isEmulator()) {
			Fleet.getInstance().add(new Tractor("00.A0.96.A1.B1.C1", "Flyers", "Zeus", "ASDQ 453"));
			Fleet.getInstance().add(new Tractor("00.A0.96.A5.B5.C5", "Flyers", "Hades", "HPUU 227"));
			Fleet.getInstance().add(new Tractor("00.A0.96.A2.B2.C2", "Flyers", "Hera", "TRYW 002"));
			Fleet.getInstance().add(new Tractor("00.A0.96.A3.B3.C3", "Flyers", "Heracles", "MAOP 620"));
		}

		// Initialize HTTP settings
        HttpSettings.initialize(String.valueOf(BTConfig.getPhoneID()));
        // Comma separated list of send URLs. CollectorData keeps only an index into this list, and
        // that index is passed back through setSendUrlIndex.
        // A SERVER preference (host:port, e.g. a test server) takes the place of every coded address.
        final String server = getSharedPreferences(PREFS_NAME, 0).getString(PREF_SERVER, "");
        // Example: with SERVER set to "myhost:8080", uploads post to "myhost:8080/FileUpload" and
        // the send URLs HttpSettings currently returns are removed, so the next line adds
        // "myhost:8080/RealtimeMessaging" in their place.
        if (StrUtils.hasContent(server)) {
            HttpSettings.removeSendUrls(HttpSettings.getSendUrls());
            HttpSettings.setPostURLs(server + "/FileUpload");
        }
        // Without a SERVER preference, the two coded addresses are appended as one comma separated
        // string.
        HttpSettings.addSendUrls(StrUtils.hasContent(server) ? server + "/RealtimeMessaging" : "203.0.113.10/RealtimeMessaging,203.0.113.11/RealtimeMessaging");
        
        // Initialize the Http Message
        HttpMessage.initialize(getAppName(), getAppVersion()); // initialize HTTP Message static fields

        // Built last so it captures the send URL index after the URL list above is in place.
        m_selectedCollector = new CollectorData(HttpSettings.getSendUrlIndex());
	}
	
	/*
	 * Initializes the activity itself
	 */
	private void initializeActivity(){
		m_listView = (ListView) this.findViewById(R.id.listView);
		// The adapter is given m_list itself. buildMenu later clears and refills this same list
		// object rather than assigning a new one, so the adapter keeps seeing the current rows.
		m_listView.setAdapter(new MenuListAdapter(this, android.R.layout.simple_list_item_2, android.R.id.text1, android.R.id.text2, m_list));
		m_listView.setItemsCanFocus(false);
		m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		m_listView.setOnItemClickListener(this);
	}

    @Override
    protected void onStop() {
        super.onStop();

        // Saving on every stop persists the address and history whenever the screen leaves view.
        storePreferences();
    }

	private void restorePreferences(){
        // Restore preferences
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        // Going through setRTAddress also records the restored address in RTHistory.
        setRTAddress(settings.getString(PREF_LAST_RT, "00.00.00.00.00.00"));
        // RTHistory is rebuilt from the single string that storePreferences wrote with
        // RTHistory.getAsString.
        RTHistory.setFromString(settings.getString(PREF_RT_HISTORY, ""));
	}

    private void storePreferences(){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PREF_LAST_RT, getRTAddress());
        editor.putString(PREF_RT_HISTORY, RTHistory.getAsString());
        // commit writes synchronously and returns once the values are stored.
        editor.commit();
    }

    private void setRTAddress(String address){
        m_RTAddress = address;
        // Every assignment is added to the history, including the restore in onCreate and each
        // scan result.
        RTHistory.addAddress(m_RTAddress);
    }
	private String getRTAddress(){
		return m_RTAddress;
	}

    private String getAppName(){
    	return this.getString(R.string.app_name);
    }

    private String getAppVersion(){
    	PackageManager manager = this.getPackageManager();
    	PackageInfo info = null;
		try {
			info = manager.getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Name not found");
			// An empty version is returned when the package lookup fails, so the title then reads
			// "BTStudio v.".
			return "";
		}
    	return info.versionName;
    }

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// position indexes m_list directly, which holds because the adapter was built on that same
		// list.
		MenuListItem item = m_list.get(position);
        // Any id without a case here is ignored, and the tap does nothing.
        switch(item.getId()){
        /*
         * Menus
         */
        case IT_MNU_MAIN:
        case IT_MNU_DISCOVERY:
        case IT_MNU_BLUETOOTH:
        case IT_MNU_NETWORK:
        case IT_MNU_UI:
        case IT_MNU_MISC:
            setMenuType(item.getId());
            break;

            /*
             * Execute actions
             */
        case IT_CMD_BT_DISCOVER:
            showDiscoveryScreen();
            break;
        case IT_CMD_BT_RT_DOWNLOAD:
            showDownloadScreen();
            break;
        case IT_CMD_BT_AVL_BURST:
            showAVLBurstScreen();
            break;
        case IT_CMD_BT_LONG_AVL_TEST:
            showLongAVLTestScreen();
            break;
        case IT_CMD_BT_RT_INFO:
            showRTDetailsScreen();
            break;
        case IT_CMD_NET_SELECT_COLLECTOR:
            showListOfCollectors();
            break;
        case IT_CMD_NET_PING_TESTS:
            showPingTestsScreen();
            break;
        case IT_CMD_NET_LONG_NETWORK_TEST:
            showLongNetworkTest();
            break;
        case IT_CMD_NET_UDP_TESTS:
        	showUdpTest();
        	break;
        case IT_CMD_NET_SEND_AP_FILES:
            showSendAPFilesScreen();
            break;
        case IT_CMD_MISC_SYSINFO:
            showSystemInfo();
            break;
        case IT_CMD_MISC_SOUNDS:
            showSoundsTests();
            break;
		}

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isProcessed = false;

        Log.v(TAG, "key code: "+ keyCode);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from any submenu returns to the main menu and consumes the key. Only on the
            // main menu does the key reach the default handling.
            if(m_menuType != IT_MNU_MAIN)
            {
                setMenuType(IT_MNU_MAIN);
                isProcessed = true;
            }
        }

        if (!isProcessed) {
            isProcessed = super.onKeyDown(keyCode, event);
        }

        return isProcessed;
    }

	/*
	 * Menu regarding
	 */
    private int m_menuType = IT_MNU_MAIN;

    /**
     * The menu type is recorded before building so that onKeyDown and later rebuilds from
     * onActivityResult know which list is showing.
     */
    private void setMenuType(int type) {
        m_menuType = type;
        buildMenu(type);
    }

	private void buildMenu(int type) {
        // Created on the first build and only cleared afterwards, so the reference given to the
        // adapter stays the live list.
        if (m_list == null) m_list = new ArrayList<MenuListItem>();
        m_list.clear();

        switch (type) {
        case IT_MNU_MAIN:
            // Group rows carry the current tracker and collector in their second line, so they
            // must be rebuilt whenever either changes.
            appendItem(IT_MNU_DISCOVERY, "Settings", getRTMenuString() + "\n" + getSelectedCollectorString());
            appendItem(IT_MNU_BLUETOOTH, "Bluetooth tests", "AVL, Info, Download AP data");
            appendItem(IT_MNU_NETWORK, "Network tests", "PING, Long Network, UDP, Send AP");
            appendItem(IT_MNU_MISC, "Other tests", "SysInfo, Sounds");
            break;
        case IT_MNU_DISCOVERY:
            appendItem(IT_CMD_BT_DISCOVER, "Select RouteTracker", getRTMenuString());
            appendItem(IT_CMD_NET_SELECT_COLLECTOR, "Select Collector", getSelectedCollectorString());
            break;
        case IT_MNU_BLUETOOTH:
            appendItem(IT_CMD_BT_DISCOVER, "Select RouteTracker", getRTMenuString());
            // The tracker tests are listed only while an address is set. The select row is always
            // present.
            if(!StrUtils.isEmpty(getRTAddress())) {
                appendItem(IT_CMD_BT_AVL_BURST, "Get AVL Burst");
                appendItem(IT_CMD_BT_RT_INFO, "Get RouteTracker info & stats");
                appendItem(IT_CMD_BT_LONG_AVL_TEST, "Long AVL test");
                appendItem(IT_CMD_BT_RT_DOWNLOAD, "Download AP files");
            }
            break;
        case IT_MNU_NETWORK:
            appendItem(IT_CMD_NET_SELECT_COLLECTOR, "Select Collector", getSelectedCollectorString());
            if(m_selectedCollector != null) {
                appendItem(IT_CMD_NET_PING_TESTS, "PING tests");
                appendItem(IT_CMD_NET_LONG_NETWORK_TEST, "Long HTTP test");
                appendItem(IT_CMD_NET_UDP_TESTS, "UDP sending test");
                // The stored file count is read each time the menu is built, so a rebuild after
                // returning from the send screen shows the new count.
                appendItem(IT_CMD_NET_SEND_AP_FILES, "Send AP files ("+APDataStorage.getCount(true)+")");
            }
            break;
        case IT_MNU_UI:
            appendItem(IT_CMD_UI_KEYBOARD, "Test the Keyboard");
            appendItem(IT_CMD_UI_TEXT_INPUT, "Test Text Input");
            appendItem(IT_CMD_UI_NUM_INPUT, "Test Numeric Input");
            appendItem(IT_CMD_UI_YESNO, "Test Yes/No Alert");
            break;
        case IT_MNU_MISC:
            appendItem(IT_CMD_MISC_SYSINFO, "System Information");
            appendItem(IT_CMD_MISC_SOUNDS, "Sounds");
            break;
        }
        // Rows change only in m_list until the adapter is notified here.
        repaintMenu();
	}

    private void repaintMenu(){
        // Returns early during onCreate, because the first build runs before the list view and
        // adapter exist.
        if(m_listView == null || m_listView.getAdapter() == null) return;

        ((MenuListAdapter)m_listView.getAdapter()).notifyDataSetChanged();
    }

    private String getRTMenuString(){
        // Shows "none" for an empty address, otherwise the address as BTUtils.normalizeBDAddress
        // formats it.
        return "RT: " + (StrUtils.isEmpty(getRTAddress())? "none" : BTUtils.normalizeBDAddress(getRTAddress()));
    }

    private String getSelectedCollectorString(){
        return "Collector: "+ (m_selectedCollector == null ? "none" : m_selectedCollector.getDomainOrIp());
    }

    private void appendItem(int id, String value) {
		m_list.add(new MenuListItem(id, value));
	}

    private void appendItem(int id, String label, String value) {
        m_list.add(new MenuListItem(id, label, value));
    }


	/*
	 * Display different screens here
	 */
    private void showDiscoveryScreen() {
    	Intent intent = new Intent(this, SelectRTActivity.class);
    	// The selection screen is started for a result, which comes back under
    	// REQUEST_OPTION_SCAN_TRACTOR.
    	intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.mode", 0);
    	startActivityForResult(intent, REQUEST_OPTION_SCAN_TRACTOR);
    }
    
    private void showAVLBurstScreen() {
        final Intent intent = new Intent(this, AVLBurstActivity.class);
        // Each tracker test receives the current address under the "RT_Address" key.
        intent.putExtra("RT_Address", getRTAddress());
        startActivity(intent);
    }
    
	private void showRTDetailsScreen() {
		final Intent intent = new Intent(this, RTInfoStatsActivity.class);
        intent.putExtra("RT_Address", getRTAddress());
        startActivity(intent);
	}

    private void showLongAVLTestScreen() {
        final Intent intent = new Intent(this, LongAVLTestActivity.class);
        intent.putExtra("RT_Address", getRTAddress());
        startActivity(intent);
    }
	private void showDownloadScreen() {
		final Intent intent = new Intent(this, DownloadRTActivity.class);
        intent.putExtra("RT_Address", getRTAddress());
        startActivity(intent);
	}

	private void showListOfCollectors() {
		final Intent intent = new Intent(this, SelectCollectorActivity.class);
        startActivityForResult(intent, REQUEST_OPTION_SELECT_COLLECTOR);
    }

	private void showPingTestsScreen() {
		final Intent intent = new Intent(this, PingTestActivity.class);
		startActivity(intent);
	}
	
	private void showLongNetworkTest() {
		final Intent intent = new Intent(this, LongNetworkTestActivity.class);
		startActivity(intent);
	}
	
	private void showUdpTest() {
		final Intent intent = new Intent(this, UdpTestActivity.class);
		// The collector is passed as a parcelable extra under the same key the selection screen
		// uses to return it.
		intent.putExtra("selected.collector", m_selectedCollector);
		startActivity(intent);
	}

	private void showSendAPFilesScreen() {
		final Intent intent = new Intent(this, SendAPFilesActivity.class);
		// Started for a result so that a successful send can refresh the stored file count in the
		// menu.
		startActivityForResult(intent, REQUEST_OPTION_SEND_AP_FILES);
	}

	private void showSystemInfo() {
		final Intent intent = new Intent(this, SysInfoActivity.class);
		intent.putExtra("selected.collector", m_selectedCollector);
		startActivity(intent);
	}

	private void showSoundsTests() {
		final Intent intent = new Intent(this, SoundsTestsActivity.class);
		startActivity(intent);
	}

    /*
     * Analyze Activity results
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.v(TAG, "ar rqCode: "+requestCode + "; resCode: "+ resultCode);
        switch (requestCode){
        case REQUEST_OPTION_SELECT_COLLECTOR:
            // Only result code 1 with data counts as a selection. Any other code leaves the
            // current collector unchanged.
            if(resultCode == 1 && data != null){
                m_selectedCollector = data.getParcelableExtra("selected.collector");
                // The collector's index is written back to HttpSettings so later sends use the
                // chosen URL. buildMenu then refreshes the collector text in the open menu.
                HttpSettings.setSendUrlIndex(m_selectedCollector.getIndex());
                buildMenu(m_menuType);
            }
            break;
        case REQUEST_OPTION_SCAN_TRACTOR:
        if(resultCode == 1 && data != null){
                final Bundle extras = data.getExtras();
                // The chosen address arrives in the "btaddress" extra and is stored, and added to
                // the history, through setRTAddress.
                final String address = extras.getString("btaddress");
                setRTAddress(address);
                buildMenu(m_menuType);
            }
            break;
        case REQUEST_OPTION_SEND_AP_FILES:
            // No data is read back here. The rebuild only refreshes rows such as the file count.
            if(resultCode == 1) {
            	buildMenu(m_menuType);
            }
            break;
        }
    }
}

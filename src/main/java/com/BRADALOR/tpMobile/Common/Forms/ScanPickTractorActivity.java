/*
 * Lets the user pick a tractor's Bluetooth address from a list and returns it to the caller. The
 * mode extra chooses the start: scan mode shows a wait screen and runs DiscoverTruckWorker, while
 * the list modes fill the list from the Fleet sorted by name. Results arrive through onFeedback,
 * which refills m_itemList and notifies the adapter backing the ListView. Tapping an entry
 * finishes with RESULT_LOCK_BT_TRUCK_ADDRESS and the address under KEY_BLUETOOTH_ADDRESS; in
 * direct list mode the back button finishes with RESULT_CANCELED.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class ScanPickTractorActivity extends BaseTPMobileActivity implements iFeedbackSink {

	public static final String KEY_MODE = "com.BRADALOR.tpMobile.Common.Forms.mode";
	public static final String KEY_BLUETOOTH_ADDRESS = "com.BRADALOR.tpMobile.Common.Forms.btaddress";
	private static final String COM_LIST_TRUCK = "listtruck";
	/**
	 * Request code that finishActivity uses in the feedback handlers and onDestroy to close the
	 * wait screen.
	 */
	private static final int REQUEST_WAIT_SCREEN = 0;
	public static final int MODE_SCAN_TRUCK = 0;
	public static final int MODE_LIST_TRUCK = 1;
	public static final int MODE_LIST_TRUCK_DIRECTLY = 2;
	public static final int RESULT_LOCK_BT_TRUCK_ADDRESS = 1;
	// list of items holding the bt addresses
	private Vector<OneItem> m_itemList;
	private ArrayAdapter<OneItem> m_adapter;
	private int m_retries;
	private int m_mode;
	/**
	 * Set on each scan and read by addToItemList to thin results at random.
	 */
	private boolean m_isDemo;
	private Enumeration<String> m_addressEnum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bt_scan);
		// Must run before listTruck or scanTruck, which need m_itemList and m_adapter.
		initialize();
		if (m_mode == MODE_LIST_TRUCK || m_mode == MODE_LIST_TRUCK_DIRECTLY) {
			listTruck();
		} else {
			scanTruck();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the wait screen if the activity is destroyed while a scan is still running.
		finishActivity(REQUEST_WAIT_SCREEN);
	}
	
	@Override
	public int onFeedback(int fbType, String fbKey, boolean success, Object feedback) {
		
		switch(fbType)
		{
		// Only feedback type 6 is handled, and the key picks the source: discovered Bluetooth
		// addresses, Fleet addresses in demo, or a plain refresh after listTruck; 0 is returned in
		// every case.
		case 6:
			if (fbKey.equals("com.BRADALOR.tpMobile.Worker.discovertruck"))
				processDiscoverTruckFeedback(success, feedback);
			else if (fbKey.equals("com.BRADALOR.tpMobile.Worker.discovertruckdemo"))
				processScanTruckFeedback(success, feedback);
			else if (fbKey.equals(COM_LIST_TRUCK))
				processListTruckFeedback(success, feedback);
			break;
		}
		return 0;
	}
	
	private void initialize() {
		m_itemList = new Vector<ScanPickTractorActivity.OneItem>();
		m_retries = 0;
		m_mode = 0;
		
		Bundle bd = getIntent().getExtras();
		if (bd != null) {
		    // Scan mode is the default when there are no extras or the key is absent.
		    m_mode = bd.getInt(KEY_MODE, MODE_SCAN_TRUCK);
		}
		
		TextView tv = (TextView) findViewById(R.id.scan_tractor_title);
		ListView lv = (ListView) findViewById(R.id.bt_scan_list);
		// The overscroll setters exist from API level 9, so older devices skip them.
		if (Build.VERSION.SDK_INT >= 9) {
			lv.setOverscrollHeader(null);
			lv.setOverscrollFooter(null);
		}
		Button btScanAgain = (Button) findViewById(R.id.btn_bt_scan_again);
		Button btList = (Button) findViewById(R.id.btn_bt_list);
		View gradient_overlay = findViewById(R.id.gradient_overlay);
		if (gradient_overlay != null)
			gradient_overlay.getBackground().setDither(true);
		
		// Direct list mode hides rescanning and turns the list button into a back button.
		if (m_mode == MODE_LIST_TRUCK_DIRECTLY) {
			btScanAgain.setVisibility(View.GONE);
			btList.setText(R.string.btn_back);
			tv.setText(R.string.list_truck_title);
		}
		
		// The null checks here come after btScanAgain and btList are already used above in direct list
		// mode, so they only protect the other modes.
		if (btScanAgain != null) {
			btScanAgain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					m_retries++;
						
					
					// Each press starts a new scan; the list is replaced only when its feedback
					// arrives.
					scanTruck();
				}
			});
		}
		if (btList != null) {
			btList.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					if (m_mode == MODE_LIST_TRUCK_DIRECTLY) {
						setResult(Activity.RESULT_CANCELED);
						finish();
					} else {
						listTruck();
					}
				}
			});
		}
		if (lv != null) {
			m_adapter = new ArrayAdapter<OneItem>(this, R.layout.common_list_item, 
					android.R.id.text1, m_itemList);
			lv.setAdapter(m_adapter);
			lv.setOnItemClickListener(new ListView.OnItemClickListener(){
	
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The position indexes m_itemList directly, which matches because the adapter
					// wraps that same list.
					OneItem oi = m_itemList.get(position);
					selectBtAddress(oi.getaddr());

				}
			});
		}
	}
	
	/**
	 * Feedback is delivered synchronously, so listTruck's refresh has happened before this
	 * returns.
	 */
	private static void sendFeedback(iFeedbackSink feedbackSink, String feedbackKey) {
		if (feedbackSink != null) {
			feedbackSink.onFeedback(
					6, 
					feedbackKey, 
					true,
					null);
		}
	}
	
	private void processDiscoverTruckFeedback(boolean success, Object feedback) {
		finishActivity(REQUEST_WAIT_SCREEN);
		m_addressEnum = BTDiscovery.DiscoveredAddresses.elements();
		addToItemList(m_addressEnum);
		showScanListView();
	}
	
	private void processScanTruckFeedback(boolean success, Object feedback){
		finishActivity(REQUEST_WAIT_SCREEN);
		// The demo path offers known Fleet addresses instead of discovered ones, and addToItemList
		// then keeps each at random.
		m_addressEnum = Fleet.getInstance().getBdAddresses();
		addToItemList(m_addressEnum);
		showScanListView();
	}
	
	private void processListTruckFeedback(boolean success, Object feedback) {
		showScanListView();
	}

	private void showScanListView() {
		m_adapter.notifyDataSetChanged();
	}
	
	private void addItem(OneItem item) {
		if (item != null)
			m_itemList.add(item);
	}
	
	/**
	 * Entries with an empty name or address are dropped, so tractors without a full name never
	 * appear.
	 */
	private void addItem(String tractor, String address) {
		if (!TextUtils.isEmpty(tractor) &&
			!TextUtils.isEmpty(address)) {
			OneItem oi = new OneItem(tractor, address);
			addItem(oi);
		}
	}
	
	private void clearItemList() {
		m_itemList.clear();
	}
	
	private void selectBtAddress(String address){
		Intent d = new Intent();
		d.putExtra(KEY_BLUETOOTH_ADDRESS, address);
		setResult(RESULT_LOCK_BT_TRUCK_ADDRESS, d);
        finish();
	}
	
	private void scanTruck() {
		m_isDemo = TPMGlobals.isDemo() || TPMGlobals.isEmulator();
		showWaitScreen(null,
				getString(R.string.shell_option_scan_truck_title),
				getString(R.string.shell_option_scan_truck_msg),
				ProgressDialog.STYLE_SPINNER);
			
		// DiscoverTruckWorker
		DiscoverTruckWorker discoverTruck = new DiscoverTruckWorker(this);
		// The worker gets this activity as its feedback sink; the list is filled only when
		// feedback with a discover key comes back.
		discoverTruck.execute(m_isDemo);
	}
	
	private void listTruck() {
		clearItemList();
		
		// get item list from fleet
		if (Fleet.getInstance().getFleetSize() > 0) {
			// Keyed by full name, so two addresses with the same name collapse into one entry, the
			// later one in enumeration order winning.
			Hashtable<String, String> ht = new Hashtable<String, String>();
			Enumeration<String> addressEnum = Fleet.getInstance().getBdAddresses();
			while (addressEnum.hasMoreElements()) {
				String address = addressEnum.nextElement();
				String name = Fleet.getInstance().getTractorFullName(address);
				ht.put(name, address);
			}
			/*
			 * sort in order
			 */
			// 1. extract tractor name
			Enumeration<String> e = ht.keys();
			Vector<String> nameList = new Vector<String>();
			while (e.hasMoreElements()) {
				String eStr = e.nextElement();
				// Insertion sort by name: append when not smaller than the last entry, otherwise
				// insert before the first entry not smaller. Keys B, A, C: B appended, A inserted
				// at 0, C appended, giving A, B, C.
				if ((nameList.isEmpty()) || (eStr.compareTo(nameList.lastElement()) >= 0)) {
					nameList.addElement(eStr);
				} else {
					for (int i = 0; i < nameList.size(); i++) {
						String curStr = nameList.elementAt(i);
						if(eStr.compareTo(curStr) > 0) {
							
						} else {
							nameList.insertElementAt(eStr, i);
							break;
						}
						
					}
				}
			}
			// 2. if get name list, add item to the list
			Enumeration<String> sortedEnum = nameList.elements();
			while(sortedEnum.hasMoreElements()) {
				String keyName = sortedEnum.nextElement();
				if (ht.containsKey(keyName)) {
					String address = ht.get(keyName);
					addItem(keyName, address);
				}
			}
		}
		sendFeedback(this, COM_LIST_TRUCK);
	}
	
	private void addToItemList(Enumeration<String> e) {
		
		clearItemList();
		Random rnd = new Random();

		// A null enumeration leaves the list empty.
		while (e != null && e.hasMoreElements()) {
			String address = e.nextElement();
			String name = Fleet.getInstance().getTractorFullName(address);
			boolean addname = false;
			if (name.length() > 0) {
				if (m_isDemo) {
					// nextInt(10) above 6 means 7, 8 or 9, so about 3 in 10 demo entries are kept.
					if (m_isDemo && rnd.nextInt(10) > 6) addname = true;
				} else {
					addname = true;
				}
				if (addname) {
					boolean newItem = true;
					// Linear scan by address, so an address seen twice in the enumeration is
					// listed once.
					for (int i = 0; i < m_itemList.size(); i++) {
						if (address.compareTo(m_itemList.elementAt(i).getaddr()) == 0) newItem = false;
					}
					if (newItem) addItem(name, address);
				}
			}
		}
	}

	/**
	 * ArrayAdapter shows each item's toString, so m_text is the visible label and m_addr the value
	 * returned on selection.
	 */
	private class OneItem {
		public String m_text;
	    private String m_addr;
	    
	    @Override  
	    public String toString() {  
	        return StrUtils.notNullStr(m_text);  
	    }
	    
	    public OneItem(String text, String addr) {
	        this.m_text = text;
	        this.m_addr = addr;
	    }
	    
	    public String getaddr() {
	    	return m_addr;
	    }
	}
}

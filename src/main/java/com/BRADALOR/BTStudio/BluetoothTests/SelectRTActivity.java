/*
 * Lets the user pick an RT Bluetooth address, either from a discovery scan or from history, and
 * returns it to the calling activity. Discover starts a DiscoverTruckWorker with this activity as
 * its feedback sink. Type-6 feedback with one of two known titles then lists addresses from
 * BTDiscovery, or from Fleet in demo mode, after de-duplicating and sorting them. Tapping an
 * address row finishes with RESULT_LOCK_BT_TRUCK_ADDRESS and the address under
 * KEY_BLUETOOTH_ADDRESS.
 */
package com.BRADALOR.BTStudio.BluetoothTests;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.BRADALOR.BTStudio.Utils.ListBaseActivity;
import com.BRADALOR.BTStudio.Utils.MenuListItem;
import com.BRADALOR.BTStudio.Utils.RTHistory;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

public class SelectRTActivity extends ListBaseActivity implements iFeedbackSink {

    /**
     * Value 1 equals Activity.RESULT_FIRST_USER, so it is distinct from RESULT_OK (-1) and
     * RESULT_CANCELED (0).
     */
    public static final int RESULT_LOCK_BT_TRUCK_ADDRESS = 1;

    /**
     * The callback key used to supply the selected bluetooth address.
     */
    public static final String KEY_BLUETOOTH_ADDRESS = "btaddress";
    public static final String KEY_MODE = "scan.mode";
    /**
     * Address rows get this id; the item click handler acts only on ids above zero.
     */
    private static final int ID_ADDRESS = 1;
    private static final String TAG = SelectRTActivity.class.getSimpleName();
    private boolean m_isDemo;
    private int m_retries;

    protected void initialize() {
        super.initialize();

        m_retries = 0;
        m_mainButton.setText("Discover");
        m_scndButton.setText("From history");
        m_titleTextView.setText("RouteTracker selection");

        // Button handlers
        m_mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Perform scanning
                m_retries++;
                scanTruck();
            }
        });
        m_scndButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Show history
                showTrucksHistory();
            }
        });

        // Item selection handler
        m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("rawtypes")
            @Override
            public void onItemClick(AdapterView parent, View view, int position,
                                    long id) {
                MenuListItem selItem = (MenuListItem) m_itemList.get(position);
                // A null item or one with a non-positive id is ignored; the label text is returned
                // as the address.
                if (selItem != null && selItem.getId() > 0) {
                    String oneaddress = selItem.getLabel();
                    selectBtAddress(oneaddress);
                }
            }
        });
    }

    @Override
    public int onFeedback(int type, String title, boolean okFlag, Object extData) {
        // Feedback of any other type, or with an unrecognized title, is ignored.
        if (type == 6) {
            // Special messaging from the discovery worker
            if (title.equals("com.BRADALOR.tpMobile.Worker.discovertruck"))
                processDiscoverTruckFeedback(okFlag, extData);
            else if (title.equals("com.BRADALOR.tpMobile.Worker.discovertruckdemo"))
                processDemoDiscoverTruckFeedback(okFlag, extData);
        }
        return 0;
    }

    private void processDiscoverTruckFeedback(boolean okFlag, Object extData) {
        Log.d(TAG, "processDiscoverTruckFeedback");
        Enumeration<String> m_addressEnum = BTDiscovery.DiscoveredAddresses.elements();
        addDiscoveredTrucks(m_addressEnum);
    }

    private void processDemoDiscoverTruckFeedback(boolean okFlag, Object extData) {
        Log.d(TAG, "processDemoDiscoverTruckFeedback");
        Enumeration<String> m_addressEnum = Fleet.getInstance().getBdAddresses();
        addDiscoveredTrucks(m_addressEnum);
    }

    private void addNewAddress(String strAddress) {
        // Empty or null strings are not added as rows.
        if (!TextUtils.isEmpty(strAddress)) {
            Log.d(TAG, "adding " + strAddress);
            appendItem(ID_ADDRESS, strAddress);
        }
    }

    private void selectBtAddress(String btaddress) {
        Intent intent = new Intent();
        intent.putExtra(KEY_BLUETOOTH_ADDRESS, btaddress);
        // The result must be set before finish so the caller receives the address.
        setResult(RESULT_LOCK_BT_TRUCK_ADDRESS, intent);
        finish();
    }

    private void scanTruck() {
        Log.d(TAG, "scanTruck");
        // Stored for addDiscoveredTrucks, which thins the address list in demo or emulator runs.
        m_isDemo = TPMGlobals.isDemo() || TPMGlobals.isEmulator();

        removeAllItems();
        addTextLine("Discovery, please wait...");
        refreshListView();

        DiscoverTruckWorker discoverTruck = new DiscoverTruckWorker(this);
        discoverTruck.execute(m_isDemo);
    }

    private void showTrucksHistory() {
        String[] addresses = RTHistory.getAddresses();
        List<String> list = new ArrayList<String>();
        for (String str : addresses)
            list.add(str);
        addDevices(list, "No devices in history");
    }

    private void addDiscoveredTrucks(Enumeration<String> m_addressEnum) {
        Random rnd = new Random();
        List<String> addresses = new ArrayList<String>();
        while (m_addressEnum != null && m_addressEnum.hasMoreElements()) {
            String address = m_addressEnum.nextElement();
            // In demo mode nextInt(10) <= 4 holds for 5 of 10 values, so each address is dropped
            // with a 50% chance and a different subset appears on each scan.
            if (!(m_isDemo && rnd.nextInt(10) <= 4))
                addresses.add(address);
        }
        addDevices(addresses, null);
    }

    private void addDevices(List<String> list, String emptyMsg) {
        // Insertion sort into a new list: each address not already present goes before the first
        // entry that compares greater ignoring case. Because contains is case-sensitive, input b,
        // A, a, B yields A, a, b, B.
        List<String> distinctList = new ArrayList<String>(list.size());
        for (String addr : list) {
            if (!distinctList.contains(addr)) {
                // Insert unique and sorted
                boolean isInserted = false;
                for (int i = 0; i < distinctList.size(); i++) {
                    // Compare addresses (case insensitive)
                    if (addr.compareToIgnoreCase(distinctList.get(i)) < 0) {
                        distinctList.add(i, addr);
                        isInserted = true;
                        break;
                    }
                }
                if (!isInserted)
                    distinctList.add(addr);
            }
        }

        removeAllItems();
        for (String addr : distinctList)
            addNewAddress(addr);
        // The empty message is shown only when nothing was found and a message was given;
        // otherwise, including an empty list with a null message, "Ready. Found: n" is shown.
        if (distinctList.size() <= 0 && !TextUtils.isEmpty(emptyMsg))
            addTextLine(emptyMsg);
        else
            addTextLine("Ready. Found: " + distinctList.size());
        refreshListView();
    }
}

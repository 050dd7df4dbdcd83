/*
 * Checks the Bluetooth monitor thread with the shell's truck lock. setUp launches the app and
 * waits until a new monitor thread has finished its first pass with no truck. Only then does it
 * install the TruckUnit and lock Unit01 from the truck list. One test restarts the app and checks
 * the shell's location and odometer, and the shared store, against the unit. The other logs a
 * driver into HOS and waits for the server to receive an odometer event and AVL records whose
 * values match the unit.
 */
package com.BRADALOR.Common.Run;

import android.content.DialogInterface;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.Utils.SharedStoreUtils;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.HOS.HOSActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.FleetServer;
import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.SimTruck;
import standin.TruckUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The background monitor reads AVL bursts from the locked truck's unit; the shell shows the
 * truck's location and odometer, and during an HOS session the bursts make odometer events and
 * AVL records that reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class,
        ShadowTruckBluetoothDevice.class })
public class BtDispatchThreadTest {
    // Only numbers with a decimal point match, so integers in the label are skipped. For example,
    // in "-79.75 km 12" only -79.75 is read.
    private static final Pattern NUMBER = Pattern.compile("-?\\d+\\.\\d+");

    private AppDriver m_app;
    private ShellActivity m_shell;
    private TruckUnit m_unit;

    @Before
    public void setUp() throws Exception {
        m_app = AppDriver.create();
        int threadBefore = TPMGlobals.getBtDispatchThreadID();
        // Rounded down to the whole second, for example 1700000123456 becomes 1700000123000. An
        // alive timestamp from the launch second still passes the check below.
        long start = System.currentTimeMillis() / 1000 * 1000;
        m_app.launch();
        m_shell = m_app.waitFor(ShellActivity.class);
        // the new monitor's first pass, with no truck locked yet, is over
        assertTrue(m_app.waitUntil(() -> TPMGlobals.getBtDispatchThreadID() > threadBefore
                && TPMGlobals.getBtDispatchAliveTimestamp().getTime() >= start
                && TPMGlobals.getBtDispatchThreadStep() == BtDispatchThread.BTDTSTEP_SLEEP, AppDriver.TIMEOUT_MS));
        // The unit exists only from here on, so the monitor's first pass found no truck.
        m_unit = TruckUnit.install();
        m_app.clickOption(m_shell.getString(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_shell = m_app.waitFor(ShellActivity.class);
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    @Test
    public void burstOfLockedTruckShowsLocationAndOdometerInShell() {
        // the locked truck is kept: after a restart the monitor reads its unit at once
        m_app.restart();
        m_shell = m_app.waitFor(ShellActivity.class);
        String unknown = m_shell.getString(R.string.shell_location_init_value);
        assertTrue(m_app.screenText(), m_app.waitUntil(() -> !unknown.equals(text(R.id.shell_location_value_id)),
                AppDriver.TIMEOUT_MS));

        SimTruck.Sample truck = m_unit.now();
        // The location label gives latitude first, then longitude. Each must be within 0.01 of the
        // unit's current sample.
        double[] location = numbers(text(R.id.shell_location_value_id));
        assertEquals(truck.latitude, location[0], 0.01);
        assertEquals(truck.longitude, location[1], 0.01);
        assertEquals(truck.odometerKm, numbers(text(R.id.shell_odometer_value_id))[0], 1.0);
        // Exactly one burst was read between the restart and this check.
        assertEquals(1, m_unit.getCounter(TruckUnit.C_BURSTS));

        // the newest record is also published for other apps, with the truck's name
        Vector<String> shared = SharedStoreUtils.readTextStorage();
        assertEquals(1, shared.size());
        assertTrue(shared.get(0), shared.get(0).contains("trn=Unit01"));
    }

    @Test
    public void burstDuringHosSessionMakesOdometerEventAndAvlRecordsOnServer() {
        m_app.clickOption(m_shell.getString(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type("9057");
        m_app.click(R.id.btn_ok);
        // Logging in raises a dialog, and its positive button leads into HOSActivity.
        assertTrue(m_app.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), AppDriver.TIMEOUT_MS));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        m_app.waitFor(HOSActivity.class);

        // the first read found no truck; the retry comes 60 s later, in the HOS session
        FleetServer server = m_app.getServer();
        // The limit is 100000 ms, longer than TIMEOUT_MS, because the retry read comes about 60 s
        // after login.
        assertTrue(m_app.waitUntil(() -> !odometerEvents(server).isEmpty() && !server.getAvlRecords().isEmpty(), 100000));

        double odometer = m_unit.getOdometerKm();
        String odom = odometerEvents(server).get(0).get("odom");
        // The odometer values are compared with a 2 km tolerance against the unit's odometer read
        // after the wait.
        assertEquals(odometer, Double.parseDouble(odom), 2.0);
        FleetServer.Received avl = server.getAvlRecords().get(0);
        assertEquals(odometer, Double.parseDouble(avl.get("odo")), 2.0);
        assertEquals(m_unit.now().latitude, Double.parseDouble(avl.get("lat")), 0.05);
    }

    /**
     * The AVL record queue lives in memory for the process's lifetime (it keeps one record per
     * 240 s): a new process starts with it empty.
     */
    private static List<FleetServer.Received> odometerEvents(FleetServer server) {
        // Returns the server's messages received with 103 and 24, which the tests treat as
        // odometer events and read through their odom field.
        return server.getReceived(103, 24);
    }

    private String text(int viewId) {
        // Reads the label from whichever activity is current, not from m_shell, so it follows a
        // restarted shell.
        return String.valueOf(((android.widget.TextView) m_app.current().findViewById(viewId)).getText());
    }

    // Fills at most two slots, and fails if the text holds no match. With one match the second
    // slot stays 0.0. For example, "150321.4 km" gives {150321.4, 0.0}.
    private static double[] numbers(String text) {
        Matcher m = NUMBER.matcher(text);
        double[] ret = new double[2];
        int n = 0;
        while (m.find() && n < ret.length)
            ret[n++] = Double.parseDouble(m.group());
        assertFalse(text, n == 0);
        return ret;
    }
}

/*
 * Checks picking and releasing a truck from the shell, with shadowed Bluetooth classes standing in
 * for truck units in range. A scan must list only units that are both in range and in the fleet.
 * Picking one links and locks it in the shared LinkedRT and shows its name on the shell. The fleet
 * list then lets another unit be picked, and the release option unlinks it. The steps share one
 * LinkedRT instance, so their order matters.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import com.BRADALOR.Common.RT.LinkedRT;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Pick and lock a truck from the shell, by a Bluetooth scan that finds the truck units in
 * range, or from the fleet list; then release it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class,
        ShadowTruckBluetoothDevice.class })
public class ScanPickTractorActivityTest {
    private AppDriver m_app;
    private ShellActivity m_shell;

    @Before
    public void setUp() throws Exception {
        m_app = AppDriver.create();
        m_app.launch();
        m_shell = m_app.waitFor(ShellActivity.class);
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    @Test
    public void scanLocksTruckInRangeListLocksAnotherReleaseUnlocks() {
        TruckUnit.install();                                  // Unit01 of the fleet
        TruckUnit.install("00:1A:7D:DA:99:01", 60);           // in range, not in the fleet

        m_app.clickOption(m_shell.getString(R.string.option_choose_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        // The scan result arrives asynchronously, so the screen is read only once Unit01 has
        // appeared.
        m_app.waitForText("Unit01");
        String found = m_app.screenText();
        assertFalse(found, found.contains("Unit02"));          // in the fleet, not in range
        // "99" appears only in the address of the unit that is not in the fleet, so its absence
        // shows it was filtered out.
        assertFalse(found, found.contains("99"));              // in range, not in the fleet
        m_app.clickOption("Unit01");

        m_app.waitFor(ShellActivity.class);
        LinkedRT linked = TPMGlobals.getLinkedRT();
        // The address is compared with BTUtils.isSameBdAddr instead of equals; the address is the
        // failure message.
        assertTrue(linked.getRTAddress(), BTUtils.isSameBdAddr(TruckUnit.DEFAULT_ADDRESS, linked.getRTAddress()));
        assertTrue(linked.isRTLockedInShell());
        // The shell shows the locked truck's name between asterisks.
        assertTrue(m_app.screenText(), m_app.screenText().contains("*Unit01*"));

        m_app.clickOption(m_shell.getString(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        String list = m_app.screenText();
        // Shunter must come before Unit01 and Unit02 before Unit03 in the fleet list.
        assertTrue(list, list.indexOf("Shunter") < list.indexOf("Unit01") && list.indexOf("Unit02") < list.indexOf("Unit03"));
        m_app.clickOption("Unit02");
        m_app.waitFor(ShellActivity.class);
        // The same LinkedRT object fetched earlier now holds Unit02's address, so the second pick
        // updated it in place.
        assertTrue(linked.getRTAddress(), BTUtils.isSameBdAddr("00:1A:7D:DA:71:14", linked.getRTAddress()));
        assertTrue(m_app.screenText(), m_app.screenText().contains("*Unit02*"));

        m_app.clickOption(m_shell.getString(R.string.option_release_truck));
        // These checks run right after the click with no wait, so the release must already have
        // taken effect by then.
        assertFalse(linked.isRTLockedInShell());
        assertFalse(linked.hasLinkedRT());
        assertFalse(m_app.screenText().contains("Unit02"));
        assertFalse(m_app.screenText().contains(m_shell.getString(R.string.option_release_truck)));
    }
}

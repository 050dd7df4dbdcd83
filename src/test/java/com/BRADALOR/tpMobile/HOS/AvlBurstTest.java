/*
 * Drives the whole app through AppDriver and logs driver 2222 into HOS, then links the truck
 * unit's address and asks for AVL data at once. It polls the HOS screen until duty status 2 is
 * selected. The newest duty-status event must carry status 2 with mode 2, unlike the mode 1
 * written by the buttons in HOSScreensTest. The newest odometer event must match the unit's
 * reading.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvOdometer;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

/**
 * During the HOS session the main screen is the background monitor's sink: an AVL burst read
 * from the truck unit stand-in (a truck that has been driving for the last hour) selects DRIVING
 * automatically and writes the odometer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class AvlBurstTest {

    @Test
    public void burstFromTheTruckSelectsDriving() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            // as configured for the driver, but no pre-trip needed before automatic changes
            com.BRADALOR.Common.Modules.Config.getInstance().HOS.initialize("module=HOS;ruid=0;sndi=10;lday=8;irad=0;slac=1;dspr=180");
            // The configuration is replaced after start, when the session already exists. The unit
            // is installed and its address linked before the download is asked for, so the
            // download has a unit to read from.
            TruckUnit unit = app.installTruckUnit();
            TPMGlobals.getLinkedRT().setRTAddress(unit.getAddress());
            TPMGlobals.downloadAVLDataNow();

            // Polls for up to 60 s, because the status change comes from a background read rather
            // than from this thread.
            assertTrue("no automatic DRIVING", app.waitUntil(() -> hos.getSelectedDutyStatus() == 2, 60000));
            MEvDutyStatus ds = (MEvDutyStatus) HOSSession.last(25);
            assertEquals(2, ds.getDutyStatus());
            assertEquals(2, ds.getMode());
            MEvOdometer odo = (MEvOdometer) HOSSession.last(24);
            // The int odometer must lie within 2 of the unit's reading cut to whole kilometres.
            // For example, 152860.7 km becomes 152860, and anything from 152858 to 152862 passes.
            assertEquals((int) unit.getOdometerKm(), odo.getOdometer(), 2);
        }
    }
}

package com.BRADALOR.tpMobile;

import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;

/**
 * Starts tpMobile as its user does, under Robolectric, against the stand-ins (fleet server on
 * 127.0.0.1, simulated truck unit 00:1A:7D:DA:71:13), and prints every screen on the way: splash,
 * phone ID, startup ping, phone modules, company fleet, the shell; then it links the truck from
 * the fleet list.
 * Run: mvn -B test -Dtest=StartTpMobile
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class StartTpMobile {

    @Test
    public void start() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            app.installTruckUnit();
            app.setPrintScreens(true).launch();
            ShellActivity shell = app.waitFor(ShellActivity.class);
            app.run(1000);

            app.clickOption(shell.getString(R.string.option_list_truck));
            app.waitFor(ScanPickTractorActivity.class);
            app.clickOption("Unit01");
            app.waitFor(ShellActivity.class);
            app.run(1000);
        }
    }
}

package com.BRADALOR.BTStudio;

import android.media.ToneGenerator;
import android.os.Build;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.IOException;
import java.util.List;

import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * BTStudio from its launcher: the main menu and its settings, the RouteTracker selection by
 * discovery and history, the collector selection, system information and sounds,
 * against the fleet server and truck-unit stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TPMobileApp.class,
        shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class BTStudioMenuTest {
    // Sorts before the default unit in discovery, because 70:01 comes before 71:13.
    private static final String SECOND_UNIT = "00:1A:7D:DA:70:01";

    private AppDriver m_app;

    @Before
    public void setUp() throws IOException {
        m_app = AppDriver.create();
        TruckUnit.install();
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    /** The menus, Back to the main menu, and the chosen RouteTracker kept over a restart. */
    @Test
    public void mainMenuAndSettingsAreKeptInThePreferences() {
        BTStudioLauncher.launch(m_app, null);
        String main = m_app.screenText();
        // Without RT_ADDR, the main menu shows an all-zero RouteTracker address.
        assertTrue(main, main.contains("RT: 00.00.00.00.00.00\nCollector: 127.0.0.1"));
        assertTrue(main, main.contains("Bluetooth tests") && main.contains("Network tests") && main.contains("Other tests"));

        m_app.clickOption("Settings");
        m_app.clickOption("Select RouteTracker");
        m_app.clickText("Discover");
        m_app.waitForText("Ready. Found: 1");
        m_app.clickOption(TruckUnit.DEFAULT_ADDRESS);
        // Picking a unit returns to the settings screen, which the Select Collector check then
        // confirms.
        m_app.waitFor(BTStudioActivity.class);
        assertTrue(m_app.screenText().contains("Select Collector"));
        m_app.pressBack();
        assertTrue(m_app.screenText().contains("RT: 00.1A.7D.DA.71.13\nCollector: 127.0.0.1"));

        // The second Back closes BTStudio entirely, leaving the driver with no activities.
        m_app.pressBack(); // leaves BTStudio
        assertEquals(0, m_app.activities().size());
        // The address is stored with colons, even though the screen shows it with dots.
        assertEquals(TruckUnit.DEFAULT_ADDRESS, BTStudioLauncher.preferences().getString("RT_ADDR", ""));

        // Clears process state and starts again without prepare, so the preferences written above
        // are all that carry over.
        BTStudioLauncher.forgetProcessState();
        BTStudioLauncher.start(m_app);
        assertTrue(m_app.screenText().contains("RT: 00.1A.7D.DA.71.13"));
        m_app.clickOption("Bluetooth tests");
        m_app.clickOption("Select RouteTracker");
        m_app.clickText("From history");
        m_app.waitForText("Ready. Found: 1");
        // The unit picked before the restart is still offered from history.
        assertTrue(m_app.screenText().contains("00.1A.7D.DA.71.13"));
    }

    /** Discovery lists every unit in range, sorted; history lists the one picked before. */
    @Test
    public void selectRouteTrackerByDiscoveryAndFromHistory() {
        TruckUnit.install(SECOND_UNIT, 30);
        BTStudioLauncher.launch(m_app, null);
        m_app.clickOption("Bluetooth tests");
        m_app.clickOption("Select RouteTracker");
        m_app.clickText("Discover");
        m_app.waitForText("Ready. Found: 2");
        String found = m_app.screenText();
        // Discovery lists units sorted by address, so the second unit is shown first.
        assertTrue(found, found.indexOf(SECOND_UNIT) < found.indexOf(TruckUnit.DEFAULT_ADDRESS));

        m_app.clickOption(SECOND_UNIT);
        m_app.waitFor(BTStudioActivity.class);
        assertTrue(m_app.screenText().contains("RT: 00.1A.7D.DA.70.01"));

        m_app.clickOption("Select RouteTracker");
        m_app.clickText("From history");
        m_app.waitForText("Ready. Found: 1");
        // History entries are shown and chosen in the dotted form.
        m_app.clickOption("00.1A.7D.DA.70.01");
        m_app.waitFor(BTStudioActivity.class);
        m_app.clickOption("Get AVL Burst");
        // The Get AVL Burst screen shows the RouteTracker that was just chosen.
        assertTrue(m_app.screenText().contains("RT: 00.1A.7D.DA.70.01"));
    }

    /** With the SERVER setting the stand-in is the only collector, and picking it keeps it. */
    @Test
    public void selectCollectorOffersOnlyTheSetServer() {
        BTStudioLauncher.launch(m_app, null);
        m_app.clickOption("Network tests");
        m_app.clickOption("Select Collector");
        String list = m_app.screenText();
        assertTrue(list, list.contains(m_app.getServer().getSendUrl()));
        assertEquals(1, HttpSettings.getSendUrlCount());
        assertEquals(m_app.getServer().getPostUrl(), HttpSettings.getPostURL());

        m_app.clickOption(m_app.getServer().getSendUrl());
        m_app.waitFor(BTStudioActivity.class);
        assertTrue(m_app.screenText().contains("Collector: 127.0.0.1"));
        // Picking the collector makes its URL the current send URL.
        assertEquals(m_app.getServer().getSendUrl(), HttpSettings.getSendUrl());
    }

    /** The device's build values. */
    @Test
    public void systemInformationListsTheBuild() {
        BTStudioLauncher.launch(m_app, null);
        m_app.clickOption("Other tests");
        m_app.clickOption("System Information");
        m_app.clickText("Refresh");
        m_app.waitForText("SDK level: " + Build.VERSION.SDK_INT);
        String info = m_app.screenText();
        assertTrue(info, info.contains("Model: " + Build.MODEL));
        assertTrue(info, info.contains("Manufacturer: " + Build.MANUFACTURER));
    }

    /** Next and [Play] play the chosen platform tone; an "App" row plays the app's sound. */
    @Test
    public void soundsPlayTheChosenToneAndTheAppSounds() {
        BTStudioLauncher.launch(m_app, null);
        m_app.clickOption("Other tests");
        m_app.clickOption("Sounds");
        m_app.clickText("Next");
        // One press of Next moves the current tone to 2.
        assertTrue(m_app.screenText().contains("Current tone: 2"));
        m_app.clickOption("[Play]");
        m_app.clickOption("App Violation");

        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Two tones are played: the chosen tone 2 for 1000 ms, then the app's violation sound. The
        // app also records "Testing Violation" as the last beep reason.
        assertEquals(2, tones.size());
        assertEquals(2, tones.get(0).type());
        assertEquals(1000, tones.get(0).duration().toMillis());
        assertEquals(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, tones.get(1).type());
        assertTrue(TPMGlobals.getBeepsReasons().getLastBeepsReasons().toString().contains("Testing Violation"));
    }
}

/*
 * Tests the shell after a full app start: the watchdog service and the tick time it reads from
 * shared preferences, the rows and options of the main screen, linking and releasing a truck,
 * keypad and HOS driver logins, and restarts that resume an HOS session or read the linked truck.
 * setUp launches the app and keeps the shell, which the tests return to after other screens.
 * Keep-alive tests write an old tick into preferences, then wait either for the app to overwrite
 * it or for the watchdog to act on it. The Bluetooth shadows let an installed truck unit be found.
 */
package com.BRADALOR.tpMobile.Shell;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.widget.TextView;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.HOS.HOSActivity;
import com.BRADALOR.tpMobile.HOS.StartHOSActivity;
import com.BRADALOR.tpMobile.Keypad.DriverLogoutActivity;
import com.BRADALOR.tpMobile.MainActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.service.ResumeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keep-alive and the shell main screen, reached through the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class ShellActivityTest {
    // The file name and key must match the ones the app and the watchdog use, since these tests
    // write and read the tick directly.
    private static final String PREFERENCES_NAME = "com.BRADALOR.tpMobile.preferences";
    private static final String KEY_TICK_TIMESTAMP = "com.BRADALOR.tpMobile.tickTimeStamp";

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

    // Resource text in the shell's current locale.
    private String text(int id) {
        return m_shell.getString(id);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    // keep-alive ---------------------------------------------------------------------------------

    @Test
    public void shellStartsWatchdogAndKeepsItsTickFresh() {
        Application app = RuntimeEnvironment.getApplication();
        // The first service started since launch is the resume service.
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        assertEquals(ResumeService.class.getName(), service.getComponent().getClassName());
        assertTrue(TPMGlobals.getRunMon().isAlive());

        // an old tick is replaced at the agent's next "alive" (every 15 s)
        final long stale = System.currentTimeMillis() - 300000;
        prefs().edit().putLong(KEY_TICK_TIMESTAMP, stale).commit();
        // Worked example: the tick was set to now minus 300000 ms and must rise above that by
        // 250000, so it must be newer than about 50 s ago. It has 25 s to get there, which a
        // refresh every 15 s meets.
        assertTrue(m_app.waitUntil(() -> prefs().getLong(KEY_TICK_TIMESTAMP, 0) > stale + 250000, 25000));
    }

    @Test
    public void staleTickStopsAndRestartsTheApp() {
        // A watchdog built and started here, so the test owns it and can stop it in finally.
        ServiceController<ResumeService> watchdog = Robolectric.buildService(ResumeService.class).create().startCommand(0, 1);
        try {
            prefs().edit().putLong(KEY_TICK_TIMESTAMP, System.currentTimeMillis() - 130000).commit();
            // the watchdog looks every 5 s; the stop broadcast reaches the shell's receiver, then
            // the watchdog relaunches MainActivity
            boolean[] relaunched = { false };
            // Every started-activity intent is drained on each poll, because intents started
            // earlier may sit ahead of the relaunch in the queue. The array flag keeps a relaunch
            // seen in an earlier poll.
            assertTrue(m_app.waitUntil(() -> {
                Intent started;
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName()))
                        relaunched[0] = true;
                }
                // The test passes only when both a relaunch and a killed process have been seen.
                return relaunched[0] && ShadowProcess.wasKilled(Process.myPid());
            }, 15000));
        } finally {
            ((Timer) ReflectionHelpers.getField(watchdog.get(), "m_timer")).cancel();
            watchdog.destroy();
        }
    }

    // shell main screen --------------------------------------------------------------------------

    @Test
    public void shellShowsRowsAndShellOptions() {
        String screen = m_app.screenText();
        for (int id : new int[] { R.string.shell_truck_name_txt, R.string.shell_truck_value_txt, R.string.shell_driver_name_txt,
                R.string.shell_driver_value_txt, R.string.shell_localtime_name_txt, R.string.shell_location_name_txt,
                R.string.shell_odometer_name_txt, R.string.option_driver_login, R.string.option_choose_truck,
                R.string.option_list_truck, R.string.option_advanced, R.string.option_exit, R.string.network_status_txt })
            assertTrue(text(id) + " in\n" + screen, screen.contains(text(id)));
        // Release is not offered while no truck is linked.
        assertFalse(screen.contains(text(R.string.option_release_truck)));
    }

    @Test
    public void truckPickedFromListIsLockedSavedAndReleased() {
        m_app.clickOption(text(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_app.waitFor(ShellActivity.class);

        // The linked unit's name is shown between asterisks.
        assertTrue(m_app.screenText().contains("*Unit01*"));
        assertTrue(TPMGlobals.getLinkedRT().isRTLockedInShell());
        String address = TPMGlobals.getLinkedRT().getRTAddress();
        assertFalse(address.isEmpty());
        // The saved ShellState record names the truck by its address as rt=<address>, which a
        // later start reads.
        assertTrue(RecStoreUtils.readTextStorage("ShellState").toString().contains("rt=" + address));

        m_app.clickOption(text(R.string.option_release_truck));
        assertFalse(TPMGlobals.getLinkedRT().isRTLockedInShell());
        // Release takes effect at once, with no wait: the lock is gone and the unit name leaves
        // the screen.
        assertFalse(m_app.screenText().contains("Unit01"));
    }

    @Test
    public void keypadLoginSwitchesToKeypadModeUntilLogout() {
        m_app.clickOption(text(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_app.waitFor(ShellActivity.class);

        m_app.clickOption(text(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type("5150");
        m_app.click(R.id.btn_ok);
        // Polls for up to 30 s for the confirmation dialog that carries the driver's name.
        assertTrue(m_app.waitUntil(() -> m_app.dialogText().contains("Lee Morgan"), 30000));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        m_app.waitFor(ShellActivity.class);
        m_app.waitForText(text(R.string.option_logout));

        String screen = m_app.screenText();
        assertTrue(screen, screen.contains(text(R.string.driverlink_main_title)));
        assertTrue(screen, screen.contains("Lee Morgan"));
        assertTrue(screen, screen.contains(text(R.string.option_summary)));
        // In keypad mode the title, the driver and the summary option show, and the login option
        // is gone.
        assertFalse(screen, screen.contains(text(R.string.option_driver_login)));

        m_app.clickOption(text(R.string.option_logout));
        m_app.waitFor(DriverLogoutActivity.class);
        m_app.click(R.id.btn_yes);
        m_app.waitFor(ShellActivity.class);
        // the shell runs on the server's configuration again (manual linking, its UDP address)
        screen = m_app.screenText();
        assertTrue(screen, screen.contains(text(R.string.option_driver_login)));
        assertTrue(screen, screen.contains(text(R.string.option_release_truck)));
        // After logout the shell's UDP targets are the server's address again.
        assertEquals(m_app.getServer().getUdpAddress(), com.BRADALOR.Common.Modules.Config.getInstance().Shell.getUdpUrls());
    }

    @Test
    public void hosLoginOpensTheHosMainScreen() {
        loginHOS();

        // the HOS screen keeps the watchdog's tick fresh
        final long stale = System.currentTimeMillis() - 100000;
        prefs().edit().putLong(KEY_TICK_TIMESTAMP, stale).commit();
        // Worked example: the tick is set 100 s old and must become newer than 50 s old within 25
        // s, so the HOS screen itself refreshes it.
        assertTrue(m_app.waitUntil(() -> prefs().getLong(KEY_TICK_TIMESTAMP, 0) > stale + 50000, 25000));

        // back in the shell, the session stays open and its driver is shown
        m_app.pressBack();
        m_app.waitFor(ShellActivity.class);
        // The shell shows the name confirmed at login while the HOS session stays open.
        assertEquals("Sam Carter", ((TextView) m_shell.findViewById(R.id.shell_driver_value_id)).getText().toString());
    }

    private void loginHOS() {
        m_app.clickOption(text(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type("9057");
        m_app.click(R.id.btn_ok);
        assertTrue(m_app.waitUntil(() -> m_app.dialogText().contains("Sam Carter"), 30000));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Allows 60 s for the HOS screen to open after the confirmation.
        m_app.waitFor(HOSActivity.class, 60000);
        assertTrue(TPMGlobals.isInsideHOS());
        // The shell stays at the bottom of the activity list, under the HOS screens.
        assertEquals(m_shell, m_app.activities().get(0));
    }

    @Test
    public void hosSessionIsResumedAfterARestart() {
        loginHOS();
        // Exactly one DNAME request reached the server for this login.
        assertEquals(1, m_app.getServer().getReceived(103, 20).stream().filter(r -> "DNAME".equals(r.get("cmd"))).count());

        // a new process, in which nobody logged in yet
        m_app.restart();
        HOSActivity hos = m_app.waitFor(HOSActivity.class, 60000);
        // The restored flag in the HOS intent shows the screen came from the saved session, not
        // from a login.
        assertTrue(hos.getIntent().getBooleanExtra(StartHOSActivity.INTENT_BUNDLE_BOOLENA_RESTORED, false));
        assertEquals("9057", TPMGlobals.getDriverID());
        assertTrue(m_app.screenText().contains("Sam Carter"));
        // Still one DNAME: the restore did not ask the server for the driver's name again.
        assertEquals(1, m_app.getServer().getReceived(103, 20).stream().filter(r -> "DNAME".equals(r.get("cmd"))).count());
    }

    @Test
    public void linkedTruckDataReachesTheShellRows() {
        // The truck unit is installed before linking, so the later start finds it.
        TruckUnit unit = m_app.installTruckUnit();
        m_app.clickOption(text(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_app.waitFor(ShellActivity.class);

        // next start: the truck linked in the saved shell state is read by the background agent
        m_app.restart();
        m_shell = m_app.waitFor(ShellActivity.class);
        String unknown = text(R.string.shell_odometer_init_value);
        assertTrue(m_app.screenText(), m_app.waitUntil(() -> !unknown.equals(
                ((TextView) m_shell.findViewById(R.id.shell_odometer_value_id)).getText().toString()), 60000));
        String odometer = ((TextView) m_shell.findViewById(R.id.shell_odometer_value_id)).getText().toString();
        // Worked example: a text such as 1234.5 km loses its km suffix, is parsed as 1234.5 and
        // must lie within 5 km of the unit's odometer.
        assertEquals(unit.getOdometerKm(), Double.parseDouble(odometer.replace(" km", "")), 5.0);

        // a released truck's data is no longer shown
        m_app.clickOption(text(R.string.option_release_truck));
        // Release puts the placeholder back at once.
        assertEquals(unknown, ((TextView) m_shell.findViewById(R.id.shell_odometer_value_id)).getText().toString());
    }
}

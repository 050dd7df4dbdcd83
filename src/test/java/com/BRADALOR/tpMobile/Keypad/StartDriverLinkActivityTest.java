/*
 * Each of the two tests builds its own AppDriver in setUp and closes it in tearDown. Both lock
 * Unit01 from the shell's truck list before keypad driver 5150 logs in through login, then move
 * through screens by label, waiting for each activity before the next step. Results are checked
 * three ways: KeypadState and Vehicles for the app's own state, screenText for the summary, and
 * FleetServer.getReceived for what the background upload delivered.
 */
package com.BRADALOR.tpMobile.Keypad;

import android.content.DialogInterface;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Keypad.KeypadState;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionCertifyActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionDefectsActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A Driver-Link (keypad) session from the app's start against the fleet server stand-in: the
 * truck is locked in the shell, the keypad driver logs in, enters the manifest number (asked again
 * when blank; event 30 of the configured type reaches the server), reads the summary and logs out
 * back to the shell; in keypad mode the pre-trip inspection of the locked tractor reaches the
 * server too (event 27) and the summary counts its defect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class StartDriverLinkActivityTest {
    /**
     * Created fresh for every test; tearDown closes it even when an assertion fails.
     */
    private AppDriver m_app;

    @Before
    public void setUp() throws Exception {
        m_app = AppDriver.create();
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    @Test
    public void keypadSessionManifestSummaryAndLogout() {
        m_app.launch();
        m_app.waitFor(ShellActivity.class);

        // lock the truck from the fleet list
        m_app.clickOption(text(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_app.waitFor(ShellActivity.class);
        // The truck is confirmed locked before any driver logs in.
        assertTrue(TPMGlobals.getLinkedRT().isRTLockedInShell());

        // keypad driver: company, messages, login event, then keypad mode
        login("5150");
        // The manifest entry option appearing shows that login has reached keypad mode.
        m_app.waitForText(text(R.string.shipping_info_option_keypad_enter_manifest_no_title));
        assertEquals("Lee Morgan", KeypadState.getInstance().getDriverName());
        assertEquals("Northline Freight", KeypadState.getInstance().getCompanyDetails().getName());

        // a blank number is asked again; 5150's keypad configuration names it a route number (mnft=1)
        m_app.clickOption(text(R.string.shipping_info_option_keypad_enter_manifest_no_title));
        TextInputActivity blank = m_app.waitFor(TextInputActivity.class);
        // Spaces only, so the entry counts as blank.
        m_app.type("  ");
        m_app.click(R.id.btn_ok);
        // A new TextInputActivity, compared by identity with the first one, shows the number was
        // asked again rather than the old screen staying on top.
        assertTrue(m_app.waitUntil(() -> m_app.current() instanceof TextInputActivity && m_app.current() != blank,
                AppDriver.TIMEOUT_MS));
        m_app.type("MF-2231");
        m_app.click(R.id.btn_ok);
        m_app.waitFor(ShellActivity.class);
        assertEquals("MF-2231", KeypadState.getInstance().getManifestNumber());

        m_app.clickOption(text(R.string.option_summary));
        m_app.waitFor(DriverLinkSummaryActivity.class);
        String summary = m_app.screenText();
        assertTrue(summary, summary.contains(text(R.string.driverlink_summary_driver, "Lee Morgan")));
        // The summary line joins the route label and the number with
        // DriverLinkSummaryActivity.DIVIDER.
        assertTrue(summary, summary.contains("Route #" + DriverLinkSummaryActivity.DIVIDER + "MF-2231"));
        m_app.pressBack();
        m_app.waitFor(ShellActivity.class);

        m_app.clickOption(text(R.string.option_logout));
        m_app.waitFor(DriverLogoutActivity.class);
        m_app.click(R.id.btn_yes);
        m_app.waitFor(ShellActivity.class);
        m_app.waitForText(text(R.string.option_driver_login));
        // Logout leaves the keypad driver id as the empty string.
        assertEquals("", KeypadState.getInstance().getDriverID());

        FleetServer server = m_app.getServer();
        // Polls up to 60 s until both the manifest event and the logout event have arrived, since
        // uploads run in the background.
        assertTrue("events not uploaded", m_app.waitUntil(() -> !server.getReceived(103, 30).isEmpty()
                && !server.getReceived(103, 23).isEmpty(), 60000));
        // Exactly one manifest event arrives, because the blank entry was refused and sent
        // nothing.
        assertEquals(1, server.getReceived(103, 30).size());
        assertEquals("MF-2231", server.getReceived(103, 30).get(0).get("num"));
        // mtype arrives as the string 1, matching the configured manifest kind.
        assertEquals("1", server.getReceived(103, 30).get(0).get("mtype"));
        // The login event carries the keypad driver's id.
        assertEquals("5150", server.getReceived(103, 22).get(0).get("did"));
    }

    @Test
    public void keypadPreTripInspectionOfLockedTractorReachesServer() {
        m_app.launch();
        m_app.waitFor(ShellActivity.class);
        // The truck unit is installed before the tractor is locked, so the inspection later has a
        // unit to read from.
        m_app.installTruckUnit();
        m_app.clickOption(text(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_app.waitFor(ShellActivity.class);
        login("5150");
        m_app.waitForText(text(R.string.option_pre_trip_inspection));

        // the locked tractor: its burst is read from the truck unit, one defect but safe to drive, certified
        m_app.clickOption(text(R.string.option_pre_trip_inspection));
        m_app.waitFor(InspectionActivity.class);
        m_app.clickOption(text(R.string.inspection_hos_menu_pre_tractor, TPMGlobals.getLinkedRT().getTractorName()));
        // Waits up to 90 s, since the defects screen opens only after the burst has been read.
        m_app.waitFor(InspectionDefectsActivity.class, 90000);
        // Defect 21 is chosen through the label DefectTypes gives for it, so the test does not
        // depend on the label's wording.
        m_app.clickOption(DefectTypes.getTractorDefectLabelById(21));
        m_app.click(R.id.btn_accept);
        // Accepting raises a dialog; it must be showing before its button is clicked.
        assertTrue(m_app.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), AppDriver.TIMEOUT_MS));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // safe to drive
        m_app.waitFor(InspectionCertifyActivity.class);
        m_app.click(R.id.btn_accept);
        assertTrue(m_app.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), AppDriver.TIMEOUT_MS));
        m_app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // no notes
        m_app.waitFor(ShellActivity.class);
        assertTrue(Vehicles.getInstance().isPreInspectionDone());

        FleetServer server = m_app.getServer();
        // The inspection upload is polled for up to 60 s.
        assertTrue("inspection not uploaded", m_app.waitUntil(() -> !server.getReceived(103, 27).isEmpty(), 60000));
        FleetServer.Received evt = server.getReceived(103, 27).get(0);
        // The event's fields come back as strings: type and veh are both 1 here, and did is the
        // keypad driver.
        assertEquals("1", evt.get("type"));
        assertEquals("1", evt.get("veh"));
        assertEquals("5150", evt.get("did"));

        m_app.clickOption(text(R.string.option_summary));
        m_app.waitFor(DriverLinkSummaryActivity.class);
        String summary = m_app.screenText();
        // The summary's defect count is 1, the single defect chosen above.
        assertTrue(summary, summary.contains(text(R.string.driverlink_summary_defects, 1)));
    }

    /**
     * Formats with the application's resources, so labels match the screens.
     */
    private static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Confirms the login dialog but does not wait for the next screen; callers wait for the text
     * they expect next.
     */
    private void login(String driverId) {
        m_app.clickOption(text(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type(driverId);
        m_app.click(R.id.btn_ok);
        assertTrue(m_app.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), AppDriver.TIMEOUT_MS));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }
}

/*
 * Runs inspections from the HOS options menu with FleetServer and a Bluetooth truck unit in play.
 * A trailer pre-trip searches trailers by name, views the previous inspection, marks defects,
 * certifies and skips notes. A tractor pre-trip picks the unit by scan and marks it not safe. Each
 * run ends with the Inspector returned in the result intent and an upload of record (103, 27). A
 * second pre-trip then shows the first as the previous inspection. Shared steps are private
 * helpers that wait for each screen before acting.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.content.DialogInterface;
import android.content.Intent;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Inspector;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.HOS.HOSActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FleetServer;
import standin.TruckUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inspections from the HOS menu, against the fleet server and truck unit stand-ins: a trailer pre-trip with
 * the server's trailer search, previous inspection, defects, certification and notes, whose
 * inspection remark (event 27) reaches the server; and a failed tractor pre-trip (unit picked by
 * Bluetooth scan) that the next pre-trip shows as the previous inspection, its defect checked again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class InspectionActivityTest {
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
    public void trailerPreTripFromHosMenuReachesServer() {
        // Logs in as 9057 and confirms the name dialog, so both tests start on the HOS screen.
        startHos("9057");
        InspectionActivity insp = openInspection();

        inspectTrailer("TR10", "TR101");
        acceptPreviousInspection();
        m_app.waitFor(InspectionDefectsActivity.class);
        // The defect labels are looked up by id (0, 6 and 0, 7) so the clicks follow whatever text
        // DefectTypes gives them.
        String doors = DefectTypes.getTrailerDefectLabelById(0, 6), floor = DefectTypes.getTrailerDefectLabelById(0, 7);
        m_app.clickOption(doors);
        m_app.clickOption(floor);
        m_app.click(R.id.btn_accept);
        waitForDialog();
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // safe to drive
        m_app.waitFor(InspectionCertifyActivity.class);
        m_app.click(R.id.btn_accept);
        waitForDialog();
        m_app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // no notes

        // The Inspector comes from the activity's result intent once InspectionActivity has
        // finished.
        Inspector inspector = result(insp);
        assertTrue(inspector.isAccepted());
        assertEquals("TR101", inspector.getTrailer().getName());

        FleetServer server = m_app.getServer();
        // The upload is asynchronous and gets 40000 ms, longer than TIMEOUT_MS; only the first
        // (103, 27) record is checked.
        assertTrue("inspection not uploaded", m_app.waitUntil(() -> !server.getReceived(103, 27).isEmpty(), 40000));
        FleetServer.Received evt = server.getReceived(103, 27).get(0);
        assertEquals("1", evt.get("type"));
        assertEquals("2", evt.get("veh"));
        assertTrue(Vehicles.getInstance().hasTrailer("TR101"));

        // the next pre-trip of that trailer shows it as the previous inspection, both defects
        m_app.waitFor(HOSActivity.class);
        // The returned activity is not needed here; the second run is checked only through the
        // previous inspection screen.
        openInspection();
        inspectTrailer("TR10", "TR101");
        String viewer = acceptPreviousInspection();
        assertTrue(viewer, viewer.contains(text(R.string.inspection_hos_previous_inspection_viewer_driver, "Sam Carter")));
        // Both defects marked in the first run must be listed, which shows that the viewer reads
        // that run's record.
        assertTrue(viewer, viewer.contains(doors) && viewer.contains(floor));
    }

    @Test
    public void failedTractorPreTripIsShownWithItsDefectAtTheNextPreTrip() {
        startHos("9057");
        // Installs the truck unit through the app driver, so the scan in this test can find
        // Unit01.
        m_app.installTruckUnit();
        String horn = DefectTypes.getTractorDefectLabelById(21);

        // pre-trip of a new tractor: scan, pick the unit, read its burst; nothing on record yet
        InspectionActivity first = openInspection();
        m_app.clickOption(text(R.string.inspection_hos_menu_pre_new_tractor));
        // The scan gets a 90000 ms wait, longer than the default.
        m_app.waitFor(ScanPickTractorActivity.class, 90000);
        m_app.waitForText("Unit01");
        m_app.clickOption("Unit01");
        // No inspection is on record for a new tractor, so the viewer shows the no-details text.
        assertTrue(acceptPreviousInspection().contains(
                text(R.string.inspection_hos_previous_inspection_viewer_no_inspection_details_available)));
        m_app.waitFor(InspectionDefectsActivity.class);
        m_app.clickOption(horn);
        m_app.click(R.id.btn_accept);
        waitForDialog();
        m_app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // not safe to drive
        m_app.waitFor(InspectionCertifyActivity.class);
        // One marked defect shows a defective count of 1 on the certify screen.
        assertTrue(m_app.screenText().contains(text(R.string.inspection_hos_certify_defective_count, 1)));
        m_app.click(R.id.btn_accept);
        waitForDialog();
        m_app.clickDialogButton(DialogInterface.BUTTON_NEGATIVE); // no notes
        Inspector done = result(first);
        // The inspection is tied to the scanned unit's address.
        assertEquals(TruckUnit.DEFAULT_ADDRESS, done.getSelectedVehicleAddr());

        FleetServer server = m_app.getServer();
        assertTrue("inspection not uploaded", m_app.waitUntil(() -> !server.getReceived(103, 27).isEmpty(), 40000));
        // The failed tractor pre-trip arrives with "type" 12, where the trailer run gave 1.
        assertEquals("12", server.getReceived(103, 27).get(0).get("type"));
        assertEquals(TruckUnit.DEFAULT_ADDRESS, TPMGlobals.getLinkedRT().getRTAddress());
        // A failed pre-trip does not count as done.
        assertFalse(Vehicles.getInstance().isPreInspectionDone());

        // the next pre-trip of that tractor shows the failed one; the horn is checked again
        m_app.waitFor(HOSActivity.class);
        InspectionActivity second = openInspection();
        // The tractor option's label contains the linked tractor's name, so it is built from the
        // current LinkedRT.
        m_app.clickOption(text(R.string.inspection_hos_menu_pre_tractor, TPMGlobals.getLinkedRT().getTractorName()));
        String viewer = acceptPreviousInspection();
        assertTrue(viewer, viewer.contains(text(R.string.inspection_hos_previous_inspection_viewer_driver, "Sam Carter")));
        assertTrue(viewer, viewer.contains(horn));
        assertTrue(viewer, viewer.contains(text(R.string.inspection_hos_previous_inspection_viewer_no_record_of_repair)));
        // The earlier defect shows with no repair on record and as not repaired.
        assertTrue(viewer, viewer.contains(text(R.string.inspection_hos_previous_inspection_viewer_defect_not_repaired)));
        m_app.waitFor(InspectionDefectsActivity.class);
        // The defect screen opens with the horn already checked, so accepting without clicks keeps
        // it.
        m_app.click(R.id.btn_accept);
        waitForDialog();
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        m_app.waitFor(InspectionCertifyActivity.class);
        // Cancelling at the certify screen still returns an Inspector, but one not accepted.
        m_app.click(R.id.btn_cancel);

        Inspector again = result(second);
        assertFalse(again.isAccepted());
        assertTrue(again.getDefects().hasDefect(21));
    }

    // ------------------------------------------------------------------------ steps

    private static String text(int id, Object... args) {
        // Formats a string resource with its arguments in the test application.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    private void startHos(String driverId) {
        m_app.launch();
        m_app.waitFor(ShellActivity.class);
        m_app.clickOption(text(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type(driverId);
        m_app.click(R.id.btn_ok);
        waitForDialog();
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        m_app.waitFor(HOSActivity.class);
    }

    private InspectionActivity openInspection() {
        // The current activity must be HOSActivity, or the cast throws ClassCastException.
        HOSActivity hos = (HOSActivity) m_app.current();
        RoboMenu menu = new RoboMenu(hos);
        // The options menu is filled into a RoboMenu and the item whose title equals menu_options
        // is selected by hand. follow() runs right after that selection.
        hos.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (text(R.string.menu_options).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                hos.onOptionsItemSelected(menu.getItem(i));
                m_app.follow();
            }
        }
        m_app.waitFor(ListInfoActivity.class);
        m_app.clickOption(text(R.string.inspection_hos_title));
        return m_app.waitFor(InspectionActivity.class);
    }

    /** Trailer pre-trip: general type, search by name, pick the row with this name. */
    private void inspectTrailer(String search, String pick) {
        m_app.clickOption(text(R.string.inspection_hos_menu_pre_trailer));
        m_app.waitFor(ListInfoActivity.class);
        m_app.clickOption(text(R.string.inspection_hos_trailer_type_general_traile));
        m_app.waitFor(ListInfoActivity.class);
        m_app.waitForText(text(R.string.inspection_hos_trailer_selection_method_plate));
        // The selection-method label is filled with the lowercase label of trailer type 0, the
        // general type picked just before.
        m_app.clickOption(text(R.string.inspection_hos_trailer_selection_method_name, TrailerTypes.getTypeLabelLowerCase(0)));
        m_app.waitFor(TextInputActivity.class);
        m_app.type(search);
        m_app.click(R.id.btn_ok);
        // Search results load asynchronously, so the row is clicked only once its name appears.
        m_app.waitForText(pick);
        m_app.clickOption(pick);
    }

    /** Confirms the previous inspection screen; returns its texts. */
    private String acceptPreviousInspection() {
        m_app.waitFor(ListInfoActivity.class);
        m_app.waitForText(text(R.string.inspection_hos_previous_inspection_viewer_title));
        // The screen text is taken before msg_btn is clicked, since the click leaves the viewer.
        String shown = m_app.screenText();
        m_app.click(R.id.msg_btn);
        return shown;
    }

    private void waitForDialog() {
        // Both the latest dialog existing and it showing are needed; an older dismissed dialog
        // would otherwise pass.
        assertTrue(m_app.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), AppDriver.TIMEOUT_MS));
    }

    private Inspector result(InspectionActivity insp) {
        // Reading the result is only valid once the activity is finishing; a timeout fails the
        // assertion first.
        assertTrue(m_app.waitUntil(insp::isFinishing, AppDriver.TIMEOUT_MS));
        Intent data = shadowOf(insp).getResultIntent();
        return data.getParcelableExtra(InspectionActivity.KEY_INSPECTOR);
    }
}

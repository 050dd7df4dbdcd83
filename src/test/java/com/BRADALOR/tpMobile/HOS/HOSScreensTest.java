/*
 * Each test starts a fresh AppDriver, logs driver 2222 in through HOSSession.start, and then works
 * the HOS main screen by clicks, menu items and option lists. It checks the events log,
 * DriverSessionState and the texts shown. The private helpers keep the steps short: text formats a
 * string resource, shown reads a TextView as a String, and option opens the options list before
 * clicking a label, so an option step always needs the HOS main screen on top. Event types are
 * checked by number through HOSSession.last and count, which read the global events log.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.BRADALOR.Common.Codrivers;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvHOSRules;
import com.BRADALOR.Common.MEvents.MEvManifest;
import com.BRADALOR.Common.MEvents.MEvOdometer;
import com.BRADALOR.Common.MEvents.MEvWorkTimeExt;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.HOS.Rules.HOSViolations;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.TextInputActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.Message.MessageActivity;
import com.BRADALOR.tpMobile.HOS.View.HOSViewItemActivity;
import com.BRADALOR.tpMobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The HOS main screen's jobs from the app's start (driver 2222, US 8-day rule, against the fleet
 * server stand-in): day view, duty status by hand, limits and violations,
 * rule change, remark, odometer, co-driver, shipping info, daily and inspection summaries, and the
 * work-time extension.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class HOSScreensTest {

    private static String text(int id, Object... args) {
        return HOSSession.text(id, args);
    }

    /**
     * String.valueOf turns the shown CharSequence into a String, so assertEquals compares text
     * rather than objects.
     */
    private static String shown(HOSActivity hos, int viewId) {
        return String.valueOf(((TextView) hos.findViewById(viewId)).getText());
    }

    /**
     * Leaves the screen that the option opens on top; callers wait for that screen themselves.
     */
    private static void option(AppDriver app, int labelId) {
        HOSSession.menu(app, R.string.menu_options);
        app.waitFor(ListInfoActivity.class);
        app.clickOption(text(labelId));
    }

    /** View options (zoom, previous day) change the graph's span; the summary opens for the shown day. */
    @Test
    public void dayView() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            // Dates go through TPMGlobals.toLocal and the yyyy-MM-dd pattern, the form the
            // time-span label shows.
            String today = TPMGlobals.toLocal(new DTDateTime()).toString("yyyy-MM-dd");
            assertEquals(today, shown(hos, R.id.time_span));
            app.click(R.id.hos_on);
            View graph = hos.findViewById(R.id.hos_graph);
            // The graph is laid out at 480 by 160 and drawn onto a bitmap of the same size, so its
            // drawing runs with the on-duty status just selected. Nothing is asserted on the
            // pixels.
            graph.layout(0, 0, 480, 160);
            graph.draw(new Canvas(Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888)));

            HOSSession.menu(app, R.string.menu_view);
            app.waitFor(HOSViewItemActivity.class);
            app.clickOption(text(R.string.hos_view_options_show_hours, 6));
            app.waitFor(HOSActivity.class);
            // With the 6-hour zoom, the label is the date, then two spaces, then the zoom's text.
            assertEquals(today + "  " + text(R.string.hos_view_time_span_6h), shown(hos, R.id.time_span));

            HOSSession.menu(app, R.string.menu_view);
            app.waitFor(HOSViewItemActivity.class);
            app.clickOption(text(R.string.hos_view_options_previous_day));
            app.waitFor(HOSActivity.class);
            String yesterday = TPMGlobals.toLocal(new DTDateTime()).getDateOffsetByDays(-1).toString("yyyy-MM-dd");
            // Only the start of the label is checked, since the zoom text may still follow the
            // date.
            assertTrue(shown(hos, R.id.time_span).startsWith(yesterday));

            app.click(R.id.btn_summary);
            HOSDailySummaryActivity summary = app.waitFor(HOSDailySummaryActivity.class);
            // The summary opens for the day being shown, so it must name yesterday rather than
            // today.
            assertTrue(app.screenText().contains(yesterday));
            assertTrue(app.screenText().contains("Dana Brooks"));
            summary.finish();
            app.waitFor(HOSActivity.class);

            HOSSession.menu(app, R.string.menu_gotoday);
            // Go-to-today brings the label back to the bare date, dropping the zoom text as well.
            assertEquals(today, shown(hos, R.id.time_span));
        }
    }

    /** The duty status buttons write one event per change and beep. */
    @Test
    public void dutyStatusByHand() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            // The second ON click repeats the current status and writes nothing, so these three
            // clicks leave two duty-status events (type 25).
            app.click(R.id.hos_on);
            app.click(R.id.hos_on);
            app.click(R.id.hos_dr);
            assertEquals(2, HOSSession.count(25));
            MEvDutyStatus ds = (MEvDutyStatus) HOSSession.last(25);
            assertEquals(2, ds.getDutyStatus());
            // Read back from the previous and new status: hos_on selects status 3 and hos_dr
            // selects status 2. Mode 1 marks a change made by hand.
            assertEquals(3, ds.getPrevDutyStatus());
            assertEquals(1, ds.getMode());
            assertEquals(2, hos.getSelectedDutyStatus());
            assertTrue(hos.findViewById(R.id.hos_dr).isSelected());
            assertFalse(hos.findViewById(R.id.hos_on).isSelected());
        }
    }

    /** Twelve hours of driving: the 11 h violation (not the 14 h one) recorded once, shown on the violations screen. */
    @Test
    public void limitsAndViolations() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            assertEquals("11:00", shown(hos, R.id.driver_time));

            // A driving event dated 12 × 3,600,000 ms (12 h) ago is written straight into the log,
            // so the session has already driven past the 11-hour limit.
            EventUtils.createDutyStatusEvent(TPMGlobals.getEventsLog(), 2,
                    new DTDateTime(System.currentTimeMillis() - 12 * 3600000L), false);
            hos.manuallySelectDutyStatus(2, true);
            // tick runs the limit check and refreshes the screen.
            hos.tick();

            assertEquals(1, HOSSession.count(25));
            // 12 h driven against an 11 h limit leaves minus 1 h, so the remaining time shows
            // negative. 12 h is still inside the 14 h window, so only the 11 h flag is set.
            assertTrue(shown(hos, R.id.driver_time).startsWith("-"));
            DriverSessionState dss = DriverSessionState.getInstance();
            assertTrue(dss.isInViolation11h());
            assertFalse(dss.isInViolation14h());
            assertTrue(dss.getLastHOSResults().isInViolation());
            // One violation event (type 26) is written and the 11 h violation is marked reported;
            // the next tick must then add none.
            assertEquals(1, HOSSession.count(26));
            assertTrue(dss.isViolationReported(HOSViolations.VIOL_DRIVE_TIME_11H));
            // reported once only
            hos.tick();
            assertEquals(1, HOSSession.count(26));
            assertTrue(HOSSession.last(26).toString().contains("rule=0"));

            HOSSession.menu(app, R.string.hos_main_view_reports_hos_violations);
            app.waitFor(HOSViolationsActivity.class);
            assertTrue(app.screenText().contains(HOSViolations.getViolationName(HOSViolations.VIOL_DRIVE_TIME_11H)));
        }
    }

    /** Another rule set from the options writes the rule-change event and is used from then on. */
    @Test
    public void ruleChange() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            option(app, R.string.options_hos_options_rules);
            app.waitFor(HOSRuleActivity.class);
            // Canada 7 Day is picked by its label. The event records rule id 5, and both the title
            // and the HOS results switch to it.
            app.clickOption("Canada 7 Day");
            app.click(R.id.btn_ok);
            app.waitFor(HOSActivity.class);
            MEvHOSRules evt = (MEvHOSRules) HOSSession.last(28);
            assertNotNull(evt);
            assertEquals(5, evt.getNewRuleID());
            assertTrue(evt.toString().contains("5"));
            assertEquals("Canada 7 Day", shown(hos, R.id.hos_title));
            assertEquals(5, DriverSessionState.getInstance().getLastHOSResults().getHOSRules().getRuleId());
        }
    }

    /** A preset remark goes through the geotag queue into the log and the remark list. */
    @Test
    public void remark() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            option(app, R.string.options_hos_remark);
            app.waitFor(HOSRemarkActivity.class);
            app.clickOption("Fuel");
            // The preset remark's dialog is confirmed without typing, so answerDialog is given
            // null.
            HOSSession.answerDialog(app, null);
            app.waitFor(HOSActivity.class);
            // Waits up to 40 s, because the remark reaches the log only after the geotag queue
            // handles it, not when the dialog closes.
            assertTrue("remark not in the log", app.waitUntil(() -> HOSSession.last(27) != null, 40000));
            assertTrue(HOSSession.last(27).toString().contains("type=3;detail=2"));
            // A tick refreshes the screen so the new remark appears in the list.
            hos.tick();
            assertTrue(app.screenText().contains("A:"));
        }
    }

    /** Odometer by hand (menu entry when mmod is set). */
    @Test
    public void odometer() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSSession.start(app, "2222");
            // The HOS configuration is set again, now with mmod=1, after the session starts and
            // before the options list is opened.
            com.BRADALOR.Common.Modules.Config.getInstance().HOS.initialize("module=HOS;ruid=0;sndi=10;lday=8;slac=1;mmod=1");
            option(app, R.string.hos_main_odometer_input_title);
            app.waitFor(HOSOdometerActivity.class);
            app.type("123456");
            app.click(R.id.btn_ok);
            app.waitFor(HOSActivity.class);
            MEvOdometer odo = (MEvOdometer) HOSSession.last(24);
            assertEquals(123456, odo.getOdometer());
            // The odometer event keeps the typed 123456 and mode=1, the same by-hand mode the duty
            // status buttons write.
            assertTrue(odo.toString().contains("mode=1"));
        }
    }

    /** A new co-driver is kept and shown in the header. */
    @Test
    public void codriver() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            option(app, R.string.hos_options_codriver_txt);
            app.waitFor(HOSCodriverActivity.class);
            app.click(R.id.btn_new_codriver);
            // The typed name comes back in upper case, both from Codrivers and in the header.
            HOSSession.answerDialog(app, "Pat Lee");
            app.waitFor(HOSActivity.class);
            assertEquals("PAT LEE", Codrivers.getInstance().getCurrentCodriver());
            assertTrue(shown(hos, R.id.hos_name).contains(text(R.string.hos_main_codriver_indicator, "PAT LEE")));
        }
    }

    /** Route number searched on the server, picked from the list, recorded. */
    @Test
    public void shippingInfoRouteSearch() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSSession.start(app, "2222");
            option(app, R.string.shipping_info_option_title);
            app.waitFor(ShippingInfoActivity.class);
            app.clickOption(text(R.string.shipping_info_option_enter_route_number));
            app.waitFor(TextInputActivity.class);
            // T134 is only the search term; the route T134-1300 is then picked from the list of
            // matches.
            app.type("T134");
            app.click(R.id.btn_ok);
            app.waitFor(ListInfoActivity.class);
            app.clickOption("T134-1300");
            app.waitFor(HOSActivity.class);
            MEvManifest evt = (MEvManifest) HOSSession.last(30);
            assertNotNull(evt);
            assertEquals("T134-1300", evt.getNumber());
            assertEquals(1, evt.getManifestType());
        }
    }

    /** The reports from the menu. */
    @Test
    public void summaries() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSSession.start(app, "2222");
            HOSSession.menu(app, R.string.hos_main_view_reports_driver_daily_summary);
            HOSDailySummaryActivity daily = app.waitFor(HOSDailySummaryActivity.class);
            assertTrue(app.screenText().contains("Dana Brooks"));
            assertTrue(app.screenText().contains("Northline Freight"));
            // finish closes the summary so the main screen is on top again. HOSSession.menu needs
            // this because it casts the current activity to HOSActivity.
            daily.finish();
            app.waitFor(HOSActivity.class);
            HOSSession.menu(app, R.string.hos_main_view_reports_inspection_summary);
            app.waitFor(HOSInspectSummaryActivity.class);
            // The no-inspections text is expected because nothing has been inspected in this
            // session.
            assertTrue(app.screenText().contains(text(R.string.hos_inspection_summary_no_inspections_performed)));
        }
    }

    /** Adverse conditions declared from the options add two hours of driving. */
    @Test
    public void workTimeExtension() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");
            // Driving is selected first, so the drive time shown is measured against the extended
            // limit.
            app.click(R.id.hos_dr);
            option(app, R.string.hos_worktime_extensions_title);
            app.waitFor(ListInfoActivity.class);
            app.clickOption(text(R.string.hos_main_hos_options_extensions_adverse_cond_rain));
            app.waitFor(HOSActivity.class);
            MEvWorkTimeExt evt = (MEvWorkTimeExt) HOSSession.last(31);
            assertNotNull(evt);
            // Rain records extension type 0 with detail 1.
            assertEquals(0, evt.getType());
            assertEquals(1, evt.getDetail());
            assertTrue(DriverSessionState.getInstance().getLastHOSResults().areAdverseConditionsOn());
            // The 11:00 drive time at the start plus the two extra hours gives 13:00.
            assertEquals("13:00", shown(hos, R.id.driver_time));

            // declared twice: refused
            option(app, R.string.hos_worktime_extensions_title);
            app.waitFor(ListInfoActivity.class);
            app.clickOption(text(R.string.hos_main_hos_options_extensions_adverse_cond_snow));
            app.waitForText(text(R.string.hos_main_hos_options_extensions_adverse_conditions_already_on));
            // The refusal writes nothing, so there is still only one extension event.
            assertEquals(1, HOSSession.count(31));
        }
    }

    /** The options reach the inspection and message screens. */
    @Test
    public void inspectionAndMessagesEntries() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSSession.start(app, "2222");
            option(app, R.string.inspection_hos_title);
            // The inspection screen is closed at once; only reaching it matters here.
            app.waitFor(InspectionActivity.class).finish();
            app.waitFor(HOSActivity.class);
            option(app, R.string.option_messages);
            app.waitFor(MessageActivity.class);
            // The message list shows the message loaded at login.
            assertTrue(app.screenText().contains("Yard gate 3 is closed today"));
        }
    }
}

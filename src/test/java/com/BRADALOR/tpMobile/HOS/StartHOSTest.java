/*
 * One long test follows a single session in order. HOSSession.start logs driver 2222 in, and the
 * session state and screen are checked. Duty status 3 is then chosen by hand, and both the login
 * event and the duty-status event must reach the FleetServer. Logging out from the menu is
 * confirmed on HOSLogoutActivity. The test then waits for the shell and checks that the HOS state,
 * the HOS module and the background monitor are back in their shell form.
 */
package com.BRADALOR.tpMobile.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.FleetServer;

/**
 * An HOS session from the app's start to the logout, against the fleet server
 * stand-in. The login event reaches the server through the app's upload path (NetDispatchThread,
 * EventsHttpUtils); the logout waits until every event is sent and returns to the shell, which
 * runs on the phone's configuration again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class StartHOSTest {

    @Test
    public void sessionStartsUploadsItsEventsAndLogsOut() throws Exception {
        try (AppDriver app = AppDriver.create()) {
            HOSActivity hos = HOSSession.start(app, "2222");

            // company, driver log, trips, messages, login event, then the HOS main screen
            assertTrue(TPMGlobals.isInsideHOS());
            assertTrue(DriverSessionState.getInstance().isLoggedIn());
            assertEquals("Northline Freight", DriverSessionState.getInstance().getCompanyDetails().getName());
            assertNotNull(HOSSession.last(22));
            // The SMS log is refreshed before its unread count is read; exactly one unread message
            // is expected after login.
            TPMGlobals.SmsLog.refresh();
            assertEquals(1, TPMGlobals.SmsLog.getUnread());
            assertNotNull(DriverSessionState.getInstance().getLastHOSResults());
            assertTrue(app.screenText(), app.screenText().contains("US 8 Day"));

            // every event goes up through the background upload
            FleetServer server = app.getServer();
            // Uploads run in the background, so each server check polls for up to 40 s.
            assertTrue("login event not uploaded",
                    app.waitUntil(() -> !server.getReceived(103, 22).isEmpty(), 40000));
            hos.manuallySelectDutyStatus(3, true);
            assertTrue("duty status not uploaded",
                    app.waitUntil(() -> !server.getReceived(103, 25).isEmpty(), 40000));
            // The first received duty-status event carries ds=3, the status chosen just above,
            // sent as a string.
            assertEquals("3", server.getReceived(103, 25).get(0).get("ds"));

            // logout, certify, wait until everything is sent, back to the shell
            HOSSession.menu(app, R.string.menu_logout);
            app.waitFor(HOSLogoutActivity.class);
            app.click(R.id.btn_logout_confirm);
            // Waits up to 90 s, longer than the other waits, since logout returns to the shell
            // only once every event is sent.
            app.waitFor(ShellActivity.class, 90000);
            assertFalse(TPMGlobals.isInsideHOS());
            assertFalse(DriverSessionState.getInstance().isLoggedIn());
            // the shell runs on the phone's configuration again, which has no HOS module
            assertFalse(com.BRADALOR.Common.Modules.Config.getInstance().HOS.isActive());
            assertNotNull("background monitor not running again", TPMGlobals.getRunMon());
            // The logout event is checked last, after the shell is back and the monitor runs
            // again.
            assertTrue("logout event not uploaded",
                    app.waitUntil(() -> !server.getReceived(103, 23).isEmpty(), 40000));
        }
    }
}

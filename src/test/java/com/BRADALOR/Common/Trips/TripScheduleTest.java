/*
 * Logs in driver 9057 through AppDriver and checks the trip loaded at login: route 300, three
 * stored stop lines, a trip config line naming T134-0700, and one acknowledgement received by the
 * server. Once the login's upload has ended, it queues a fourth stop on the server and presses the
 * on-duty button. The reply to that upload must add the stop to TPMGlobals.Trip and to the stored
 * stops, bring a second acknowledgement, and record a beep reason.
 */
package com.BRADALOR.Common.Trips;


import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.HOS.HOSSession;
import com.BRADALOR.tpMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Vector;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The trip schedule comes from the fleet server stand-in at login and is kept in the trip
 * tables; a stop added by dispatch comes back on the reply to an upload and is acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class TripScheduleTest {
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
    public void tripAtLoginAndStopAddedByDispatch() {
        HOSSession.start(m_app, "9057");
        assertTrue(m_app.screenText().contains("Sam Carter"));

        // fleet-data.txt: route 300 with three stops
        assertEquals(300L, TPMGlobals.Trip.getRouteID());
        assertEquals(3, stopLines().size());
        assertTrue(RecStoreUtils.readTextStorage(RecStoreUtils.SFN_TRIP_CONFIG).elementAt(0).contains("rnam=T134-0700"));
        FleetServer server = m_app.getServer();
        // The login's trip must be acknowledged once first, so that the later count of 2 can only
        // come from the added stop.
        assertTrue(m_app.waitUntil(() -> tripAcks(server) == 1, AppDriver.TIMEOUT_MS));
        // only the first event of an upload asks for piggy-backed stops: let the login's upload end
        assertTrue(m_app.waitUntil(() -> !server.getReceived(103, 22).isEmpty(), AppDriver.TIMEOUT_MS));
        // Another 500 ms, so that the duty status event starts a new upload of its own.
        m_app.run(500);

        server.addTripStop("9057", "cmd=triptask1;id=20004;rid=300;seq=4;pst=;ast=;pet=;aet=;text=Burlington DC;"
                + "form=1;cmet=3;cmpl=2;geo=1,43.3255,-79.7990,250.0");
        m_app.click(R.id.hos_on);
        // the duty status event's upload brings the stop back, and the app acknowledges it
        assertTrue(m_app.waitUntil(() -> TPMGlobals.Trip.getTripTasks().size() == 4, AppDriver.TIMEOUT_MS));
        assertEquals("Burlington DC", TPMGlobals.Trip.getTripTasks().lastElement().getLabel());
        assertEquals(4, stopLines().size());
        assertTrue(m_app.waitUntil(() -> tripAcks(server) == 2, AppDriver.TIMEOUT_MS));
        // The first of the last beep reasons must end with the trip update text.
        assertTrue(TPMGlobals.getBeepsReasons().getLastBeepsReasons().elementAt(0).endsWith("Trip Schedule update received"));
    }

    private static Vector<String> stopLines() {
        return RecStoreUtils.readTextStorage(RecStoreUtils.SFN_TRIP_STOPS);
    }

    /** ACK events of type 1 (trip schedule) for route 300 that the server got. */
    private static int tripAcks(FleetServer server) {
        // Counts acknowledgements instead of testing for one, because route 300 is acknowledged
        // again for each update.
        int n = 0;
        List<FleetServer.Received> acks = server.getReceived(103, 35);
        for (FleetServer.Received r : acks)
            if (r.get("type").equals("1") && r.get("data").equals("300"))
                n++;
        return n;
    }
}

/*
 * Loads a two-stop trip on route 300 and runs StopsDetector.checkTripScheduleStops on synthetic
 * AVL bursts, counting the TripDetail events written to a local EventsLog. The TripSchedule
 * setting cfab decides whether every new record is tested or only the last one. ptrl, together
 * with the last inspection start, decides whether detection runs before a pre-trip inspection.
 * setUp clears the inspection state and moves StopsDetector's static last-tested time an hour
 * before the first record, so every record counts as new. tearDown undoes the shared trip, vehicle
 * and driver state.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Stop detection on an AVL burst (StopsDetector through TripSchedule): which positions are
 * checked, and when the inspection state lets it run at all.
 */
@RunWith(RobolectricTestRunner.class)
public class StopsDetectorTest {
    // stop 20001: circle of 300 m around the Milton yard
    private static final float YARD_LAT = 43.5083f;
    private static final float YARD_LON = -79.8829f;
    /**
     * 0.0217 degrees of latitude north of the yard, about 2.4 km, far outside the 300 m circle.
     */
    private static final float AWAY_LAT = 43.5300f;

    private EventsLog m_log;
    /**
     * Time of the last record built; each burst moves it a minute per record, so later bursts in
     * one test always hold newer records.
     */
    private DTDateTime m_start;

    @Before
    public void setUp() {
        // as at the app's start (MainActivity)
        TPMGlobals.initialize();
        TPMGlobals.setDriverID("9057");
        Vector<String> lines = new Vector<String>();
        // Its geo values repeat YARD_LAT, YARD_LON and the 300 m radius; the second stop lies far
        // from every test position, so only stop 20001 gives events.
        lines.addElement("cmd=triptask1;id=20001;rid=300;seq=1;text=Milton yard;geo=1,43.5083,-79.8829,300.0");
        lines.addElement("cmd=triptask1;id=20002;rid=300;seq=2;text=Oakville DC;geo=1,43.4675,-79.6877,250.0");
        TPMGlobals.Trip.fromStrings(lines, false);
        // clear() keeps the last inspection start
        Vehicles.getInstance().clear();
        Vehicles.getInstance().setLastInspectionStart(null);
        m_log = new EventsLog();
        // Ten minutes back, so even a four-record burst, one minute per record, ends before now.
        m_start = new DTDateTime().getDateOffsetByMinutes(-10);
        // as after the app's start: the first burst's records count as new
        ReflectionHelpers.setStaticField(StopsDetector.class, "m_lastAVLTested", m_start.getDateOffsetByHours(-1));
    }

    @After
    public void tearDown() {
        Vehicles.getInstance().clear();
        Vehicles.getInstance().setLastInspectionStart(null);
        TPMGlobals.Trip.clear();
        TPMGlobals.setDriverID("");
    }

    @Test
    public void fullBurstGivesArrivalThenDeparture() {
        Config.getInstance().TripSchedule.initialize("module=TRIPS;cfab=1");
        Vehicles.getInstance().setPreInspectionDone(true);

        // Away, in, in, away: with every record tested, entering gives one event and leaving gives
        // another.
        StopsDetector.checkTripScheduleStops(m_log, burst(AWAY_LAT, YARD_LAT, YARD_LAT, AWAY_LAT));

        // arrival detail 0, departure detail 0 + 2
        List<String> events = tripDetailEvents();
        assertEquals(2, events.size());
        assertTrue(events.get(0), events.get(0).contains("trip=300;stop=20001;detail=0"));
        assertTrue(events.get(1), events.get(1).contains("trip=300;stop=20001;detail=2"));
        // The stop's stored line must now carry both an ast and an aet timestamp.
        String stored = RecStoreUtils.readTextStorage(RecStoreUtils.SFN_TRIP_STOPS).elementAt(0);
        assertTrue(stored, stored.matches(".*id=20001;.*ast=[0-9-]+ [0-9:]+;.*aet=[0-9-]+ [0-9:]+;.*"));
    }

    @Test
    public void lastRecordModeChecksOnlyTheLastPosition() {
        Config.getInstance().TripSchedule.initialize("module=TRIPS;cfab=0");
        Vehicles.getInstance().setPreInspectionDone(true);

        // With cfab=0 only the final record is tested, and it is away, so the two yard records
        // before it produce nothing.
        StopsDetector.checkTripScheduleStops(m_log, burst(YARD_LAT, YARD_LAT, AWAY_LAT));
        assertEquals(0, tripDetailEvents().size());

        // Now the final record is in the yard, so exactly one event follows.
        StopsDetector.checkTripScheduleStops(m_log, burst(AWAY_LAT, YARD_LAT));
        assertEquals(1, tripDetailEvents().size());
    }

    @Test
    public void beforePreTripStopsAreCheckedOnlySoonAfterAnInspectionStart() {
        // No setPreInspectionDone here, so the state left by setUp applies: no pre-trip done and
        // no inspection start.
        Config.getInstance().TripSchedule.initialize("module=TRIPS;cfab=1;ptrl=11");

        // With no inspection start at all, the yard record gives no event.
        StopsDetector.checkTripScheduleStops(m_log, burst(YARD_LAT));
        assertEquals(0, tripDetailEvents().size());

        // With ptrl=11, an inspection started 20 minutes ago still blocks detection, while the one
        // started 5 minutes ago below lets it run.
        Vehicles.getInstance().setLastInspectionStart(new DTDateTime().getDateOffsetByMinutes(-20));
        StopsDetector.checkTripScheduleStops(m_log, burst(YARD_LAT));
        assertEquals(0, tripDetailEvents().size());

        Vehicles.getInstance().setLastInspectionStart(new DTDateTime().getDateOffsetByMinutes(-5));
        StopsDetector.checkTripScheduleStops(m_log, burst(YARD_LAT));
        assertEquals(1, tripDetailEvents().size());
    }

    /**
     * One record a minute on the yard's longitude at the given latitudes, each burst later than
     * the one before.
     */
    private AVLBurst burst(float... latitudes) {
        AVLBurst burst = new AVLBurst();
        for (float lat : latitudes) {
            m_start = m_start.getDateOffsetByMinutes(1);
            // Longitude is always the yard's, so latitude alone moves a record in or out of the
            // circle; the other values stay fixed.
            burst.add(new AVLData(m_start, YARD_LON, lat, 1000f, 20f, 0f, "", ""));
        }
        return burst;
    }

    private List<String> tripDetailEvents() {
        List<String> ret = new ArrayList<String>();
        // Only TripDetail events are kept, so any other event the detector logs does not change
        // the counts.
        for (int i = 0; i < m_log.getCount(); i++) {
            MobileEvent evt = m_log.elementAt(i);
            if (evt.getEventType() == MobileEventType.TripDetail)
                ret.add(evt.toString());
        }
        return ret;
    }
}

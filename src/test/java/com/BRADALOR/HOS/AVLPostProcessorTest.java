/*
 * Builds AVL bursts of records 5 s apart that end at the current time, and passes them to
 * AVLPostProcessor.processAVLBurst with a recording iDSController. The tests vary the share of
 * moving records, their speed, the time since the last status change and the pre-trip requirement.
 * Each then reads which status was auto-selected, if any, and which timestamp was asked to apply.
 * The odometer test passes no controller and checks only the event logged. setUp fixes the driver,
 * turns the pre-trip requirement off with irad=0, and clears the last odometer event date.
 */
package com.BRADALOR.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvOdometer;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Automatic duty status and odometer from an AVL burst (5 s sampling: DRIVING needs 80 % of the
 * last 60 s in motion, ON 10 % or less of the last 120 s, no change within 180 s of the last one).
 */
@RunWith(RobolectricTestRunner.class)
public class AVLPostProcessorTest {

    /** Records what the processor asks of the main screen. */
    static class Controller implements iDSController {
        /**
         * The status the processor reads as currently selected.
         */
        int selected;
        /**
         * Boxed so that null means no automatic change was asked for; the tests that expect the
         * status to stay assert null.
         */
        Integer autoSelected;
        DTDateTime lastChange;
        /**
         * Set when the processor wants the change stamped at a given time.
         */
        DTDateTime timestampToApply;

        Controller(int ds, DTDateTime lastChange) { selected = ds; this.lastChange = lastChange; }
        public int getSelectedDutyStatus() { return selected; }
        public void autoSelectDutyStatus(int newDS, boolean notify) { autoSelected = newDS; }
        public void manuallySelectDutyStatus(int newDS, boolean reset) { }
        public DTDateTime getLastDSChangeTimestamp() { return lastChange; }
        public void setAVLRecordToApply(AVLData avl) { }
        public void setDutyStatusTimestampToApply(DTDateTime ts) { timestampToApply = ts; }
    }

    private final EventsLog m_log = new EventsLog();

    @Before
    public void setUp() {
        TPMGlobals.setDriverID("2222");
        Config.getInstance().HOS.initialize("module=HOS;irad=0");
        Vehicles.getInstance().setLastOdometerEventDate(null);
        Vehicles.getInstance().setPreInspectionDone(false);
    }

    /** count records, 5 s apart and ending now; the first 'still' records stand, the rest move at speed. */
    private static AVLBurst burst(int count, int still, float speed) {
        AVLBurst b = new AVLBurst();
        long now = System.currentTimeMillis();
        for (int i = 0; i < count; i++) {
            // Record i lies (count-1-i)*5 s before now: the last record is now, and 12 records
            // span 55 s.
            DTDateTime dt = new DTDateTime(now - (count - 1 - i) * 5000L);
            // The odometer is 120000+i, so the last of 20 records reads 120019, the value the
            // odometer test expects.
            b.add(new AVLData(dt, -79.7f, 43.5f, 120000 + i, i < still ? 0f : speed, 90f, "RT1", ""));
        }
        b.setBdAddr("00:1A:7D:DA:71:13");
        return b;
    }

    private static DTDateTime minutesAgo(int m) {
        return new DTDateTime(System.currentTimeMillis() - m * 60000L);
    }

    @Test
    public void movingTruckSelectsDriving() {
        // Status 0, last changed 10 minutes ago, well past the 180 s protection.
        Controller c = new Controller(0, minutesAgo(10));
        // 20 records spanning 95 s, all at speed 60, so the last 60 s are fully in motion.
        AVLPostProcessor.processAVLBurst(burst(20, 0, 60f), m_log, c);
        assertEquals(Integer.valueOf(2), c.autoSelected);
    }

    @Test
    public void drivingStartsAtTheFirstMovingRecord() {
        // 12 records of 60 s: 2 still, 10 moving (83 %); the change is stamped at the first moving one
        AVLBurst b = burst(12, 2, 60f);
        Controller c = new Controller(0, minutesAgo(10));
        AVLPostProcessor.processAVLBurst(b, m_log, c);
        assertEquals(Integer.valueOf(2), c.autoSelected);
        // Index 2 is the first moving record, since records 0 and 1 stand.
        assertEquals(b.elementAt(2).getDateTime().getTime(), c.timestampToApply.getTime());
    }

    @Test
    public void tooLittleMotionKeepsTheStatus() {
        // 12 records of 60 s: 3 still, 9 moving is 75 %, under the 80 % threshold
        Controller c = new Controller(0, minutesAgo(10));
        AVLPostProcessor.processAVLBurst(burst(12, 3, 60f), m_log, c);
        assertNull(c.autoSelected);
    }

    @Test
    public void gpsCreepUnderTheMotionMinimumIsNotDriving() {
        Controller c = new Controller(0, minutesAgo(10));
        // Every record moves at speed 4, yet no change is asked for, so that speed does not count
        // as motion.
        AVLPostProcessor.processAVLBurst(burst(20, 0, 4f), m_log, c);
        assertNull(c.autoSelected);
    }

    @Test
    public void noChangeWithinTheProtectionPeriod() {
        // 2 minutes is 120 s, inside the 180 s protection window, so even a fully moving burst
        // changes nothing.
        Controller c = new Controller(0, minutesAgo(2));
        AVLPostProcessor.processAVLBurst(burst(20, 0, 60f), m_log, c);
        assertNull(c.autoSelected);
    }

    @Test
    public void standingTruckEndsDriving() {
        Controller c = new Controller(2, minutesAgo(10));
        // 30 still records span 145 s, so the last 120 s show no motion at all, under the 10 %
        // limit, and status 2 is left for 3.
        AVLPostProcessor.processAVLBurst(burst(30, 30, 60f), m_log, c);
        assertEquals(Integer.valueOf(3), c.autoSelected);
    }

    @Test
    public void noAutoChangeBeforeThePreTripWhenRequired() {
        // With irad=1 and setUp's pre-inspection flag false, a moving burst must not change the
        // status.
        Config.getInstance().HOS.initialize("module=HOS;irad=1");
        Controller c = new Controller(0, minutesAgo(10));
        AVLPostProcessor.processAVLBurst(burst(20, 0, 60f), m_log, c);
        assertNull(c.autoSelected);
    }

    @Test
    public void firstBurstWritesTheOdometer() {
        // No controller is given, so only the odometer side is exercised.
        AVLPostProcessor.processAVLBurst(burst(20, 0, 60f), m_log, null);
        assertEquals(1, m_log.getCount());
        MEvOdometer odo = (MEvOdometer) m_log.elementAt(0);
        // The odometer value comes from the burst's last record: 120000 + 19.
        assertEquals(120019, odo.getOdometer());
        assertNotNull(Vehicles.getInstance().getLastOdometerEventDate());
        // a second burst a moment later adds none
        AVLPostProcessor.processAVLBurst(burst(20, 0, 60f), m_log, null);
        assertEquals(1, m_log.getCount());
    }
}

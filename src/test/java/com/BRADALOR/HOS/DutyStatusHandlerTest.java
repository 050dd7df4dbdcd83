/*
 * Calls DutyStatusHandler.tick with a target status against a local EventsLog and checks what it
 * writes. setUp fixes the driver, sets rmdr=0 and clears the change AVL data. It also sets a last
 * AVL record whose odometer is 150321, then enables the handler. As the first test shows, the
 * handler starts at status 0. The tests count event types in the log and read BTConfig's custom
 * AVL data and DriverSessionState's violation flag.
 */
package com.BRADALOR.HOS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvOdometer;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.Rules.HOSViolations;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The duty status handler behind the main screen's buttons and the automatic changes: one event
 * per real change, an odometer event when driving starts or ends, the status in the custom AVL
 * data, and the violation "reported" flags cleared when driving starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusHandlerTest {

    private final EventsLog m_log = new EventsLog();
    private final DutyStatusHandler m_handler = new DutyStatusHandler();

    @Before
    public void setUp() {
        TPMGlobals.setDriverID("2222");
        Config.getInstance().HOS.initialize("module=HOS;rmdr=0");
        TPMGlobals.setDSChangeAVLData(null, "");
        // Every odometer event written below must carry this record's 150321.
        TPMGlobals.setLastAVLData(new AVLData(new DTDateTime(), -79.7f, 43.5f, 150321f, 0f, 0f, "RT1", ""), "00:1A:7D:DA:71:13");
        m_handler.setEnabled(true);
    }

    private int count(int type) {
        int n = 0;
        for (int i = 0; i < m_log.getCount(); i++)
            if (m_log.elementAt(i).getEventType() == type)
                n++;
        return n;
    }

    @Test
    public void sameStatusWritesNothing() {
        // 0 is the handler's starting status, so tick returns false and logs nothing.
        assertFalse(m_handler.tick(m_log, 0, null, false));
        assertEquals(0, m_log.getCount());
    }

    @Test
    public void disabledHandlerWritesNothing() {
        m_handler.setEnabled(false);
        assertFalse(m_handler.tick(m_log, 3, null, false));
        assertEquals(0, m_log.getCount());
    }

    @Test
    public void onDutyWritesOneManualEventAndNoOdometer() {
        DTDateTime when = new DTDateTime(System.currentTimeMillis() - 60000);
        // tick returns true only when it logs a change; the repeat with the same status returns
        // false and the log keeps one event.
        assertTrue(m_handler.tick(m_log, 3, when, false));
        assertFalse(m_handler.tick(m_log, 3, when, false));
        assertEquals(1, m_log.getCount());
        MEvDutyStatus ds = (MEvDutyStatus) m_log.elementAt(0);
        assertEquals(3, ds.getDutyStatus());
        // Mode 1 here, with the last argument false; the driving test passes true and gets mode 2.
        assertEquals(1, ds.getMode());
        assertEquals(when.getTime(), ds.getTimestamp().getTime());
        // After the change the custom AVL data holds the new status and the driver ID.
        assertEquals("ds=3;did=2222", BTConfig.getCustomAVLData());
    }

    @Test
    public void drivingStartAndEndWriteTheOdometer() {
        // The flag is set first, so the check after the first tick shows that entering status 2
        // cleared it.
        DriverSessionState.getInstance().getViolations().setReported(HOSViolations.VIOL_DRIVE_TIME_11H, true);
        m_handler.tick(m_log, 2, null, true);
        assertEquals(2, ((MEvDutyStatus) m_log.elementAt(0)).getMode());
        // Type 24 is logged on entering 2 and again on leaving it for 3, but not on going from 3
        // to 0; each of the three changes adds one event of type 25.
        assertEquals(1, count(24));
        assertFalse(DriverSessionState.getInstance().isViolationReported(HOSViolations.VIOL_DRIVE_TIME_11H));
        m_handler.tick(m_log, 3, null, true);
        assertEquals(2, count(24));
        m_handler.tick(m_log, 0, null, false);
        assertEquals(2, count(24));
        assertEquals(3, count(25));
        // Every odometer event takes its value from the last AVL record set in setUp.
        for (int i = 0; i < m_log.getCount(); i++) {
            MobileEvent e = m_log.elementAt(i);
            if (e instanceof MEvOdometer)
                assertEquals(150321, ((MEvOdometer) e).getOdometer());
        }
    }
}

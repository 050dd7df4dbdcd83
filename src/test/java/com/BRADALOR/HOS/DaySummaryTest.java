/*
 * Sets the DST offset so that the local date differs from the GMT date, and logs one odometer
 * reading of 1000 a minute ago. It then asks DaySummary for today's local date with a live
 * odometer of 1100; a distance of 100 shows the live reading is counted. tearDown puts the offset
 * back to 0.
 */
package com.BRADALOR.HOS;

import static org.junit.Assert.assertEquals;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvOdometer;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The daily summary that the HOS screens show for a local date. */
@RunWith(RobolectricTestRunner.class)
public class DaySummaryTest {

    @After
    public void tearDown() {
        TPMGlobals.setDstOffset(0);
    }

    @Test
    public void todaysSummaryAddsTheLiveOdometerWhenTheLocalDateDiffersFromGmt() {
        DTDateTime now = new DTDateTime();
        int minutes = now.getHour() * 60 + now.getMinute();
        // local time 01:00 tomorrow or 23:00 yesterday, seen from GMT
        TPMGlobals.setDstOffset(minutes >= 660 ? 1500 - minutes : -(minutes + 60));
        EventsLog log = new EventsLog();
        log.addEvent(new MEvOdometer(now.getDateOffsetByMinutes(-1), "2222", 1000, 0, "", 0), false, false);

        DaySummary summary = new DaySummary();
        // The distance is the live 1100 minus the logged 1000.
        summary.calculate(log, TPMGlobals.toLocal(now).getDayStart(), 1100);
        assertEquals(100, summary.getDistance());
    }
}

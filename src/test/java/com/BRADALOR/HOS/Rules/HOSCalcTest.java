/*
 * Each test writes duty-status events into one log, runs HOSCalc at a chosen minute of the day and
 * checks drive time, on-duty time, time left and violations against sums worked out by hand from
 * the event times.
 */
package com.BRADALOR.HOS.Rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvWorkTimeExt;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The US limits that the HOS main screen shows and records violations from (HOSCalc with the
 * default US rule, all times GMT with no DST offset, on 2024-01-10).
 */
@RunWith(RobolectricTestRunner.class)
public class HOSCalcTest {

    /**
     * A fresh log for every test, since JUnit builds a new instance of the class for each test
     * method.
     */
    private final EventsLog m_log = new EventsLog();

    private static DTDateTime at(int hour, int minute) {
        return new DTDateTime(2024, 1, 10, hour, minute, 0);
    }

    private void ds(int hour, int minute, int ds) {
        ds(10, hour, minute, ds);
    }

    private void ds(int day, int hour, int minute, int ds) {
        m_log.addEvent(new MEvDutyStatus(new DTDateTime(2024, 1, day, hour, minute, 0), "2222", ds, 0, 1), false, false);
    }

    private HOSRulesResults calc(int hour, int minute) {
        // A new calculator for every call, so nothing from an earlier result carries over; only
        // the log and the moment differ.
        return new HOSCalc(new HOSRule(0, "US 8 Day", "USA_8", 0), null).calculate(m_log, at(hour, minute), 0);
    }

    @Test
    public void elevenHourDriveLimitLeavesAnHour() {
        ds(6, 0, 3); ds(6, 30, 2); ds(12, 0, 0); ds(12, 30, 2); ds(17, 0, 0);
        HOSRulesResults r = calc(18, 0);
        // Driving from 06:30 to 12:00 (330) plus 12:30 to 17:00 (270) gives 600; the 30 minutes of
        // status 3 raise on-duty time to 630, and 06:00 to 18:00 is the 720-minute window.
        assertEquals(600, r.getTotalDriveTime());
        assertEquals(720, r.getEffectiveShortOnDutyTime());
        assertEquals(630, r.getTotalLongOnDutyTime());
        assertEquals(60, r.getRuleConsecTimeOff());
        // 660 minus the 600 driven leaves 60, while the hour off since 17:00 is the consecutive
        // time off.
        assertEquals(60, r.getRuleDriveTimeLeft());
        assertFalse(r.getViolations().hasViolations());
        assertFalse(r.isInViolation());
    }

    @Test
    public void drivingPastElevenHoursIsAViolation() {
        ds(6, 0, 3); ds(6, 30, 2); ds(12, 0, 0); ds(12, 30, 2);
        HOSRulesResults r = calc(18, 30);
        // With no closing off-duty event, driving runs from 12:30 to 18:30: 330 + 360 = 690, which
        // is 30 over the 660 allowed.
        assertEquals(690, r.getTotalDriveTime());
        assertEquals(-30, r.getRuleDriveTimeLeft());
        assertTrue(r.getViolations().isViolation(HOSViolations.VIOL_DRIVE_TIME_11H));
        assertTrue(r.isInViolation());
    }

    @Test
    public void tenHoursOffResetsDriveAndWindow() {
        ds(0, 0, 2); ds(5, 0, 0); ds(15, 0, 2);
        HOSRulesResults r = calc(16, 0);
        // Five hours of driving, then ten hours off from 05:00 to 15:00, so at 16:00 only the hour
        // driven after 15:00 counts.
        assertEquals(60, r.getTotalDriveTime());
        assertEquals(60, r.getEffectiveShortOnDutyTime());
        assertEquals(600, r.getRuleDriveTimeLeft());
    }

    @Test
    public void adverseConditionsAddTwoDriveHours() {
        ds(6, 0, 2);
        m_log.addEvent(new MEvWorkTimeExt(at(7, 0), "2222", 0, 1), false, false);
        // Driving without a break from 06:00 to 17:30 is 690 minutes, over 660, yet no 11 h
        // violation is expected once the extension event is in the log.
        HOSRulesResults r = calc(17, 30);
        assertTrue(r.areAdverseConditionsOn());
        assertEquals(690, r.getTotalDriveTime());
        // 13 h with the extension, the 14 h window leaves 150
        assertEquals(90, r.getRuleDriveTimeLeft());
        assertFalse(r.getViolations().isViolation(HOSViolations.VIOL_DRIVE_TIME_11H));
    }

    @Test
    public void canadianTimeOffEndingInSleeperCountsFromItsStart() {
        // off duty from 22:00, then sleeper: 11 h off by 09:00 resets the cycle's work
        ds(10, 6, 0, 3); ds(11, 22, 0, 0); ds(12, 0, 30, 1);
        HOSRulesResults r = new HOSCalc(new HOSRule(1, "CAN", "CAN", 1), null)
                .calculate(m_log, new DTDateTime(2024, 1, 12, 9, 0, 0), 0);
        // The 40 hours on duty from 06:00 on the 10th to 22:00 on the 11th come before the reset,
        // so no work time remains and the full 660 minutes of driving are left.
        assertEquals(0, r.getCAN_TotalWorkTime());
        assertEquals(660, r.getRuleDriveTimeLeft());
        assertFalse(r.getViolations().hasViolations());
    }
}

/*
 * Records a change of duty status as a mobile event, keeping the new status, the previous status
 * and how the change was made. toString appends ds, pds and mode after the base fields, and
 * fromString reads them back, so the two must stay in step. The event symbol is taken from the new
 * status rather than being fixed.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Duty Status Event
 * A change of the driver's duty status (see DutyStatus).
 * Contains:
 *      ds:   new duty status
 *      pds:  duty status before the change (set again by EventsLog when the event is added)
 *      mode: 0 unknown (from the server log), 1 manual, 2 automatic
 */
public class MEvDutyStatus extends MobileEvent {
    private int m_dutyStatus;
    private int m_prevDutyStatus;
    private int m_mode;

    /**
     * Constructors
     */
    public MEvDutyStatus(DTDateTime dt, String driverID, int dutyStatus, int prevDutyStatus, int mode) {
        super(dt, driverID);
        setEventType(MobileEventType.DutyStatus);
        m_dutyStatus = dutyStatus;
        m_prevDutyStatus = prevDutyStatus;
        m_mode = mode;
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvDutyStatus(DTDateTime dt, String body, byte syntaxVsn) {
        // A body missing these fields gives off duty for both statuses and mode 0.
        this(dt, "", DutyStatus.OFFDUTY, DutyStatus.OFFDUTY, 0);
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        // The symbol follows m_dutyStatus, so it changes with the parsed body, unlike the fixed
        // symbols of the other events.
        return DutyStatus.getSymbol(m_dutyStatus);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "ds", m_dutyStatus);
        StrUtils.appendParameter(sb, "pds", m_prevDutyStatus);
        StrUtils.appendParameter(sb, "mode", m_mode);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_dutyStatus = StrUtils.getParseValue(sStr, "ds", DutyStatus.OFFDUTY);
        m_prevDutyStatus = StrUtils.getParseValue(sStr, "pds", DutyStatus.OFFDUTY);
        m_mode = StrUtils.getParseValue(sStr, "mode", 0);
    }

    /**
     * The full form is the base full string, then a ';', then this toString with its ds, pds and
     * mode parameters.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Getters / Setters
     */
    public int getDutyStatus() { return m_dutyStatus; }

    public int getPrevDutyStatus() { return m_prevDutyStatus; }

    /**
     * This is the only field that changes after construction, and the next toString writes the new
     * pds value.
     */
    public void setPrevDutyStatus(int value) { m_prevDutyStatus = value; }

    public int getMode() { return m_mode; }
}

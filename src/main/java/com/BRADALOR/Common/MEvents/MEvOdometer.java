/*
 * Odometer reading event that also records how the value was obtained, the RouteTracker address
 * and the pre-inspection state. The full constructor stores every value as given. The body
 * constructor starts from zeros and lets fromString read odom, mode, rt and insp. Each key falls
 * back to 0 or an empty address when missing, and for mode and insp 0 is the unknown code.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Odometer Event
 * An odometer reading of the truck.
 * Contains:
 *      odom: the reading
 *      mode: 2 automatic (from the RT), 1 manual (typed by the driver), 0 unknown (from the server log)
 *      rt:   Bluetooth address of the RouteTracker
 *      insp: 1 pre-inspection done, 2 not done, 0 unknown
 */
public class MEvOdometer extends MobileEvent {
    private int m_odometer;
    /**
     * Holds whatever code the caller passes; nothing here limits it to 0, 1 or 2.
     */
    private int m_mode;
    private String m_rtAddress;
    private int m_inspState;

    /**
     * Constructors
     */
    public MEvOdometer(DTDateTime dt, String driverID, int odometer, int mode, String rtAddress, int inspState) {
        super(dt, driverID);
        setEventType(MobileEventType.Odometer);
        m_odometer = odometer;
        m_mode = mode;
        m_rtAddress = StrUtils.notNullStr(rtAddress);
        m_inspState = inspState;
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvOdometer(DTDateTime dt, String body, byte syntaxVsn) {
        // Zeros here match the fromString defaults, so a body missing a key gives the same value
        // either way.
        this(dt, "", 0, 0, "", 0);
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "OD";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        // The keys are written in the order fromString reads them, and each is looked up by its
        // own name.
        StrUtils.appendParameter(sb, "odom", m_odometer);
        StrUtils.appendParameter(sb, "mode", m_mode);
        StrUtils.appendParameter(sb, "rt", m_rtAddress);
        StrUtils.appendParameter(sb, "insp", m_inspState);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_odometer = StrUtils.getParseValue(sStr, "odom", 0);
        m_mode = StrUtils.getParseValue(sStr, "mode", 0);
        m_rtAddress = StrUtils.getParseValue(sStr, "rt", "");
        m_inspState = StrUtils.getParseValue(sStr, "insp", 0);
    }

    /**
     * The full form is the base full string, a ';', then this event's own toString.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Getters
     */
    public int getOdometer() { return m_odometer; }
}

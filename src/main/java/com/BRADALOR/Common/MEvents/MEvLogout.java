/*
 * Logout event of a driver, carrying the address of the RouteTracker that was linked. toString
 * appends rt after the common fields written by MobileEvent, and fromString reads the common
 * fields first and then rt, so a body written by toString rebuilds the same event.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Logout Event
 * Written when a driver logs out.
 * Contains:
 *      rt: Bluetooth address of the linked RouteTracker
 */
public class MEvLogout extends MobileEvent {
    // Address of the linked RT
    private String m_rtAddress;

    /**
     * Constructors
     */
    public MEvLogout(DTDateTime dt, String driverID, String rtAddress) {
        super(dt, driverID);
        setEventType(MobileEventType.Logout);
        // notNullStr keeps the field from being null, so the rt value toString writes is always a
        // string.
        m_rtAddress = StrUtils.notNullStr(rtAddress);
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvLogout(DTDateTime dt, String body, byte syntaxVsn) {
        // Every field starts empty; fromString then overrides only what the body holds, and an rt
        // missing from the body stays empty.
        this(dt, "", "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "LO";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "rt", m_rtAddress);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_rtAddress = StrUtils.getParseValue(sStr, "rt", "");
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        // The full form is the base full string, a ';', then this event's own toString.
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }
}

/*
 * A login event holding how long the login took and the address of the linked RouteTracker.
 * toString appends dur and rt after the base fields, and fromString reads them back, falling back
 * to 0 and an empty address.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Login Event
 * Written when a driver logs in.
 * Contains:
 *      dur: seconds the login process took
 *      rt:  Bluetooth address of the linked RouteTracker
 */
public class MEvLogin extends MobileEvent {
    // Duration of the login process, in seconds
    private int m_duration;

    // Address of the linked RT
    private String m_rtAddress;

    /**
     * Constructors
     */
    public MEvLogin(DTDateTime dt, String driverID, int duration, String rtAddress) {
        super(dt, driverID);
        setEventType(MobileEventType.Login);
        m_duration = duration;
        // A null address is stored as empty, so toString always writes an rt value.
        m_rtAddress = StrUtils.notNullStr(rtAddress);
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvLogin(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "", 0, "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "LI";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "dur", m_duration);
        StrUtils.appendParameter(sb, "rt", m_rtAddress);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_duration = StrUtils.getParseValue(sStr, "dur", 0);
        m_rtAddress = StrUtils.getParseValue(sStr, "rt", "");
    }

    /**
     * The full form is the base full string, then a ';', then this toString with its dur and rt
     * parameters.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }
}

/*
 * Vehicle event naming a subtype and the Bluetooth address of the vehicle. toString appends type
 * and addr after the common fields, and fromString reads them back, giving 0 and an empty address
 * when the body lacks them. The body constructor relies on this by starting empty and then
 * parsing.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Vehicle Event
 * Something happened to a vehicle (the subtype tells what) identified by the Bluetooth address
 * of its RouteTracker.
 * Contains:
 *      type: subtype of the vehicle event
 *      addr: Bluetooth address of the vehicle
 */
public class MEvVehicle extends MobileEvent {
    private int m_type;
    private String m_bdAddress;

    /**
     * Constructors
     */
    public MEvVehicle(DTDateTime dt, String driverID, int type, String bdAddress) {
        super(dt, driverID);
        setEventType(MobileEventType.Vehicle);
        m_type = type;
        // notNullStr keeps the address from being null, so toString always writes a string value.
        m_bdAddress = StrUtils.notNullStr(bdAddress);
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvVehicle(DTDateTime dt, String body, byte syntaxVsn) {
        // Zero type and empty address are the same values fromString gives for missing keys.
        this(dt, "", 0, "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "VEH";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "type", m_type);
        StrUtils.appendParameter(sb, "addr", m_bdAddress);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_type = StrUtils.getParseValue(sStr, "type", 0);
        m_bdAddress = StrUtils.getParseValue(sStr, "addr", "");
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
}

/*
 * Manifest or route number event. The address constructor builds a manifest entry with trip 0, and
 * the route constructor chains to it, then switches the type to MNT_ROUTE and records the trip.
 * toString writes mtype, num, rt and trip after the common fields, and fromString reads the same
 * keys back. When a key is missing, the event defaults to a manifest number with an empty number
 * and address and trip 0.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Manifest Event
 * A manifest number or a route number entered by the driver.
 * Contains:
 *      mtype: 0 manifest number, 1 route number (the values of the KEYPAD module's mnft)
 *      num:   the number
 *      rt:    Bluetooth address of the linked RouteTracker
 *      trip:  trip (route) id picked for a route number, 0 if none
 */
public class MEvManifest extends MobileEvent {
    public static final int MNT_MANIFEST = 0;
    public static final int MNT_ROUTE = 1;

    private int m_manifestType;
    private String m_number;
    private String m_rtAddress;
    /**
     * Stays 0 for every manifest number; only the route constructor or a body's trip key sets it.
     */
    private long m_tripID;

    /**
     * Constructors
     */
    public MEvManifest(DTDateTime dt, String driverID, String manifestNo, String rtAddress) {
        super(dt, driverID);
        setEventType(MobileEventType.Manifest);
        m_manifestType = MNT_MANIFEST;
        // setNumber rewrites the separators, e.g. "12;3|4" is stored as "12,3/4", so the number
        // cannot split the body or the store line.
        setNumber(manifestNo);
        m_rtAddress = StrUtils.notNullStr(rtAddress);
        m_tripID = 0;
    }

    /**
     * A route number, with the id of the trip it was picked from.
     */
    public MEvManifest(DTDateTime dt, String driverID, String routeNumber, String rtAddress, long tripID) {
        // Chaining first runs setNumber and the rt null guard, so a route number gets the same
        // cleaning as a manifest number before the type is switched.
        this(dt, driverID, routeNumber, rtAddress);
        m_manifestType = MNT_ROUTE;
        m_tripID = tripID;
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvManifest(DTDateTime dt, String body, byte syntaxVsn) {
        // All fields start empty or 0 and fromString fills what the body carries, so a body with
        // no mtype stays a manifest number.
        this(dt, "", "", "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "MN";
    }

    /**
     * Label for a manifest type
     * @param manifestType MNT_ROUTE gives the route label, anything else the manifest label
     */
    public static String getLabel(int manifestType) {
        // Any value other than 1 gets the manifest label, including unknown types read from a
        // body.
        return (manifestType == MNT_ROUTE) ? "Route #" : "Manifest #";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "mtype", m_manifestType);
        StrUtils.appendParameter(sb, "num", m_number);
        StrUtils.appendParameter(sb, "rt", m_rtAddress);
        StrUtils.appendParameter(sb, "trip", m_tripID);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        // A body without mtype reads as a manifest number.
        m_manifestType = StrUtils.getParseValue(sStr, "mtype", MNT_MANIFEST);
        m_number = StrUtils.getParseValue(sStr, "num", "");
        m_rtAddress = StrUtils.getParseValue(sStr, "rt", "");
        // Read as a long with a 0L default, so trip ids outside int range are kept.
        m_tripID = StrUtils.getParseValue(sStr, "trip", 0L);
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Getters / Setters
     */
    public int getManifestType() { return m_manifestType; }

    public String getNumber() { return m_number; }

    private void setNumber(String value) {
        // The number is a value of the ';' separated body and of the '|' separated store line.
        m_number = StrUtils.replace(StrUtils.replace(StrUtils.notNullStr(value), ";", ","), "|", "/");
    }
}

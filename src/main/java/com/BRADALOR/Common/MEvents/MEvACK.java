/*
 * An acknowledgement event that the phone sends for data it has received. It writes its type, data
 * and extra text as key=value parameters after the base event fields, and fromString reads them
 * back. Values given to the main constructor first have both separators replaced.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * ACK Event
 * Tells the server that the phone received something it sent.
 * Contains:
 *      type: 1 trip schedule, 2 short messages
 *      data: what was received (the route id, or the comma-separated SMS ids)
 *      date: extra text (for a trip schedule: the stops that were rejected)
 */
public class MEvACK extends MobileEvent {
    private int m_type;
    private String m_data;
    private String m_date;

    /**
     * Constructors
     */
    public MEvACK(DTDateTime dt, String driverID, int type, String data, String date) {
        super(dt, driverID);
        setEventType(MobileEventType.ACK);
        m_type = type;
        // For example, data "12;13|x" is stored as "12,13/x", so it cannot split the body or the
        // store line.
        m_data = plain(data);
        m_date = plain(date);
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvACK(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "", 0, "", "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "ACK";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "type", m_type);
        StrUtils.appendParameter(sb, "data", m_data);
        StrUtils.appendParameter(sb, "date", m_date);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        // Missing keys fall back to 0 and empty strings, so a body without ACK fields gives an
        // empty acknowledgement.
        m_type = StrUtils.getParseValue(sStr, "type", 0);
        m_data = StrUtils.getParseValue(sStr, "data", "");
        m_date = StrUtils.getParseValue(sStr, "date", "");
    }

    /**
     * The full string is the base full string, then a ';', then this event's toString, which
     * itself begins with the base toString.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Values go into the ';' separated body and the '|' separated store line.
     */
    private static String plain(String value) {
        return StrUtils.replace(StrUtils.replace(StrUtils.notNullStr(value), ";", ","), "|", "/");
    }
}

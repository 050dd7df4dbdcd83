/*
 * An exception event that carries a type, a detail, a rule id, a RouteTracker address, a position
 * and free text. The general constructor leaves the rule at -1 and the text empty, and the
 * violation constructor adds the rule id on top of that. toString writes the fields in a fixed
 * order ending with the text. fromString reads the text differently from the other fields so that
 * it keeps everything after its key.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Exception Event
 * An HOS violation, or another exceptional state such as the start (type 4) or end (type 5) of
 * manual mode.
 * Contains:
 *      type:   exception type (for violations: the violation type)
 *      detail: detail of the type (for violations: the violation detail; for manual mode: the reason)
 *      rule:   HOS rule set of a violation, -1 for other exceptions
 *      rt:     Bluetooth address of the linked RouteTracker
 *      lat/lon: position
 *      text:   free text, always written last
 */
public class MEvException extends MobileEvent {
    private int m_type;
    private int m_detail;
    private int m_ruleID;
    private String m_rtAddress;
    private float m_lat;
    private float m_lon;
    private String m_text;

    /**
     * Constructors
     */
    public MEvException(DTDateTime dt, String driverID, int type, int detail, String rtAddress, float lat, float lon) {
        super(dt, driverID);
        setEventType(MobileEventType.Exception);
        m_type = type;
        m_detail = detail;
        // -1 marks an exception that is not a violation. The violation constructor overwrites it,
        // and fromString uses the same -1 when the rule key is absent.
        m_ruleID = -1;
        m_rtAddress = StrUtils.notNullStr(rtAddress);
        m_lat = lat;
        m_lon = lon;
        // The text starts empty and changes only through setText or fromString.
        m_text = "";
    }

    /**
     * A violation of the rule set ruleID.
     */
    public MEvException(DTDateTime dt, String driverID, int ruleID, int violType, int violDetail, String rtAddress, float lat, float lon) {
        // The argument order differs from the general constructor: the rule id comes first,
        // followed by the type and the detail.
        this(dt, driverID, violType, violDetail, rtAddress, lat, lon);
        m_ruleID = ruleID;
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvException(DTDateTime dt, String body, byte syntaxVsn) {
        // A body missing these fields gives type 0, detail 0, no address and position 0,0.
        this(dt, "", 0, 0, "", 0, 0);
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "EX";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "type", m_type);
        StrUtils.appendParameter(sb, "detail", m_detail);
        StrUtils.appendParameter(sb, "rule", m_ruleID);
        StrUtils.appendParameter(sb, "rt", m_rtAddress);
        StrUtils.appendParameter(sb, "lat", m_lat);
        StrUtils.appendParameter(sb, "lon", m_lon);
        // The text is last and read up to the end, so it may hold ';'.
        StrUtils.appendParameter(sb, "text", m_text);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_type = StrUtils.getParseValue(sStr, "type", 0);
        m_detail = StrUtils.getParseValue(sStr, "detail", 0);
        m_ruleID = StrUtils.getParseValue(sStr, "rule", -1);
        m_rtAddress = StrUtils.getParseValue(sStr, "rt", "");
        m_lat = StrUtils.getParseValue(sStr, "lat", 0f);
        m_lon = StrUtils.getParseValue(sStr, "lon", 0f);
        // The text is read from text= onwards rather than as a single ';'-bounded value, which is
        // why toString writes it last.
        m_text = StrUtils.getValueStartingWith(sStr, "text=", "", "");
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Setters
     */
    public void setDetail(int value) { m_detail = value; }

    public void setText(String value) {
        // '|' separates the fields of the store line, so it cannot stay in the text.
        m_text = StrUtils.replace(StrUtils.notNullStr(value), "|", "/");
    }
}

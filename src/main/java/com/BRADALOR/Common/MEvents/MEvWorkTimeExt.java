/*
 * Represents a work time extension event that carries an integer type and detail on top of the
 * driver ID and timestamp kept by MobileEvent. Every constructor goes through the two-argument
 * one, which fixes the event type to WorkTimeExt and defaults type and detail to adverse condition
 * and other before any given values are applied. toString and fromString turn the body into and
 * out of semicolon-separated key=value pairs, adding "type=" and "detail=" after the parent's
 * "did=". The label methods map type and detail to display text, with placeholder strings for
 * values not listed.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Work Time Extension Event
 * Used to extend windows for driving and duty time
 * Contains:
 *      Type: Adverse Conditions, Big Day, Emergency
 *      Detail: Rain, Snow, Ice, Fog, Other
 */
public class MEvWorkTimeExt extends MobileEvent implements iGraphRemark {
    // Types of hour extensions
    public static final int WTX_ADV_CONDITION = 0;
    public static final int WTX_BIG_DAY = 1;
    public static final int WTX_EMERGENCY = 2;

    /**
     * Detail codes are read by getLabel only when the type is WTX_ADV_CONDITION; the other types
     * ignore the detail.
     */
    public static final int ACD_OTHER = 0;
    public static final int ACD_RAIN = 1;
    public static final int ACD_SNOW = 2;
    public static final int ACD_ICE = 3;
    public static final int ACD_FOG = 4;

    // Types and detail for event
    private int m_type;
    private int m_detail;

    /**
     * Constructors
     */
    public MEvWorkTimeExt(DTDateTime dt, String driverID) {
        super(dt, driverID);
        setEventType(MobileEventType.WorkTimeExt);
        setType(WTX_ADV_CONDITION);
        setDetail(ACD_OTHER);
    }

    public MEvWorkTimeExt(DTDateTime dt, String driverID, int type) {
        this(dt, driverID);
        setType(type);
    }

    public MEvWorkTimeExt(DTDateTime dt, String driverID, int type, int detail) {
        this(dt, driverID);
        setType(type);
        setDetail(detail);
    }

        /**
         * Rebuilds an event from a stored body: the driver ID comes from the body's "did=" pair,
         * the timestamp from dt, and syntaxVsn is not read.
         */
        public MEvWorkTimeExt(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        String ret = "";
        // A type value with no case gives "X??" rather than failing.
        switch (getType()) {
            case WTX_ADV_CONDITION:
                ret = "XAC";
                break;
            case WTX_BIG_DAY:
                ret = "XBD";
                break;
            case WTX_EMERGENCY:
                ret = "XEM";
                break;
            default:
                ret = "X??";
                break;
        }
        return ret;
    }

    /**
     * Label for this type and detail
     * @param type The type of hour extension
     * @param detail What condition made it necessary
     */
    public static String getLabel(int type, int detail) {
        String ret = "";
        switch (type) {
            case WTX_ADV_CONDITION:
                // A detail outside 0 to 4 matches no case here, so ret stays the empty string; an
                // unknown type gives "C?" instead.
                switch (detail) {
                    case ACD_OTHER:
                        ret = "Other";
                        break;
                    case ACD_RAIN:
                        ret = "Rain";
                        break;
                    case ACD_SNOW:
                        ret = "Snow";
                        break;
                    case ACD_ICE:
                        ret = "Ice";
                        break;
                    case ACD_FOG:
                        ret = "Fog";
                        break;
                }
                break;
            case WTX_BIG_DAY:
                ret = "Big Day";
                break;
            case WTX_EMERGENCY:
                ret = "Emergency";
                break;
            default:
                ret = "C?";
                break;
        }
        return ret;
    }

    public String toString() {
        // The parent's pair comes first, e.g. driver "D1" with type 1 and detail 0 gives
        // "did=D1;type=1;detail=0".
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(";type="); sb.append(getType());
        sb.append(";detail="); sb.append(getDetail());
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        setType(StrUtils.getValueStartingWith(sStr, "type=", ";", ""));
        setDetail(StrUtils.getValueStartingWith(sStr, "detail=", ";", ""));
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        // Joins the parent's evt/ts header to the body with ";", e.g.
        // "evt=31;ts=...;did=D1;type=1;detail=0".
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Get short label for this event
     */
    public String getTitleLabel() {
        StringBuffer sb = new StringBuffer();
        // Only adverse conditions get the prefix, so a rain extension reads "Adverse Conditions -
        // Rain" while type 1 reads just "Big Day".
        if (getType() == WTX_ADV_CONDITION) sb.append("Adverse Conditions - ");
        sb.append(getLabel(getType(), getDetail()));
        return sb.toString();
    }

    /**
     * Get long label for this event
     */
    public String getBodyLabel() {
        String ret;
        switch (getType()) {
            case WTX_ADV_CONDITION:
                ret = "Extended hours of driving";
                break;
            case WTX_BIG_DAY:
                ret = "Extended hours on duty";
                break;
            case WTX_EMERGENCY:
                ret = "Can complete trip";
                break;
            default:
                ret = "...";
                break;
        }
        return ret;
    }

    /**
     * Getters / Setters
     */
    public int getType() { return m_type; }

    /**
     * No range check is made; any int is stored, and unlisted values show up as the fallback
     * labels.
     */
    public void setType(int value) { m_type = value; }

    /**
     * A missing or unparsable value falls back to the default 0 handed to StrUtils.toInt, which is
     * WTX_ADV_CONDITION.
     */
    public void setType(String value) {
        setType(StrUtils.toInt(value, 0));
    }

    public int getDetail() { return m_detail; }

    public void setDetail(int value) { m_detail = value; }

    public void setDetail(String value) {
        setDetail(StrUtils.toInt(value, 0));
    }
}

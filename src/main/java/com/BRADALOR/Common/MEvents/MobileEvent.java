/*
 * Base for mobile events, holding a driver ID, an integer event type and a timestamp. The
 * constructor sets the type to Unknown, so subclasses must set their own type after calling it.
 * Subclasses extend toString and fromString with their own key=value pairs and call these first,
 * so the "did=" pair leads the body. toFullString gives the event type and timestamp as a separate
 * header.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Mobile Event
 * Abstract parent class for all Mobile Events
 */
public abstract class MobileEvent {
    /**
     * Syntax versions
     **/
    public static final byte STV_1 = 1;
    public static final byte STV_2 = 2;

    // Driver ID for event
    private String m_driverID;

    // EventType value (one of MobileEventType)
    private int m_evType;

    // Timestamp for event
    private DTDateTime m_timestamp;

    /**
     * Constructors
     */
    public MobileEvent(DTDateTime dt, String driverID) {
        // Left as Unknown (20) unless a subclass constructor overwrites it.
        setEventType(MobileEventType.Unknown);
        setTimestamp(dt);
        setDriverID(driverID);
    }

    /**
     * The symbol for this event
     */
    public abstract String getEventSymbol();

    /**
     * Getters / Setters
     */
    public String getDriverID() { return m_driverID; }

    public void setDriverID(String value) {
        // Surrounding whitespace is trimmed, so " D1 " is stored as "D1".
        m_driverID = StrUtils.notNullStr(value).trim();
    }

    public int getEventType() { return m_evType; }

    public void setEventType(int type) { m_evType = type; }

    public DTDateTime getTimestamp() { return m_timestamp; }

    public void setTimestamp(long value) { m_timestamp = new DTDateTime(value); }

    public void setTimestamp(DTDateTime value) {
        // A null timestamp is replaced by the time of a new DTDateTime; copying through getTime
        // keeps the stored object apart from the caller's.
        if (value != null)
            setTimestamp(value.getTime());
        else setTimestamp(new DTDateTime().getTime());
    }

    public void setTimestamp(int year, int month, int day, int hour, int minute, int second) {
        m_timestamp = new DTDateTime(year, month, day, hour, minute, second);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("did=");
        sb.append(getDriverID());
        return sb.toString();
    }

    public void fromString(String sStr) {
        // Only the driver ID is read; the event type and timestamp are left unchanged.
        setDriverID(StrUtils.getValueStartingWith(sStr, "did=", ";", ""));
    }

    public String toFullString() {
        StringBuffer sb = new StringBuffer();
        sb.append("evt=");
        sb.append(getEventType());
        sb.append(";ts=");
        sb.append(getTimestamp().toUniversalString());
        return sb.toString();
    }
}

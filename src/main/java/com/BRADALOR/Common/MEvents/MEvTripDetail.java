/*
 * Trip schedule progress event at one stop. The full constructor cleans text values before storing
 * them: detail and client lose ';' and '|', while the note loses only '|'. toString writes trip,
 * stop, detail, cmpl, client and finally the note. fromString reads them back with zero or empty
 * defaults and takes the note as everything after "note=".
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Trip Detail Event
 * Progress at a stop of the trip schedule: arrival, departure or the values the driver entered.
 * Contains:
 *      trip:   trip (route) id
 *      stop:   stop (task) id
 *      detail: what happened (0/1 arrival, 2/3 departure, or the entered detail values)
 *      cmpl:   completion state of the stop
 *      client: client field of the stop
 *      note:   free text, always written last
 */
public class MEvTripDetail extends MobileEvent {
    private long m_tripID;
    /**
     * A long like the trip id, read with a 0L default.
     */
    private long m_stopNumber;
    private String m_detail;
    private String m_note;
    private int m_completed;
    private String m_clientField;

    /**
     * Constructors
     */
    public MEvTripDetail(DTDateTime dt, String driverID, long tripID, long stopNumber, String detail,
                         String note, int completed, String clientField) {
        super(dt, driverID);
        setEventType(MobileEventType.TripDetail);
        m_tripID = tripID;
        m_stopNumber = stopNumber;
        // Detail and client are ordinary body values, so plain replaces both separators.
        m_detail = plain(detail);
        // Because the note is written last, only '|' needs replacing.
        m_note = StrUtils.replace(StrUtils.notNullStr(note), "|", "/");
        m_completed = completed;
        m_clientField = plain(clientField);
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvTripDetail(DTDateTime dt, String body, byte syntaxVsn) {
        // Starts with zero ids and empty texts; fromString then fills what the body carries.
        this(dt, "", 0, 0, "", "", 0, "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "TD";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "trip", m_tripID);
        StrUtils.appendParameter(sb, "stop", m_stopNumber);
        StrUtils.appendParameter(sb, "detail", m_detail);
        StrUtils.appendParameter(sb, "cmpl", m_completed);
        StrUtils.appendParameter(sb, "client", m_clientField);
        // The note is last and read up to the end, so it may hold ';'.
        StrUtils.appendParameter(sb, "note", m_note);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_tripID = StrUtils.getParseValue(sStr, "trip", 0L);
        m_stopNumber = StrUtils.getParseValue(sStr, "stop", 0L);
        m_detail = StrUtils.getParseValue(sStr, "detail", "");
        m_completed = StrUtils.getParseValue(sStr, "cmpl", 0);
        m_clientField = StrUtils.getParseValue(sStr, "client", "");
        // Nothing marks the end, so everything after "note=" becomes the note; a key written after
        // it would be read as part of the note.
        m_note = StrUtils.getValueStartingWith(sStr, "note=", "", "");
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
     * Values go into the ';' separated body and the '|' separated store line.
     */
    private static String plain(String value) {
        // For example, "a;b|c" becomes "a,b/c".
        return StrUtils.replace(StrUtils.replace(StrUtils.notNullStr(value), ";", ","), "|", "/");
    }
}

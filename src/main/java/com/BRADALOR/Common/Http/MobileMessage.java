/*
 * Represents one '|'-delimited protocol line and converts it in both directions. The public
 * constructor parses incoming text and sets a validity flag. The package-private constructor
 * assembles an outgoing message for HttpMessage, and toString writes the wire form. Fields of a
 * parsed instance are meaningful only when isValid returns true; otherwise they hold defaults or
 * partly assigned values.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * One line of the server protocol, in either direction:
 * <code>TYPE|vsn|source|crc|yyyy-MM-dd HH:mm:ss|service|code|key=value;key=value...</code>.
 * Outgoing lines have the type EVT, replies RSP. The body is everything after the seventh '|'.
 */
public class MobileMessage {

    /**
     * A line needs at least this many '|' characters before the body begins.
     */
    private static final int HEADER_FIELDS = 7;

    private String m_type = "";
    private int m_vsn = 0;
    private String m_source = "";
    private String m_crc = "0";
    private DTDateTime m_date = null;
    private int m_serviceID = 0;
    private int m_msgCode = 0;
    private String m_msgBody = "";
    private boolean m_valid = false;

    /**
     * Parses one protocol line. A line with fewer than eight '|'-separated fields, or with a
     * non-numeric service or code, is not valid.
     *
     * @param line String
     */
    public MobileMessage(String line) {
        parse(line);
    }

    /**
     * Builds an outgoing message from its parts (used by HttpMessage.buildMessage).
     */
    MobileMessage(String type, int vsn, String source, String crc, DTDateTime date,
                  int serviceID, int msgCode, String body) {
        m_type = StrUtils.notNullStr(type);
        m_vsn = vsn;
        m_source = StrUtils.notNullStr(source);
        m_crc = StrUtils.notNullStr(crc);
        m_date = (date != null) ? date : new DTDateTime();
        m_serviceID = serviceID;
        m_msgCode = msgCode;
        m_msgBody = StrUtils.notNullStr(body);
        m_valid = true;
    }

    private void parse(String line) {
        // Validity is cleared first, so every early return leaves the message invalid.
        m_valid = false;
        if (StrUtils.isEmpty(line))
            return;

        // The header fields never contain '|'; the body is taken whole after the seventh one.
        String[] fields = new String[HEADER_FIELDS];
        int start = 0;
        // Each field is cut from the previous separator to the next. For example,
        // "RSP|1|13-0|0|<date>|102|5|resp=0;a=b|c" gives seven header fields and the body
        // "resp=0;a=b|c", because any '|' after the seventh stays in the body.
        for (int i = 0; i < HEADER_FIELDS; i++) {
            int pos = line.indexOf('|', start);
            if (pos < 0)
                return;
            fields[i] = line.substring(start, pos).trim();
            start = pos + 1;
        }

        // Only NumberFormatException is caught here; any other exception from DTDateTime reaches
        // the caller. Fields assigned before a failing parse keep their new values.
        try {
            m_type = fields[0];
            m_vsn = Integer.parseInt(fields[1]);
            m_source = fields[2];
            m_crc = fields[3];
            m_date = new DTDateTime(fields[4]);
            m_serviceID = Integer.parseInt(fields[5]);
            m_msgCode = Integer.parseInt(fields[6]);
            // Unlike the header fields, the body is not trimmed and keeps its original spacing.
            m_msgBody = line.substring(start);
            m_valid = true;
        } catch (NumberFormatException ex) {
            m_valid = false;
        }
    }

    public boolean isValid() {
        return m_valid;
    }

    public int getServiceID() {
        return m_serviceID;
    }

    public int getMsgCode() {
        return m_msgCode;
    }

    public int getVsn() {
        return m_vsn;
    }

    public DTDateTime getDate() {
        return m_date;
    }

    public String getMsgBody() {
        return m_msgBody;
    }

    /**
     * The wire form of the message; it ends with the body, so callers may append
     * further ";key=value" pairs.
     */
    @Override
    public String toString() {
        // A null date writes an empty date field, so the output keeps all eight fields and the
        // body always comes last.
        StringBuffer sb = new StringBuffer();
        sb.append(m_type);
        sb.append('|');
        sb.append(m_vsn);
        sb.append('|');
        sb.append(m_source);
        sb.append('|');
        sb.append(m_crc);
        sb.append('|');
        sb.append(m_date != null ? m_date.toUniversalString() : "");
        sb.append('|');
        sb.append(m_serviceID);
        sb.append('|');
        sb.append(m_msgCode);
        sb.append('|');
        sb.append(m_msgBody);
        return sb.toString();
    }
}

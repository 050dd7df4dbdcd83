/*
 * Short message event used both for dispatch messages and for the driver's own messages and
 * answers. The constructors and fromString fill id, type, detail, flag, creation time and text,
 * and toString writes them back with the text last. The flag is a small state that setRead and
 * setAnswered move forward or back. needsAnswer decides from the type alone whether dispatch
 * expects a reply.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * Short Message Event
 * A short message from dispatch (received with cmd=DSMS or piggy-backed as cmd=sms), or the
 * driver's own message or answer.
 * Contains:
 *      smid:   message id given by the server (0 for a new message of the driver)
 *      type:   from the server: 1 message, 2 information, 3 yes/no question, 4 canned answer
 *              question, 5 text answer question; from the driver: 101 new message, 103 yes/no
 *              answer, 104 canned answer, 105 text answer
 *      detail: the answer (1 yes / 0 no, canned answer id) or the canned message id
 *      flag:   state: 1 new, 2 read, 3 answered (0 for the driver's own messages)
 *      ct:     creation time written by the server
 *      text:   message text, always written last
 */
public class MEvSMS extends MobileEvent {
    /**
     * The states are ordered so a comparison with FLAG_READ separates new from read-or-answered;
     * isRead and setRead rely on 1 < 2 < 3.
     */
    public static final int FLAG_NEW = 1;
    public static final int FLAG_READ = 2;
    public static final int FLAG_ANSWERED = 3;

    private long m_smID;
    private int m_type;
    private int m_detail;
    private int m_flags;
    private String m_created;
    private String m_text;

    /**
     * Constructors
     */
    public MEvSMS(DTDateTime dt, String driverID, long smID, int type, int detail, int flags, String text) {
        super(dt, driverID);
        setEventType(MobileEventType.SMS);
        m_smID = smID;
        m_type = type;
        m_detail = detail;
        m_flags = flags;
        // Only fromString sets the creation time, so events built here write an empty ct.
        m_created = "";
        // Only '|' is swapped, so the text cannot split the store line.
        m_text = StrUtils.replace(StrUtils.notNullStr(text), "|", "/");
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString. A body
     * without smid gives 0, which the SMS download skips.
     */
    public MEvSMS(DTDateTime dt, String body, byte syntaxVsn) {
        // All values start at zero, so a body missing a key keeps 0 or an empty string.
        this(dt, "", 0L, 0, 0, 0, "");
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "SM";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "smid", m_smID);
        StrUtils.appendParameter(sb, "type", m_type);
        StrUtils.appendParameter(sb, "detail", m_detail);
        StrUtils.appendParameter(sb, "flag", m_flags);
        // ct is written as read, so a server creation time survives a round trip through the
        // store.
        StrUtils.appendParameter(sb, "ct", m_created);
        // The text is last and read up to the end, so it may hold ';'.
        StrUtils.appendParameter(sb, "text", m_text);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_smID = StrUtils.getParseValue(sStr, "smid", 0L);
        m_type = StrUtils.getParseValue(sStr, "type", 0);
        m_detail = StrUtils.getParseValue(sStr, "detail", 0);
        m_flags = StrUtils.getParseValue(sStr, "flag", 0);
        m_created = StrUtils.getParseValue(sStr, "ct", "");
        // The same '|' swap as the constructor, so text read from a body matches text built
        // directly.
        m_text = StrUtils.replace(StrUtils.getValueStartingWith(sStr, "text=", "", ""), "|", "/");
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
     * Getters / Setters
     */
    public long getSmID() { return m_smID; }

    public String getText() { return m_text; }

    /**
     * True for read and answered messages; flags 0 (the driver's own) and 1 count as unread.
     */
    public boolean isRead() { return m_flags >= FLAG_READ; }

    /**
     * Never lowers the state, so an answered message stays answered.
     */
    public void setRead() { if (m_flags < FLAG_READ) m_flags = FLAG_READ; }

    public int getType() { return m_type; }

    public boolean isAnswered() { return m_flags == FLAG_ANSWERED; }

    /**
     * Setting true always marks the message answered; clearing steps an answered message back to
     * read and leaves new or read messages as they are.
     */
    public void setAnswered(boolean value) {
        if (value) m_flags = FLAG_ANSWERED;
        else if (m_flags == FLAG_ANSWERED) m_flags = FLAG_READ;
    }

    /**
     * Questions of dispatch (types 3, 4 and 5) ask for an answer.
     */
    public boolean needsAnswer() { return m_type >= 3 && m_type <= 5; }
}

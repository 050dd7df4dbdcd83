/*
 * An immutable log entry that stamps the current time when it is built and renders itself as one
 * text line. toString() gives the fixed-format time and toString(String) a caller-formatted time,
 * and both append the same body from getBody.
 */
package com.BRADALOR.Lib;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import java.util.Date;

/**
 * One entry of the in-memory SysLog: the device-local time it was added, a level
 * (SysLog.LVL_INFO, LVL_WARNING, LVL_ERROR), an optional context tag and the text.
 */
public class SysLogItem {

    private final DTDateTime m_time;
    private final int m_level;
    private final String m_context;
    private final String m_text;

    /**
     * Package-private, so only SysLog creates entries and the stamped time is the moment of
     * logging.
     */
    SysLogItem(int level, String context, String text) {
        m_time = new DTDateTime(new Date());
        m_level = level;
        m_context = context;
        m_text = text;
    }

    /** @return the level mark, the context (if any) and the text, e.g. "E HttpSend: timeout" */
    private String getBody() {
        StringBuffer sb = new StringBuffer();
        sb.append(levelMark());
        sb.append(' ');
        if (StrUtils.hasContent(m_context)) {
            sb.append(m_context);
            sb.append(": ");
        }
        sb.append(StrUtils.notNullStr(m_text));
        return sb.toString();
    }

    private char levelMark() {
        // Uses >= rather than ==, so a level above LVL_ERROR still shows as E; zero or negative
        // levels fall through to I.
        if (m_level >= SysLog.LVL_ERROR) {
            return 'E';
        }
        if (m_level == SysLog.LVL_WARNING) {
            return 'W';
        }
        return 'I';
    }

    /** @return the full line, "yyyy-MM-dd HH:mm:ss L context: text" */
    @Override
    public String toString() {
        return m_time.toUniversalString() + " " + getBody();
    }

    /**
     * @param timeFormat a DTDateTime.toString(String) format for the time, e.g. "h:mm"
     * @return the line with the time in the given format
     */
    public String toString(String timeFormat) {
        return m_time.toString(timeFormat) + " " + getBody();
    }
}

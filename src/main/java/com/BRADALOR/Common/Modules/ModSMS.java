/*
 * Holds the SMS module's two retention settings, hours for read messages and hours for unread
 * messages, which default to 24 and 168. initialize parses them from a config line by the keywords
 * hred and hunr. toInitString writes them back under the same keywords after module=SMS, so its
 * output can be fed back to initialize. getDiagStrings lists both settings together with the
 * active flag. No method here resets, parses or serializes the active flag.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class ModSMS implements iModuleConfig {

    //############# DEFAULTS
    private static final int DFT_HOURS_READ = 24;
    /**
     * 168 hours is seven days, and 24 is one day.
     */
    private static final int DFT_HOURS_UNREAD = 168;

    //############# KEYWORDS
    private static final String KWD_HRED = "hred";
    private static final String KWD_HUNR = "hunr";

    //#############
    private boolean m_active = true;
    private int m_hoursRead; // defaults to 24
    private int m_hoursUnread; // defaults to 168

    //#############
    //
    //
    // CONSTRUCTORS
    //

    public ModSMS() {
        super();
        // Sets the defaults here so the getters return 24 and 168 even before initialize is
        // called.
        this.setDefaults();
    }

    /**
     * set defaults for all settings associated with this object
     */
    @Override
    public void setDefaults() {
        this.m_hoursRead = DFT_HOURS_READ;
        this.m_hoursUnread = DFT_HOURS_UNREAD;
    }

    @Override
    public void initialize(String line) {
        // Resetting first means a null or empty line gives the defaults rather than any earlier
        // values. Each key lookup is also given its own default as the fallback value.
        this.setDefaults();
        if (!StrUtils.isEmpty(line)) {
            this.setHoursRead(StrUtils.getParseValue(line, ModSMS.KWD_HRED, DFT_HOURS_READ));
            this.setHoursUnread(StrUtils.getParseValue(line, ModSMS.KWD_HUNR, DFT_HOURS_UNREAD));
        }
    }

    @Override
    public String toInitString() {
        StringBuffer sb = new StringBuffer();

        sb.append("module=SMS");
        StrUtils.appendParameter(sb, ModSMS.KWD_HRED, this.getHoursRead());
        StrUtils.appendParameter(sb, ModSMS.KWD_HUNR, this.getHoursUnread());

        return sb.toString();
    }

    @Override
    public Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();

        try {
            // Active takes a null keyword because it is never parsed from the config line. On an
            // exception, the lines added so far are still returned.
            ConfigUtils.AddDiagString(ret, null, "Active", this.isActive());
            ConfigUtils.AddDiagString(ret, ModSMS.KWD_HRED, "Hours 4 read messages", this.getHoursRead());
            ConfigUtils.AddDiagString(ret, ModSMS.KWD_HUNR, "Hours 4 unread messages", this.getHoursUnread());
        } catch (Exception ex) {
            SysLog.add(ex, "SMS.getDiagStrings");
        }

        return ret;
    }

    @Override
    public boolean isActive() {
        return this.m_active;
    }

    @Override
    public void setActive(boolean value) {

        this.m_active = value;
    }

    /**
     * @return the m_hoursRead
     */
    public int getHoursRead() {
        return m_hoursRead;
    }

    /**
     * @param value the m_hoursRead to set
     */
    public void setHoursRead(int value) {
        m_hoursRead = value;
    }

    /**
     * @return the m_hoursUnread
     */
    public int getHoursUnread() {
        return m_hoursUnread;
    }

    /**
     * @param value the m_hoursUnread to set
     */
    public void setHoursUnread(int value) {
        m_hoursUnread = value;
    }
}

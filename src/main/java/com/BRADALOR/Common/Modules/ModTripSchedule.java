/*
 * Holds the trip schedule settings parsed from one module=TRIPS line. initialize() resets
 * everything to defaults, keeps the whole line and reads the cfab and ptrl integers from it.
 * toInitString() returns that kept line unchanged, so keys this class does not read survive a
 * round trip; only when no line was kept does it build a minimal line from the two values. The
 * active flag is separate from the settings and survives setDefaults().
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**
 * Module settings for the trip schedule (module=TRIPS). The settings that drive the stop
 * detection are read here: how much of each AVL burst is checked for trip stops (cfab) and for
 * how many minutes after an inspection stops are still checked when no pre-trip inspection is
 * done (ptrl). The other keys of the line (trip name template, ordering, speeds, ...) are kept
 * with the line itself, which toInitString() returns unchanged.
 */
public class ModTripSchedule implements iModuleConfig {

    //############# DEFAULTS
    /** 0: only the last record of a burst with valid GPS is checked. */
    private static final int DFT_CHECK_FULL_AVL_BURST = 0;
    /**
     * 0: no extra minutes after an inspection.
     */
    private static final int DFT_TIME_AFTER_POST_INSPECTION = 0;

    //############# KEYWORDS
    /** check full AVL burst: 0 last record, 1 every record, n >= 3 n records spread over the burst */
    private static final String KWD_CFAB = "cfab";
    /** minutes after the last inspection start during which stops are still checked */
    private static final String KWD_PTRL = "ptrl";

    //#############
    private boolean m_active = true;
    /**
     * Stays empty until a non-empty line is read; toInitString() uses it to decide whether to
     * rebuild the line.
     */
    private String m_initLine = "";
    private int m_checkFullAVLBurst;
    private int m_timeAfterPostInspection;

    public ModTripSchedule() {
        super();
        setDefaults();
    }

    @Override
    public void setDefaults() {
        m_initLine = "";
        m_checkFullAVLBurst = DFT_CHECK_FULL_AVL_BURST;
        m_timeAfterPostInspection = DFT_TIME_AFTER_POST_INSPECTION;
    }

    @Override
    public void initialize(String line) {
        // Resetting first means a key missing from the new line falls back to its default instead
        // of keeping the previous line's value.
        setDefaults();
        if (!StrUtils.isEmpty(line)) {
            m_initLine = line;
            // Example: "module=TRIPS;cfab=5;ptrl=30" gives cfab 5 and ptrl 30; a line without cfab
            // gives 0.
            m_checkFullAVLBurst = StrUtils.getParseValue(line, KWD_CFAB, DFT_CHECK_FULL_AVL_BURST);
            m_timeAfterPostInspection = StrUtils.getParseValue(line, KWD_PTRL, DFT_TIME_AFTER_POST_INSPECTION);
        }
    }

    @Override
    public String toInitString() {
        // A line once read takes precedence over the fields.
        if (StrUtils.hasContent(m_initLine))
            return m_initLine;

        // Reached only after setDefaults() or an empty line, so it writes module=TRIPS with both
        // defaults appended as parameters.
        StringBuffer sb = new StringBuffer();
        sb.append("module=TRIPS");
        StrUtils.appendParameter(sb, KWD_CFAB, m_checkFullAVLBurst);
        StrUtils.appendParameter(sb, KWD_PTRL, m_timeAfterPostInspection);
        return sb.toString();
    }

    @Override
    public Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();
        try {
            ConfigUtils.AddDiagString(ret, null, "Active", isActive());
            ConfigUtils.AddDiagString(ret, KWD_CFAB, "Check full AVL burst", checkFullAVLBurst());
            ConfigUtils.AddDiagString(ret, KWD_PTRL, "Minutes after inspection", getTimeAfterPostInspection());
            // The raw line is listed so that keys not read here can still be seen.
            ConfigUtils.AddDiagString(ret, null, "Config line", m_initLine);
        } catch (Exception ex) {
            SysLog.add(ex, "TRIPS.getDiagStrings");
        }
        return ret;
    }

    @Override
    public boolean isActive() {
        return m_active;
    }

    @Override
    public void setActive(boolean value) {
        m_active = value;
    }

    /**
     * @return 0 check the last record, 1 every record, n >= 3 n evenly spaced records of a burst
     */
    public int checkFullAVLBurst() {
        return m_checkFullAVLBurst;
    }

    /**
     * @return minutes after the last inspection start during which stops are checked
     */
    public int getTimeAfterPostInspection() {
        return m_timeAfterPostInspection;
    }
}

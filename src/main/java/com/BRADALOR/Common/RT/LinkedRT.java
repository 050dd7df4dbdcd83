package com.BRADALOR.Common.RT;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/**
 * Tracks the RT linked to this unit, the tractor name looked up for it, and cached detail info
 * that stays valid only while the address is unchanged.
 */
public class LinkedRT {
    //
    // FIELDS
    //

    private String m_linkedRTAddr = "";
    private String m_linkedTractorName = "";
    private boolean m_infoAvailable = false;
    private RTDetInfo m_info = null;
    private boolean m_shellLockedRT = false;

    //
    // CONSTRUCTOR
    //
    public LinkedRT() {
    }
    //

    /**
     * This is compared against the existing address - when it differs, the
     * info is marked as NOT available.
     *
     * @param value
     */
    public void setRTAddress(String value) {
        String rtaddr = "";
        String tractorName = "";
        // An empty or null address clears both names and drops any cached info.
        if (StrUtils.isEmpty(value)) {
            rtaddr = "";
            tractorName = "";
            this.m_infoAvailable = false;
            this.m_info = null;
        } else {
            rtaddr = value;
            tractorName = Fleet.getInstance().getTractorName(value);
        }

        // A changed tractor name alone updates the name but keeps the cached info; only an address
        // change drops it.
        if ((!this.m_linkedRTAddr.equals(rtaddr)) || (!this.m_linkedTractorName.equals(tractorName))) {

            //if the address changed, the details should be reset
            if (!this.m_linkedRTAddr.equals(rtaddr)) {
                this.m_infoAvailable = false;
                this.m_info = null;
            }
            this.m_linkedRTAddr = rtaddr;
            this.m_linkedTractorName = tractorName;
        }
    }

    /**
     * @return the linkedRTAddr
     */
    public String getRTAddress() {
        return StrUtils.notNullStr(this.m_linkedRTAddr);
    }

    public boolean hasLinkedRT() {
        return StrUtils.hasContent(this.m_linkedRTAddr);
    }

    /**
     * @param value the linkedTractorName to set
     */
    private void setTractorName(String value) {
        // Null is stored as empty so the equals checks in setRTAddress never see a null.
        this.m_linkedTractorName = StrUtils.notNullStr(value);
    }

    /**
     * @return the linkedTractorName
     */
    public String getTractorName() {
        return m_linkedTractorName;
    }

    /**
     * @return the TRUE/FALSE shellLockedRT
     */
    public boolean isRTLockedInShell() {
        return this.m_shellLockedRT;
    }

    /**
     * @param value the FALSE/TRUE shellLockedRT to set
     */
    public void setRTLockedInShell(boolean value) {
        this.m_shellLockedRT = value;
    }

    public String toInitString() {
        StringBuffer str = new StringBuffer();

        StrUtils.appendParameter(str, "rt", this.getRTAddress());
        StrUtils.appendParameter(str, "trc", this.getTractorName());
        StrUtils.appendParameter(str, "shlck", this.isRTLockedInShell());

        return str.toString();
    }

    public boolean fromInitStrings(String line) {
        boolean ret = false;

        try {
            // The address is set first because setRTAddress looks up the tractor name; the stored
            // "trc" value then overwrites that lookup.
            this.setRTAddress(StrUtils.getParseValue(line, "rt", ""));
            this.setTractorName(StrUtils.getParseValue(line, "trc", ""));
            this.setRTLockedInShell(StrUtils.getParseValue(line, "shlck", false));
            // The result is true only when every value was restored without error.
            ret = true;
        } catch (Exception ex) {
            SysLog.add(ex, "LinkedRT fromInitStrings()");
        }

        return ret;
    }

    /**
     * @return the infoAvailable
     */
    public boolean isInfoAvailable() {
        // Both the flag and a non-null object are required, so either reset path makes this false.
        return this.m_infoAvailable && this.m_info != null;
    }

    /**
     * @return the info
     */
    public RTDetInfo getInfo() {
        return this.m_info;
    }

    /**
     * @param value the info to set
     */
    public void setInfo(RTDetInfo value) {
        this.m_info = value;
        // Info whose source is empty counts as not available, though it is still stored.
        this.m_infoAvailable = (this.m_info != null) && (StrUtils.hasContent(this.m_info.getSource()));
    }

    /**
     * Call to reset info -- info becomes invalid AND stored info gets cleared
     * out
     */
    public void resetInfo() {
        this.m_infoAvailable = false;
        this.m_info = null;

    }
}

/*
 * A rule-set change event holding the new and the old rule id. toString writes rule and old after
 * the base fields, and fromString reads them back, using -1 for either key that is missing.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;

/**
 * HOS Rules Event
 * The driver switched to another HOS rule set.
 * Contains:
 *      rule: id of the new rule set
 *      old:  id of the rule set used before
 */
public class MEvHOSRules extends MobileEvent {
    private int m_newRuleID;
    private int m_oldRuleID;

    /**
     * Constructors
     */
    public MEvHOSRules(DTDateTime dt, String driverID, int newRuleID, int oldRuleID) {
        super(dt, driverID);
        setEventType(MobileEventType.HOSRules);
        m_newRuleID = newRuleID;
        m_oldRuleID = oldRuleID;
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString. A body
     * without a rule gives -1, which EventsLog ignores.
     */
    public MEvHOSRules(DTDateTime dt, String body, byte syntaxVsn) {
        this(dt, "", -1, -1);
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        return "RU";
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "rule", m_newRuleID);
        // The old id is written next to the new one, so the change can be read from the event
        // alone.
        StrUtils.appendParameter(sb, "old", m_oldRuleID);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        m_newRuleID = StrUtils.getParseValue(sStr, "rule", -1);
        m_oldRuleID = StrUtils.getParseValue(sStr, "old", -1);
    }

    /**
     * As in the other events, the full string is the base full string, then a ';', then this
     * toString.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Getters
     */
    public int getNewRuleID() { return m_newRuleID; }
}

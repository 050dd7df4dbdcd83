/*
 * Keeps a list of hours-of-service rules keyed by rule ID, built up one configuration line at a
 * time. Each initialize() parses a line into a HOSRule and either replaces the rule with the same
 * ID in its place or appends it, so the list keeps the order in which IDs first arrived.
 * setDefaults() empties the list but leaves the active flag alone. All list access is synchronized
 * on the instance, and getRules() hands out a copy so callers can iterate while new lines arrive.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The hours-of-service rule sets sent by the server, one module=HOS_RULE line per rule.
 * Unlike the other modules, each initialize() call adds (or replaces, by rule ID) one rule;
 * setDefaults() empties the set. toInitString() gives one line per rule, joined by '\n'.
 */
public class ModHOSRules implements iModuleConfig {

    private static final String MODULE_PREFIX = "module=HOS_RULE;";

    /**
     * Not touched by setDefaults(); only setActive() changes it.
     */
    private boolean m_active = true;
    private final Vector<HOSRule> m_rules = new Vector<HOSRule>();

    public ModHOSRules() {
        super();
        setDefaults();
    }

    @Override
    public synchronized void setDefaults() {
        m_rules.removeAllElements();
    }

    /**
     * Adds the rule of one HOS_RULE line; a rule with the same ID is replaced.
     */
    @Override
    public synchronized void initialize(String line) {
        // Empty lines are ignored; they do not clear the set.
        if (StrUtils.isEmpty(line))
            return;
        HOSRule rule = new HOSRule(line);
        // Linear search by ID. Replacing in place keeps the rule's position, so a resent rule does
        // not move to the end.
        for (int i = 0; i < m_rules.size(); i++) {
            if (m_rules.elementAt(i).getRuleId() == rule.getRuleId()) {
                m_rules.setElementAt(rule, i);
                return;
            }
        }
        m_rules.addElement(rule);
    }

    @Override
    public synchronized String toInitString() {
        StringBuffer sb = new StringBuffer();
        Enumeration<HOSRule> e = m_rules.elements();
        while (e.hasMoreElements()) {
            // The newline goes before every line but the first, so there is no trailing newline.
            // With no rules the result is "".
            if (sb.length() > 0)
                sb.append('\n');
            // Each line is this prefix followed by the rule's own toString().
            sb.append(MODULE_PREFIX);
            sb.append(e.nextElement().toString());
        }
        return sb.toString();
    }

    @Override
    public synchronized Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();
        try {
            ConfigUtils.AddDiagString(ret, null, "Active", isActive());
            ConfigUtils.AddDiagString(ret, null, "Number of rules", getNumberOfRules());
            Enumeration<HOSRule> e = m_rules.elements();
            while (e.hasMoreElements()) {
                // Example: with two rules the list holds the Active and Number of rules lines,
                // then "-" and the first rule's lines, then "-" and the second rule's lines.
                ret.addElement("-");
                StrUtils.addToVector(ret, e.nextElement().getDiagStrings());
            }
        } catch (Exception ex) {
            // On an exception the lines built so far are still returned.
            SysLog.add(ex, "HOSRules.getDiagStrings");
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
     * @param ruleId int
     * @return the rule with this ID, null if there is none
     */
    public synchronized HOSRule getRule(int ruleId) {
        Enumeration<HOSRule> e = m_rules.elements();
        while (e.hasMoreElements()) {
            HOSRule rule = e.nextElement();
            if (rule.getRuleId() == ruleId)
                return rule;
        }
        return null;
    }

    /** A copy of the rule list, in the order the server sent it. */
    public synchronized Vector<HOSRule> getRules() {
        // The vector is new, but the HOSRule objects in it are shared with this module.
        return new Vector<HOSRule>(m_rules);
    }

    public synchronized int getNumberOfRules() {
        return m_rules.size();
    }
}

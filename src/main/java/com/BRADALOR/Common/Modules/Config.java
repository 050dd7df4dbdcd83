/*
 * Singleton holding one configuration object per module, fed by server lines. initialize resets
 * and deactivates every module, then sends each line to the module named by its module= key and
 * activates that module. toInitStrings writes the active modules back as lines that initialize
 * accepts, so a configuration can be saved and restored. The public methods are synchronized on
 * the instance, so a reset never interleaves with a save or a diagnostics dump.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The configuration of all modules, as received from the server in MODULES replies (one
 * "module=KEY;..." line per module, one HOS_RULE line per rule). Each public field is the
 * configuration of one module; a module is active when its line was part of the configuration.
 */
public class Config {

    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static Config m_instance = null;

    /**
     * Final fields: the module objects live as long as the instance and are reconfigured in place,
     * never replaced.
     */
    public final ModShell Shell = new ModShell();
    public final ModRealTime RealTime = new ModRealTime();
    public final ModAccessPoint AccessPoint = new ModAccessPoint();
    public final ModKeypad Keypad = new ModKeypad();
    public final ModHOS HOS = new ModHOS();
    public final ModTripSchedule TripSchedule = new ModTripSchedule();
    public final ModSMS SMS = new ModSMS();
    public final ModHOSRules HOSRules = new ModHOSRules();
    public final ModCRemarks CRemarks = new ModCRemarks();

    private Config() {
        super();
    }

    /**
     * Synchronized so two threads calling it first at the same time get the same instance.
     */
    public static synchronized Config getInstance() {
        if (m_instance == null)
            m_instance = new Config();
        return m_instance;
    }

    /**
     * The module of a key (TPMGlobals.MOD_*), null for keys this application does not know.
     */
    private iModuleConfig getModule(String key) {
        // The keys are compared exactly; initialize trims and upper-cases the key first, so a
        // constant that is not upper case would never match a line.
        if (TPMGlobals.MOD_SHELL.equals(key))   return Shell;
        if (TPMGlobals.MOD_RT.equals(key))      return RealTime;
        if (TPMGlobals.MOD_AP.equals(key))      return AccessPoint;
        if (TPMGlobals.MOD_KEYPAD.equals(key))  return Keypad;
        if (TPMGlobals.MOD_HOS.equals(key))     return HOS;
        if (TPMGlobals.MOD_TRIPS.equals(key))   return TripSchedule;
        if (TPMGlobals.MOD_SMS.equals(key))     return SMS;
        if (TPMGlobals.MOD_HOSRULE.equals(key)) return HOSRules;
        if (TPMGlobals.MOD_CREM.equals(key))    return CRemarks;
        return null;
    }

    /** Every module, in the order of the fields. */
    private iModuleConfig[] getModules() {
        // initialize, setDefaults and toInitStrings all work from this array; a new module has to
        // be added here, to getModule and to the keys in getDiagStrings.
        return new iModuleConfig[] { Shell, RealTime, AccessPoint, Keypad, HOS, TripSchedule, SMS, HOSRules, CRemarks };
    }

    /**
     * Applies a whole configuration: every module is reset and made inactive, then each line is
     * given to the module named by its module= key, which becomes active. Lines of unknown
     * modules are ignored.
     *
     * @param configLines Vector of "module=KEY;key=value;..." lines
     */
    public synchronized void initialize(Vector<String> configLines) {
        iModuleConfig[] modules = getModules();
        // Resetting first means a module missing from the new configuration ends up at its
        // defaults and inactive instead of keeping its previous values.
        for (int i = 0; i < modules.length; i++) {
            modules[i].setDefaults();
            modules[i].setActive(false);
        }

        // A null vector leaves every module reset and inactive.
        if (configLines == null)
            return;

        Enumeration<String> e = configLines.elements();
        while (e.hasMoreElements()) {
            String line = e.nextElement();
            try {
                // For example, "module= keypad ;x=1" gives the key "KEYPAD"; a line without
                // module= gives an empty key, which getModule maps to null.
                String key = StrUtils.getValueStartingWith(line, "module=", ";", "").trim().toUpperCase();
                iModuleConfig module = getModule(key);
                if (module != null) {
                    // A module named on several lines gets each of them in order, as the HOS_RULE
                    // module does with one line per rule.
                    module.initialize(line);
                    module.setActive(true);
                }
            } catch (Exception ex) {
                // A failing line is logged and skipped so the rest still apply; if
                // module.initialize threw, that line does not activate its module.
                SysLog.add(ex, "Config.initialize");
            }
        }
    }

    /**
     * Resets every module to its defaults (their active flags stay as they are).
     */
    public synchronized void setDefaults() {
        iModuleConfig[] modules = getModules();
        for (int i = 0; i < modules.length; i++)
            modules[i].setDefaults();
    }

    /**
     * The configuration lines of the active modules, which initialize() reads back.
     *
     * @return Vector of String
     */
    public synchronized Vector<String> toInitStrings() {
        Vector<String> ret = new Vector<String>();
        iModuleConfig[] modules = getModules();
        for (int i = 0; i < modules.length; i++) {
            // Inactive modules are left out, so reloading the lines leaves them inactive again.
            if (!modules[i].isActive())
                continue;
            // A module may write several lines joined by '\n' (one per rule for HOS_RULE), and
            // empty pieces are dropped so they are never read back as lines.
            String lines[] = StrUtils.split(modules[i].toInitString(), '\n');
            for (int j = 0; j < lines.length; j++) {
                if (StrUtils.hasContent(lines[j]))
                    ret.addElement(lines[j]);
            }
        }
        return ret;
    }

    /**
     * The diagnostics of every module, each under a "[KEY]" header.
     *
     * @return Vector of String
     */
    public synchronized Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();
        String[] keys = { TPMGlobals.MOD_SHELL, TPMGlobals.MOD_RT, TPMGlobals.MOD_AP, TPMGlobals.MOD_KEYPAD,
                TPMGlobals.MOD_HOS, TPMGlobals.MOD_TRIPS, TPMGlobals.MOD_SMS, TPMGlobals.MOD_HOSRULE, TPMGlobals.MOD_CREM };
        for (int i = 0; i < keys.length; i++) {
            try {
                // The header goes in before the lookup, so a module whose diagnostics throw still
                // shows its "[KEY]" line; every key listed here is mapped by getModule.
                ret.addElement("[" + keys[i] + "]");
                StrUtils.addToVector(ret, getModule(keys[i]).getDiagStrings());
            } catch (Exception ex) {
                SysLog.add(ex, "Config.getDiagStrings");
            }
        }
        return ret;
    }
}

/*
 * Keeps the login state: login date, driver ID, driver name and a list of module configuration
 * strings. The state is stored as keyword-prefixed text lines in the LOGIN_FILE record store.
 * save() writes one line per value, and load() clears the object and rebuilds it from those lines.
 * remove() deletes the stored file without touching any in-memory instance.
 */
package com.BRADALOR.Shell;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

public class LoginData {
    /**
     * Line prefixes for the storage format; a saved line looks like "did=" followed by the value.
     */
    private static final String KWD_DATE = "date=";
    private static final String KWD_DID = "did=";
    private static final String KWD_DNAME = "dname=";
    private static final String KWD_MODCFG = "modcfg=";
    public static final String LOGIN_FILE = "tpMobile.login";
    
    public LoginData() {
        clear();
    }
    /**
     * Unlike load(), this constructor stores the ID and name without trimming, and it copies the
     * module strings into the object's own list.
     */
    public LoginData(DTDateTime loginDate, String driverID, String driverName, Vector<String> modules) {
        clear();
        m_loginDate = loginDate;
        m_driverID = driverID;
        m_driverName = driverName;
        if (modules != null) {
            Enumeration<String> e = modules.elements();
            while (e.hasMoreElements()) {
                String text = e.nextElement();
                m_modulesConfig.addElement(text);
            }
        }
    }

    /**
     * The existing module list is emptied in place rather than replaced, so a list reference
     * already returned by getModulesConfig sees the change.
     */
    public void clear() {
        m_loginDate = null;
        m_driverID = "";
        m_driverName = "";
        if (m_modulesConfig != null) {
            m_modulesConfig.removeAllElements();
        } else {
            m_modulesConfig = new Vector<String>();
        }
    }
    
    public DTDateTime getLoginDate() {
        return m_loginDate;
    }
    private void setLoginDate(DTDateTime value) {
        m_loginDate = value;
    }
    
    public String getDriverID() {
        return m_driverID;
    }
    private void setDriverID(String value) {
        // Only load() uses these private setters, so only values read from storage are trimmed.
        m_driverID = value.trim();
    }
    
    public String getDriverName() {
        return m_driverName;
    }
    private void setDriverName(String value) {
        m_driverName = value.trim();
    }
    
    public Vector<String> getModulesConfig() {
        return m_modulesConfig;
    }
    
    /** 
     * Load data from storage
     *
     */
    public void load() {
        // Clearing first means any value missing from the file ends up empty (or null for the
        // date) instead of keeping its previous value.
        clear();
        Vector<String> lines = RecStoreUtils.readTextStorage(LOGIN_FILE);
        Enumeration<String> e = lines.elements();
        while (e.hasMoreElements()) {
            String text = e.nextElement();
            if (text.startsWith(KWD_DATE)) {
                // The prefix is cut off by taking the rightmost length-minus-prefix characters;
                // for "did=42" that is 6 - 4 = 2 characters, giving "42".
                setLoginDate(new DTDateTime(StrUtils.right(text, text.length() - KWD_DATE.length())));
            } else if (text.startsWith(KWD_DID)) {
                setDriverID(StrUtils.right(text, text.length() - KWD_DID.length()));
            } else if (text.startsWith(KWD_DNAME)) {
                setDriverName(StrUtils.right(text, text.length() - KWD_DNAME.length()));
            } else if (text.startsWith(KWD_MODCFG)) {
                // Each modcfg line adds one module, in file order. A repeated date, did or dname
                // line overwrites the earlier one, and lines with no known prefix are ignored.
                m_modulesConfig.addElement(StrUtils.right(text, text.length() - KWD_MODCFG.length()));
            }
        }
    }
    
    /** 
     * Save data
     *
     */
    public void save() {
        Vector<String> lines = new Vector<String>();
        try {
            // A null date produces no date line, so a later load() leaves the date null.
            if (getLoginDate() != null) {
                lines.addElement(KWD_DATE + getLoginDate().toUniversalString());
            }
            lines.addElement(KWD_DID + getDriverID());
            lines.addElement(KWD_DNAME + getDriverName());
            Enumeration<String> e = m_modulesConfig.elements();
            while (e.hasMoreElements()) {
                String text = e.nextElement();
                lines.addElement(KWD_MODCFG + text);
            }
        } catch (Exception ex) {
            SysLog.add(ex, "LoginData.save");
        }
        // The write runs even after a logged exception, storing whichever lines were built before
        // it.
        RecStoreUtils.writeTextStorage(LOGIN_FILE, lines);
    }

    public static void remove() {
        RecStoreUtils.deleteRecordstore(LOGIN_FILE);
    }
    
    //Variables ----------------------------------------------------------------------------------
    private DTDateTime m_loginDate;
    private String m_driverID;
    private String m_driverName;
    private Vector<String> m_modulesConfig;
}

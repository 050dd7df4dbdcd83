/*
 * Keeps static, process-wide lists of destination URLs for generic HTTP sends, POST file uploads
 * and UDP live points. Each list is paired with a current index that callers read through getters
 * and move with setters or the useNext methods. initialize must run before most other methods,
 * because it builds the vectors they read without a null check. The index rules clamp a bad index
 * to 0 or wrap it round-robin. getSendUrl switches to a separate debug URL while HTTP debugging is
 * on. The sender name and key, device-specific URL extras and a fixed web service URL are stored
 * alongside, and getDiagStrings dumps the whole state for display.
 */
package com.BRADALOR.Lib.Http;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Random;
import java.util.Vector;

/**
 * Manages the settings for the server to report to:<br/>
 *     - HTTP address to send data to<br/>
 *     - AP Web service address to send real time points<br/>
 *     - UDP data send port<br/>
 *     - "who" string - used when communicating with the AP server<br/>
 * Keep all the values of these here in one place!
 * 
 */
public class HttpSettings {
    private HttpSettings() {
        initialize("");
    }

    /**
     * Sets the sender name and rebuilds all three URL lists from the built-in constants. Any URLs
     * added at run time are therefore dropped, and the send index is picked afresh.
     */
    public static void initialize(String sender) {
        HttpSettings.setSenderName(sender);
        HttpSettings.initializeHttp();
        HttpSettings.initializePost();
        HttpSettings.initializeUDP();
    }

    /**
     * Writes a count line, one line per URL and an in-use line for each list, marking the current
     * index with "*". For example, index 1 in use gives "HTTP *1:" followed by its URL. Any
     * exception, such as a list that initialize has not built yet, is logged, and the lines
     * gathered so far are still returned.
     */
    public static Vector<String> getDiagStrings() {
        Vector<String> ret = new Vector<String>();

        try {
            ret.addElement(" ");

            String marker;
            String item;

            ret.addElement("HTTP addresses: " + m_sendURLs.size());
            for (int i = 0; i < m_sendURLs.size(); i++) {
                item = m_sendURLs.elementAt(i);
                marker = i == m_currentURLIndex ? "*" : "";
                ret.addElement("HTTP "+ marker + i + ":" + item);
            }
            ret.addElement("HTTP in use: " + m_currentURLIndex);

            ret.addElement(" ");
            ret.addElement("POST addresses: " + m_postURLs.size());
            for (int i = 0; i < m_postURLs.size(); i++) {
                item = m_postURLs.elementAt(i);
                marker = i == m_currentPostIndex ? "*" : "";
                ret.addElement("POST "+ marker + i + ":" + item);
            }
            ret.addElement("POST in use: " + m_currentPostIndex);

            ret.addElement(" ");
            ret.addElement("UDP addresses: " + m_udpURLs.size());
            for (int i = 0; i < m_udpURLs.size(); i++) {
                item = m_udpURLs.elementAt(i);
                marker = i == m_currentUDPIndex ? "*" : "";
                ret.addElement("UDP "+ marker + i + ":" + item);
            }
            ret.addElement("UDP in use: " + m_currentUDPIndex);

            // Some devices require extra parameters in the URL...
            ret.addElement("Device URL extras: " + HttpSettings.getDeviceSpecificURLParameters());

        } catch (Exception ex) {
            SysLog.add(ex, "HttpSettings.getDiagStrings");
        }

        return ret;
    }
    
    /*****************************************************************
     * HTTP sending settings - where we send generic files to
     *****************************************************************/
    private static final String SENDURL_IP1 = "";
    private static final String SENDURL_IP2 = "";
    private static final String SENDURL_DNS1 = "http://mobile.fleetmessaging.example/RealtimeMessaging";
    private static final String SENDURL_DNS2 = "http://mobile2.fleetmessaging.example/RealtimeMessaging";

    /**
     * Ordered send destinations; m_currentURLIndex selects the one getSendUrl returns.
     */
    private static Vector<String> m_sendURLs;
    private static int m_currentURLIndex = -1;
    
    public static void initializeHttp() {
        // Prepare the list of URLs to send stuff to
        m_sendURLs = new Vector<String>(4);
        if (StrUtils.hasContent(SENDURL_IP1)) {
            m_sendURLs.addElement(SENDURL_IP1);
        }
        if (StrUtils.hasContent(SENDURL_IP2)) {
            m_sendURLs.addElement(SENDURL_IP2);
        }
        if (StrUtils.hasContent(SENDURL_DNS1)) {
            m_sendURLs.addElement(SENDURL_DNS1);
        }
        if (StrUtils.hasContent(SENDURL_DNS2)) {
            m_sendURLs.addElement(SENDURL_DNS2);
        }

        Random rgen = new Random();
        // The starting index is 0 or 1 at random. If the list holds only one URL, validateSendURL
        // pulls 1 back to 0.
        m_currentURLIndex = rgen.nextInt(2);
        validateSendURL();
    }

    public static void addSendUrls(String list) {
        addOrRemoveSendUrl(list, true);
    }

    public static void removeSendUrls(String list) {
        addOrRemoveSendUrl(list, false);
    }

    private static void addOrRemoveSendUrl(String list, boolean adding) {
        if (StrUtils.isEmpty(list)) {
            return;
        }

        String[] items = StrUtils.split(list, ',');
        String item = "";
        for (int i = 0; i < items.length; i++) {
            item = items[i];
            if (!StrUtils.isEmpty(item)) {
                if (item.indexOf("://") < 0) {
                    item = "http://" + item;
                }

                int existingIndex = urlExists(item);
                if (adding) {
                    if (existingIndex < 0) {
                        m_sendURLs.addElement(item);
                    }
                } else {
                    if (existingIndex >= 0) {
                        m_sendURLs.removeElementAt(existingIndex);
                    }
                }
            }
        }
        // A removal can leave the index past the end, for example index 2 after deleting one of
        // three URLs, so the index is reset to 0 here.
        HttpSettings.validateSendURL();
    }
    
    /**
     * With debugging on, the debug URL is returned and the list is not read. Otherwise the index
     * is validated first. If the list is empty, elementAt(0) throws, the exception is logged, and
     * the first DNS constant is returned instead.
     */
    public static String getSendUrl() {
        String ret = HttpSettings.SENDURL_DNS1;
        if (HttpSettings.isHttpDebuggingOn()) {
            ret = m_sendUrl_Debug;
        } else {
            HttpSettings.validateSendURL();
            try{
                ret = m_sendURLs.elementAt(m_currentURLIndex);
            }catch(Exception ex){
                SysLog.add(ex, "getSendUrl");
            }
        }
        return ret;
    }
    
    /**
     * Gives the index of the first case-insensitive match, or -1 when nothing matches.
     */
    private static int urlExists(String url) {
        int foundIndex = -1;

        int count = m_sendURLs.size();
        String item;
        for (int i = 0; i < count; i++) {
            item = m_sendURLs.elementAt(i);
            if (item.equalsIgnoreCase(url)) {
                foundIndex = i;
                break;
            }
        }

        return foundIndex;
    }

    /**
     * An out-of-range index gives an empty string rather than an exception.
     */
    public static String getSendUrlAt(int index) {
        String ret = "";
        if (index < 0 || index >= m_sendURLs.size()) {
            return ret;
        } else {
            try {
                ret = m_sendURLs.elementAt(index);
            } catch (Exception ex) {
                SysLog.add(ex, "getSendUrlAt");
            }
            return ret;
        }
    }
    
    public static int getSendUrlIndex() {
        return HttpSettings.m_currentURLIndex;
    }

    public static int getSendUrlCount() {
        return m_sendURLs.size();
    }

    /**
     * Any out-of-range value becomes 0; for example, 7 with four URLs becomes 0.
     */
    public static void setSendUrlIndex(int index) {
        HttpSettings.m_currentURLIndex = index;
        HttpSettings.validateSendURL();
    }

    /**
     * Moves round-robin without calling validateSendURL. With four URLs, index 3 moves to 0,
     * because the wrap resets the index once it reaches the list size.
     */
    public static void useNextSendURL() {
        HttpSettings.m_currentURLIndex++;
        if (HttpSettings.m_currentURLIndex >= m_sendURLs.size()) {
            HttpSettings.m_currentURLIndex = 0;
        }
    }

    /**
     * An empty list still yields 0, which getSendUrl copes with through its catch.
     */
    private static void validateSendURL() {
        if (HttpSettings.m_currentURLIndex < 0 || HttpSettings.m_currentURLIndex >= m_sendURLs.size()) {
            HttpSettings.m_currentURLIndex = 0;
        }
    }

    /**
     * Joins the list with commas, the same form that addSendUrls and removeSendUrls accept.
     */
    public static String getSendUrls() {
        return StrUtils.merge(m_sendURLs, ",");
    }


    /*****************************************************************
     * HTTP POST sending settings - where we send files suited for
     * sending using POST.
     ******************************************************************/
    private static final String POSTURL_IP1 = "";
    private static final String POSTURL_DNS1 = "http://base.fleetcenter.example/FileUpload";
    private static Vector<String> m_postURLs;
    private static int m_currentPostIndex = -1;

    /**
     * Rebuilds the POST list from the constants and starts at the first entry instead of a random
     * one.
     */
    private static void initializePost() {
        m_postURLs = new Vector<String>(2);
        if (StrUtils.hasContent(POSTURL_IP1)) {
            m_postURLs.addElement(POSTURL_IP1);
        }
        m_postURLs.addElement(POSTURL_DNS1);
        m_currentPostIndex = 0;
    }

    private static void validatePostIndex() {
        if (m_currentPostIndex < 0 || m_currentPostIndex >= m_postURLs.size()) {
            m_currentPostIndex = 0;
        }
    }

    /**
     * An empty list gives an empty string. Otherwise an index that has drifted out of range is
     * clamped to 0 before the read.
     */
    public static String getPostURL() {
        if (m_postURLs.size() == 0) {
            return "";
        } else {
            validatePostIndex();
            return m_postURLs.elementAt(m_currentPostIndex);
        }
    }

    public static void setPostURLs(String postURLs) {
        if (m_postURLs == null) {
            HttpSettings.initializePost();
        }
        if (StrUtils.hasContent(postURLs)) {
            m_postURLs.removeAllElements();

            String[] items = StrUtils.split(postURLs, ',');
            String item;
            for (int i = 0; i < items.length; i++) {
                item = items[i].trim();
                if (StrUtils.hasContent(item)) {
                    if (item.indexOf("://") < 0) {
                        item = "http://" + item;
                    }
                    m_postURLs.addElement(item);
                }
            }
        }

        m_currentPostIndex = m_postURLs.size() > 0 ? 0 : -1;
    }

    public static String getPostUrlAt(int index) {
        String ret = "";
        if (index < 0 || index >= m_postURLs.size()) {
            return ret;
        } else {
            try {
                ret = m_postURLs.elementAt(index);
            } catch (Exception ex) {
                SysLog.add(ex, "getPostUrlAt");
            }
            return ret;
        }
    }

    public static int getPostUrlCount() {
        return m_postURLs.size();
    }

    /**
     * Moves round-robin to the next POST URL. It returns true only when more than one URL exists;
     * with a single URL the index stays at 0 and the result is false.
     */
    public static boolean useNextPostUrl() {
        if (m_postURLs == null) {
            HttpSettings.initializePost();
        }
        m_currentPostIndex++;
        if (m_currentPostIndex >= m_postURLs.size()) {
            m_currentPostIndex = 0;
        }
        return m_postURLs.size() > 1;
    }


    /*****************************************************************
     * Settings for the web service we send live points to.
     ******************************************************************/
    private static final String APWebService_IP1 = "";
    private static final String APWebService_DNS1 = "http://base.fleetcenter.example/Process/RealtimeCollector.asmx";
    
    public static String getPointsCollectorWebServiceURL() {
        return APWebService_DNS1;
    }

    /*****************************************************************
     * UDP sending settings - where we send live points to.
     ******************************************************************/
    private static Vector<String> m_udpURLs;
    /**
     * Stays -1 until setUdpUrls stores at least one URL, so getUdpUrl answers with an empty string
     * until then.
     */
    private static int m_currentUDPIndex = -1;

    /**
     * Starts an empty list and leaves the index untouched, because UDP URLs arrive only through
     * setUdpUrls.
     */
    private static void initializeUDP() {
        m_udpURLs = new Vector<String>(2);
    }

    /**
     * Always clears the list first, so null or blank input removes every UDP URL and sets the
     * index to -1. Split items are stored as returned, with no trim or scheme prefix applied here.
     * The index restarts at 0 when any items remain.
     */
    public static void setUdpUrls(String udpURLs) {
        if (m_udpURLs == null) {
            HttpSettings.initializeUDP();
        }
        m_udpURLs.removeAllElements();

        if (StrUtils.hasContent(udpURLs)) {
            String[] items = StrUtils.split(udpURLs, ',');
            for (int i = 0; i < items.length; i++) {
                m_udpURLs.addElement(items[i]);
            }
        }

        m_currentUDPIndex = m_udpURLs.size() > 0 ? 0 : -1;
    }

    /**
     * A missing list or an out-of-range index gives an empty string, and the index is not
     * corrected here.
     */
    public static String getUdpUrl() {
        String ret = "";

        if (m_udpURLs == null) {
            ret = "";
        } else if (m_currentUDPIndex < 0 || m_currentUDPIndex >= m_udpURLs.size()) {
            ret = "";
        } else {
            ret = m_udpURLs.elementAt(m_currentUDPIndex);
        }

        return ret;
    }

    public static String getUdpUrlAt(int index) {
        String ret = "";
        if (index < 0 || index >= m_udpURLs.size()) {
            return ret;
        } else {
            try {
                ret = m_udpURLs.elementAt(index);
            } catch (Exception ex) {
                SysLog.add(ex, "getUdpUrlAt");
            }
            return ret;
        }
    }

    public static int getUdpUrlCount() {
        return m_udpURLs.size();
    }

    /**
     * Follows the same round-robin rule as useNextPostUrl. On an empty list the index lands on 0,
     * which getUdpUrl still treats as out of range.
     */
    public static boolean useNextUdpUrl() {
        if (m_udpURLs == null) {
            HttpSettings.initializeUDP();
        }
        m_currentUDPIndex++;
        if (m_currentUDPIndex >= m_udpURLs.size()) {
            m_currentUDPIndex = 0;
        }
        return m_udpURLs.size() > 1;
    }

    /*****************************************************************
     * HTTP debugging - when on, traffic is sent to a separate
     * debug URL instead of the regular send URLs.
     ******************************************************************/
    private static boolean m_httpDebuggingOn = false;

    public static boolean isHttpDebuggingOn() {
        return m_httpDebuggingOn;
    }

    public static void setHttpDebuggingOn(boolean value) {
        m_httpDebuggingOn = value;
    }

    /**
     * getSendUrl returns this value in place of the send list while m_httpDebuggingOn is true.
     */
    private static String m_sendUrl_Debug = "http://203.0.113.46/RealtimeMessaging";

    public static String getSendDebugUrl() {
        return m_sendUrl_Debug;
    }

    public static void setSendDebugUrl(String value) {
        m_sendUrl_Debug = value;
    }

    /*****************************************************************
     * Sending name/ID
     ******************************************************************/
    private static String m_senderName;

    public static String getSenderName() {
        return m_senderName;
    }

    public static void setSenderName(String value) {
        m_senderName = value;
    }

    private static int m_senderKey = 0;
    public static int getSenderKey() {
        return m_senderKey;
    }

    public static void setSenderKey(int value) {
        m_senderKey = value;
    }

    /*****************************************************************
     * Some devices seem to require some extra HTTP parameters...
     ******************************************************************/
    private static String m_deviceSpecificParameters = "";
    public static String getDeviceSpecificURLParameters() {
        return m_deviceSpecificParameters;
    }

    public static void setDeviceSpecificURLParameters(String value) {
        m_deviceSpecificParameters = value;
    }

}

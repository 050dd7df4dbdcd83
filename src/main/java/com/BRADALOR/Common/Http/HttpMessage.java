/*
 * Keeps the application name, version and module name as static state, read back by the getters
 * and set by initialize and setModName. It also builds outgoing MobileMessages. The message type,
 * source and checksum fields are fixed here, while the caller supplies the service, code, format
 * version, time stamp and body. The phone ID is read from BTConfig on every call, so a changed ID
 * affects only messages built after the change.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;

/**
 * Static factory of outgoing protocol messages. Holds the application name, version and module
 * name that the PING reports, and stamps every message with the phone ID as its source.
 */
public class HttpMessage {

    /** Type of every message sent by the device; replies come back as RSP. */
    private static final String MSG_TYPE_EVENT = "EVT";
    /** Source prefix of the device (replies carry 13-0). */
    private static final String SOURCE_PREFIX = "12-";
    /** The device never computes a checksum. */
    private static final String NO_CRC = "0";

    private static String m_appName = "";
    private static String m_appVersion = "";
    private static String m_modName = "";

    /**
     * Called once at start-up by the launching activity.
     *
     * @param appName String
     * @param appVersion String
     */
    public static void initialize(String appName, String appVersion) {
        // Null arguments become empty strings, so the getters never return null.
        m_appName = (appName != null) ? appName : "";
        m_appVersion = (appVersion != null) ? appVersion : "";
    }

    public static String getAppName() {
        return m_appName;
    }

    public static String getAppVersion() {
        return m_appVersion;
    }

    public static void setModName(String value) {
        m_modName = (value != null) ? value : "";
    }

    public static String getModName() {
        return m_modName;
    }

    /**
     * Builds an outgoing message:
     * <code>EVT|vsn|12-phoneID|0|date|serviceID|msgCode|body</code>.
     *
     * @param serviceID int 102 real-time, 103 HOS
     * @param msgCode int
     * @param vsn int message format version
     * @param date DTDateTime GMT time stamp of the message
     * @param body String key=value;... payload
     * @return MobileMessage
     */
    public static MobileMessage buildMessage(int serviceID, int msgCode, int vsn, DTDateTime date, String body) {
        // For example, a phone ID of 5501 gives the source "12-5501". The date is passed on as
        // given; the MobileMessage constructor substitutes a new DTDateTime when it is null.
        String source = SOURCE_PREFIX + BTConfig.getPhoneID();
        return new MobileMessage(MSG_TYPE_EVENT, vsn, source, NO_CRC, date, serviceID, msgCode, body);
    }
}

/*
 * Dumps the current system log into an AP data file, stores it, optionally clears the log and,
 * when asked, posts the file straight away. The order matters: the file is stored before the log
 * is cleared and before the post, so neither clearing nor a failed post loses the entries. Only a
 * successful post removes the stored file. Every outcome, including exceptions, comes back as a
 * SysLogSendResults.
 */
package com.BRADALOR.Common;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Http.HttpPointsCollector;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;

/**
 * Sends the in-memory system log to the server: the log is written, one item per line, into an
 * AP data file of type 11, which is stored and then posted. A file that could not be posted stays
 * in the AP storage, so the regular AP upload sends it later.
 */
public class SysLogUtils {

    /** AP data file type of a system log dump. */
    public static final int FILE_TYPE_SYSLOG = 11;

    /**
     * @param sendNow boolean post the file at once; otherwise it is only stored for the AP upload
     * @param clearLog boolean clear the system log once its file is stored
     * @return SysLogSendResults
     */
    public static SysLogSendResults sendSysLog(boolean sendNow, boolean clearLog) {
        SysLogSendResults ret;
        try {
            StringBuffer sb = new StringBuffer(500);
            // The size is read once, so items added while the loop runs are not included.
            int cnt = SysLog.size();
            for (int i = 0; i < cnt; i++) {
                SysLogItem itm = SysLog.elementAt(i);
                sb.append(itm.toString());
                sb.append("\n");
            }

            // getBytes() with no charset uses the platform default encoding.
            byte[] bytes = sb.toString().getBytes();
            APDataFile file = new APDataFile(FILE_TYPE_SYSLOG, bytes, new DTDateTime());
            // If storing fails, the method returns before clearing, so the log stays in memory.
            if (!APDataStorage.add(file)) {
                return new SysLogSendResults(SysLogSendResults.RESULT_SAVE_FAILED, "");
            }

            if (clearLog)
                SysLog.clear();

            // Without sendNow, the stored file counts as sent and is left for the AP upload.
            if (!sendNow)
                return new SysLogSendResults(SysLogSendResults.RESULT_SENT, "");

            HttpPointsCollector pc = new HttpPointsCollector(null);
            int sendResult = pc.postData(file.getFileName(), file.getData(), BTConfig.getPhoneID(),
                    TPMGlobals.getNetworkConditionsProvider());
            if (sendResult == HttpPointsCollector.RESP_Success) {
                // The stored copy is deleted only after a successful post. On any other response
                // it stays in storage, and the response code goes into the message after "Send
                // error: ".
                APDataStorage.del(file.getFileName());
                ret = new SysLogSendResults(SysLogSendResults.RESULT_SENT, "");
            } else {
                ret = new SysLogSendResults(SysLogSendResults.RESULT_ERROR, "Send error: " + sendResult);
            }
        } catch (Exception ex) {
            // An exception after storing leaves the file in storage. The log has been cleared only
            // if clearLog was set and the clear had already run.
            SysLog.add(ex, "sendSysLog");
            ret = new SysLogSendResults(SysLogSendResults.RESULT_ERROR, "Send error: " + ex.getMessage());
        }
        return ret;
    }
}

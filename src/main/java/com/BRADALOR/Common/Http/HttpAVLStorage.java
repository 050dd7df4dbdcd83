/*
 * Sends queued AVL records through HttpTPMSend one at a time. A record is deleted and counted only
 * after its send returns 0. A failed send or an exception therefore leaves that record first in
 * the queue, and the next call starts again from it.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.SysLog;

/**
 * Uploads the queued AVL records to the server, oldest first. A record leaves the queue only
 * once the server has accepted it.
 */
public class HttpAVLStorage {

    /**
     * Sends the queue until it is empty or a send fails.
     *
     * @param results HttpTPMResults receives the results of the last send, may be null
     * @param demo boolean demo mode: nothing goes to the network
     * @return true if every queued record was sent
     */
    public static boolean uploadAVLStorage(HttpTPMResults results, boolean demo) {
        boolean ret = true;
        try {
            AVLData avl = AVLDataStorage.getFirstRecord();
            while (avl != null) {
                int code = HttpTPMSend.sendAVLRecord(results, avl, demo);
                // Any nonzero code ends the loop with the failing record still at the head of the
                // queue.
                if (code != 0) {
                    ret = false;
                    break;
                }
                // The delete follows the successful send and comes before the next read, so
                // getFirstRecord then returns the following record; reversing these steps would
                // resend or drop a record.
                AVLDataStorage.delFirstRecord();
                AVLDataStorage.incSentRecordsCount();
                avl = AVLDataStorage.getFirstRecord();
            }
        } catch (Exception ex) {
            SysLog.add(ex, "uploadAVLStorage");
            ret = false;
        }
        return ret;
    }
}

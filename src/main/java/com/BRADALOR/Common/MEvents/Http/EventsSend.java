package com.BRADALOR.Common.MEvents.Http;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/**
 * Events Send
 * These static functions provide a central location for HTTP operations
 **/
public class EventsSend {

    /**
     * Send event
     *
     * @param results              Returned HttpResults from send attempt
     * @param evt                  The event to send
     * @param allowExtraProcessing Additional flags that allow the server to
     *                             perform flag specific upload processing
     *                             NOTE: this parameter is simply passed to sendMobileMessage()
     * @return Response code
     */
    public static int sendEvent(HttpTPMResults results, MobileEvent evt, int allowExtraProcessing) {
        int ret = 0;
        if (evt != null) {
            // Events with an empty driver ID return 0, the same code as success, so callers move
            // them to sent without transmitting.
            if (!StrUtils.isEmpty(evt.getDriverID())) {
                // Stays -1 if sending throws, which the caller treats as an error and stops the
                // queue.
                ret = -1;
                try {
                    if (TPMGlobals.isDemo()) {
                        // In demo mode, just return an OK response
                        ret = 0;
                        if (results != null)
                            results.parseResponse("RSP|2|13-0|0|2008-08-28 19:53:46|103|20|resp=0");
                    } else {
                        HttpTPMResults r = HttpTPMSend.sendMobileMessage(buildEventMessage(evt),
                                                                            false, true, null,
                                                                            true, allowExtraProcessing,
                                                                            false);
                        // The server's response code is passed through unchanged; 0 means
                        // accepted.
                        ret = r.getResponseCode();
                        if (results != null) results.copyFrom(r);
                    }
                } catch (Exception ex) {
                    SysLog.add(ex, "sendEvent");
                }
            }
        }
        return ret;
    }

    /**
     * Build a mobile message for this type of event
     */
    private static MobileMessage buildEventMessage(MobileEvent evt) {
        // The payload is evt.toString(), which excludes the timestamp and event type; those travel
        // as separate message fields instead.
        return HttpMessage.buildMessage(103, evt.getEventType(), 1, evt.getTimestamp(), evt.toString());
    }

    /**
     * Send pending events in the background
     * @param allowExtraProcessing Additional flags that allow the server to
     *      perform flag specific upload processing
     */
    public static void backgroundSendPendingEvents(final int allowExtraProcessing) {
        try {
            // Sending runs on a new thread so the caller is not blocked by network I/O;
            // overlapping calls exit at once through the isSending check.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        HttpTPMResults results = new HttpTPMResults();
                        EventsHttpUtils.getInstance().sendPendingEvents(results, 
                            allowExtraProcessing);
                    } catch (Exception ex) {
                        SysLog.add(ex, "backgroundSendPendingEvents.2");
                    }
                }
            });
            // No reference to the thread is kept, so callers cannot wait for it or read how many
            // events were sent.
            t.start();
        } catch (Exception ex) {
            SysLog.add(ex, "backgroundSendPendingEvents.1");
        }
    }
}

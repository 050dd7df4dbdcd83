package com.BRADALOR.Common.MEvents.Http;

import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.MEvents.Storage.EventsStorageRecord;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/**
 * Events HTTP Utilities
 * These static functions provide a central location for HTTP operations
 **/
public class EventsHttpUtils {
    // Singleton instance
    private static EventsHttpUtils m_instance = null;

    // Indicates if events are currently being sent
    private volatile boolean m_isSending;

    /**
     * Lock that indicates when sending events is in progress
     */
    public synchronized boolean isSending() { return m_isSending; }
    /**
     * Allows resetting the sending lock
     */
    public synchronized void resetSending() {
        // Lets the flag be released if a send was interrupted and never cleared it.
        m_isSending = false;
    }
    private synchronized void setIsSending(boolean value) {
        m_isSending = value;
    }

    private synchronized boolean tryStartSending() {
        if (m_isSending) return false;
        m_isSending = true;
        return true;
    }

    /**
     * Constructor
     */
    private EventsHttpUtils() {
        setIsSending(false);
    }

    /**
     * Get instance
     */
    synchronized public static EventsHttpUtils getInstance() {
        if (m_instance == null)
            m_instance = new EventsHttpUtils();
        return m_instance;
    }

    /**
     * Send all events in store
     * @param results Returned HttpResults from the last send attempt
     * @param allowExtraProcessing Additional flags that allow the server to
     *      perform flag specific upload processing
     * @return Number of events sent
     */
    public int sendPendingEvents(HttpTPMResults results, int allowExtraProcessing) {
        int countSent = 0;
        // Only attempt send if we are not in the process of sending
        if (tryStartSending()) {
            try {
                EventsStorage storage = EventsStorage.getInstance();
                HttpTPMResults r = new HttpTPMResults();
                boolean canContinue = true;
                // Records are sent one at a time in storage order; the loop stops at the first
                // failure so later events are never sent ahead of an unresolved one.
                while (canContinue) {
                    EventsStorageRecord rec = storage.getFirstRecordToSend();
                    if (rec != null) {
                        MobileEvent evt = rec.getEvent();
                        if (evt != null) {
                            int resp;
                            int procFlags;
                            // Extra processing flags only for first block of events
                            if (countSent == 0)
                                procFlags = allowExtraProcessing;
                            else procFlags = 0;
                            // Force full sync if we are sending trips
                            try {
                                // Remarks that carry trips override any flags with 65535, every
                                // bit of the low 16 set.
                                if (evt instanceof MEvRemark && ((MEvRemark)evt).hasTrips())
                                    procFlags = 65535;
                            } catch (Exception ex) {
                                System.err.println(ex.getMessage());
                            }
                            resp = EventsSend.sendEvent(r, evt, procFlags);
                            if (results != null) results.copyFrom(r);
                            // Rejectable errors count as sent and are moved out of the queue,
                            // otherwise a record the server will never accept would block all
                            // later ones.
                            if (resp == 0 || HttpTPMErrors.isErrorRejectable(resp)) {
                                countSent++;
                                // write record to storage in SENT folder
                                if (!storage.moveRecordToSent(rec))
                                    // Stop sending - this indicates an error
                                    canContinue = false;
                            } else {
                                // Error in events MUST be resolved before continuing!
                                canContinue = false;
                            }
                        } else {
                            // No event in storage record
                            // Get next record to send and don't increment count
                            if (!storage.moveRecordToSent(rec))
                                canContinue = false;
                        }
                    } else {
                        // No records to send
                        canContinue = false;
                    }
                }
            } catch (Exception ex) {
                SysLog.add(ex, "sendPendingEvents");
            } finally {
                // Always releases the sending flag, even after an exception, so later calls can
                // send again.
                setIsSending(false);
            }
        }
        return countSent;
    }

    public static void addRemarkWithGeoTag(EventsLog log, MEvRemark evt) {
        if (evt != null && log != null) {
            // A remark without a driver gets the current global driver ID before it is logged.
            if (StrUtils.isEmpty(evt.getDriverID())) {
                evt.setDriverID(TPMGlobals.getDriverID());
            }
            TPMGlobals.getRunMon().addRemarkWithGeoTag(log, evt);
        }
    }
}

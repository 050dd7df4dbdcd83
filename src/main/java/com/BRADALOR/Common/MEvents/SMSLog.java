package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Box that holds SMS events.
 */
public class SMSLog extends EventsLog {
    public static final String KWD_SMS = "sms";
    public static final String SFN_SMS = "ShortMessages";

    // Number of unread sms
    private int m_unread = 0;

    // Number of unanswered sms
    private int m_unanswered = 0;

    // Flag to store events when storage is dirty
    private boolean m_dirty = false;

    /**
     * Clear local collection
     */
    private void clear() {
        // Counters are zeroed without recounting, and the collection is marked dirty so the empty
        // state gets stored.
        super.removeAll();
        m_unread = 0;
        m_unanswered = 0;
        setDirty(true);
    }

    /**
     * Add an sms to the list
     */
    public void addEvent(MEvSMS evt, boolean checkForDupes) {
        if (evt != null) {
            if (evt.getEventType() == MobileEventType.SMS) {
                boolean doAdd = true;
                if (checkForDupes) {
                    // An smID of 0 is never matched against existing messages, so such messages
                    // are always appended even when dupe checking is on.
                    if (evt.getSmID() != 0) {
                        MEvSMS existingEvent = findSm(evt.getSmID());
                        if (existingEvent != null) {
                            // A duplicate updates the stored message in place by copying its
                            // serialized fields, keeping the original object and its position.
                            existingEvent.fromString(evt.toString());
                            setDirty(true);
                            doAdd = false;
                        }
                    }
                }
                if (doAdd) {
                    // The counters are not updated on add; call refresh to recount unread and
                    // unanswered messages.
                    super.addEvent(evt, false, false);
                    setDirty(true);
                }
            }
        }
    }

    /**
     * Find a event by its smID
     * Return null if not found
     */
    private MEvSMS findSm(long smID) {
        MEvSMS ret = null;
        // Every element is cast to MEvSMS, so the collection must hold only SMS events or this
        // throws ClassCastException.
        Enumeration<MobileEvent> e = m_events.elements();
        while (e.hasMoreElements()) {
            MEvSMS evt = (MEvSMS)e.nextElement();
            if (evt.getSmID() == smID) {
                ret = evt;
                break;
            }
        }
        return ret;
    }

    /**
     * Removes all sms from the internal collection
     */
    public void removeAll() {
        clear();
    }

    /**
     * Refresh SMS counters
     */
    public void refresh() {
        // Counters are rebuilt from scratch, so they stay correct after adds, updates or removals
        // made since the last count.
        m_unread = 0;
        m_unanswered = 0;
        Enumeration<MobileEvent> e = m_events.elements();
        while (e.hasMoreElements()) {
            MEvSMS evt = (MEvSMS)e.nextElement();
            if (!evt.isRead()) m_unread++;
            if (!evt.isAnswered()) m_unanswered++;
        }
    }

    /**
     * Save all messages
     */
    public void store() {
        try {
            Vector<String> lines = new Vector<String>();
            Enumeration<MobileEvent> e = m_events.elements();
            while (e.hasMoreElements()) {
                MEvSMS evt = (MEvSMS)e.nextElement();
                String str = EventsFactory.toStoreString(evt);
                lines.addElement(str);
            }
            RecStoreUtils.writeTextStorage(SFN_SMS, lines);
        } catch (Exception ex) {
            SysLog.add(ex, "SMSLog.store");
        }
        // Dirty is cleared even when writing failed and the exception was only logged.
        setDirty(false);
    }

    /**
     * Restore sms events
     * We have to clear the working collection in order to not get duplicates
     */
    public void restore() {
        // Without clearing first, restoring twice would append every stored message again, because
        // dupe checking is off below.
        clear();    // clear local collection to prevent dupes
        try {
            Vector<String> allLines = RecStoreUtils.readTextStorage(SFN_SMS);
            if (allLines.size() > 0) {
                Enumeration<String> e = allLines.elements();
                while (e.hasMoreElements()) {
                    String str = e.nextElement();
                    MobileEvent evt = EventsFactory.fromStoreString(str);
                    if (evt != null) {
                        // Records of other event types in the SMS store are silently skipped.
                        if (evt instanceof MEvSMS)
                            addEvent((MEvSMS)evt, false);
                    }
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "SMSLog.restore");
        }
        // Marks the collection clean because it now matches storage, undoing the dirty flag set by
        // clear and addEvent.
        setDirty(false);
    }

    /**
     * Getters / Setters
     */
    public int getUnread() { return m_unread; }

    public int getUnanswered() { return m_unanswered; }

    public boolean isDirty() { return m_dirty; }

    public void setDirty(boolean value) { m_dirty = value; }
}

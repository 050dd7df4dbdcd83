/*
 * Pairs a storage record id with its stored line and rebuilds the event only when asked. getEvent
 * goes through EventsFactory.fromStoreString, so the line is parsed again on every call and each
 * call returns the event that call built.
 */
package com.BRADALOR.Common.MEvents.Storage;

import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.MobileEvent;

/**
 * One record of the events storage: its record id and the stored line
 * ("time|type|body", see EventsFactory.toStoreString).
 */
public class EventsStorageRecord {
    private int m_id;
    private String m_value;

    public EventsStorageRecord(int id, String value) {
        m_id = id;
        m_value = value;
    }

    public int getID() { return m_id; }

    /**
     * Rebuilds the event from the stored line; null when the line cannot be read back.
     */
    public MobileEvent getEvent() {
        return EventsFactory.fromStoreString(m_value);
    }
}

/*
 * An immutable holder of an id, a label and an arbitrary object, read back only through the
 * getters.
 */
package com.BRADALOR.Lib;

/**
 * An entry of a menu list: an id telling the kind of entry, the label shown and the object it
 * stands for (e.g. a trip task).
 */
public class GrxListItem {

    private final int m_itemId;
    private final String m_label;
    /**
     * Held by reference, so getData returns the very object that was given, and callers cast it
     * back to the type they stored.
     */
    private final Object m_data;

    public GrxListItem(int itemId, String label, Object data) {
        m_itemId = itemId;
        m_label = label;
        m_data = data;
    }

    public int getItemId() {
        return m_itemId;
    }

    public String getLabel() {
        return m_label;
    }

    public Object getData() {
        return m_data;
    }
}

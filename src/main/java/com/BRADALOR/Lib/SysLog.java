/*
 * Keeps a bounded log of levelled entries that all threads share. Every add overload builds a
 * SysLogItem and passes it to addItem, which appends it and trims the oldest entries under the
 * m_items lock. Only the exception overload also writes the entry's full line to the record store,
 * through writeToDisk. writeToDisk refuses re-entry on the same thread and stops for good after
 * its first failure. Readers use size and elementAt, where index 0 is the oldest entry, and clear
 * and setMaxEntries change how many entries are kept.
 */
package com.BRADALOR.Lib;

import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Vector;

/**
 * Application log kept in memory: a list of SysLogItem, oldest first, that drops its oldest entries
 * when it holds more than getMaxEntries(). Exceptions are also appended to a record store
 * (getStorageName()) so that they survive a restart; that "disk SysLog" is shown and deleted from
 * the diagnostics screens.
 */
public class SysLog {

    /**
     * Levels are ordered: SysLogItem shows any level of LVL_ERROR or above as E, exactly
     * LVL_WARNING as W, and everything else as I.
     */
    public static final int LVL_INFO = 1;
    public static final int LVL_WARNING = 2;
    public static final int LVL_ERROR = 3;

    private static final int DFT_MAX_ENTRIES = 500;
    private static final String STORAGE_NAME = "SysLog";

    /**
     * Shared by all threads; addItem and setMaxEntries lock this vector, so an append and its trim
     * happen as one step.
     */
    private static final Vector<SysLogItem> m_items = new Vector<SysLogItem>();
    private static int m_maxEntries = DFT_MAX_ENTRIES;

    /** Set while this thread writes to the record store, whose own errors come back here. */
    private static final ThreadLocal<Boolean> m_inDiskWrite = new ThreadLocal<Boolean>();
    /** Set once the record store could not be reached at all; later entries stay in memory. */
    private static volatile boolean m_diskUnavailable = false;

    private SysLog() {
    }

    /** Adds an information line. */
    public static void add(String text) {
        addItem(new SysLogItem(LVL_INFO, null, text));
    }

    /** Adds an information line with a context tag, shown as "context: text". */
    public static void add(String context, String text) {
        addItem(new SysLogItem(LVL_INFO, context, text));
    }

    /** Adds a line with a level (LVL_INFO, LVL_WARNING or LVL_ERROR). */
    public static void add(int level, String text) {
        addItem(new SysLogItem(level, null, text));
    }

    /**
     * Adds an error line for an exception caught in context, and appends it to the disk SysLog.
     */
    public static void add(Exception ex, String context) {
        SysLogItem item = new SysLogItem(LVL_ERROR, context, String.valueOf(ex));
        addItem(item);
        writeToDisk(item.toString());
    }

    /**
     * Logs an error when obj is null.
     *
     * @param context where the check is made
     * @param name    name of the checked variable
     * @return true when obj is not null
     */
    public static boolean assertNotNull(Object obj, String context, String name) {
        if (obj == null) {
            addItem(new SysLogItem(LVL_ERROR, context, name + " is null"));
            return false;
        }
        return true;
    }

    public static int size() {
        return m_items.size();
    }

    /** @return the i-th entry, 0 being the oldest still kept */
    public static SysLogItem elementAt(int index) {
        return m_items.elementAt(index);
    }

    /** Empties the in-memory log (the disk SysLog stays). */
    public static void clear() {
        m_items.removeAllElements();
    }

    public static int getMaxEntries() {
        return m_maxEntries;
    }

    /** Sets the number of entries kept; older ones are dropped at once when over it. */
    public static void setMaxEntries(int value) {
        synchronized (m_items) {
            // Clamped so that at least one entry is always kept: setMaxEntries(0) or a negative
            // value keeps 1.
            m_maxEntries = Math.max(1, value);
            trim();
        }
    }

    /** @return the record store name of the disk SysLog */
    public static String getStorageName() {
        return STORAGE_NAME;
    }

    private static void addItem(SysLogItem item) {
        synchronized (m_items) {
            m_items.addElement(item);
            trim();
        }
    }

    /**
     * Callers must hold the m_items lock. Entries are removed from the front: with m_maxEntries at
     * 500, the 501st add drops entry 0 and the rest shift down by one.
     */
    private static void trim() {
        while (m_items.size() > m_maxEntries) {
            m_items.removeElementAt(0);
        }
    }

    private static void writeToDisk(String line) {
        // The thread-local guard stops recursion: if appendToTextStorage itself logs an exception
        // through add(Exception, String), that nested call returns here instead of writing again.
        if (m_diskUnavailable || Boolean.TRUE.equals(m_inDiskWrite.get())) {
            return;
        }
        m_inDiskWrite.set(Boolean.TRUE);
        try {
            RecStoreUtils.appendToTextStorage(STORAGE_NAME, line);
        } catch (Throwable t) {
            // no storage (no application context, e.g. in unit tests): entries stay in memory only
            m_diskUnavailable = true;
            // This warning stays in memory, because addItem never calls writeToDisk, and from now
            // on every exception is kept in memory only.
            addItem(new SysLogItem(LVL_WARNING, "SysLog", "disk write failed: " + t));
        } finally {
            // Reset in finally, so the guard never stays set on this thread after a write, whether
            // it succeeded or threw.
            m_inDiskWrite.set(Boolean.FALSE);
        }
    }
}

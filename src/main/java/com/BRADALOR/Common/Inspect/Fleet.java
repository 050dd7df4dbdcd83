/*
 * Keeps the fleet as a process-wide singleton with two structures held in step. A hashtable maps
 * each normalized address to its tractor for lookups, and a vector of the same keys fixes the
 * insertion order used for enumeration and saving. Every public method locks the instance, so
 * other threads never see the two structures out of step. save writes tractors in that order and
 * restore rebuilds them in the same order, so the order survives a restart.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The company fleet: the tractors whose truck units this phone may link to, keyed by the
 * Bluetooth address of the unit. Addresses are compared in the dotted upper-case form
 * ("00.A0.96.24.00.01"), so the colon form reported by discovery finds the same tractor.
 * The fleet is saved to and restored from the "Fleet" record store, one tractor per line.
 */
public class Fleet {

    private static final String SFN_FLEET = "Fleet";

    /**
     * Created lazily, under the class lock, by the first getInstance call.
     */
    private static Fleet m_instance = null;

    /** Tractors by normalized address. */
    private final Hashtable<String, Tractor> m_tractors = new Hashtable<String, Tractor>();
    /** Addresses in the order the tractors were added. */
    private final Vector<String> m_addresses = new Vector<String>();

    private Fleet() {
        super();
    }

    public static synchronized Fleet getInstance() {
        if (m_instance == null)
            m_instance = new Fleet();
        return m_instance;
    }

    /**
     * Trims the address, applies BTUtils.normalizeBDAddress and upper-cases the result. A null
     * address is treated as empty, so lookups with null find nothing.
     */
    private static String normalize(String bdAddress) {
        return BTUtils.normalizeBDAddress(StrUtils.notNullStr(bdAddress).trim()).toUpperCase();
    }

    /**
     * Adds a tractor, or replaces the one with the same address. Tractors without an address
     * are ignored.
     */
    public synchronized void add(Tractor tractor) {
        if (tractor == null)
            return;
        String key = normalize(tractor.getAddress());
        if (key.length() == 0)
            return;
        // The key is appended only for a new address, so replacing a tractor keeps its original
        // position and both structures stay the same size.
        if (!m_tractors.containsKey(key))
            m_addresses.addElement(key);
        m_tractors.put(key, tractor);
    }

    /**
     * The whole batch is added while holding the lock, so other threads see either none or all of
     * it. Null elements are skipped by add.
     */
    public synchronized void add(Vector<Tractor> tractors) {
        if (tractors == null)
            return;
        Enumeration<Tractor> e = tractors.elements();
        while (e.hasMoreElements())
            add(e.nextElement());
    }

    public synchronized void clear() {
        m_tractors.clear();
        m_addresses.removeAllElements();
    }

    /**
     * Counted from the order vector, which always holds exactly one entry per hashtable key.
     */
    public synchronized int getCount() {
        return m_addresses.size();
    }

    public synchronized int getFleetSize() {
        return getCount();
    }

    /** The (normalized) addresses of the fleet, in the order the tractors were added. */
    public synchronized Enumeration<String> getBdAddresses() {
        // The enumeration runs over a copy, so callers may iterate while the fleet changes.
        return new Vector<String>(m_addresses).elements();
    }

    public synchronized boolean hasBdAddress(String bdAddress) {
        return m_tractors.containsKey(normalize(bdAddress));
    }

    /**
     * @return the tractor of this address, null if it is not in the fleet
     */
    public synchronized Tractor getVehicle(String bdAddress) {
        return m_tractors.get(normalize(bdAddress));
    }

    /**
     * @return the tractor name, "" if the address is not in the fleet
     */
    public synchronized String getTractorName(String bdAddress) {
        Tractor t = getVehicle(bdAddress);
        return (t != null) ? t.getName() : "";
    }

    /**
     * @return "name (plate)/group", "" if the address is not in the fleet
     */
    public synchronized String getTractorFullName(String bdAddress) {
        Tractor t = getVehicle(bdAddress);
        return (t != null) ? t.getFullName() : "";
    }

    /** Writes the fleet to the record store, replacing what was there. */
    public synchronized void save() {
        try {
            Vector<String> lines = new Vector<String>();
            Enumeration<String> e = m_addresses.elements();
            // Every key in the order vector has a tractor in the hashtable, so this lookup never
            // returns null.
            while (e.hasMoreElements())
                lines.addElement(m_tractors.get(e.nextElement()).toString());
            RecStoreUtils.writeTextStorage(SFN_FLEET, lines);
        } catch (Exception ex) {
            SysLog.add(ex, "Fleet.save");
        }
    }

    /** Replaces the fleet by the one in the record store; unreadable lines are skipped. */
    public synchronized void restore() {
        try {
            // The fleet is cleared before reading, so a missing store or a failed read leaves it
            // empty rather than stale.
            clear();
            Vector<String> lines = RecStoreUtils.readTextStorage(SFN_FLEET);
            if (lines == null)
                return;
            Enumeration<String> e = lines.elements();
            while (e.hasMoreElements()) {
                Tractor t = new Tractor();
                // Only lines that Tractor.fromString accepts are added. When two lines share an
                // address, the later one replaces the earlier but keeps the earlier line's
                // position.
                if (t.fromString(e.nextElement()))
                    add(t);
            }
        } catch (Exception ex) {
            SysLog.add(ex, "Fleet.restore");
        }
    }
}

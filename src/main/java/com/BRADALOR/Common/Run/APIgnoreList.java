package com.BRADALOR.Common.Run;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Device addresses to skip for a limited time, two hours by default; entries expire lazily when
 * checked or in bulk through removeOldDevices.
 */
public class APIgnoreList {
    //
    //FIELDS
    //
    private Vector<OneDevice> m_devices;
    private DTTimeSpan m_maxAge;

    //
    //CONSTRUCTOR
    //
    public APIgnoreList() {
        // Initial capacity 10, growing by 5 elements at a time.
        this.m_devices = new Vector<OneDevice>(10, 5);
        this.m_maxAge = new DTTimeSpan(2, 0, 0);
    }

    //
    // METHODS
    //
    /**
     * Clear out the list
     */
    public void clear() {
        this.m_devices.removeAllElements();
    }

    /**
     * @return the number of devices in the list
     */
    public int size() {
        return this.m_devices.size();
    }

    /**
     * Add a device to the ignore list
     *
     * @param deviceString
     */
    public void add(String deviceString) {
        this.add(deviceString, new DTDateTime());
    }
    
    /**
     * Re-adding a known address refreshes its timestamp instead of adding a duplicate, which
     * restarts its expiry window.
     */
    public void add(String deviceString, DTDateTime timestamp) {
        try {
            OneDevice dev = this.getDevice(deviceString);
            if (dev == null) {
                this.m_devices.addElement(new OneDevice(deviceString, timestamp));
            } else {
                dev.setTimestamp(timestamp);
            }
        } catch (Exception ex) {
            SysLog.add(ex, "APIgnoreList.add");
        }
    }

    /**
     * Check whether a device is ignored; an entry older than the max age is
     * removed and no longer counts as ignored
     *
     * @param deviceString
     * @return
     */
    public boolean isIgnored(String deviceString) {
        boolean ret = false;
        try {
            OneDevice dev = this.getDevice(deviceString);
            if (dev != null) {
                DTTimeSpan age = dev.getAge();
                // An age exactly equal to the max age still counts as ignored; only a strictly
                // older entry expires.
                if (age.getTime() > this.m_maxAge.getTime()) {
                    // Expired entries are removed on lookup, so this check changes the list.
                    this.m_devices.removeElement(dev);
                    ret = false;
                } else {
                    ret = true;
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "isIgnored");
        }

        return ret;
    }

    /**
     * Remove all devices that are considered 'old' and exceed the max age
     */
    public void removeOldDevices() {
        try {
            Enumeration<OneDevice> en = this.m_devices.elements();
            Vector<OneDevice> lst = new Vector<OneDevice>();
            // Expired devices are collected first and removed afterwards, so the list is not
            // changed while it is being enumerated.
            while (en.hasMoreElements()) {
                OneDevice dev = en.nextElement();

                DTTimeSpan age = dev.getAge();
                if (age.getTime() > this.m_maxAge.getTime()) {
                    lst.addElement(dev);
                }
            }

            for (int i = 0; i < lst.size(); i++) {
                this.m_devices.removeElement(lst.elementAt(i));
            }

        } catch (Exception ex) {
            SysLog.add(ex, "removeOldDevices");

        }
    }

    /**
     * @param deviceString
     * @return the matching device, or null
     */
    private OneDevice getDevice(String deviceString) {
        OneDevice ret = null;
        try {
            Enumeration<OneDevice> en = this.m_devices.elements();
            while (en.hasMoreElements()) {
                OneDevice dev = en.nextElement();
                // Addresses match case-insensitively and the first match wins; a null deviceString
                // never matches.
                if (dev.getAddress().equalsIgnoreCase(deviceString)) {
                    ret = dev;
                    break;
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "");
        }
        return ret;
    }

    /**
     * @return the m_maxAge
     */
    public DTTimeSpan getMaxAge() {
        return m_maxAge;
    }

    /**
     * @param value the m_maxAge to set
     */
    public void setMaxAge(DTTimeSpan value) {
        this.m_maxAge = value;
    }

    //
    //
    // PRIVATE VARIABLES & MEMBERS
    //
    //
    private class OneDevice {

        //
        //FIELDS
        //
        private String m_address;
        private DTDateTime m_dt;

        //
        //CONSTRUCTOR
        //
        public OneDevice(String address) {
            this.m_address = address;
            this.m_dt = new DTDateTime();    
        }
        
        public OneDevice(String address, DTDateTime dt) {
            this.m_address = address;
            this.m_dt = dt;
        }

        //
        //METHODS
        //
        /**
         * @return the m_address
         */
        public String getAddress() {
            return m_address;
        }


        public DTDateTime getTimestamp() {
            return m_dt;
        }

        /**
         * @param value the m_dt to set
         */
        public void setTimestamp(DTDateTime value) {
            this.m_dt = value;
        }
        
        public DTTimeSpan getAge() {
            // A null timestamp gives age zero, so that entry never expires.
            return (m_dt == null) ? new DTTimeSpan(0) : new DTTimeSpan(new DTDateTime(), m_dt);
        }
    }
}

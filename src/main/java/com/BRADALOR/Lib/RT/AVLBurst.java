/*
 * Collects the AVL records from one read of the RT module, accepting only records that parsed
 * correctly. Alongside them it keeps running totals: records with and without valid GPS, the last
 * record with valid GPS, reads and read errors, the last odometer value above 0.1, and a checksum
 * failure count. Adding a record or counting a read or a read error marks the burst as connected.
 * Records are read back by index, with null for any index outside the list, and toString packs the
 * main counters into one line.
 */
package com.BRADALOR.Lib.RT;

import java.util.Vector;

/**
 * A burst of AVL records received from RT module read operation
 */
public class AVLBurst {
    private static final int RECFREQ_SECS = 5;

    private Vector<AVLData> m_burst = null;
    private int m_samplingRate = RECFREQ_SECS;             // Last known sampling rate
    private AVLData m_lastRecordWithValidGPS;          // Last element (AVL rec) that has non empty GPS coordinates
    private int m_numOfRecordsWithValidGPS;
    private int m_numOfRecordsWithInvalidGPS;          // How many AVLData elements from the burst had invalid GPS coordinates
    private int m_totalReadErrors;                     // Number of failed reads
    private int m_totalRead;                           // Number of reads
    private String m_rtSerialNo;
    private String m_bdAddr;
    private boolean m_connected;
    private float m_lastOdometer;
    private int m_checksumFailureCount;
    
    public AVLBurst() {
        this.clear();
    }

    /**
     * Resets every field to its starting value, including the 5-second default sampling rate.
     */
    private void clear() {
        m_burst = new Vector<AVLData>();
        m_samplingRate = RECFREQ_SECS;
        m_lastRecordWithValidGPS = null;
        m_numOfRecordsWithValidGPS = 0;
        m_numOfRecordsWithInvalidGPS = 0;
        m_totalReadErrors = 0;
        m_totalRead = 0;
        m_rtSerialNo = "";
        m_bdAddr = "";
        m_connected = false;
        m_lastOdometer = 0;
        m_checksumFailureCount = 0;
    }
    
    public int getCount() {
        return m_burst.size();
    }

    /**
     * An out-of-range index, including the -1 that lastElement passes on an empty burst, gives
     * null instead of throwing.
     */
    public AVLData elementAt(int i) {
        return (i >= 0 && i < m_burst.size()) ? m_burst.elementAt(i) : null;
    }

    public AVLData firstElement() {
        return elementAt(0);
    }

    public AVLData lastElement() {
        return elementAt(m_burst.size() - 1);
    }
    
    /**
     * The burst is marked connected before the checks, so even a null or unparsed record counts as
     * contact. Such records are rejected with false and leave all counters unchanged.
     */
    public boolean add(AVLData avl) {
        this.setConnected(true);
        if (avl == null) {
            return false;
        } else if (!avl.isParsedOk()) {
            return false;
        } else {
            m_burst.addElement(avl);
            if (avl.hasValidGPS()) {
                this.m_numOfRecordsWithValidGPS++;
                this.m_lastRecordWithValidGPS = avl;
            } else {
                this.m_numOfRecordsWithInvalidGPS++;
            }
            // Readings of 0.1 or less do not overwrite the stored value, so a record reporting
            // zero keeps the earlier odometer.
            if (avl.getOdometer()  > 0.1) {
                m_lastOdometer = avl.getOdometer();
            }
            return true;
        }
    }

    /**
     * Returns the new size. The GPS counters and the last valid-GPS record are not changed for the
     * removed element.
     */
    public int removeLast() {
        if (m_burst.size() > 0) {
            m_burst.removeElementAt(m_burst.size() - 1);
        }
        return this.m_burst.size();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("size=");
        sb.append(this.getCount());
        sb.append(";red=");
        sb.append(this.getTotalRead());
        sb.append(";err=");
        sb.append(this.getTotalReadErrors());
        sb.append(";ser=");
        sb.append(this.getRTSerialNo());
        sb.append(";bdaddr=");
        sb.append(this.getBdAddr());
        // "ngps" carries the count of records without valid GPS, and "red" above is the total
        // number of reads.
        sb.append(";ngps=");
        sb.append(this.getNumOfRecordsWithInvalidGPS());
        return sb.toString();
    }
    
    public String getRTSerialNo() {
        return m_rtSerialNo;
    }
    public void setRTSerialNo(String value) {
        m_rtSerialNo = value;
    }
    public String getBdAddr() {
        return m_bdAddr;
    }
    public void setBdAddr(String value) {
        m_bdAddr = value;
    }
    
    public int getNumOfRecordsWithValidGPS() {
        return m_numOfRecordsWithValidGPS;
    }

    public int getNumOfRecordsWithInvalidGPS() {
        return m_numOfRecordsWithInvalidGPS;
    }

    public AVLData lastElementWithValidGPS() {
        return m_lastRecordWithValidGPS;
    }

    public void incrementTotalRead() {
        this.setConnected(true);
        m_totalRead++;
    }

    public int getTotalRead() {
        return m_totalRead;
    }
    
    public void incrementTotalReadErrors() {
        this.setConnected(true);
        m_totalReadErrors++;
    }

    public int getTotalReadErrors() {
        return m_totalReadErrors;
    }

    public int getSamplingRate() {
        // A zero sampling rate falls back to the default one
        return m_samplingRate == 0 ? RECFREQ_SECS : m_samplingRate;
    }

    public boolean getConnected() {
        return m_connected;
    }

    public void setConnected(boolean value) {
        m_connected = value;
    }

    public float getLastOdometer() {
        return m_lastOdometer;
    }


    public int getChecksumFailureCount() {
        return m_checksumFailureCount;
    }

    public void setChecksumFailureCount(int value) {
        m_checksumFailureCount = value;
    }


}

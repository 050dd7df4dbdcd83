/*
 * Mutable holder pairing a name with a DTDateTime timestamp; the timestamp is created at
 * construction and can be replaced later through the setter.
 */
package com.BRADALOR.Shell;

import com.BRADALOR.Lib.DateTime.DTDateTime;

public class HandledTruck {
    private DTDateTime m_timestamp;
    private String m_name;
    
    public HandledTruck(String name) {
        m_timestamp = new DTDateTime();
        m_name = name;
    }

    //Properties -----------------------------------------------------------------------------
    public DTDateTime getTimestamp() {
        return m_timestamp;
    }
    public void setTimestamp(DTDateTime value) {
        m_timestamp = value;
    }
    
    public String getName() {
        return m_name;
    }
    public void setName(String value) {
        m_name = value;
    }
    
}

/*
 * Result of an offline shell restore: it carries the startup ping error code that led to the
 * restore and a success flag.
 */
package com.BRADALOR.Shell;

public class RestoreShellResults {

    public RestoreShellResults(int pingErrorCode) {
        m_errorCode = pingErrorCode;
        // A result counts as a failure until setSuccess(true) is called.
        m_success =false;
    }
    
    
    //Properties -----------------------------------------------------------------------------
    public boolean isSuccess() {
        return m_success;
    }
    public void setSuccess(boolean value) {
        m_success = value;
    }
    
    public int getErrorCode() {
        return m_errorCode;
    }

    //Variables ------------------------------------------------------------------------------
    private boolean m_success;
    private int m_errorCode;
}

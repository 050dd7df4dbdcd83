/*
 * Immutable result of sendSysLog(): one of the three RESULT codes plus an error message. The
 * message is empty, not null, for the success and save-failure cases.
 */
package com.BRADALOR.Common;

/**
 * Outcome of sending the system log: RESULT_SENT, RESULT_SAVE_FAILED (the log could not be
 * stored as a file) or RESULT_ERROR (the send failed; the reason is in the error message).
 */
public class SysLogSendResults {

    public static final int RESULT_SENT = 0;
    public static final int RESULT_SAVE_FAILED = 1;
    public static final int RESULT_ERROR = 2;

    private final int m_result;
    private final String m_errorMessage;

    public SysLogSendResults(int result, String errorMessage) {
        m_result = result;
        // Null becomes "", so callers can show the message without a null check.
        m_errorMessage = (errorMessage != null) ? errorMessage : "";
    }

    public int getResult() {
        return m_result;
    }

    public String getErrorMessage() {
        return m_errorMessage;
    }
}

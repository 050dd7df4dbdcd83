package com.BRADALOR.Lib;

/**
 * Receives progress and results from workers, threads and tests: a type code (1 message,
 * 3 error, 4 and 6 command/result are the ones used), a text, a success flag and optional data
 * whose class depends on the sender.
 */
public interface iFeedbackSink {

    /**
     * @return a reply to the sender; 0 means accepted (RTGetAPFiles stops the download on any
     *         other value)
     */
    int onFeedback(int type, String message, boolean success, Object data);
}

package com.BRADALOR.Common.Http;

/**
 * Hand-over between a sending thread and the thread that waits for it with a timeout: the
 * sender stores its results and then raises SendFinished.
 */
public class TimeoutWaitResults {
    /** Results of the send, null until the send has finished (or if it failed). */
    public volatile HttpTPMResults Results = null;
    /** Set by the sending thread when it is done, polled by the waiting thread. */
    public volatile boolean SendFinished = false;
}

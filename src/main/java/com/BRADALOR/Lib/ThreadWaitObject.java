/*
 * Two volatile flags that a worker sets and a waiting thread reads without a lock; only
 * wait/notifyAll use this object's monitor.
 */
package com.BRADALOR.Lib;

/**
 * Monitor one thread waits on (wait/notifyAll) while another does a job, with the job's outcome:
 * whether it completed and whether it succeeded. Both flags start false.
 */
public class ThreadWaitObject {

    private volatile boolean m_success = false;
    private volatile boolean m_completed = false;

    public ThreadWaitObject() {
    }

    public void setSuccess(boolean value) {
        m_success = value;
    }

    public boolean isSuccess() {
        return m_success;
    }

    /** Marks the job as done (callers then notifyAll under this object's lock). */
    public void setCompleted() {
        // There is no reset: once set, completed stays true for the life of the object.
        m_completed = true;
    }

    public boolean isCompleted() {
        return m_completed;
    }
}

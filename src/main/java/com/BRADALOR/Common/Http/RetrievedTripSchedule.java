/*
 * Pairs the body lines of a trip schedule reply with the results of that exchange. The results
 * object is created along with the schedule and is final, so callers fill it in place rather than
 * replacing it.
 */
package com.BRADALOR.Common.Http;

import java.util.Vector;

/**
 * A trip schedule as retrieved from the server: the body lines of the TRIPS reply and the
 * results of the exchange that brought them.
 */
public class RetrievedTripSchedule {

    private final HttpTPMResults m_results = new HttpTPMResults();
    private Vector<String> m_lines = new Vector<String>();

    public RetrievedTripSchedule() {
        super();
    }

    /** Results of the request; owned by this object and never null. */
    public HttpTPMResults getResults() {
        return m_results;
    }

    public Vector<String> getLines() {
        return m_lines;
    }

    public void setLines(Vector<String> value) {
        // A null value becomes an empty vector, so getLines never returns null.
        m_lines = (value != null) ? value : new Vector<String>();
    }
}

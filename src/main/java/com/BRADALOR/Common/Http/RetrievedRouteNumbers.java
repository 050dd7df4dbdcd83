/*
 * Holds the RouteNumber matches of a search as a Vector and adds the search status. The status
 * starts at 1 (found) until setStatus stores the server's stt= value.
 */
package com.BRADALOR.Common.Http;

import java.util.Vector;

/**
 * Route numbers that matched a ROUTENUMS search, with the search status sent by the server
 * (stt=: 0 nothing found, 1 found, 2 too many matches).
 */
public class RetrievedRouteNumbers extends Vector<RouteNumber> {

    private static final long serialVersionUID = 1L;

    private int m_status = 1;

    public RetrievedRouteNumbers() {
        super();
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int value) {
        m_status = value;
    }

    public void addRouteNumber(RouteNumber rn) {
        addElement(rn);
    }
}

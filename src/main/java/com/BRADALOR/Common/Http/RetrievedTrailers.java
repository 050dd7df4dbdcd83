/*
 * Holds the Trailer matches of a search as a Vector and adds the search status. The status starts
 * at 1 (found) until setStatus records the stt= value from the reply.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Common.Inspect.Trailer;

import java.util.Vector;

/**
 * Trailers that matched a TRAILERS search, with the search status sent by the server
 * (stt=: 0 nothing found, 1 found, 2 search too wide).
 */
public class RetrievedTrailers extends Vector<Trailer> {

    private static final long serialVersionUID = 1L;

    private int m_status = 1;

    public RetrievedTrailers() {
        super();
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int value) {
        m_status = value;
    }

    public void addTrailer(Trailer trailer) {
        addElement(trailer);
    }
}

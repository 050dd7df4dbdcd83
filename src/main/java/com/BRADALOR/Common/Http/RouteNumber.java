/*
 * Holds one route number with its numeric ID and converts it to and from the comma-separated text
 * that the reply's rn= list uses. fromString resets both fields before reading, so a reused object
 * never keeps old values.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.StrUtils;

/**
 * A route number offered by the server (ROUTENUMS request), with its numeric ID. Its text form
 * is "routeNumber,id", one entry of the reply's rn= list.
 */
public class RouteNumber {

    private String m_routeNumber = "";
    private int m_id = 0;

    public RouteNumber() {
        super();
    }

    /**
     * Reads "routeNumber[,id]"; a missing or non-numeric ID is 0.
     *
     * @param str String
     */
    public void fromString(String str) {
        m_routeNumber = "";
        m_id = 0;
        if (StrUtils.isEmpty(str))
            return;
        // For example, "R12, 7" gives R12 and 7, "R12" gives ID 0, and "R12,x" also gives 0.
        // Tokens after the second are ignored.
        String[] tokens = StrUtils.split(str, ',');
        if (tokens.length > 0)
            m_routeNumber = tokens[0].trim();
        if (tokens.length > 1)
            m_id = StrUtils.toInt(tokens[1].trim(), 0);
    }

    @Override
    public String toString() {
        // fromString splits on every comma, so a route number that itself contains a comma would
        // not read back the same.
        return m_routeNumber + "," + m_id;
    }

    public String getRouteNumber() {
        return m_routeNumber;
    }

    public void setRouteNumber(String value) {
        m_routeNumber = StrUtils.notNullStr(value);
    }

    public int getId() {
        return m_id;
    }

    public void setId(int value) {
        m_id = value;
    }
}

/*
 * Holds a date and time as six public int fields with no range checks, so any value can be stored;
 * since every field is a primitive, the copy constructor gives a fully independent copy.
 */
package com.BRADALOR.Lib.DateTime;

import java.io.Serializable;

/**
 * The plain components of a date and time (month 1..12, hour 0..23), read and written directly by
 * DTDateTime and its users. All are 0 for an empty date.
 */
public class DTComponents implements Serializable {
    private static final long serialVersionUID = 1L;

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;

    public DTComponents() {
    }

    /** Copies all components of source. */
    public DTComponents(DTComponents source) {
        // A null source throws NullPointerException here.
        year = source.year;
        month = source.month;
        day = source.day;
        hour = source.hour;
        minute = source.minute;
        second = source.second;
    }
}

package com.BRADALOR.Common.MEvents;

/**
 * Mobile Event Type
 * List of event types
 **/
public abstract class MobileEventType {
    // Unknown type
    public static final int Unknown = 20;

    // Diagnostic
    public static final int Diagnostic = 21;

    // Status
    public static final int Login = 22;
    /**
     * Values are persisted and sent over HTTP as event type codes, so existing numbers must not
     * change.
     */
    public static final int Logout = 23;
    public static final int Odometer = 24;

    // Duty Status Change
    public static final int DutyStatus = 25;

    // Exception
    public static final int Exception = 26;

    // Remark
    public static final int Remark = 27;

    // HOS Rules
    public static final int HOSRules = 28;

    // Vehicle Event
    public static final int Vehicle = 29;

    // Manifests
    public static final int Manifest = 30;

    // Work Time Extension
    public static final int WorkTimeExt = 31;

    // Distance Fix
    public static final int DistanceFix = 32;

    // Short Messages
    public static final int SMS = 33;

    // Trip Detail Event
    public static final int TripDetail = 34;

    // ACK
    public static final int ACK = 35;
}

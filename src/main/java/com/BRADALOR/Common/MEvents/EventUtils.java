/*
 * Builds driver log events of many kinds (duty status, remarks, conditions, exceptions, manifests,
 * odometer, HOS rules, inspections, login/logout, vehicle, SMS, trip details, acknowledgements)
 * and hands them to an EventsLog. The methods stamp each event with a driver ID, usually the
 * current one from TPMGlobals, and many add the linked RT address and the most recent AVL
 * position, using 0,0 when there is no fix and the current time when no timestamp is given. Most
 * events go through log.addEvent(evt, true, true), while remark events go through
 * EventsHttpUtils.addRemarkWithGeoTag. Most methods wrap their work in a try block that reports
 * any exception to SysLog and drops the event, so callers get no error back. createInspectionEvent
 * also changes shared state in Vehicles and the linked RT, and calls createOdometerEvent, so the
 * order of its steps matters.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.Http.EventsHttpUtils;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/** Event utilities. */
public class EventUtils
{
    /** Create and add Duty Status event. */
    public static void createDutyStatusEvent(EventsLog log, int dutyStatus, DTDateTime timestamp, boolean autoChanged)
    {
        // A null log makes the call a silent no-op; unlike the other methods, no assertion is
        // reported here.
        if (log != null)
        {
            // 2: automatic change, 1: manual change
            int status = (autoChanged)?2:1;
            try
            {
                // A status outside the 0..3 range is coerced to OFFDUTY, e.g. a raw value of 7 is
                // logged as 0, so the event never carries an unknown status.
                dutyStatus = DutyStatus.validDutyStatus(dutyStatus);
                String driverID = TPMGlobals.getDriverID();
                if (timestamp == null) timestamp = new DTDateTime();
                // The log's current duty status is read before the new event is added, so the
                // event records the previous status next to the new one.
                MEvDutyStatus dsEvent = new MEvDutyStatus(timestamp, driverID, dutyStatus, log.getCrrDutyStatus(), status);
                log.addEvent(dsEvent, true, true);
            }
            catch (Exception ex) { SysLog.add(ex, "createDutyStatusEvent"); }
        }
    }

    /** Create and add Driver's remark event.
     *  @param log an EventsLog object to which the remark event will be added.
     *  @param remarkType remark  type
     */
    public static void createRemarkEvent(EventsLog log, int remarkType)
    {
        try
        {
            // If the assertion returns, the explicit null check below still skips the work; an
            // exception it might throw is caught by the handler below.
            SysLog.assertNotNull(log, "createRemarkEvent", "log");
            if (log != null)
            {
                // Without a recent AVL fix, the remark is placed at latitude and longitude 0.
                AVLData avl = TPMGlobals.getRecentAVLData();
                float latitude = (avl != null)?avl.getLatitude():0;
                float longitude = (avl != null)?avl.getLongitude():0;

                MEvRemark rmEvent = new MEvRemark(new DTDateTime(), TPMGlobals.getDriverID(), remarkType, latitude, longitude);
                // Remarks are passed to addRemarkWithGeoTag rather than straight to log.addEvent,
                // so any geo-tag handling there applies.
                EventsHttpUtils.addRemarkWithGeoTag(log, rmEvent);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createRemarkEvent"); }

    }

    /** Create and add Driver's Duty Status Change remark event.
     *  @param log an EventsLog object to which the remark event will be added.
     *  @param automatic true if event creation is automatic, false - otherwise
     */
    public static void createRemarkEvent_DSChange(EventsLog log, DTDateTime timestamp, AVLData avl, boolean automatic)
    {
        try
        {
            SysLog.assertNotNull(log, "createRemarkEvent_DSChange", "log");
            // Unlike createRemarkEvent, a missing AVL record skips the remark entirely instead of
            // falling back to position 0,0.
            if (log != null && avl != null)
            {
                float latitude = avl.getLatitude();
                float longitude = avl.getLongitude();

                // 5: duty status change remark, 0: general remark
                int type = automatic?5:0;
                // A null timestamp means the remark is dated at the moment of the call.
                if (timestamp == null) timestamp = new DTDateTime();
                MEvRemark rmEvent = new MEvRemark(timestamp, TPMGlobals.getDriverID(), type, latitude, longitude);
                EventsHttpUtils.addRemarkWithGeoTag(log, rmEvent);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createRemarkEvent_DSChange"); }
    }

    /** Create and add Driver's remark event.
     *  @param log an EventsLog object to which the remark event will be added.
     *  @param remarkType remark  type
     */
    public static void createRemarkEvent_TypeDetail(EventsLog log, int remarkType, int remarkDetail, String note)
    {
        try
        {
            SysLog.assertNotNull(log, "createRemarkEvent_TypeDetail", "log");
            if (log != null)
            {
                AVLData avl = TPMGlobals.getRecentAVLData();
                float latitude = (avl != null)?avl.getLatitude():0;
                float longitude = (avl != null)?avl.getLongitude():0;

                // This is the same as createRemarkEvent, but uses the constructor that also takes
                // the remark detail and a free-text note.
                MEvRemark rmEvent = new MEvRemark(new DTDateTime(), TPMGlobals.getDriverID(), remarkType, latitude, longitude, remarkDetail, note);
                EventsHttpUtils.addRemarkWithGeoTag(log, rmEvent);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createRemarkEvent_TypeDetail"); }

    }

    /** Create and add Conditions Event. */
    public static void createConditionsEvent(EventsLog log, int type, int detail)
    {
        try
        {
            SysLog.assertNotNull(log, "createConditionsEvent", "log");
            if (log != null)
            {
                // Conditions events carry no position or RT address, only time, driver, type and
                // detail.
                MEvWorkTimeExt evt =
                        new MEvWorkTimeExt(new DTDateTime(), TPMGlobals.getDriverID(), type, detail);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createConditionsEvent"); }

    }


    /** Create and add Exception event of type different then HOS Violations.
     *  @param log an EventsLog object to which the remark event will be added.
     */
    public static void createExceptionEvent(EventsLog log, int type, int detail)
    {
        try
        {
            SysLog.assertNotNull(log, "createExceptionEvent", "log");
            if (log != null)
            {
                AVLData avl = TPMGlobals.getRecentAVLData();
                float lat = (avl != null)?avl.getLatitude():0;
                float lng = (avl != null)?avl.getLongitude():0;
                // Any exception raised while building the event, including one from the TPMGlobals
                // lookups, is caught below and no event is added.
                MEvException evt =
                        new MEvException(new DTDateTime(), TPMGlobals.getDriverID(), type, detail,
                                TPMGlobals.getLinkedRT().getRTAddress(), lat, lng);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createExceptionEvent"); }

    }

    /** Create and add Exception event of type different then HOS Violations.
     *  @param log an EventsLog object to which the remark event will be added.
     */
    public static void createExceptionEvent(EventsLog log, int type, int detail, String text)
    {
        try
        {
            SysLog.assertNotNull(log, "createExceptionEvent", "log");
            if (log != null)
            {
                AVLData avl = TPMGlobals.getRecentAVLData();
                float lat = (avl != null)?avl.getLatitude():0;
                float lng = (avl != null)?avl.getLongitude():0;
                MEvException evt =
                        new MEvException(new DTDateTime(), TPMGlobals.getDriverID(), type, detail,
                                TPMGlobals.getLinkedRT().getRTAddress(), lat, lng);
                evt.setDetail(detail);
                // The text is attached after construction, because this constructor takes no text
                // argument.
                evt.setText(text);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createExceptionEvent"); }

    }

    /** Create and add Exception event.
     *  @param log an EventsLog object to which the remark event will be added.
     */
    public static void createExceptionEventViol(EventsLog log, int violType, int violDetail, int ruleID)
    {
        try
        {
            SysLog.assertNotNull(log, "createExceptionEvent", "log");
            if (log != null)
            {
                AVLData avl = TPMGlobals.getRecentAVLData();
                float lat = (avl != null)?avl.getLatitude():0;
                float lng = (avl != null)?avl.getLongitude():0;
                // The rule ID is passed before the violation type and detail, which selects the
                // constructor overload that records the HOS rule behind the violation.
                MEvException evt =
                        new MEvException(new DTDateTime(), TPMGlobals.getDriverID(), ruleID, violType, violDetail,
                                TPMGlobals.getLinkedRT().getRTAddress(), lat, lng);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createExceptionEvent"); }

    }

    /** Creates Man.Mode Start/Stop Event. */
    public static void createExceptionEventManMode(EventsLog log, boolean start, int reasonID)
    {
        try
        {
            SysLog.assertNotNull(log, "createExceptionEventManMode", "log");
            if (log != null)
            {
                AVLData avl = TPMGlobals.getRecentAVLData();
                float latitude = (avl != null)?avl.getLatitude():0;
                float longitude = (avl != null)?avl.getLongitude():0;
                // 4: manual mode start, 5: manual mode end
                MEvException evt =
                    new MEvException(new DTDateTime(), TPMGlobals.getDriverID(),
                                     start?4:5,
                                     reasonID, TPMGlobals.getLinkedRT().getRTAddress(),
                                     latitude, longitude);
                // Start and stop use the same exception event class; only the type value 4 or 5
                // tells them apart, and reasonID goes in the detail position.
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createExceptionEventManMode"); }
    }

    /** Create and add Manifest Event.
     *  @param manifestNo -  manifest number.
     */
    public static void createManifestEvent(EventsLog log, String manifestNo)
    {
        try
        {
            SysLog.assertNotNull(log, "createManifestEvent", "log");
            if (log != null)
            {
                // The manifest number is stored with the linked RT address so the manifest is tied
                // to the current unit.
                MEvManifest evt =
                        new MEvManifest(new DTDateTime(), TPMGlobals.getDriverID(), manifestNo,
                                TPMGlobals.getLinkedRT().getRTAddress());
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createManifestEvent"); }

    }

    /** Creates RouteNumber Event.
     * @param routeNumber string to set as RouteNumber data
     */
    public static void createRouteNumberEvent(EventsLog log, String routeNumber, long tripID)
    {
        try
        {
            SysLog.assertNotNull(log, "createRouteNumberEvent", "log");
            if (log != null)
            {
                // Route numbers reuse MEvManifest; the overload that also takes tripID is the only
                // thing that separates them from a plain manifest event.
                MEvManifest evt =
                        new MEvManifest(new DTDateTime(), TPMGlobals.getDriverID(), routeNumber,
                                TPMGlobals.getLinkedRT().getRTAddress(), tripID);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createRouteNumberEvent"); }
    }

    /** Create and add Odometer Event.
     */
    public static void createOdometerEvent(EventsLog log, AVLData avl, String trackingUnitID, boolean automatic)
    {
        // A null AVL record creates nothing; note that this overload has no try block of its own.
        if (avl != null)
        {
            // The AVL time is used only when it comes from a valid GPS fix; otherwise null is
            // passed and the other overload stamps the current time.
            DTDateTime gpsTime = (avl.hasValidGPS())?avl.getDateTime():null;
            // The odometer is cast to int, so fractional readings are truncated, e.g. 123456.9
            // becomes 123456.
            createOdometerEvent(log, (int)avl.getOdometer(), gpsTime, trackingUnitID, automatic);
        }
    }

    /** Create and add Odometer Event.
     */
    public static void createOdometerEvent(EventsLog log, int odometer, DTDateTime timestamp, String trackingUnitID, boolean automatic)
    {
        try
        {
            SysLog.assertNotNull(log, "createOdometerEvent", "log");
            // A reading of zero or less creates no event, e.g. an AVL record that reports 0 before
            // the odometer is known.
            if (log != null && odometer > 0)
            {
                // The last constructor argument is 1 when the pre-inspection is recorded as done
                // and 2 otherwise, so the reading tells whether it came after a pre-trip check.
                DTDateTime dt = (timestamp != null)?timestamp:new DTDateTime();
                // 2: automatic reading, 1: manual reading
                MEvOdometer odEvent =
                        new MEvOdometer(dt, TPMGlobals.getDriverID(),
                                odometer, (automatic)?2:1,
                                TPMGlobals.getLinkedRT().getRTAddress(), (Vehicles.getInstance().isPreInspectionDone())?1:2);
                log.addEvent(odEvent, true, true);
                // The last odometer event date is updated only after addEvent returns; if it
                // throws, the handler below runs and the date stays unchanged.
                Vehicles.getInstance().setLastOdometerEventDate(dt);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createOdometerEvent"); }
    }

    /** Creates HOS Rules Event, if the rule changed. */
    public static void createHOSRulesEvent(EventsLog log, int newRuleID, int oldRuleID)
    {
        try
        {
            SysLog.assertNotNull(log, "createHOSRulesEvent", "log");
            // An unchanged rule produces no event, e.g. newRuleID 3 with oldRuleID 3 is ignored,
            // while 3 to 4 is logged.
            if (log != null && newRuleID != oldRuleID)
            {
                DTDateTime dt = new DTDateTime();
                MEvHOSRules evt =
                        new MEvHOSRules(dt, TPMGlobals.getDriverID(), newRuleID, oldRuleID);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createHOSRulesEvent"); }
    }

    /** Creates a tractor or trailer inspection event and updates the vehicles' inspection state. */
    public static void createInspectionEvent(EventsLog log, DTDateTime startTime, int duration, boolean isPreInspection, boolean tractorInspection,
                                             String bdAddress, Trailer trailer, boolean trailerInspection, Defects defects, int prohibition,
                                             String commentNotes, int dvirid, boolean yardMoves)
    {
        try
        {
            // The tracking unit address is read up front because it is passed to the odometer
            // events created below.
            AVLData avl = TPMGlobals.getRecentAVLData();
            String trackingUnitAddr = TPMGlobals.getLastAVLBdAddr();
            float lat = (avl != null)?avl.getLatitude():0;
            float lng = (avl != null)?avl.getLongitude():0;
            boolean insAsFailed = false;

            int defectStatus = 0;
            // A defect status of 1 means the defects are not safe to drive. With no Defects
            // object, the status comes from insAsFailed, which is false, so the inspection counts
            // as passed.
            if (defects != null) defectStatus = (defects.isSafeToDrive())?0:1;
            else defectStatus = (insAsFailed)?1:0;

            int type = 0;
            // Picks one of four remark types from pre or post inspection and passed or failed,
            // e.g. a post-inspection with unsafe defects gives RMT_FAILED_POST_INSPECTION.
            if (isPreInspection) { type = (defectStatus == 1)?MEvRemark.RMT_FAILED_PRE_INSPECTION:MEvRemark.RMT_PRE_INSPECTION; }
            else                 { type = (defectStatus == 1)?MEvRemark.RMT_FAILED_POST_INSPECTION:MEvRemark.RMT_POST_INSPECTION; }

            if (tractorInspection)
            {
                // An empty address falls back to the linked RT address; the result is normalized
                // when placed in the event and later stored raw as the RT address for
                // pre-inspections.
                bdAddress = StrUtils.isEmpty(bdAddress)?TPMGlobals.getLinkedRT().getRTAddress():bdAddress;
                if (startTime == null) startTime = new DTDateTime();
                // The tractor remark is dated at startTime (now if null), while the trailer remark
                // below is always dated now.
                MEvRemark evt =
                        new MEvRemark(startTime, TPMGlobals.getDriverID(), type, lat, lng, duration, MEvRemark.VEH_TRACTOR,
                                      BTUtils.normalizeBDAddress(bdAddress), false, null, false, defects, prohibition,
                                      Config.getInstance().TripSchedule.isActive(), commentNotes, dvirid, yardMoves);

                Vehicles vehInfo = Vehicles.getInstance();
                if (isPreInspection)
                {
                    // A tractor pre-inspection binds the linked RT to the inspected address, locks
                    // it in the shell, resets its info and marks the globals dirty before the
                    // remark is logged.
                    TPMGlobals.getLinkedRT().setRTAddress(bdAddress);
                    TPMGlobals.getLinkedRT().setRTLockedInShell(true);
                    TPMGlobals.getLinkedRT().resetInfo();
                    TPMGlobals.setDirty(true);
                    EventsHttpUtils.addRemarkWithGeoTag(log, evt);
                    // Only a passed pre-inspection flips the flags to pre done and post not done;
                    // a failed one leaves the previous flags as they were.
                    if (defectStatus == 0)
                    {
                        vehInfo.setPreInspectionDone(true);
                        vehInfo.setPostInspectionDone(false);
                    }
                    // The last odometer date is cleared first; createOdometerEvent sets it again
                    // only if the AVL reading is positive.
                    vehInfo.setLastOdometerEventDate(null);
                    // the odometer event is added after the inspection remark
                    if (avl != null) createOdometerEvent(log, (int)avl.getOdometer(), startTime, trackingUnitAddr, true);
                }
                else
                {
                    // For a post-inspection the order is reversed: odometer event first, then the
                    // flags, then the remark.
                    if (avl != null) createOdometerEvent(log, (int)avl.getOdometer(), startTime, trackingUnitAddr, true);
                    vehInfo.setPostInspectionDone(true);
                    vehInfo.setPreInspectionDone(false);
                    EventsHttpUtils.addRemarkWithGeoTag(log, evt);
                }
            }
            else
            {
                // With no tractor inspection and no trailer, nothing is logged and no state
                // changes.
                if (trailer != null)
                {
                    // Trailer remarks carry an empty address and a false trip schedule flag; the
                    // trailer itself and the trailerInspection flag identify the vehicle.
                    MEvRemark evt =
                            new MEvRemark(new DTDateTime(), TPMGlobals.getDriverID(), type, lat, lng, duration, MEvRemark.VEH_TRAILER,
                                          "", false, trailer, trailerInspection, defects, prohibition,
                                          false, commentNotes, dvirid, yardMoves);
                    EventsHttpUtils.addRemarkWithGeoTag(log, evt);
                    if (isPreInspection)
                    {
                        // A passed pre-inspection attaches the trailer to Vehicles. A
                        // post-inspection removes it by name whatever its defect status.
                        if (defectStatus == 0) Vehicles.getInstance().addTrailer(trailer);
                    }
                    else Vehicles.getInstance().removeTrailer(trailer.getName());
                }
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createInspectionEvent"); }
    }

    /**
     * Logs a login event for the given driver ID rather than the current one. When a login process
     * start time is known, the event is dated at that start and its duration is the total seconds
     * of a DTTimeSpan built from it, cast to int; otherwise it is dated now with duration 0.
     */
    public static void createLoginEvent(EventsLog log, String driverID)
    {
        try
        {
            SysLog.assertNotNull(log, "createLoginEvent", "log");
            // A null driver ID skips the event; an empty string still passes this check.
            if (log != null && driverID != null)
            {
                DTDateTime eventTimestamp;
                int duration = 0;
                if (TPMGlobals.getLoginProcessStart() != null)
                {
                    eventTimestamp = TPMGlobals.getLoginProcessStart();
                    DTTimeSpan ts = new DTTimeSpan(eventTimestamp);
                    duration = (int)ts.getTotalSeconds();
                }
                else eventTimestamp = new DTDateTime();

                MEvLogin evt =
                        new MEvLogin(eventTimestamp, driverID, duration, TPMGlobals.getLinkedRT().getRTAddress());
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createLoginEvent"); }
    }


    /**  Creates Log-out Event  */
    public static void createLogoutEvent(EventsLog log, String driverID)
    {
        try
        {
            SysLog.assertNotNull(log, "createLogoutEvent", "log");
            if (log != null && driverID != null)
            {
                // The logout event is always dated now and tied to the linked RT address.
                MEvLogout evt = new MEvLogout(new DTDateTime(), driverID, TPMGlobals.getLinkedRT().getRTAddress());
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createLogoutEvent"); }
    }


    /**
     * @param timestamp - event timestamp
     * @param type - subtype of vehicle event
     * @param bdAddress - BT address of the vehicle;
     */
    public static void createVehicleEvent(EventsLog log, DTDateTime timestamp, int type, String bdAddress)
    {
        try
        {
            SysLog.assertNotNull(log, "createVehicleEvent", "log");
            // Only a null address is rejected; an empty address is still logged.
            if (log != null && bdAddress != null)
            {
                MEvVehicle evt =
                        new MEvVehicle((timestamp == null)?new DTDateTime():timestamp,
                                       TPMGlobals.getDriverID(), type, bdAddress);
                log.addEvent(evt, true, true);
            }

        }
        catch (Exception ex) { SysLog.add(ex, "createVehicleEvent"); }
    }

    /** Creates and optionally adds an SMS Event. */
    public static MEvSMS createSMSEvent(EventsLog log, DTDateTime timestamp,
                                        long smID, int type, int detail, int flags, String text)
    {
        // The method returns null if building the event throws, so callers must check the result.
        MEvSMS evt = null;
        try
        {
            evt =
                new MEvSMS((timestamp == null)?new DTDateTime():timestamp, TPMGlobals.getDriverID(),
                           smID, type, detail, flags, text);
            // A null log is allowed here without an assertion: the event is built and returned but
            // not added.
            if (log != null) log.addEvent(evt, true, true);
        }
        catch (Exception e) { SysLog.add(e, "createSMSEvent"); }
        return evt;
    }

    /** Creates and optionally adds a Trip Detail Event.
     * For departures, detail IDs below 3 are shifted by 2.
     * @param arrival - true for arrival, false for departure
     */
    public static MEvTripDetail createTripDetailEvent(EventsLog log, DTDateTime timestamp,
                                                      long tripID, long stopNumber, int detail,
                                                      String note, boolean arrival, int completed, String clientField)
    {
        MEvTripDetail evt = null;
        try
        {
            // Departure details below 3 are shifted up by 2, so 0→2, 1→3 and 2→4, while 3 and
            // above stay as they are; arrivals are unchanged. The result is stored as a string,
            // e.g. a departure with detail 1 gives "3".
            int dt = (arrival) ? detail : (detail < 3) ? detail + 2 : detail;
            evt =
                new MEvTripDetail((timestamp == null) ? new DTDateTime() : timestamp,
                                  TPMGlobals.getDriverID(), tripID, stopNumber, "" + dt, note,
                                  completed, clientField);
            if (log != null) log.addEvent(evt, true, true);
        }
        catch (Exception e) { SysLog.add(e, "createTripDetailEvent"); }
        return evt;
    }

    /**
     * Like createTripDetailEvent, but the detail string is passed through unchanged, there is no
     * arrival or departure shift, and completed is always 0.
     */
    public static MEvTripDetail createTripMultiDetailEvent(EventsLog log, DTDateTime timestamp,
                                                      long tripID, long stopNumber, String detail,
                                                      String note, String clientField)
    {
        MEvTripDetail evt = null;
        try
        {
            evt = new MEvTripDetail((timestamp == null) ? new DTDateTime() : timestamp,
                                    TPMGlobals.getDriverID(), tripID, stopNumber, detail, note,
                                    0, clientField);
            if (log != null) log.addEvent(evt, true, true);
        }
        catch (Exception e) { SysLog.add(e, "createTripMultiDetailEvent"); }
        return evt;
    }


    /** Creates and adds ACK Event.
     * @param log - Events Log to add the event to.
     * @param type - event type.
     * @param did - driver ID; the current driver if empty.
     * @param data - text to log.
     * @param date - remark to log.
     */
    public static void createACKEvent(EventsLog log, int type, String did, String data, String date)
    {
        // A null or empty driver ID falls back to the current driver; this runs outside the try
        // block.
        if (StrUtils.isEmpty(did)) did = TPMGlobals.getDriverID();
        try
        {
            SysLog.assertNotNull(log, "createACKEvent", "log");
            if (log != null)
            {
                // data and date are passed to the event in that order, after the type.
                MEvACK evt = new MEvACK(new DTDateTime(), did, type, data, date);
                log.addEvent(evt, true, true);
            }
        }
        catch (Exception ex) { SysLog.add(ex, "createACKEvent"); }
    }


}

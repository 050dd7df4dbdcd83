/*
 * Turns mobile events into text and back, and pulls driver events out of incoming log messages.
 * buildFromBody is the central mapping from an event type code plus a text body to a concrete
 * MobileEvent subclass. The store and demo string pairs wrap a body in a "time|type|body" form and
 * go back through buildFromBody. extractDriverEvents instead reads a semicolon-separated message
 * body and builds events directly, expanding packed duty status and odometer lists into one event
 * per entry. All methods are static and hold no state.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class EventsFactory 
   {
     /**
      * Wraps the raw time value in a DTDateTime and defers to the DTDateTime overload, so both
      * entry points share one type mapping.
      */
     public static MobileEvent buildFromBody(int eventType, String body, long time)
      {
        DTDateTime date = new DTDateTime(time);
        return buildFromBody(eventType, body, date);
      }
     
     /**
      * Each known type code selects one event subclass, whose constructor parses the body using
      * the STV_1 syntax version. An unmatched code leaves evt null.
      */
     public static MobileEvent buildFromBody(int eventType, String body, DTDateTime date)
      {
        MobileEvent evt = null;
        try 
           {
             switch (eventType)
              {
                case MobileEventType.Login: evt = new MEvLogin(date, body, MobileEvent.STV_1); break;
                case MobileEventType.Logout: evt = new MEvLogout(date, body, MobileEvent.STV_1); break;
                case MobileEventType.Odometer: evt = new MEvOdometer(date, body, MobileEvent.STV_1); break;
                case MobileEventType.DutyStatus: evt = new MEvDutyStatus(date, body, MobileEvent.STV_1); break;
                case MobileEventType.Exception: evt = new MEvException(date, body, MobileEvent.STV_1); break;
                case MobileEventType.Remark: evt = new MEvRemark(date, body, MobileEvent.STV_1); break;
                case MobileEventType.HOSRules: evt = new MEvHOSRules(date, body, MobileEvent.STV_1); break;
                case MobileEventType.Vehicle: evt = new MEvVehicle(date, body, MobileEvent.STV_1); break;
                case MobileEventType.Manifest: evt = new MEvManifest(date, body, MobileEvent.STV_1); break;
                case MobileEventType.WorkTimeExt: evt = new MEvWorkTimeExt(date, body, MobileEvent.STV_1); break;
                case MobileEventType.DistanceFix: evt = new MEvDistanceFix(date, body, MobileEvent.STV_1); break;
                case MobileEventType.SMS: evt = new MEvSMS(date, body, MobileEvent.STV_1); break;
                case MobileEventType.TripDetail: evt = new MEvTripDetail(date, body, MobileEvent.STV_1); break;
                case MobileEventType.ACK: evt = new MEvACK(date, body, MobileEvent.STV_1); break;
              }
           } 
        catch (Exception ex)
           {
             // A constructor that throws while parsing the body is logged here rather than passed
             // up, so callers see a null event for both bad bodies and unknown types.
             SysLog.add(ex, "buildFromBody()");  
           }
        return evt;
      }     
    
     /**
      * Produces "time|type|body", where time comes from the timestamp's getTime() and body from
      * the event's own toString(). fromStoreString reads this form back.
      */
     public static String toStoreString(MobileEvent evt) 
      {
        String body = evt.toString();
        StringBuffer sb = new StringBuffer();
        sb.append(evt.getTimestamp().getTime());
        sb.append("|");
        sb.append(evt.getEventType());
        sb.append("|");
        sb.append(body);
        return sb.toString();
      }
      
     /**
      * Splits on '|' and rebuilds the event through buildFromBody. Unparsable time or type fields
      * fall back to 0, and any exception is logged, giving null.
      */
     public static MobileEvent fromStoreString(String str)
      {
        MobileEvent evt = null;
        try
           {
             String[] tokens = StrUtils.split(str, '|');
             // Fewer than two fields cannot carry both a time and a type, so the result stays
             // null.
             if (tokens.length >= 2)
              {
                long time = StrUtils.toLong(tokens[0], 0);
                int evCode = StrUtils.toInt(tokens[1], 0);
                String body = "";
                // A record with only time and type gets an empty body. Only the third token is
                // used as the body.
                if (tokens.length >= 3) body = tokens[2];
                evt = buildFromBody(evCode, body, time);
              }
           }
        catch (Exception ex)
           {
             SysLog.add(ex, "fromStoreString");
           }
        return evt;
      }
      
     /**
      * Same layout as toStoreString, but the time is written with toUniversalString, matching the
      * date text that fromDemoString parses.
      */
     public static String toDemoString(MobileEvent evt)
      {
        String body = evt.toString();
        StringBuffer sb = new StringBuffer();
        sb.append(evt.getTimestamp().toUniversalString());
        sb.append("|");
        sb.append(evt.getEventType());
        sb.append("|");
        sb.append(body);
        return sb.toString();
      }
      
     /**
      * Accepts only records of exactly three fields. The parsed date is moved by daysCorrection
      * days before the event is built, so stored sample data can be moved to a different day.
      */
     public static MobileEvent fromDemoString(String str, int daysCorrection)
      {
        MobileEvent evt = null;
        String[] tokens = StrUtils.split(str, '|');
        if (tokens.length == 3)
         {
           DTDateTime date = new DTDateTime(tokens[0]);
           date = date.getDateOffsetByDays(daysCorrection);
           int evCode = StrUtils.toInt(tokens[1], 0);
           String body = tokens[2];
           evt = buildFromBody(evCode, body, date);
         }
        return evt;
      }

     /**
      * Reads one log message for the given driver and returns the events it describes. The result
      * is an empty vector when the message is null, has no date field, dates before 2000, or
      * carries an unrecognised cmd value. Duty status and odometer commands may yield several
      * events, every other handled command exactly one.
      */
     public static Vector<MobileEvent> extractDriverEvents(MobileMessage logMessage, String driverID)
      {
        Vector<MobileEvent> events = new Vector<MobileEvent>();
        if (logMessage != null)
           {
             String logString = logMessage.getMsgBody();
             String sDate = StrUtils.getValueStartingWith(logString, "date=", ";", "");
             if (!StrUtils.isEmpty(sDate))
                {
                  DTDateTime date = new DTDateTime(sDate);
                  // A parsed year below 2000 is treated as an invalid date and the whole message
                  // is skipped.
                  if (date.getYear() >= 2000)
                     {
                       String cmd  = StrUtils.getValueStartingWith(logString, "cmd=", ";", "");
                       // The status field is a comma list of time,status pairs, each expanded to
                       // one duty status event on the message's calendar day.
                       if (cmd.equals("DS"))
                          {
                            DTComponents dtc = date.getComponents();
                            String[] tokens = StrUtils.split(StrUtils.getValueStartingWith(logString, "status=", ";", ""), ',');
                            // The bound tokens.length-1 makes sure both tokens of a pair exist, so
                            // an odd trailing token is dropped.
                            for (int i=0; i<tokens.length-1; )
                                {
                                   int time = StrUtils.toInt(tokens[i++], -1);
                                   int dutyStatus = StrUtils.toInt(tokens[i++], -1);
                                   // Non-numeric values parse to -1, so a pair with a bad or
                                   // negative part is skipped without stopping the loop.
                                   if ((time >= 0) && (dutyStatus >= 0))
                                      {
                                        int hour, mins, secs;
                                        // version 1 logs carry minutes, later ones seconds
                                        if (logMessage.getVsn() == 1)
                                           {
                                             hour = time / 60;
                                             mins = time % 60;
                                             secs = 0;
                                           }
                                        else
                                           {
                                             // Example with a non-1 version: time 30615 gives secs
                                             // 15, then 510 minutes, so hour 8 and mins 30,
                                             // producing 08:30:15. With version 1 a value of 510
                                             // gives 08:30:00.
                                             secs = time % 60;
                                             time = time / 60;
                                             hour = time / 60;
                                             mins = time % 60;
                                           }
                                        DTDateTime dt = new DTDateTime(dtc.year, dtc.month, dtc.day, hour, mins, secs);
                                        // Built with the numeric constructor rather than from a
                                        // body, so the driver ID is passed in directly. The two
                                        // trailing arguments are 0.
                                        MEvDutyStatus evt = new MEvDutyStatus(dt, driverID, dutyStatus, 0, 0);
                                        events.addElement(evt);
                                      }
                                }
                          }
                       else if (cmd.equals("RM"))
                          {
                            // For these single-event commands the whole log string is parsed as
                            // the body. The driver ID is then set explicitly from the argument.
                            MEvRemark evt = new MEvRemark(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("OD"))
                          {
                            DTComponents dtc = date.getComponents();
                            // The value field holds minutes,odometer pairs. Example: "480,150314"
                            // gives one odometer event at 08:00:00 reading 150314.
                            String[] tokens = StrUtils.split(StrUtils.getValueStartingWith(logString, "value=", ";", ""), ',');
                            for (int i=0; i<tokens.length-1; )
                                {
                                   int mins = StrUtils.toInt(tokens[i++], -1);
                                   int odom = StrUtils.toInt(tokens[i++], -1);
                                   if ((mins >= 0) && (odom >= 0))
                                      {
                                        int hour = mins / 60;
                                        mins = mins % 60;
                                        DTDateTime dt = new DTDateTime(dtc.year, dtc.month, dtc.day, hour, mins, 0);
                                        MEvOdometer evt = new MEvOdometer(dt, driverID, odom, 0, "", 0);
                                        events.addElement(evt);
                                      }
                                }
                          }
                       else if (cmd.equals("EX"))
                          {
                            MEvException evt = new MEvException(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("MN"))
                          {
                            MEvManifest evt = new MEvManifest(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("LI"))
                          {
                            MEvLogin evt = new MEvLogin(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("LO"))
                          {
                            MEvLogout evt = new MEvLogout(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("WX"))
                          {
                            MEvWorkTimeExt evt = new MEvWorkTimeExt(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("DF"))
                          {
                            MEvDistanceFix evt = new MEvDistanceFix(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("SM"))
                          {
                            MEvSMS evt = new MEvSMS(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                       else if (cmd.equals("RU"))
                          {
                            MEvHOSRules evt = new MEvHOSRules(date, logString, MobileEvent.STV_1);
                            evt.setDriverID(driverID);
                            events.addElement(evt);
                          }
                     }
                }
           }
        // Events appear in the order they were decoded from the message, not sorted by time.
        return events;
      }

   }

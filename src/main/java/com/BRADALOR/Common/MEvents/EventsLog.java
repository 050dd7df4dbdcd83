/*
 * Keeps one driver's events in a vector ordered by timestamp, and tracks derived state as events
 * arrive. addEvent drops events lacking a timestamp or driver ID and places accepted ones with
 * findInsertPos, which uses a binary search over timestamps. The current and previous duty status
 * follow the order events are added, while the last rule ID follows the latest timestamp seen.
 * Accepted events can also be forwarded to the shared EventsStorage instance. genDemoData fills
 * the log from a built-in sample list by shifting its dates so the last entry lands on today.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class EventsLog 
   {
     /**
      * Kept sorted by timestamp, with equal timestamps in insertion order. findInsertPos and
      * getLastDate rely on this.
      */
     protected final Vector<MobileEvent> m_events = new Vector<MobileEvent>();
     
     /**
      * m_crrDutyStatus and m_prevDutyStatus start at 0. m_lastHOSRulesID uses -1 and its timestamp
      * null to mean no rule seen yet.
      */
     private int m_crrDutyStatus;
     private MEvDutyStatus m_crrDutyStatusEvent = null;
     private int m_prevDutyStatus;
     private int m_lastHOSRulesID;
     private DTDateTime m_lastHOSRulesTimestamp;
     
     public EventsLog() 
        {
          clear();
        }
     
     /**
      * Empties the list and resets all tracking fields to their starting values. Both the
      * constructor and removeAll use it.
      */
     private void clear() 
        {
          if (m_events != null)
             {
               try {
                     m_events.removeAllElements();
                   }
               catch (Exception ex)
                   {
                     SysLog.add(ex, "EventsLog.clear");
                   }
             }
          setCrrDutyStatus(0);  
          m_crrDutyStatusEvent = null;
          setPrevDutyStatus(0);
          m_lastHOSRulesID = -1;
          m_lastHOSRulesTimestamp = null;
        }
 
     public void removeAll()
      {
        clear();
      }

     public int getCount()
      {
        return m_events.size();
      }
 
     /**
      * Returns null rather than throwing for an index outside the list.
      */
     public MobileEvent elementAt(int i)
      {
        return (i < 0 || i >= m_events.size()) ? null: m_events.elementAt(i); 
      }
 
     /**
      * Silently ignores null events and events with an empty timestamp or empty driver ID.
      * Accepted events are inserted in time order, the tracking state is updated, and the event is
      * optionally handed to storage with the newEvent flag.
      */
     public void addEvent(MobileEvent evt, boolean addToStorage, boolean newEvent)
      {
        if ((evt != null) && !evt.getTimestamp().isEmpty() && !StrUtils.isEmpty(evt.getDriverID()))
         {
           // findInsertPos returns a value in 0..size. The fallbacks make sure any other value
           // still appends instead of failing.
           int idx = findInsertPos(evt.getTimestamp());
           if (idx >= m_events.size()) m_events.addElement(evt);
           else if (idx >= 0) m_events.insertElementAt(evt, idx);
           else m_events.addElement(evt);

           switch (evt.getEventType())
              {
                case MobileEventType.DutyStatus:
                     // The previous status is whatever was current before this call, regardless of
                     // where the event landed in time order. An older duty status event added late
                     // still becomes current.
                     m_prevDutyStatus = m_crrDutyStatus;
                     ((MEvDutyStatus)evt).setPrevDutyStatus(m_prevDutyStatus);
                     m_crrDutyStatusEvent = (MEvDutyStatus)evt;
                     m_crrDutyStatus = m_crrDutyStatusEvent.getDutyStatus();
                     break;
                case MobileEventType.Remark:
                     // Both remarks and rule change events can name a rule. updateLastHOSRulesID
                     // decides whether the new ID wins.
                     updateLastHOSRulesID(((MEvRemark)evt).getRuleID(), evt.getTimestamp());
                     break;
                case MobileEventType.HOSRules:
                     updateLastHOSRulesID(((MEvHOSRules)evt).getNewRuleID(), evt.getTimestamp());
                     break;
              }

           // Storage is a shared singleton, so demo loading and replays pass false for newEvent to
           // tell them apart from freshly recorded events.
           if (addToStorage)
              {
                EventsStorage storage = EventsStorage.getInstance();
                storage.addEvent(evt, newEvent);
              }
         }
      }

     /**
      * Negative rule IDs are ignored. A rule replaces the stored one only when its timestamp is
      * strictly later, so a tie keeps the first seen.
      */
     private void updateLastHOSRulesID(int ruleID, DTDateTime timestamp)
      {
        if (ruleID >= 0)
           {
             if ((m_lastHOSRulesTimestamp == null) || (m_lastHOSRulesTimestamp.isLess(timestamp)))
                {
                  m_lastHOSRulesID = ruleID;
                  m_lastHOSRulesTimestamp = timestamp;
                }
           }
      }

     public int findInsertPos(DTDateTime dt)
      {
        int ret;
        // A timestamp equal to or later than the last event appends without searching. An empty
        // list also appends.
        if (m_events.isEmpty() || dt.isGreaterEq(getLastDate()))
        	ret = m_events.size();
        else
           {
        	   // Here dt is earlier than the last timestamp, so the search range can leave out the
        	   // last element. Example with timestamps 10,20,30 and dt 15: the search ends with
        	   // first 1 and returns -1, so the event goes at index 1.
        	   ret = binarySearch(m_events, 0, m_events.size()-1, dt);
        	   // On an exact match the position moves past every equal timestamp, so a new event
        	   // with the same time goes after the existing ones. With 10,20,30 and dt 20 the
        	   // match at 1 advances to 2.
        	   if (ret >= 0)
                  {
                    while ((ret < m_events.size()) && (dt.isEq(m_events.elementAt(ret).getTimestamp()))) ret++;
                  }
        	   else if (ret < 0)
                  {
        		     // A miss returns the negated insertion point, so negating it again gives the
        		     // index. A miss before the first element returns 0 and takes the match
        		     // branch, which also yields 0.
        		     ret = -(ret);
                  }
           }
        return ret;
      }

     /**
      * Searches the half-open range first..upto and returns the matching index. Otherwise it
      * returns the negated index of the first element greater than key.
      */
     private static int binarySearch(Vector<MobileEvent> events, int first, int upto, DTDateTime key)
      {
        while (first < upto)
           {
        	  int mid = (first + upto) / 2;
        	  MobileEvent evt = events.elementAt(mid);
        	  if (key.isLess(evt.getTimestamp()))
	              upto = mid;     // repeat search in bottom half.
	          else if (key.isGreater(evt.getTimestamp()))
	              first = mid + 1;    // Repeat search in top half.
	     	  else
	              return mid;     // Found it. return position
           }
        return -(first);          //  Failed to find key
      }
    
     /**
      * Removes every event whose timestamp lies in the inclusive range and returns how many were
      * removed. Duty status and rule tracking are left unchanged.
      */
     public int removeEvents(DTDateTime startDate, DTDateTime endDate)
      {
        int cnt = 0;
        // Walking backwards keeps the indices of unvisited elements valid after each removal.
        for (int i=m_events.size()-1; i>=0; i--)
            {
              MobileEvent e = m_events.elementAt(i);
              DTDateTime dt = e.getTimestamp();
              if (dt.isGreaterEq(startDate) && dt.isLessEq(endDate))
                 {
                   m_events.removeElementAt(i);
                   cnt++;
                 }
            }
        return cnt;
      }

     /**
      * Returns the remaining count. It does nothing on an empty list.
      */
     public int removeLastEvent()
      {
        if (m_events.size() > 0) m_events.removeElementAt(m_events.size()-1);
        return m_events.size();
      }

     public DTDateTime getStartDate()
      {
        // An empty log reports a fixed 1976-01-01 date. findInsertPos never consults getLastDate
        // on an empty list.
        return (m_events.size() > 0) ? m_events.elementAt(0).getTimestamp(): new DTDateTime(1976, 1, 1, 0, 0, 0);
      }
     
     public DTDateTime getLastDate()
      {
        return (m_events.size() > 0) ? m_events.elementAt(m_events.size()-1).getTimestamp(): new DTDateTime(1976, 1, 1, 0, 0, 0);
      }

     public String getDutyStatusString()
      {
        // Formats as "current/previous", for example "2/3".
        return Integer.toString(m_crrDutyStatus) + "/" + m_prevDutyStatus;
      }
     public int getCrrDutyStatus()
     {
         return m_crrDutyStatus;
     }

     private void setCrrDutyStatus(int value)
     {
         m_crrDutyStatus = value;
     }

     public MEvDutyStatus getCrrDutyStatusEvent()
     {
         return m_crrDutyStatusEvent;
     }

     public int getPrevDutyStatus()
     {
         return m_prevDutyStatus;
     }

     private void setPrevDutyStatus(int value)
     {
         m_prevDutyStatus = value;
     }
     
     public int getLastHOSRulesID()
     {
         return m_lastHOSRulesID;
     }

     public DTDateTime getLastHOSRulesTimestamp()
     {
         return m_lastHOSRulesTimestamp;
     }

     /**
      * Sample records in the three-field demo form read by fromDemoString: universal date, type
      * code and body, in ascending time order.
      */
     private String[] log_demo = {"2007-01-05 06:30:00|25|ds=0",
                                  "2007-01-05 07:45:00|25|ds=3",
                                  "2007-01-05 07:45:10|27|type=1;tract=19900;trail=;def=",
                                  "2007-01-05 08:00:00|25|ds=2",
                                  "2007-01-05 08:15:00|25|ds=3",
                                  "2007-01-05 08:15:10|27|type=0;location=Gary, IN;lat=0;lon=0",
                                  "2007-01-05 09:30:00|25|ds=2",
                                  "2007-01-05 12:30:00|25|ds=0",
                                  "2007-01-05 12:30:10|27|type=0;location=South Beloit, IL;lat=0;lon=0",
                                  "2007-01-05 15:45:00|25|ds=2",
                                  "2007-01-05 20:30:00|25|ds=0",
                                  "2007-01-05 20:30:10|27|type=0;location=Clinton Falls, MN;lat=0;lon=0",
                                  "2007-01-05 22:00:00|25|ds=1",
                                  "2007-01-05 23:59:00|24|odom=149861",
                                  "2007-01-05 23:59:00|24|odom=150314",
                                  "2007-01-06 06:30:00|25|ds=0",
                                  "2007-01-06 10:15:00|25|ds=3",
                                  "2007-01-06 10:15:10|27|type=1;tract=19900;trail=;def=",
                                  "2007-01-06 10:30:00|25|ds=2",
                                  "2007-01-06 11:15:00|25|ds=3",
                                  "2007-01-06 11:15:10|27|type=0;location=New Prague, MN;lat=0;lon=0",
                                  "2007-01-06 13:45:00|25|ds=2",
                                  "2007-01-06 14:30:00|25|ds=0",
                                  "2007-01-06 14:30:10|27|type=0;location=Northfield, MN;lat=0;lon=0",
                                  "2007-01-06 14:45:00|25|ds=2",
                                  "2007-01-06 16:30:00|25|ds=0",
                                  "2007-01-06 16:30:10|27|type=0;location=Menomonie, WI;lat=0;lon=0",
                                  "2007-01-06 17:30:00|25|ds=2",
                                  "2007-01-06 18:00:00|25|ds=0",
                                  "2007-01-06 18:00:00|27|type=0;location=Osseo, WI;lat=0;lon=0",
                                  "2007-01-06 21:00:00|25|ds=1",
                                  "2007-01-06 23:59:00|24|odom=150314",
                                  "2007-01-06 23:59:00|24|odom=150537",
                                  "2007-01-06 23:59:00|32|type=1;fix=91",
                                  "2007-01-07 06:00:00|25|ds=0",
                                  "2007-01-07 07:30:00|25|ds=3",
                                  "2007-01-07 07:30:00|27|type=1;tract=19900;trail=;def=",
                                  "2007-01-07 07:45:00|25|ds=2",
                                  "2007-01-07 09:15:00|25|ds=0",
                                  "2007-01-07 09:15:10|27|type=0;location=Lyndon Station, WI;lat=0;lon=0",
                                  "2007-01-07 09:30:00|25|ds=2",
                                  "2007-01-07 10:30:00|25|ds=0",
                                  "2007-01-07 10:30:10|27|type=0;location=Portage, WI;lat=0;lon=0",
                                  "2007-01-07 11:30:00|25|ds=2",
                                  "2007-01-07 13:00:00|25|ds=0",
                                  "2007-01-07 13:00:10|27|type=0;location=South Beloit, IL;lat=0;lon=0",
                                  "2007-01-07 16:03:15|25|ds=3",
                                  "2007-01-07 16:10:15|25|ds=0",
                                  "2007-01-07 23:59:00|24|odom=150537",
                                  "2007-01-07 23:59:00|24|odom=150741",
                                  "2007-01-07 23:59:00|32|type=2;fix=511"
                                 };                               

     /**
      * Further sample records in the same three-field demo form.
      */
     private String[] log_test = {"2007-03-01 12:30:00|25|ds=3",
    		                      "2007-03-01 12:31:00|25|ds=2",
    		                      "2007-03-01 14:15:00|25|ds=0",
    		                      "2007-03-01 14:30:00|25|ds=2",
    		                      "2007-03-01 15:30:00|25|ds=0",
    		                      "2007-03-01 16:30:00|25|ds=2",
    		                      "2007-03-01 18:00:00|25|ds=0",
    		                      "2007-03-03 11:00:00|25|ds=3",
    		                      "2007-03-03 11:15:00|25|ds=2",
    		                      "2007-03-03 11:30:00|25|ds=1",
    		                      "2007-03-03 13:30:00|25|ds=3",
    		                      "2007-03-03 14:00:00|25|ds=2",
    		                      "2007-03-03 14:15:00|25|ds=3",
    		                      "2007-03-03 14:45:00|25|ds=2",
    		                      "2007-03-03 15:00:00|25|ds=0",
    		                      "2007-03-03 19:45:00|25|ds=3",
    		                      "2007-03-03 20:00:00|25|ds=2",
    		                      "2007-03-03 23:00:00|25|ds=1",
    		                      "2007-03-04 10:00:00|25|ds=3",
    		                      "2007-03-04 10:15:00|25|ds=2",
    		                      "2007-03-04 11:00:00|25|ds=1",
    		                      "2007-03-04 13:30:00|25|ds=3",
    		                      "2007-03-04 14:00:00|25|ds=2",
    		                      "2007-03-04 15:00:00|25|ds=1",
    		                      "2007-03-04 17:00:00|25|ds=3",
    		                      "2007-03-04 17:30:00|25|ds=2",
    		                      "2007-03-04 19:45:00|25|ds=0",
    		                      "2007-03-05 12:00:00|25|ds=3",
    		                      "2007-03-05 12:45:00|25|ds=2",
    		                      "2007-03-05 14:45:00|25|ds=3",
    		                      "2007-03-05 15:15:00|25|ds=0",
    		                      "2007-03-05 18:15:00|25|ds=1"
     							};

     /**
      * A short sample day in the same demo record form.
      */
     private String[] log_mini = {"2007-03-14 07:00:00|25|ds=3",
		  						  "2007-03-14 07:30:00|25|ds=2",
		  						  "2007-03-14 09:30:00|25|ds=3",
		  						  "2007-03-14 10:15:00|25|ds=2",
		  						  "2007-03-14 12:00:00|25|ds=0",
		  						  "2007-03-14 13:00:00|25|ds=2",
		  						  "2007-03-14 17:30:00|25|ds=1"
     							};
     	
     /**
      * Rebuilds the log from log_demo for driver did, storing each event with newEvent false.
      */
     public void genDemoData(String did)
      {
        String[] source = log_demo;
    	// Only the event list is emptied here, so the duty status and rule tracking fields carry
    	// on from their earlier values as the demo events are added.
    	m_events.removeAllElements();
      	if (source.length > 0)
      	   {
            DTDateTime now = new DTDateTime();
            // The last record is parsed first, with no shift, only to work out the day offset. A
            // null here means nothing is loaded.
            MobileEvent lastEvt = EventsFactory.fromDemoString(source[source.length-1], 0);
            if (lastEvt != null)
               {
                 // shift the demo dates so that the last event falls on today
                 DTDateTime lastDate = lastEvt.getTimestamp();
                 int daysCorrection = now.getDiffInDays(lastDate);
                 for (int i=0; i<source.length; i++)
                     {
                       addDemoEvent(daysCorrection, source[i], did);
                     }
               }
      	   }
      }
     
     /**
      * Events that fail to parse are skipped, so one bad record does not stop the rest loading.
      */
     private void addDemoEvent(int daysCorrection, String str, String did)
      {
        MobileEvent evt = EventsFactory.fromDemoString(str, daysCorrection);
        if (evt != null)
           {
             // Demo bodies carry no driver ID, and addEvent drops events without one, so it must
             // be set before adding.
             evt.setDriverID(did);
             addEvent(evt, true, false);
           }
      }
     
   }

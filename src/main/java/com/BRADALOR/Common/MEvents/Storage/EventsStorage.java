/*
 * Keeps mobile events as text records in two named record stores through RecStoreUtils: one holds
 * events still to be sent and the other holds events already sent. The class is a singleton.
 * addEvent serializes an event with EventsFactory and appends it to one store or the other.
 * getFirstRecordToSend reads the oldest pending record and splits out its id. moveRecordToSent
 * copies that record into the sent store and then deletes it by id. loadAllEvents rebuilds an
 * EventsLog from both stores. Each store access goes through getRecordstore, which maps a store
 * code to its name and calls initialize first.
 */
package com.BRADALOR.Common.MEvents.Storage;

import android.database.sqlite.SQLiteException;

import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Vector;

/** 
 Mobile events storage incapsulating persistent recordstores 
 */   
public class EventsStorage { 
    
    // variables
    private boolean m_initDone;

    
    // constants
    public static final int STORE_TOSEND = 1; 
    /**
     * getRecordstore maps these codes to the names below; any other code gives a null name.
     */
    public static final int STORE_SENT = 2; 

    // RecordStore names
    public static final String SFN_TOSEND = "HOSToSend"; 
    /**
     * clearStores deletes the stores by these names.
     */
    public static final String SFN_SENT = "HOSSent"; 
    
    
    // static instance
    private static EventsStorage m_instance = null;


    
    
    // constructor, get an instance
    private EventsStorage() 
    {
        m_initDone = false;
    }
    
    
    
    
    /**
     * The try body only sets the flag, so this returns true on every call.
     */
    public boolean initialize()
    {
        if(!m_initDone)
        {
            try
            {
                m_initDone = true;
            }
            catch(Exception e)
            {
                SysLog.add(e, "EventsStorage initialize()");
            }
        }
        
        return m_initDone;
    }
    
    
    
    
    
    /**
     * Gives "toSend/sent" counts, so 3 pending and 2 sent give "3/2". Unlike the overload, any
     * exception from counting reaches the caller.
     */
    public String statString()
    {
        return ""+getRecordsCount(STORE_TOSEND)+"/"+getRecordsCount(STORE_SENT);
    }
    
    
    
    /**
     * Get an instance of the storage
     */
    public static synchronized EventsStorage getInstance(){
        // The instance is created lazily under the class lock, so concurrent first calls still
        // share one instance. The catch returns null only if the constructor throws.
        if(m_instance==null){
            try{
                m_instance=new EventsStorage();
            }catch(Exception ex){return null;}
        }
        return m_instance;
    }
    
    
    // prevent cloning
    @Override
    public Object clone() 
    {
        // Refusing clone keeps the singleton from being copied.
        throw new RuntimeException("Cloning not supported"); 
    }    
    
    
    
    /** Clear all storages */
    public String clearStores()throws Exception
    {
        // Each store is deleted in its own try, so an SQLiteException on the to-send store still
        // lets the sent store be cleared. The failure message is recorded in place of "OK". A
        // clean run returns "|ToSend|OK|Sent|OK|done". Other exceptions propagate.
        StringBuffer sb = new StringBuffer();
        
        sb.append("|"); sb.append("ToSend");
        try{
            RecStoreUtils.deleteRecordstore(SFN_TOSEND);
            sb.append("|"); sb.append("OK");
        }catch(SQLiteException ex){ sb.append("|"); sb.append(ex.getMessage());}
        
        sb.append("|"); sb.append("Sent");
        try{
            RecStoreUtils.deleteRecordstore(SFN_SENT);
            sb.append("|"); sb.append("OK");
        }catch(SQLiteException ex){ sb.append("|"); sb.append(ex.getMessage());}
        
        sb.append("|"); sb.append("done");
        
        return sb.toString();
    }
    

    
    

    /** addEvent - add event to the store
     *   event - given event
     *  newEvent - event is appended to the log and not yet sent
     *   to the server
     */
    public synchronized boolean addEvent(MobileEvent evt, boolean newEvent) 
    {
        // Returns false when the append fails with an SQLiteException.
        String str = EventsFactory.toStoreString(evt);
        return addRecord(str, newEvent);
    }
    
    

    
    /** get total number of records */
    public int getRecordsCount(int store) 
    { 
        return RecStoreUtils.getNumRecords(getRecordstore(store));
    }
    
    
    
    // get very first event which has never been sent
    public EventsStorageRecord getFirstRecordToSend() 
    {
        // Returns null when the store is empty, when the record has no '|', or when any step
        // throws, such as a non-numeric id prefix.
        EventsStorageRecord ret = null; 

        // open recordstore
        String storageName = getRecordstore(STORE_TOSEND);
        
        if(storageName != null) 
        {
            try 
            {
                // get oldest record
                String oldestRecord = RecStoreUtils.getOldestTextRecord(storageName);
                
                if(!StrUtils.isEmpty(oldestRecord))
                {
                    // extract record-id and value
                    int end = oldestRecord.indexOf("|"); // position of the delimiter
                    // Text before the first '|' is parsed as the record id and the rest is the
                    // value. For example, "5|abc|x" gives id 5 and value "abc|x".
                    if(end < 0) 
                    {
                        return ret;
                    }

                    int id = Integer.valueOf(oldestRecord.substring(0, end)).intValue();
                    
                    String value = oldestRecord.substring(end+1); // get value
                    
                    // create record
                    ret = new EventsStorageRecord(id, value);
                }
            } catch (Exception ex) { 
                SysLog.add(ex, "EventsStorageRecord");
            }
        }

        return ret;
    }
    
    
    
    
    
    
    
    
    /**
     * Initialize the log given with the events from persistent store
     */
    public boolean loadAllEvents(EventsLog log)
    {
        // Returns false only for a null log.
        boolean ret = false;
        if(log != null )
        {
            // The log is emptied first so that repeated loads do not duplicate events.
            log.removeAll();
            
            initialize();
            MobileEvent event = null;
            
            // sent
            Vector<MobileEvent> eventList = getRecords(STORE_SENT);
                
            if(eventList != null)
            {
                for(int i = 0; i < eventList.size(); ++i)
                {
                    event = eventList.elementAt(i);
                    if(event != null)
                    {
                        // Sent events are added first, so they come before pending ones; the last
                        // argument is false only here.
                        log.addEvent(event, false, false);
                    }
                }
            }
            
            // tosend
            eventList = getRecords(STORE_TOSEND);
            if(eventList != null)
            {
                for(int i = 0; i < eventList.size(); ++i)
                {
                    event = eventList.elementAt(i);
                    if(event != null)
                    {
                        // Pending events pass true as the last argument, which marks them apart
                        // from sent ones.
                        log.addEvent(event, false, true);
                    }
                }
            }
            
            ret = true;
        }
        return ret;
    }
    

    
    
    
    /** move record to the sent storage
     * 
     * 
     */
    public boolean moveRecordToSent(EventsStorageRecord rec)
    {
        // Returns false for a null record, an unknown id or an empty value.
        boolean ret = false;
        if(rec != null) 
        {
            ret = false;
            int id = rec.getID();

            // open store to send
            String from = getRecordstore(STORE_TOSEND);
            if(from != null) 
            {
                try 
                {
                    // get record
                    String value = RecStoreUtils.getTextRecordById(from, id);

                    // The value is appended to the sent store before it is deleted from to-send,
                    // so a failure between the two steps leaves a copy rather than losing the
                    // event. The result reflects only the delete.
                    if(!StrUtils.isEmpty(value))
                    {
                        // add to sent recordstore
                        addRecord(value, false);

                        // delete from tosend
                        ret = RecStoreUtils.deleteTextRecordById(from, id);
                    }
                } catch (Exception ex) {
                    SysLog.add(ex, "moveRecordToSent");
                }
            }
        }
        
        return ret;
    }
    
    
    
    
    
    
    
    /** get stat string i.e.toSend/Sent
     * 
     * @param log used to extract events count
     */
    public String statString(EventsLog log) 
    {
        // Works like statString() but adds the log's count and catches exceptions. For example, 3
        // pending, 2 sent and 5 in the log give "3/2/5". After a failure it returns whatever text
        // was built so far.
        StringBuffer sb = new StringBuffer();
        try
        {
            sb.append(getRecordsCount(STORE_TOSEND));
            sb.append("/");
            sb.append(getRecordsCount(STORE_SENT));
            if(log != null) { sb.append("/"); sb.append(log.getCount());}
        }catch(Exception ex){SysLog.add(ex, "EventsStorage.statString");}
        return sb.toString();
    }
    
    
    
    
    
    
    
    
    
    // get sfn for specified store
    private String getRecordstore(int store) 
    {
        // Calling initialize here lets every store method work without an explicit initialize
        // call.
        initialize();
        String ret = null;
        
        switch(store) 
        {
            case STORE_SENT: {
                ret = SFN_SENT;
                break;
            }
            case STORE_TOSEND: {
                ret = SFN_TOSEND;
                break;
            }
            // An unknown code leaves the name null, and callers skip the store access.
            default:
                break;
        }
        
        return ret;
    }

    
    
    
    
    
    /** get records from the specified sfn
     * 
     * 
     */
    public Vector<MobileEvent> getRecords(int store) 
    {
        // The result is never null. Records come in ascending order because of the true flag, and
        // empty strings are skipped. If parsing throws, the events read up to that point are still
        // returned.
        Vector<MobileEvent> ret = new Vector<MobileEvent>();
        
        // get store's sfn 
        String storageName = getRecordstore(store);
        
        try{   
        if(storageName != null) 
        {
            // get all records, ascending order
            Vector<String> recordList = 
                                RecStoreUtils.getAllSortedTextRecords
                                         (storageName, 
                                          true);
            
            String rec = null;
            
            for(int i = 0; i < recordList.size(); ++i)
            {
                rec = recordList.elementAt(i);
                if(!StrUtils.isEmpty(rec))
                {
                    // add to log
                    ret.add(EventsFactory.fromStoreString
                            (rec));
                }
            }
        }
        }catch(Exception ex){SysLog.add(ex, "getRecords");}
        return ret;
    }
    
    
    
   
    
    
    // add record to specified recordstore
    private synchronized boolean addRecord(String record, boolean newEvent) 
    {
        // The newEvent flag picks the store: true goes to to-send and false goes to sent. Only an
        // SQLiteException is caught; it is printed and the method returns false, while other
        // exceptions propagate.
        boolean ret = false;
        
        int i = newEvent ? STORE_TOSEND : STORE_SENT;    
        
        try 
        {
            String storageName = getRecordstore(i); 
            if(storageName != null) 
            {
                RecStoreUtils.appendToTextStorage(storageName, record);
                ret = true;
            }
        } catch (SQLiteException ex) { 
            ex.printStackTrace();
        }

        return ret;
    }
}

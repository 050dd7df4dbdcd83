/*
 * Runs Android tests of the EventsStorage singleton against its real record stores. setUp appends
 * two records to the sent store and three to the to-send store, and tearDown empties both. Because
 * the singleton keeps no event data of its own, each test starts from 3 pending and 2 sent
 * records.
 */
package com.BRADALOR.Common.MEvents.Storage;

import android.test.AndroidTestCase;

import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

public class EventsStorageTest extends AndroidTestCase{
    
    private MobileEvent event;
    /**
     * These names must equal EventsStorage.SFN_TOSEND and SFN_SENT, or the tests check different
     * stores.
     */
    private static final String HOS_TOSEND = "HOSToSend";
    private static final String HOS_SENT   = "HOSSent";
    /**
     * Records 2 and 3 go to the sent store and 4 to 6 go to to-send, so record 4 is the oldest
     * pending one.
     */
    private String m_txtRecord2 = "1291813002000|22|odom=149312;did=101";
    private String m_txtRecord3 = "1291813003000|23|odom=149313;did=101";
    private String m_txtRecord4 = "1291813004000|24|odom=149314;did=101";
    private String m_txtRecord5 = "1291813005000|25|odom=149315;did=101";
    private String m_txtRecord6 = "1291813006000|26|odom=149316;did=101";
    
    /**
     * These copy EventsStorage's store codes and must stay in step with them.
     */
    public static final int STORE_TOSEND = 1; 
    public static final int STORE_SENT = 2; 

    /**
     * These must match the number of appends in setUp.
     */
    private int m_toSendCount = 3;
    private int m_sentCount = 2;
    
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        RecStoreUtils.appendToTextStorage(HOS_SENT, m_txtRecord2);
        RecStoreUtils.appendToTextStorage(HOS_SENT, m_txtRecord3);
        
        RecStoreUtils.appendToTextStorage(HOS_TOSEND, m_txtRecord4);
        RecStoreUtils.appendToTextStorage(HOS_TOSEND, m_txtRecord5);
        RecStoreUtils.appendToTextStorage(HOS_TOSEND, m_txtRecord6);
        
    }
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Emptying both stores after each test keeps the counts from piling up across tests.
        RecStoreUtils.removeAllRecords(HOS_TOSEND);
        RecStoreUtils.removeAllRecords(HOS_SENT);
    
    }
    
    public void testInitialize() throws Exception{
        assertTrue("initialize", EventsStorage.getInstance().initialize());
    }
    
    
    public void testStatString() throws Exception{
        // Expects "3/2" from the counts set up in setUp.
        assertEquals("statString", 
                            new StringBuilder(String.valueOf(m_toSendCount)).append("/").append(m_sentCount).toString(),
                            EventsStorage.getInstance().statString());
    }
    
    
    public void testClearStores() throws Exception{
        // Checking that the store is not empty first makes the zero count after clearStores
        // meaningful.
        assertFalse("clearStores", EventsStorage.getInstance().getRecordsCount(STORE_TOSEND) == 0);
        EventsStorage.getInstance().clearStores();
        assertTrue("clearStores", EventsStorage.getInstance().getRecordsCount(STORE_TOSEND) == 0);
    }
    
    public void testAddEvent() throws Exception{
        assertEquals("addEvent", m_toSendCount, EventsStorage.getInstance().getRecordsCount(STORE_TOSEND));
        assertEquals("addEvent", m_sentCount, EventsStorage.getInstance().getRecordsCount(STORE_SENT));
        
        // The first event goes to to-send and the second to sent, and each raises only its own
        // store's count by one.
        event = EventsFactory.fromStoreString("1291813007000|27|odom=149317;did=101");
        EventsStorage.getInstance().addEvent(event, true);
        assertEquals("addEvent", m_toSendCount + 1, EventsStorage.getInstance().getRecordsCount(STORE_TOSEND));
        
        event = EventsFactory.fromStoreString("1291813008000|28|odom=149318;did=101");
        EventsStorage.getInstance().addEvent(event, false);
        assertEquals("addEvent", m_sentCount + 1, EventsStorage.getInstance().getRecordsCount(STORE_SENT));
    
    }
    
    
    
    
    
    public void testGetRecordsCount() throws Exception{
        assertEquals("getRecordsCount", m_toSendCount, EventsStorage.getInstance().getRecordsCount(STORE_TOSEND));
        assertEquals("getRecordsCount", m_sentCount, EventsStorage.getInstance().getRecordsCount(STORE_SENT));
    }
    
    
    public void testGetFirstRecordToSend() throws Exception{
        // The record id returned is used to read back the raw text, which should be record 4
        // because setUp appended it first.
        int id = EventsStorage.getInstance().getFirstRecordToSend().getID();
        String firstRecord = RecStoreUtils.getTextRecordById(HOS_TOSEND, id);
        
        assertEquals("getFirstRecordToSend", m_txtRecord4, firstRecord);
    }
    
    
    
    public void testLoadAllEvents(){
        assertEquals(m_toSendCount, EventsStorage.getInstance().getRecordsCount(STORE_TOSEND));
        assertEquals(m_sentCount, EventsStorage.getInstance().getRecordsCount(STORE_SENT));
        
        EventsLog log = new EventsLog();
        
        assertTrue("clearStores", EventsStorage.getInstance().loadAllEvents(log));
        // The log gets events from both stores, 3 + 2 = 5.
        assertEquals("loadAllEvents", m_toSendCount + m_sentCount,  log.getCount());
    }
    
    
    public void testMoveRecordToSent() throws Exception{
        assertEquals("moveRecordToSent", m_toSendCount, EventsStorage.getInstance().getRecordsCount(STORE_TOSEND));
        assertEquals("moveRecordToSent", m_sentCount, EventsStorage.getInstance().getRecordsCount(STORE_SENT));
        
        EventsStorageRecord record = EventsStorage.getInstance().getFirstRecordToSend();
        
        EventsStorage.getInstance().moveRecordToSent(record);
        // One move takes to-send from 3 to 2 and sent from 2 to 3.
        assertEquals("moveRecordToSent", m_toSendCount - 1, EventsStorage.getInstance().getRecordsCount(STORE_TOSEND));
        assertEquals("moveRecordToSent", m_sentCount + 1, EventsStorage.getInstance().getRecordsCount(STORE_SENT));
        
    }
    
}

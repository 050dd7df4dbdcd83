/*
 * Tests for SharedStoreUtils text storage: appending lines one by one, and replacing the whole
 * store with a list, each checked by counting the lines read back.
 */
package com.BRADALOR.Lib.Utils;

import android.test.AndroidTestCase;

import java.util.Vector;

public class SharedStoreUtilsTest extends AndroidTestCase{

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Every record is removed before each test, so each test starts from an empty store and
        // its first count of 0 holds.
        SharedStoreUtils.removeAllRecords();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testAddValue() throws Exception {
        assertEquals(0, SharedStoreUtils.readTextStorage().size());
        SharedStoreUtils.appendToTextStorage("1 data to be added");
        SharedStoreUtils.appendToTextStorage("2 data to be added");
        SharedStoreUtils.appendToTextStorage("3 data to be added");
        SharedStoreUtils.appendToTextStorage("4 data to be added");
        assertEquals(4, SharedStoreUtils.readTextStorage().size());
    }
    
    public void testAddValueList() throws Exception {
        Vector<String> lines = new Vector<String>();
        // Writing an empty list is expected to leave the store empty.
        SharedStoreUtils.writeTextStorage(lines);
        assertEquals(0, SharedStoreUtils.readTextStorage().size());
        
        lines.add("1 data to be added in a list");
        // The same text is added twice, and the expected count of 3 shows that duplicate lines are
        // stored as separate lines.
        lines.add("1 data to be added in a list");
        lines.add("3 data to be added in a list");
        SharedStoreUtils.writeTextStorage(lines);
        assertEquals(3, SharedStoreUtils.readTextStorage().size());
    }
    
    
}

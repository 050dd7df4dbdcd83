/*
 * Android instrumentation test that works with AVLContentProvider only through a ContentResolver
 * on its CONTENT_URI. setUp deletes every row first, so testAddValue can expect zero rows, insert
 * four rows with a "value" column, and then expect exactly four. The helpers insert one value,
 * delete with no selection, and copy the "value" column of each returned row into a list.
 */
package com.BRADALOR.Lib.RT;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.test.AndroidTestCase;

import java.util.ArrayList;

public class AVLContentProviderTest extends AndroidTestCase {

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        
        // start every test with empty values
        removeAll();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testAddValue() throws Exception {
        assertEquals(0, loadValuesFromProvider().size());
        
        addNewValue("1");
        addNewValue("2");
        addNewValue("3");
        addNewValue("4");
        
        assertEquals(4, loadValuesFromProvider().size());
    }
    
    /**
     * Passing null for both the selection and its arguments asks the provider to delete every row.
     */
    private void removeAll() {
        ContentResolver cr = getContext().getContentResolver();
        cr.delete(AVLContentProvider.CONTENT_URI, null, null);
    }

    private void addNewValue(String value) {
        ContentResolver cr = getContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("value", value);
        cr.insert(AVLContentProvider.CONTENT_URI, values);
    }
    
    /**
     * On an empty cursor moveToFirst returns false, giving an empty list. The cursor is closed
     * before the list is returned.
     */
    private ArrayList<String> loadValuesFromProvider() {
        ArrayList<String> valueList = new ArrayList<String>();
        ContentResolver cr = getContext().getContentResolver();
        Cursor c = cr.query(AVLContentProvider.CONTENT_URI, null, null, null, null);
        
        if (c.moveToFirst()) {
            do {
                int valueColumn = c.getColumnIndex("value");
                String value = c.getString(valueColumn);
                valueList.add(value);
                
            } while(c.moveToNext());
        }
        c.close();
        return valueList;
    }
    
}

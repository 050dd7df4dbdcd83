/*
 * Stores and reads a shared list of strings through Android's ContentResolver, against the URI
 * that AVLContentProvider exposes, using one column named "value". Each row holds one string, and
 * writeTextStorage replaces the whole list by deleting every row before inserting the new lines
 * one by one. Every method catches its own exceptions and logs them through SysLog. Callers
 * therefore see failure only as a false return or an empty list, and appendToTextStorage gives no
 * sign of failure at all.
 */
package com.BRADALOR.Lib.Utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.BRADALOR.Lib.RT.AVLContentProvider;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class SharedStoreUtils {

    /**
     * Inserts one row per call; unlike writeTextStorage, it does no filtering of null or empty
     * values.
     */
    public static void appendToTextStorage(String _value) {
        try {
            ContentResolver cr = TPMobileApp.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("value", _value);
            cr.insert(AVLContentProvider.CONTENT_URI, values);
        } catch (Exception ex) {
            SysLog.add(ex, "appendToTextStorage");
        }
    }

    /**
     * Always returns a non-null vector; rows come in the provider's default order, because no sort
     * order is passed.
     */
    public static Vector<String> readTextStorage() {
        Vector<String> valueList = new Vector<String>();
        Cursor c = null;
        try {
            ContentResolver cr = TPMobileApp.getContext().getContentResolver();
            c = cr.query(AVLContentProvider.CONTENT_URI, new String[]{"value"}, null, null, null);
            // moveToFirst is false for a cursor with no rows, which leaves the list empty.
            if (c.moveToFirst()) {
                do {
                    int valueColumn = c.getColumnIndex("value");
                    String value = c.getString(valueColumn);
                    valueList.add(value);
                } while (c.moveToNext());
            }
        } catch (Exception ex) {
            SysLog.add(ex, "readTextStorage");
        } finally {
            // Closing in finally releases the cursor even when reading a row throws.
            if (c != null) {
                c.close();
            }
        }

        return valueList;
    }

    /**
     * Returns true once the loop finishes, even if single inserts failed, because
     * appendToTextStorage logs and swallows its own errors.
     */
    public static boolean writeTextStorage(Vector<String> _lines) {
        boolean ret = false;
        removeAllRecords();
        try {
            for (String line : _lines) {
                // Null and empty lines are skipped, so the stored row count can be smaller than
                // the vector's size.
                if (!TextUtils.isEmpty(line)) {
                    appendToTextStorage(line);
                }
            }
            ret = true;
        } catch (Exception ex) {
            SysLog.add(ex, "writeTextStorage");
        }

        return ret;
    }

    public static String getStorageName() {
        return AVLContentProvider.getStorageName();
    }

    public static boolean removeAllRecords() {
        boolean ret = false;

        try {
            ContentResolver cr = TPMobileApp.getContext().getContentResolver();
            // A null selection makes the delete cover every row at the URI.
            cr.delete(AVLContentProvider.CONTENT_URI, null, null);
            ret = true;
        } catch (Exception ex) {
            SysLog.add(ex, "removeAllRecords");
        }
        return ret;
    }
}

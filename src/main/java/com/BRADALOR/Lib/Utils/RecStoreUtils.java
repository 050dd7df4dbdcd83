/*
 * Keeps named storages of text lines or binary blobs in a single SQLite database, rec.db, through
 * one shared helper. getCurTable maps each storage name to a table. In shared_store, trip_config
 * and trip_stops, the whole table is the storage and there is no storage column. The other tables
 * hold many storages, with rows told apart by the storage column. Every public method resolves the
 * table first, then picks an unfiltered or a storage-filtered query depending on isSingleTable.
 * Most methods catch exceptions, log them through SysLog, and return a default value.
 */
package com.BRADALOR.Lib.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

/**
 * A SQLiteOpenHelper opens the database lazily on the first getReadableDatabase or
 * getWritableDatabase call. It runs onCreate for a new file and onUpgrade when the stored version
 * is lower than DATABASE_VERSION.
 */
public class RecStoreUtils extends SQLiteOpenHelper {
    public static final String TABLE_RECORD_STORE = "record_store";
	public static final String TABLE_TRIP_CONFIG = "trip_config";
	public static final String TABLE_TRIP_STOPS = "trip_stops";
	/**
	 * The storage name gets its table from the name lookup, so a storage named like "ap_data"
	 * would not be placed in this table.
	 */
	public static final String TABLE_APP_DATA = "ap_data";
	public static final String TABLE_EVENT_STORE = "event_store";
	public static final String TABLE_SHARED_STORE = "shared_store";

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_STORAGE = "storage";
	/**
	 * Only event_store defines this column; appendToTextStorage fills it from the first field of
	 * each record.
	 */
	private static final String COLUMN_TIME = "time";

	/**
	 * Matches on _id alone, so a lookup by id ignores which storage in the table the row belongs
	 * to.
	 */
	private static final String RECORD_SELETION = COLUMN_ID + "=?";
	private static final String STORAGE_SELECTION = COLUMN_STORAGE + "=?";
	
	/**
	 * Used for the single-storage tables, where every row belongs to the storage.
	 */
	private static final String COUNT_SQL_FORMAT = "SELECT COUNT(*) FROM %1$s";
	private static final String COUNT_SQL_WITH_CONDITION = "SELECT COUNT(*) FROM %1$s WHERE " + STORAGE_SELECTION;
	
    public static final String SFN_TOSEND = "HOSToSend";
    public static final String SFN_SENT = "HOSSent";
    public static final String SFN_SHARED_AVL = "RTPublic";
    public static final String SFN_TRIP_CONFIG = "TripConfig";
    public static final String SFN_TRIP_STOPS = "TripStops";

	// constants for working with sql structures
    private static final String CREATE_SQL_FORMAT = "CREATE TABLE IF NOT EXISTS %1$s (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    										+ COLUMN_STORAGE + " TEXT, " + COLUMN_VALUE + " %2$s);";
    
    /**
     * Single-storage tables have no storage column, so inserts into them must not put
     * COLUMN_STORAGE.
     */
    private static final String CREATE_SQL_SINGLE_TEXT_STORE = "CREATE TABLE IF NOT EXISTS %1$s (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ COLUMN_VALUE + " TEXT);";
    
    private static final String CREATE_SQL_EVENTS_STORE = "CREATE TABLE IF NOT EXISTS " + TABLE_EVENT_STORE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        	+ COLUMN_TIME + " INTEGER, " + COLUMN_STORAGE + " TEXT, " + COLUMN_VALUE + " TEXT);";

    private static final String DROP_SQL_FORMAT = "DROP TABLE IF EXISTS %1$s";
    
	/**
	 * When substituted into CREATE_SQL_FORMAT, the value column gets no declared type, only a
	 * collation, so ap_data values keep the type they were inserted with.
	 */
	private static final String VCT_BINARY = "COLLATE BINARY";
    private static final String VCT_TEXT = "TEXT";
    
    // Database Information
    private static final String LOG_TAG = "RecStoreUtils";
    private static final String DATABASE_NAME = "rec.db";
    /**
     * Raising this number makes onUpgrade drop and recreate every table, which discards all stored
     * data.
     */
    private static final int DATABASE_VERSION = 2;
    
    // attributes
    private static RecStoreUtils instance = new RecStoreUtils(TPMobileApp.getContext());
    /**
     * Sets the iteration order for listRecordStores and the set of tables that dropStorage
     * removes.
     */
    private static Vector<String> tableList = new Vector<String>();
    private static final String STORAGE_ORDER_DESC = "%1$s DESC";
    private static final String STORAGE_ORDER_ASC = "%1$s ASC";
    private static final char SEPARATOR = '|';
    
    static {
        tableList.add(TABLE_RECORD_STORE);
        tableList.add(TABLE_TRIP_CONFIG);
        tableList.add(TABLE_TRIP_STOPS);
        tableList.add(TABLE_APP_DATA);
        tableList.add(TABLE_EVENT_STORE);
        tableList.add(TABLE_SHARED_STORE);
    }
    
    private RecStoreUtils(final Context context) {
    	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public static RecStoreUtils getInstance() {
    	return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	// All six CREATE statements run in one transaction, so a failure leaves none of them
    	// committed. IF NOT EXISTS lets this run again after dropStorage without erroring.
    	if (db != null) {
    		if (tableList != null) {
        		db.beginTransaction();
    			try {
	    			db.execSQL(String.format(CREATE_SQL_FORMAT, TABLE_APP_DATA, VCT_BINARY));
	    			db.execSQL(CREATE_SQL_EVENTS_STORE);
	    			db.execSQL(String.format(CREATE_SQL_SINGLE_TEXT_STORE, TABLE_SHARED_STORE));
	    			db.execSQL(String.format(CREATE_SQL_SINGLE_TEXT_STORE, TABLE_TRIP_CONFIG));
	    			db.execSQL(String.format(CREATE_SQL_SINGLE_TEXT_STORE, TABLE_TRIP_STOPS));
	    			db.execSQL(String.format(CREATE_SQL_FORMAT, TABLE_RECORD_STORE, VCT_TEXT));
					db.setTransactionSuccessful();
    			} finally {
    				db.endTransaction();
    			}
    		}
    	}
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	// There is no migration: the old tables and their rows are dropped, then the current
    	// schema is built empty.
    	if (db != null) {
    		dropStorage(db);
    		onCreate(db);
    	}
    }
    
    /**
     * Builds the list of storage names across all tables. A single-storage table always adds its
     * fixed name, even when it has no rows. A shared table adds each distinct storage value found
     * in it. Any failure yields an empty array rather than a partial list.
     */
    public static String[] listRecordStores() {
    	Vector<String> stores = new Vector<String>();
    	String[] ret = {};
    	try {
    		if (tableList != null) {
    			for (String table : tableList) {
    				if (!StrUtils.isEmpty(table)) {
    					// Single-storage tables have no storage column to query, so their name
    					// comes from getStorageFromSingleTable.
    					if (isSingleTable(table)) {
    						stores.add(getStorageFromSingleTable(table));
    					} else {
        					RecStoreUtils.getRecordStores(table, stores);
    					}
    				}
    			}
    			ret = new String[stores.size()];
    			stores.copyInto(ret);
    		}
    	} catch (Exception ex) {
    		ret = new String[]{};
    		SysLog.add(ex, "RecStoreUtils.listRecordStores");
    	}
    	return ret;
    }
    
    /**
     * Runs a DISTINCT query on the storage column and appends each value to the caller's vector.
     * Exceptions are not caught here; they reach listRecordStores. The cursor is closed in all
     * cases.
     */
    private static void getRecordStores(String table, Vector<String> stores) {
		Cursor cursor = null;
		try {
			SQLiteDatabase db = getInstance().getReadableDatabase();
			cursor = db.query(true, table, new String[]{COLUMN_STORAGE}, null, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				int storageColumn = cursor.getColumnIndex(COLUMN_STORAGE);
				do {
					stores.add(cursor.getString(storageColumn));
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
    }
    
    /**
     * A storage that exists but has zero rows reports false, the same as one that was never
     * written.
     */
    public static boolean recordStoreExists(String storageName) {
    	return getNumRecords(storageName) > 0;
    }
    
    /**
     * Removes the storage's rows; for a single-storage table this empties the whole table. The
     * result of clearStore is discarded.
     */
    public static void deleteRecordstore(String storageName) {
    	if (!StrUtils.isEmpty(storageName)) {
        	try {
        		SQLiteDatabase db = instance.getWritableDatabase();
        		clearStore(db, storageName);
        	} catch (Exception ex) {
        		SysLog.add(ex, "deleteRecordstore");
        	}
    	}
    }
    
    /**
     * Returns true only when clearStore ran, meaning the name was non-empty and no exception
     * occurred. It does not report whether any rows were deleted.
     */
    public static boolean removeAllRecords(String storageName) {
    	boolean ret = false;
    	if (!StrUtils.isEmpty(storageName)) {
        	try {
        		SQLiteDatabase db = instance.getWritableDatabase();
        		if (clearStore(db, storageName)) {
            		ret = true;
        		}
        	} catch (Exception ex) {
        		ret = false;
        		SysLog.add(ex, "removeAllRecords");
        	}
    	}
    	return ret;
    }
    
    /**
     * Counts all rows of a single-storage table, or only the rows whose storage column equals the
     * name. For example, "HOSSent" counts event_store rows with storage "HOSSent". Returns 0 for
     * an empty name or on error.
     */
    public static int getNumRecords(String storageName) {
    	int ret = 0;
    	if (!StrUtils.isEmpty(storageName)) {
    		Cursor cursor = null;
    		String curTable = getCurTable(storageName);
    		try {
    			SQLiteDatabase db = instance.getReadableDatabase();
    			if (isSingleTable(curTable)) {
        			cursor = db.rawQuery(String.format(COUNT_SQL_FORMAT, curTable), null);
    			} else {
        			cursor = db.rawQuery(String.format(COUNT_SQL_WITH_CONDITION, curTable), new String[] {storageName});
    			}
    			if (cursor.moveToFirst()) {
    				ret = cursor.getInt(0);
    			}
    		} catch (Exception ex) {
    			SysLog.add(ex, "RecStoreUtils.getNumRecords");
    		} finally {
    			if (cursor != null) {
	        		cursor.close();
    			}
    		}
    	}
    	return ret;
    }
    
    /**
     * Adds up the byte length of every value blob in the storage. It stays -1 for an empty name,
     * for a storage with no rows, or for an error raised before the first row.
     */
    public static int getStorageSize(String storageName) {
    	int ret = -1;
    	if (!StrUtils.isEmpty(storageName)) {
        	Cursor cursor = null;
        	String curTable = getCurTable(storageName);
        	try {
        		SQLiteDatabase db = instance.getReadableDatabase();
    			if (isSingleTable(curTable)) {
	        		cursor = db.query(curTable, new String[]{COLUMN_VALUE}, null, null, null, null, null);
    			} else {
	        		cursor = db.query(curTable, new String[]{COLUMN_VALUE}, STORAGE_SELECTION, new String[] {storageName}, null, null, null);
    			}
        		if (cursor.moveToFirst()) {
        			ret = 0;
        			int valueColumn = cursor.getColumnIndex(COLUMN_VALUE);
        			do {
        				ret += cursor.getBlob(valueColumn).length;
        			} while (cursor.moveToNext());
        		}
        	} catch (Exception ex) {
        		SysLog.add(ex, "getStorageSize");
        	} finally {
        		if (cursor != null) {
	        		cursor.close();
        		}
        	}
    	}
    	return ret;
    }
    
    /**
     * Returns the storage's values in the order the query gives them. It returns an empty vector
     * for an empty name, no rows, or an error.
     */
    public static Vector<String> readTextStorage(String storageName) {
    	Vector<String> lines = new Vector<String>();
    	if (!StrUtils.isEmpty(storageName)) {
        	String val;
        	Cursor cursor = null;
        	String curTable = getCurTable(storageName);
        	try {
        		SQLiteDatabase db = instance.getReadableDatabase();
    			if (isSingleTable(curTable)) {
	        		cursor = db.query(curTable, new String[]{COLUMN_VALUE}, null, null, null, null, null);
    			} else {
	        		cursor = db.query(curTable, new String[]{COLUMN_VALUE}, STORAGE_SELECTION, new String[] {storageName}, null, null, null);
    			}
        		if (cursor.moveToFirst()) {
        			int valueColumn = cursor.getColumnIndex(COLUMN_VALUE);
        			do {
        				val = cursor.getString(valueColumn);
        				lines.add(val);
        			} while (cursor.moveToNext());
        		}
        	} catch (Exception ex) {
        		SysLog.add(ex, "readTextStorage");
        	} finally {
        		if (cursor != null) {
	        		cursor.close();
        		}
        	}
    	}
    	return lines;
    }
    
    /**
     * Replaces the storage's contents: it clears the storage first, then inserts one row per line.
     * Null or empty lines are skipped, so reading back can return fewer lines than were written.
     */
    public static boolean writeTextStorage(String storageName, Vector<String> lines) {
    	boolean ret = false;
    	if (!StrUtils.isEmpty(storageName) && (lines != null)) {
    		String curTable = getCurTable(storageName);
    		Log.v(LOG_TAG, "Get current table: " + curTable);
    		try {
        		SQLiteDatabase db = instance.getWritableDatabase();
        		// Without this clear step, new lines would be appended to the old ones instead of
        		// replacing them.
        		clearStore(db, storageName);
        		ContentValues values;
        		for (String line : lines) {
        			if (!StrUtils.isEmpty(line)) {
            			values = new ContentValues();
        				if (!isSingleTable(curTable)) {
            				values.put(COLUMN_STORAGE, storageName);
        				}
            			values.put(COLUMN_VALUE, line);
            			db.insert(curTable, null, values);
        			}
        		}
        		ret = true;
    		} catch (Exception ex) {
    			SysLog.add(ex, "writeTextStorage");
    		}
    	}
    	return ret;
    }
    
    /**
     * Adds one row without clearing existing ones. Empty text is ignored.
     */
    public static void appendToTextStorage(String storageName, String text) {
    	if (!StrUtils.isEmpty(storageName) && !StrUtils.isEmpty(text)) {
    		String curTable = getCurTable(storageName);
    		ContentValues values = new ContentValues();
    		if (!isSingleTable(curTable)) {
        		values.put(COLUMN_STORAGE, storageName);
    		}
    		values.put(COLUMN_VALUE, text);
    		// For event_store, the text is split on '|' and the first field is stored as the time,
    		// so "1200|ON" gets time 1200. That time is what getOldestTextRecord and
    		// getAllSortedTextRecords sort on.
    		if (curTable.equals(TABLE_EVENT_STORE)) {
    			// parse time from record (assuming it resides in the record)
    			String[] tmpArr = StrUtils.split(text, SEPARATOR);
    			if (tmpArr.length > 0) {
    				values.put(COLUMN_TIME, Long.valueOf(tmpArr[0]));
    			}
    		}
    		try {
    			instance.getWritableDatabase().insert(curTable, null, values);
    		} catch (Exception ex) {
    			SysLog.add(ex, "appendToTextStorage");
    		}
    	}
    }
    
    /**
     * Stores the whole byte array as a single row, after clearing the storage. readBinaryStorage
     * reads this row back.
     */
    public static boolean writeBinaryStorage(String storageName, byte[] bytes) {
    	boolean ret = false;
    	if (!StrUtils.isEmpty(storageName) && (bytes != null)) {
    		String curTable = getCurTable(storageName);
    		try {
        		SQLiteDatabase db = instance.getWritableDatabase();
    			clearStore(db, storageName);
    			ContentValues values = new ContentValues();
				if (!isSingleTable(curTable)) {
	    			values.put(COLUMN_STORAGE, storageName);
				}
    			values.put(COLUMN_VALUE, bytes);
    			db.insert(curTable, null, values);
        		ret = true;
    		} catch (Exception ex) {
    			SysLog.add(ex, "writeBinaryStorage");
    		}
    	}
    	return ret;
    }
    
    /**
     * Returns the value of the first row the query yields, or null when the name is empty, there
     * are no rows, or an error occurs.
     */
    public static byte[] readBinaryStorage(String storageName) {
    	byte[] bytes = null;
    	if (!StrUtils.isEmpty(storageName)) {
        	Cursor cursor = null;
        	String curTable = getCurTable(storageName);
        	try {
        		SQLiteDatabase db = instance.getReadableDatabase();
    			if (isSingleTable(curTable)) {
	        		cursor = db.query(curTable, new String[] {COLUMN_VALUE}, null, null, null, null, null);
    			} else {
	        		cursor = db.query(curTable, new String[] {COLUMN_VALUE}, STORAGE_SELECTION, new String[] {storageName}, null, null, null);
    			}
        		if (cursor.moveToFirst()) {
        			int valueColumn = cursor.getColumnIndex(COLUMN_VALUE);
        			bytes = cursor.getBlob(valueColumn);
        		}
        	} catch (Exception ex) {
        		SysLog.add(ex, "readBinaryStorage");
        	} finally {
        		if (cursor != null) {
	        		cursor.close();
        		}
        	}
    	}
    	return bytes;
    }
    
    /**
     * Takes the first row ordered by time ascending and returns its _id and value joined by '|'.
     * For example, id 42 with value "1200|ON" gives "42|1200|ON". Callers can split off the
     * leading id to pass to deleteTextRecordById.
     */
    public static String getOldestTextRecord(String storageName) {
    	String ret = null;
    	if (!StrUtils.isEmpty(storageName)) {
    		Cursor cursor = null;
    		String curTable = getCurTable(storageName);
    		try {
    			SQLiteDatabase db = instance.getReadableDatabase();
    			if (isSingleTable(curTable)) {
    				cursor = db.query(curTable, new String[] {COLUMN_ID, COLUMN_VALUE}, null, null, null, null, String.format(STORAGE_ORDER_ASC, COLUMN_TIME));
    			} else {
    				cursor = db.query(curTable, new String[] {COLUMN_ID, COLUMN_VALUE}, STORAGE_SELECTION,
    					new String[] {storageName}, null, null, String.format(STORAGE_ORDER_ASC, COLUMN_TIME));
    			}
        		if (cursor.moveToFirst()) {
    				long id = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
    				String value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
    				ret = String.valueOf(id) + String.valueOf(SEPARATOR) + value;
        		}
    		} catch (Exception ex) {
    			SysLog.add(ex, "getOldestRecord");
    		} finally {
    			if (cursor != null) {
        			cursor.close();
        		}
    		}
    	}
    	return ret;
    }
    
    /**
     * Returns every value in the storage sorted by time, ascending when asc is true and descending
     * otherwise. The ids are not included in the result.
     */
    public static Vector<String> getAllSortedTextRecords(String storageName, boolean asc) {
    	Vector<String> ret = new Vector<String>();
    	if (!StrUtils.isEmpty(storageName)) {
    		Cursor cursor = null;
    		String curTable = getCurTable(storageName);
    		try {
    			String sort = asc ? STORAGE_ORDER_ASC : STORAGE_ORDER_DESC;
    			SQLiteDatabase db = instance.getReadableDatabase();
    			if (isSingleTable(curTable)) {
    				cursor = db.query(curTable, new String[] {COLUMN_VALUE}, null, null, null, null, String.format(sort, COLUMN_TIME));
    			} else {
    				cursor = db.query(curTable, new String[] {COLUMN_VALUE}, STORAGE_SELECTION,
    					new String[] {storageName}, null, null, String.format(sort, COLUMN_TIME));
    			}
        		if (cursor.moveToFirst()) {
				    int keyColumn = cursor.getColumnIndex(COLUMN_VALUE);
        			do {
        				ret.add(cursor.getString(keyColumn));
        			} while (cursor.moveToNext());
        		}
    		} catch (Exception ex) {
    			SysLog.add(ex, "getAllSortedRecords");
    		} finally {
    			if (cursor != null) {
        			cursor.close();
        		}
    		}
    	}
    	return ret;
    }
    
    /**
     * Negative ids are rejected before any query runs. Returns null when no row in the resolved
     * table has this _id.
     */
    public static String getTextRecordById(String storageName, int id) {
    	String ret = null;
    	if (!StrUtils.isEmpty(storageName) && (id >= 0)) {
    		Cursor cursor = null;
    		String curTable = getCurTable(storageName);
    		try {
    			SQLiteDatabase db = instance.getReadableDatabase();
    			cursor = db.query(curTable, new String[] {COLUMN_VALUE}, RECORD_SELETION, new String[] {String.valueOf(id)}, null, null, null);
        		if (cursor.moveToFirst()) {
    				ret = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
        		}
    		} catch (Exception ex) {
    			SysLog.add(ex, "getTextRecordById");
    		} finally {
    			if (cursor != null) {
        			cursor.close();
        		}
    		}
    	}
    	return ret;
    }
    
    /**
     * Returns true only if at least one row was deleted; SQLiteDatabase.delete returns the number
     * of affected rows.
     */
    public static boolean deleteTextRecordById(String storageName, int id) {
    	boolean ret = false;
    	if (!StrUtils.isEmpty(storageName) && (id >= 0)) {
    		String curTable = getCurTable(storageName);
    		try {
    			SQLiteDatabase db = instance.getWritableDatabase();
    			int count = db.delete(curTable, RECORD_SELETION, new String[] {String.valueOf(id)});
    			if (count > 0) {
    				ret = true;
    			}
    		} catch (Exception ex) {
    			SysLog.add(ex, "deleteTextRecordById");
    		}
    	}
    	return ret;
    }
    
    /**
     * Closes the shared helper's open database. A later read or write call opens it again through
     * the helper.
     */
    public static void closeDatabase() {
    	instance.close();
    }
    
    /**
     * Deletes every row of a single-storage table, or only the rows matching the storage name.
     * Returns false without touching the database when db is null or the name is empty.
     */
    private static boolean clearStore(SQLiteDatabase db, String storageName) throws Exception {
    	boolean ret = false;
   		if ((db != null) && !StrUtils.isEmpty(storageName)) {
   			String curTable = getCurTable(storageName);
   			if (isSingleTable(curTable)) {
   	    		db.delete(curTable, null, null);
   			} else {
   				db.delete(curTable, STORAGE_SELECTION, new String[] {storageName});
   			}
   			ret = true;
   		}
    	return ret;
    }
    
    /**
     * The checks run in a fixed order and the first match wins, so prefix matching on ap_data
     * names comes before the exact-name checks. For example, "EvData1" becomes "EVDATA1" and goes
     * to ap_data, "HOSSent" goes to event_store, and any unmatched name goes to record_store.
     */
    private static String getCurTable(String storageName) {
        return isAPDataTable(storageName)
                ? TABLE_APP_DATA
                : isEventTable(storageName)
                ? TABLE_EVENT_STORE
                : isSharedAVLTable(storageName)
                ? TABLE_SHARED_STORE
                : isTripConfigTable(storageName)
                ? TABLE_TRIP_CONFIG
                : isTripStopsTable(storageName)
                ? TABLE_TRIP_STOPS
                : TABLE_RECORD_STORE;
    }
    
    private static boolean isAPDataTable(String storageName) {
    	// notNullStr together with the upper-casing makes the prefix test case-insensitive and
    	// keeps it from failing on null.
    	String s = StrUtils.notNullStr(storageName).toUpperCase();
    	return s.startsWith("FMDATA") || s.startsWith("ENGDATA") || s.startsWith("EVDATA") || s.startsWith("SLDATA") ||
    		s.startsWith("DBGDATA");
    }
    
    private static boolean isEventTable(String storageName) {
    	// These are exact, case-sensitive comparisons, unlike the prefix test above.
    	return SFN_TOSEND.equals(storageName) || SFN_SENT.equals(storageName);
    }
    
    private static boolean isSharedAVLTable(String storageName) {
    	return SFN_SHARED_AVL.equals(storageName);
    }
    
    private static boolean isTripConfigTable(String storageName) {
    	return SFN_TRIP_CONFIG.equals(storageName);
    }
    
    private static boolean isTripStopsTable(String storageName) {
    	return SFN_TRIP_STOPS.equals(storageName);
    }
    
    /**
     * The table argument must be non-null; every caller passes a getCurTable result or a tableList
     * entry.
     */
    private static boolean isSingleTable(String table) {
    	return (table.equals(TABLE_SHARED_STORE) || table.equals(TABLE_TRIP_CONFIG) || table.equals(TABLE_TRIP_STOPS));
    }
    
    /**
     * This is the reverse of getCurTable for the three single-storage tables. Any other table maps
     * to an empty string.
     */
    private static String getStorageFromSingleTable(String table) {
    	return (table.equals(TABLE_SHARED_STORE) ? SFN_SHARED_AVL :
			table.equals(TABLE_TRIP_CONFIG) ? SFN_TRIP_CONFIG :
			table.equals(TABLE_TRIP_STOPS) ? SFN_TRIP_STOPS : "");
    }
    
    /**
     * Drops every table in tableList in one transaction; onUpgrade then calls onCreate to rebuild
     * them.
     */
    private static void dropStorage(SQLiteDatabase db) {
    	db.beginTransaction();
    	try {
			for (String table : tableList) {
				if (!StrUtils.isEmpty(table)) {
    				db.execSQL(String.format(DROP_SQL_FORMAT, table));
				}
			}
			db.setTransactionSuccessful();
    	} finally {
    		db.endTransaction();
    	}
    }
}

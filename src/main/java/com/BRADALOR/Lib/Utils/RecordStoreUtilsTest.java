/*
 * Exercises the static RecStoreUtils API against named text and binary stores kept in a SQLite
 * database. setUp wipes the backing tables through clear(). It then puts one record into each of
 * five text stores and one binary store, and sets the count fields the tests compare against.
 * tearDown wipes the tables again, so no test sees rows left by another. Each test checks one
 * operation against those known starting contents: appending, listing, existence, deletion,
 * counting, sizing, reading, whole-store writing or fetching the oldest record.
 */
package com.BRADALOR.Lib.Utils;

import android.database.sqlite.SQLiteDatabase;
import android.test.AndroidTestCase;
import android.text.TextUtils;

import com.BRADALOR.Lib.StrUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class RecordStoreUtilsTest extends AndroidTestCase {

    /**
     * The five text store names and one binary store name declared here are the keys every test
     * passes to RecStoreUtils; after setUp, listRecordStores is expected to return exactly these
     * six.
     */
    private static final String TEXT_STORAGE_1 = "txtStorage";

    private static final String TEXT_STORAGE_2 = "RTPublic";

    private static final String TEXT_STORAGE_3 = "HOSToSend";

    private static final String TEXT_STORAGE_4 = "TripConfig";

    private static final String TEXT_STORAGE_5 = "TripStops";

    private static final String BINARY_STORAGE_1 = "EVDATA";

    /**
     * Number of stores setUp creates; testListRecordStores requires listRecordStores to return an
     * array of exactly this length.
     */
    private int m_stoCount;

    /**
     * Expected record count in each text store right after setUp; tests that append once expect
     * the count plus one.
     */
    private int m_txtRecCount1, m_txtRecCount2, m_txtRecCount3, m_txtRecCount4, m_txtRecCount5;

    /**
     * Expected record count in BINARY_STORAGE_1 after setUp's single write.
     */
    private int m_binRecCount1;

    /**
     * Texts that setUp appends to the store with the matching number; reads are compared against
     * them, and their lengths set the expected storage sizes.
     */
    private String m_txtRecord1 = "1st record",
            m_txtRecord2 = "2nd record",
            m_txtRecord3 = "1291812003000|23|odom=149313;did=101",
            m_txtRecord4 = "4th record",
            m_txtRecord5 = "5th record";

    /**
     * Sixteen bytes written to BINARY_STORAGE_1 in setUp; the read test expects them back byte for
     * byte, and the size test expects a storage size of 16.
     */
    private byte[] m_binRecord1 = new byte[]{
            0x31, 0x73, 0x74, 0x20, 0x42, 0x69, 0x6e, 0x61,
            0x72, 0x79, 0x52, 0x65, 0x63, 0x6f, 0x72, 0x64};

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Wiping before seeding means rows left by an interrupted earlier run cannot inflate the
        // counts that the tests assert.
        clear();
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_1, m_txtRecord1);
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_2, m_txtRecord2);
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, m_txtRecord3);
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_4, m_txtRecord4);
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_5, m_txtRecord5);
        RecStoreUtils.writeBinaryStorage(BINARY_STORAGE_1, m_binRecord1);
        // These expected values are set by hand to mirror the writes above: five text stores plus
        // one binary store gives 6 stores, each holding 1 record. If setUp writes something
        // different, they must be changed to match.
        m_stoCount = 6;
        m_txtRecCount1 = 1;
        m_txtRecCount2 = 1;
        m_txtRecCount3 = 1;
        m_txtRecCount4 = 1;
        m_txtRecCount5 = 1;
        m_binRecCount1 = 1;
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        // Clearing again after the framework teardown keeps one test's rows from reaching the next
        // test's setUp.
        clear();
    }

    /**
     * Null and empty strings must be ignored by appendToTextStorage, so after both calls each
     * store still holds the 1 record that setUp gave it.
     */
    public void testAppendToTextStorageWithEmptyValue() throws Exception {
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_1, null);
        assertEquals("Record number does not change after insert a null value",
                m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_1));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_1, "");
        assertEquals("Record number does not change after insert a value which length is zero",
                m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_1));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_2, null);
        assertEquals("Record number does not change after insert a null value",
                m_txtRecCount2, RecStoreUtils.getNumRecords(TEXT_STORAGE_2));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_2, "");
        assertEquals("Record number does not change after insert a value which length is zero",
                m_txtRecCount2, RecStoreUtils.getNumRecords(TEXT_STORAGE_2));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, null);
        assertEquals("Record number does not change after insert a null value",
                m_txtRecCount3, RecStoreUtils.getNumRecords(TEXT_STORAGE_3));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, "");
        assertEquals("Record number does not change after insert a value which length is zero",
                m_txtRecCount3, RecStoreUtils.getNumRecords(TEXT_STORAGE_3));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_4, null);
        assertEquals("Record number does not change after insert a null value",
                m_txtRecCount4, RecStoreUtils.getNumRecords(TEXT_STORAGE_4));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_4, "");
        assertEquals("Record number does not change after insert a value which length is zero",
                m_txtRecCount4, RecStoreUtils.getNumRecords(TEXT_STORAGE_4));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_5, null);
        assertEquals("Record number does not change after insert a null value",
                m_txtRecCount5, RecStoreUtils.getNumRecords(TEXT_STORAGE_5));

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_5, "");
        assertEquals("Record number does not change after insert a value which length is zero",
                m_txtRecCount5, RecStoreUtils.getNumRecords(TEXT_STORAGE_5));
    }

    /**
     * Each store starts at 1 record, and appending the same text again must raise it to 2, so a
     * duplicate value is kept as a separate record rather than merged.
     */
    public void testAppendToTextStorageWithValues() throws Exception {
        assertEquals("Initial record number",
                m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_1));
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_1, m_txtRecord1);
        assertEquals("Record number after inserting",
                m_txtRecCount1 + 1, RecStoreUtils.getNumRecords(TEXT_STORAGE_1));

        assertEquals("Initial record number",
                m_txtRecCount2, RecStoreUtils.getNumRecords(TEXT_STORAGE_2));
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_2, m_txtRecord2);
        assertEquals("Record number after inserting",
                m_txtRecCount2 + 1, RecStoreUtils.getNumRecords(TEXT_STORAGE_2));

        assertEquals("Initial record number",
                m_txtRecCount3, RecStoreUtils.getNumRecords(TEXT_STORAGE_3));
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, m_txtRecord3);
        assertEquals("Record number after inserting",
                m_txtRecCount3 + 1, RecStoreUtils.getNumRecords(TEXT_STORAGE_3));

        assertEquals("Initial record number",
                m_txtRecCount4, RecStoreUtils.getNumRecords(TEXT_STORAGE_4));
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_4, m_txtRecord4);
        assertEquals("Record number after inserting",
                m_txtRecCount4 + 1, RecStoreUtils.getNumRecords(TEXT_STORAGE_4));

        assertEquals("Initial record number",
                m_txtRecCount5, RecStoreUtils.getNumRecords(TEXT_STORAGE_5));
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_5, m_txtRecord5);
        assertEquals("Record number after inserting",
                m_txtRecCount5 + 1, RecStoreUtils.getNumRecords(TEXT_STORAGE_5));
    }

    /**
     * listRecordStores must report all six stores setUp made; null or empty entries are filtered
     * out before the membership checks.
     */
    public void testListRecordStores() throws Exception {
        String[] storeList = RecStoreUtils.listRecordStores();
        assertEquals("Record store number after inserting", m_stoCount, storeList.length);

        List<String> list = new ArrayList<String>();
        for (String store : storeList) {
            if (!TextUtils.isEmpty(store)) {
                list.add(store);
            }
        }

        assertTrue("Contain  " + TEXT_STORAGE_1, list.contains(TEXT_STORAGE_1));
        assertTrue("Contain  " + TEXT_STORAGE_2, list.contains(TEXT_STORAGE_2));
        assertTrue("Contain  " + TEXT_STORAGE_3, list.contains(TEXT_STORAGE_3));
        assertTrue("Contain  " + TEXT_STORAGE_4, list.contains(TEXT_STORAGE_4));
        assertTrue("Contain  " + TEXT_STORAGE_5, list.contains(TEXT_STORAGE_5));
        assertTrue("Contain  " + BINARY_STORAGE_1, list.contains(BINARY_STORAGE_1));
    }

    public void testRecordStoreExistsWithNonRecordStorage() throws Exception {
        // A name that setUp never wrote to must be reported as absent.
        assertFalse("Record does not exist", RecStoreUtils.recordStoreExists("temp_test_store"));
    }

    public void testRecordStoreExistsWithRecordStorage() throws Exception {
        assertTrue(TEXT_STORAGE_1 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_1));
        assertTrue(TEXT_STORAGE_2 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_2));
        assertTrue(TEXT_STORAGE_3 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_3));
        assertTrue(TEXT_STORAGE_4 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_4));
        assertTrue(TEXT_STORAGE_5 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_5));
        assertTrue(BINARY_STORAGE_1 + " exists", RecStoreUtils.recordStoreExists(BINARY_STORAGE_1));
    }

    /**
     * Stores are deleted one at a time, and each is checked to exist just before its own deletion,
     * so deleting one store must leave the later ones in place.
     */
    public void testDeleteRecordstore() throws Exception {
        assertTrue(TEXT_STORAGE_1 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_1));
        RecStoreUtils.deleteRecordstore(TEXT_STORAGE_1);
        assertFalse(TEXT_STORAGE_1 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_1));

        assertTrue(TEXT_STORAGE_2 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_2));
        RecStoreUtils.deleteRecordstore(TEXT_STORAGE_2);
        assertFalse(TEXT_STORAGE_2 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_2));

        assertTrue(TEXT_STORAGE_3 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_3));
        RecStoreUtils.deleteRecordstore(TEXT_STORAGE_3);
        assertFalse(TEXT_STORAGE_3 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_3));

        assertTrue(TEXT_STORAGE_4 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_4));
        RecStoreUtils.deleteRecordstore(TEXT_STORAGE_4);
        assertFalse(TEXT_STORAGE_4 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_4));

        assertTrue(TEXT_STORAGE_5 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_5));
        RecStoreUtils.deleteRecordstore(TEXT_STORAGE_5);
        assertFalse(TEXT_STORAGE_5 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_5));

        assertTrue(BINARY_STORAGE_1 + " exists", RecStoreUtils.recordStoreExists(BINARY_STORAGE_1));
        RecStoreUtils.deleteRecordstore(BINARY_STORAGE_1);
        assertFalse(BINARY_STORAGE_1 + "does not exist", RecStoreUtils.recordStoreExists(BINARY_STORAGE_1));
    }

    /**
     * removeAllRecords is held to the same rule as deletion: once a store's records are gone,
     * recordStoreExists reports that store as absent.
     */
    public void testRemoveAllRecords() throws Exception {
        assertTrue(TEXT_STORAGE_1 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_1));
        RecStoreUtils.removeAllRecords(TEXT_STORAGE_1);
        assertFalse(TEXT_STORAGE_1 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_1));

        assertTrue(TEXT_STORAGE_2 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_2));
        RecStoreUtils.removeAllRecords(TEXT_STORAGE_2);
        assertFalse(TEXT_STORAGE_2 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_2));

        assertTrue(TEXT_STORAGE_3 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_3));
        RecStoreUtils.removeAllRecords(TEXT_STORAGE_3);
        assertFalse(TEXT_STORAGE_3 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_3));

        assertTrue(TEXT_STORAGE_4 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_4));
        RecStoreUtils.removeAllRecords(TEXT_STORAGE_4);
        assertFalse(TEXT_STORAGE_4 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_4));

        assertTrue(TEXT_STORAGE_5 + " exists", RecStoreUtils.recordStoreExists(TEXT_STORAGE_5));
        RecStoreUtils.removeAllRecords(TEXT_STORAGE_5);
        assertFalse(TEXT_STORAGE_5 + "does not exist", RecStoreUtils.recordStoreExists(TEXT_STORAGE_5));

        assertTrue(BINARY_STORAGE_1 + " exists", RecStoreUtils.recordStoreExists(BINARY_STORAGE_1));
        RecStoreUtils.removeAllRecords(BINARY_STORAGE_1);
        assertFalse(BINARY_STORAGE_1 + "does not exist", RecStoreUtils.recordStoreExists(BINARY_STORAGE_1));
    }

    /**
     * Every text count is 1 after setUp, so m_txtRecCount1 serves as the expected value for each
     * text store.
     */
    public void testGetNumRecords() throws Exception {
        assertEquals(TEXT_STORAGE_1 + " number after inserting", m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_1));
        assertEquals(TEXT_STORAGE_2 + " number after inserting", m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_2));
        assertEquals(TEXT_STORAGE_3 + " number after inserting", m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_3));
        assertEquals(TEXT_STORAGE_4 + " number after inserting", m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_4));
        assertEquals(TEXT_STORAGE_5 + " number after inserting", m_txtRecCount1, RecStoreUtils.getNumRecords(TEXT_STORAGE_5));
        assertEquals(BINARY_STORAGE_1 + " number after inserting", m_binRecCount1, RecStoreUtils.getNumRecords(BINARY_STORAGE_1));
    }

    public void testGetStorageSizeWithNonRecordStorage() throws Exception {
        // -1 is the result for a store that does not exist, which keeps it apart from any size an
        // existing store can report.
        assertEquals("The size is -1 of storage that not exists", -1, RecStoreUtils.getStorageSize("temp test store"));

    }

    /**
     * A text store holding one record reports one more than the record's character count: "1st
     * record" has 10 characters and is expected to give 11, and m_txtRecord3 has 36 and is
     * expected to give 37. The binary store reports its plain byte count, 16.
     */
    public void testGetStorageSizeWithRecordStorage() throws Exception {
        assertEquals("The size after appending", (m_txtRecord1.length() + 1), RecStoreUtils.getStorageSize(TEXT_STORAGE_1));
        assertEquals("The size after appending", (m_txtRecord2.length() + 1), RecStoreUtils.getStorageSize(TEXT_STORAGE_2));
        assertEquals("The size after appending", (m_txtRecord3.length() + 1), RecStoreUtils.getStorageSize(TEXT_STORAGE_3));
        assertEquals("The size after appending", (m_txtRecord4.length() + 1), RecStoreUtils.getStorageSize(TEXT_STORAGE_4));
        assertEquals("The size after appending", (m_txtRecord5.length() + 1), RecStoreUtils.getStorageSize(TEXT_STORAGE_5));
        assertEquals("The size after appending", (m_binRecord1.length), RecStoreUtils.getStorageSize(BINARY_STORAGE_1));
    }

    public void testReadTextStorageWithNonRecordStorage() throws Exception {
        // Clearing inside the test removes setUp's rows, so each store is read after it has ceased
        // to exist.
        clear();
        // readTextStorage on a missing store must return an empty vector rather than null, because
        // size() is called on the result directly.
        assertEquals("Record does not exist", 0, RecStoreUtils.readTextStorage(TEXT_STORAGE_1).size());
        assertEquals("Record does not exist", 0, RecStoreUtils.readTextStorage(TEXT_STORAGE_2).size());
        assertEquals("Record does not exist", 0, RecStoreUtils.readTextStorage(TEXT_STORAGE_3).size());
        assertEquals("Record does not exist", 0, RecStoreUtils.readTextStorage(TEXT_STORAGE_4).size());
        assertEquals("Record does not exist", 0, RecStoreUtils.readTextStorage(TEXT_STORAGE_5).size());
    }

    /**
     * With one record per store, the read must return a vector of size 1 whose element at index 0
     * equals the text setUp appended.
     */
    public void testReadTextStorageWithRecordStorage() throws Exception {
        Vector<String> texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_1);
        assertEquals("Record number", m_txtRecCount1, texts.size());
        assertTrue(texts.size() > 0);
        assertEquals(m_txtRecord1, texts.get(0));

        texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_2);
        assertEquals("Record number", m_txtRecCount2, texts.size());
        assertTrue(texts.size() > 0);
        assertEquals(m_txtRecord2, texts.get(0));

        texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_3);
        assertEquals("Record number", m_txtRecCount3, texts.size());
        assertTrue(texts.size() > 0);
        assertEquals(m_txtRecord3, texts.get(0));

        texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_4);
        assertEquals("Record number", m_txtRecCount4, texts.size());
        assertTrue(texts.size() > 0);
        assertEquals(m_txtRecord4, texts.get(0));

        texts = RecStoreUtils.readTextStorage(TEXT_STORAGE_5);
        assertEquals("Record number", m_txtRecCount5, texts.size());
        assertTrue(texts.size() > 0);
        assertEquals(m_txtRecord5, texts.get(0));
    }

    /**
     * writeTextStorage must replace a store's contents, not add to them: each store holds 1 record
     * from setUp, and after writing 2 lines the read must show exactly 2, not 3, in the order they
     * were written.
     */
    public void testWriteTextStorage() throws Exception {
        Vector<String> lines = new Vector<String>();
        lines.add(m_txtRecord1);
        lines.add(m_txtRecord2);

        String[] textStores = new String[]{TEXT_STORAGE_1, TEXT_STORAGE_2, TEXT_STORAGE_3, TEXT_STORAGE_4, TEXT_STORAGE_5};
        Vector<String> texts = new Vector<String>();

        for (String store : textStores) {
            if (!TextUtils.isEmpty(store)) {
                assertTrue("Write text success", RecStoreUtils.writeTextStorage(store, lines));
                texts = RecStoreUtils.readTextStorage(store);
                assertEquals("Record number after writing", lines.size(), texts.size());
                assertEquals("The first record is " + lines.get(0), lines.get(0), texts.get(0));
                assertEquals("The second record is " + lines.get(1), lines.get(1), texts.get(1));
            }
        }
    }

    public void testReadBinaryStorage() throws Exception {
        byte[] values = RecStoreUtils.readBinaryStorage(BINARY_STORAGE_1);
        assertNotNull(values);
        assertEquals("The byte arrays length are equal", m_binRecord1.length, values.length);
        for (int i = 0; i < m_binRecord1.length; i++) {
            assertEquals(m_binRecord1[i], values[i]);
        }
    }

    /**
     * A store already holding a text record can be overwritten with binary data; reading it back
     * must give exactly these 9 bytes and nothing from the earlier text record.
     */
    public void testWriteBinaryStorage() throws Exception {
        byte[] bytes = new byte[]{0x31, 0x73, 0x20, 0x52, 0x65, 0x63, 0x6f, 0x72, 0x64};
        assertTrue("Write binary success", RecStoreUtils.writeBinaryStorage(TEXT_STORAGE_1, bytes));
        byte[] values = RecStoreUtils.readBinaryStorage(TEXT_STORAGE_1);
        assertEquals("The byte arrays length are equal", bytes.length, values.length);
        for (int i = 0; i < bytes.length; i++) {
            assertEquals(bytes[i], values[i]);
        }
    }

    /**
     * The two extra records are appended after setUp's record in TEXT_STORAGE_3, with oldestValue
     * appended last.
     */
    public void testGetOldestRecord() throws Exception {
        String oldestValue = "1291812002000|22|odom=149312;did=101";
        String olderValue = "1291812004000|24|odom=149314;did=101";

        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, olderValue);
        RecStoreUtils.appendToTextStorage(TEXT_STORAGE_3, oldestValue);

        // The returned string must contain at least one '|', so that splitting it on '|' yields
        // more than one part.
        assertTrue(StrUtils.split(RecStoreUtils.getOldestTextRecord(TEXT_STORAGE_3),'|').length > 1);

        String result = RecStoreUtils.getOldestTextRecord(TEXT_STORAGE_3);

        // Only the text after the first '|' of the result is compared, and it must equal
        // oldestValue.
        assertEquals("Oldest value is" + oldestValue, oldestValue, result.substring( result.indexOf('|') + 1));
    }

    /**
     * Empties every table behind the record stores, so tests start from and leave a known state.
     */
    private void clear() {
        SQLiteDatabase db = null;

        // Table names are fixed here; a store backed by a table missing from this list would keep
        // its rows between tests.
        String[] tableList = {"ap_data",
                "event_store",
                "record_store",
                "shared_store",
                "trip_config",
                "trip_stops"};

        try {
            db = RecStoreUtils.getInstance().getWritableDatabase();
            // All deletes run in one transaction, so the tables are emptied together or not at
            // all.
            db.beginTransaction();
            for (String table : tableList) {
                if (!StrUtils.isEmpty(table)) {
                    db.execSQL(String.format("DELETE FROM %1$s", table));
                }
            }

            // Marking success before endTransaction makes it commit; if a DELETE throws, this line
            // is skipped and endTransaction rolls back.
            db.setTransactionSuccessful();
        } finally {
            // db is still null if getWritableDatabase threw, so endTransaction is called only when
            // a transaction was started.
            if (db != null) {
                db.endTransaction();
            }
        }
    }
}

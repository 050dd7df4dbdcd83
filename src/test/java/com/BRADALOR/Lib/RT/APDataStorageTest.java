/*
 * Stores one file larger than the chunk size, then lists, reads back and joins the parts to check
 * that it was split into whole records, each part under a copy of the header, with no record bytes
 * lost or reordered.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Storage of a truck unit's data file that is bigger than the chunk size: it is kept as parts,
 * each with the unit's 15-byte identity header and a whole number of 7-byte records.
 */
@RunWith(RobolectricTestRunner.class)
public class APDataStorageTest {
    private int m_oldChunk;

    @Before
    public void setUp() {
        // The chunk size is static, so it is saved here and restored after the test.
        m_oldChunk = APDataStorage.getMaxChunkSize();
        // Every stored file is deleted first, so listFiles returns only the parts that this test
        // writes.
        for (String name : APDataStorage.listFiles())
            APDataStorage.del(name);
    }

    @After
    public void tearDown() {
        APDataStorage.setMaxChunkSize(m_oldChunk);
    }

    @Test
    public void fileOverChunkSizeIsStoredAsPartsOfWholeRecordsEachWithHeader() {
        APDataStorage.setMaxChunkSize(5000);
        byte[] header = new byte[15];
        for (int i = 0; i < header.length; i++)
            header[i] = (byte) (0xA0 + i);
        // 1500 records take 10500 bytes; at most 712 whole records fit in a 5000-byte part (15 +
        // 712 * 7 = 4999), so at least three parts are needed.
        byte[] records = new byte[7 * 1500];
        for (int i = 0; i < records.length; i++)
            records[i] = (byte) (i / 7 + i % 7);
        byte[] data = new byte[header.length + records.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(records, 0, data, header.length, records.length);

        assertTrue(APDataStorage.add(new APDataFile(1, data, new DTDateTime())));

        Vector<String> names = APDataStorage.listFiles();
        assertEquals(3, names.size());
        assertEquals(3, new HashSet<String>(names).size());
        Vector<String> sorted = new Vector<String>(names);
        // Joining in sorted name order gives back the data only when the part names sort in part
        // order.
        java.util.Collections.sort(sorted);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String name : sorted) {
            assertTrue(name, name.startsWith("FMDATA_"));
            byte[] part = APDataStorage.get(name).getData();
            assertTrue(name + " " + part.length, part.length <= 5000);
            assertArrayEquals(header, Arrays.copyOf(part, 15));
            assertEquals(0, (part.length - 15) % 7);
            joined.write(part, 15, part.length - 15);
        }
        assertArrayEquals(records, joined.toByteArray());
    }
}

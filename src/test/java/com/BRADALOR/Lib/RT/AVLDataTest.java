/*
 * Serializes one AVLData with toSharedString, parses it into an empty instance and checks that the
 * custom data, with its ';' and '=' characters, and every other field come back unchanged.
 */
package com.BRADALOR.Lib.RT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BRADALOR.Lib.DateTime.DTDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stored form of a queued AVL record, which AVLDataStorage reads back after a restart. */
@RunWith(RobolectricTestRunner.class)
public class AVLDataTest {

    @Test
    public void storedRecordKeepsItsCustomData() {
        AVLData avl = new AVLData(new DTDateTime(), -79.7f, 43.5f, 120000f, 55.5f, 90f, "RT1", "ds=3;did=2222");
        AVLData reloaded = new AVLData();
        assertTrue(reloaded.fromSharedString(avl.toSharedString()));
        assertEquals("ds=3;did=2222", reloaded.getCustomData());
        // Serializing the reloaded record again compares all fields at once.
        assertEquals(avl.toSharedString(), reloaded.toSharedString());
    }
}

/*
 * Builds AVL frames by hand, has a shadowed Bluetooth device send them over an RFCOMM socket, and
 * checks what RTGetAVLData's burst read decodes. Good frames become AVLData records in order,
 * while a frame with a bad checksum or one cut short by the hang-up is left out and counted. Each
 * test sets the shadow's static reply before the read, and setUp prepares the adapter and clears
 * the reading flag.
 */
package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.provider.Settings;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AVL frames through RTGetAVLData's burst read: 15-byte header ('R','T', type, serial uint32 LE,
 * length uint16 LE), 28-byte record, byte-sum checksum uint16 LE. The frames come from a device
 * that sends exactly the bytes of each test and then hangs up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RTGetAVLDataTest.ShadowScriptedDevice.class)
public class RTGetAVLDataTest {
    private static final String ADDRESS = "00:1A:7D:DA:71:13";
    private static final long SERIAL = 0x00DA7113L;

    /** A device whose serial port sends the bytes of the test, then hangs up. */
    @Implements(BluetoothDevice.class)
    public static class ShadowScriptedDevice extends ShadowBluetoothDevice {
        /**
         * Volatile because the test thread writes it and the app's connection code reads it when
         * it creates the socket, which may happen on another thread.
         */
        static volatile byte[] s_reply = new byte[0];

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocket(int channel) throws IOException {
            BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
            OutputStream toPhone = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
            // Read once per socket, so a later change to s_reply does not alter a connection that
            // is already open.
            byte[] reply = s_reply;
            // The bytes go out from their own thread so that creating the socket does not wait for
            // them to be read; closing the feeder is the hang-up that ends the read.
            Thread t = new Thread(() -> {
                try {
                    toPhone.write(reply);
                    toPhone.close();
                } catch (IOException ex) {
                    // the phone hung up first
                }
            });
            t.setDaemon(true);
            t.start();
            return socket;
        }
    }

    @Before
    public void setUp() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f3a9c2e7b1d4e86");
        TPMGlobals.setEmulator(false);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress("00:11:22:33:44:55");
        TPMobileApp.m_adapter = adapter;
        // The flag is static, so it is cleared before each test to keep an earlier test's read
        // state out of this one.
        RTGetAVLData.resetReadingFlag();
    }

    @After
    public void tearDown() {
        BTUtils.closeConnection();
    }

    @Test
    public void frameWithWrongChecksumIsDroppedAndCountedOthersAreDecoded() {
        // Whole seconds, 15 s back, so the three frames are stamped 15, 10 and 5 s before now, in
        // UTC.
        ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC).withNano(0).minusSeconds(15);
        ByteArrayOutputStream device = new ByteArrayOutputStream();
        device.writeBytes(frame(-79.65f, 43.52f, 12345.5f, 1, 4, 88, t, 88.5, 0));
        // The middle frame's checksum is one too high, so it is expected to be dropped and
        // counted, which leaves two records.
        device.writeBytes(frame(-79.64f, 43.53f, 12345.6f, 1, 4, 88, t.plusSeconds(5), 88.5, 1));
        device.writeBytes(frame(-79.63f, 43.54f, 12345.7f, 1, 2, 0, t.plusSeconds(10), 0.0, 0));
        ShadowScriptedDevice.s_reply = device.toByteArray();

        AVLBurst burst = new RTGetAVLData(null).retrieveAVLBurst(ADDRESS, true);

        assertTrue(burst.getConnected());
        assertEquals(2, burst.getCount());
        assertEquals(1, burst.getChecksumFailureCount());
        // Expected as the decimal form of the serial in the frame header.
        assertEquals(String.valueOf(SERIAL), burst.getRTSerialNo());
        AVLData first = burst.firstElement();
        assertEquals(-79.65f, first.getLongitude(), 1e-4);
        assertEquals(43.52f, first.getLatitude(), 1e-4);
        assertEquals(12345.5f, first.getOdometer(), 1e-2);
        assertEquals(88.5f, first.getGPSSpeed(), 1e-3);
        assertEquals(88, first.getECMSpeed());
        // Motion byte 4 is expected to read as in motion, and byte 2 in the last frame as idle.
        assertTrue(first.isInMotion());
        assertEquals(t.getHour(), first.getDateTime().getHour());
        assertEquals(t.getSecond(), first.getDateTime().getSecond());
        AVLData last = burst.lastElementWithValidGPS();
        assertEquals(43.54f, last.getLatitude(), 1e-4);
        assertTrue(last.isIdle());
        assertEquals(12345.7f, burst.getLastOdometer(), 1e-2);
    }

    @Test
    public void frameCutShortByHangUpIsNotTakenAsRecord() {
        ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC).withNano(0).minusSeconds(10);
        ByteArrayOutputStream device = new ByteArrayOutputStream();
        device.writeBytes(frame(-79.65f, 43.52f, 12345.5f, 1, 4, 88, t, 88.5, 0));
        byte[] second = frame(-79.64f, 43.53f, 12345.6f, 1, 4, 88, t.plusSeconds(5), 88.5, 0);
        // Only the 15-byte header and 15 of the 28 record bytes are sent before the device hangs
        // up; the partial frame counts as a checksum failure and the first record stays the last
        // one.
        device.write(second, 0, 30);
        ShadowScriptedDevice.s_reply = device.toByteArray();

        AVLBurst burst = new RTGetAVLData(null).retrieveAVLBurst(ADDRESS, true);

        assertEquals(1, burst.getCount());
        assertEquals(1, burst.getChecksumFailureCount());
        assertEquals(43.52f, burst.lastElement().getLatitude(), 1e-4);
    }

    /** One AVL frame; checksumDelta != 0 spoils its checksum. */
    private static byte[] frame(float lon, float lat, float odometer, int status, int motion, int ecmSpeed,
            ZonedDateTime t, double gpsSpeed, int checksumDelta) {
        // 45 bytes: 15 of header, 28 of record and 2 of checksum, all little-endian except the
        // speed.
        ByteBuffer b = ByteBuffer.allocate(45).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'R').put((byte) 'T').put((byte) 1).putInt((int) SERIAL).putShort((short) 28);
        // Six zero bytes pad the header to 15.
        b.put(new byte[6]);
        b.putFloat(lon).putFloat(lat).putFloat(odometer).putFloat(90f);
        b.put((byte) status).put((byte) motion).put((byte) ecmSpeed);
        // Date and time as single bytes, with the year as an offset from 2000.
        b.put((byte) (t.getYear() - 2000)).put((byte) t.getMonthValue()).put((byte) t.getDayOfMonth());
        b.put((byte) t.getHour()).put((byte) t.getMinute()).put((byte) t.getSecond());
        // Speed in tenths, written high byte first: 88.5 gives 885, which is bytes 0x03 and 0x75;
        // a zero byte then ends the record.
        int tenths = (int) Math.round(gpsSpeed * 10);
        b.put((byte) (tenths >> 8)).put((byte) tenths).put((byte) 0);
        int sum = 0;
        // Sums the 43 bytes before the checksum as unsigned values; the absolute get leaves the
        // position at 43 for putShort, whose cast keeps only the low 16 bits.
        for (int i = 0; i < 43; i++)
            sum += b.get(i) & 0xFF;
        b.putShort((short) (sum + checksumDelta));
        return b.array();
    }
}

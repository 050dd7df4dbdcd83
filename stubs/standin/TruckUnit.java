// Test stand-in, not product code: the simulated in-truck unit (RT, RouteTracker) that Robolectric runs talk to over Bluetooth; install API.
package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test stand-in, not product code: a plain simulated in-truck unit ("RT", RouteTracker) for
 * Robolectric runs, because the real unit can't be had. It answers the unit's Bluetooth protocol
 * (greeting, device info and stats, AVL burst and stream, GPS strings, AP data-file download; see
 * TruckLink) from a simulated truck (SimTruck: position, odometer, speed and UTC time that
 * advance) and from its own counters. It is joined through Robolectric's Bluetooth shadows: the
 * adapter shadow ShadowTruckBluetoothAdapter reports the units in range during discovery, and the
 * device shadow ShadowTruckBluetoothDevice hands each RFCOMM socket's ShadowBluetoothSocket pipes
 * to a new TruckLink session, so the app's BTDiscovery, BTUtils and Lib/RT classes run unchanged.
 *
 * Use in a Robolectric test:
 * <pre>
 * &#64;Config(application = TPMobileApp.class, shadows = {ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class})
 * ... after the app started and Bluetooth is on:
 * TruckUnit unit = TruckUnit.install();           // 00:1A:7D:DA:71:13, driving for the last hour
 * unit.getOdometerKm(); unit.getCounter(TruckUnit.C_BURSTS); unit.idle(); unit.drive(90, 45);
 * TruckUnit.uninstallAll();                       // in &#64;After (also done by the adapter resetter)
 * </pre>
 */
public class TruckUnit
{
    /** The address of the default simulated unit. */
    public static final String DEFAULT_ADDRESS = "00:1A:7D:DA:71:13";

    // counter names (also the keys of the stats reply)
    public static final String C_SESSIONS = "ses";
    public static final String C_REFUSED = "rfs";
    public static final String C_INFO = "inf";
    public static final String C_STATS = "sts";
    public static final String C_BURSTS = "bst";
    public static final String C_STREAMS = "stm";
    public static final String C_GPS = "gps";
    public static final String C_AP = "ap";
    public static final String C_AP_UDX = "apx";
    public static final String C_UNKNOWN = "unk";
    public static final String C_FRAMES = "frm";
    public static final String C_NMEA = "nmea";
    public static final String C_AP_OFFERED = "apo";
    public static final String C_AP_ACKED = "apa";
    public static final String C_AP_BYTES = "apb";
    public static final String C_AP_TIMEOUTS = "apt";

    /** AP file type codes of the data header. */
    public static final int FMDATA = 200001;
    public static final int EVENTDATA = 500001;

    private static final Map<String, TruckUnit> m_units = new LinkedHashMap<String, TruckUnit>();

    private final String m_address;
    private final long m_serialNo;
    private final String m_firmware;
    private final String m_coprocessor;
    private final String m_features;
    private final long m_powerOnMs;
    private final SimTruck m_truck;
    private volatile boolean m_inRange = true;
    private final Map<String, Long> m_counters = new LinkedHashMap<String, Long>();
    private final List<ApFile> m_pendingFiles = new ArrayList<ApFile>();
    private long m_lastCutMs;
    private final List<Thread> m_links = new ArrayList<Thread>();

    /**
     * One AP data file cut from the history and not yet acknowledged by a phone.
     */
    static class ApFile
    {
        final int type;
        final byte[] payload;

        ApFile(int type, byte[] payload)
        {
            this.type = type;
            this.payload = payload;
        }

        int checksum()
        {
            int x = 0;
            for (byte b : payload)
                x ^= (b & 0xFF);
            return x;
        }
    }

    /**
     * A unit with the given colon-form address, powered on powerOnMinutesAgo minutes ago. Its
     * truck idled for 3 minutes after power-on and has been driving since at 88 km/h heading 60
     * degrees (or idles, for a unit powered on less than 3 minutes ago).
     */
    public TruckUnit(String address, int powerOnMinutesAgo)
    {
        m_address = address.toUpperCase();
        String compact = compact(m_address);
        m_serialNo = Long.parseLong(compact.substring(compact.length() - 6), 16);
        m_firmware = "4.3.1";
        m_coprocessor = "2.07";
        m_features = "ecm,gps,ap";
        long now = System.currentTimeMillis();
        m_powerOnMs = now - powerOnMinutesAgo * 60000L;
        m_lastCutMs = m_powerOnMs;
        m_truck = new SimTruck(m_powerOnMs, 44.2312, -76.4860, 123456.0);
        m_truck.change(m_powerOnMs, SimTruck.MODE_IDLE, 0, 60);
        long driveFrom = m_powerOnMs + 3 * 60000L;
        if (driveFrom < now)
            m_truck.change(driveFrom, SimTruck.MODE_DRIVE, 88, 60);
    }

    // ---------------------------------------------------------------- static API for tests

    /**
     * Puts the default unit (DEFAULT_ADDRESS, powered on an hour ago) in range and returns it.
     */
    public static TruckUnit install()
    {
        return install(DEFAULT_ADDRESS, 60);
    }

    /**
     * Puts a unit with this colon-form address, powered on powerOnMinutesAgo minutes ago, in
     * range, replacing any unit installed at the same address.
     */
    public static TruckUnit install(String address, int powerOnMinutesAgo)
    {
        checkShadows(address);
        TruckUnit unit = new TruckUnit(address, powerOnMinutesAgo);
        synchronized (m_units)
        {
            m_units.put(compact(address), unit);
        }
        return unit;
    }

    /**
     * Without the two shadows the stock ones run: discovery finds nothing and a connected app
     * would wait forever on a socket that nobody serves, so install refuses instead.
     */
    private static void checkShadows(String address)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Object adapterShadow = Shadow.extract(adapter);
        Object deviceShadow = Shadow.extract(adapter.getRemoteDevice(address.toUpperCase()));
        if (!(adapterShadow instanceof ShadowTruckBluetoothAdapter) || !(deviceShadow instanceof ShadowTruckBluetoothDevice))
            throw new IllegalStateException("TruckUnit needs @Config(shadows = {ShadowTruckBluetoothAdapter.class, "
                    + "ShadowTruckBluetoothDevice.class}) or the same shadows= line in robolectric.properties");
    }

    /** The installed unit at this address (any separators or case), or null. */
    public static TruckUnit find(String address)
    {
        if (address == null)
            return null;
        synchronized (m_units)
        {
            return m_units.get(compact(address));
        }
    }

    /** The installed units that are in range, in install order. */
    public static List<TruckUnit> inRange()
    {
        List<TruckUnit> ret = new ArrayList<TruckUnit>();
        synchronized (m_units)
        {
            for (TruckUnit u : m_units.values())
                if (u.m_inRange)
                    ret.add(u);
        }
        return ret;
    }

    /** Removes every unit; links still open end when the phone side closes. */
    public static void uninstallAll()
    {
        synchronized (m_units)
        {
            m_units.clear();
        }
    }

    /**
     * Runs job on a new thread while the calling (main) thread idles the main looper, so that app
     * code that blocks on broadcasts (BTDiscovery.discover) or posts to the main thread can finish.
     * Returns the job's result; fails after timeoutSecs.
     */
    public static <T> T callWhileIdling(Callable<T> job, int timeoutSecs) throws Exception
    {
        FutureTask<T> task = new FutureTask<T>(job);
        Thread t = new Thread(task, "TruckUnit-caller");
        t.start();
        long end = System.currentTimeMillis() + timeoutSecs * 1000L;
        while (!task.isDone())
        {
            if (System.currentTimeMillis() > end)
                throw new IllegalStateException("timed out after " + timeoutSecs + " s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        try
        {
            return task.get(1, TimeUnit.SECONDS);
        }
        catch (ExecutionException ex)
        {
            throw ex.getCause() instanceof Exception ? (Exception) ex.getCause() : ex;
        }
    }

    // ---------------------------------------------------------------- what the shadows call

    /**
     * Called by ShadowTruckBluetoothDevice for createInsecureRfcommSocket / createRfcommSocket.
     * Like the framework it refuses while Bluetooth is off. When a unit at this address is in
     * range and the channel is 1 (its serial port), a TruckLink session is started on the new
     * socket's pipes; otherwise the socket's connect() fails as it does with no answer.
     */
    static BluetoothSocket openLink(BluetoothDevice device, int channel) throws IOException
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled())
            throw new IOException("Bluetooth is off");

        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        if (ReflectionHelpers.hasField(BluetoothSocket.class, "mDevice"))
            ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadow = Shadow.extract(socket);

        TruckUnit unit = find(device.getAddress());
        if (unit == null || !unit.m_inRange || channel != 1)
        {
            if (unit != null)
                unit.count(C_REFUSED, 1);
            // the stock shadow throws this from connect() once the socket is closed
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
            socket.close();
            return socket;
        }

        unit.count(C_SESSIONS, 1);
        TruckLink link = new TruckLink(unit, shadow.getOutputStreamSink(), shadow.getInputStreamFeeder());
        Thread t = new Thread(link, "TruckLink-" + unit.m_address);
        t.setDaemon(true);
        synchronized (unit.m_links)
        {
            unit.m_links.add(t);
        }
        t.start();
        return socket;
    }

    // ---------------------------------------------------------------- unit state for tests

    public String getAddress()
    {
        return m_address;
    }

    /** The RT serial number the unit puts in its frames, info and AP identity header. */
    public long getSerialNo()
    {
        return m_serialNo;
    }

    public String getFirmware()
    {
        return m_firmware;
    }

    public long getPowerOnMs()
    {
        return m_powerOnMs;
    }

    public SimTruck getTruck()
    {
        return m_truck;
    }

    /** The truck's state now. */
    public SimTruck.Sample now()
    {
        return m_truck.sampleAt(System.currentTimeMillis());
    }

    public double getOdometerKm()
    {
        return now().odometerKm;
    }

    public double getSpeedKmh()
    {
        return now().speedKmh;
    }

    /** A counter (C_* names); 0 when it never moved. */
    public long getCounter(String name)
    {
        synchronized (m_counters)
        {
            Long v = m_counters.get(name);
            return v == null ? 0 : v.longValue();
        }
    }

    /** All counters, as a copy. */
    public Map<String, Long> getCounters()
    {
        synchronized (m_counters)
        {
            return new LinkedHashMap<String, Long>(m_counters);
        }
    }

    /** Number of AP files cut but not yet acknowledged. */
    public int getPendingFileCount()
    {
        synchronized (m_pendingFiles)
        {
            return m_pendingFiles.size();
        }
    }

    /** Whether a phone can see and reach the unit (discovery results, connects). */
    public void setInRange(boolean inRange)
    {
        m_inRange = inRange;
    }

    public boolean isInRange()
    {
        return m_inRange;
    }

    /** From now on the truck drives towards speedKmh on headingDeg (negative keeps the heading). */
    public void drive(double speedKmh, double headingDeg)
    {
        m_truck.change(System.currentTimeMillis(), SimTruck.MODE_DRIVE, speedKmh, headingDeg);
    }

    /** From now on the truck stops with its engine idling. */
    public void idle()
    {
        m_truck.change(System.currentTimeMillis(), SimTruck.MODE_IDLE, 0, -1);
    }

    /** From now on the truck stops with its engine off. */
    public void engineOff()
    {
        m_truck.change(System.currentTimeMillis(), SimTruck.MODE_OFF, 0, -1);
    }

    /** From now on the GPS has (or has lost) its fix. */
    public void setGpsFix(boolean fix)
    {
        m_truck.setGpsFix(System.currentTimeMillis(), fix);
    }

    /** Waits until every link session of this unit has ended (true) or timeoutMs passed. */
    public boolean awaitLinksEnded(long timeoutMs) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMs;
        List<Thread> links;
        synchronized (m_links)
        {
            links = new ArrayList<Thread>(m_links);
        }
        for (Thread t : links)
        {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return false;
            t.join(left);
            if (t.isAlive())
                return false;
        }
        return true;
    }

    // ---------------------------------------------------------------- used by TruckLink

    void count(String name, long n)
    {
        synchronized (m_counters)
        {
            Long v = m_counters.get(name);
            m_counters.put(name, (v == null ? 0 : v.longValue()) + n);
        }
    }

    String infoText()
    {
        return m_serialNo + "-" + m_firmware + "-addr=" + m_address.replace(':', '.') + ";copr=" + m_coprocessor
                + ";ftr=" + m_features;
    }

    String statsText()
    {
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        sb.append("up=").append((now - m_powerOnMs) / 1000).append(';');
        for (Map.Entry<String, Long> e : getCounters().entrySet())
            sb.append(e.getKey()).append('=').append(e.getValue()).append(';');
        sb.append("pend=").append(getPendingFileCount()).append(';');
        sb.append("odo=").append(String.format(java.util.Locale.US, "%.1f", m_truck.sampleAt(now).odometerKm));
        return sb.toString();
    }

    /**
     * The oldest unacknowledged AP file; when none is pending, first cuts new files (FMDATA: one
     * record per whole minute, EVDATA: one record per change of the motion byte) from the
     * history since the last cut. Null when there's nothing new.
     */
    ApFile nextFile()
    {
        synchronized (m_pendingFiles)
        {
            if (m_pendingFiles.isEmpty())
                cutFiles(System.currentTimeMillis());
            return m_pendingFiles.isEmpty() ? null : m_pendingFiles.get(0);
        }
    }

    /** The phone confirmed this file: drop it. */
    void acknowledge(ApFile f)
    {
        synchronized (m_pendingFiles)
        {
            if (m_pendingFiles.remove(f))
            {
                count(C_AP_ACKED, 1);
                count(C_AP_BYTES, f.payload.length);
            }
        }
    }

    /**
     * FMDATA record (7 bytes): UTC seconds since 1970 uint32 LE, odometer whole km uint16 LE (mod
     * 65536), GPS speed km/h uint8. EVDATA record (7 bytes): UTC seconds uint32 LE, the new motion
     * byte (0 engine off, 2 idling, 4 moving), odometer whole km uint16 LE.
     */
    private void cutFiles(long nowMs)
    {
        long end = (nowMs / 60000L) * 60000L;
        if (end <= m_lastCutMs)
            return;
        ByteArrayOutputStream fm = new ByteArrayOutputStream();
        long firstMinute = ((m_lastCutMs + 59999L) / 60000L) * 60000L;
        for (long t = firstMinute; t < end; t += 60000L)
        {
            SimTruck.Sample s = m_truck.sampleAt(t);
            putU32(fm, t / 1000);
            putU16(fm, (int) s.odometerKm);
            fm.write((int) Math.min(255, Math.round(s.speedKmh)));
        }
        ByteArrayOutputStream ev = new ByteArrayOutputStream();
        int prev = m_lastCutMs == m_powerOnMs ? 0 : m_truck.sampleAt(m_lastCutMs - 5000L).motionByte();
        for (long t = m_lastCutMs; t < end; t += 5000L)
        {
            SimTruck.Sample s = m_truck.sampleAt(t);
            int mb = s.motionByte();
            if (mb != prev)
            {
                putU32(ev, t / 1000);
                ev.write(mb);
                putU16(ev, (int) s.odometerKm);
                prev = mb;
            }
        }
        m_lastCutMs = end;
        if (fm.size() > 0)
            m_pendingFiles.add(new ApFile(FMDATA, fm.toByteArray()));
        if (ev.size() > 0)
            m_pendingFiles.add(new ApFile(EVENTDATA, ev.toByteArray()));
    }

    private static void putU32(ByteArrayOutputStream out, long v)
    {
        for (int i = 0; i < 4; i++)
            out.write((int) (v >> (8 * i)) & 0xFF);
    }

    private static void putU16(ByteArrayOutputStream out, int v)
    {
        out.write(v & 0xFF);
        out.write((v >> 8) & 0xFF);
    }

    static String compact(String address)
    {
        StringBuilder sb = new StringBuilder();
        for (char c : address.toCharArray())
            if (Character.isLetterOrDigit(c))
                sb.append(Character.toUpperCase(c));
        return sb.toString();
    }
}

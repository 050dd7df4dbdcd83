// Test stand-in, not product code: one Bluetooth session of the simulated in-truck unit: the RT protocol, answered from the simulated truck.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Test stand-in, not product code: one Bluetooth serial-port session of the simulated in-truck
 * unit (TruckUnit). It reads the greeting (two NUL-terminated strings: a name, then "" or
 * "NS;key=value;..."), answers that one request from the simulated truck and the unit's state,
 * then hangs up by closing both pipe ends. Requests:
 * <ul>
 * <li>"TPG-DeviceInfo-763": "serial-firmware-addr=..;copr=..;ftr=..".</li>
 * <li>"TPG-DataStats-923": "up=..;" plus the unit's counters, pending files and odometer.</li>
 * <li>"TPG-RTPosition-175" (dly, nr): the min(nr,120) newest 5-second samples since power-on,
 * oldest first, one 45-byte AVL frame each, dly*10 ms apart.</li>
 * <li>"TPG-RTPosStream-386": one frame of "now" per second until the phone closes.</li>
 * <li>"TPG_GPSStrings-452": a $GPRMC sentence per second until the phone closes.</li>
 * <li>"Turnpike-9053297777" (optional udx): reply "Turnpike-4162621690" and a NUL, then the AP
 * dialogue over little-endian uint32 codes (REQUESTIDANDVER, REQUESTDATA, READY, DATARECVD,
 * DATAATTEMPTTIMEOUT, FINISHED).</li>
 * </ul>
 * AVL frame: header 'R','T', type 0x01, serial uint32 LE, payload length uint16 LE (28), 6 zero
 * bytes; the 28-byte record (lon, lat, odometer, heading as LE floats; status bit0 = GPS fix;
 * motion byte; ECM speed; year-2000, month, day, hour, minute, second UTC; GPS speed tenths
 * big-endian; 0); then the byte sum of header and record as uint16 LE.
 */
public class TruckLink implements Runnable
{
    private static final int REQUESTIDANDVER = 100001;
    private static final int REQUESTDATA = 100002;
    private static final int READY = 100003;
    private static final int DATARECVD = 100004;
    private static final int DATAATTEMPTTIMEOUT = 100006;
    private static final int DATACOMPLETE = 100007;
    private static final int FINISHED = 100011;

    private static final int SAMPLE_MS = 5000;
    private static final int MAX_RECORDS = 120;
    /** How long the unit polls for phone bytes before falling back to a blocking read. */
    private static final long POLL_MS = 3000;

    private final TruckUnit m_unit;
    private final InputStream m_in;
    private final OutputStream m_out;

    public TruckLink(TruckUnit unit, InputStream fromPhone, OutputStream toPhone)
    {
        m_unit = unit;
        m_in = fromPhone;
        m_out = toPhone;
    }

    @Override
    public void run()
    {
        try
        {
            String name = readCString();
            String params = readCString();
            if (name == null || params == null)
                return;
            Map<String, String> p = parseParams(params);
            if ("TPG-DeviceInfo-763".equals(name))
            {
                m_unit.count(TruckUnit.C_INFO, 1);
                send(m_unit.infoText().getBytes("US-ASCII"));
            }
            else if ("TPG-DataStats-923".equals(name))
            {
                m_unit.count(TruckUnit.C_STATS, 1);
                send(m_unit.statsText().getBytes("US-ASCII"));
            }
            else if ("TPG-RTPosition-175".equals(name))
            {
                m_unit.count(TruckUnit.C_BURSTS, 1);
                sendBurst(toInt(p.get("nr"), MAX_RECORDS), toInt(p.get("dly"), 0));
            }
            else if ("TPG-RTPosStream-386".equals(name))
            {
                m_unit.count(TruckUnit.C_STREAMS, 1);
                while (true)
                {
                    send(frame(m_unit.now()));
                    m_unit.count(TruckUnit.C_FRAMES, 1);
                    Thread.sleep(1000);
                }
            }
            else if ("TPG_GPSStrings-452".equals(name))
            {
                m_unit.count(TruckUnit.C_GPS, 1);
                while (true)
                {
                    send(gprmc(m_unit.now()).getBytes("US-ASCII"));
                    m_unit.count(TruckUnit.C_NMEA, 1);
                    Thread.sleep(1000);
                }
            }
            else if ("Turnpike-9053297777".equals(name))
            {
                m_unit.count(TruckUnit.C_AP, 1);
                if (p.containsKey("udx"))
                    m_unit.count(TruckUnit.C_AP_UDX, 1);
                apDialogue();
            }
            else
            {
                m_unit.count(TruckUnit.C_UNKNOWN, 1);
            }
        }
        catch (IOException ex)
        {
            // the phone went away: the session ends
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }
        finally
        {
            hangUp();
        }
    }

    // ---------------------------------------------------------------- requests

    private void sendBurst(int nr, int dly) throws IOException, InterruptedException
    {
        if (nr < 1 || nr > MAX_RECORDS)
            nr = MAX_RECORDS;
        long last = (System.currentTimeMillis() / SAMPLE_MS) * SAMPLE_MS;
        long first = ((m_unit.getPowerOnMs() + SAMPLE_MS - 1) / SAMPLE_MS) * SAMPLE_MS;
        long have = last < first ? 0 : (last - first) / SAMPLE_MS + 1;
        int n = (int) Math.min(nr, have);
        for (int i = 0; i < n; i++)
        {
            long t = last - (long) (n - 1 - i) * SAMPLE_MS;
            send(frame(m_unit.getTruck().sampleAt(t)));
            m_unit.count(TruckUnit.C_FRAMES, 1);
            if (dly > 0 && i < n - 1)
                Thread.sleep(dly * 10L);
        }
    }

    private void apDialogue() throws IOException
    {
        send(concat("Turnpike-4162621690".getBytes("US-ASCII"), new byte[] {0}));
        TruckUnit.ApFile offered = null;
        while (true)
        {
            long code = readCode();
            if (code < 0 || code == FINISHED)
                return;
            if (code == REQUESTIDANDVER)
            {
                byte[] id = new byte[15];
                putU32(id, 0, m_unit.getSerialNo());
                byte[] ver = m_unit.getFirmware().getBytes("US-ASCII");
                for (int i = 0; i < 10; i++)
                    id[5 + i] = i < ver.length ? ver[i] : (byte) ' ';
                send(id);
            }
            else if (code == REQUESTDATA)
            {
                offered = m_unit.nextFile();
                byte[] hdr = new byte[9];
                if (offered == null)
                {
                    putU32(hdr, 0, DATACOMPLETE);
                }
                else
                {
                    putU32(hdr, 0, offered.type);
                    putU32(hdr, 4, offered.payload.length);
                    hdr[8] = (byte) offered.checksum();
                    m_unit.count(TruckUnit.C_AP_OFFERED, 1);
                }
                send(hdr);
            }
            else if (code == READY)
            {
                if (offered != null)
                    send(offered.payload);
            }
            else if (code == DATARECVD)
            {
                if (offered != null)
                    m_unit.acknowledge(offered);
                offered = null;
                send(u32(READY));
            }
            else if (code == DATAATTEMPTTIMEOUT)
            {
                // the file stays pending and is offered again next time
                m_unit.count(TruckUnit.C_AP_TIMEOUTS, 1);
                offered = null;
            }
            else
            {
                m_unit.count(TruckUnit.C_UNKNOWN, 1);
            }
        }
    }

    // ---------------------------------------------------------------- frames and sentences

    /** One 45-byte AVL frame for sample s. */
    byte[] frame(SimTruck.Sample s)
    {
        byte[] f = new byte[45];
        f[0] = 'R';
        f[1] = 'T';
        f[2] = 0x01;
        putU32(f, 3, m_unit.getSerialNo());
        f[7] = 28;
        f[8] = 0;
        int r = 15;
        putFloat(f, r, (float) s.longitude);
        putFloat(f, r + 4, (float) s.latitude);
        putFloat(f, r + 8, (float) s.odometerKm);
        putFloat(f, r + 12, (float) s.headingDeg);
        f[r + 16] = (byte) (s.gpsFix ? 1 : 0);
        f[r + 17] = (byte) s.motionByte();
        f[r + 18] = (byte) Math.min(127, Math.round(s.speedKmh));
        Calendar c = utc(s.timeMs);
        f[r + 19] = (byte) (c.get(Calendar.YEAR) - 2000);
        f[r + 20] = (byte) (c.get(Calendar.MONTH) + 1);
        f[r + 21] = (byte) c.get(Calendar.DAY_OF_MONTH);
        f[r + 22] = (byte) c.get(Calendar.HOUR_OF_DAY);
        f[r + 23] = (byte) c.get(Calendar.MINUTE);
        f[r + 24] = (byte) c.get(Calendar.SECOND);
        int tenths = (int) Math.round(s.speedKmh * 10);
        f[r + 25] = (byte) ((tenths >> 8) & 0xFF);
        f[r + 26] = (byte) (tenths & 0xFF);
        f[r + 27] = 0;
        int sum = 0;
        for (int i = 0; i < 43; i++)
            sum += f[i] & 0xFF;
        f[43] = (byte) (sum & 0xFF);
        f[44] = (byte) ((sum >> 8) & 0xFF);
        return f;
    }

    /** "$GPRMC,...*hh" CR LF for sample s (speed in knots, course in degrees). */
    static String gprmc(SimTruck.Sample s)
    {
        Calendar c = utc(s.timeMs);
        String body = String.format(Locale.US, "GPRMC,%02d%02d%02d.00,%s,%s,%s,%.1f,%.1f,%02d%02d%02d,,,A",
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND),
                s.gpsFix ? "A" : "V",
                nmeaAngle(Math.abs(s.latitude), 2) + "," + (s.latitude >= 0 ? "N" : "S"),
                nmeaAngle(Math.abs(s.longitude), 3) + "," + (s.longitude >= 0 ? "E" : "W"),
                s.speedKmh / 1.852, s.headingDeg,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100);
        int x = 0;
        for (char ch : body.toCharArray())
            x ^= ch;
        return "$" + body + String.format(Locale.US, "*%02X\r\n", x);
    }

    private static String nmeaAngle(double deg, int degDigits)
    {
        int d = (int) deg;
        double min = (deg - d) * 60.0;
        return String.format(Locale.US, "%0" + degDigits + "d%07.4f", d, min);
    }

    private static Calendar utc(long ms)
    {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(ms);
        return c;
    }

    // ---------------------------------------------------------------- link I/O

    private void send(byte[] b) throws IOException
    {
        m_out.write(b);
        // wakes the phone's blocked reader at once instead of at its next 1 s poll
        m_out.flush();
    }

    /**
     * One byte from the phone, or -1 at end of stream. The phone never flushes, so the unit polls
     * available() for a while before it blocks in read().
     */
    private int readByte() throws IOException
    {
        long end = System.currentTimeMillis() + POLL_MS;
        while (m_in.available() == 0 && System.currentTimeMillis() < end)
        {
            try
            {
                Thread.sleep(2);
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
                return -1;
            }
        }
        return m_in.read();
    }

    /** A NUL-terminated string (at most 256 bytes), or null at end of stream. */
    private String readCString() throws IOException
    {
        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        while (true)
        {
            int b = readByte();
            if (b < 0)
                return null;
            if (b == 0)
                return sb.toString("US-ASCII");
            if (sb.size() < 256)
                sb.write(b);
        }
    }

    /** A uint32 LE message code, or -1 at end of stream. */
    private long readCode() throws IOException
    {
        long v = 0;
        for (int i = 0; i < 4; i++)
        {
            int b = readByte();
            if (b < 0)
                return -1;
            v |= ((long) b) << (8 * i);
        }
        return v;
    }

    private void hangUp()
    {
        try
        {
            m_out.close();
        }
        catch (IOException ex)
        {
            // already gone
        }
        try
        {
            m_in.close();
        }
        catch (IOException ex)
        {
            // already gone
        }
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parseParams(String s)
    {
        Map<String, String> ret = new HashMap<String, String>();
        if (s.startsWith("NS;"))
            s = s.substring(3);
        for (String part : s.split(";"))
        {
            if (part.length() == 0)
                continue;
            int eq = part.indexOf('=');
            if (eq < 0)
                ret.put(part, "");
            else
                ret.put(part.substring(0, eq), part.substring(eq + 1));
        }
        return ret;
    }

    private static int toInt(String s, int dft)
    {
        try
        {
            return s == null ? dft : Integer.parseInt(s.trim());
        }
        catch (NumberFormatException ex)
        {
            return dft;
        }
    }

    private static void putU32(byte[] b, int off, long v)
    {
        for (int i = 0; i < 4; i++)
            b[off + i] = (byte) ((v >> (8 * i)) & 0xFF);
    }

    private static byte[] u32(long v)
    {
        byte[] b = new byte[4];
        putU32(b, 0, v);
        return b;
    }

    private static void putFloat(byte[] b, int off, float f)
    {
        putU32(b, off, Float.floatToIntBits(f) & 0xFFFFFFFFL);
    }

    private static byte[] concat(byte[] a, byte[] b)
    {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}

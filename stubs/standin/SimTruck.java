// Test stand-in, not product code: the simulated truck (position, odometer, speed over UTC time) behind the simulated in-truck unit.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in, not product code: the simulated truck behind the stand-in in-truck unit
 * (TruckUnit). Its state is a pure function of UTC wall-clock time: a list of legs, each starting
 * at a time with an engine mode, a target speed, a heading and a GPS-fix flag. Within a leg the
 * speed ramps linearly to the target over RAMP_SECS, and the position and odometer are integrated
 * along a straight line on the heading. Legs are only ever appended at "now", so the past never
 * changes.
 */
public class SimTruck
{
    /** Engine off, truck parked. */
    public static final int MODE_OFF = 0;
    /** Engine on, not driving (speed ramps down to 0). */
    public static final int MODE_IDLE = 1;
    /** Engine on, driving towards the leg's target speed. */
    public static final int MODE_DRIVE = 2;

    /** Seconds a leg takes to ramp from the previous speed to its target speed. */
    public static final double RAMP_SECS = 30.0;
    private static final double KM_PER_DEG_LAT = 111.32;

    /**
     * One state of the truck at one instant.
     */
    public static class Sample
    {
        public long timeMs;
        public double latitude;
        public double longitude;
        public double odometerKm;
        public double headingDeg;
        public double speedKmh;
        public int mode;
        public boolean gpsFix;

        /** The AVL motion byte: 4 = moving, 2 = engine idling, 0 = engine off. */
        public int motionByte()
        {
            if (speedKmh >= 1.0)
                return 4;
            return mode == MODE_OFF ? 0 : 2;
        }
    }

    private static class Leg
    {
        long startMs;
        int mode;
        double targetKmh;
        double headingDeg;
        boolean gpsFix;
        // state at startMs
        double startKmh;
        double lat;
        double lon;
        double odoKm;
    }

    private final List<Leg> m_legs = new ArrayList<Leg>();

    /**
     * A truck that exists from startMs on, parked with its engine off at the given place.
     */
    public SimTruck(long startMs, double latitude, double longitude, double odometerKm)
    {
        Leg first = new Leg();
        first.startMs = startMs;
        first.mode = MODE_OFF;
        first.targetKmh = 0;
        first.headingDeg = 0;
        first.gpsFix = true;
        first.startKmh = 0;
        first.lat = latitude;
        first.lon = longitude;
        first.odoKm = odometerKm;
        m_legs.add(first);
    }

    public synchronized long getStartMs()
    {
        return m_legs.get(0).startMs;
    }

    /**
     * From atMs on (not before the last change), the truck runs in the given mode. Speed is the
     * target for MODE_DRIVE and ignored otherwise; a negative heading keeps the current one.
     */
    public synchronized void change(long atMs, int mode, double speedKmh, double headingDeg)
    {
        Leg last = m_legs.get(m_legs.size() - 1);
        addLeg(atMs, mode, mode == MODE_DRIVE ? speedKmh : 0, headingDeg < 0 ? last.headingDeg : headingDeg, last.gpsFix);
    }

    /**
     * From atMs on the GPS has (or has lost) its fix; motion goes on unchanged.
     */
    public synchronized void setGpsFix(long atMs, boolean fix)
    {
        Leg last = m_legs.get(m_legs.size() - 1);
        addLeg(atMs, last.mode, last.targetKmh, last.headingDeg, fix);
    }

    private void addLeg(long atMs, int mode, double targetKmh, double headingDeg, boolean fix)
    {
        Leg last = m_legs.get(m_legs.size() - 1);
        if (atMs < last.startMs)
            atMs = last.startMs;
        Sample s = sampleAt(atMs);
        Leg leg = new Leg();
        leg.startMs = atMs;
        leg.mode = mode;
        leg.targetKmh = targetKmh;
        leg.headingDeg = ((headingDeg % 360) + 360) % 360;
        leg.gpsFix = fix;
        leg.startKmh = s.speedKmh;
        leg.lat = s.latitude;
        leg.lon = s.longitude;
        leg.odoKm = s.odometerKm;
        // a change at the very start of the last leg replaces it
        if (atMs == last.startMs && m_legs.size() > 1)
            m_legs.remove(m_legs.size() - 1);
        m_legs.add(leg);
    }

    /**
     * The truck's state at timeMs (times before the start give the start state).
     */
    public synchronized Sample sampleAt(long timeMs)
    {
        Leg leg = m_legs.get(0);
        for (Leg l : m_legs)
        {
            if (l.startMs <= timeMs)
                leg = l;
            else
                break;
        }

        double dt = Math.max(0, (timeMs - leg.startMs) / 1000.0);
        double v0 = leg.startKmh;
        double v1 = leg.targetKmh;
        double speed;
        double kmhSecs; // integral of speed over dt, in km/h * s
        if (dt <= RAMP_SECS)
        {
            speed = v0 + (v1 - v0) * dt / RAMP_SECS;
            kmhSecs = v0 * dt + (v1 - v0) * dt * dt / (2 * RAMP_SECS);
        }
        else
        {
            speed = v1;
            kmhSecs = v0 * RAMP_SECS + (v1 - v0) * RAMP_SECS / 2 + v1 * (dt - RAMP_SECS);
        }
        double km = kmhSecs / 3600.0;

        double rad = Math.toRadians(leg.headingDeg);
        Sample s = new Sample();
        s.timeMs = timeMs;
        s.latitude = leg.lat + km * Math.cos(rad) / KM_PER_DEG_LAT;
        s.longitude = leg.lon + km * Math.sin(rad) / (KM_PER_DEG_LAT * Math.cos(Math.toRadians(leg.lat)));
        s.odometerKm = leg.odoKm + km;
        s.headingDeg = leg.headingDeg;
        s.speedKmh = speed < 0.05 ? 0 : speed;
        s.mode = leg.mode;
        s.gpsFix = leg.gpsFix;
        return s;
    }
}

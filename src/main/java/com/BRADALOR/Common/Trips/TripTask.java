/*
 * Represents one stop parsed from a triptask1 line. The constructor splits the line on ';' into
 * key=value tokens and fills the fields, and toString() writes the same keys back so TripSchedule
 * can store and restore stops. Actual arrival and departure are plain strings, and a stop counts
 * as arrived or departed as soon as the string has content. setGeo() parses the geofence string
 * into a type, points and radius, which isInside() uses to test positions: a haversine distance
 * for circles and ray casting for polygons.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * One stop (task) of the trip schedule, read from a server line
 * "cmd=triptask1;id=..;rid=..;seq=..;pst=..;ast=..;pet=..;aet=..;text=..;form=..;cmet=..;cmpl=..;
 * dv=<detail id>,<value>[!<value>..];..;geo=.." and written back in the same form.
 * The geofence is "geo=1,lat,lon,radius in metres" (circle) or "geo=2,lat1,lon1,..,lat4,lon4"
 * (polygon); "geo=1,0,0,0" means none. Planned and actual times are local date-time strings.
 */
public class TripTask {
    public static final int GEO_NONE = 0;
    public static final int GEO_CIRCLE = 1;
    public static final int GEO_POLYGON = 2;

    /**
     * Mean Earth radius used by distance(), in metres.
     */
    private static final double EARTH_RADIUS_M = 6371000.0;

    private long m_ID;
    private long m_routeID;
    private int m_seq;
    private String m_plannedStart;
    private String m_actualStart;
    private String m_plannedEnd;
    private String m_actualEnd;
    private String m_text;
    private int m_formID;
    private int m_completionMethod;
    private int m_completed;
    // "<detail id>,<values>" in the order of the line
    private Vector<String> m_detailValues;
    /**
     * Raw geo value as read. toString() writes it back even when it did not parse into a geofence.
     */
    private String m_geo;
    private int m_geoType;
    /**
     * Holds one point, the centre, for a circle, three or more corners for a polygon, and nothing
     * otherwise.
     */
    private Vector<LatLon> m_geoPoints;
    private float m_radius;

    /**
     * Reads a triptask1 line; keys that are missing keep their empty defaults.
     */
    TripTask(String line) {
        m_ID = 0;
        m_routeID = 0;
        m_seq = 0;
        m_plannedStart = "";
        m_actualStart = "";
        m_plannedEnd = "";
        m_actualEnd = "";
        m_text = "";
        // -1 when the line has no form key or an unparseable value.
        m_formID = -1;
        m_completionMethod = 0;
        m_completed = 0;
        m_detailValues = new Vector<String>();
        m_geoPoints = new Vector<LatLon>();
        // setGeo("") leaves the stop without a geofence until a geo key is read.
        setGeo("");

        String[] tokens = StrUtils.split(line, ';');
        for (int i = 0; i < tokens.length; i++) {
            int pos = tokens[i].indexOf('=');
            // Tokens without '=' carry no key and are skipped.
            if (pos > 0) {
                // Keys are trimmed but values are not. A later duplicate key overwrites an earlier
                // one, except dv, which collects every occurrence in order.
                String key = tokens[i].substring(0, pos).trim();
                String value = tokens[i].substring(pos + 1);
                // cmd and any unknown key are dropped, so toString() writes only the keys handled
                // here.
                if (key.equals("id")) m_ID = StrUtils.toLong(value, 0);
                else if (key.equals("rid")) m_routeID = StrUtils.toLong(value, 0);
                else if (key.equals("seq")) m_seq = StrUtils.toInt(value, 0);
                else if (key.equals("pst")) m_plannedStart = value;
                else if (key.equals("ast")) m_actualStart = value;
                else if (key.equals("pet")) m_plannedEnd = value;
                else if (key.equals("aet")) m_actualEnd = value;
                else if (key.equals("text")) m_text = value;
                else if (key.equals("form")) m_formID = StrUtils.toInt(value, -1);
                else if (key.equals("cmet")) m_completionMethod = StrUtils.toInt(value, 0);
                else if (key.equals("cmpl")) m_completed = StrUtils.toInt(value, 0);
                else if (key.equals("dv")) m_detailValues.addElement(value);
                else if (key.equals("geo")) setGeo(value);
            }
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("cmd=triptask1");
        StrUtils.appendParameter(sb, "id", m_ID);
        StrUtils.appendParameter(sb, "rid", m_routeID);
        StrUtils.appendParameter(sb, "seq", m_seq);
        StrUtils.appendParameter(sb, "pst", m_plannedStart);
        StrUtils.appendParameter(sb, "ast", m_actualStart);
        StrUtils.appendParameter(sb, "pet", m_plannedEnd);
        StrUtils.appendParameter(sb, "aet", m_actualEnd);
        StrUtils.appendParameter(sb, "text", m_text);
        StrUtils.appendParameter(sb, "form", m_formID);
        StrUtils.appendParameter(sb, "cmet", m_completionMethod);
        StrUtils.appendParameter(sb, "cmpl", m_completed);
        // Each dv is written as its own parameter in the order read, so the constructor collects
        // them back into the same list.
        for (int i = 0; i < m_detailValues.size(); i++) {
            StrUtils.appendParameter(sb, "dv", m_detailValues.elementAt(i));
        }
        StrUtils.appendParameter(sb, "geo", m_geo);
        return sb.toString();
    }

    /**
     * Name of the stop
     */
    public String getLabel() {
        return m_text;
    }

    long getID() { return m_ID; }

    long getRouteID() { return m_routeID; }

    int getSeq() { return m_seq; }

    int getFormID() { return m_formID; }

    int getCompleted() { return m_completed; }

    String getPlannedStart() { return m_plannedStart; }

    String getPlannedEnd() { return m_plannedEnd; }

    String getActualStart() { return m_actualStart; }

    String getActualEnd() { return m_actualEnd; }

    void setActualStart(String value) { m_actualStart = StrUtils.notNullStr(value); }

    void setActualEnd(String value) { m_actualEnd = StrUtils.notNullStr(value); }

    /**
     * Example: "ast=" with nothing after it leaves the stop not arrived, so detection can still
     * set the arrival.
     */
    boolean isArrived() { return StrUtils.hasContent(m_actualStart); }

    boolean isDeparted() { return StrUtils.hasContent(m_actualEnd); }

    /**
     * Values of a detail as sent ("!" between the values of a multi detail), "" if none.
     */
    String getDetailValue(int detailID) {
        // The match includes the comma, so detail 1 does not pick up a value stored under 12. The
        // first match wins.
        String prefix = detailID + ",";
        for (int i = 0; i < m_detailValues.size(); i++) {
            String dv = m_detailValues.elementAt(i);
            if (dv.startsWith(prefix)) return dv.substring(prefix.length());
        }
        return "";
    }

    boolean hasGeofence() {
        return m_geoType != GEO_NONE;
    }

    /**
     * True when loc lies inside the geofence (on the circle or within the polygon).
     */
    boolean isInside(LatLon loc) {
        boolean ret = false;
        if (m_geoType == GEO_CIRCLE) {
            // The boundary counts as inside: a position exactly m_radius metres from the centre
            // matches.
            ret = distance(m_geoPoints.elementAt(0), loc) <= m_radius;
        }
        else if (m_geoType == GEO_POLYGON) {
            // Ray casting along the latitude of loc.
            int n = m_geoPoints.size();
            // The polygon test treats longitude and latitude as flat x,y coordinates.
            float x = loc.getLongitude();
            float y = loc.getLatitude();
            // j trails i, so every edge is checked, including the closing edge from the last
            // corner to the first.
            for (int i = 0, j = n - 1; i < n; j = i++) {
                LatLon a = m_geoPoints.elementAt(i);
                LatLon b = m_geoPoints.elementAt(j);
                // Only edges that straddle the latitude of loc count. Their two ends then differ
                // in latitude, so the division below never divides by zero.
                if ((a.getLatitude() > y) != (b.getLatitude() > y)) {
                    float xCross = (b.getLongitude() - a.getLongitude()) * (y - a.getLatitude())
                            / (b.getLatitude() - a.getLatitude()) + a.getLongitude();
                    // Each crossing east of loc flips the result, and an odd count means inside.
                    // Example: corners (0,0),(0,10),(10,10),(10,0) as lat,lon and loc (5,5): the
                    // edges at lon 0 and lon 10 straddle lat 5, but only the crossing at 10 is
                    // east of 5, so one flip puts loc inside.
                    if (x < xCross) ret = !ret;
                }
            }
        }
        return ret;
    }

    /**
     * Great-circle distance in metres.
     */
    private static double distance(LatLon a, LatLon b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        // Haversine formula. Example: points one degree of latitude apart give 2 * 6371000 *
        // asin(sin(0.5 degree)), about 111195 m.
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // min(1.0, ...) keeps rounding from pushing asin outside its domain, which would give NaN.
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * A circle needs a valid centre and a radius above 0, a polygon at least 3 valid corners;
     * anything else leaves the stop without a geofence.
     */
    private void setGeo(String value) {
        // Everything is reset first, so a failed parse leaves no geofence from an earlier value.
        m_geo = StrUtils.notNullStr(value);
        m_geoType = GEO_NONE;
        m_geoPoints.removeAllElements();
        m_radius = 0;

        String[] tokens = StrUtils.split(m_geo, ',');
        if (tokens.length >= 1) {
            // A missing or unparseable type counts as GEO_NONE.
            int type = StrUtils.toInt(tokens[0], GEO_NONE);
            // Tokens after the radius are ignored for a circle.
            if (type == GEO_CIRCLE && tokens.length >= 4) {
                LatLon centre = new LatLon();
                centre.set(tokens[1], tokens[2]);
                float radius = StrUtils.toFloat(tokens[3], 0f);
                if (centre.isValid() && radius > 0) {
                    m_geoPoints.addElement(centre);
                    m_radius = radius;
                    m_geoType = GEO_CIRCLE;
                }
            }
            else if (type == GEO_POLYGON) {
                boolean valid = true;
                // Tokens after the type are read as lat,lon pairs, and an odd token left at the
                // end is ignored. Example: the type 2 followed by seven numbers gives three
                // corners.
                for (int i = 1; i + 1 < tokens.length; i += 2) {
                    LatLon corner = new LatLon();
                    corner.set(tokens[i], tokens[i + 1]);
                    valid = valid && corner.isValid();
                    m_geoPoints.addElement(corner);
                }
                // Corners are added before their validity is known, so they are removed again here
                // when the polygon is refused.
                if (valid && m_geoPoints.size() >= 3) m_geoType = GEO_POLYGON;
                else m_geoPoints.removeAllElements();
            }
        }
    }
}

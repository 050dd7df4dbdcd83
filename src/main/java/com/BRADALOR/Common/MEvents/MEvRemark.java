/*
 * Remark event that also serves as an inspection record. The remark type decides the symbol (INS
 * for the four inspection types, RM otherwise) and whether toString writes the inspection block.
 * The basic constructor sets every field to a neutral value, and the note and inspection
 * constructors chain to it before filling their own fields. fromString reads every key whatever
 * the type and derives the vehicle and safe values when they are missing. getTitleLabel and
 * getBodyLabel turn the event into the two lines of the graph remark list.
 */
package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Remark Event
 * A remark in the driver's log: a general or duty status change remark, a custom remark picked
 * by the driver, or a tractor/trailer inspection. Its location is filled in by the reverse
 * geocoding of the network thread before it is logged.
 * Contains:
 *      type:     0 general (manual duty status change), 1 pre-trip inspection, 2 post-trip
 *                inspection, 3 custom remark, 5 automatic duty status change, 12 pre-trip and
 *                13 post-trip inspection with defects
 *      detail:   custom remark id
 *      lat/lon, location: position and its place name
 *      rule:     HOS rule set id carried by a remark of the server's log, -1 if none
 *      for inspections: dur (seconds), veh (1 tractor, 2 trailer), tract (tractor address),
 *                pia (previous inspection: 1 reviewed, 2 instructed to review), trail (trailer),
 *                tinsp, def (defect codes), odef (other defects), safe, proh, trips, dvir, yard
 *      note:     free text, always written last
 */
public class MEvRemark extends MobileEvent implements iGraphRemark {
    // Remark types
    public static final int RMT_GENERAL = 0;
    public static final int RMT_PRE_INSPECTION = 1;
    public static final int RMT_POST_INSPECTION = 2;
    public static final int RMT_CUSTOM = 3;
    public static final int RMT_AUTO_DS = 5;
    /**
     * 12 and 13 are the inspection types with defects; isInspection, isPreInspection and the safe
     * default in fromString test them together with 1 and 2.
     */
    public static final int RMT_FAILED_PRE_INSPECTION = 12;
    public static final int RMT_FAILED_POST_INSPECTION = 13;

    // Vehicle kinds of an inspection
    public static final int VEH_NONE = 0;
    public static final int VEH_TRACTOR = 1;
    public static final int VEH_TRAILER = 2;

    private int m_type;
    private int m_detail;
    private float m_lat;
    private float m_lon;
    private String m_location;
    /**
     * -1 means no rule set, the same value the constructor and fromString use when none is given.
     */
    private int m_ruleID;
    private int m_duration;
    private int m_vehicle;
    private String m_tractorBdAddr;
    private int m_previousInspAck;
    /**
     * Null when no trailer is named; toString then writes an empty trail value.
     */
    private Trailer m_trailer;
    private boolean m_trailerInspection;
    /**
     * Never null: the basic constructor and fromString both create a Defects, and the inspection
     * constructor replaces it only with a non-null argument.
     */
    private Defects m_defects;
    private int m_prohibition;
    private boolean m_hasTrips;
    private int m_dvirID;
    private boolean m_yardMoves;
    private String m_notes;

    /**
     * Constructors
     */
    public MEvRemark(DTDateTime dt, String driverID, int type, float lat, float lon) {
        super(dt, driverID);
        setEventType(MobileEventType.Remark);
        m_type = type;
        m_detail = 0;
        m_lat = lat;
        m_lon = lon;
        m_location = "";
        m_ruleID = -1;
        m_duration = 0;
        m_vehicle = VEH_NONE;
        m_tractorBdAddr = "";
        m_previousInspAck = 0;
        m_trailer = null;
        m_trailerInspection = false;
        m_defects = new Defects();
        m_prohibition = 0;
        m_hasTrips = false;
        m_dvirID = 0;
        m_yardMoves = false;
        m_notes = "";
    }

    /**
     * A remark with a detail (custom remark id) and a note.
     */
    public MEvRemark(DTDateTime dt, String driverID, int type, float lat, float lon, int detail, String note) {
        this(dt, driverID, type, lat, lon);
        m_detail = detail;
        // setNotes swaps '|' for '/' and leaves ';' in place.
        setNotes(note);
    }

    /**
     * An inspection of a tractor (vehicle 1, tractorBdAddr) or a trailer (vehicle 2, trailer).
     * @param prevInspReviewed true when the driver reviewed the previous inspection
     */
    public MEvRemark(DTDateTime dt, String driverID, int type, float lat, float lon, int duration, int vehicle,
                     String tractorBdAddr, boolean prevInspReviewed, Trailer trailer, boolean trailerInspection,
                     Defects defects, int prohibition, boolean hasTrips, String commentNotes, int dvirID,
                     boolean yardMoves) {
        this(dt, driverID, type, lat, lon);
        m_duration = duration;
        m_vehicle = vehicle;
        m_tractorBdAddr = StrUtils.notNullStr(tractorBdAddr);
        // Only 1 or 2 come from this constructor, so 0 is left for remarks whose body carries no
        // pia.
        m_previousInspAck = prevInspReviewed ? 1 : 2;
        m_trailer = trailer;
        m_trailerInspection = trailerInspection;
        if (defects != null) m_defects = defects;
        m_prohibition = prohibition;
        m_hasTrips = hasTrips;
        setNotes(commentNotes);
        m_dvirID = dvirID;
        m_yardMoves = yardMoves;
    }

    /**
     * The driver ID starts empty and is filled from "did=" in the body by fromString.
     */
    public MEvRemark(DTDateTime dt, String body, byte syntaxVsn) {
        // Starts as a general remark at 0,0; fromString then sets the type and every other field
        // from the body.
        this(dt, "", RMT_GENERAL, 0, 0);
        fromString(body);
    }

    /**
     * Overrides
     * See also MobileEvent
     */
    public String getEventSymbol() {
        // Decided by the type each time it is called, so a remark read back from a body reports
        // the same symbol as long as its type key is present.
        return isInspection() ? "INS" : "RM";
    }

    /**
     * Label of a custom remark
     * @param detail id of the custom remark (CREM module)
     */
    public static String getTypeLabel(int detail) {
        // Looks the label up in the custom remarks of the current module configuration;
        // getTitleLabel falls back to the type resource when the label is empty.
        return Config.getInstance().CRemarks.getRemarks().getLabel(detail);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        StrUtils.appendParameter(sb, "type", m_type);
        StrUtils.appendParameter(sb, "detail", m_detail);
        StrUtils.appendParameter(sb, "lat", m_lat);
        StrUtils.appendParameter(sb, "lon", m_lon);
        StrUtils.appendParameter(sb, "location", m_location);
        StrUtils.appendParameter(sb, "rule", m_ruleID);
        // Only inspections write the inspection keys; for other remarks fromString falls back to
        // the defaults for all of them.
        if (isInspection()) {
            StrUtils.appendParameter(sb, "dur", m_duration);
            StrUtils.appendParameter(sb, "veh", m_vehicle);
            StrUtils.appendParameter(sb, "tract", m_tractorBdAddr);
            StrUtils.appendParameter(sb, "pia", m_previousInspAck);
            // The trailer text is flattened with plain so its own separators cannot split the
            // body.
            StrUtils.appendParameter(sb, "trail", (m_trailer != null) ? plain(m_trailer.toString()) : "");
            StrUtils.appendParameter(sb, "tinsp", m_trailerInspection);
            StrUtils.appendParameter(sb, "def", m_defects.toString());
            // Other defects are free text typed by the driver, so they are flattened as well.
            StrUtils.appendParameter(sb, "odef", plain(m_defects.getOtherDefects()));
            StrUtils.appendParameter(sb, "safe", m_defects.isSafeToDrive());
            StrUtils.appendParameter(sb, "proh", m_prohibition);
            StrUtils.appendParameter(sb, "trips", m_hasTrips);
            StrUtils.appendParameter(sb, "dvir", m_dvirID);
            StrUtils.appendParameter(sb, "yard", m_yardMoves);
        }
        // The note is last and read up to the end, so it may hold ';'.
        StrUtils.appendParameter(sb, "note", m_notes);
        return sb.toString();
    }

    public void fromString(String sStr) {
        super.fromString(sStr);
        // The type is read first because the safe default further down depends on it.
        m_type = StrUtils.getParseValue(sStr, "type", RMT_GENERAL);
        m_detail = StrUtils.getParseValue(sStr, "detail", 0);
        m_lat = StrUtils.getParseValue(sStr, "lat", 0f);
        m_lon = StrUtils.getParseValue(sStr, "lon", 0f);
        m_location = StrUtils.getParseValue(sStr, "location", "");
        m_ruleID = StrUtils.getParseValue(sStr, "rule", -1);
        m_duration = StrUtils.getParseValue(sStr, "dur", 0);
        m_tractorBdAddr = StrUtils.getParseValue(sStr, "tract", "");
        m_previousInspAck = StrUtils.getParseValue(sStr, "pia", 0);
        // Reset before parsing, so a body without a trailer that parses gives null instead of
        // keeping an earlier trailer or a partly filled one.
        m_trailer = null;
        Trailer trailer = new Trailer();
        if (trailer.fromString(StrUtils.getParseValue(sStr, "trail", ""))) m_trailer = trailer;
        // Logs without "veh" tell the vehicle by the tractor or trailer they name.
        int vehicle = StrUtils.hasContent(m_tractorBdAddr) ? VEH_TRACTOR
                : ((m_trailer != null) ? VEH_TRAILER : VEH_NONE);
        // For example, a body with a non-empty tract and no veh gives VEH_TRACTOR, and one with
        // only a trail that parses gives VEH_TRAILER; a veh key always wins.
        m_vehicle = StrUtils.getParseValue(sStr, "veh", vehicle);
        m_trailerInspection = StrUtils.getParseValue(sStr, "tinsp", false);
        m_defects = new Defects();
        m_defects.fromString(StrUtils.getParseValue(sStr, "def", ""));
        m_defects.setOtherDefects(StrUtils.getParseValue(sStr, "odef", ""));
        // Without a safe key, types 12 and 13 read as not safe to drive and every other type reads
        // as safe.
        m_defects.setSafeToDrive(StrUtils.getParseValue(sStr, "safe",
                m_type != RMT_FAILED_PRE_INSPECTION && m_type != RMT_FAILED_POST_INSPECTION));
        m_prohibition = StrUtils.getParseValue(sStr, "proh", 0);
        m_hasTrips = StrUtils.getParseValue(sStr, "trips", false);
        m_dvirID = StrUtils.getParseValue(sStr, "dvir", 0);
        m_yardMoves = StrUtils.getParseValue(sStr, "yard", false);
        // The empty end marker takes everything after "note=", which is why toString must keep the
        // note last.
        m_notes = StrUtils.getValueStartingWith(sStr, "note=", "", "");
    }

    /**
     * The full form is the base full string, a ';', then this event's own toString.
     */
    public String toFullString() {
        StringBuffer sb = new StringBuffer(super.toFullString());
        sb.append(";");
        sb.append(toString());
        return sb.toString();
    }

    /**
     * Get short label for this event
     */
    public String getTitleLabel() {
        String ret = "";
        // Only custom remarks look up a configured label; any other type, or a custom remark whose
        // label is empty, uses the string resource of its type.
        if (m_type == RMT_CUSTOM) ret = getTypeLabel(m_detail);
        // Reads the label from the application context's resources.
        if (StrUtils.isEmpty(ret)) ret = TPMobileApp.getContext().getString(getTypeLabelResId(m_type));
        return ret;
    }

    /**
     * String resource of a remark type: the types the code writes (0, 1, 2, 5, 12, 13) have
     * their own label, any other type the default one.
     */
    private static int getTypeLabelResId(int type) {
        int ret;
        switch (type) {
            case RMT_GENERAL: ret = R.string.event_remark_type_mds; break;
            case RMT_PRE_INSPECTION: ret = R.string.event_remark_type_pre; break;
            case RMT_POST_INSPECTION: ret = R.string.event_remark_type_post; break;
            case RMT_AUTO_DS: ret = R.string.event_remark_type_ads; break;
            case RMT_FAILED_PRE_INSPECTION: ret = R.string.event_remark_type_fpre; break;
            case RMT_FAILED_POST_INSPECTION: ret = R.string.event_remark_type_fpost; break;
            default: ret = R.string.event_remark_type_default; break;
        }
        return ret;
    }

    /**
     * Get long label for this event: the place, then the note if there is one
     */
    public String getBodyLabel() {
        // Location "A" with note "B" gives "A - B"; an empty location gives only the note, and an
        // empty note gives only the location.
        StringBuffer sb = new StringBuffer(m_location);
        if (StrUtils.hasContent(m_notes)) {
            if (sb.length() > 0) sb.append(" - ");
            sb.append(m_notes);
        }
        return sb.toString();
    }

    /**
     * Getters / Setters
     */
    public int getRemType() { return m_type; }

    public int getRuleID() { return m_ruleID; }

    public boolean isInspection() {
        // Covers both plain and with-defects inspections; getEventSymbol and toString depend on
        // this test.
        return m_type == RMT_PRE_INSPECTION || m_type == RMT_POST_INSPECTION
                || m_type == RMT_FAILED_PRE_INSPECTION || m_type == RMT_FAILED_POST_INSPECTION;
    }

    public boolean isPreInspection() {
        return m_type == RMT_PRE_INSPECTION || m_type == RMT_FAILED_PRE_INSPECTION;
    }

    public boolean isTractor() { return m_vehicle == VEH_TRACTOR; }

    public String getTractorBdAddr() { return m_tractorBdAddr; }

    public Trailer getTrailer() { return m_trailer; }

    public Defects getDefects() { return m_defects; }

    public String getNotes() { return m_notes; }

    private void setNotes(String value) {
        // '|' separates the fields of the store line, so it cannot stay in the note.
        m_notes = StrUtils.replace(StrUtils.notNullStr(value), "|", "/");
    }

    public int getPreviousInspAck() { return m_previousInspAck; }

    public String getLocation() { return m_location; }

    /**
     * Stored through plain because the location is written as an ordinary body value.
     */
    public void setLocation(String value) { m_location = plain(value); }

    public float getLat() { return m_lat; }

    public float getLon() { return m_lon; }

    public boolean hasTrips() { return m_hasTrips; }

    /**
     * Values go into the ';' separated body and the '|' separated store line.
     */
    private static String plain(String value) {
        // For example, "a;b|c" becomes "a,b/c".
        return StrUtils.replace(StrUtils.replace(StrUtils.notNullStr(value), ";", ","), "|", "/");
    }
}

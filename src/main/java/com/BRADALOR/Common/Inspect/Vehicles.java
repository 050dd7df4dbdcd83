/*
 * Holds the current vehicle session as a lazily created singleton. The session covers the attached
 * trailers, the pre-trip and post-trip inspection flags, manual mode, odometer-event and
 * inspection-start timestamps, and the ids of previous inspections already viewed. toString and
 * fromString save and restore part of this state as "pre=..;post=..;trl=..;man=..". The trailer
 * list inside it is a comma-joined list of Trailer lines. Most mutators set a dirty flag for
 * callers to check and reset through isDirty and setDirty, but manual mode and the inspection
 * start do not set it.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

public class Vehicles {
	private Vector<Trailer>		m_trailers;
	private boolean				m_preInspectionDone;
	private boolean				m_postInspectionDone;
	private boolean				m_dirty;
	private DTDateTime			m_lastOdometerEventDate	= null;
	private static Vehicles		m_instance				= null;
	private boolean				m_manualMode			= false;
	private DTDateTime			m_lastInspectionStart 	= null;
	private Vector<String>		m_prevInspectionsViewed;

//--- STATIC METHODS ----------------------------------------------------------

	public static synchronized Vehicles getInstance() {
		if (m_instance == null) {
			m_instance = new Vehicles();
		}

		return m_instance;
	}

	private Vehicles() {
		clear();
	}

	/**
	 * Starts with post-inspection done and no trailers, so hasPendingInspections is false right
	 * after clearing. It leaves the dirty flag and the last inspection start as they were.
	 */
	public void clear() {
		m_trailers 				= new Vector<Trailer>();
		m_preInspectionDone		= false;
		m_postInspectionDone	= true;
		m_lastOdometerEventDate = null;
		m_manualMode			= false;
		m_prevInspectionsViewed	= new Vector<String>();
	}

	public boolean hasPendingInspections() {
		return (m_postInspectionDone == false || m_trailers.size() > 0);
	}

	public String toString() {
		StringBuffer	sb			= new StringBuffer();

		// The output begins with ';', and each value is looked up by its key rather than its
		// position.
		sb.append(";pre=");
		sb.append(isPreInspectionDone() ? 1 : 0);
		sb.append(";post=");
		sb.append(isPostInspectionDone() ? 1 : 0);
		sb.append(";trl=");
		sb.append(getTrailersAsString());
		sb.append(";man=");
		sb.append(isManualMode() ? 1 : 0);

		return sb.toString();
	}

	/**
	 * A missing key falls back to "0" or an empty trailer list. If an exception occurs, it is
	 * logged, and fields already set before the failure keep their new values.
	 */
	public void fromString(String sStr) {
		try {
			setPreInspectionDone(StrUtils.getValueStartingWith(sStr, "pre=", ";", "0").equals("1"));
			setPostInspectionDone(StrUtils.getValueStartingWith(sStr, "post=", ";", "0").equals("1"));
			setTrailersFromString(StrUtils.getValueStartingWith(sStr, "trl=", ";", ""));
			setManualMode(StrUtils.getValueStartingWith(sStr, "man=", ";", "0").equals("1"));
		} catch (Exception ex) {
			SysLog.add(ex, "V.fromString()");
		}
	}

	public Vector<String> getDiagStrings() {
			Vector<String> ret = new Vector<String>();

		try {
			ret.addElement("Trailers: " + getTrailersAsString());
			ret.addElement("Insp. PRE: " + String.valueOf(isPreInspectionDone())
					+ ", POST: " + String.valueOf(isPostInspectionDone()));
			ret.addElement("Manual mode: " + StrUtils.bToYesNo(isManualMode()));
			ret.addElement("Odom. evt created: " + StrUtils.bToYesNo(isOdometerEventCreated()));
			if (m_lastOdometerEventDate != null) {
				ret.addElement("Last odom. evt: " + m_lastOdometerEventDate.toUniversalString());
			}
			ret.addElement("Prev. insp: " + getPrevInspectionsViewed());
		} catch (Exception ex) {
			SysLog.add(ex, "V.getDiagStrings");
		}

		return ret;
	}

	/**
	 * Adds a vehicleId as viewed for the previous inspections list.
	 *
	 * @param vehicleId
	 */
	public void addPrevInspectionViewed(String vehicleId) {
		// Trims the id and ignores null or blank values.
		String v = StrUtils.notNullStr(vehicleId).trim();

		if (StrUtils.hasContent(v) && !isPrevInspectionViewed(v)) {
			m_prevInspectionsViewed.addElement(v);
		}
	}

	public void removePrevInspectionViewed(String vehicleId) {
		String v			= StrUtils.notNullStr(vehicleId).trim();
		String vName;

		if (StrUtils.hasContent(v)) {
			// Matches case-insensitively and removes only the first match. The break stops the
			// loop from continuing to enumerate the Vector after it has been changed.
			for (Enumeration e = m_prevInspectionsViewed.elements(); e.hasMoreElements() ;) {
				vName = (String) e.nextElement();
				if (v.equalsIgnoreCase(vName)) {
					m_prevInspectionsViewed.removeElement(vName);
					break;
				}
			}
		}
	}

	public boolean isPrevInspectionViewed(String vehicleId) {
		return false;
	}

	public String getPrevInspectionsViewed() {
		return StrUtils.merge(m_prevInspectionsViewed, ",");
	}

	public void addTrailer(Trailer trailer) {
		// Rejects null trailers, empty names and names already present, compared
		// case-insensitively.
		if (trailer != null && StrUtils.hasContent(trailer.getName())
				&& !hasTrailer(trailer.getName())) {

			m_trailers.addElement(trailer);
			setDirty(true);
		}
	}

	public void removeTrailer(String name) {
		Trailer trailer;

		// Removes the first case-insensitive name match and then breaks, so the enumeration is not
		// advanced after the Vector has shrunk.
		for (Enumeration e = m_trailers.elements(); e.hasMoreElements() ;) {
			trailer = (Trailer) e.nextElement();
			if (trailer.getName().equalsIgnoreCase(name)) {
				m_trailers.removeElement(trailer);
				setDirty(true);
				break;
			}
		}
	}

	public void removeAllTrailers() {
		m_trailers.removeAllElements();
		setDirty(true);
	}

	public boolean hasTrailer(String name) {
		boolean ret = false;
		Trailer trailer;

		for (Enumeration e = m_trailers.elements(); e.hasMoreElements() ;) {
			trailer = (Trailer) e.nextElement();
			if (trailer.getName().equalsIgnoreCase(name)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	public int getTrailersCount() {
		return m_trailers.size();
	}

	/**
	 * Enumerates the live Vector rather than a snapshot.
	 */
	public Enumeration<Trailer> getTrailers() {

		return m_trailers.elements();

	}

	public String getTrailersAsString() {
		StringBuffer sb = new StringBuffer();
		Trailer trailer;

		for (Enumeration e = m_trailers.elements(); e.hasMoreElements() ;) {
			trailer = (Trailer) e.nextElement();
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(trailer.toString());
		}

		return sb.toString();
	}

	/**
	 * Replaces the whole list. Entries that fail Trailer.fromString, or that repeat a name, are
	 * dropped by addTrailer. The list is marked dirty even when the input is empty.
	 */
	private void setTrailersFromString(String trailers) {
		Trailer	trailer;
		String[]	tokens;

		m_trailers.removeAllElements();
		tokens = StrUtils.split(trailers, ',');
		for (int i = 0; i < tokens.length; i++) {
			trailer = new Trailer();
			if (trailer.fromString(tokens[i])) {
				addTrailer(trailer);
			}
		}

		setDirty(true);
	}

	/**
	 * Returns the most recently added trailer's name, or "" when there are no trailers.
	 */
	public String getLastTrailerName() {
		String ret = "";

		if (m_trailers.size() > 0) {
			ret = m_trailers.lastElement().getName();
		}

		return ret;
	}

	public boolean isDirty() {

		return m_dirty;

	}

	public void setDirty(boolean value) {

		m_dirty = value;

	}

	public void setPreInspectionDone(boolean value) {

		m_preInspectionDone = value;
		setDirty(true);

	}

	public boolean isPreInspectionDone() {

		return m_preInspectionDone;

	}

	public boolean isPostInspectionDone() {

		return m_postInspectionDone;

	}

	public void setPostInspectionDone(boolean value) {

		m_postInspectionDone = value;
		setDirty(true);

	}


	public boolean isOdometerEventCreated() {
		// A null date means no odometer event has been recorded since the last clear.
		return (m_lastOdometerEventDate != null);
	}

	public DTDateTime getLastOdometerEventDate() {
		return m_lastOdometerEventDate;
	}

	public void setLastOdometerEventDate(DTDateTime dt) {
		m_lastOdometerEventDate = dt;
		setDirty(true);
	}

	public void setManualMode(boolean value) {
		m_manualMode = value;
	}

	public boolean isManualMode() {
		return m_manualMode;
	}

	public void setLastInspectionStart(DTDateTime timestamp) {
		m_lastInspectionStart = timestamp;
	}

	public DTDateTime getLastInspectionStart() {
		return m_lastInspectionStart;
	}
}

/*
 * Keeps the ordered list of trip details. The list always starts with the planned-time detail
 * (read-only) and the actual-time detail (NOW editor), whose labels come from app string
 * resources. add(String) parses a "cmd=tripdet1" line whose ';'-separated parts each describe one
 * detail, then merges each detail by id through add(TripDetail). toString writes the same command
 * form back.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class TripDetails {
	private Vector<TripDetail> m_details;

	public TripDetails() {
		clear();
	}

	/**
	 * Reuses the vector if it exists and reseeds the two built-in details, so size() is 2 right
	 * after clear.
	 */
	public void clear() {
		if (m_details == null) {
			m_details = new Vector<TripDetail>(10);
		}
		else {
			m_details.removeAllElements();
		}
		TripDetail td = new TripDetail();
		td.setID(TripDetail.DETAIL_ID_PLANNED);
		td.setLabel(TPMobileApp.getContext().getString(R.string.hos_trip_schedule_details_planned_time));
		td.setEditorID(TripEditors.READONLY);
		add(td);

		td = new TripDetail();
		td.setID(TripDetail.DETAIL_ID_ACTUAL);
		td.setLabel(TPMobileApp.getContext().getString(R.string.hos_trip_schedule_details_actual_time));
		td.setEditorID(TripEditors.NOW);
		add(td);
	}
	public int add(String line) {
		int ret = 0;
		String detailID;

		// A line with no cmd key is treated as tripdet1; any other command is ignored and 0 is
		// returned.
		if (StrUtils.getParseValue(line, "cmd", "tripdet1").equalsIgnoreCase("tripdet1")) {
			String tokens[] = StrUtils.split(line, ';');
			TripDetail td;

			for (int i = 0; i < tokens.length; i++) {
				// Parts without an id value, such as the command part, are skipped.
				detailID = StrUtils.getParseValue(tokens[i], "id", "");

				if (StrUtils.hasContent(detailID)) {
					td = new TripDetail();

					td.fromString(tokens[i]);
					// Counts only newly added details; updates to existing ids are not counted.
					if (add(td)) {
						ret++;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Ids of 0 or below are rejected. An existing id keeps its position and takes the new label
	 * and editor, but its max length, flags and canned values stay as they were.
	 */
	public boolean add(TripDetail td) {
		boolean success = false;

		if (m_details != null && td != null) {
			if (td.getID() > 0) {
				TripDetail existing = get(td.getID());
				if (existing == null) {
					m_details.addElement(td);
					success = true;
				}
				else {
					existing.setID(td.getID());
					existing.setLabel(td.getLabel());
					existing.setEditorID(td.getEditorID());
				}
			}
		}
		return success;
	}
	/**
	 * Searches in order and returns the first detail with a matching id, or null.
	 */
	public TripDetail get(int detailID) {
		TripDetail ret = null;

		for (int i = 0; i < m_details.size(); i++) {
			TripDetail td = m_details.elementAt(i);
			if (td != null && td.getID() == detailID) {
				ret = td;
				break;
			}
		}
		return ret;
	}
	public String toString() {
		StringBuffer sb = new StringBuffer("cmd=tripdet1");

		for (int i = 0; i < m_details.size(); i++) {
			TripDetail td = m_details.elementAt(i);
			if (td != null) {
				sb.append(";");
				sb.append(td.toString());
			}
		}
		return sb.toString();
	}
	public int size() {
		return m_details.size();
	}
	public TripDetail elementAt(int index) {
		TripDetail ret = null;
		if (index >= 0 && index < m_details.size()) {
			ret = m_details.elementAt(index);
		}
		return ret;
	}
}

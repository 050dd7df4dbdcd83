/*
 * Represents a form with an id, a title and an ordered list of distinct positive detail ids. The
 * list always begins with the planned (1) and actual (2) ids. The text form is ';'-separated id=,
 * text= and det= fields, with det holding a comma list. Every change to the id list goes through
 * clearDetails and addDetailID, which keep the two built-in ids first and drop duplicates and
 * non-positive ids.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class TripForm {
	private int m_ID;
	private String m_title;
	private Vector<Integer> m_detailIDs;

	public TripForm() {
		clear();
	}
	public TripForm(int id, String title, String detailIDs) {
		clear();
		setID(id);
		setTitle(title);
		setDetailIDs(detailIDs);
	}
	public void clear() {
		setID(-1);
		setTitle("");
		clearDetails();
	}
	public void clearDetails() {
		if (m_detailIDs == null) {
			m_detailIDs = new Vector<Integer>(10);
		}
		m_detailIDs.removeAllElements();		// Always add planned and actuals
		addDetailID(TripDetail.DETAIL_ID_PLANNED);
		addDetailID(TripDetail.DETAIL_ID_ACTUAL);
	}
	public void fromString(String line) {
		setID(StrUtils.getParseValue(line, "id", -1));
		setTitle(StrUtils.getParseValue(line, "text", ""));
		// A missing det field defaults to "1,2", which yields only the built-in ids.
		setDetailIDs(StrUtils.getParseValue(line, "det", "1,2"));
	}
	public String toString() {
		StringBuffer sb = new StringBuffer("id=");
		sb.append(getID());
		sb.append(";text=");
		sb.append(getTitle());
		sb.append(";det=");
		sb.append(StrUtils.merge(m_detailIDs.toArray(), ","));
		return sb.toString();
	}
	public int getID() {
		return m_ID;
	}
	public void setID(int value) {
		m_ID = value;
		if (m_ID < -1) {
			m_ID = -1;
		}
	}
	public String getTitle() {
		return m_title;
	}
	public void setTitle(String value) {
		m_title = value;
	}
	/**
	 * For example, "3,1,0,5,3" gives [1,2,3,5]: 1 and the second 3 are duplicates and 0 is not
	 * positive. Entries that do not parse become -1 and are dropped.
	 */
	public void setDetailIDs(String line) {
		clearDetails();

		String[] ids = StrUtils.split(line, ',');
		if (ids != null) {
			int id;

			for (int i = 0; i < ids.length; i++) {
				id = StrUtils.toInt(ids[i], -1);
				if (id > 0) {
					addDetailID(id);
				}
			}
		}
	}
	public void setDetailIDs(int[] detailIDs) {
		clearDetails();
		if (detailIDs != null) {
			for (int i = 0; i < detailIDs.length; i++) {
				addDetailID(detailIDs[i]);
			}
		}
	}
	/**
	 * Copies the ids into a new array sized to the list, in list order.
	 */
	public int[] getDetailIDs() {
		int ret[] = new int[m_detailIDs.size()];
		Integer o;

		for (int i = 0; i < m_detailIDs.size(); i++) {
			o = m_detailIDs.elementAt(i);
			ret[i] = o;
		}
		return ret;
	}
	public void addDetailID(int id) {
		if (id > 0 && !idExists(id)) {
			m_detailIDs.addElement(new Integer(id));
		}
	}
	public boolean idExists(int id) {
		boolean found = false;
		Integer o;

		for (int i = 0; i < m_detailIDs.size(); i++) {
			o = m_detailIDs.elementAt(i);
			if (id == o.intValue()) {
				found = true;
				break;
			}
		}
		return found;
	}
}

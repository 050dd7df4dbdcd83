/*
 * Collects trip forms keyed by positive id, fed one "cmd=tripform1" line at a time. A line without
 * a cmd key counts as that command, and lines with other commands are ignored. When a form's id
 * already exists, the existing form's title and detail ids are replaced in place instead of a new
 * entry being added. toStrings writes one command line per form in the form add reads.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class TripForms {
	private Vector<TripForm> m_forms;

	public TripForms() {
		m_forms = new Vector<TripForm>(5);
	}
	public boolean add(String line) {
		boolean ret = false;

		if (StrUtils.getParseValue(line, "cmd", "tripform1").equalsIgnoreCase("tripform1")) {
			TripForm tf = new TripForm();

			tf.fromString(line);
			ret = add(tf);
		}
		return ret;
	}
	/**
	 * Returns true only when a new form is added; an id of 0 or below, or an update to an existing
	 * id, gives false.
	 */
	private boolean add(TripForm tf) {
		boolean success = false;

		if (m_forms != null && tf != null) {
			if (tf.getID() > 0) {
				TripForm existing = get(tf.getID());
				if (existing == null) {
					m_forms.addElement(tf);
					success = true;
				}
				else {
					existing.setID(tf.getID());
					existing.setTitle(tf.getTitle());
					existing.setDetailIDs(tf.getDetailIDs());
				}
			}
		}
		return success;
	}
	public TripForm get(int formID) {
		TripForm ret = null;

		for (int i = 0; i < m_forms.size(); i++) {
			TripForm tf = m_forms.elementAt(i);
			if (tf != null && tf.getID() == formID) {
				ret = tf;
				break;
			}
		}
		return ret;
	}
	public String[] toStrings() {
		String ret[] = new String[m_forms.size()];

		for (int i = 0; i < m_forms.size(); i++) {
			TripForm tf = m_forms.elementAt(i);
			// Each line gets the command prefix that add(String) checks for.
			String line = "cmd=tripform1;";

			if (tf != null) {
				line += tf.toString();
			}
			ret[i] = line;
		}
		return ret;
	}
	public int size() {
		return m_forms.size();
	}
	public TripForm elementAt(int index) {
		TripForm ret = null;
		if (index >= 0 && index < m_forms.size()) {
			ret = m_forms.elementAt(index);
		}
		return ret;
	}

}

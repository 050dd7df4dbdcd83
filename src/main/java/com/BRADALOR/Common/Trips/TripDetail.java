/*
 * Describes one trip detail field: id, label, editor kind, max length, multi flag, bit flags and
 * optional canned values. toString writes it as a single comma-separated line and fromString reads
 * that line back. Setters clamp values: ids below -1 become -1, negative lengths become 0, and
 * TripEditors.valid turns editor ids outside 0..9 into read-only. Ids 1 and 2 name the planned and
 * actual time details.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.StrUtils;

import java.io.Serializable;
import java.util.Vector;

public class TripDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int DETAIL_ID_PLANNED = 1;
	public static final int DETAIL_ID_ACTUAL = 2;
	public static final int DETFLAG_BIT_REQUIRED = 0;
	private int m_ID;
	private String m_label;
	private int m_editorID;
	private int m_maxLength;
	private boolean m_multi;
	private long m_flags;
	private Vector<String> m_cannedValues;

	public TripDetail() {
		clear();
	}
	/**
	 * The multi flag stays false and there are no canned values.
	 */
	public TripDetail(int id, String label, int editorID, int maxLength, long flags) {
		setID(id);
		setLabel(label);
		setEditorID(editorID);
		setMaxLength(maxLength);
		setFlags(flags);
	}
	/**
	 * Resets id, label, editor and length and drops the canned values; the multi flag and the
	 * flags keep their current values.
	 */
	public void clear() {
		setID(-1);
		setLabel("");
		setEditorID(TripEditors.READONLY);
		setMaxLength(0);
		m_cannedValues = null;
	}
	// id=<id>,<label>,<editor>,<max length>,<multi>,<flags>,<canned values separated by '/'>
	//
	public void fromString(String line) {
		String[] tokens;

		// Reads the line's "id" value; the default string is used when it is absent, giving id -1.
		line = StrUtils.getParseValue(line, "id", "id=-1,???,0,0,0");

		tokens = StrUtils.split(line, ',');

		clear();

		// Fields from the fourth onward are optional, and each nested test reads one more token; a
		// 3-token line sets only id, label and editor.
		if (tokens.length >= 3) {
			setID(StrUtils.toInt(tokens[0], -1));
			setLabel(tokens[1]);
			setEditorID(StrUtils.toInt(tokens[2], 0));

			if (tokens.length >= 4) {
				setMaxLength(StrUtils.toInt(tokens[3], 0));

				if (tokens.length >= 5) {
					m_multi = StrUtils.toInt(tokens[4], 0) == 1;

					if (tokens.length >= 6) {
						long flags = StrUtils.toLong(tokens[5], 0);
						setFlags(flags);

						// Empty entries between slashes are skipped, and any non-empty canned
						// value forces the editor to CANNED, overriding token 2. For example,
						// "5,Door,2,10,0,1,A//B" gives canned values A and B and editor 6.
						if (tokens.length >= 7) {
							m_cannedValues = new Vector<String>();
							String values[] = StrUtils.split(tokens[6], '/');
							for (int i = 0; i < values.length; i++) {
								if (StrUtils.hasContent(values[i])) {
									m_cannedValues.addElement(values[i]);
									setEditorID(TripEditors.CANNED);
								}
							}
						}
					}
				}
			}
		}
	}
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append("id=");
		sb.append(getID());
		sb.append(",");
		sb.append(getLabel());
		sb.append(",");
		sb.append(getEditorID());
		sb.append(",");				sb.append(getMaxLength());
		sb.append(",");
		sb.append(isMulti() ? "1" : "0");
		sb.append(",");
		sb.append(getFlags());
		// Canned values are written only when there are some, which matches the optional seventh
		// token fromString reads.
		if (m_cannedValues != null && m_cannedValues.size() > 0) {
			sb.append(",");
			sb.append(StrUtils.merge(m_cannedValues, "/"));
		}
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
	public String getLabel() {
		return m_label;
	}
	public void setLabel(String value) {
		m_label = StrUtils.notNullStr(value);
	}
	public int getEditorID() {
		return m_editorID;
	}
	public void setEditorID(int value) {
		m_editorID = TripEditors.valid(value);
	}
	public int getMaxLength() {
		return m_maxLength;
	}
	public void setMaxLength(int value) {
		m_maxLength = value;
		if (m_maxLength < 0) {
			m_maxLength = 0;
		}
	}
	public boolean isMulti() {
		return m_multi;
	}
	public long getFlags() {
		return m_flags;
	}
	public void setFlags(long value) {
		m_flags = value;
	}
	/**
	 * Bit 0 of the flags marks the field as required.
	 */
	public boolean isRequired() {
		return NumUtils.isBitSet(m_flags, DETFLAG_BIT_REQUIRED);
	}
	public Vector<String> getCannedValues() {
		return m_cannedValues;
	}
}

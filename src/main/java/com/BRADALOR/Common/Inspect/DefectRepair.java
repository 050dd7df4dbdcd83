/*
 * Holds one defect's repair record, parsed from a comma-separated line: defect id, repair date,
 * mechanics, comments and other text. setFromString resets every field first, so a record reflects
 * only the last line parsed. isValid and isRepaired then report whether an id and a non-empty date
 * were found.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;

public class DefectRepair {
	
	private int m_defectId = -1;				// DefectId
	private DTDateTime m_repairDate = null;		// RepairDate
	private String m_mechanics = "";			// Mechanics
	private String m_comments = "";				// Comments
	private String m_other = "";				// Other
	
	public DefectRepair() {
		clear();
	}
	
	private void clear() {
		m_defectId = -1;
		m_repairDate = null;
		m_mechanics = "";
		m_comments = "";
		m_other = "";
	}

	/**
	 * Fields fill left to right behind nested length checks. A line with only an id and a date
	 * leaves the three text fields as the empty strings set by clear().
	 */
	public void setFromString(String line) {
		clear();
		// "def=<defect id>,<repair date>,<mechanics>,<comments>,<other>"
		String def = StrUtils.getParseValue(line, "def", line);
		String[] sItems = StrUtils.split(def, ',');
		if (sItems.length > 0) {
			int defectId = StrUtils.toInt(sItems[0], -1);
			// An id below 1 stops parsing, so later fields are ignored and isValid() stays false.
			if (defectId >= 1) {
				setDefectId(defectId);
				if (sItems.length >= 2) {
					setRepairDate(DTUtils.toDateTime(sItems[1], null));
					if (sItems.length >= 3) {
						setMechanics(sItems[2]);
						if (sItems.length >= 4) {
							setComments(sItems[3]);
							if (sItems.length >= 5) {
								setOther(sItems[4]);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Valid once parsing accepted an id, that is from 1 (DEFECT_OTHER) up.
	 */
	public boolean isValid() {
		return m_defectId >= 1;
	}
	
	public boolean isRepaired() {
		// A null date counts as not repaired, just as an empty one does. This covers a missing
		// date field or a toDateTime call that yields null.
		return m_repairDate == null ? false : !m_repairDate.isEmpty();
	}
	
	public int getDefectId() {
		return m_defectId;
	}
	
	private void setDefectId(int value) {
		m_defectId = value;
	}
	
	public DTDateTime getRepairDate() {
		return m_repairDate;
	}
	
	private void setRepairDate(DTDateTime value) {
		m_repairDate = value;
	}
	
	public String getMechanics() {
		return m_mechanics;
	}
	
	public void setMechanics(String value) {
		m_mechanics = StrUtils.notNullStr(value);
	}
	
	public String getComments() {
		return m_comments;
	}
	
	public void setComments(String value) {
		m_comments = StrUtils.notNullStr(value);
	}
	
	public String getOther() {
		return m_other;
	}
	
	public void setOther(String value) {
		m_other = StrUtils.notNullStr(value);
	}
	
}

package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Defects
 * 
 * This class deals with inspection defects
 */
public class Defects implements Parcelable {

	private List<DefectId> m_defects = null;
	private String m_otherDefects = "";
	private boolean m_safeToDrive = true;

	/**
	 * Create a new instance of this class
	 */
	public Defects() {
		super();
		m_defects = new ArrayList<>();
	}

	/**
	 * Private constructor overload (for parcelable construction only)
	 * @param in
	 */
	private Defects(Parcel in) {
		super();
		m_defects = new ArrayList<>();
		boolean[] status;
		
		// Fields are read in exactly the order writeToParcel writes them: list, string, boolean
		// array.
		in.readTypedList(m_defects, DefectId.CREATOR);
		m_otherDefects = in.readString();
		// The array must have length 1 to match the one-element array written in writeToParcel.
		status = new boolean[1];
		in.readBooleanArray(status);
		m_safeToDrive = status[0];
	}
	
	/**
	 * Remove all defects from the list
	 */
	public void removeAllDefects() {
		m_defects.clear();
	}

	/**
	 * getCount
	 * @return the number of defects
	 */
	public int getCount() {
		return m_defects.size();
	}
	
	/**
	 * indexOf
	 * @param code
	 * @return the position of the defect, or -1 when not found
	 */
	private int indexOf(int code) {
		int idx = -1;
		for (int i = 0; i < m_defects.size(); i++) {
			if (m_defects.get(i).getCode() == code) {
				idx = i;
				break;
			}
		}
		return idx;
	}
	
	/**
	 * hasDefect
	 * @param code
	 * @return true when the defect is in the list
	 */
	public boolean hasDefect(int code) {
		return indexOf(code) >= 0;
	}

	/**
	 * Adds the defect unless it is already in the list
	 * @param code
	 */
	public void add(int code) {

		// Duplicate codes are ignored, so the list keeps each code once, in first-added order.
		if (!hasDefect(code)) {
			m_defects.add(new DefectId(code));
		}
		
	}
	
	/**
	 * toString
	 * @return comma separated defect codes
	 */
	@Override
	public String toString() {
		
		StringBuffer str = new StringBuffer();
		for (DefectId df : m_defects) {
			if (str.length() > 0) {
				str.append(",");
			}
			// A null entry still adds its separator, so the output would hold an empty field.
			if (df != null) {
				str.append(df.getCode());
			}
		}
		return str.toString();
	}
	
	/**
	 * Replaces the defects with the comma separated codes
	 * @param str
	 */
	public void fromString(String str) {

		String[] tokens = StrUtils.split(str, ',');
		// The list is cleared even when str yields no valid codes, so bad input leaves it empty.
		removeAllDefects();
		int code;
		for (int i = 0; i < tokens.length; i++) {
			code = StrUtils.toInt(tokens[i], -1);
			// Codes that fail to parse become -1 and are skipped; 0 is accepted.
			if (code >= 0) {
				add(code);
			}
		}
	}
	
	/**
	 * getDefects
	 * @return the defect codes
	 */
	public int[] getDefects() {
		int[] ret = new int[getCount()];
		int code;
		for (int i = 0; i < m_defects.size(); i++) {
			code = m_defects.get(i).getCode();
			ret[i] = code;
		}
		return ret;
	}
	
	/**
	 * getOtherDefects
	 * @return
	 */
	public String getOtherDefects() {
		return m_otherDefects;
	}
	
	/**
	 * setOtherDefects
	 * @param value
	 */
	public void setOtherDefects(String value) {
		m_otherDefects = StrUtils.notNullStr(value);
	}
	
	/**
	 * isSafeToDrive
	 * 
	 * @return
	 */
	public boolean isSafeToDrive() {
		return m_safeToDrive;
	}
	
	public void setSafeToDrive(boolean value) {
		m_safeToDrive = value;
	}

	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		dest.writeTypedList(m_defects);
		dest.writeString(m_otherDefects);
		// A one-element boolean array is written, and the parcel constructor reads it back the
		// same way.
		dest.writeBooleanArray(new boolean[] { m_safeToDrive });
	}
	public static final Parcelable.Creator<Defects> CREATOR 
						= new Parcelable.Creator<Defects>() {
	public Defects createFromParcel(Parcel in) {
	    return new Defects(in);
	}

	public Defects[] newArray(int size) {
	    return new Defects[size];
	}
	};

/**
 * DefectId
 */
private static class DefectId implements Parcelable {

	private int m_code;
	
	/**
	 * Constructor
	 * @param code
	 */
	public DefectId(int code) {
		super();
		m_code = code;
	}

	/**
	 * getCode
	 * @return
	 */
	public int getCode() {
		return m_code;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_code);
	}
	public static final Parcelable.Creator<DefectId> CREATOR 
						= new Parcelable.Creator<DefectId>() {
		public DefectId createFromParcel(Parcel in) {
		    return new DefectId(in);
		}
		
		public DefectId[] newArray(int size) {
		    return new DefectId[size];
		}
	};
	
	/**
	 * Private constructor overload (for parcelable construction only)
	 * @param in
	 */
	private DefectId(Parcel in) {
		super();
		
		m_code = in.readInt();
	}
	
}

}

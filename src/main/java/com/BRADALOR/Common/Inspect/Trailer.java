/*
 * Models a trailer with a name, plate, state, id and integer type. It can travel between Android
 * components as a Parcelable, and it can be stored as a '#'-separated line through toString and
 * fromString. Vehicles keeps a list of these and joins their toString output with commas.
 */
package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Lib.StrUtils;

public class Trailer implements Parcelable {
	private String m_name;
	private String m_plate;
	private String m_state;
	private int m_trlType;
	private String m_id;

	/**
	 * Android uses this creator to rebuild trailers from a Parcel through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<Trailer> CREATOR
			= new Parcelable.Creator<Trailer>() {
		public Trailer createFromParcel(Parcel in) {
			return new Trailer(in);
		}

		public Trailer[] newArray(int size) {
			return new Trailer[size];
		}
	};

	public Trailer() {
		// Defaults to the general type with empty text fields.
		this(TrailerTypes.TRLTYPE_GENERAL, "", "");
	}

	public Trailer(int trlType, String name, String plate) {
		this(trlType, name, plate, "", "");
	}

	public Trailer(int trlType, String name, String plate, String state, String id) {
		setType(trlType);
		setName(name);
		setPlate(plate);
		setState(state);
		setId(id);
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here (type, name, plate, state, id) must match the read order in the Parcel
	 * constructor exactly, or the fields come back shifted.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_trlType);
		dest.writeString(m_name);
		dest.writeString(m_plate);
		dest.writeString(m_state);
		dest.writeString(m_id);
	}

	/**
	 * Writes name#plate#state#id#type, the positional order that fromString expects.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(20);
		sb.append(m_name);
		sb.append("#");
		sb.append(m_plate);
		sb.append("#");
		sb.append(m_state);
		sb.append("#");
		sb.append(m_id);
		sb.append("#");
		sb.append(m_trlType);
		return sb.toString();
	}

	/**
	 * Assigns the fields directly, without the setters, so values from the Parcel skip null
	 * normalisation and the negative-type check.
	 */
	private Trailer(Parcel in) {
		m_trlType = in.readInt();
		m_name = in.readString();
		m_plate = in.readString();
		m_state = in.readString();
		m_id = in.readString();
	}

	/**
	 * Reads the fields by position, and any missing trailing fields keep their defaults of "" or
	 * type 0. For example, "TR9#XY12" sets name and plate only. A type that is not a number
	 * becomes 0 through the default passed to StrUtils.toInt. Returns false and leaves the trailer
	 * unchanged unless the name passes StrUtils.hasContent.
	 */
	public boolean fromString(String line) {
		boolean ret = false;
		String name = "";
		String plate = "";
		String state = "";
		String id = "";
		int trlType = 0;

		String[] tokens = StrUtils.split(line, '#');
		if (tokens.length >= 1) {
			name = tokens[0];
			if (tokens.length >= 2) {
				plate = tokens[1];
				if (tokens.length >= 3) {
					state = tokens[2];
					if (tokens.length >= 4) {
						id = tokens[3];

						if (tokens.length >= 5) {
							trlType = StrUtils.toInt(tokens[4], 0);
						}
					}
				}
			}
		}

		if (StrUtils.hasContent(name)) {
			setName(name);
			setPlate(plate);
			setState(state);
			setId(id);
			setType(trlType);
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the name with the plate and state if present
	 * @return trailer name, plate and state
	 */
	public String getFullName() {
		// The state appears only when a plate is present. For example, "TR9", "XY12" and "TX" give
		// "TR9 (XY12) TX", while an empty plate gives "TR9" even when a state is set.
		StringBuffer sb = new StringBuffer(m_name);
		if (StrUtils.hasContent(m_plate)) {
			sb.append(" (");
			sb.append(m_plate);
			sb.append(")");

			if (StrUtils.hasContent(m_state)) {
				sb.append(" ");
				sb.append(m_state);
			}
		}
		return sb.toString();
	}

	public int getType() {
		return m_trlType;
	}

	/**
	 * Negative values become TRLTYPE_GENERAL; values above TRLTYPE_CHASSIS are stored as given.
	 */
	public void setType(int value) {
		m_trlType = value;
		if (m_trlType < 0) {
			m_trlType = TrailerTypes.TRLTYPE_GENERAL;
		}
	}

	public String getName() {

		return m_name;

	}

	public void setName(String value) {

		m_name = StrUtils.notNullStr(value);

	}

	public String getPlate() {

		return m_plate;

	}

	public void setPlate(String value) {

		m_plate = StrUtils.notNullStr(value);

	}

	public String getState() {

		return m_state;

	}

	public void setState(String value) {

		m_state = StrUtils.notNullStr(value);

	}

	public String getId() {

		return m_id;

	}

	public void setId(String value) {

		m_id = StrUtils.notNullStr(value);

	}
}

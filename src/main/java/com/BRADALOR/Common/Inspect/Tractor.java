/*
 * Models a tractor as four text fields: address, group, name and plate. It converts between the
 * object and a semicolon-separated line: toString writes the line and fromString reads it back.
 * Every constructor and setter passes values through StrUtils.notNullStr before storing them.
 * getNameWithPlate and getFullName build display strings from the same fields.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.StrUtils;

/**
 * Represents a tractor
 *
 */
public class Tractor {
    private String m_address = "";
    private String m_group = "";
    private String m_name = "";
    private String m_plate = "";

    /**
     * Routes through the four-argument constructor, so the defaults also pass through the setters.
     */
    public Tractor() {
        this("",  "",  "",  "");
    }

    public Tractor(String address, String group, String name, String plate) {
        setAddress(address);
        setGroup(group);
        setName(name);
        setPlate(plate);
    }

	/**
	 * Writes the fields in the order address;name;group;plate, which is the order the non-slash
	 * branch of fromString reads back.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(20);
		sb.append(m_address);
		sb.append(";");
		sb.append(m_name);
		sb.append(";");
		sb.append(m_group);
        sb.append(";");
        sb.append(m_plate);
		return sb.toString();
	}

	/**
	 * Returns false and leaves the current fields unchanged unless both address and name pass
	 * StrUtils.hasContent. The line must not be null, because indexOf is called on it directly.
	 */
	public boolean fromString(String line) {
		boolean			ret	= false;
		String			address = "";
		String			group  = "";
		String			name    = "";
        String plate = "";
        String[]		tokens;

		// A line containing both '/' and ';' is read in the form "address;name/group" with no
		// plate. For example, "Depot;T5/North" gives address "Depot", name "T5" and group "North".
		// Any '/' in a field written by toString also sends that line down this branch.
		if (line.indexOf('/') >= 0 && line.indexOf(';') >= 0) {
			tokens = StrUtils.split(line, ';');
			if (tokens.length >= 2) {
				address = tokens[0];
				String[]s = StrUtils.split(tokens[1], '/');
				// If the second token has no '/', name stays empty and the hasContent check below
				// rejects the line.
				if (s.length>=2) {
					name = s[0];
					group = s[1];
				}
			}
		} else {
			// The positional form is "address;name;group;plate", and fields missing from the end
			// stay empty. For example, "Depot;T5" gives address "Depot" and name "T5".
			tokens = StrUtils.split(line, ';');
			if (tokens.length >= 2) {
				address = tokens[0];
				name = tokens[1];
				if (tokens.length >= 3) {
					group = tokens[2];
                    if (tokens.length >= 4) {
                        plate = tokens[3];
                    }
				}
			}
		}

		// All four fields are assigned together, so a rejected line never leaves a partly updated
		// tractor.
		if (StrUtils.hasContent(address) && StrUtils.hasContent(name)) {
			setAddress(address);
			setGroup(group);
			setName(name);
            setPlate(plate);
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the name with the plate if present
	 * @return tractor name and plate
	 */
    public String getNameWithPlate() {
		// For example, name "T5" with plate "AB12" gives "T5 (AB12)", and an empty plate gives
		// just "T5".
		StringBuffer sb = new StringBuffer(m_name);
		if (StrUtils.hasContent(m_plate)) {
			sb.append(" (");
			sb.append(m_plate);
			sb.append(")");
		}
		return sb.toString();
    }

    public String getFullName() {
        // Appends "/group" after the name and plate, giving for example "T5 (AB12)/North".
        StringBuffer sb = new StringBuffer(getNameWithPlate());
        sb.append("/");
        sb.append(m_group);
        return sb.toString();
    }


    public String getAddress() {

		return m_address;

	}

	public void setAddress(String value) {

		m_address = StrUtils.notNullStr(value);

	}

	public String getGroup() {

		return m_group;

	}

	public void setGroup(String value) {

		m_group = StrUtils.notNullStr(value);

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
}

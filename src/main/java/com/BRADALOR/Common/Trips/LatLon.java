/*
 * Holds a latitude/longitude pair as floats. It can be set from floats, from another LatLon or
 * from decimal strings, and it reads and writes a "lat,lon" text form through toString and
 * fromString. isValid accepts only points inside a fixed box: longitude -170 to -50 and latitude
 * 12 to 80. Because of that box, the cleared 0,0 value always reports invalid.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Lib.StrUtils;

import java.io.Serializable;

public class LatLon implements Serializable {
	private static final long serialVersionUID = 1L;
	private float m_latitude;
	private float m_longitude;

	public LatLon() {
		clear();
	}
	public LatLon(float latitude, float longitude) {
		set(latitude, longitude);
	}
	/**
	 * Longitude is tested first, so a point at longitude -30 fails without its latitude being
	 * looked at; 45.5,-73.6 passes both tests.
	 */
	public boolean isValid() {
		boolean ret = true;

		if (m_longitude < -170.0f || m_longitude > -50.0f) {
			ret = false;
		}
		else if (m_latitude < 12.0f || m_latitude > 80.0f) {
			ret = false;
		}
		return ret;
	}
	public void clear() {
		setLatitude(0.0f);
		setLongitude(0.0f);
	}
	public void set(LatLon value) {
		setLatitude(value.getLatitude());
		setLongitude(value.getLongitude());
	}
	public void set(float latitude, float longitude) {
		setLatitude(latitude);
		setLongitude(longitude);
	}
	/**
	 * Text that does not parse becomes 0.0 for that coordinate.
	 */
	public void set(String latitude, String longitude) {
		setLatitude(StrUtils.toFloat(latitude, 0.0f));
		setLongitude(StrUtils.toFloat(longitude, 0.0f));
	}
	public String toString() {
		return getLatitude() + "," + getLongitude();
	}
	/**
	 * The value is cleared first, so a line with fewer than two tokens leaves 0,0 and returns
	 * false; tokens past the second are ignored.
	 */
	public boolean fromString(String line) {
		boolean success = false;
		String[] tokens;

		clear();

		tokens = StrUtils.split(line, ',');
		if (tokens.length >= 2) {
			set(tokens[0], tokens[1]);
			success = true;
		}
		return success;
	}
	public float getLatitude() {
		return m_latitude;
	}
	public void setLatitude(float value) {
		m_latitude = value;
	}
	public float getLongitude() {
		return m_longitude;
	}
	public void setLongitude(float value) {
		m_longitude = value;
	}
}

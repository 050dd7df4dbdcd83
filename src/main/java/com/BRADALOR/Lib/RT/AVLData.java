package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Random;
import java.util.Vector;

/**
 * Class handling a singular AVL record.
 */
public class AVLData
{
	/**
	 * Total byte length of one AVL record; the POS_ offsets below must fit inside it, with the
	 * last one-byte field at 27.
	 */
	public static final int RECSIZE = 28;

	private static final int POS_longitude = 0; // 4
	private static final int POS_latitude = 4; // 4
	private static final int POS_odometer = 8; // 4
	private static final int POS_direction = 12; // 4
	private static final int POS_statusCode = 16; // 1
	private static final int POS_motionStatus = 17; // 1
	private static final int POS_ecmSpeed = 18; // 1
	/**
	 * The year is carried as an offset from 2000 in one signed byte, so the parser adds 2000 when
	 * it reads it.
	 */
	private static final int POS_year = 19; // 1+2000
	private static final int POS_month = 20; // 1
	private static final int POS_day = 21; // 1
	private static final int POS_hour = 22; // 1
	private static final int POS_minute = 23; // 1
	private static final int POS_second = 24; // 1
	private static final int POS_extra1 = 25; // 1
	private static final int POS_extra2 = 26; // 1
	private static final int POS_extra3 = 27; // 1

	/**
	 * Process-wide switches read by adjustTestData(); they only take effect for records that carry
	 * the fixed test timestamp.
	 */
	public static boolean SimulateGPSSpeed = false;
	public static boolean SimulateECMSpeed = false;
	public static boolean SimulateECMOdom = true;
	public static boolean SimulateGPSLoc = true;

	// -----------------
	private byte[] m_raw = new byte[RECSIZE]; // raw

	private String m_serialNo = "";
	private String m_custom = "";

	// RT data
	private float m_longitude; // type: float (4 bytes)
	private float m_latitude; // type: float (4 bytes)
	private float m_direction;
	private float m_odometer;
	private float m_gpsSpeed;

	private byte m_statusCode; // type: 1 byte char
	private boolean m_parsedOk;
	private byte m_motionState; // current motion state
	private byte m_ecmSpeed; // type: 1 byte; speed from ECM (OBD2)

	private int m_year;
	private byte m_month;
	private byte m_day;
	private byte m_hour;
	private byte m_minute;
	private byte m_second;

	private int m_extra1;
	private int m_extra2;
	private int m_extra3;

	/**
	 * Default constructor, initializes defaults
	 */
	public AVLData()
	{
		clear();
	}

	/**
	 * Creates a record from the given values
	 * 
	 * @param dt
	 * @param longitude
	 * @param latitude
	 * @param odometer
	 * @param gpsSpeed
	 * @param direction
	 * @param serialNo
	 * @param custom
	 */
	public AVLData(DTDateTime dt, float longitude, float latitude, float odometer,
			float gpsSpeed, float direction, String serialNo, String custom)
	{
		// Resets every field before the given values are applied, so the fields not passed in stay
		// at their cleared defaults.
		clear();

		setDateTime(dt);

		m_longitude = longitude;
		m_latitude = latitude;
		m_direction = direction;

		m_odometer = odometer;
		m_gpsSpeed = gpsSpeed;

		// Runs after setDateTime so the test-timestamp check sees the date that was just passed
		// in.
		adjustTestData();

		//
		m_statusCode = 1;

		//
		m_serialNo = StrUtils.notNullStr(serialNo);
		m_custom = StrUtils.notNullStr(custom);
		m_parsedOk = true;
	}

	/**
	 * Creates a copy of another record
	 * 
	 * @param copy
	 */
	public AVLData(AVLData copy)
	{
		// -1- this is RT byte array from the trip
		for (int i = 0; i < RECSIZE; i++)
		{
			// The raw bytes are copied as is; m_gpsSpeed is copied with the parsed fields below.
			m_raw[i] = copy.m_raw[i];
		}

		// -2- this are various data items, parsed from the above raw array
		m_longitude = copy.m_longitude;
		m_latitude = copy.m_latitude;
		m_direction = copy.m_direction;

		m_odometer = copy.m_odometer;
		m_gpsSpeed = copy.m_gpsSpeed;

		m_statusCode = copy.m_statusCode;

		m_motionState = copy.m_motionState;
		m_ecmSpeed = copy.m_ecmSpeed;

		m_year = copy.m_year;
		m_month = copy.m_month;
		m_day = copy.m_day;
		m_hour = copy.m_hour;
		m_minute = copy.m_minute;
		m_second = copy.m_second;

		m_extra1 = copy.m_extra1;
		m_extra2 = copy.m_extra2;
		m_extra3 = copy.m_extra3;

		m_parsedOk = copy.m_parsedOk;

		m_serialNo = copy.m_serialNo;
		m_custom = copy.m_custom;
	}

	/**
	 * Creates object, parses byte array received from Remote Terminal via
	 * Bluetooth
	 * 
	 * @param raw
	 */
	public AVLData(byte[] raw, String serialNo, String custom)
	{
		clear();

		// A null array throws here, before the try block, so it is not caught or logged by it.
		int count = raw.length;

		try
		{
			// Input shorter than RECSIZE leaves the cleared defaults in place and m_parsedOk
			// false; bytes past RECSIZE are ignored.
			if (count >= RECSIZE)
			{
				// -1- store this. we may want to forward the packet 'as is'
				// in some situations

				for (int i = 0; i < RECSIZE; i++)
				{
					m_raw[i] = raw[i];
				}

				// -2- read GPS coordinates
				int pos = POS_longitude;
				m_longitude = ByteConversion.bytes2float(raw[pos], raw[pos + 1],
						raw[pos + 2], raw[pos + 3]);

				pos = POS_latitude;
				m_latitude = ByteConversion.bytes2float(raw[pos], raw[pos + 1],
						raw[pos + 2], raw[pos + 3]);

				// -3- read odometer reading
				pos = POS_odometer;
				m_odometer = ByteConversion.bytes2float(raw[pos], raw[pos + 1],
						raw[pos + 2], raw[pos + 3]);

				// -4- determine current direction
				pos = POS_direction;
				m_direction = ByteConversion.bytes2float(raw[pos], raw[pos + 1],
						raw[pos + 2], raw[pos + 3]);

				// -5- read status code
				m_statusCode = raw[POS_statusCode];

				m_motionState = raw[POS_motionStatus];
				m_ecmSpeed = raw[POS_ecmSpeed];

				// -6- read the date/time field
				m_year = raw[POS_year] + 2000;
				m_month = raw[POS_month];
				m_day = raw[POS_day];
				m_hour = raw[POS_hour];
				m_minute = raw[POS_minute];
				m_second = raw[POS_second];

				// -7- get gps speed (extra1/extra2 in AVL record)
				m_extra1 = ByteConversion.convertByteToInt(raw[POS_extra1]);
				m_extra2 = ByteConversion.convertByteToInt(raw[POS_extra2]);
				m_extra3 = ByteConversion.convertByteToInt(raw[POS_extra3]);
				int div = 256;
				// Speed in tenths, big-endian over extra1 and extra2; for example extra1=1 and
				// extra2=44 give (256+44)/10 = 30.0.
				m_gpsSpeed = (m_extra1 * div + m_extra2) / 10.0f;

				// Must run after the date fields are parsed, because it keys on the timestamp.
				adjustTestData();

				// -8-
				m_serialNo = StrUtils.notNullStr(serialNo);
				m_custom = StrUtils.notNullStr(custom);
				m_parsedOk = true;
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "AVLData");
		}

	} // AVLData(byte[], String, String)

	/**
	 * Resets default state for all properties
	 */
	private void clear()
	{
		// these are various data items, parsed from the above raw array
		m_longitude = 0.0f;
		m_latitude = 0.0f;
		m_direction = 0.0f;
		m_odometer = 0.0f;

		m_statusCode = 0;

		m_motionState = 0;
		m_ecmSpeed = 0;

		m_year = 0;
		m_month = 0;
		m_day = 0;
		m_hour = 0;
		m_minute = 0;
		m_second = 0;

		m_extra1 = 0;
		m_extra2 = 0;
		m_extra3 = 0;

		m_gpsSpeed = 0.0f;

		m_parsedOk = false;

		// specific to this software
		m_serialNo = "";
		m_custom = "";
	} // clear()

	/**
	 * If the record carries the fixed test timestamp, replaces its values with
	 * simulated ones
	 */
	private void adjustTestData()
	{
		// the test device always reports this timestamp
		if (m_year == 2006 && m_month == 12 && m_day == 4 && m_hour == 19 &&
				m_minute == 39 && m_second == 32)
		{
			DTDateTime dt = new DTDateTime();
			// The stamp is replaced with the current time, so later hasValidGPS() year checks pass
			// for simulated records.
			setDateTime(dt);

			Random rnd = new Random();
			// Adds a random offset of up to ±0.25 degrees around the base coordinate.
			m_longitude = SimulateGPSLoc ? (float) (-79.65 + ((rnd.nextFloat() - 0.5) / 2.0)) : 0; // -79.65
			m_latitude = SimulateGPSLoc ? (float) (43.52 + ((rnd.nextFloat() - 0.5) / 2.0)) : 0; // 43.52

			m_direction = SimulateGPSSpeed ? (rnd.nextFloat() * 360.0f) : 0.0f; // direction
			m_gpsSpeed = SimulateGPSSpeed ? (float) (10.0 + (rnd.nextFloat() * 50.0)) : 0.0f;
			// Fake odometer that grows with the wall clock, half the minutes elapsed within the
			// month; for example day 1, 00:10 gives (10+0+1440)/2 = 725.
			m_odometer = SimulateECMOdom ? (m_minute + (m_hour * 60) + (m_day * 24 * 60)) / 2
					: 0;
			m_ecmSpeed = SimulateECMSpeed ? (byte) m_gpsSpeed : 0;

			if (SimulateECMSpeed || SimulateECMOdom)
			{
				// simulate motion
				byte motion = SimulateECMSpeed ? (byte) 4 : (byte) 2;
				setMotionState(motion);
			}
		}

	}

	/**
	 * Gets byte array of this object
	 * 
	 * @return
	 */
	public byte[] getRawBytes()
	{
		// Returns the internal array, not a copy, so changes made by the caller alter this record.
		// Records built from values or strings leave it all zeros.
		return m_raw;
	}

	/**
	 * Determines whether parsing the received byte array was successful
	 * 
	 * @return
	 */
	public boolean isParsedOk()
	{
		return m_parsedOk;
	}

	/**
	 * Gets whether this record has a valid GPS reading: - status code has the
	 * valid flag set - date is plausible - latitude and longitude coords are
	 * in range - GPS year should not differ from the current year by more
	 * than +/- 1 year
	 * 
	 * @return
	 */
	public boolean hasValidGPS()
	{
		boolean ret = true;

		do
		{
			// Bit 0 of the status code is the GPS valid flag.
			if ((m_statusCode & 0x01) != 0x01)
			{
				ret = false;
				break;
			}

			// saved records with implausible dates are discarded
			if (m_year < 2007 || m_month == 0 || m_month > 12 || m_day == 0 ||
					m_day > 31)
			{
				ret = false;
				break;
			}

			if (m_latitude < -90.0f || m_latitude > 90.0f)
			{
				ret = false;
				break;
			}

			if (m_longitude < -180.0f || m_longitude > 180.0f)
			{
				ret = false;
				break;
			}

			// +/- 1 year not exact period but enough for our purposes
			DTDateTime now = DTDateTime.now();
			int diff = Math.abs(m_year - now.getYear());
			if (diff > 1)
			{
				ret = false;
				break;
			}

		} while (false);

		return ret;
	}

	/**
	 * Gets latitude portion of GPS position
	 * 
	 * @return
	 */
	public float getLatitude()
	{
		return m_latitude;
	}

	/**
	 * Sets the latitude portion of GPS position
	 * 
	 * @param value
	 */
	public void setLatitude(float value)
	{
		m_latitude = value;
	}

	/**
	 * Gets longitude portion of GPS position
	 * 
	 * @return
	 */
	public float getLongitude()
	{
		return m_longitude;
	}

	/**
	 * Sets longitude portion of GPS position
	 * 
	 * @param value
	 */
	public void setLongitude(float value)
	{
		m_longitude = value;
	}

	/**
	 * Gets one byte code of reading status
	 * 
	 * @return
	 */
	public byte getStatusCode()
	{
		return m_statusCode;
	}

	/**
	 * Sets one byte code of reading status
	 * 
	 * @param value
	 */
	public void setStatusCode(byte value)
	{
		m_statusCode = value;
	}

	/**
	 * Gets date/time of the record
	 * 
	 * @return
	 */
	public DTDateTime getDateTime()
	{
		return new DTDateTime(m_year, m_month, m_day, m_hour, m_minute, m_second);
	}

	/**
	 * Sets date/time of the record
	 * 
	 * @param value
	 */
	public void setDateTime(DTDateTime value)
	{
		if (value != null)
		{
			m_year = value.getYear();
			// Month through second are narrowed to bytes; values outside the byte range would
			// wrap.
			m_month = (byte) value.getMonth();
			m_day = (byte) value.getDay();

			m_hour = (byte) value.getHour();
			m_minute = (byte) value.getMinute();
			m_second = (byte) value.getSecond();

		}
	}

	/**
	 * Gets current motion state
	 * 
	 * @return
	 */
	public byte getMotionState()
	{
		return m_motionState;
	}

	/**
	 * Sets current motion state
	 * 
	 * @param value
	 */
	private void setMotionState(byte value)
	{
		m_motionState = value;
	}

	/**
	 * Gets 2-bit engine state
	 * 
	 * @return
	 */
	public byte getMotionStateEngine()
	{
		// Bits 0 and 1 of the motion state hold the engine state.
		return (byte) (m_motionState & 3);
	}

	/**
	 * Gets motion state
	 * 
	 * @return
	 */
	public byte getMotionStateMotion()
	{
		return (byte) ((m_motionState & 4) >> 2);
	}

	/**
	 * Gets bit indicating the vehicle is on autoenroute
	 * 
	 * @return
	 */
	public byte getMotionStateAutoenroute()
	{
		return (byte) ((m_motionState & 8) >> 3);
	}

	/**
	 * Gets info idle
	 * 
	 * @return
	 */
	public boolean isIdle()
	{
		// Tests bit index 1, which is also one of the two engine bits returned by
		// getMotionStateEngine().
		return NumUtils.isBitSet(m_motionState, 1);
	}

	/**
	 * Gets info engine is in motion
	 * 
	 * @return
	 */
	public boolean isInMotion()
	{
		return getMotionStateMotion() > 0;
	}

	/**
	 * Gets value indicating whether there is any ECM data reading
	 * 
	 * @return
	 */
	public boolean hasEcm()
	{
		return isIdle() || isInMotion();
	}

	/**
	 * Get speed reported by ECM
	 * 
	 * @return
	 */
	public byte getECMSpeed()
	{
		return m_ecmSpeed;
	}

	/**
	 * Sets speed to be reported by ECM
	 * 
	 * @param value
	 */
	public void setECMSpeed(byte value)
	{
		m_ecmSpeed = value;
	}

	/**
	 * Get speed reported by GPS
	 * 
	 * @return
	 */
	public float getGPSSpeed()
	{
		return m_gpsSpeed;
	}

	/**
	 * Sets speed to be reported by GPS
	 * 
	 * @param value
	 */
	public void setGPSSpeed(float value)
	{
		m_gpsSpeed = value;
	}

	/**
	 * Gets a larger of the two speeds, a greater one between the ECM speed and
	 * GPS speed. This is the value that I use as a final speed value
	 * 
	 * @return
	 */
	public float getGreaterSpeed()
	{
		// GPS speed is considered only when the fix is valid; otherwise the ECM speed alone is
		// used, even when it is 0.
		return hasValidGPS() ? Math.max(getGPSSpeed(), getECMSpeed())
				: getECMSpeed();
	}

	/**
	 * Get odometer reading of this record
	 * 
	 * @return
	 */
	public float getOdometer()
	{
		return m_odometer;
	}

	/**
	 * Sets odometer reading of this record
	 * 
	 * @param value
	 */
	public void setOdometer(float value)
	{
		m_odometer = value;
	}

	/**
	 * Gets direction in degrees
	 * 
	 * @return
	 */
	public float getDirection()
	{
		return m_direction;
	}

	/**
	 * Sets direction in degrees
	 * 
	 * @param value
	 */
	public void setDirection(float value)
	{
		m_direction = value;
	}

	/**
	 * Gets RT serial number of this record
	 */
	public String getSerialNo()
	{
		return StrUtils.notNullStr(m_serialNo);
	}

	public void setSerialNo(String value)
	{
		m_serialNo = StrUtils.notNullStr(value);
		// An empty or null serial is stored as "0", so a round-trip through a shared string never
		// yields an empty serial.
		if (StrUtils.isEmpty(m_serialNo))
		{
			m_serialNo = "0";
		}
	}

	/**
	 * Gets an "extra op code" sent in the packet
	 * 
	 * @return
	 */
	public int getExtra1()
	{
		return m_extra1;
	}

	/**
	 * Gets an "extra data" sent in the packet
	 * 
	 * @return
	 */
	public int getExtra2()
	{
		return m_extra2;
	}

	/**
	 * Gets an "extra additional" sent in the packet
	 * 
	 * @return
	 */
	public int getExtra3()
	{
		return m_extra3;
	}

	/**
	 * Gets a string holding so essential data returned by GPS, such as number
	 * of satellites in hand, HDOP and similar parameters
	 * 
	 * @return
	 */
	public String getCustomData()
	{
		return m_custom;
	}

	/**
	 * Sets a string holding so essential data returned by GPS, such as number
	 * of satellites in hand, HDOP and similar parameters
	 * 
	 * @param value
	 */
	public void setCustomData(String value)
	{
		m_custom = StrUtils.notNullStr(value);
	}

	/**
	 * Returns this record string, handy for troubleshooting
	 */
	@Override
	public String toString()
	{
		return toSharedString();
	}

	/**
	 * Returns message body as required by the TRiP engine
	 * 
	 * @return
	 */
	public String toMessageBody()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("long=");
		sb.append(getLongitude());

		sb.append(";lat=");
		sb.append(getLatitude());

		sb.append(";stat=");
		sb.append(getStatusCode());

		sb.append(";motion=");
		sb.append(getMotionState());

		sb.append(";speed=");
		sb.append(getECMSpeed());

		sb.append(";odo=");
		sb.append(getOdometer());

		sb.append(";dir=");
		sb.append(getDirection());

		sb.append(";gpsspeed=");
		sb.append(getGPSSpeed());

		sb.append(";serial=");
		sb.append(getSerialNo());

		if (StrUtils.hasContent(getCustomData()))
		{
			sb.append(";");
			sb.append(getCustomData());
		}

		return sb.toString();
	}

	/**
	 * Returns property string useful for file storage, inter-thread
	 * communication
	 * 
	 * @return
	 */
	public String toSharedString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("gdat=");
		sb.append(getDateTime().toUniversalString());

		sb.append(";mot=");
		sb.append(getMotionState());

		sb.append(";spd=");
		sb.append(getECMSpeed());

		sb.append(";gspd=");
		sb.append(getGPSSpeed());

		sb.append(";odo=");
		sb.append(getOdometer());

		sb.append(";dir=");
		sb.append(getDirection());

		sb.append(";lon=");
		sb.append(getLongitude());

		sb.append(";lat=");
		sb.append(getLatitude());

		sb.append(";stt=");
		sb.append(getStatusCode());

		sb.append(";sn=");
		// Field order and key names must stay in step with fromSharedString(); m_custom is
		// appended raw, so its own key/value pairs become part of the line.
		sb.append(m_serialNo);

		sb.append(";dmy=");
		sb.append(m_extra3);

		if (StrUtils.hasContent(m_custom))
		{
			sb.append(";");
			sb.append(m_custom);
		}

		return sb.toString();
	}

	/**
	 * Parses record from previously "stringized" record method toSharedString()
	 * 
	 * @param line
	 * @return
	 */
	public boolean fromSharedString(String line)
	{
		boolean success = false;
		// A failed parse still leaves the record cleared, with m_parsedOk false.
		clear();

		try
		{
			// A missing gdat key passes null, which setDateTime ignores, so the date stays zeroed
			// and the record later fails hasValidGPS().
			setDateTime(DTUtils.getParseValue(line, "gdat", null));
			setMotionState(StrUtils.getParseValue(line, "mot", (byte) 0));
			setECMSpeed(StrUtils.getParseValue(line, "spd", (byte) 0));
			setGPSSpeed(StrUtils.getParseValue(line, "gspd", 0.0f));
			setOdometer(StrUtils.getParseValue(line, "odo", 0.0f));
			setDirection(StrUtils.getParseValue(line, "dir", 0.0f));
			setLongitude(StrUtils.getParseValue(line, "lon", 0.0f));
			setLatitude(StrUtils.getParseValue(line, "lat", 0.0f));
			setStatusCode(StrUtils.getParseValue(line, "stt", (byte) 0));
			// The custom data is restored from the text after the dmy field, so records reloaded
			// from storage keep their custom data.
			setSerialNo(StrUtils.getParseValue(line, "sn", ""));
			m_extra3 = StrUtils.getParseValue(line, "dmy", 0);
			int dmyPos = (line != null) ? line.indexOf(";dmy=") : -1;
			int customPos = (dmyPos >= 0) ? line.indexOf(';', dmyPos + 5) : -1;
			if (customPos >= 0)
			{
				setCustomData(line.substring(customPos + 1));
			}

			//
			m_parsedOk = true;

			success = true;
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "fromSharedString");
		}

		return success;
	}

	/**
	 * Collects all interesting value to get all insight into this record
	 * 
	 * @return Vector of string items
	 */
	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();

		ret.addElement("Timestamp: " + getDateTime().toUniversalString());

		ret.addElement("Coords: " + getLatitude() + ", " + getLongitude());
		ret.addElement("GPS speed: " + getGPSSpeed());
		ret.addElement("ECM speed: " + getECMSpeed());

		ret.addElement("Direction: " + getDirection());
		ret.addElement("Motion: " + getMotionState() + " (" +
				StrUtils.byte2BinString(getMotionState(), true) + ")");
		ret.addElement("Odometer: " + getOdometer());

		ret.addElement("Status code: " + getStatusCode());
		ret.addElement("SN: " + getSerialNo());
		ret.addElement("Custom: " + getCustomData());
		ret.addElement("Parsed OK: " + isParsedOk());

		return ret;
	}

} // class AVLData

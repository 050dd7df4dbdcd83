package com.BRADALOR.Lib.DateTime;

import com.BRADALOR.Lib.StrUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Stores plain date and time components with no time zone. Millisecond values are computed from
 * these with this class's own calendar arithmetic, counted from 1970-01-01.
 */
public class DTDateTime implements Serializable {
	private static final long serialVersionUID = 100120110l;

	private DTComponents m_dtc = null;

	/// <summary>
    /// Constructor initialized with the current GMT Date and Time
    /// </summary>
    public DTDateTime()
    {
    	m_dtc = new DTComponents();
    	// Uses GMT here. The Date constructor uses the default time zone instead.
    	Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTime(new Date(System.currentTimeMillis()));
		// Calendar months are zero-based, hence the +1.
		setFromComponents(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }
    
    /// <summary>
    /// Constructor with Date and Time defined via Parameters
    /// </summary>
    /// <param name="year">Initial Value for Year</param>
    /// <param name="month">Initial Value for Month</param>
    /// <param name="day">Initial Value for Day</param>
    /// <param name="hour">Initial Value for Hour</param>
    /// <param name="minute">Initial Value for Minute</param>
    /// <param name="second">Initial Value for Second</param>
    public DTDateTime(int year, int month, int day, int hour, int minute, int second)
    {
    	m_dtc = new DTComponents();
    	setFromComponents(year, month, day, hour, minute, second);
    }

    /// <summary>
    /// Constructor with Date and Time defined via Milliseconds since 1970-01-01
    /// </summary>
    /// <param name="milliseconds">Initial Value in Milliseconds</param>
    public DTDateTime(long milliseconds)
    {
    	m_dtc = new DTComponents();
    	setTime(milliseconds);
    }

    public DTDateTime(DTComponents dtc)
    {
    	m_dtc = new DTComponents();
    	setFromComponents(dtc.year, dtc.month, dtc.day, dtc.hour, dtc.minute, dtc.second);
    }

    public DTDateTime(DTDateTime date)
    {
    	m_dtc = new DTComponents();
    	setFromComponents(date.getComponents());
    }

    public DTDateTime(String sDate)
    {
    	// fromString creates m_dtc itself.
    	fromString(sDate);
    }

    public DTDateTime(Date date)
    {
    	m_dtc = new DTComponents();
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	setFromComponents(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
    }

    /// <summary>
    ///  Parses a Date and/or Time String, or a Milliseconds value if no '-' is present
    /// </summary>
    /// <param name="sDate">Date and/or Time in Format yyyy-mm-dd[ hh:mm:ss]</param>
    /// <returns>Flag is Successful</returns>
    public boolean fromString(String sDate)
    {
    	// The result is true only when the date part has three '-' tokens. The time part is still
    	// parsed either way. An empty string leaves all components at zero, so isEmpty() is true.
    	// A string without '-' is read as milliseconds.
    	int year = 0;
    	int month = 0;
    	int day = 0;
    	int hour = 0;
    	int minute = 0;
    	int second = 0;
    	boolean success = false;
    	
    	m_dtc = new DTComponents();

    	if (StrUtils.isEmpty(sDate))
        {
    		success = false;
        }
        else if (sDate.indexOf("-") >= 0)
        {
            // ISO Date/Time Format
            try
            {
                String[] sections = StrUtils.split(sDate, ' ');
                String[] tokens;

                if (sections.length > 0)
                {
                    tokens = StrUtils.split(sections[0], '-');
                    if (tokens.length == 3)
                    {
                        year = StrUtils.toInt(tokens[0],0);
                        month = StrUtils.toInt(tokens[1],0);
                        day = StrUtils.toInt(tokens[2],0);
                        success = true;
                    }

                    if (sections.length > 1)
                    {
                        tokens = StrUtils.split(sections[1], ':');
                        if (tokens.length >= 2)
                        {
                            // Hours,Minutes,Possible Seconds
                            hour = StrUtils.toInt(tokens[0],0);
                            minute = StrUtils.toInt(tokens[1],0);
                            if (tokens.length >= 3)
                            {
                            	second = StrUtils.toInt(tokens[2],0);
                            }
                        }
                    }
                }
            }
            catch(NumberFormatException ex)
            {
                System.err.println(ex.getMessage());
            }
            // Applied even on failure, so missing or unparsable fields become zero.
            setFromComponents(year, month, day, hour, minute, second);
        }
        else
        {
        	setTime(StrUtils.toLong(sDate,0));
        }
    	return success;
    }

    /**
     * Returns the current time (GMT).
     */
    public static DTDateTime now()
    {
		return new DTDateTime();
    }
    
    public long getTime()
    {
    	long ret = 0;
    	// Years before 1970 add nothing to the result.
    	for (int i = 1970; i < m_dtc.year; ++i)
    	{
    		ret += DTUtils.millisecondsOfYear(i);
    	}
    	ret += DTUtils.millisecondsTillDate(m_dtc.year, m_dtc.month, m_dtc.day);
    	ret += DTUtils.millisecondsOfDay(m_dtc.hour, m_dtc.minute, m_dtc.second);
    	return ret;
    }
    
    public void setTime(long milliseconds)
    {
    	// Get the Year
    	if (m_dtc==null) m_dtc = new DTComponents();
    	int crrYear = 1970;
    	long rest = milliseconds;
    	// Subtracts whole years while the remainder still covers one.
    	while (rest - DTUtils.millisecondsOfYear(crrYear) >= 0)
    	{
    		rest -= DTUtils.millisecondsOfYear(crrYear);
    		crrYear++;
    	}
    	m_dtc.year = crrYear;
    	// Get the Month
    	int crrMonth = 1;
    	for (int i=1; i<=12; i++)
    	{
	    	if (rest - DTUtils.millisecondsOfMonth(m_dtc.year, i) >= 0)
	    	{
	    		rest -= DTUtils.millisecondsOfMonth(m_dtc.year, i);
	    		// Once month i has been consumed, the current month is i + 1.
	    		crrMonth = i + 1;
	    	}
	    	else break;
    	}
    	m_dtc.month = crrMonth;
    	// Get Day
    	m_dtc.day = (int)(rest / 86400000L) + 1;
    	rest -= (m_dtc.day - 1) * 86400000L;
    	// Get Hours
    	m_dtc.hour = (int)(rest / 3600000L);
    	rest -= m_dtc.hour * 3600000L;
    	// Get Minute
    	m_dtc.minute = (int)(rest / 60000L);
    	rest -= m_dtc.minute * 60000L;
    	// Get Seconds
        m_dtc.second = (int)(rest / 1000L);
        // Leftover milliseconds are discarded, since only whole seconds are kept.
        rest -= m_dtc.second * 1000L;
    }

    public long getTotalSeconds()
    {
    	return getTime() / 1000L;
    }
    
    public void setFromComponents(int year, int month, int day, int hour, int minute, int second)
    {
    	if (m_dtc==null) m_dtc = new DTComponents();
    	m_dtc.year = year;
    	m_dtc.month = month;
    	m_dtc.day = day;
    	m_dtc.hour = hour;
    	m_dtc.minute = minute;
    	m_dtc.second = second;
    }
    
    public void setFromComponents(DTComponents dtc)
    {
    	setFromComponents(dtc.year, dtc.month, dtc.day, dtc.hour, dtc.minute, dtc.second);
    }

    /**
     * The result looks like "2011-05-06 08:03:09". The year is not zero-padded.
     */
    public String toUniversalString()
    {
    	StringBuffer sb = new StringBuffer(19);

    	sb.append(m_dtc.year);
    	sb.append("-");
    	if (m_dtc.month < 10) sb.append("0");
    	sb.append(m_dtc.month);
    	sb.append("-");
    	if (m_dtc.day < 10) sb.append("0");
    	sb.append(m_dtc.day);
    	sb.append(" ");
    	if (m_dtc.hour < 10) sb.append("0");
    	sb.append(m_dtc.hour);
    	sb.append(":");
    	if (m_dtc.minute < 10) sb.append("0");
    	sb.append(m_dtc.minute);
    	sb.append(":");
    	if (m_dtc.second < 10) sb.append("0");
    	sb.append(m_dtc.second);
    	
    	return sb.toString();
    }

    @Override
	public String toString() {
		return toUniversalString();
    }

    /**
     * Converts the value of this Date to the equivalent string representation using the specified format
     *  dd.MM.yy		=	16.05.85
     *  ddMMyy			=	160585
     * 	dd-MM-yyyy 		= 	16-05-1985
     * 	M/d/yy			=	1/4/03	
     *  (ap = am/pm, switches hours to 12 hour format)
     *  
     * @param format 
     * @return
     * 
     * yy	=> 00-99
     * yyyy => 1900 - ...
     * MMM, M, MM => Month
     * h, hh => Hour
     * HH => Hours
     * mm => Minutes
     * ss => Seconds
     * d, dd => Days
     * 
     */
    public String toString(String format)
    {
		// In 12-hour mode, hour 0 becomes 12 am, 12 becomes 12 pm and 13 becomes 1 pm.
		boolean use12H = format.indexOf("ap")>=0;
		String amPm = "am";
		int hour = m_dtc.hour;
		if (use12H)
		{
			if (hour >=12)
			{
				hour = hour - 12;
				amPm = "pm";
			}
			if (hour==0) hour = 12;
		}
		// Replacement order matters. Longer tokens must come before their shorter forms, so that
		// "yy" does not consume part of "yyyy" and "MM" does not consume part of "MMM".
		String ret = format;
		ret = StrUtils.replace(ret, "yyyy" , String.valueOf(m_dtc.year)); 
		ret = StrUtils.replace(ret, "MMM" , "\u0001"); 
		ret = StrUtils.replace(ret, "MM" , StrUtils.twoDigit(m_dtc.month)); 
		ret = StrUtils.replace(ret, "dd" , StrUtils.twoDigit(m_dtc.day));
		ret = StrUtils.replace(ret, "HH" , StrUtils.twoDigit(hour));
		ret = StrUtils.replace(ret, "hh" , StrUtils.twoDigit(hour));
		ret = StrUtils.replace(ret, "mm" , StrUtils.twoDigit(m_dtc.minute));
		ret = StrUtils.replace(ret, "ss" , StrUtils.twoDigit(m_dtc.second));
		ret = StrUtils.replace(ret, "yy" , StrUtils.twoDigit(m_dtc.year%100));
		ret = StrUtils.replace(ret, "M" , String.valueOf(m_dtc.month)); 
		ret = StrUtils.replace(ret, "d" , String.valueOf(m_dtc.day));
		ret = StrUtils.replace(ret, "h" , String.valueOf(hour));
		ret = StrUtils.replace(ret, "m" , String.valueOf(m_dtc.minute));
		ret = StrUtils.replace(ret, "s" , String.valueOf(m_dtc.second));
		ret = StrUtils.replace(ret, "\u0001" , DTUtils.monthName3Char(m_dtc.month));
		
		if (use12H)
		{
			// "ap" is replaced last, after all digit tokens.
			ret = StrUtils.replace(ret, "ap" , amPm);
		}
    	return ret;
    }

    /**
     * Returns the internal object, not a copy, so changes to it change this date.
     */
    public DTComponents getComponents()
    {
    	return m_dtc;
    }

    public int getYear()
    {
    	return m_dtc.year;
    }

    public int getMonth()
    {
    	return m_dtc.month;
    }

    public int getDay()
    {
    	return m_dtc.day;
    }

    public int getHour()
    {
    	return m_dtc.hour;
    }

    public int getMinute()
    {
    	return m_dtc.minute;
    }

    public int getSecond()
    {
    	return m_dtc.second;
    }

    public boolean isEq(DTDateTime refDate)
    {
    	// All comparisons go through getTime, so they compare full date and time.
    	return getTime()==refDate.getTime();
    }

    public boolean isGreater(DTDateTime refDate)
    {
    	return getTime() > refDate.getTime();
    }

    public boolean isGreaterEq(DTDateTime refDate)
    {
    	return getTime() >= refDate.getTime();
    }

    public boolean isLess(DTDateTime refDate)
    {
    	return getTime() < refDate.getTime();
    }

    public boolean isLessEq(DTDateTime refDate)
    {
    	return getTime() <= refDate.getTime();
    }

    /**
     * Returns whether both objects have the same date (ignoring the time)
     */
    public boolean isSameDate(DTDateTime refDate)
    {
    	return ((m_dtc.day==refDate.getDay()) && (m_dtc.month==refDate.getMonth()) && (m_dtc.year==refDate.getYear()));
    }

    /**
     * Returns whether the current date object is greater than the reference date (ignoring the times)
     */
    public boolean isGreaterDate(DTDateTime refDate)
    {
    	boolean ret;
    	DTComponents dtcRef = refDate.getComponents();

    	// Both sides are rebuilt at midnight so that only the dates are compared.
    	DTDateTime cur = new DTDateTime(m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0);
		DTDateTime rf = new DTDateTime(dtcRef.year, dtcRef.month, dtcRef.day, 0, 0, 0);
		ret = cur.isGreater(rf);
		return ret;
    }

    /**
     * Returns whether the current date object is less than the reference date (ignoring the times)
     */
    public boolean isLessDate(DTDateTime refDate)
    {
    	boolean ret;
    	DTComponents dtcRef = refDate.getComponents();

    	DTDateTime cur = new DTDateTime(m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0);
		DTDateTime rf = new DTDateTime(dtcRef.year, dtcRef.month, dtcRef.day, 0, 0, 0);
		ret = cur.isLess(rf);
		return ret;
    }

    /**
     * Returns whether the current date object is less than or equal to the reference date (ignoring the times)
     */
    public boolean isLessEqDate(DTDateTime refDate)
    {
    	boolean ret;
    	DTComponents dtcRef = refDate.getComponents();

    	DTDateTime cur = new DTDateTime(m_dtc.year, m_dtc.month, m_dtc.day, 0, 0, 0);
		DTDateTime rf = new DTDateTime(dtcRef.year, dtcRef.month, dtcRef.day, 0, 0, 0);
		ret = cur.isLessEq(rf);
		return ret;
    }

    /// <summary>
    /// Returns a new DateTime with Date set just to previous day with same time
    /// </summary>
    /// <returns>value decremented by 1 day</returns>
    public DTDateTime getPreviousDay()
    {	
    	return getDateOffsetByDays(-1);
    }
    
    /// <summary>
    /// Returns a new DateTime with Date set just to next day with same time
    /// </summary>
    /// <returns>value incremented by 1 day</returns>
    public DTDateTime getNextDay()
    {
        return getDateOffsetByDays(1);
    }
    
    /// <summary>
    /// Returns the Difference in Days to another Date
    /// </summary>
    /// <param name="refDate">Reference Date (smaller)</param>
    /// <returns>Difference in Days</returns>
    public int getDiffInDays(DTDateTime refDate)
    {
    	long thisMillis = getTime();
    	long refMillis = refDate.getTime();
    	// Truncates toward zero. The result is negative when refDate is later.
    	return (int)((thisMillis - refMillis) / 86400000L);
    }

    /// <summary>
    /// Returns the Difference in Minutes to another Date
    /// </summary>
    /// <param name="refDate">Reference Date (smaller)</param>
    /// <returns>Difference in Minutes</returns>
    public int getDiffInMinutes(DTDateTime refDate)
    {
    	long thisMillis = getTime();
    	long refMillis = refDate.getTime();
        return (int)((thisMillis - refMillis) / 60000L);
    }

    /// <summary>
    /// Returns the Difference in Seconds to another Date
    /// </summary>
    /// <param name="refDate">Reference Date (smaller)</param>
    /// <returns>Difference in Seconds</returns>
    public int getDiffInSeconds(DTDateTime refDate)
    {
    	long thisMillis = getTime();
    	long refMillis = refDate.getTime();
        return (int)((thisMillis - refMillis) / 1000L);
    }

    /**
     * Returns a new DateTime with Time set to first moment of Day
     */
    public DTDateTime getDayStart()
    {
        return new DTDateTime(getYear(), getMonth(), getDay(), 0, 0, 0);
    }
    
    /**
     * Returns a new DateTime with Time set to the end of Day (hour 24)
     */
    public DTDateTime getDayEnd()
    {
    	// Hour 24 is stored as is and is not rolled over to the next day.
    	return new DTDateTime(getYear(), getMonth(), getDay(), 24, 0, 0);
    }

    public DTDateTime getDateOffsetByDays(int days)
    {
    	// The long constant keeps the multiplication from overflowing int for large day counts.
    	long offset = days * 86400000L;
        // The result is rebuilt from milliseconds, so the components come out normalized.
        return new DTDateTime(getTime() + offset);
    }

    public DTDateTime getDateOffsetByHours(int hours)
    {
    	long offset = hours * 3600000L;
        return new DTDateTime(getTime() + offset);
    }

    public DTDateTime getDateOffsetByMinutes(int min)
    {
    	long offset = min * 60000L;
        return new DTDateTime(getTime() + offset);
    }

    public DTDateTime getDateOffsetBySeconds(int sec)
    {
    	long offset = sec * 1000L;
        return new DTDateTime(getTime() + offset);
    }
    
    public DTDateTime getDateOffsetByTimeSpan(DTTimeSpan ts)
    {
    	long offset = ts.getTime();
        return new DTDateTime(getTime() + offset);
    }
    
    public boolean isLeapYear()
    {
    	return DTUtils.isLeapYear(getYear());
    }

    public DTDateTime trimSeconds()
    {
    	// Changes this object and returns it.
    	m_dtc.second = 0;
    	return this;
    }

    public DTDateTime roundSecondsToFullMinutes()
    {
    	// More than 30 seconds rounds up, and exactly 30 rounds down. The added minute goes
    	// through milliseconds so that hour and day carry over.
    	if (m_dtc.second>30) {
    		m_dtc.second = 0;
    		setTime(getDateOffsetByMinutes(1).getTime());
    	} else {
    		m_dtc.second = 0;
    	}
    	return this;
    }

    public boolean isEmpty()
    {
        // All-zero components, as left by a failed or empty parse.
        return ((m_dtc.year==0) && (m_dtc.month==0) && (m_dtc.day==0) && (m_dtc.hour==0) && (m_dtc.minute ==0) && (m_dtc.second==0));
    }
    
}

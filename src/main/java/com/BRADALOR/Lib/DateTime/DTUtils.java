/*
 * Static helpers for calendar arithmetic in milliseconds, plus parsing and formatting of
 * DTDateTime and Calendar values. Month and year lengths depend on isLeapYear, and
 * millisecondsTillDate sums month lengths to get a date's offset from the start of its year.
 * extractDailyMinutes clips a period to one day and measures the overlap through DTTimeSpan. The
 * string helpers turn compact or keyword-tagged text into DTDateTime, returning null or a
 * caller-supplied default when the text does not parse.
 */
package com.BRADALOR.Lib.DateTime;

import com.BRADALOR.Lib.StrUtils;

import java.util.Calendar;

public class DTUtils 
{
  /**
   * Each constant is built from the next smaller one: 1000 ms per second, 60 seconds, 60 minutes,
   * 24 hours, so 24 * 3600000 = 86400000.
   */
  public static final long MILLIS_PER_DAY = 86400000l;
  public static final long MILLIS_PER_HOUR = 3600000l;
  public static final long MILLIS_PER_MINUTE = 60000l;
  public static final long MILLIS_PER_SECOND = 1000l;


  // =================================================================    
  private DTUtils() 
  // ================================================================= 
  {
  }


  // =================================================================   
	public static String monthName3Char(int month)
	// =================================================================  
	{
    // Months are 1-based here; any value outside 1..12 keeps the "???" placeholder.
    String ret = "???";

    switch (month)
    {
      case 1: ret = "Jan"; break;
      case 2: ret = "Feb"; break;
      case 3: ret = "Mar"; break;
      case 4: ret = "Apr"; break;
      case 5: ret = "May"; break;
      case 6: ret = "Jun"; break;
      case 7: ret = "Jul"; break;
      case 8: ret = "Aug"; break;
      case 9: ret = "Sep"; break;
      case 10: ret = "Oct"; break;
      case 11: ret = "Nov"; break;
      case 12: ret = "Dec"; break;
      default:
    }

    return ret;
	}

	
	// =================================================================
	public static DTDateTime toLocal(DTDateTime gmtTime, 
	                                 int dstOffset)
	// =================================================================
	{
	  // gmtTime given is assumed to be GMT(UTC)
	  // We want to return LOCAL time
	  //   So, we need to add DST offset (in minutes) to the given time
	  if (gmtTime == null) gmtTime = new DTDateTime();
	  // MILLIS_PER_MINUTE is long, so the product is computed in long; e.g. an offset of -300
	  // minutes shifts the time back by 18000000 ms. A null input is taken as the current time.
	  return new DTDateTime(gmtTime.getTime() + (dstOffset * MILLIS_PER_MINUTE));
	}
	
	// =================================================================
	public static DTDateTime fromLocal(DTDateTime localTime, 
	                                   int dstOffset)
	// =================================================================
	{
	  // localTime given is assumed to be LOCAL
    // We want to return GMT(UTC)
  	//   So, we need to subtract DST offset (in minutes) from the given time
    if (localTime == null) localTime = new DTDateTime();
    // Inverse of toLocal: applying toLocal and then fromLocal with the same offset returns the
    // original instant.
    return new DTDateTime(localTime.getTime() - (dstOffset * MILLIS_PER_MINUTE));
	}
	
	// =================================================================
	public static long millisecondsOfYear(int year)
	// =================================================================
	{
    // 337 is the sum of the eleven non-February months: seven of 31 days and four of 30 days (217
    // + 120).
    int days = 337; // Days of all months except February
    
    // Account for leap year by adding the days of February
    days += (isLeapYear(year))?(29):(28);

	  // days is an int, but MILLIS_PER_DAY is long, so the product is computed in long; 366 days
	  // is 31622400000 ms, which is beyond int range.
	  return days * MILLIS_PER_DAY;
	}
	
  // =================================================================
  public static long millisecondsOfMonth(int year,
                                         int month)
  // =================================================================
  {
    long ret = 0;

    // Months are 1-based; a month outside 1..12 leaves ret at 0, so the method returns 0 ms.
    switch (month)
    {
      case 1: ret = 31; break;
      case 2: ret = (isLeapYear(year))?(29):(28); break;
      case 3: ret = 31; break;
      case 4: ret = 30; break;
      case 5: ret = 31; break;
      case 6: ret = 30; break;
      case 7: ret = 31; break;
      case 8: ret = 31; break;
      case 9: ret = 30; break;
      case 10: ret = 31; break;
      case 11: ret = 30; break;
      case 12: ret = 31; break;
      default:
    }

    // Return the number of days(in millis) for that month
    return ret * MILLIS_PER_DAY;
  }
  
  // =================================================================
  public static long millisecondsOfDay(int hour, 
                                       int minute, 
                                       int second)
  // =================================================================
  {
    long ret = 0;

    // Each int argument is widened to long by the long constant before multiplying; values are not
    // range-checked, so 25 hours or negative minutes are simply added.
    ret += hour * MILLIS_PER_HOUR;
    ret += minute * MILLIS_PER_MINUTE;
    ret += second * MILLIS_PER_SECOND;

    // Return the number of millis for that day time
    return ret;
  }
  
  // =================================================================
  public static long millisecondsTillDate(int year,
                                          int month,
                                          int date)
  // =================================================================
  {
    // Offset of midnight of the given date from the start of its year; e.g. 5 March in a leap year
    // is 31 + 29 days for January and February plus 4 days, which is 64 * 86400000 = 5529600000
    // ms. The date is 1-based, so day 1 adds nothing.
    long ret = 0;

    // Get the number of milliseconds till the beginning of given month
    for (int i = 1; i < month; ++i) 
    {
      // Add the number of days(in millis) for each passed month
      ret += millisecondsOfMonth(year, i);
    }

    // Add the number of days in given month
    ret += (date - 1) * MILLIS_PER_DAY;

    return ret;
  }
  
	// =================================================================
	public static boolean isLeapYear(int year)
	// =================================================================
	{
	  boolean ret = false;
	  
	  // The checks must run in this order: 2000 is caught by the 400 rule and is a leap year,
	  // while 1900 is stopped by the 100 rule; 2024 reaches the 4 rule and is a leap year, and
	  // 2023 falls through as false.
	  if (year % 400 == 0)
	  {
      ret = true;
	  }
	  else if (year % 100 == 0)
	  {
      ret = false;
    }
	  else if (year % 4 == 0)
    {
      ret = true;
    }
	  
	  return ret;
	}


	
	// =================================================================
	public static int extractDailyMinutes(DTDateTime periodStart,
	                                      DTDateTime periodEnd,
	                                      DTDateTime dayStart)
	// =================================================================
	{
	  int ret = 0;

	  // If any argument is null the result is 0.
	  if (dayStart == null || 
	      periodStart == null ||
	      periodEnd == null)
	  {
	    // Do nothing
	  }
	  else
	  {
	    long minutes = 0; 
  	  // The day window runs from dayStart to the value returned by dayStart.getNextDay().
  	  DTDateTime nextDayStart = dayStart.getNextDay();
  	
  	  // The period overlaps the day when it ends after the day starts and begins before the next
  	  // day starts. The period is then clipped to the window; e.g. 22:00 on the previous day to
  	  // 02:00 becomes 00:00–02:00, which is 120 minutes.
  	  if (periodEnd.isGreater(dayStart) &&
  	      periodStart.isLess(nextDayStart)) // They overlap
  	  {
  	    DTDateTime start = periodStart;
  	    DTDateTime end = periodEnd;
  	
  	    if (start.isLess(dayStart))
  	      start = dayStart;
  	
  	    if (end.isGreater(nextDayStart))
  	      end = nextDayStart;
  	
  	    // End minus start, so after clipping the span is not negative; getTotalMinutes truncates
  	    // any partial minute.
  	    DTTimeSpan tspan = new DTTimeSpan(end, start);
  	
  	    minutes = tspan.getTotalMinutes();
  	  }
  	
  	  // Stays 0 when there is no overlap; with overlap the value is at most one day of minutes, so
  	  // it fits in an int.
  	  ret = (int)minutes;
  	}
	
	  return ret;
	}
	

	
	// ====================================================
	public static String cal2Str(Calendar c)
	// ====================================================
	{
	  // Fields are not zero-padded, and Calendar.MONTH is 0-based, hence the +1; e.g. 5 March 2024
	  // 09:07:03 gives "2024-3-5 9:7:3".
	  StringBuffer sb = new StringBuffer();
	  
	  if (c != null)
	  {
  	  sb.append(c.get(Calendar.YEAR));
  	  sb.append("-");
  	  sb.append(c.get(Calendar.MONTH) + 1);
  	  sb.append("-");
  	  sb.append(c.get(Calendar.DATE));
  	  sb.append(" ");
      sb.append(c.get(Calendar.HOUR_OF_DAY));
      sb.append(":");
      sb.append(c.get(Calendar.MINUTE));
      sb.append(":");
      sb.append(c.get(Calendar.SECOND));
  	}
	  else
	  {
	    sb.append("null");
	  }
	  
	  return sb.toString();
	}
	
	// ====================================================
	public static DTDateTime fromDTCompactString(String text)
	// ====================================================
	{
	  DTDateTime ret = null;
	  String compact = text;
	  
	  // The separators space, dash, colon, slash and "T" are removed, leaving digits only. A
	  // 12-digit result is read as having a two-digit year and gets "20" in front. Any length
	  // other than 12 or 14 returns null.
	  compact = StrUtils.replace(compact, " ", "");
	  compact = StrUtils.replace(compact, "-", "");
	  compact = StrUtils.replace(compact, ":", "");
    compact = StrUtils.replace(compact, "/", "");
    compact = StrUtils.replace(compact, "T", "");
	  

	  if (compact.length() == 12)
	  {
	    compact = "20" + compact;
	  }
	  
	  if (compact.length() == 14)
	  {
  	  // Rebuilds the digits as "yyyy-MM-dd HH:mm:ss" for the DTDateTime string constructor; e.g.
  	  // "24/03/05T09:07:03" becomes "240305090703", then "20240305090703", then "2024-03-05
  	  // 09:07:03".
  	  StringBuffer sb = new StringBuffer();
  	  
  	  sb.append(compact.substring(0, 4));
  	  sb.append("-");
  	  sb.append(compact.substring(4, 6));
  	  sb.append("-");
  	  sb.append(compact.substring(6, 8));
  	  sb.append(" ");
      sb.append(compact.substring(8, 10));
      sb.append(":");
      sb.append(compact.substring(10, 12));
      sb.append(":");
      sb.append(compact.substring(12, 14));
      
      // Every successful conversion is printed to standard output.
      System.out.println(text + " => " + sb.toString());
  		
  		ret = new DTDateTime(sb.toString());
	  }
	  
	  return ret;
	}
	
  public static DTDateTime getParseValue(String line,
                                         String keyword,
                                         DTDateTime defaultValue)
  {
    DTDateTime ret = defaultValue;
    
    // An "=" is appended to the keyword if it does not already end with one, and ";" is passed to
    // StrUtils as the value's end marker. The default is kept when the value is empty or
    // fromString rejects it.
    String val = StrUtils.getValueStartingWith(line, 
                                               (keyword.endsWith("="))?(keyword):(keyword + "="), 
                                               ";", "");
    if (StrUtils.hasContent(val))
    {
      DTDateTime dt = new DTDateTime();
      if (dt.fromString(val)) ret = dt;
    }
    
    return ret;
  }
  
  public static DTDateTime toDateTime(String text,
                                      DTDateTime defaultValue)
  {
    DTDateTime ret = null;
    
    // Unlike getParseValue, an exception thrown while parsing is caught here and also yields
    // defaultValue.
    try
    {
      DTDateTime time = new DTDateTime();
      ret = (time.fromString(text))?(time):(defaultValue);
    }
    catch (Exception ex)
    {
      ret = defaultValue;
    }
    
    return ret;
  }
  
  public static int getSecondsLeft(DTDateTime lastDate, int limit)
  {
    DTDateTime dateNow = new DTDateTime();
    // Elapsed whole seconds since lastDate (truncated), subtracted from limit. The result goes
    // negative once the limit has passed; e.g. limit 60 with 75 s elapsed gives -15. lastDate is
    // dereferenced without a null check.
    long difference = (dateNow.getTime() - lastDate.getTime()) / 1000;

    return (int) (limit - difference);
  }
  
}

/*
 * Holds a signed duration in milliseconds and converts it to whole seconds, minutes, hours or days
 * by integer division. A span can be built from raw milliseconds, from hours, minutes and seconds,
 * or as the difference of two DTDateTime values (first minus second). The one-argument form
 * measures from the current time back to the given date. toString reports the span as whole
 * minutes.
 */
package com.BRADALOR.Lib.DateTime;

//###############################################################################
public class DTTimeSpan 
//###############################################################################
{
  /**
   * Signed: positive when the first date given to the two-date constructor is later than the
   * second, negative otherwise.
   */
  long m_millis = 0;


  // =================================================================   
  public DTTimeSpan()
  // =================================================================  
  {
  }

  
	// =================================================================   
	public DTTimeSpan(long millis)
	// ================================================================= 
	{
	  m_millis = millis;
	}

	// =================================================================   
	public DTTimeSpan(int hours, int minutes, int seconds)
	// ================================================================= 
	{
	  // Each part is cast to long before multiplying so that large hour counts do not overflow
	  // int; e.g. 1 h 30 min 15 s gives 3600000 + 1800000 + 15000 = 5415000 ms.
	  this(   ((long)hours   * DTUtils.MILLIS_PER_HOUR)
	        + ((long)minutes * DTUtils.MILLIS_PER_MINUTE)
	        + ((long)seconds * DTUtils.MILLIS_PER_SECOND) );
	}

  

	// =================================================================
	public DTTimeSpan(DTDateTime date1, DTDateTime date2)
	// =================================================================
	{
	  // If either date is null the span is zero rather than an exception.
	  if (date1 != null && date2 != null)
	  {
  	  // Calculate the number of milliseconds for this time span
      m_millis  = date1.getTime() - date2.getTime();
	  }
	  else
	  {
	    m_millis = 0;
	  }
	}

  // =================================================================    
  public DTTimeSpan(DTDateTime date)
  // ================================================================= 
  {
    // Computes now minus date, so a date in the past yields a positive span and a future date a
    // negative one.
    this(new DTDateTime(), date);
  }


  // ========================================================================
  public String toString()
  // ========================================================================  
  {
    // Whole minutes only, truncated, so 119999 ms prints as "1".
    return "" + getTotalMinutes();
  }
  
  
  
  
  // =================================================================
  public long getTime()  
  // =================================================================   
  {
    return m_millis;
  } 
  
  
  // =================================================================
  public long getTotalSeconds()  
  // =================================================================   
  {
    // Java long division truncates toward zero, so -1500 ms gives -1 second, not -2; the same
    // holds for the minute, hour and day getters.
    return m_millis / DTUtils.MILLIS_PER_SECOND;
  }
    
  // =================================================================
  public long getTotalMinutes()  
  // =================================================================   
  {
    return m_millis / DTUtils.MILLIS_PER_MINUTE;
  }
    
  // =================================================================
  public long getTotalHours()  
  // =================================================================   
  {
    return m_millis / DTUtils.MILLIS_PER_HOUR;
  }

  // =================================================================
  public long getTotalDays()  
  // =================================================================   
  {
    return m_millis / DTUtils.MILLIS_PER_DAY;
  }  
   
}

package com.BRADALOR.HOS.Rules;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;

//one element per day, holding the qualifying spare off duty time of that day
public class CANSpareTimeOff
{
	private int m_minBlockSize = 0;
	private int m_smallResetTime = 0;

	private OneDay m_days[] = null;

	private DTDateTime m_startDay; //set in ctor
	private DTDateTime m_end; //set in ctor

	/**
	 * Days run from the day start of start through the day of end; each element is keyed by its
	 * date.
	 */
	public CANSpareTimeOff(int minBlockSize, int smallResetTime,
						   DTDateTime start, DTDateTime end)
	{
		m_startDay = start.getDayStart();
		m_end = end; //don't bother with day end

		m_minBlockSize = minBlockSize;
		m_smallResetTime = smallResetTime;

		//note, add days covers months correctly since diff is in days
		int numDays = (int)new DTTimeSpan(m_end.getDayEnd(),
				m_startDay.getDayStart()).getTotalDays();

		m_days = new OneDay[numDays];
		for( int i=0; i<m_days.length; i++ )
		{
			m_days[i] = new OneDay( m_startDay.getDateOffsetByDays(i) );
		}
	}

	//if the date is outside the covered days, a full day (1440) is returned
	public int getSpareDailyTimeOff(DTDateTime date)
	{
		int dayIndex = getDateIndex(date);
		// Dates outside the range report a full 1440 minutes, so they never limit the caller.
		int ret = 1440; //start from DEFAULT

		if( dayIndex >= 0 && dayIndex < m_days.length )
		{
			ret = m_days[dayIndex].m_spareTimeOff;
		}

		return ret;
	}

	private int getDateIndex(DTDateTime date)
	{
		int index = -1;
		if( date != null )
		{
			// Whole days since the first covered day; a date before it gives a negative index and
			// is ignored.
			index = (int)new DTTimeSpan(date, m_startDay).getTotalDays();
		}
		return index;
	}

	private void addTimeOff(int dayIndex, int minutes)
	{
		if( dayIndex >= 0 && dayIndex < m_days.length )
		{
			m_days[dayIndex].addTimeOff(minutes);
		}
	}

	private void addTimeOff(DTDateTime date, int minutes)
	{
		int index = getDateIndex(date);
		addTimeOff(index, minutes);
	}

	//can parse single days or more in one shot
	public void addTimeOff(DTDateTime periodStart, DTDateTime periodEnd)
	{
		//get total minutes (not daily). Note: not same as totalDays!
		int allMinutes = (int)new DTTimeSpan(
				periodEnd,
				periodStart).getTotalMinutes();

		// Applies block rules to the whole block before splitting it across days.
		allMinutes = getQualifyingMinutes( allMinutes ); //from this block

		for( DTDateTime date = periodStart;
				date.isLessEqDate(periodEnd);
				date = date.getNextDay() )
		{
			// Each day gets the part of the block falling on that day, capped by the qualifying
			// total.
			int timeOff = DTUtils.extractDailyMinutes(periodStart,
					periodEnd, date.getDayStart());
			// Example: block 22:00 to 08:00 (600 min) with small reset 480 leaves 120, so day one
			// gets min(120,120) and day two min(480,120)=120; each day may receive up to the whole
			// remainder.
			timeOff = Math.min(timeOff, allMinutes);

			addTimeOff(date, timeOff);
		}
	}

	//always a full day (24 hrs)
	public int getSpareTimeOff(DTDateTime date)
	{
		return 1440; //24 hrs
	}

	private int getQualifyingMinutes(int allMinutes)
	{
		int retMinutes;
		// Blocks shorter than the minimum count for nothing.
		if( allMinutes < m_minBlockSize )
		{
			retMinutes = 0; //nothing
		}
		else if( allMinutes == m_smallResetTime )
		{
			retMinutes = 0; //nothing
		}
		else if( allMinutes > m_smallResetTime )
		{
			retMinutes = allMinutes - m_smallResetTime;
		}
		else
		{
			retMinutes = allMinutes; //everything
		}

		//cap at one day
		if( retMinutes > 1440 )
		{
			retMinutes = 1440;
		}

		return retMinutes;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		for( int i=0; i<m_days.length; i++ )
		{
			sb.append(m_days[i].m_date.toString("dd="));
			sb.append( StrUtils.minutesToPretty(m_days[i].m_spareTimeOff,
					true) );
			sb.append(",  ");
		}

		return sb.toString();
	}

	class OneDay
	{
		private DTDateTime m_date;
		private boolean m_initialized;
		private int m_spareTimeOff;

		public OneDay(DTDateTime date)
		{
			m_date = date;
			m_initialized = false;
			m_spareTimeOff = 0;
		}

		public void addTimeOff(int minutes)
		{
			m_spareTimeOff += minutes;
			// Clamped to 0..1440, so repeated blocks on one day cannot exceed a full day.
			m_spareTimeOff = GenUtils.boundInt(m_spareTimeOff, 0, 1440);

			m_initialized = true;
		}
	}
}

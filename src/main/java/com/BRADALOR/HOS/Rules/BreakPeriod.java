package com.BRADALOR.HOS.Rules;

import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.StrUtils;

/**
 * Accumulates one contiguous period of duty statuses: first call only sets start and end, later
 * calls add the minutes spent in the previous status.
 */
public class BreakPeriod
{
	private int m_endIndex = -1; //index in events log of this period's latest added DS

	private DTDateTime m_startTime = null;
	private DTDateTime m_endTime = null;

	private int m_endLongOnDuty = 0; //long on duty time at end of this period
	private int m_lastDutyStatus = 0; //status valid between prev timestamp and current timestamp

	private int m_totalTime = 0; //total time in this period
	private int m_sleeperBerthTime = 0; //sleep time in this period

	public BreakPeriod()
	{
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();

		sb.append("start:");
		sb.append( m_startTime != null ?
				m_startTime.toUniversalString() : "null" );

		sb.append(", end:");
		sb.append( m_endTime != null ?
				m_endTime.toUniversalString() : "null" );

		sb.append(", end idx:");
		sb.append( String.valueOf(m_endIndex) );

		sb.append(", tot time:");
		sb.append( StrUtils.minutesToPretty(m_totalTime,
				false) );

		sb.append(", sleep time:");
		sb.append( StrUtils.minutesToPretty(m_sleeperBerthTime,
				false) );

		return sb.toString();
	}

	//do not call multiple times for same DS
	public void addDutyStatus(int index, int dutyStatus,
			int minutes, DTDateTime newDate, int longOnDutyTime)
	{
		// The first added status contributes no minutes; its minutes are dropped and only its
		// timestamp becomes start and end.
		if( m_startTime == null)
		{
			//initialize m_startTime first time only
			m_totalTime = 0;
			m_sleeperBerthTime = 0;

			setEndLongOnDuty(0); //reset with initial value

			setStartTime(newDate);
			setEndTime(newDate); //not 100% yet, but good approximation
		}
		else
		{
			// The minutes are attributed to dutyStatus as passed in, not to the stored last
			// status.
			addMinutes(minutes, dutyStatus);

			setEndTime(newDate);
			// End index is set only from the second status on, so a period with a single status
			// keeps -1.
			setEndIndex(index);

			setEndLongOnDuty(longOnDutyTime);
		}

		//used later. call here every time, so that at end we hold
		//final value. Important to call AFTER call to addMinutes
		setLastDutyStatus(dutyStatus);
	}

	public void terminatePeriod(int index, int minutes, DTDateTime newDate,
			int longOnDutyTime)
	{
		// Closes the period by charging the remaining minutes to the last recorded status.
		addMinutes(minutes, m_lastDutyStatus);
		setEndTime(newDate);
		setEndIndex(index );
		setEndLongOnDuty(longOnDutyTime);
	}

	private void addMinutes(int minutes, int dutyStatus)
	{
		// Only status 1 counts toward sleeper time; every status counts toward total time.
		if( dutyStatus == DutyStatus.SLEEPER ) //sleeper berth
		{
			m_sleeperBerthTime += minutes;
		}

		m_totalTime += minutes;
	}

	public DTDateTime getStartTime(){
		return(m_startTime);
	}
	public void setStartTime(DTDateTime value){
		m_startTime = value;
	}

	public DTDateTime getEndTime(){
		return(m_endTime);
	}
	public void setEndTime(DTDateTime value){
		m_endTime = value;
	}

	public int getEndLongOnDuty(){
		return(m_endLongOnDuty);
	}
	public void setEndLongOnDuty(int value){
		m_endLongOnDuty = value;
	}

	//minutes
	public int getDuration()
	{
		int duration = 0;

		if( m_startTime != null && m_endTime != null )
		{
			// DTTimeSpan is built end first, start second, so a later end gives a positive span.
			DTTimeSpan ts = new DTTimeSpan(m_endTime, m_startTime);
			duration = (int)ts.getTotalMinutes();
		}

		return duration;
	}

	public int getEndIndex(){
		return(m_endIndex);
	}
	public void setEndIndex(int value){
		m_endIndex = value;
	}

	public int getLastDutyStatus(){
		return(m_lastDutyStatus);
	}
	private void setLastDutyStatus(int value){ //private use only
		m_lastDutyStatus = value;
	}

	public int getTotalTime(){
		return(m_totalTime);
	}
	private void setTotalTime(int value){ //private use only
		m_totalTime = value;
	}

	public int getSleeperBerthTime(){
		return(m_sleeperBerthTime);
	}

}

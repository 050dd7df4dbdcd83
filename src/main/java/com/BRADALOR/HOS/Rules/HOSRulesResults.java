package com.BRADALOR.HOS.Rules;

import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

/** Maintains all current HOS results.
Duty status periods are added one by one with
"int addTime(int index, int lastDutyStatus, DTDateTime periodStart, int newDutyStatus, DTDateTime periodEnd)",
after which "finish" computes the final results and violations.
*/
public class HOSRulesResults
{
	/** HOS rules being used */
	private HOSRule m_rulesConfig = null;
	/** the resulting violations */
	private HOSViolations m_violations = null;
	/** end date time of the data processed */
	private DTDateTime m_endDateTime = null;
	/** CAN: start of the final day, used to allocate time to the final day */
	private DTDateTime m_CAN_finalDayStart = null;
	/** CAN: start of the day before the final day */
	private DTDateTime m_CAN_prevDayStart = null;
	/** optional feedback sink to pipe error messages */
	private iFeedbackSink m_feedbackSink = null;
	/** Last duty status seen */
	private int m_lastDutyStatus = 0;
	/** US rules activated */
	private boolean m_rulesUS = true;
	/** CAN rules activated */
	private boolean m_rulesCAN = !m_rulesUS;
	/** indicates whether current working day had adverse conditions declared */
	private boolean m_adverseConditionsOn = false;
	/** What the timestamp (in local time) was when adverse conditions were declared */
	private DTDateTime m_adverseConditionsLocalTimestamp = null;
	/** indicates whether current working day is a big day */
	private boolean m_bigDayOn = false;
	/** What the timestamp (in local time) was when big day was declared */
	private DTDateTime m_bigDayLocalTimestamp = null;
	/** CAN: used to determine at which point to start searching for consecutive time off */
	private DTDateTime m_CAN_consecBreakSearchStart = null;
	/** previous [sleeper] break period */
	private BreakPeriod m_prvBreakPeriod = null;
	/** current [sleeper] break period being processed */
	private BreakPeriod m_crrBreakPeriod = null;

	/* rule results */
	/** consecutive time off */
	private int m_consecTimeOff;
	/** drive time left on current truck cycle */
	private int m_driveTimeLeft;
	/** accumulated drive time in current truck cycle */
	private int m_totalDriveTime;
	/** accumulated on duty time in current truck cycle */
	private int m_totalShortOnDutyTime;
	/** cumulative on duty time in current truck cycle*/
	private int m_cumulativeShortOnDutyTime;
	/** accumulated long on duty time */
	private int m_totalLongOnDutyTime;
	/** excluded short on duty chunk */
	private int m_excludedShortOnDutyTime;
	/** indicates HOS violations, for ruleset violation cases */
	private boolean m_inViolation;
	/** start of the first on duty period since the last reset */
	private DTDateTime m_lastShortOnDuty;
	/** CAN: Last day drive time, used only as temporary storage during processing */
	private int m_CAN_finalDayDriveTime;
	/** CAN: last day work time, used only as temporary storage during processing */
	private int m_CAN_finalDayWorkTime;
	/** CAN: Previous day drive time, used only as temporary storage during processing */
	private int m_CAN_prevDayTotalDriveTime;
	/** CAN: accumulated work time in current shift */
	private int m_CAN_accumWorkTime;
	/** CAN: Previous day current time off */
	private int m_CAN_prevDayCurrentTimeOff;
	/** CAN: last day current time off */
	private int m_CAN_finalDayCurrentTimeOff;
	/** CAN: last day total time off */
	private int m_CAN_finalDayTotalTimeOff;
	/** CAN: longest time off in the current shift */
	private int m_CAN_consecLongestTimeOff;
	/** CAN: on duty and off duty time accumulated for the extra restriction */
	private int m_CAN_extraRestrictionOnDutyTime, m_CAN_extraRestrictionOffDutyTime;
	/** CAN: spare time off temporary storage used during processing only, pointer to the base of information */
	private CANSpareTimeOff m_CAN_spareTimeOff;
	/** CAN: indicates whether the last small reset was skipped for lack of spare daily time off */
	private boolean m_CAN_doubleDipPossible;
	/** CAN: Indicates whether the next period to be processed is the first one */
	private boolean m_CAN_firstEvent;

	/** Constructor, sets basic info ready for adding duty status periods.
	@param rulesConfig HOS rules data
	@param endDateTime calculation (now) time point
	@param feedbackSink optional feedback reporting, null for unused
	 */
	public HOSRulesResults(HOSRule rulesConfig, DTDateTime endDateTime, com.BRADALOR.Lib.iFeedbackSink feedbackSink)
	{
		// clear() runs first because it nulls the CAN break search start and the spare time off
		// reference; the CAN block below then sets the search start again, so the order must stay.
		clear();
		m_rulesConfig = rulesConfig;
		m_endDateTime = endDateTime;
		m_feedbackSink = feedbackSink;
		// A calc id of 0 selects the US rules; every other id selects the CAN rules, so exactly
		// one of the two flags is true.
		m_rulesUS = (m_rulesConfig.getCalcId() == 0);
		m_rulesCAN = !m_rulesUS;
		if (m_rulesCAN)
		{
			DTComponents dtc = new DTComponents(endDateTime.getComponents());
			// The final day starts at the configured day start hour on the calendar date of
			// endDateTime, with minutes and seconds zeroed.
			dtc.hour = m_rulesConfig.getCAN_DayStartHour();
			dtc.minute = 0;
			dtc.second = 0;
			m_CAN_finalDayStart = new DTDateTime(dtc);
			// If endDateTime falls before the day start hour, that day has not begun yet, so the
			// final day is the one that started the day before. For example, with a day start hour
			// of 6 and an end of 03:00, the final day starts at 06:00 of the previous date.
			if (m_CAN_finalDayStart.isGreater(endDateTime))
				m_CAN_finalDayStart = m_CAN_finalDayStart.getDateOffsetByDays(-1);
			m_CAN_prevDayStart = m_CAN_finalDayStart.getDateOffsetByDays(-1);
			// The search for consecutive time off starts the configured time frame before the
			// final day start; handleCAN_FirstEvent counts from this point.
			m_CAN_consecBreakSearchStart = m_CAN_finalDayStart.getDateOffsetByMinutes(-m_rulesConfig.getCAN_MinReqConsecBreakTimeFrame());
		}
	}
	/** Sets a reference to the base spare time off data
	 */
	public void registerSpareTimeOff(CANSpareTimeOff spareTimeOff)
	{
		m_CAN_spareTimeOff = spareTimeOff;
	}
	/** Returns amount of spare daily time off
	 	@param date date in question, set to null for just a static "if no better data" return
	 */
	private int getSpareDailyTimeOff(DTDateTime date)
	{
		// With no spare time off data or no date, a full day of 24*60 = 1440 minutes is returned,
		// so the 120 minute check in checkResets always passes.
		return ((m_CAN_spareTimeOff == null) || (date == null)) ? (24*60) : m_CAN_spareTimeOff.getSpareDailyTimeOff(date);
	}
	/** Clears the current state */
	public void clear()
	{
		m_violations = new HOSViolations();
		m_totalDriveTime = 0;
		m_lastShortOnDuty = null;
		m_totalShortOnDutyTime = 0;
		m_cumulativeShortOnDutyTime = 0;
		m_totalLongOnDutyTime = 0;
		m_consecTimeOff = 0;
		// 9999 stands for "no limit yet"; calculateDriveTimeLeft replaces it with the smallest
		// remaining allowance.
		m_driveTimeLeft = 9999;
		m_excludedShortOnDutyTime = 0;
		m_adverseConditionsOn = false;
		m_adverseConditionsLocalTimestamp = null;
		m_bigDayOn = false;
		m_bigDayLocalTimestamp = null;
		m_crrBreakPeriod = null;
		m_prvBreakPeriod = null;

		m_CAN_accumWorkTime = 0;
		m_CAN_finalDayDriveTime = 0;
		m_CAN_finalDayWorkTime = 0;
		m_CAN_finalDayTotalTimeOff = 0;
		m_CAN_finalDayCurrentTimeOff = 0;
		m_CAN_firstEvent = true; //leave like this, processing will finish when the first period is processed
		m_CAN_consecBreakSearchStart = null;
		m_CAN_consecLongestTimeOff = 0;
		m_CAN_extraRestrictionOnDutyTime = 0;
		m_CAN_extraRestrictionOffDutyTime = 0;
		// This drops the spare time off reference, so registerSpareTimeOff must be called after
		// any clear(), including the one in the constructor.
		m_CAN_spareTimeOff = null;
		m_CAN_doubleDipPossible = false;
	}
	/** Sends feedback to the feedback sink, if any */
	private void sendFeedback(int type, String message)
	{
		if (m_feedbackSink != null)
			m_feedbackSink.onFeedback(type, message, true, null);
	}
	/* /////////////////////////////////////////////////////////////////
	 * Actual processing
	*/
	/** Add a new status period to the results
	@param index 0-based index of the new period being added
	@param lastDutyStatus duty status as of the previous cell
	@param periodStart date time of start of the duty cell
	@param newDutyStatus duty status in the duty cell
	@param periodEnd date time representing end of the duty cell
	@return -1 for no remark, >=0 marks an index where to reset processing, means a sleeper berth condition has fired
	*/
	public int addTime(int index, int lastDutyStatus, DTDateTime periodStart, int newDutyStatus, DTDateTime periodEnd)
	{
		int retVal = -1;
		// The span runs from periodStart to periodEnd, so minutes is negative if the period is
		// given in reverse order.
		DTTimeSpan ts = new DTTimeSpan(periodEnd, periodStart);
		int minutes = (int) ts.getTotalMinutes();
		// The first period only adds the lead-in time off; it is handled once per clear(), before
		// the period is dispatched.
		if (m_rulesCAN && m_CAN_firstEvent)
		{
			m_CAN_firstEvent = false;
			handleCAN_FirstEvent(periodEnd);
		}
		// The time of a period belongs to the status that was in force during it (lastDutyStatus);
		// newDutyStatus only tells what follows. Any status other than 0 to 3 is ignored and -1 is
		// returned.
		switch (lastDutyStatus)
		{
		case DutyStatus.OFFDUTY:
			retVal = addPeriodOffDuty(index, minutes, periodStart, newDutyStatus, periodEnd);
			break;
		case DutyStatus.SLEEPER:
			retVal = addPeriodSleeper(index, minutes, periodStart, newDutyStatus, periodEnd);
			break;
		case DutyStatus.DRIVE:
			retVal = addPeriodDrive(index, minutes, periodStart, newDutyStatus, periodEnd);
			break;
		case DutyStatus.ONDUTY:
			retVal = addPeriodOnDuty(index, minutes, periodStart, newDutyStatus, periodEnd);
			break;
		}
		return retVal;
	}
	/** Previous period was OFF Duty */
	private int addPeriodOffDuty(int index, int minutes, DTDateTime periodStart, int newDutyStatus, DTDateTime periodEnd)
	{
		m_lastDutyStatus = DutyStatus.OFFDUTY;
		incrementRuleConsecTimeOff(minutes);
		if (m_rulesCAN)
		{
			// A following work status passes true as isEndOfTimeOff, but updateCAN_TimeOff does
			// not use that flag.
			updateCAN_TimeOff(periodStart, periodEnd, DutyStatus.isWork(newDutyStatus));
			incrementCAN_extraRestrictionOffDutyTime(minutes);
		}
		// If a break status follows, the break period keeps growing; otherwise it is closed and
		// the CAN current time off blocks are reset.
		if (DutyStatus.isBreak(newDutyStatus))
			updateBreakPeriod(index, DutyStatus.OFFDUTY, minutes, periodEnd);
		else
		{
			terminateBreakPeriod(index, DutyStatus.OFFDUTY, minutes, periodEnd);
			terminateCAN_DailyTimeOff();
		}
		// Resets are checked after every period, so a small reset can fire partway through a run
		// of off duty time.
		return checkResets(periodEnd);
	}
	/** Previous period was Sleeper */
	private int addPeriodSleeper(int index, int minutes, DTDateTime periodStart, int newDutyStatus, DTDateTime periodEnd)
	{
		m_lastDutyStatus = DutyStatus.SLEEPER;
		incrementRuleConsecTimeOff(minutes);
		if (m_rulesCAN)
		{
			updateCAN_TimeOff(periodStart, periodEnd, DutyStatus.isWork(newDutyStatus));
			incrementCAN_extraRestrictionOffDutyTime(minutes);
		}
		if (DutyStatus.isBreak(newDutyStatus))
			updateBreakPeriod(index, DutyStatus.SLEEPER, minutes, periodEnd);
		else
		{
			terminateBreakPeriod(index, DutyStatus.SLEEPER, minutes, periodEnd);
			terminateCAN_DailyTimeOff();
		}
		return checkResets(periodEnd);
	}
	/** Previous period was Driving */
	private int addPeriodDrive(int index, int minutes, DTDateTime periodStart, int newDutyStatus, DTDateTime periodEnd)
	{
		m_lastDutyStatus = DutyStatus.DRIVE;
		// Any driving ends the run of consecutive time off, however short the driving is.
		terminateRuleConsecTimeOff();
		incrementTotalDriveTime(minutes);
		if (m_rulesCAN)
		{
			incrementCAN_extraRestrictionOnDutyTime(minutes);
			incrementCAN_TotalWorkTime(minutes);
			updateCAN_DailyDriveTime(periodStart, periodEnd);
			// Only the part of a period that ends after the final day start counts as final day
			// work time.
			if (periodEnd.isGreater(m_CAN_finalDayStart))
				incrementCAN_FinalDayWorkTime(periodStart, periodEnd, m_CAN_finalDayStart);
		}
		// m_endDateTime is the calculation time given to the constructor, not the period end, so
		// the long on duty window is measured back from "now".
		updateOnDuty(minutes, m_endDateTime, periodStart, periodEnd);
		if (DutyStatus.isBreak(newDutyStatus))
			startBreakPeriod(newDutyStatus, periodEnd);
		return checkResets(periodEnd);
	}
	/** Previous period was On Duty */
	private int addPeriodOnDuty(int index, int minutes, DTDateTime periodStart, int newDutyStatus, DTDateTime periodEnd)
	{
		m_lastDutyStatus = DutyStatus.ONDUTY;
		terminateRuleConsecTimeOff();
		if (m_rulesCAN)
		{
			incrementCAN_extraRestrictionOnDutyTime(minutes);
			incrementCAN_TotalWorkTime(minutes);
			if (periodEnd.isGreater(m_CAN_finalDayStart))
				incrementCAN_FinalDayWorkTime(periodStart, periodEnd, m_CAN_finalDayStart);
		}
		updateOnDuty(minutes, m_endDateTime, periodStart, periodEnd);
		if (DutyStatus.isBreak(newDutyStatus))
			startBreakPeriod(newDutyStatus, periodEnd);
		return checkResets(periodEnd);
	}
	/** Updates data on long and short on duty time, local helper method */
	private void updateOnDuty(int minutes, DTDateTime endDateTime, DTDateTime periodStart, DTDateTime periodEnd)
	{
		DTTimeSpan ts = new DTTimeSpan(endDateTime, periodEnd);
		int spanMin = (int) ts.getTotalMinutes();
		int longTimeFrame;
		boolean newWithinLongTimeFrame;
		if (m_rulesConfig.isNewLongOnDuty())
		{
			// With the new long on duty style, the window is the configured frame less one day
			// plus the minutes elapsed today. For example, with a frame of 8*24*60 and an end at
			// 14:30, the window is 7*1440 + 870 = 10950 minutes.
			longTimeFrame = m_rulesConfig.getLongOnDutyTimeFrame() - 24*60;
			//add current day minutes as well
			longTimeFrame += endDateTime.getHour()*60 + endDateTime.getMinute();
		}
		else
			longTimeFrame = m_rulesConfig.getLongOnDutyTimeFrame();
		// spanMin is how far periodEnd lies before the end time; a negative span (a period ending
		// after it) is treated as outside the window.
		if (spanMin <= longTimeFrame)
			newWithinLongTimeFrame = true;
		else //also for <0
			newWithinLongTimeFrame = false;
		if (newWithinLongTimeFrame)
		{
			//check whether the period start is within the time frame as well
			boolean lastWithinTimeFrame;
			ts = new DTTimeSpan(endDateTime, periodStart);
			if ((int) ts.getTotalMinutes() <= longTimeFrame)
				lastWithinTimeFrame = true;
			else //also for <0
				lastWithinTimeFrame = false;
			if (lastWithinTimeFrame)
				//whole period within the time frame
				incrementTotalLongOnDutyTime(minutes);
			else 
			{
				/*last part of the period is within the time frame, first part is 
					outside of the time frame, count only the part inside*/
				DTDateTime midDate = endDateTime.getDateOffsetByMinutes(-longTimeFrame);
				// Only the part of the period from (end time minus window) up to periodEnd is
				// counted. For example, with a window of 600 and a period ending 590 minutes
				// before the end time, 10 minutes are counted.
				ts = new DTTimeSpan(periodEnd, midDate);
				incrementTotalLongOnDutyTime((int) ts.getTotalMinutes());
			}
		}
		// The first on duty period after a reset fixes the start that finish() measures short on
		// duty time from.
		if (getLastShortOnDuty() == null)
			setLastShortOnDuty(periodStart);
		// The cumulative short on duty time takes in every on duty minute, while the raw total in
		// finish() is wall clock time since the first on duty start.
		incrementCumulativeShortOnDutyTime(minutes);
	}
	/** Starts a new break period, local helper method
	 	@param dutyStatus the duty status in this cell
	 	@param periodEnd end timestamp of this cell
	 */
	public void startBreakPeriod(int dutyStatus, DTDateTime periodEnd)
	{
		if (m_rulesConfig.isSbActive())
		{
			// Only the last two break periods are kept; an older previous period is dropped here.
			if (m_crrBreakPeriod != null)
			{
				m_prvBreakPeriod = m_crrBreakPeriod;
				m_crrBreakPeriod = null;
			}
			m_crrBreakPeriod = new BreakPeriod();
			// The opening entry has index -1 and zero minutes; it records the long on duty time
			// when the break starts, which the jump back in doSleeperBerthReset restores.
			m_crrBreakPeriod.addDutyStatus(-1, dutyStatus, 0, periodEnd, m_totalLongOnDutyTime);
		}
	}
	/** Updates a break period, local helper method
	@param index 0-based index of the period
	@param dutyStatus the duty status in this cell
	@param minutes minutes in this cell
	@param periodEnd end timestamp of this cell
	*/
	private void updateBreakPeriod(int index, int dutyStatus, int minutes, DTDateTime periodEnd)
	{
		if (m_rulesConfig.isSbActive())
		{
			// A break with no open period opens one without adding this cell's minutes, so the
			// first off cell after a non-break status is not counted in the period.
			if (m_crrBreakPeriod == null)
				startBreakPeriod(dutyStatus, periodEnd);
			else
				m_crrBreakPeriod.addDutyStatus(index, dutyStatus, minutes, periodEnd, m_totalLongOnDutyTime);
		}
	}
	/** Terminates a break period, local helper method
	@param index 0-based index of the period
	@param dutyStatus the duty status in this cell
	@param minutes minutes in this cell
	@param periodEnd end timestamp of this cell
	 */
	private void terminateBreakPeriod(int index, int dutyStatus, int minutes, DTDateTime periodEnd)
	{
		if (m_rulesConfig.isSbActive() && (m_crrBreakPeriod != null))
		{
			m_crrBreakPeriod.addDutyStatus(index, dutyStatus, minutes, periodEnd, m_totalLongOnDutyTime);
			// A closed break shorter than the minimal length is dropped, so it can never pair up
			// in the sleeper berth check.
			if (m_crrBreakPeriod.getDuration() < m_rulesConfig.getSbMinimalBreakPeriodLength())
				m_crrBreakPeriod = null;
		}
	}
	/** Checks whether small, big resets and sleeper berth conditions are present, local helper method
	@param periodEnd end timestamp of the last processed cell
	@return -1 for no remark, >=0 marks an index where to reset processing, means a sleeper berth condition has fired
	 */
	private int checkResets(DTDateTime periodEnd)
	{
		int retVal = -1;
		try
		{
			/* small reset */
			if (getRuleConsecTimeOff() >= m_rulesConfig.getSmallReset())
			{
				boolean doReset = true;
				if (m_rulesCAN)
				{
					//consider double dipping
					DTDateTime periodStart = periodEnd.getDateOffsetByMinutes(-m_consecTimeOff);
					// Under CAN rules the small reset only happens if at least 120 minutes of
					// spare daily time off remain on the day the time off began; otherwise the
					// time off is marked as a possible double dip.
					doReset = getSpareDailyTimeOff(periodStart) >= 120;
					m_CAN_doubleDipPossible = !doReset;
				}
				if (doReset)
				{
					clearTotalDriveTime();
					clearLastShortOnDuty();
					clearBreakPeriods();
					// A small reset turns off adverse conditions and big day but keeps their
					// timestamps, so canActivateBigDay still sees the last big day.
					clearSpecialConditions(false);
					clearCAN_TotalWorkTime();
					clearCumulativeShortOnDutyTime();
				}
				/* big reset */
				int bigResetMinutes = m_rulesConfig.getBigReset();
				// A big reset of 0 or less turns the big reset off.
				if ((bigResetMinutes > 0) && (getRuleConsecTimeOff() >= bigResetMinutes))
				{
					clearSpecialConditions(true);
					clearLongOnDutyTime();
				}
			}
			else
			/* sleeper berth conditions */
			if (!m_rulesConfig.isSbActive() || (m_crrBreakPeriod == null) || (m_prvBreakPeriod == null))
				;
			else
			{
				boolean doReset = false;
				int crrSB = m_crrBreakPeriod.getSleeperBerthTime();
				int prvSB = m_prvBreakPeriod.getSleeperBerthTime();
				int sblp = m_rulesConfig.getSbLongerSleeperPeriodLength();
				int sbsp = m_rulesConfig.getSbShorterSleeperPeriodLength();
				// One period must reach the longer sleeper length and the other the shorter one,
				// in either order, and together they must reach the total sleeper time required.
				if (((crrSB >= sblp) && (prvSB >= sbsp))
							|| ((prvSB >= sblp) && (crrSB >= sbsp)))
						doReset = (crrSB + prvSB) >= m_rulesConfig.getSbTotalSleeperTimeRequired();
				if (doReset)
				{
					int crrTot = m_crrBreakPeriod.getDuration();
					int prvTot = m_prvBreakPeriod.getDuration();
					int mbpl = m_rulesConfig.getSbMinimalBreakPeriodLength();
					// Both periods must also reach the minimal break length and together the total
					// break time required, counting all break statuses and not only sleeper time.
					if (!(crrTot >= mbpl) || !(prvTot >= mbpl)
								|| !(crrTot + prvTot >= m_rulesConfig.getSbTotalBreakTimeRequired()))
						doReset = false;
				}
				if (doReset)
					retVal = doSleeperBerthReset();
			}
		}
		catch (Exception ex)
		{
			// Any exception is logged and the method returns -1, so processing goes on without a
			// reset.
			SysLog.add(ex, ex.getMessage());
		}
		return retVal;
	}
	/** Sleeper berth reset, helper method
	@return -1 for no remark, >=0 marks an index where to reset processing
	 */
	private int doSleeperBerthReset()
	{
		int retVal = -1;
		try
		{
			if (m_rulesConfig.isSbJumpBackToFirstBreak())
			{
				// With jump back on, the caller gets the end index of the first break, so
				// processing starts again there, and long on duty time is set back to its value at
				// that break.
				retVal = m_prvBreakPeriod.getEndIndex();
				setTotalLongOnDutyTime(m_prvBreakPeriod.getEndLongOnDuty());
			}
			clearTotalDriveTime();
			clearLastShortOnDuty();
			// Both break periods are dropped, so the same pair cannot fire again.
			clearBreakPeriods();
			clearCumulativeShortOnDutyTime();
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "doSleeperBerthReset");
		}
		return retVal;
	}
	/** Calculations needed at the end of conducting a calculation as needed
	@param localEndDateTime date time of end of calculations in this current instance
	 */
	public void finish(DTDateTime localEndDateTime)
	{
		// Expiry is checked first so that calculateDriveTimeLeft uses the current adverse and big
		// day flags.
		checkWorkTimeExtExpiration(localEndDateTime);
		//calculate short on duty, consider all the time up to the end hour
		if (getLastShortOnDuty() != null)
		{
			DTTimeSpan ts = new DTTimeSpan(localEndDateTime, getLastShortOnDuty());
			// The raw short on duty time is wall clock time from the first on duty start to the
			// end time, breaks included; checkExcludeHours then works out the sleeper time to
			// subtract.
			setTotalShortOnDutyTime((int) ts.getTotalMinutes());
		}
		//calculate short on duty excluded periods (sleeper berth breaks)
		m_excludedShortOnDutyTime = 0;
		checkExcludeHours(m_prvBreakPeriod);
		checkExcludeHours(m_crrBreakPeriod);
		//CAN etc: consider the current time off
		finalizeCAN_DailyOffDuty(localEndDateTime);
		//calculate rule limitations
		calculateDriveTimeLeft();
	}
	/** CAN etc: adds the rest of the final day after the end of calculations to the final day time off
	@param endDateTime date time of end of calculations
	 */
	private void finalizeCAN_DailyOffDuty(DTDateTime endDateTime)
	{
		if (m_rulesCAN)
		{
			// The minutes from the end time up to the next day start are added as time off, so the
			// rest of the final day is counted as off duty.
			DTDateTime nextDayStart = m_CAN_finalDayStart.getDateOffsetByDays(1);
			DTTimeSpan remainingTime = new DTTimeSpan(nextDayStart, endDateTime);
			int minutes = (int) remainingTime.getTotalMinutes();
			if (minutes > 0)
				incrementCAN_FinalDayTimeOff(minutes);
		}
	}
	/** Determine expiration of special work hours
	@param localEndDateTime date time of end of calculations in this current instance
	 */
	private void checkWorkTimeExtExpiration(DTDateTime localEndDateTime)
	{
		//adverse and big day bonuses expire after 24 hours
		if (areAdverseConditionsOn() && (m_adverseConditionsLocalTimestamp != null))
			if (new DTTimeSpan(localEndDateTime, m_adverseConditionsLocalTimestamp).getTotalHours()
				> 24)
				m_adverseConditionsOn = false;
		// Each flag turns off once more than 24 hours have passed since it was declared; a flag
		// with no timestamp never expires here.
		if (isBigDayOn() && (m_bigDayLocalTimestamp != null))
			if (new DTTimeSpan(localEndDateTime, m_bigDayLocalTimestamp).getTotalHours() > 24)
				m_bigDayOn = false;
	}
	/** Checks whether the break period has at least 8 hours of sleeper time,
		and therefore excludes from daily on duty and notes the excluded time
	@param period period to check
	 */
	private void checkExcludeHours(BreakPeriod period)
	{
		if (period != null)
		{
			int sbh = period.getSleeperBerthTime();
			// Only a period with at least 8*60 = 480 sleeper minutes is excluded, and at most 600
			// minutes of it. For example, 540 sleeper minutes exclude 540 and 720 exclude 600.
			if (sbh >= 8*60)
			{
				if (sbh > 10*60)
					sbh = 10*60;
				m_excludedShortOnDutyTime += sbh;
			}
		}
	}
	/** Calculate drive time left by looking at all limitations and taking the smallest value */
	private void calculateDriveTimeLeft() {
		// Flags are cleared first, so the result reflects only this calculation.
		m_violations.clear();
		int driveTime_DriveLeft = m_rulesConfig.getMaxTotalDrive(m_adverseConditionsOn) - getTotalDriveTime();
		m_violations.setViolation(0, driveTime_DriveLeft < 0);
		int driveTime_ShortOnDutyLeft = m_rulesConfig.getMaxShortOnDuty(m_bigDayOn) - (getEffectiveShortOnDutyTime());
		// Drive time left is the smallest of all the allowances and can be negative when a limit
		// is passed.
		setRuleDriveTimeLeft(Math.min(driveTime_DriveLeft, driveTime_ShortOnDutyLeft));
		m_violations.setViolation(1, driveTime_ShortOnDutyLeft < 0);
		int driveTime_LongOnDutyLeft = m_rulesConfig.getMaxTotalLongOnDuty() - getTotalLongOnDutyTime();
		setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), driveTime_LongOnDutyLeft));
		m_violations.setViolation(2, driveTime_LongOnDutyLeft < 0);
		if (m_rulesCAN)
		{
			int CAN_driveTime_accumWorkTimeLeft = m_rulesConfig.getCANMaxAccumulatedWorkTime() - (m_CAN_accumWorkTime);
			setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), CAN_driveTime_accumWorkTimeLeft));
			m_violations.setViolation(3, CAN_driveTime_accumWorkTimeLeft < 0);
			int CAN_dailyDriveTimeLeft = m_rulesConfig.getCAN_MaxDailyDriveTime() - m_CAN_finalDayDriveTime;
			setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), CAN_dailyDriveTimeLeft));
			m_violations.setViolation(4, CAN_dailyDriveTimeLeft < 0);
			int CAN_dailyWorkTimeLeft = m_rulesConfig.getCAN_MaxDailyOnDutyTime() - m_CAN_finalDayWorkTime;
			setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), CAN_dailyWorkTimeLeft));
			m_violations.setViolation(5, CAN_dailyWorkTimeLeft < 0);
			if (m_CAN_finalDayTotalTimeOff < m_rulesConfig.getCAN_MinDailyOffDuty())
			{
				// A failed CAN condition that is not a count of minutes caps drive time left at 0
				// and does not push it below.
				setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), 0));
				m_violations.setViolation(6, true);
			}
			if (m_CAN_consecLongestTimeOff < m_rulesConfig.getCAN_MinReqConsecBreakTime())
			{
				setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), 0));
				m_violations.setViolation(7, true);
			}
			// The extra restriction applies only when both of its settings are positive, matching
			// the checks in the increment methods.
			if ((m_rulesConfig.getCAN_MinExtraCumulOffDuty() > 0)
				&& (m_rulesConfig.getCAN_MaxExtraCumulOnDuty() > 0)
				)
			{
				if (m_CAN_extraRestrictionOnDutyTime > m_rulesConfig.getCAN_MaxExtraCumulOnDuty())
				{
					setRuleDriveTimeLeft(Math.min(getRuleDriveTimeLeft(), 0));
					m_violations.setViolation(8, true);
				}
			}
		}
		// The driver is in violation only if no drive time is left, the last status processed was
		// driving, and some violation flag is set.
		if (getRuleDriveTimeLeft() <= 0 && m_lastDutyStatus == DutyStatus.DRIVE && m_violations.hasViolations())
			m_inViolation = true;
		else
			m_inViolation = false;
	}
	/*
	 * //////////////////////////////////////////////////////////////////
	 *  Extraction
	 */
	/** Returns the HOS rules being used
	@return HOS rules data
	 */
	public HOSRule getHOSRules() { return m_rulesConfig; }
	/** Returns all current violation flags
	@return see HOSViolations
	 */
	public HOSViolations getViolations() { return m_violations; }
	/** Returns maximum possible long on duty time
	@return time in minutes
	 */
	public int getMaxTotalLongOnDuty() { return m_rulesConfig.getMaxTotalLongOnDuty(); }
	/** Returns maximum drive time [adverse conditions taken into account]
	@return time in minutes
	 */
	public int getMaxTotalDrive() { return m_rulesConfig.getMaxTotalDrive(m_adverseConditionsOn); }
	/** Returns maximum short on duty time [big day taken into account]
	@return time in minutes
	 */
	public int getMaxShortOnDuty() { return m_rulesConfig.getMaxShortOnDuty(m_bigDayOn); }
	/** Returns drive time done in the current truck cycle
	@return time in minutes
	 */
	public int getTotalDriveTime() { return m_totalDriveTime; }
	/** Returns the start of the first on duty period since the last reset
	@return date time or null
	 */
	private DTDateTime getLastShortOnDuty() { return m_lastShortOnDuty; }
	/** Sets the start of the first on duty period since the last reset
	@param value date time, copied
	 */
	private void setLastShortOnDuty(DTDateTime value) { m_lastShortOnDuty = new DTDateTime(value.getTime()); }
	/** Returns short on duty time accumulated on the truck cycle, excluded periods are included also
	@return raw total in minutes
	 */
	public int getRawShortOnDutyTime() { return m_totalShortOnDutyTime; }
	/** Returns short on duty time accumulated on the truck cycle, excluded periods are not included;
	this is the on duty time that applies to the short on duty ruleset.
	@return effective total in minutes
	 */
	public int getEffectiveShortOnDutyTime()
	{
		// The cumulative mode counts only on duty minutes added since the last reset; the other
		// mode uses wall clock time less the excluded sleeper time.
		return m_rulesConfig.isShortOnDutyCumulative()
			? m_cumulativeShortOnDutyTime
			: m_totalShortOnDutyTime - m_excludedShortOnDutyTime;
	}
	/** Sets short on duty accumulation
	@param value time in minutes
	 */
	private void setTotalShortOnDutyTime(int value) { m_totalShortOnDutyTime = value; }
	/** Returns total on duty time (drive + on duty but not driving) accumulated on the current truck cycle
	@return time in minutes
	 */
	public int getTotalLongOnDutyTime() { return m_totalLongOnDutyTime; }
	/** Sets long on duty accumulation, for support of jumps in Sleeper Berth
	@param value time in minutes
	 */
	public void setTotalLongOnDutyTime(int value) { m_totalLongOnDutyTime = value; }
	/** Returns consecutive time off
	@return time in minutes
	 */
	public int getRuleConsecTimeOff() { return m_consecTimeOff; }
	/** Returns drive time left until the end of available time as per all rulesets
	@return time in minutes
	 */
	public int getRuleDriveTimeLeft() { return m_driveTimeLeft; }
	/** Sets drive time left until the end of available time
	@param value time in minutes
	 */
	private void setRuleDriveTimeLeft(int value) { m_driveTimeLeft = value; }
	/* /////////////////////////////////////////////////////////////
	 * Duty status periods processing, internal
	 */
	/** Increments total drive time in minutes set
	@param value time in minutes to be added
	 */
	private void incrementTotalDriveTime(int value) { m_totalDriveTime += value; }
	/** Adds value to total on duty time (drive + on duty but not driving) accumulated on the truck cycle
		@param value time in minutes
	 */
	private void incrementTotalLongOnDutyTime(int value) { m_totalLongOnDutyTime += value; }
	/** Increments cumulative short on duty time in minutes set with a specified value
	@param value time in minutes to be added
	 */
	private void incrementCumulativeShortOnDutyTime(int value) { m_cumulativeShortOnDutyTime += value; }
	/** Increments consecutive time off by a specified value, trims values below zero
	@param value time in minutes to be added
	 */
	private void incrementRuleConsecTimeOff(int value)
	{
		m_consecTimeOff += value;
		// The total is kept at 0 or more, so a negative period cannot make it negative.
		if (m_consecTimeOff < 0)
			m_consecTimeOff = 0;
		// Under CAN rules the longest run seen is kept across all periods; it is only cleared by
		// clear().
		if (m_rulesCAN && (m_consecTimeOff > m_CAN_consecLongestTimeOff))
			m_CAN_consecLongestTimeOff = m_consecTimeOff;
	}
	/** Resets any accumulated consecutive time off */
	private void terminateRuleConsecTimeOff() { m_consecTimeOff = 0; }
	/** Clears total drive time accumulation, clean initial state for the current and future use */
	private void clearTotalDriveTime() { m_totalDriveTime = 0; }
	/** Clears last short on duty item, clean initial state for the current and future use */
	private void clearLastShortOnDuty() { m_lastShortOnDuty = null; }
	/** Clears long on duty time accumulation, clean initial state for the current and future use */
	private void clearLongOnDutyTime() { m_totalLongOnDutyTime = 0; }
	/** Clears cumulative short on duty accumulation, clean initial state for the current and future use */
	private void clearCumulativeShortOnDutyTime() { m_cumulativeShortOnDutyTime = 0; }
	/** Clears break periods used for sleeper berth condition, clean initial state for the current and future use */
	private void clearBreakPeriods()
	{
		m_crrBreakPeriod = null;
		m_prvBreakPeriod = null;
	}
	/** Clears the special conditions, and optionally their timestamps
	@param bigReset true if the timestamps are to be cleared
	 */
	private void clearSpecialConditions(boolean bigReset)
	{
		m_adverseConditionsOn = false;
		m_bigDayOn = false;
		if (bigReset)
		{
			m_adverseConditionsLocalTimestamp = null;
			m_bigDayLocalTimestamp = null;
		}
	}
	/** Returns the excluded short on duty time
	@return time in minutes
	*/
	public int getExcludedShortOnDutyTime() { return m_excludedShortOnDutyTime; }
	/** Is the driver in a violation state
	@return true if is a violation of the HOS rules, false otherwise
	*/
	public boolean isInViolation() { return m_inViolation; }
	/* /////////////////////////////////////////////////////////////
	 * Management of special properties
	*/
	/** Returns whether the driver has declared adverse conditions in this day
	@return true if driver has declared adverse conditions in this day, false otherwise
	*/
	public boolean areAdverseConditionsOn() { return m_adverseConditionsOn; }
	/** Activates adverse conditions from the point in local time
	@param localTimestamp date time of the timestamp
	*/
	public void activateAdverseConditions(DTDateTime localTimestamp)
	{
		if (localTimestamp != null)
		{
			m_adverseConditionsOn = true;
			m_adverseConditionsLocalTimestamp = new DTDateTime(localTimestamp);
		}
	}
	/** Returns whether the driver has declared "Big day"
	@return true if driver has declared "Big day", false otherwise
	*/
	public boolean isBigDayOn() { return m_bigDayOn; }
	/** Activates "Big day" from the point in local time, if allowed
	@param localTimestamp date time of the timestamp
	*/
	public void activateBigDay(DTDateTime localTimestamp)
	{
		if (canActivateBigDay(localTimestamp))
		{
			m_bigDayOn = true;
			m_bigDayLocalTimestamp = new DTDateTime(localTimestamp);
		}
	}
	/** Returns whether the driver is allowed to activate big day for the prospective date
	@param localTimestamp prospective date time of the timestamp
	@return true if driver can activate Big day prospectively, false otherwise
	*/
	public boolean canActivateBigDay(DTDateTime localTimestamp)
	{
		boolean ret = false;
		if (localTimestamp != null)
		{
			if (m_bigDayLocalTimestamp == null)
				ret = true;
			else
			{
				// Big day is refused if the last one was on or after the date's day start less the
				// configured previous days value, which is used here as minutes.
				DTDateTime dtForbiddenPeriodStart = localTimestamp.getDayStart().getDateOffsetByMinutes(-m_rulesConfig.getBigDayPrevDays());
				if (m_bigDayLocalTimestamp.isLess(dtForbiddenPeriodStart))
					ret = true;
			}
		}
		return ret;
	}
	/** For diagnostics needs only
	@return local time value
	*/
	public DTDateTime getLastBigDay() { return m_bigDayLocalTimestamp; }
	/** Handles processing of the first event: counts the time from the consecutive break search start
			up to the end of the first period as consecutive time off
	@param periodEnd end date time of the first period
	 */
	private void handleCAN_FirstEvent(DTDateTime periodEnd)
	{
		if (m_rulesCAN)
		{
			// A first period that ends before the search start adds nothing.
			if (periodEnd.isGreaterEq(m_CAN_consecBreakSearchStart))
			{
				// The time from the search start to the end of the first period counts as time
				// off, whatever the status of that first period is.
				DTTimeSpan ts = new DTTimeSpan(periodEnd, m_CAN_consecBreakSearchStart);
				int minutes = (int) ts.getTotalMinutes();
				incrementRuleConsecTimeOff(minutes);
			}
		}
	}
	/*
	 * //////////////////////////////////////////////////////////////////
	 *  Rules Canada management after this point
	 */
	/** CAN only: Total work time that counts toward the current shift maxima
	@return time in minutes
	*/
	public int getCAN_TotalWorkTime()
	{
		return m_CAN_accumWorkTime;
	}
	/** CAN only: Adds to total work time value
	@param value time in minutes to be added
	*/
	private void incrementCAN_TotalWorkTime(int value)
	{
		m_CAN_accumWorkTime += value;
	}
	/** CAN only: Clears total work time accumulation, clean initial state for the current and future use */
	private void clearCAN_TotalWorkTime()
	{
		m_CAN_accumWorkTime = 0;
	}
	/** CAN only: drive time in the final day
	@return time in minutes
	*/
	public int getCAN_FinalDayDriveTime()
	{
		return m_CAN_finalDayDriveTime;
	}
	/** CAN only: deferral activation, currently has no effect
	@param timestamp date time of the instant
	*/
	public void activateCAN_Deferral(DTDateTime timestamp)
	{
	}
	/** CAN only: splits the drive time of the period between the final day and the previous day
	@param periodStart start date time of the period being added
	@param periodEnd end date time of the period being added
	*/
	private void updateCAN_DailyDriveTime(DTDateTime periodStart, DTDateTime periodEnd)
	{
		if (periodEnd.isGreater(m_CAN_prevDayStart))
		{
			if (periodEnd.isGreater(m_CAN_finalDayStart))
			{
				int allMinutes = (int) new DTTimeSpan(periodEnd, periodStart).getTotalMinutes();
				// Drive time in the final day is counted there; any rest of the period is added to
				// the previous day, including time from before the previous day start.
				int finalDayMinutes = DTUtils.extractDailyMinutes(periodStart, periodEnd, m_CAN_finalDayStart);
				m_CAN_finalDayDriveTime += finalDayMinutes;
				if (allMinutes > finalDayMinutes)
					m_CAN_prevDayTotalDriveTime += allMinutes - finalDayMinutes;
			}
			else
				m_CAN_prevDayTotalDriveTime += DTUtils.extractDailyMinutes(periodStart, periodEnd, m_CAN_prevDayStart);
		}
	}
	/** CAN only: work time in the final day
	@return time in minutes
	*/
	public int getCAN_FinalDayWorkTime()
	{
		return m_CAN_finalDayWorkTime;
	}
	/** CAN only: Adds the minutes of the period that fall within the day starting at dayStart
		@param periodStart period start to be processed
		@param periodEnd period end to be processed
		@param dayStart current day start
	*/
	private void incrementCAN_FinalDayWorkTime(DTDateTime periodStart, DTDateTime periodEnd, DTDateTime dayStart)
	{
		m_CAN_finalDayWorkTime += DTUtils.extractDailyMinutes(periodStart, periodEnd, dayStart);
	}
	/** CAN only: clears current time off in this day, in case of state change */
	private void terminateCAN_DailyTimeOff()
	{
		// Time off stops being counted toward a block once a work status ends the run of time off.
		if (m_rulesCAN)
			m_CAN_finalDayCurrentTimeOff = m_CAN_prevDayCurrentTimeOff = 0;
	}
	/** CAN, helper method: adds off duty minutes to the final day time off
	@param minutes duration of off duty period
	*/
	private void incrementCAN_FinalDayTimeOff(int minutes)
	{
		//counts toward the total only once the current block reaches the minimum block size
		m_CAN_finalDayCurrentTimeOff += minutes;
		// Only the minutes from the point the block reaches the minimum block size are added;
		// those before it are not. For example, with a block size of 120, blocks of 90 and then 60
		// minutes add 0 and then 60.
		if (m_CAN_finalDayCurrentTimeOff >= m_rulesConfig.getCAN_MinOffDutyBlockSize())
			m_CAN_finalDayTotalTimeOff += minutes;
	}
	/** CAN, helper method: adds the final day part of an off duty period to the final day time off
	@param periodStart period start to be processed
	@param periodEnd period end to be processed
	@param isEndOfTimeOff true if a working status follows the last-in-sequence off duty status
	*/
	private void updateCAN_TimeOff(DTDateTime periodStart, DTDateTime periodEnd, boolean isEndOfTimeOff)
	{
		// Off duty time that ends before the final day start does not count toward the final day.
		if (periodEnd.isGreater(m_CAN_finalDayStart))
		{
			int finalDayMinutes = DTUtils.extractDailyMinutes(periodStart, periodEnd, m_CAN_finalDayStart);
			incrementCAN_FinalDayTimeOff(finalDayMinutes);
		}
	}
	/** CAN only: updates the extra restriction accumulation if an off duty period is registered
	@param minutes duration of off duty period
	*/
	private void incrementCAN_extraRestrictionOffDutyTime(int minutes)
	{
		if ((m_rulesConfig.getCAN_MinExtraCumulOffDuty() > 0)
			&& (m_rulesConfig.getCAN_MaxExtraCumulOnDuty() > 0)
			)
		{
			m_CAN_extraRestrictionOffDutyTime += minutes;
			// Once enough off duty time has built up, the on duty accumulation is cleared; the off
			// duty count keeps growing until a work period restarts it.
			if (m_CAN_extraRestrictionOffDutyTime >= m_rulesConfig.getCAN_MinExtraCumulOffDuty())
				//enough time off, clear the on duty accumulation
				m_CAN_extraRestrictionOnDutyTime = 0;
		}
	}
	/** CAN only: updates the extra restriction accumulation if an on- or driving-duty period is registered
	@param minutes duration of on duty period
	*/
	private void incrementCAN_extraRestrictionOnDutyTime(int minutes)
	{
		if ((m_rulesConfig.getCAN_MinExtraCumulOffDuty() > 0)
			&& (m_rulesConfig.getCAN_MaxExtraCumulOnDuty() > 0)
			)
		{
			//accrue on duty time, restart off duty accumulation
			m_CAN_extraRestrictionOnDutyTime += minutes;
			// Any work period restarts the off duty count, so the off duty time that clears the on
			// duty accumulation has to be consecutive.
			m_CAN_extraRestrictionOffDutyTime = 0;
		}
	}
	/*
	 * //////////////////////////////////////////////////////////////////
	 *  Diagnostics
	 * /////////////////////////////////////////////////////////////// */
	/** For diagnostics purposes, this is a one-line version */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("tdt=");
		sb.append(m_totalDriveTime);
		sb.append(";sod=");
		sb.append(m_totalShortOnDutyTime);
		sb.append(";lod=");
		sb.append(m_totalLongOnDutyTime);
		sb.append(";cto=");
		sb.append(m_consecTimeOff);
		sb.append(";dtl=");
		sb.append(m_driveTimeLeft);
		sb.append(";ext=");
		sb.append(m_excludedShortOnDutyTime);
		sb.append(";csd=");
		sb.append(m_cumulativeShortOnDutyTime);
		if (m_rulesCAN)
		{
			sb.append(";twt=");
			sb.append(m_CAN_accumWorkTime);
			sb.append(";ddt=");
			sb.append(m_CAN_finalDayDriveTime);
			sb.append(";dwt=");
			sb.append(m_CAN_finalDayWorkTime);
		}
		return sb.toString();
	}
	/**
	 * Helper method: formats minutes with string minutes
	 * @param minutes the minutes
	 * @return the string
	 */
	private String diagMinutes(int minutes)
	{
		return minutes + " min  (" + StrUtils.minutesToPretty(minutes, false) + ")  ["
				+ StrUtils.minutesToPretty(minutes, true) + "]";
	}
	/** For diagnostics purposes, this is a multi-string version */
	public Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("HOS at: " + m_endDateTime.toUniversalString());
		ret.addElement("Rules: " + getHOSRules().getRuleId()
				+ " (" + getHOSRules().getRuleAbbreviation() + ", " + getHOSRules().getRuleName() +  ")");
		ret.addElement("In violation: " + isInViolation());
		ret.addElement("Drive time left: " + diagMinutes(m_driveTimeLeft));
		ret.addElement("Accum. drive time: " + diagMinutes(m_totalDriveTime));
		ret.addElement("Short on duty time: " + diagMinutes(m_totalShortOnDutyTime));
		ret.addElement("Excl. short on duty: " + diagMinutes(m_excludedShortOnDutyTime));
		ret.addElement("Cumul. short on duty: " + diagMinutes(m_cumulativeShortOnDutyTime));
		ret.addElement("Effective short on duty: " + diagMinutes(getEffectiveShortOnDutyTime()));
		ret.addElement("Accum. long on duty: " + diagMinutes(m_totalLongOnDutyTime));
		ret.addElement("Consec. time OFF: " + diagMinutes(m_consecTimeOff));
		ret.addElement("Adv. conditions: " + areAdverseConditionsOn());
		ret.addElement("Big day: " + isBigDayOn());
		if (m_rulesCAN)
		{
			ret.addElement("CAN Final Day start: " + m_CAN_finalDayStart.toUniversalString());
			ret.addElement("CAN Final Day drive time: " + diagMinutes(m_CAN_finalDayDriveTime));
			ret.addElement("CAN Final Day work time: " + diagMinutes(m_CAN_finalDayWorkTime));
			ret.addElement("CAN Final Day time OFF: " + diagMinutes(m_CAN_finalDayTotalTimeOff));
			ret.addElement("CAN Final Day current time OFF: " + diagMinutes(m_CAN_finalDayCurrentTimeOff));
			ret.addElement("CAN Prev Day drive time: " + diagMinutes(m_CAN_prevDayTotalDriveTime));
			ret.addElement("CAN Prev Day current time OFF: " + diagMinutes(m_CAN_prevDayCurrentTimeOff));
			ret.addElement("CAN Accum. work time: " + diagMinutes(m_CAN_accumWorkTime));
			ret.addElement("CAN Consec. longest time OFF: " + diagMinutes(m_CAN_consecLongestTimeOff));
			ret.addElement("CAN Extra restr. time ON: " + diagMinutes(m_CAN_extraRestrictionOnDutyTime));
			ret.addElement("CAN Extra restr. time OFF: " + diagMinutes(m_CAN_extraRestrictionOffDutyTime));
			if (m_CAN_spareTimeOff != null)
				ret.addElement("CAN Spare time off: " + m_CAN_spareTimeOff.toString());
			if (m_CAN_doubleDipPossible)
				ret.addElement("CAN Double dip possible");
		}
		return ret;
	}
}

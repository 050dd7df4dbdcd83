package com.BRADALOR.HOS.Rules;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.MEvents.MEvWorkTimeExt;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.TPMobileApp;

//java based calculator for US/CAN rules
public class HOSCalc
{
	//guards against a calculation being started while another one runs
	private boolean m_isCalculating = false;

	private iFeedbackSink m_feedbackSink = null;

	private boolean m_rulesUS = true;
	private boolean m_rulesCAN = !m_rulesUS;

	private HOSRule m_rulesConfig = null;

	@SuppressWarnings("unused")
	private HOSCalc()
	{ //never called, see ctor below
	}

	public HOSCalc(HOSRule rulesConfig, iFeedbackSink feedbackSink)
	{
		m_rulesConfig = rulesConfig;
		m_feedbackSink = feedbackSink;

		// Calc id 0 selects US rules, any other value Canadian rules.
		m_rulesUS = m_rulesConfig.getCalcId() == 0;
		m_rulesCAN = !m_rulesUS;
	}

	private void sendFeedback(int type, String message)
	{
		if( m_feedbackSink != null )
		{
			m_feedbackSink.onFeedback( type, message, true, null );
		}
	}

	//finalDateTime must be in universal time, here set local
	//returns null if a calculation is already running
	public HOSRulesResults calculate(
			EventsLog log, DTDateTime finalDateTime, int dstOffset)
	{
		HOSRulesResults results;

		if( m_isCalculating )
		{
			results = null;
		}
		else
		{
			//always set dst, we need it for subsequent access
			m_rulesConfig.setDstOffset(dstOffset);

			DTDateTime localEndDateTime =
					DTUtils.toLocal(finalDateTime,
							m_rulesConfig.getDstOffset() );
			// Rounded so event timestamps compared against it line up on whole minutes.
			localEndDateTime.roundSecondsToFullMinutes();

			m_isCalculating = true; //calculation operation started

			results = null; //initial ret value
			try
			{
				results = new HOSRulesResults(m_rulesConfig, localEndDateTime,
					m_feedbackSink);

				sendFeedback(4,
						(m_rulesCAN) ?
							TPMobileApp.getContext().getString(R.string.hos_rule_calc_canada_calc_start) :
							TPMobileApp.getContext().getString(R.string.hos_rule_calc_us_calc_start));

				//if no events, use default values from HOSRulesResults
				if( log.getCount() > 0 )
				{
					//can spare off time is to be scanned FIRST
					//in a separate routine, ONLY for canada rules
					if( m_rulesCAN )
					{
						CANSpareTimeOff spareTimeOff =
								preScanCAN_SpareTimeOff(log,
										localEndDateTime);

						results.registerSpareTimeOff(
								spareTimeOff);
					}

					int lastDutyStatus = 0;

					DTDateTime localLastDate = DTUtils.toLocal(
							new DTDateTime(log.getStartDate()),
								m_rulesConfig.getDstOffset());
					localLastDate.roundSecondsToFullMinutes();
					//the first day always starts at 00:00
					DTComponents dtc = localLastDate.getComponents();
					dtc.hour = 0;
					dtc.minute = 0;
					dtc.second = 0;
					localLastDate.setFromComponents(dtc);

					results.startBreakPeriod(0 /*index*/, localLastDate);

					//index may jump back on restart, so do NOT use for-each
					int index = 0;
					// addTime may return a restart index, moving index back to reprocess events.
					while( index < log.getCount() )
					{
						boolean pastEndTime = true; //not same as break, sic!
						MobileEvent evt = log.elementAt(index);

						DTDateTime localEvtTimestamp =
								DTUtils.toLocal(evt.getTimestamp(),
									m_rulesConfig.getDstOffset() );
						localEvtTimestamp.roundSecondsToFullMinutes();

						if( localEvtTimestamp.isLessEq(localEndDateTime) )
						{
							pastEndTime = false;
							switch (evt.getEventType())
							{
							case MobileEventType.DutyStatus: //duty status
								MEvDutyStatus dutyStatus = (MEvDutyStatus)evt;

								int newDutyStatus = dutyStatus.getDutyStatus();
								// Repeated identical statuses are skipped, so time accumulates
								// from the first of a run.
								if( newDutyStatus != lastDutyStatus)
								{
									DTDateTime newDate = new DTDateTime(
											localEvtTimestamp);

									//inform about adding time STARTING
									//from (lastDutyStatus, localLastDate)
									int restartIndex = results.addTime(index,
											lastDutyStatus,
											localLastDate,
											newDutyStatus,
											newDate);
									localLastDate = newDate;
									lastDutyStatus = newDutyStatus;

									// On restart the state is reloaded from the event at
									// restartIndex; that event must be a duty status or the cast
									// fails.
									if( restartIndex >= 0 )
									{
										//set for jump back
										index = restartIndex;
										MobileEvent evt2 = log.elementAt(index);
										//these overwrite from above
										lastDutyStatus = ((MEvDutyStatus)evt2).getDutyStatus();
										// Unlike the later restart path this timestamp is not
										// rounded to full minutes.
										localLastDate = DTUtils.toLocal(
												evt2.getTimestamp(),
												m_rulesConfig.getDstOffset() );
									}
								}
								break;
							case MobileEventType.WorkTimeExt: //work time conditions
								MEvWorkTimeExt cevt = (MEvWorkTimeExt)evt;

								if( m_rulesUS) //US parse
								{
									switch( cevt.getType() )
									{
									case 0: //adverse conditions
										results.activateAdverseConditions(
												localEvtTimestamp);
										break;
									case 1: //big day
										results.activateBigDay(localEvtTimestamp);
										break;
									default:
										break;
									}
								}
								else //CAN
								{
									// Any work time event under Canadian rules activates deferral
									// regardless of its type.
									results.activateCAN_Deferral(
											localEvtTimestamp);
								}
								break;
							default:
								break;
							}
						}

						index++;

						// Continue scanning until an event is past the end time or the log is
						// exhausted; then close off up to the end.
						if( !pastEndTime && index < log.getCount() )
						{
							continue;
						}

						//finish calculation using LAST duty status
						int restartIndex = results.addTime(index,
								lastDutyStatus,
								localLastDate,
								lastDutyStatus,
								localEndDateTime);

						// No restart means the calculation is complete; otherwise the loop resumes
						// from restartIndex.
						if( restartIndex < 0 )
						{
							break;
						}

						//set to jump back, see loop above
						index = restartIndex;
						MobileEvent evt2 = log.elementAt(index);
						//these overwrite from above
						lastDutyStatus = ((MEvDutyStatus)evt2).getDutyStatus();
						localLastDate = DTUtils.toLocal(
								evt2.getTimestamp(),
								m_rulesConfig.getDstOffset() );
						localLastDate.roundSecondsToFullMinutes();
					}
				}

				//finally, complete the calculations
				results.finish(localEndDateTime);

				sendFeedback(4,
						TPMobileApp.getContext().getString(R.string.hos_rule_calc_end));
			}
			catch (Exception e)
			{
				// Exceptions are reported and logged, and results returned may be partial or null
				// if construction failed.
				sendFeedback(3,
						TPMobileApp.getContext().getString(R.string.hos_rule_calc_exc,
								e.getMessage()));
				SysLog.add(e, "HOS calculate");
			}
			finally
			{
				//ensure unlock
				m_isCalculating = false; //calculation operation over
			}
		}

		return results;
	}

	//collects the qualifying daily off duty time (breaks) for canadian rules
	private CANSpareTimeOff preScanCAN_SpareTimeOff(
			EventsLog log, DTDateTime localEndDateTime)
	{
		DTDateTime localLastTimeOffStart = DTUtils.toLocal(
				log.getStartDate(), m_rulesConfig.getDstOffset()).getDayStart();
		// Starts off-duty a day before the log so time off leading into the first day counts.
		localLastTimeOffStart = localLastTimeOffStart.getPreviousDay();
		DTDateTime localLastDSTimestamp = localLastTimeOffStart;

		boolean lastDSWasTimeOff = true; //time before the log counts as off

		CANSpareTimeOff ret = new CANSpareTimeOff(
				m_rulesConfig.getCAN_MinOffDutyBlockSize(),
				m_rulesConfig.getSmallReset(),
				DTUtils.toLocal(log.getStartDate().getPreviousDay(),
						m_rulesConfig.getDstOffset()),
				localEndDateTime);

		for( int index=0; index<log.getCount(); index++ )
		{
			MobileEvent evt = log.elementAt(index);
			DTDateTime localEvtTimestamp =
					DTUtils.toLocal(evt.getTimestamp(),
						m_rulesConfig.getDstOffset());

			if( !localEvtTimestamp.isLessEq(localEndDateTime) )
			{
				break;
			}

			switch (evt.getEventType())
			{
			case MobileEventType.DutyStatus: //duty status
				localLastDSTimestamp = localEvtTimestamp;
				MEvDutyStatus ds = (MEvDutyStatus)evt;

				// Only transitions between break and non-break matter; consecutive break statuses
				// keep the earliest start.
				if( DutyStatus.isBreak(ds.getDutyStatus()) )
				{
					if( !lastDSWasTimeOff )
					{
						// Assigned on the line above, so this is the current break event's
						// timestamp.
						localLastTimeOffStart = localLastDSTimestamp;
						lastDSWasTimeOff = true;
					}
				}
				else
				{
					if( lastDSWasTimeOff )
					{
						//state transitioning from "off" to "on"
						ret.addTimeOff(
								localLastTimeOffStart,
								localLastDSTimestamp);
						lastDSWasTimeOff = false;
					}
				}
				break;
			default:
				break;
			}
		}

		// The open interval is extended through the end of the following day so later days get
		// their spare time.
		if( lastDSWasTimeOff )
		{
			//has been "off" so extend up to the end of the next day
			ret.addTimeOff(
					localLastTimeOffStart,
					localEndDateTime.getNextDay().getDayEnd());
		}
		else
		{
			//has been "on" so count from the end of the log on
			ret.addTimeOff(
					localEndDateTime,
					localEndDateTime.getNextDay().getDayEnd());
		}

		sendFeedback(1, ret.toString());

		return ret;
	}
}

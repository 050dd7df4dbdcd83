/*
 * Builds one day's summary from an event log: which tractors and trailers were inspected, the
 * manifest and route numbers, and the distance driven from odometer readings. calculate resets all
 * fields, walks events from the start of the previous day to a few minutes past the summary date,
 * and passes each event by type to a handler that updates the shared fields. It then folds in the
 * final odometer and the distance fixes. The getters only read those fields, so they reflect the
 * last calculate call.
 */
package com.BRADALOR.HOS;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDistanceFix;
import com.BRADALOR.Common.MEvents.MEvLogin;
import com.BRADALOR.Common.MEvents.MEvManifest;
import com.BRADALOR.Common.MEvents.MEvOdometer;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTComponents;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

public class DaySummary {

	private DTDateTime m_summaryDate;
	/**
	 * Holds tractor addresses rather than names; DaySummaryVehicles turns them into fleet names
	 * when printed, while m_trailers holds trailer names directly.
	 */
	DaySummaryVehicles m_tractors;
	DaySummaryVehicles m_trailers;
	private String m_manifest;
	private String m_routeNo;
	/**
	 * Sum of accepted odometer increments; m_lastOdom is the baseline reading, where 0 means no
	 * baseline yet.
	 */
	private int m_distance;
	private int m_lastOdom;
	/**
	 * m_distanceFixSet replaces the computed distance when nonzero; m_distanceFixAdd is added to
	 * it otherwise.
	 */
	private int m_distanceFixSet;
	private int m_distanceFixAdd;
	
	/**
	 * Read from app resources when the class loads, so the app context must already exist at first
	 * use.
	 */
	static final private String NONE = 
			TPMobileApp.getContext().getString(R.string.hos_daily_summary_none);

	// Minutes from the next day. For example, if this value is 10, 
	//   than summary parsing will be counted until the next day 00:10,
	//   if log ends Jan/7 23:15, than logins for Jan/7 will be counted 
	//   until Jan/8 00:10
	private int m_nextDayMinutes = 10;
	
	public void calculate(
		EventsLog log,
		DTDateTime summaryDate, 
		int finalOdometer) 
	{
		m_summaryDate = summaryDate;
		// Must run before parsing because it recreates both vehicle lists and zeroes the odometer
		// baseline left by an earlier call.
		calcPrepare();
		try {
			SysLog.assertNotNull(log, "calculate", "log");
			SysLog.assertNotNull(m_tractors, "calculate", "m_tractors");
			SysLog.assertNotNull(m_trailers, "calculate", "m_trailers");
			parseEvents(summaryDate, log);
			calcFinalize(summaryDate, finalOdometer);
		} catch (Exception ex) {
			SysLog.add(ex, "DaySummary calculate");
		}
	}

	/**
	 * Starts at 00:00:00 of the day before summaryDate so that earlier inspections and odometer
	 * readings can set up state. A negative insert position means nothing is parsed.
	 */
	private void parseEvents(DTDateTime summaryDate, EventsLog log) {
		// Summary date the previous day and start of day
		DTComponents dtc = new DTComponents(summaryDate.getPreviousDay().getComponents());
		dtc.hour = 0;
		dtc.minute = 0;
		dtc.second = 0;
		DTDateTime dtStart = new DTDateTime(dtc);
		// Go through events
		int startIdx = log.findInsertPos(dtStart);
		if (startIdx < 0) 
			return;

		for (int k = startIdx; k < log.getCount(); k++) {
			MobileEvent evt = log.elementAt(k);
			DTDateTime evtDate = TPMGlobals.toLocal(evt.getTimestamp());
			// With the default of 10 minutes, a later-dated event at 00:07 is still processed, but
			// one at 00:11 or 01:05 ends the loop and skips all remaining events.
			if (evtDate.isGreaterDate(summaryDate)) {
				// Continue if it is the next day but within break time. 
				boolean isNextDay = false;
				if (evtDate.getHour() > 0) isNextDay = true;
				if (evtDate.getMinute() > getNextDayMinutes()) isNextDay = true;
				if (isNextDay) 
					return;
			}
			
			if (evt.getEventType() == MobileEventType.Remark) {
				MEvRemark remEvt = (MEvRemark)evt;
				if (remEvt.getRemType() == MEvRemark.RMT_PRE_INSPECTION)
					addPreInspectionEvent(summaryDate, evtDate, remEvt);
				else if (remEvt.getRemType() == MEvRemark.RMT_POST_INSPECTION)
					addPostInspectionEvent(summaryDate, evtDate, remEvt);
			}
			else if (evt.getEventType() == MobileEventType.Odometer) {
				addOdometerEvent(
					summaryDate, 
					evtDate, 
					(MEvOdometer)evt);
			}
			else if (evt.getEventType() == MobileEventType.Manifest) {
				addManifestEvent(summaryDate, evtDate, (MEvManifest) evt);
			}
			else if (evt.getEventType() == MobileEventType.Login) {
				// A login only clears the odometer baseline, so the next reading starts a new
				// chain instead of adding a gap across logins.
				addLoginEvent(summaryDate, evtDate, (MEvLogin) evt);
			}
			else if (evt.getEventType() == MobileEventType.DistanceFix) {
				addDistanceFixEvent(summaryDate, evtDate, (MEvDistanceFix) evt);
			}
				
		}
	}

	private void calcPrepare() {
		m_manifest = "";
		m_routeNo = "";	
		m_distance = 0;
		m_lastOdom = 0;
		m_distanceFixAdd = 0;		
		m_distanceFixSet = 0;
		
		try {
			m_tractors = new DaySummaryVehicles(true);
			m_trailers = new DaySummaryVehicles(false);
		} catch (Exception ex) {
			SysLog.add(ex, "calcPrepare");			
		}
	}
	
	private void calcFinalize(
		DTDateTime summaryDate, 
		int finalOdometer) 
	{
		// The live final odometer is applied only when the summary is for today's local date.
		if (summaryDate.isSameDate(TPMGlobals.toLocal(new DTDateTime())))
			addOdometer(finalOdometer);
		
		// Example: computed 120 with add fixes of 5 and -3 gives 122; any nonzero set fix, say
		// 150, gives 150 and the add fixes are ignored.
		if (m_distanceFixSet != 0)
			m_distance = m_distanceFixSet;
		else if (m_distanceFixAdd != 0)
			m_distance += m_distanceFixAdd;
		
	}

	/**
	 * An empty tractor address marks a trailer inspection keyed by trailer name, and add ignores
	 * an empty name. There is no date check, so pre-inspections from the previous day also list
	 * the vehicle.
	 */
	private void addPreInspectionEvent(
		DTDateTime summaryDate, 
		DTDateTime thisDate,
		MEvRemark evt) 
	{
		try {
			String addr = evt.getTractorBdAddr();
			String name = "";
			Trailer trailer = evt.getTrailer();
			if (trailer != null)
				name = trailer.getName();
			if (StrUtils.isEmpty(addr))
				m_trailers.add(name);
			else
				m_tractors.add(addr);
		} catch (Exception ex) {
			SysLog.add(ex, "addPreInspectionEvent1");
		}
	}
	
	private void addPostInspectionEvent(
		DTDateTime summaryDate,
		DTDateTime thisDate,
		MEvRemark evt) 
	{
		try {
			String addr = evt.getTractorBdAddr();
			String name = "";
			Trailer trailer = evt.getTrailer();
			if (trailer != null)
				name = trailer.getName();
			
			// Empty addr means a trailer event; a post-inspection before
			// the summary date removes the vehicle from the summary list
			if (thisDate.isLessDate(summaryDate)) {
				if (StrUtils.isEmpty(addr))
					m_trailers.remove(name);
				else 
					m_tractors.remove(addr);
			} else {
				// A post-inspection on or after the summary date lists the vehicle just as a
				// pre-inspection does.
				if (StrUtils.isEmpty(addr))
					m_trailers.add(name);
				else 
					m_tractors.add(addr);
			}

		} catch (Exception ex) {
			SysLog.add(ex, "addPostInspectionEvent");
		}
	}

	/**
	 * Example: an empty text becomes "A", and a following "B" gives "A, B".
	 */
	private void setOrAppend(boolean isManifest, String newToken) {
		String text = isManifest ? m_manifest : m_routeNo;
		if (StrUtils.isEmpty(text))
			text = newToken;
		else {
			text += ", ";
			text += newToken;
		}
		if (isManifest) m_manifest = text; else m_routeNo = text;
	}
	
	private void addManifestEvent(
		DTDateTime summaryDate,
		DTDateTime thisDate,
		MEvManifest evt) 
	{
		if (thisDate.isSameDate(summaryDate)) {
			// Type 1 goes to the route number and every other type goes to the manifest. Only
			// events dated on the summary day count.
			switch (evt.getManifestType()) {
				case 1:
					setOrAppend(false, evt.getNumber());
					break;
				default:
					setOrAppend(true, evt.getNumber());
			}
		}
	}

	/**
	 * Example: baseline 1000 and reading 1200 gives diff 200, which is accepted. A reading of 3000
	 * gives diff 2000, and a reading of 900 is negative; both are rejected.
	 */
	private boolean isOdometerProbable(int odom) 
	{
		int diff = odom - m_lastOdom;
		
		// Maximal probable daily distance
		int maxDailyDist = 1500;
		
		if (odom > 0 && (diff >= 0) && (diff <= maxDailyDist))
			return true;
		else
			return false;
	}

	private void addOdometerEvent(
		DTDateTime summaryDate,
		DTDateTime thisDate,
		MEvOdometer evt) 
	{
		if (thisDate.isSameDate(summaryDate) || thisDate.isGreaterDate(summaryDate)) {
			int newOdom = evt.getOdometer();
			addOdometer(newOdom);
		}
	}
	
	private void addOdometer(int newOdom) 
	{
		// Readings of 0 or less are ignored, and the first positive reading only sets the
		// baseline. A rejected reading still becomes the new baseline, so a jump adds no distance
		// but later readings are measured from it.
		if (newOdom > 0) {
			if (m_lastOdom > 0) {
				if (isOdometerProbable(newOdom)) {
					m_distance += newOdom - m_lastOdom;
					m_lastOdom = newOdom;
				}
				else 
					m_lastOdom = newOdom;
			}
			else 
				m_lastOdom = newOdom;
		}
	}
	
	private void addLoginEvent(
		DTDateTime summaryDate, 
		DTDateTime evtDate,
		MEvLogin hOSEvLogin) 
	{
		m_lastOdom = 0;
	}
	
	private void addDistanceFixEvent(
		DTDateTime summaryDate, 
		DTDateTime evtDate,
		MEvDistanceFix evt) 
	{
		// Only fixes dated on the summary day count. Type 1 fixes accumulate, for type 2 the last
		// one seen wins, and other types are ignored.
		if (summaryDate.isSameDate(evtDate))
			switch (evt.getType()) {
			case 1:
				m_distanceFixAdd += evt.getFix();
				break;
			case 2:
				m_distanceFixSet = evt.getFix();
				break;
			}
	}

	// Properties
	public DTDateTime getSummaryDate()
	{
		return m_summaryDate;
	}
	public String getTractorNames()
	{
		String ret = m_tractors.toString().trim();
		return StrUtils.isEmpty(ret) ? NONE : ret;
	}
	public String getTrailerNames()
	{
		String ret = m_trailers.toString().trim();
		return StrUtils.isEmpty(ret) ? NONE : ret;
	}
	public String getManifest()
	{
		String ret = m_manifest.trim();
		return StrUtils.isEmpty(ret) ? NONE : ret;
	}
	/**
	 * Unlike the other text getters, returns an empty string rather than NONE when no route number
	 * was seen.
	 */
	public String getRouteNumber()
	{
		return m_routeNo.trim();
	}
	public int getDistance()
	{
		return m_distance;
	}
	public int getNextDayMinutes()
	{
		return m_nextDayMinutes;
	}
	public void setNextDayMinutes(int value)
	{
		m_nextDayMinutes = value;
	}

}

/*
 * Feeds GPS points from an AVL burst into the current trip's arrival and departure detection. A
 * configured mode picks which points get tested. Mode 0 tests only the burst's last point with
 * valid GPS. Other modes first collect the valid points timestamped after the last point tested on
 * an earlier call, then hand them to checkNewAVLRecords. The static m_lastAVLTested is shared
 * across calls, so each burst resumes where the previous one ended, and changed stops are stored
 * at the end of each call.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class StopsDetector {
	/**
	 * Starts one hour before class load, so points less than an hour old count as new in the first
	 * burst.
	 */
	private static DTDateTime m_lastAVLTested = (new DTDateTime()).getDateOffsetByHours(-1);

	public static void checkTripScheduleStops(EventsLog mevLog, AVLBurst burst) {
		boolean debugOn = AppDebug.isDebugOn(2L);
		Vector<String> debugLines = new Vector<String>();
		int checkMode;

		if (mevLog != null && burst != null &&
			burst.getCount() >= 1 &&
			TPMGlobals.Trip != null &&
			TPMGlobals.Trip.getTripTasks() != null &&
			TPMGlobals.Trip.getTripTasks().size() >= 1) {

			// While pre-inspection is not done, checking goes on only if an inspection start is
			// recorded and the time span built from it does not exceed the configured minutes;
			// otherwise the call returns without testing anything or moving the marker.
			if (!Vehicles.getInstance().isPreInspectionDone()) {
				DTDateTime lastInspectionStart = Vehicles.getInstance().getLastInspectionStart();

				if (lastInspectionStart == null) {
					return;
				}
				DTTimeSpan ts = new DTTimeSpan(lastInspectionStart);

				if (ts.getTotalMinutes() > Config.getInstance().TripSchedule.getTimeAfterPostInspection()) {
					return;
				}
			}

			checkMode = Config.getInstance().TripSchedule.checkFullAVLBurst();

			try {
				// If debug mode is on, we'll collect information in a vector
				// and then move this later so we don't interfere with the
				// time sensitive nature of the processing we do here.
				//
				if (debugOn) {
					debugLines.addElement("Start: " + (new DTDateTime()).toUniversalString());
				}

				if (checkMode == 0) {
					if (debugOn) {
						debugLines.addElement("Last AVL record mode");
					}
					checkOneAVLRecord(
						burst.lastElementWithValidGPS(),
						mevLog,
						debugOn,
						debugLines);
				}
				else {
					Vector<AVLData> newAVLs = new Vector<AVLData>(40);

					if (debugOn) {
						debugLines.addElement("Collecting AVL from: " + m_lastAVLTested.toUniversalString());
					}

					// Once one point is newer than the marker, every later valid point in the
					// burst is taken as well, without its timestamp being compared again.
					boolean newer = false;
					for (int i = 0; i < burst.getCount(); i++) {
						AVLData avl = burst.elementAt(i);
						if (avl.hasValidGPS()) {
							DTDateTime dt = avl.getDateTime();

							if (newer || dt.isGreater(m_lastAVLTested)) {
								newAVLs.addElement(avl);
								newer = true;
							}
						}
					}
					if (newAVLs.size() > 0) {
						checkNewAVLRecords(mevLog, newAVLs, checkMode, debugOn, debugLines);
					}
				}
			}
			catch (Exception e) {
				SysLog.add(e, "checkTripScheduleStops");
			}
			finally {
				AVLData lastValid = burst.lastElementWithValidGPS();
				if (lastValid != null) {
					m_lastAVLTested = lastValid.getDateTime();
				}

				if (debugOn) {
					debugLines.addElement("End: " + (new DTDateTime()).toUniversalString());
					AppDebug.debugTripStops(debugLines);
				}
			}

			// Stops changed by detection are stored once per call rather than once per point.
			if (TPMGlobals.Trip.areStopsDirty()) {
				TPMGlobals.Trip.storeStops();
			}
		}
	}
	/**
	 * In mode 1 every new point is tested, but only if the config still reports 1. Any other mode
	 * tests the first and last points plus up to checkMode-2 points spread evenly between them.
	 */
	private static void checkNewAVLRecords(EventsLog mevLog,
			Vector<AVLData> newAVLs,
			int checkMode,
			boolean debugOn,
			Vector<String> debugLines) {
		int numOfRecords = newAVLs.size();

		if (numOfRecords >= 1) {
			if (debugOn) {
				debugLines.addElement("New AVLs: " + numOfRecords);
			}
			switch(checkMode) {
			case 1:
				if (Config.getInstance().TripSchedule.checkFullAVLBurst() == 1) {
					if (debugOn) {
						debugLines.addElement("Full burst mode");
					}
					for (int i = 0; i < newAVLs.size(); i++) {
						checkOneAVLRecord(newAVLs.elementAt(i), mevLog, debugOn, debugLines);
					}
				}
				break;
			default:
				int n;

				if (debugOn) {
					debugLines.addElement("Check mode: " + checkMode + " points");
				}
				checkOneAVLRecord(newAVLs.elementAt(0), mevLog, debugOn, debugLines);

				// For example, with 10 new records and checkMode 4: n = 2 and d = 10/3 ≈ 3.33, so
				// indices 3 and 6 are tested besides 0 and 9. checkMode 2 tests only the first and
				// last points.
				if (checkMode >= 3) {
					if (checkMode > numOfRecords) {
						checkMode = numOfRecords;
					}
					// Don't go over the # of records and don't include the first
					// and last entries which are covered separately.
					//
					n = checkMode - 2;
					float d = (float)numOfRecords / (float)(n + 1);
					int index;

					for (int i = 0; i < n; i++) {
						// Since i+1 ≤ n < n+1, each index stays below numOfRecords.
						index = (int)((float)(i + 1) * d);
						checkOneAVLRecord(newAVLs.elementAt(index), mevLog, debugOn, debugLines);
					}
				}

				// Process the last entry.
				//
				checkOneAVLRecord(newAVLs.elementAt(numOfRecords - 1), mevLog, debugOn, debugLines);
				break;
			}
		}
	}
	/**
	 * Null points and points without valid GPS are skipped. Exceptions are logged per point, so
	 * one failing point does not stop the rest of the burst.
	 */
	private static void checkOneAVLRecord(
			AVLData avl,
			EventsLog mevLog,
			boolean debugOn,
			Vector<String> debugLines) {
		if (avl != null && avl.hasValidGPS()) {
			try {
				DTDateTime dt = avl.getDateTime();
				LatLon loc = new LatLon(avl.getLatitude(), avl.getLongitude());

				TPMGlobals.Trip.detectArrivalsAndDepartures(loc,
					mevLog, dt,
					avl.getECMSpeed(),
					avl.getGPSSpeed());

				if (debugOn) {
					debugLines.addElement(TPMGlobals.Trip.getDebugString());
				}
			}
			catch (Exception ex) {
				SysLog.add(ex, "checkOneAVLRecord");
			}
		}
	}
}

package com.BRADALOR.HOS;

import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvDutyStatus;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.SysLog;

/**
 * Turns a burst of AVL records into odometer events and automatic duty status changes. Each step
 * logs its own exceptions, so a failure in one never blocks the other.
 */
public class AVLPostProcessor {
	// Public methods
	
	public static void processAVLBurst(AVLBurst burst, EventsLog mevLog, iDSController dsController) {
		
		// Validate args
		if (burst == null || burst.getCount() <= 0) return;

		// Update odometer
		try {
			// Only the newest record with a valid GPS fix is used for the odometer and storage; a
			// burst with no such record skips both.
			AVLData avl = burst.lastElementWithValidGPS();
			if (avl != null) {
				checkCreateOdometerEvent(avl, burst.getBdAddr(), mevLog);
				RTInterface.checkAddAVLToStorage( avl );
			}
		} catch (Exception ex) {
			SysLog.add(ex, "processAVLBurst.1");
		}
		
		// Update duty status
		if (dsController != null) {
			// Stays null when the log holds no duty status event, which turns off the check that
			// rejects change times at or before the last event.
			DTDateTime lastDsTimestamp = null;
			try {
				MEvDutyStatus lastDsEvent = mevLog.getCrrDutyStatusEvent();
				if (lastDsEvent != null) lastDsTimestamp = lastDsEvent.getTimestamp();
				checkChangeDutyStatus(burst, dsController, lastDsTimestamp);
			} catch (Exception ex) {
				SysLog.add(ex, "processAVLBurst.2");
			}
		}
	}
	
	
	// Private methods
	
	private static void checkCreateOdometerEvent(
		AVLData avl, 
		String bdAddr, 
		EventsLog mevLog) 
	{
		// A zero or negative odometer reading is treated as absent and never creates an event.
		if (avl == null || avl.getOdometer() <= 0)
			return;

		boolean doCreate = false;
		
		Vehicles vehicles = Vehicles.getInstance();
		DTDateTime dtLast = vehicles.getLastOdometerEventDate();
		if (dtLast == null)
			doCreate = true;				// Do it if one is missing
		else {
			DTDateTime now = new DTDateTime();
			DTTimeSpan ts = new DTTimeSpan(now, dtLast);
			// Dates are compared in local time, so the first reading after local midnight always
			// creates an event.
			if (!TPMGlobals.toLocal(dtLast).isSameDate(TPMGlobals.toLocal(now)) )
				doCreate = true;			// Wrong date
			if (!doCreate) {
				if (vehicles.isPreInspectionDone()) {
					// Once the pre-inspection is done, an event may be created near the end of
					// each hour if the last one is over 30 minutes old. For example, at 10:52 with
					// the last event at 10:15, 37 minutes have passed and one is created.
					if (now.getMinute() >= 50) {	// Minute 50 or later of any hour
						if (ts.getTotalMinutes() > 30)
							doCreate = true;
					}
				}
			}
			if (!doCreate) {
				// Fallback rule: at least one event every 180 minutes, whatever the inspection
				// state.
				if (ts.getTotalMinutes() > 180)
					doCreate = true;	// Check every 3 hours
			}
		}
		
		if (doCreate) {
			EventUtils.createOdometerEvent(
					mevLog, 
					avl, 
					bdAddr, 
					true);
		}
	}
	
	private static void checkChangeDutyStatus(
		AVLBurst burst, 
		iDSController dsController,
		DTDateTime lastDSEventTimestamp)
	{
		try {

			// Reset static AVL data of duty status changing
			TPMGlobals.setDSChangeAVLData(null, "");

			if (dsController == null)
				return;

			// Get current state
			boolean isDrivingDSSelected = (dsController.getSelectedDutyStatus() == DutyStatus.DRIVE);
			DTDateTime now = new DTDateTime();

			// Get parameters
			ModHOS cfgHOS = Config.getInstance().HOS;
			final int autoDSChangeProtectionSecs = cfgHOS.getAutoDSChangeProtectionSecs();
			final int autoDSChangeTimeDR = cfgHOS.getAutoDSChangeTimeDR();	// Seconds
			final int autoChangeTimeON   = cfgHOS.getAutoDSChangeTimeON();	// Seconds
			final float autoDSChangeThresholdON = cfgHOS.getAutoDSChangeThresholdON();   // 0.0 - 1.0
			final float autoDSChangeThresholdDR = cfgHOS.getAutoDSChangeThresholdDR();   // 0.0 - 1.0
			final int   autoDSDriveSpeedRequired = cfgHOS.getAutoDSDriveMinSpeedRequired(); // 0=Not required
			final float autoDSDriveSpeedThreshold = cfgHOS.getAutoDSDriveSpeedThreshold();  // 0.0 - 1.0
			final float minGPSSpeedForMotion = cfgHOS.getMinGPSSpeedRegardedAsMotion();
			final float minECMSpeedForMotion = cfgHOS.getMinECMSpeedRegardedAsMotion();
			final boolean regardGPS = cfgHOS.getAutoDutyStatusChangeRegardGPS();
			final boolean regardECM = cfgHOS.getAutoDutyStatusChangeRegardECM();
			final boolean preciseDS = cfgHOS.getPreciseDutyStatusChanging();
			
			if (!(regardGPS || regardECM))
				return;
			if (isDrivingDSSelected && (autoChangeTimeON == 0)) 
				return;	// No auto DS
			if (!isDrivingDSSelected && (autoDSChangeTimeDR == 0)) 
				return;	// No auto DS
			
			if (burst == null)
				return;

			int recCount = burst.getCount();
	        // Fewer than 10 records is too little history to judge motion.
	        if (recCount < 10) return;	// Needs minimum queue requests from CAN Bus
	        // It is possible that GPS is unavailable and no valid records in 
	        // AVLBurst at all. So allow such AVL burst if regardECM = true. 
	        // Else return if no records with valid GPS.
	        if (!regardECM && burst.getNumOfRecordsWithValidGPS() < 5) 
	        	return;
	      	        	        
	        int samplingRate = burst.getSamplingRate();			// Seconds
	        int timeToConsider = isDrivingDSSelected 
	        		? autoChangeTimeON : autoDSChangeTimeDR;	// Seconds
	        // Number of newest records that cover the configured window. For example, 300 seconds
	        // at 5 seconds per record gives 60. A window shorter than one sample gives 0 and
	        // aborts, as does a burst shorter than the window. A sampling rate of 0 throws and is
	        // logged by the catch below.
	        int numOfIterations = timeToConsider / samplingRate;
	        if (numOfIterations <= 0 || recCount < numOfIterations)
	        	return;

	        int inMotionRecords = 0, withGPSRecords = 0;
	        int withMinSpeed = 0;	// Min speed for the DR mode auto selection
	        DTDateTime firstChangeTimestamp = null;
	        
	        // Check only the last numOfIterations records
	        for (int idx = recCount - numOfIterations; idx < recCount; idx++) {	
	        	AVLData avl = burst.elementAt(idx); 
	        	if (avl == null)
	        		continue;

	        	// Check speed
	            float ecmSpeed = regardECM ? avl.getECMSpeed() : 0;
	            float gpsSpeed = (regardGPS && avl.hasValidGPS()) 
	            		? Math.abs(avl.getGPSSpeed()) : 0;
	            
				// Speeds under the motion minimum are zeroed, so slow drift or GPS jitter does not
				// count as motion.
				if (ecmSpeed < minECMSpeedForMotion)
                    ecmSpeed = 0;
                if (gpsSpeed < minGPSSpeedForMotion)
                    gpsSpeed = 0;

                // Select higher value of GPS & ECM speed
                float speed = Math.max(ecmSpeed, gpsSpeed);

                boolean isInMotion = (speed > 0.01);
                if (isInMotion)
                    inMotionRecords++;
                if (regardGPS && avl.hasValidGPS())
                	withGPSRecords++;
                
                // Check for speed min threshold
				if (speed >= autoDSDriveSpeedRequired)
					withMinSpeed++;
				
				// Mark the timestamp if duty status needs to be changed exactly
				if (preciseDS) {
		            // Only records whose motion state disagrees with the selected status can mark
		            // where the change began.
		            if (isInMotion != isDrivingDSSelected) {
			        	if (firstChangeTimestamp == null) {	// Only first one
			        		if (avl.hasValidGPS())
			        			firstChangeTimestamp = avl.getDateTime();
			        		else {	// Get timestamp by counting seconds
			        			// Without a GPS time, the record's age is estimated from its
			        			// distance to the newest record. For example, 3 records back at 5
			        			// seconds each gives now minus 15 seconds.
			        			int countSeconds = (recCount - 1 - idx)
			        					* -1 * burst.getSamplingRate();
			        			firstChangeTimestamp = now.getDateOffsetBySeconds(countSeconds); 
			        		}
				        	// if timestamp <= last DS change timestamp then reset firstChangeTimestamp to null
			        		if (firstChangeTimestamp != null && lastDSEventTimestamp != null) {
					        	// A change time at or before the last duty status event would
					        	// reorder the log, so it is dropped and the next disagreeing
					        	// record may be used instead.
					        	if (firstChangeTimestamp.isLessEq(lastDSEventTimestamp))
					        		firstChangeTimestamp = null; 
			        		}
				        	if (firstChangeTimestamp != null)
					        	TPMGlobals.setDSChangeAVLData(avl, burst.getBdAddr());
				        }
		            }
				}
	        }

	        float motionRatio    = (float)inMotionRecords / (float)numOfIterations;	// 0.0 - 1.0
	        float minSpeedRatio = (float)withMinSpeed   / (float)numOfIterations;	// 0.0 - 1.0
	        
	        // The in-motion flag is updated on every qualifying burst, even when the protection
	        // period or inspection rule later blocks the status change.
	        TPMGlobals.setTruckInMotion( 
	        		(motionRatio >= autoDSChangeThresholdDR) || 
	        		(autoDSDriveSpeedRequired > 0 && (minSpeedRatio >= autoDSDriveSpeedThreshold)));

	        // Skip if the last DS change is still within the protection period
	        if (dsController.getLastDSChangeTimestamp() != null) {
	    		DTTimeSpan ts = new DTTimeSpan(now, dsController.getLastDSChangeTimestamp());
	        	// Blocks a new auto change for the protection period after the last change, so the
	        	// status does not flip back and forth.
	        	if (ts.getTotalSeconds() <= autoDSChangeProtectionSecs) {
	        		return;	// Timeout is not over yet
	        	}
	        }
	        
	        // Auto changing is allowed by inspection requirement,
	        // if it is enabled and pre-inspection must be done
	        // before it.
	        boolean autoChangeAllowed = true;
	        if (Config.getInstance().HOS.isInspRequiredForAutoChanges())
	        	if (!Vehicles.getInstance().isPreInspectionDone())
	        		autoChangeAllowed = false;
	        
	        if (isDrivingDSSelected) {
	            if (autoChangeAllowed && (motionRatio <= autoDSChangeThresholdON)) {
	            	// If GPS records are not enough, postpone DS changing
	            	if (!regardECM) 
	            		if (!(withGPSRecords > (numOfIterations * autoDSChangeThresholdON)))
	            			return;
	            	// May be null, in which case the controller picks its own timestamp.
	            	dsController.setDutyStatusTimestampToApply(firstChangeTimestamp);
	            	// No motion for the specified last period of time, 
	                // change selected duty status to ON DUTY
	                dsController.autoSelectDutyStatus(DutyStatus.ONDUTY, true);
	            }
	            return;
	        }

	        // If motion is occured for more than autoDSChangeThresholdDR 
	        //   of time OR 
	        // if minimum speed is required for DS changing 
	        // and time with minimum speed reaches the threshold 
	        // then change selected duty status to DRIVING
	        if (autoChangeAllowed && 
	        		(motionRatio >= autoDSChangeThresholdDR || 
	                (autoDSDriveSpeedRequired > 0 && (minSpeedRatio >= autoDSDriveSpeedThreshold)))) {
	        	dsController.setDutyStatusTimestampToApply(firstChangeTimestamp);
	        	dsController.autoSelectDutyStatus(DutyStatus.DRIVE, true);
	        }
	        

		} catch (Exception e) {
			SysLog.add(e, "checkChangeDutyStatus");
		}

	}
}

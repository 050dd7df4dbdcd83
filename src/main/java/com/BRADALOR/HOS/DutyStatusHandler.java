package com.BRADALOR.HOS;

import com.BRADALOR.Common.MEvents.DutyStatus;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLData;

/**
 * Handles DS-related tasks - which are needed in multiple places (log submit UI, log recording)
 * May be used as utility method for automatic DS changes.
 * (does not maintain DS status variables as in SelectStatus part - to avoid duplicate coding)
 */
public class DutyStatusHandler {
	
	/** Tells if the object is enabled & executes the methods or not */
	private boolean m_enabled;

	/**
	 * Registers the given DS status (driver status) into the BT comm setup, to be sent on AVL events
	 * @param dutyStatus the duty status
	 */
	public static void registerCurrentDS(int dutyStatus)
	{
		// Format is ds=<status>;did=<driverID>, e.g. "ds=2;did=123" for status 2 and driver 123.
		BTConfig.setCustomAVLData("ds=" + dutyStatus + ";did=" + TPMGlobals.getDriverID());
	}
	
	/**
	 * Checks DS change and process it, in relation with the passed log  
	 * @param log The log that will be saved
	 * @param appDSStatus Current application DS status
	 * @param timestamp Current application DS timestamp (last user/auto change)
	 * @param autoChanged True if current app DS status was changed automatically 
	 * @return True if DS has changed
	 */
	public boolean tick(EventsLog log, int appDSStatus, DTDateTime timestamp, boolean autoChanged){
		boolean hasDSChanged = false;
		if(isEnabled() && log != null) {
			// Check current log
			int logDSStatus = log.getCrrDutyStatus();
			// Events are produced only when the app status differs from the log's current status,
			// so calling this every tick is idempotent while the status is unchanged.
			if (logDSStatus != appDSStatus)
			{
				hasDSChanged = true;
				// With no timestamp given, the change is stamped with the current time.
				if (timestamp == null)
					timestamp = new DTDateTime();
				// pass the autoChanged flag:
				EventUtils.createDutyStatusEvent(log, appDSStatus, timestamp, autoChanged);
				
				// Register current driver DS into the comm setup:
				DutyStatusHandler.registerCurrentDS(appDSStatus);
				
				// If driving, clear the reported statuses: (reporting should be re-done upon next tick update)
				if (appDSStatus == DutyStatus.DRIVE)
				{
					DriverSessionState.getInstance().getViolations().clearReported();
				}
				
				// Add an odometer event, if moving from (or to) DRIVING DS status:
				if ((logDSStatus == DutyStatus.DRIVE) || (appDSStatus == DutyStatus.DRIVE))
				{
					// Check the avl data that caused the ds change (if automatically changed):
					AVLData avl = null;
					// Address of the linked RT by default; it is replaced when the AVL record is
					// taken from the DS-change or last-AVL source, so the address matches the
					// record used.
					String bdAddr = TPMGlobals.getLinkedRT().getRTAddress();
					
					if (autoChanged)
					{
						avl = TPMGlobals.getRecentDSChangeAVLData();
						bdAddr = TPMGlobals.getDSChangeAVLBdAddr();
					}
					// Manual changes, or automatic ones with no DS-change record stored, fall back
					// to the most recent AVL record.
					if (avl == null)
					{
						// not obtained from DS changed AVL data - get it from the last arrived AVL:
						avl = TPMGlobals.getRecentAVLData();
						bdAddr = TPMGlobals.getLastAVLBdAddr();
					}
					// No odometer event is written when no AVL data has arrived at all.
					if (avl != null)
						// odometer value found:
						EventUtils.createOdometerEvent(log, (int)avl.getOdometer(), timestamp, bdAddr, true);
					
					// Add the remark related to duty status change, if needed:
					if (Config.getInstance().HOS.getAutoDrivingDSRemarks())
						// driver status remark
						EventUtils.createRemarkEvent_DSChange(log, timestamp, avl, autoChanged);					
					
					// Clear out the possibly set dsChange values in AVLData static place keeper (last arg will get ignored in case of null data):
					// it is important to clear this value once it was used, otherwise a DS submitted from previous logs
					// will cause unneeded odometer & remark events for the next log after a DS change event.
					TPMGlobals.setDSChangeAVLData(null, "");
				}				
				
				// Play sounds - anytime the DS changes:
				AppSounds.play(AppSounds.SND_DUTY_STATUS, "Duty Status change");
			} 
		}
		return hasDSChanged;
	}

	/** Tells if the object is enabled & executes the methods or not */
	public boolean isEnabled() {
		return m_enabled;
	}

	public void setEnabled(boolean val) {
		m_enabled = val;
	}

}

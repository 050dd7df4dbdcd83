package com.BRADALOR.HOS;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.RT.AVLData;

/**
 * Provides common accessors/mutators to different app modules (i.e. from secondary forms), to properly depict HOS aspects 
 * (such as user/auto duty status changes).
 */
public interface iDSController
{
	/**
	 * Gets selected duty status (current/last entered)
	 * @return
	 */
	public int getSelectedDutyStatus();
	
	/**
	 * Selects new specified duty status automatically
	 * @param newDS
	 * @param generateAutoNotification
	 */
	public void autoSelectDutyStatus(int newDS, boolean generateAutoNotification);
	/**
	 * Sets the duty status as in the parameter indicates
	 * @param newDS The duty status id
	 * @param resetAIValues Resets AI values (for current DS)
	 */
	public void manuallySelectDutyStatus(int newDS, boolean resetAIValues);
	
	/**
	 * Get last duty status change event/info
	 * @return
	 */
	public DTDateTime getLastDSChangeTimestamp();
	
	/**
	 * Set the back-up AVL data record to apply DS change for
	 * @param avl
	 */
	public void setAVLRecordToApply(AVLData avl);
	/**
	 * Sets the DS-change timestamp to apply
	 * @param ts
	 */
	public void setDutyStatusTimestampToApply(DTDateTime ts);	
	
}

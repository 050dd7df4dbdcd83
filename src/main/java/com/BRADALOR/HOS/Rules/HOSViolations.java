/*
 * Tracks which of nine hours-of-service violation kinds are active, plus a separate reported flag
 * for each kind, both indexed by the VIOL_ constants from 0 to MAX_INDEX. fromString and toString
 * move the active flags to and from a keyed text line, while the reported flags live only in
 * memory. getViolationStrings, getViolationTypes and hasViolations read the active flags. The
 * static getViolationName and getViolationExplanation turn an index into text from the
 * application's string resources, and the explanation has its rule limits filled in from an
 * HOSRulesResults.
 */
package com.BRADALOR.HOS.Rules;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class HOSViolations {

	/**
	 * Active flag per violation index; clear replaces it with a fresh all-false array.
	 */
	private boolean m_inViolation[];
	/**
	 * Reported flag per violation index, kept apart from the active flags so that clear and
	 * fromString leave it untouched.
	 */
	private boolean m_reported[];

	public static final int VIOL_DRIVE_TIME_11H		=0;
	public static final int VIOL_SHORT_ONDUTY_14H	=1;
	public static final int VIOL_LONG_ONDUTY_7D		=2;
	
	public static final int VIOL_CAN_ACCUM_WORK_TIME=3;
	public static final int VIOL_CAN_DAILY_DRIVE_TIME=4;
	public static final int VIOL_CAN_DAILY_WORK_TIME =5;
	public static final int VIOL_CAN_DAILY_OFFDUTY   =6;
	public static final int VIOL_CAN_REQUIRED_OFFDUTY=7;
	public static final int VIOL_CAN_CYCLE2_RESTRICTION=8;

	/**
	 * Highest valid index, so both arrays hold MAX_INDEX+1 = 9 entries; a new VIOL_ constant needs
	 * this raised and matching entries in fromString, toString, getViolationStrings and both
	 * switches.
	 */
	public static final int MAX_INDEX	=8;
	
	public HOSViolations(){
		// clear must run first, because clearReported sizes its loop from m_inViolation.length.
		clear();
		clearReported();
	}
	

	public void clear(){
		// A new array is allocated rather than reset in place; Java already fills it with false,
		// so the loop only restates that.
		m_inViolation=new boolean[MAX_INDEX+1];
		for(int i=0; i<m_inViolation.length; i++)
			m_inViolation[i]=false;
	}

	public void clearReported(){
		m_reported=new boolean[MAX_INDEX+1];
		for(int i=0; i<m_inViolation.length; i++)
			m_reported[i]=false;
	}
	
	/**
	 * Reads each active flag by the same short key that toString writes; the reported flags are
	 * not part of the line and keep their values.
	 */
	public void fromString(String line){
		clear();
		
		setViolation(VIOL_DRIVE_TIME_11H, StrUtils.getParseValue(line, "v11", false));
		setViolation(VIOL_SHORT_ONDUTY_14H, StrUtils.getParseValue(line, "v14", false));
		setViolation(VIOL_LONG_ONDUTY_7D, StrUtils.getParseValue(line, "v7", false));
		setViolation(VIOL_CAN_ACCUM_WORK_TIME, StrUtils.getParseValue(line, "vcawt", false));
		setViolation(VIOL_CAN_DAILY_DRIVE_TIME, StrUtils.getParseValue(line, "vcddt", false));
		setViolation(VIOL_CAN_DAILY_WORK_TIME, StrUtils.getParseValue(line, "vcdwt", false));
		setViolation(VIOL_CAN_DAILY_OFFDUTY, StrUtils.getParseValue(line, "vcdof", false));
		setViolation(VIOL_CAN_REQUIRED_OFFDUTY, StrUtils.getParseValue(line, "vcrof", false));
		setViolation(VIOL_CAN_CYCLE2_RESTRICTION, StrUtils.getParseValue(line, "vcc2r", false));
	}

	/**
	 * Appends a parameter for each of the nine active flags in index order under its short key;
	 * reported flags are left out.
	 */
	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer();
		StrUtils.appendParameter(sb, "v11", isViolation(VIOL_DRIVE_TIME_11H));
		StrUtils.appendParameter(sb, "v14", isViolation(VIOL_SHORT_ONDUTY_14H));
		StrUtils.appendParameter(sb, "v7", isViolation(VIOL_LONG_ONDUTY_7D));

		StrUtils.appendParameter(sb, "vcawt", isViolation(VIOL_CAN_ACCUM_WORK_TIME));
		StrUtils.appendParameter(sb, "vcddt", isViolation(VIOL_CAN_DAILY_DRIVE_TIME));
		StrUtils.appendParameter(sb, "vcdwt", isViolation(VIOL_CAN_DAILY_WORK_TIME));
		StrUtils.appendParameter(sb, "vcdof", isViolation(VIOL_CAN_DAILY_OFFDUTY));
		StrUtils.appendParameter(sb, "vcrof", isViolation(VIOL_CAN_REQUIRED_OFFDUTY));
		StrUtils.appendParameter(sb, "vcc2r", isViolation(VIOL_CAN_CYCLE2_RESTRICTION));

		return sb.toString();
	}
	
	public void setViolation(int index, boolean value){
		// Out-of-range indices are ignored silently, so a bad index neither throws nor changes
		// state.
		if(index>=0 && index<=MAX_INDEX) 
			this.m_inViolation[index]=value;
	}

	public boolean isViolation(int index){
		boolean ret=false; 
		// An out-of-range index reads as false, the same as a known violation that is not active.
		if(index>=0 && index<=MAX_INDEX) ret=m_inViolation[index];
		return ret;
	}

	public void setReported(int index, boolean value){
		// Same bounds rule as setViolation, applied to the reported flags.
		if(index>=0 && index<=MAX_INDEX) 
			this.m_reported[index]=value;
	}

	public boolean isReported(int index){
		boolean ret=false; 
		if(index>=0 && index<=MAX_INDEX) ret=m_reported[index];
		return ret;
	}
	
	public boolean hasViolations(){
		boolean ret=false;
		// Stops at the first active flag; the result is true if any of the nine is set.
		for(int i=0; i<m_inViolation.length; i++){
			if(m_inViolation[i]) {
				ret=true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Has no bounds check of its own; its only callers pass VIOL_ constants.
	 */
	private void checkAddViolationString(Vector<String> lines, int index){
		if(m_inViolation[index]){
			lines.addElement(getViolationName(index));
		}	
	}

	/**
	 * Names come out in index order, so with flags 0 and 4 set the result holds the name for
	 * VIOL_DRIVE_TIME_11H, then the name for VIOL_CAN_DAILY_DRIVE_TIME.
	 */
	public Vector<String> getViolationStrings(){
		Vector<String> ret=new Vector<String>();
		checkAddViolationString(ret, VIOL_DRIVE_TIME_11H);
		checkAddViolationString(ret, VIOL_SHORT_ONDUTY_14H);
		checkAddViolationString(ret, VIOL_LONG_ONDUTY_7D);

		checkAddViolationString(ret, VIOL_CAN_ACCUM_WORK_TIME);
		checkAddViolationString(ret, VIOL_CAN_DAILY_DRIVE_TIME);
		checkAddViolationString(ret, VIOL_CAN_DAILY_WORK_TIME);
		checkAddViolationString(ret, VIOL_CAN_DAILY_OFFDUTY);
		checkAddViolationString(ret, VIOL_CAN_REQUIRED_OFFDUTY);
		checkAddViolationString(ret, VIOL_CAN_CYCLE2_RESTRICTION);
		
		return ret;
	}
	
	/**
	 * Returns the indexes of active flags in ascending order; the vector is empty when none is
	 * active.
	 */
	public Vector<Integer> getViolationTypes(){
		Vector<Integer> ret=new Vector<Integer>();
		
		for(int i=0; i<m_inViolation.length; i++){
			if(m_inViolation[i]){
				ret.addElement(new Integer(i));
			}
		}
		
		return ret;
	}
	
	/**
	 * Looks the name up through the application context on every call; any type outside
	 * 0..MAX_INDEX gets the default resource.
	 */
	public static String getViolationName(int type){
		String ret;

		switch(type){
			case VIOL_DRIVE_TIME_11H:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_drive_time_11h); break;
			}

			case VIOL_SHORT_ONDUTY_14H:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_short_onduty_14h); break;
			}

			case VIOL_LONG_ONDUTY_7D:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_long_onduty_7d); break;
			}

			case VIOL_CAN_ACCUM_WORK_TIME:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_can_accum_work_time); break;
			}

			case VIOL_CAN_DAILY_DRIVE_TIME:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_can_daily_drive_time); break;
			}

			case VIOL_CAN_DAILY_WORK_TIME:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_can_daily_work_time); break;
			}

			case VIOL_CAN_DAILY_OFFDUTY:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_can_daily_offduty); break;
			}

			case VIOL_CAN_REQUIRED_OFFDUTY:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_can_required_offduty); break;
			}
			
			case VIOL_CAN_CYCLE2_RESTRICTION:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_can_cycle2_restriction); break;
			}
			
			default:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_name_default);
			}
		}
		
		return ret;
	}

	/**
	 * Picks the explanation template by type and then fills its $...$ placeholders through
	 * expandParameters; rulesResults must be non-null, since expandParameters calls methods on it.
	 */
	public static String getViolationExplanation(int type, HOSRulesResults rulesResults){
		String ret;

		switch(type){
			case VIOL_DRIVE_TIME_11H:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_drive_time_11h);
				break;
			}

			case VIOL_SHORT_ONDUTY_14H:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_short_onduty_14h);
				break;
			}

			case VIOL_LONG_ONDUTY_7D:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_long_onduty_7d);
				break;
			}

			case VIOL_CAN_ACCUM_WORK_TIME:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_accum_work_time);
				break;
			}

			case VIOL_CAN_DAILY_DRIVE_TIME:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_daily_drive_time);
				break;
			}

			case VIOL_CAN_DAILY_WORK_TIME:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_daily_work_time);
				break;
			}

			case VIOL_CAN_DAILY_OFFDUTY:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_daily_offduty);
				break;
			}

			case VIOL_CAN_REQUIRED_OFFDUTY:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_required_offduty);
				break;
			}
			
			case VIOL_CAN_CYCLE2_RESTRICTION:{
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_can_cycle2_restriction);
				break;
			}
			
			default:{
				// The unknown type is passed as a format argument for the default text.
				ret=TPMobileApp.getContext().getString(R.string.hos_violation_explanation_default, type);
			}
		}
		
		ret=expandParameters(ret, rulesResults);
		
		return ret;
	}
	
	/**
	 * Each token is replaced by a rule value divided by 60 with integer division, so any remainder
	 * is dropped: 690 gives "11".
	 */
	private static String expandParameters(String ret, HOSRulesResults rulesResults) {
		HOSRule rules=rulesResults.getHOSRules();

		ret=StrUtils.replace(ret, "$bgrh$", String.valueOf(rules.getBigReset()/60));
		ret=StrUtils.replace(ret, "$cxof$", String.valueOf(rules.getCAN_MinExtraCumulOffDuty()/60));
		ret=StrUtils.replace(ret, "$cxon$", String.valueOf(rules.getCAN_MaxExtraCumulOnDuty()/60));
		ret=StrUtils.replace(ret, "$ddrh$", String.valueOf(rules.getCAN_MaxDailyDriveTime()/60));
		ret=StrUtils.replace(ret, "$dofh$", String.valueOf(rules.getCAN_MinDailyOffDuty()/60));
		ret=StrUtils.replace(ret, "$donh$", String.valueOf(rules.getCAN_MaxDailyOnDutyTime()/60));
		// The drive limit depends on whether rulesResults reports adverse conditions.
		ret=StrUtils.replace(ret, "$drvh$", String.valueOf(rules.getMaxTotalDrive(rulesResults.areAdverseConditionsOn())/60));
		// Day tokens divide by 60 and then by 24, so 10080 gives "7".
		ret=StrUtils.replace(ret, "$lodd$", String.valueOf(rules.getLongOnDutyTimeFrame()/60/24));
		ret=StrUtils.replace(ret, "$lodh$", String.valueOf(rules.getMaxTotalLongOnDuty()/60));
		ret=StrUtils.replace(ret, "$rqbd$", String.valueOf(rules.getCAN_MinReqConsecBreakTimeFrame()/60/24));
		ret=StrUtils.replace(ret, "$rqbh$", String.valueOf(rules.getCAN_MinReqConsecBreakTime()/60));
		ret=StrUtils.replace(ret, "$smrh$", String.valueOf(rules.getSmallReset()/60));
		// The short on-duty limit depends on the big-day flag from rulesResults.
		ret=StrUtils.replace(ret, "$sodh$", String.valueOf(rules.getMaxShortOnDuty(rulesResults.isBigDayOn())/60));
		ret=StrUtils.replace(ret, "$wrkh$", String.valueOf(rules.getCANMaxAccumulatedWorkTime()/60));
		
		return ret;
	}

}

/*
 * Holds one hours-of-service rule: its identity, a calculation engine id, US limits, sleeper berth
 * settings and Canadian limits. Limits are stored as floats in hours or days. setDefaults fills
 * every limit from the DFT_* constants. fromString resets to those defaults, then overrides them
 * with keyword values parsed from a string, and toString writes the same keywords back. The
 * Canadian keywords are read and written only when the calc id is HOSCALC_CAN_STD. Most getters
 * turn the stored hours into whole minutes (×60) and days into minutes (×1440), dropping any
 * fraction.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

public class HOSRule {
	/**
	 * Engine ids that the switch statements in toString, getDiagStrings and fromString branch on.
	 * Only HOSCALC_CAN_STD adds the Canadian fields. Any other value is handled like US, except
	 * that getDiagStrings also adds an "UNK calc ID" line for it.
	 */
	public static final int HOSCALC_US_STD = 0;
	public static final int HOSCALC_CAN_STD = 1;
	
	//members
	private int m_ruleId;
	private String m_ruleName;
	private String m_ruleAbbreviation;
	
	/**
	 * Compared against the HOSCALC_* constants. It must be set before toString or getDiagStrings
	 * runs, because it decides which keys are emitted.
	 */
	private int m_calcId;//HOS calculation engine ID

	/**
	 * Stored in days. getLongOnDutyTimeFrame returns minutes, so the US default of 8 becomes
	 * 11520.
	 */
	private float m_longOnDutyTimeFrame;
	/**
	 * This field and the next four are stored in hours, and their getters return minutes. For
	 * example, 70 becomes 4200.
	 */
	private float m_maxTotalLongOnDuty;
	private float m_maxTotalDrive;
	private float m_maxShortOnDuty;
	private float m_smallReset;
	private float m_bigReset;
	private boolean m_newLongOnDuty;
	private boolean m_shortOnDutyCumulative;
	/**
	 * Extra hours allowed on top of m_maxTotalDrive when getMaxTotalDrive(true) or
	 * getTotalDriveRuleName(true) is called.
	 */
	private float m_adverseConditions;
	/**
	 * Extra hours added to m_maxShortOnDuty when the bigDay flag is passed to getMaxShortOnDuty or
	 * getShortOnDutyRuleName.
	 */
	private float m_bigDay;
	/**
	 * Stored in days. getBigDayPrevDays returns minutes, so 6 becomes 8640.
	 */
	private float m_bigDayPrevDays;

	//Canadian rules-specific members
	private int m_can_dayStartHour;
	/**
	 * Stored in hours. The Canadian fields are parsed and serialized only for HOSCALC_CAN_STD. For
	 * other engines they keep the values from setDefaults.
	 */
	private float m_can_maxDailyDriveTime;
	private float m_can_maxDailyOnDutyTime;
	private float m_can_maxAccumulatedWorkTime;
	private float m_can_minDailyOffDuty;
	private float m_can_minDailyOffDutyChunk;
	private float m_can_minOffDutyBlockSize;
	private float m_can_minReqConsecBreakTime;
	private float m_can_minReqConsecBreakTimeFrame;
	//the RULE NUMBER (cycle 1 or 2). Not to be confused with cycle length(7 or 14 days)
	private int m_can_cycleNo;
	private float m_can_maxExtraCumulOnDuty;
	private float m_can_minExtraCumulOffDuty;
	
	/**
	 * These keys are shared by toString, fromString and getDiagStrings. Renaming one means strings
	 * written earlier no longer match it, so fromString falls back to the default for that key.
	 */
	private final String KWD_RUID = "ruid";
	private final String KWD_NAME = "name";
	private final String KWD_ABBR = "abbr";
	private final String KWD_CCID = "ccid";
	private final String KWD_LODD = "lodd";
	private final String KWD_LODH = "lodh";
	private final String KWD_DRVH = "drvh";
	private final String KWD_SODH = "sodh";
	private final String KWD_SMRH = "smrh";
	private final String KWD_BGRH = "bgrh";
	private final String KWD_NLOD = "nlod";
	private final String KWD_SODC = "sodc";
	private final String KWD_ADVH = "advh";
	private final String KWD_BGDH = "bgdh";
	private final String KWD_BGDD = "bgdd";
	private final String KWD_SBON = "sbon";
	private final String KWD_SBMB = "sbmb";
	private final String KWD_SBLP = "sblp";
	private final String KWD_SBSP = "sbsp";
	private final String KWD_SBTB = "sbtb";
	private final String KWD_SBTS = "sbts";
	private final String KWD_SBJF = "sbjf";
	private final String KWD_DAYB = "dayb";
	private final String KWD_DDRH = "ddrh";
	private final String KWD_DONH = "donh";
	private final String KWD_WRKH = "wrkh";
	private final String KWD_DOFH = "dofh";
	private final String KWD_DOFC = "dofc";
	private final String KWD_BLKS = "blks";
	private final String KWD_RQBH = "rqbh";
	private final String KWD_RQBD = "rqbd";
	private final String KWD_CYCN = "cycn";
	private final String KWD_CXON = "cxon";
	private final String KWD_CXOF = "cxof";

	/**
	 * Only its own getter and setter touch this field. setDefaults, setParameters, fromString and
	 * toString leave it unchanged, so it is neither serialized nor copied.
	 */
	private int m_dstOffset = 0;
	
	//sleeper berth details
	private boolean m_sbActive = true;
	/**
	 * Both constructors reach setDefaults, which overwrites these sleeper berth initial values
	 * with the DFT_SB* constants, and those hold the same numbers.
	 */
	private float m_sbMinimalBreakPeriodLength = 2;
	private float m_sbLongerSleeperPeriodLength = 8;
	private float m_sbShorterSleeperPeriodLength = 0;
	private float m_sbTotalBreakTimeRequired = 10;
	private float m_sbTotalSleeperTimeRequired = 8;
	private boolean m_sbJumpBackToFirstBreak = true;
	
	//defaults for each sub-category
	private final float DFT_LODD_US = 8;
	private final float DFT_LODH_US = 70;
	private final float DFT_DRVH_US = 11;
	private final float DFT_SODH_US = 14;
	private final float DFT_SMRH_US = 10;
	private final float DFT_BGRH_US = 34;
	private final boolean DFT_NLOD_US = true;
	private final boolean DFT_SODC_US = false;
	
	private final float DFT_ADVH_US = 2;
	private final float DFT_BGDH_US = 2;
	private final float DFT_BGDD_US = 6;

	private final boolean DFT_SBON = true;
	private final float DFT_SBMB = 2;
	private final float DFT_SBLP = 8;
	private final float DFT_SBSP = 0;
	private final float DFT_SBTB = 10;
	private final float DFT_SBTS = 8;
	private final boolean DFT_SBJF = true;
	
	//CANada 2 defaults
	private final float DFT_LODD_CAN = 7;
	private final float DFT_LODH_CAN = 70;
	private final float DFT_DRVH_CAN = 11;
	private final float DFT_SODH_CAN = 16;
	private final float DFT_SMRH_CAN = 8f;
	private final float DFT_BGRH_CAN = 36;
	//Day start hour
	private final int DFT_DAYB_CAN = 4;
	/**
	 * This constant and the ones below, together with DFT_DAYB_CAN, feed setDefaults and the
	 * Canadian branch of fromString.
	 */
	private final float DFT_DDRH_CAN = 13;
	private final float DFT_DONH_CAN = 14;
	private final float DFT_WRKH_CAN = 14;
	private final float DFT_DOFH_CAN = 10f;
	private final float DFT_DOFC_CAN = 8;
	/**
	 * Half an hour, which getCAN_MinOffDutyBlockSize turns into 30 minutes.
	 */
	private final float DFT_BLKS_CAN = 0.5f;
	//Require break time (hours)
	private final float DFT_RQBH_CAN = 24f;
	//Require break time (days)
	private final float DFT_RQBD_CAN = 14f;
	//cycle num 1 or 2
	private final int DFT_CYCN_CAN = 1;
	//Hours
	private final float DFT_CXON_CAN = 0f;
	private final float DFT_CXOF_CAN = 0f;
	
	
	/**
	 * setDefaults runs first so every limit has a value. The four identity fields then replace the
	 * 0 and "" that setDefaults left in them.
	 */
	public HOSRule(int ruleId, String ruleName, String ruleAbbrev, int calcId) {
		this.setDefaults();
		this.m_ruleId = ruleId;
		this.m_ruleName = ruleName;
		this.m_ruleAbbreviation = ruleAbbrev;
		this.m_calcId = calcId;
	}

	/**
	 * fromString resets to defaults on its own, so a string that StrUtils.isEmpty treats as empty
	 * yields rule id 0, an empty name and the US engine.
	 */
	public HOSRule(String sStr) {
		this.fromString(sStr);
	}

	/**
	 * The Canadian fields also get defaults here, even though the calc id is reset to 0 (US).
	 * m_dstOffset is not reset.
	 */
	public void setDefaults() {
		this.m_ruleId = 0;
		this.m_ruleName = "";
		this.m_ruleAbbreviation = "";
		this.m_calcId = 0;
		// The arguments are positional and must follow the order setParameters declares: US
		// values, then sleeper values, then Canadian values.
		this.setParameters(DFT_LODD_US, DFT_LODH_US, DFT_DRVH_US, DFT_SODH_US, DFT_SMRH_US, DFT_BGRH_US, DFT_NLOD_US, DFT_SODC_US, DFT_ADVH_US, DFT_BGDH_US,
				DFT_BGDD_US, DFT_SBON, DFT_SBMB, DFT_SBLP, DFT_SBSP, DFT_SBTB, DFT_SBTS, DFT_SBJF, DFT_DAYB_CAN, DFT_DDRH_CAN, DFT_DONH_CAN, 
				DFT_WRKH_CAN, DFT_DOFH_CAN, DFT_DOFC_CAN, DFT_BLKS_CAN, DFT_RQBH_CAN, DFT_RQBD_CAN, DFT_CYCN_CAN, DFT_CXON_CAN, DFT_CXOF_CAN);
	}
	
	/**
	 * Copies name, abbreviation, calc id and every limit from rule, which must not be null.
	 * m_ruleId and m_dstOffset are not copied, so the target keeps its own values.
	 */
	public void setParameters(HOSRule rule) {
		this.m_ruleName = rule.m_ruleName;
		this.m_ruleAbbreviation = rule.m_ruleAbbreviation;
		this.m_calcId = rule.m_calcId;
		this.setParameters(rule.m_longOnDutyTimeFrame, rule.m_maxTotalLongOnDuty, rule.m_maxTotalDrive, rule.m_maxShortOnDuty, rule.m_smallReset, rule.m_bigReset, 
			rule.m_newLongOnDuty, rule.m_shortOnDutyCumulative, rule.m_adverseConditions, rule.m_bigDay, rule.m_bigDayPrevDays,  
			rule.m_sbActive, rule.m_sbMinimalBreakPeriodLength, rule.m_sbLongerSleeperPeriodLength, 
			rule.m_sbShorterSleeperPeriodLength, rule.m_sbTotalBreakTimeRequired, rule.m_sbTotalSleeperTimeRequired, rule.m_sbJumpBackToFirstBreak,
			rule.m_can_dayStartHour, rule.m_can_maxDailyDriveTime, rule.m_can_maxDailyOnDutyTime, rule.m_can_maxAccumulatedWorkTime, 
			rule.m_can_minDailyOffDuty, rule.m_can_minDailyOffDutyChunk, rule.m_can_minOffDutyBlockSize, rule.m_can_minReqConsecBreakTime, 
			rule.m_can_minReqConsecBreakTimeFrame, rule.m_can_cycleNo, rule.m_can_maxExtraCumulOnDuty, rule.m_can_minExtraCumulOffDuty);
	}

	/**
	 * Stores every argument as given, with no range checks. Many parameters are floats next to
	 * each other, so swapping two of them still compiles and silently assigns the wrong limit.
	 */
	public void setParameters(float lodd, float lodh, float drvh, float sodh, float smrh, float bgrh, boolean nlod, boolean sodc, float advh, float bgdh, float bgdd,
			boolean sbon, float sbmb, float sblp, float sbsp, float sbtb, float sbts, boolean sbjf, int dayb, float ddrh, float donh, float wrkh, float dofh,
			float dofc, float blks, float rqbh, float rqbd, int cycn, float cxon, float cxof) {
		this.m_longOnDutyTimeFrame = lodd;
		this.m_maxTotalLongOnDuty = lodh;
		this.m_maxTotalDrive = drvh;
		this.m_maxShortOnDuty = sodh;
		this.m_smallReset = smrh;
		this.m_bigReset = bgrh;
		this.m_newLongOnDuty = nlod;
		this.m_shortOnDutyCumulative = sodc;
		this.m_adverseConditions = advh;
		this.m_bigDay = bgdh;
		this.m_bigDayPrevDays = bgdd;

		//sb details
		this.m_sbActive = sbon;
		this.m_sbMinimalBreakPeriodLength = sbmb;
		this.m_sbLongerSleeperPeriodLength = sblp;
		this.m_sbShorterSleeperPeriodLength = sbsp;
		this.m_sbTotalBreakTimeRequired = sbtb;
		this.m_sbTotalSleeperTimeRequired = sbts;
		this.m_sbJumpBackToFirstBreak = sbjf;
		
		//can 2 details
		this.m_can_dayStartHour = dayb;
		this.m_can_maxDailyDriveTime = ddrh;
		this.m_can_maxDailyOnDutyTime = donh;
		this.m_can_maxAccumulatedWorkTime = wrkh;
		this.m_can_minDailyOffDuty = dofh;
		this.m_can_minDailyOffDutyChunk = dofc;
		this.m_can_minOffDutyBlockSize = blks;
		this.m_can_minReqConsecBreakTime = rqbh;
		this.m_can_minReqConsecBreakTimeFrame = rqbd;
		this.m_can_cycleNo = cycn;
		this.m_can_maxExtraCumulOnDuty = cxon;
		this.m_can_minExtraCumulOffDuty = cxof;
	}

	/**
	 * The identity, US and sleeper keys are always appended. The Canadian keys are appended only
	 * for HOSCALC_CAN_STD, which mirrors which keys fromString will read back.
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		StrUtils.appendParameter(sb, KWD_RUID, this.m_ruleId);
		StrUtils.appendParameter(sb, KWD_NAME, this.m_ruleName);
		StrUtils.appendParameter(sb, KWD_ABBR, this.m_ruleAbbreviation);
		StrUtils.appendParameter(sb, KWD_CCID, this.m_calcId);
		StrUtils.appendParameter(sb, KWD_LODD, this.m_longOnDutyTimeFrame);
		StrUtils.appendParameter(sb, KWD_LODH, this.m_maxTotalLongOnDuty);
		StrUtils.appendParameter(sb, KWD_DRVH, this.m_maxTotalDrive);
		StrUtils.appendParameter(sb, KWD_SODH, this.m_maxShortOnDuty);
		StrUtils.appendParameter(sb, KWD_SMRH, this.m_smallReset);
		StrUtils.appendParameter(sb, KWD_BGRH, this.m_bigReset);
		StrUtils.appendParameter(sb, KWD_NLOD, this.m_newLongOnDuty);
		StrUtils.appendParameter(sb, KWD_SODC, this.m_shortOnDutyCumulative);
		StrUtils.appendParameter(sb, KWD_ADVH, this.m_adverseConditions);
		StrUtils.appendParameter(sb, KWD_BGDH, this.m_bigDay);
		StrUtils.appendParameter(sb, KWD_BGDD, this.m_bigDayPrevDays);
		StrUtils.appendParameter(sb, KWD_SBON, this.m_sbActive);
		StrUtils.appendParameter(sb, KWD_SBMB, this.m_sbMinimalBreakPeriodLength);
		StrUtils.appendParameter(sb, KWD_SBLP, this.m_sbLongerSleeperPeriodLength);
		StrUtils.appendParameter(sb, KWD_SBSP, this.m_sbShorterSleeperPeriodLength);
		StrUtils.appendParameter(sb, KWD_SBTB, this.m_sbTotalBreakTimeRequired);
		StrUtils.appendParameter(sb, KWD_SBTS, this.m_sbTotalSleeperTimeRequired);
		StrUtils.appendParameter(sb, KWD_SBJF, this.m_sbJumpBackToFirstBreak);
		
		//let's see to what group it belongs
		switch (this.getCalcId()) {
			//CANADIAN rules
			case HOSCALC_CAN_STD:
				StrUtils.appendParameter(sb, KWD_DAYB, this.m_can_dayStartHour);
				StrUtils.appendParameter(sb, KWD_DDRH, this.m_can_maxDailyDriveTime);
				StrUtils.appendParameter(sb, KWD_DONH, this.m_can_maxDailyOnDutyTime);
				StrUtils.appendParameter(sb, KWD_WRKH, this.m_can_maxAccumulatedWorkTime);
				StrUtils.appendParameter(sb, KWD_DOFH, this.m_can_minDailyOffDuty);
				StrUtils.appendParameter(sb, KWD_DOFC, this.m_can_minDailyOffDutyChunk);
				StrUtils.appendParameter(sb, KWD_BLKS, this.m_can_minOffDutyBlockSize);
				StrUtils.appendParameter(sb, KWD_RQBH, this.m_can_minReqConsecBreakTime);
				StrUtils.appendParameter(sb, KWD_RQBD, this.m_can_minReqConsecBreakTimeFrame);
				StrUtils.appendParameter(sb, KWD_CYCN, this.m_can_cycleNo);
				StrUtils.appendParameter(sb, KWD_CXON, this.m_can_maxExtraCumulOnDuty);
				StrUtils.appendParameter(sb, KWD_CXOF, this.m_can_minExtraCumulOffDuty);
				break;
			//US rules
			case HOSCALC_US_STD:
			// US rules and unknown ids add nothing more, so their Canadian values are not in the
			// output.
			default:
				break;
		}
		return sb.toString();
	}
	
	/**
	 * Builds labelled lines through ConfigUtils.AddDiagString. Limits are shown as stored, in
	 * hours or days, not as the minute values the getters return.
	 */
	public Vector<String> getDiagStrings() {
		Vector<String> ret = new Vector<String>();
		ConfigUtils.AddDiagString(ret, KWD_RUID, "Rule ID", this.getRuleId());
		ConfigUtils.AddDiagString(ret, KWD_NAME, "Rule name", this.getRuleName());
		ConfigUtils.AddDiagString(ret, KWD_ABBR, "Rule abbr.", this.getRuleAbbreviation());
		ConfigUtils.AddDiagString(ret, KWD_CCID, "Calculator ID", this.getCalcId());
		ConfigUtils.AddDiagString(ret, KWD_LODD, "Long on duty days", this.m_longOnDutyTimeFrame);
		ConfigUtils.AddDiagString(ret, KWD_LODH, "Long on duty limit h", this.m_maxTotalLongOnDuty);
		ConfigUtils.AddDiagString(ret, KWD_DRVH, "Max. drive hours", this.m_maxTotalDrive);
		ConfigUtils.AddDiagString(ret, KWD_SODH, "Short on duty limit h", this.m_maxShortOnDuty);
		ConfigUtils.AddDiagString(ret, KWD_SMRH, "Small reset hours", this.m_smallReset);
		ConfigUtils.AddDiagString(ret, KWD_BGRH, "Big reset", this.m_bigReset);
		ConfigUtils.AddDiagString(ret, KWD_NLOD, "New LOD", this.m_newLongOnDuty);
		ConfigUtils.AddDiagString(ret, KWD_SODC, "SOD cumulative", this.m_shortOnDutyCumulative);
		ConfigUtils.AddDiagString(ret, KWD_ADVH, "WTX Adverse cond. +hours", this.m_adverseConditions);
		ConfigUtils.AddDiagString(ret, KWD_BGDH, "WTX Big Day +hours", this.m_bigDay);
		ConfigUtils.AddDiagString(ret, KWD_BGDD, "WTX Big Day prev.days", this.m_bigDayPrevDays);
		ConfigUtils.AddDiagString(ret, KWD_SBON, "SB active", this.m_sbActive);
		ConfigUtils.AddDiagString(ret, KWD_SBMB, "SB minimal break length", this.m_sbMinimalBreakPeriodLength);
		ConfigUtils.AddDiagString(ret, KWD_SBLP, "SB longer SB period", this.m_sbLongerSleeperPeriodLength);
		ConfigUtils.AddDiagString(ret, KWD_SBSP, "SB shorter SB period", this.m_sbShorterSleeperPeriodLength);
		ConfigUtils.AddDiagString(ret, KWD_SBTB, "SB total break required", this.m_sbTotalBreakTimeRequired);
		ConfigUtils.AddDiagString(ret, KWD_SBTS, "SB total SB required", this.m_sbTotalSleeperTimeRequired);
		ConfigUtils.AddDiagString(ret, KWD_SBJF, "SB jump back", this.m_sbJumpBackToFirstBreak);
		
		//let's see to what group it belongs
		switch (this.getCalcId()) {
			//US rules
			case HOSCALC_US_STD:
				break;
			//CANADIAN rules
			case HOSCALC_CAN_STD:
				ConfigUtils.AddDiagString(ret, KWD_DAYB, "CAN Day start hour", this.m_can_dayStartHour);
				ConfigUtils.AddDiagString(ret, KWD_DDRH, "CAN Max. day drive h", this.m_can_maxDailyDriveTime);
				ConfigUtils.AddDiagString(ret, KWD_DONH, "CAN Max. day OnDuty h", this.m_can_maxDailyOnDutyTime);
				ConfigUtils.AddDiagString(ret, KWD_WRKH, "CAN Max. cum. work h", this.m_can_maxAccumulatedWorkTime);
				ConfigUtils.AddDiagString(ret, KWD_DOFH, "CAN Min. day OffDuty h", this.m_can_minDailyOffDuty);
				ConfigUtils.AddDiagString(ret, KWD_DOFC, "CAN Min. OffDuty chunk h", this.m_can_minDailyOffDutyChunk);
				ConfigUtils.AddDiagString(ret, KWD_BLKS, "CAN Min. OFF block size h", this.m_can_minOffDutyBlockSize);
				ConfigUtils.AddDiagString(ret, KWD_RQBH, "CAN Req. consec. break h", this.m_can_minReqConsecBreakTime);
				ConfigUtils.AddDiagString(ret, KWD_RQBD, "CAN Req. time frame d", this.m_can_minReqConsecBreakTimeFrame);
				ConfigUtils.AddDiagString(ret, KWD_CYCN, "CAN Cycle Number", this.m_can_cycleNo);
				ConfigUtils.AddDiagString(ret, KWD_CXON, "CAN Max. extra ON h", this.m_can_maxExtraCumulOnDuty);
				ConfigUtils.AddDiagString(ret, KWD_CXOF, "CAN Min. extra OFF h", this.m_can_minExtraCumulOffDuty);
				break;
			default:
				// Makes an unrecognised engine id visible in the diagnostic output instead of
				// silently showing only the US fields.
				ret.addElement("UNK calc ID: " + this.getCalcId());
				break;
		}
		
		return ret;
	}

	/**
	 * setDefaults runs first, so any key missing from a non-empty string keeps its default. For a
	 * non-empty string, a missing name or abbreviation becomes "US 8 day default" or "USA_8"
	 * rather than the "" that setDefaults gives. For example, "ruid=3" alone yields rule id 3 and
	 * the name "US 8 day default".
	 */
	public void fromString(String sStr) {
		this.setDefaults();
		if (!StrUtils.isEmpty(sStr)) {
			this.m_ruleId = StrUtils.getParseValue(sStr, KWD_RUID, 0);
			this.m_ruleName = StrUtils.getParseValue(sStr, KWD_NAME, "US 8 day default");
			this.m_ruleAbbreviation = StrUtils.getParseValue(sStr, KWD_ABBR, "USA_8");
			// The calc id must be parsed before the switch below, since that switch decides
			// whether the Canadian keys are read.
			this.m_calcId = StrUtils.getParseValue(sStr, KWD_CCID, 0);
			this.m_longOnDutyTimeFrame = StrUtils.getParseValue(sStr, KWD_LODD, DFT_LODD_US);
			this.m_maxTotalLongOnDuty = StrUtils.getParseValue(sStr, KWD_LODH, DFT_LODH_US);
			this.m_maxTotalDrive = StrUtils.getParseValue(sStr, KWD_DRVH, DFT_DRVH_US);
			this.m_maxShortOnDuty = StrUtils.getParseValue(sStr, KWD_SODH, DFT_SODH_US);
			this.m_smallReset = StrUtils.getParseValue(sStr, KWD_SMRH, DFT_SMRH_US);
			this.m_bigReset = StrUtils.getParseValue(sStr, KWD_BGRH, DFT_BGRH_US);
			this.m_newLongOnDuty = StrUtils.getParseValue(sStr, KWD_NLOD, DFT_NLOD_US);
			this.m_shortOnDutyCumulative = StrUtils.getParseValue(sStr, KWD_SODC, DFT_SODC_US);
			this.m_adverseConditions = StrUtils.getParseValue(sStr, KWD_ADVH, DFT_ADVH_US);
			this.m_bigDay = StrUtils.getParseValue(sStr, KWD_BGDH, DFT_BGDH_US);
			this.m_bigDayPrevDays = StrUtils.getParseValue(sStr, KWD_BGDD, DFT_BGDD_US);
	
			//sb details
			this.m_sbActive = StrUtils.getParseValue(sStr, KWD_SBON, DFT_SBON);
			this.m_sbMinimalBreakPeriodLength = StrUtils.getParseValue(sStr, KWD_SBMB, DFT_SBMB);
			this.m_sbLongerSleeperPeriodLength = StrUtils.getParseValue(sStr, KWD_SBLP, DFT_SBLP);
			this.m_sbShorterSleeperPeriodLength = StrUtils.getParseValue(sStr, KWD_SBSP, DFT_SBSP);
			this.m_sbTotalBreakTimeRequired = StrUtils.getParseValue(sStr, KWD_SBTB, DFT_SBTB);
			this.m_sbTotalSleeperTimeRequired = StrUtils.getParseValue(sStr, KWD_SBTS, DFT_SBTS);
			this.m_sbJumpBackToFirstBreak = StrUtils.getParseValue(sStr, KWD_SBJF, DFT_SBJF);

			//let's see to what group it belongs
			switch (this.getCalcId()) {
				//US rules
				case HOSCALC_US_STD:
					break;
				//CANADIAN rules
				case HOSCALC_CAN_STD:
					// Fields that are absent fall back to the same Canadian constants that
					// setDefaults already assigned.
					this.m_can_dayStartHour = StrUtils.getParseValue(sStr, KWD_DAYB, DFT_DAYB_CAN);
					this.m_can_maxDailyDriveTime = StrUtils.getParseValue(sStr, KWD_DDRH, DFT_DDRH_CAN);
					this.m_can_maxDailyOnDutyTime = StrUtils.getParseValue(sStr, KWD_DONH, DFT_DONH_CAN);
					this.m_can_maxAccumulatedWorkTime = StrUtils.getParseValue(sStr, KWD_WRKH, DFT_WRKH_CAN);
					this.m_can_minDailyOffDuty = StrUtils.getParseValue(sStr, KWD_DOFH, DFT_DOFH_CAN);
					this.m_can_minDailyOffDutyChunk = StrUtils.getParseValue(sStr, KWD_DOFC, DFT_DOFC_CAN);
					this.m_can_minOffDutyBlockSize = StrUtils.getParseValue(sStr, KWD_BLKS, DFT_BLKS_CAN);
					this.m_can_minReqConsecBreakTime = StrUtils.getParseValue(sStr, KWD_RQBH, DFT_RQBH_CAN);
					this.m_can_minReqConsecBreakTimeFrame = StrUtils.getParseValue(sStr, KWD_RQBD, DFT_RQBD_CAN);
					this.m_can_cycleNo = StrUtils.getParseValue(sStr, KWD_CYCN, DFT_CYCN_CAN);
					this.m_can_maxExtraCumulOnDuty = StrUtils.getParseValue(sStr, KWD_CXON, DFT_CXON_CAN);
					this.m_can_minExtraCumulOffDuty = StrUtils.getParseValue(sStr, KWD_CXOF, DFT_CXOF_CAN);
					break;
				default:
					break;
			}
		}
	}
	
	
	public String getTotalDriveRuleName() {
		return this.getTotalDriveRuleName(false);
	}

	/**
	 * Builds a display label by truncating the hour value. With the defaults, 11 plus 2 adverse
	 * hours gives "13 hour", and a stored 10.5 would give "10 hour".
	 */
	public String getTotalDriveRuleName(boolean adverseConditions) {
		float value = this.m_maxTotalDrive;
		if (adverseConditions) {
			value += this.m_adverseConditions;
		}
		return String.valueOf((int)value) + " hour";
	}

	public String getShortOnDutyRuleName() {
		return this.getShortOnDutyRuleName(false);
	}

	/**
	 * With the US defaults, 14 plus 2 big-day hours gives "16 hour".
	 */
	public String getShortOnDutyRuleName(boolean bigDay) {
		float value = this.m_maxShortOnDuty;
		if (bigDay) {
			value += this.m_bigDay;
		}
		return String.valueOf((int)value) + " hour";
	}

	public String getLongOnDutyRuleName() {
		// Truncates the stored day count, so the US default gives "8 day".
		return String.valueOf((int)this.m_longOnDutyTimeFrame) + " day";
	}
	
	public int getRuleId() {
		return this.m_ruleId;
	}
	
	public void setRuleId(int value) {
		this.m_ruleId = value;
	}

	public String getRuleName() {
		return this.m_ruleName;
	}
	
	public void setRuleName( String value ) {
		this.m_ruleName = StrUtils.notNullStr(value);
	}
	
	public String getRuleAbbreviation() {
		return this.m_ruleAbbreviation;
	}
	
	public void setRuleAbbreviation( String value ) {
		this.m_ruleAbbreviation = StrUtils.notNullStr(value);
	}
	
	public int getCalcId() {
		return this.m_calcId;
	}
	
	public void setCalcId(int value) {
		this.m_calcId = value;
	}

	public int getDstOffset() {
		return this.m_dstOffset;
	}

	public void setDstOffset(int value) {
		this.m_dstOffset = value;
	}
	
	public int getMaxTotalLongOnDuty() {
		// Converts hours to minutes and truncates: 70 hours gives 4200.
		return (int)((float)this.m_maxTotalLongOnDuty * 60);
	}
	
	/**
	 * Both parts are in minutes, because getAdverseConditions already multiplies by 60. With 11 h
	 * and 2 h, the call with true gives 660 + 120 = 780, and with false it gives 660.
	 */
	public int getMaxTotalDrive(boolean advCond) {
		float value = (float)(this.m_maxTotalDrive * 60);
		if (advCond) {
			value += (float)this.getAdverseConditions();
		}
		return (int)value;
	}
	
	/**
	 * Uses the same approach as getMaxTotalDrive: 14 h gives 840, and 960 with the 2-hour big day.
	 */
	public int getMaxShortOnDuty(boolean bigDay) {
		float value = this.m_maxShortOnDuty * 60;
		if (bigDay) {
			value += (float)this.getBigDay();
		}
		return (int)value;
	}
	
	public int getSmallReset() {
		return (int)(this.m_smallReset * 60);
	}
	
	public int getBigReset() {
		return (int)(this.m_bigReset * 60);
	}
	
	public boolean isNewLongOnDuty() {
		return this.m_newLongOnDuty;
	}
	
	public void setNewLongOnDuty(boolean value) {
		this.m_newLongOnDuty = value;
	}
	
	public boolean isShortOnDutyCumulative() {
		return this.m_shortOnDutyCumulative;
	}
	
	public void setShortOnDutyCumulative(boolean value) {
		this.m_shortOnDutyCumulative = value;
	}
	
	public int getAdverseConditions() {
		return (int)(this.m_adverseConditions * 60);
	}
	
	public int getBigDay() {
		return (int)(this.m_bigDay * 60);
	}
	
	public int getBigDayPrevDays() {
		// Days are converted to minutes: 6 days × 24 × 60 gives 8640.
		return (int)(this.m_bigDayPrevDays * 24 * 60);
	}
	
	public int getLongOnDutyTimeFrame() {
		// Uses the same day-to-minute conversion: 8 days gives 11520.
		return (int)(this.m_longOnDutyTimeFrame * 24 * 60);
	}
	
	//Canadian
	public int getCAN_DayStartHour() {
		// Returned as a raw hour of the day, not converted to minutes. The default is 4.
		return this.m_can_dayStartHour;
	}
	
	public int getCAN_MaxDailyDriveTime() {
		// Hours to minutes: the default 13 gives 780.
		return (int)(this.m_can_maxDailyDriveTime  * 60);
	}
	
	public int getCAN_MaxDailyOnDutyTime() {
		// The default 14 gives 840.
		return (int)(this.m_can_maxDailyOnDutyTime * 60);
	}
	
	public int getCANMaxAccumulatedWorkTime() {
		return (int)(this.m_can_maxAccumulatedWorkTime * 60);
	}
	
	public int getCAN_MinDailyOffDuty() {
		// The default 10 gives 600.
		return (int)(this.m_can_minDailyOffDuty * 60);
	}
	
	public int getCAN_MinDailyOffDutyChunk() {
		// The default 8 gives 480.
		return (int)(this.m_can_minDailyOffDutyChunk * 60);
	}
	
	public int getCAN_MinOffDutyBlockSize() {
		return (int)(this.m_can_minOffDutyBlockSize * 60);
	}
	
	public int getCAN_MinReqConsecBreakTime() {
		// The default 24 hours gives 1440 minutes.
		return (int)(this.m_can_minReqConsecBreakTime * 60);
	}
	
	public int getCAN_MinReqConsecBreakTimeFrame() {
		// Stored in days, so the default 14 gives 14 × 1440 = 20160 minutes.
		return (int)(this.m_can_minReqConsecBreakTimeFrame * 24 * 60);
	}
	
	public int getCAN_CycleNo() {
		// Returned as stored. This is the cycle number set through the cycn key, not a converted
		// length.
		return this.m_can_cycleNo;
	}
	
	public int getCAN_MaxExtraCumulOnDuty() {
		// The default 0 gives 0 minutes.
		return (int)(this.m_can_maxExtraCumulOnDuty * 60);
	}
	
	public int getCAN_MinExtraCumulOffDuty() {
		return (int)(this.m_can_minExtraCumulOffDuty * 60);
	}
	
	//Sleeper Berth
	public boolean isSbActive() {
		return this.m_sbActive;
	}
		
	public int getSbMinimalBreakPeriodLength() {
		// Hours to minutes: the default 2 gives 120.
		return (int)(this.m_sbMinimalBreakPeriodLength * 60);
	}
	
	public int getSbLongerSleeperPeriodLength() {
		// The default 8 gives 480.
		return (int)(this.m_sbLongerSleeperPeriodLength * 60);
	}
	
	public int getSbShorterSleeperPeriodLength() {
		// The default 0 gives 0.
		return (int)(this.m_sbShorterSleeperPeriodLength * 60);
	}
	
	public int getSbTotalBreakTimeRequired() {
		// The default 10 gives 600.
		return (int)(this.m_sbTotalBreakTimeRequired * 60);
	}
	
	public int getSbTotalSleeperTimeRequired() {
		// The default 8 gives 480.
		return (int)(this.m_sbTotalSleeperTimeRequired * 60);
	}
	
	public boolean isSbJumpBackToFirstBreak() {
		return this.m_sbJumpBackToFirstBreak;
	}
	
}

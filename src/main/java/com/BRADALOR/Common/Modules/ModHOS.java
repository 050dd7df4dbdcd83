/*
 * Holds one module's configuration: several dozen duty-status, inspection, menu and warning
 * settings, each with a keyword, a default constant and a getter/setter pair. The constructor and
 * initialize() both start from setDefaults(). initialize() then parses a keyword=value line
 * through StrUtils and feeds each result through a setter, which may reject or normalise it.
 * toInitString() writes the current values back out under the same keywords, and getDiagStrings()
 * lists them with readable labels. Only the active rule's id is stored, and getActiveRule() looks
 * the rule up through the Config singleton on every call.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * Outside code can change only three things directly: the active flag, the rule id and the
 * post-inspection order, through their public setters. Every other setting is written only by
 * setDefaults() and initialize(), so changing one means passing a new line to initialize().
 */
public class ModHOS implements iModuleConfig {

	/**
	 * Values for the post-inspection order setting. setDefaults() assigns 0 and
	 * setPostInspectionOrder turns anything else into PINO_ANY_ORDER, so the field only ever holds
	 * one of these two numbers.
	 */
	public static final int PINO_TRAILERS_FIRST = 0;
	public static final int PINO_ANY_ORDER = 1;	

	/**
	 * Bit flags packed into the carry-over defects int. isCarryOverInspDefectsOnPRE tests 0x0001
	 * and isCarryOverInspDefectsOnPOST tests 0x0002. The default 3 sets both, a configured value
	 * of 2 gives PRE false and POST true, and 0 clears both. Higher bits are stored and written
	 * back but tested by nothing here.
	 */
	public static final int COID_FLAG_NONE = 0;
	public static final int COID_FLAG_PRE = 0x0001;
	public static final int COID_FLAG_POST = 0x0002;
	
	/**
	 * Inspection menu mode values. The default DFT_INSP_MENU_MODE of 0 matches INMM_ONE_ITEM, but
	 * setInspectionMenuMode stores any number it gets without checking it against these four.
	 */
	public static final int INMM_ONE_ITEM = 0;
	public static final int INMM_SPLIT_NEAR = 1;
	public static final int INMM_SPLIT_FAR = 2;
	public static final int INMM_SPLIT_FAR_REVERSE = 3;
	
	/**
	 * Ship info menu values are distinct bits so they can be ORed together: the default is
	 * SIMM_MANIFEST | SIMM_ROUTE_NUM, that is 1 | 2 = 3. This class only stores and returns the
	 * combined int and never tests its bits.
	 */
	public static final int SIMM_NONE = 0;
	public static final int SIMM_MANIFEST = 1;
	public static final int SIMM_ROUTE_NUM = 2;	
	
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Config Keywords
	
	//Runtime
	private static final String KWD_RUID = "ruid";
	/**
	 * Each keyword is read once in initialize(), written once in toInitString() and labelled once
	 * in getDiagStrings(). Renaming one changes the text format, so a line written with the old
	 * keyword would be read back as the default value.
	 */
	private static final String KWD_SNDI = "sndi";
	private static final String KWD_PRED = "pred";
	private static final String KWD_PSTD = "pstd";
	
	//DS changes
	private static final String KWD_RMDR = "rmdr";
	private static final String KWD_LGOI = "lgoi";
	private static final String KWD_LGOD = "lgod";
	private static final String KWD_ONAI = "onai";
	private static final String KWD_OFLO = "oflo";
	private static final String KWD_MMTM = "mmtm";
	private static final String KWD_MMDS = "mmds";
	private static final String KWD_ADDS = "adds";
	private static final String KWD_ADDT = "addt";
	private static final String KWD_ADOS = "ados";
	private static final String KWD_ADOT = "adot";
	private static final String KWD_ADRG = "adrg";
	private static final String KWD_ADRE = "adre";
	private static final String KWD_MGSM = "mgsm";
	private static final String KWD_MESM = "mesm";
	private static final String KWD_AOFD = "aofd";
	private static final String KWD_ALOF = "alof";
	private static final String KWD_AADV = "aadv";
	private static final String KWD_IRAD = "irad";
	/**
	 * Lookups use the keyword string exactly as written, so this five-letter keyword must stay in
	 * step between the parse, write and diagnostic calls that use it.
	 */
	private static final String KWD_STRCT = "strct";
	private static final String KWD_DSCB = "dscb";
	private static final String KWD_DSCF = "dscf";
	private static final String KWD_DSPR = "dspr";
	private static final String KWD_LDAY = "lday";
	private static final String KWD_ADSR = "adsr";
	private static final String KWD_ADST = "adst";
	private static final String KWD_PDSC = "pdsc";
	
	//Presentation
	private static final String KWD_SLIN = "slin";
	private static final String KWD_SLIT = "slit";
	private static final String KWD_COID = "coid";
	
	/**
	 * Grouped with the presentation keywords, but its field and default sit with the duty-status
	 * settings below; all three calls refer to it only through this constant.
	 */
	private static final String KWD_LEDS = "leds";
	
	private static final String KWD_TINV = "tinv";	
	private static final String KWD_INSN = "insn";
	private static final String KWD_MBGD = "mbgd";	
	private static final String KWD_IMOD = "imod";
	private static final String KWD_MMOD = "mmod";
	private static final String KWD_INMM = "inmm";
	private static final String KWD_TRCD = "trcd";
	private static final String KWD_TRLD = "trld";
	private static final String KWD_WODG = "wodg";
	private static final String KWD_WODU = "wodu";
	private static final String KWD_WDTL = "wdtl";
	
	private static final String KWD_SWTM = "swtm";
	private static final String KWD_SIMM = "simm";
	private static final String KWD_SLAC = "slac";
	private static final String KWD_RINV = "rinv";
	/**
	 * Paired with a long field and a long default. Because the default is a long, initialize()
	 * picks the getParseValue overload that returns a long, so values wider than an int are kept.
	 */
	private static final String KWD_TRLT = "trlt";
	
	/**
	 * Paired with the PINO_ constants at the top of the class; setPostInspectionOrder decides what
	 * happens to values outside them.
	 */
	private static final String KWD_PINO = "pino";
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	//Config Parameters
	
	private int		m_activeRuleId;

	//Runtime
	private int		m_eventsSendInterval;
	
	//DS changes
	private boolean m_autoDrivingDSRemarks;
	private boolean m_allowNoPostInspLogout;
	private boolean m_warnLogoutONDuty;
	private boolean	m_forceOnDutyAfterPreInsp;
	private boolean m_forceOffDutyOnLogout;
	/**
	 * Minutes, as the default's note says; getDiagStrings shows it through minutesToPretty. Its
	 * setter ignores negative input.
	 */
	private int		m_manualModeActivationTime;
	private boolean	m_manualModeIsDriverSelectable;
	/**
	 * The ON and DR times and thresholds are each guarded by a non-negative check in their
	 * setters, so a parsed negative leaves the earlier value in place.
	 */
	private int		m_autoDSChangeTimeON;
	private float	m_autoDSChangeThresholdON;
	private int		m_autoDSChangeTimeDR;
	private float	m_autoDSChangeThresholdDR;
	/**
	 * Kept as an int, while the matching speed threshold below is a float; each is parsed with the
	 * overload chosen by its default's type.
	 */
	private int		m_autoDSDriveMinSpeed;
	private float	m_autoDSDriveSpeedThreshold;
	private boolean	m_autoDutyStatusChangeRegardGPS;
	private boolean	m_autoDutyStatusChangeRegardECM;
	/**
	 * The two minimum motion speeds have no range check in their setters, unlike most neighbouring
	 * numeric settings, so any parsed float, negative included, is stored.
	 */
	private float	m_minGPSSpeedRegardedAsMotion;
	private float	m_minECMSpeedRegardedAsMotion;
	/**
	 * Both auto times accept only values of zero or more, and both default to 0.
	 */
	private int		m_autoOffDutyTime;
	private int		m_autoLogOffTime;
	private boolean	m_adverseConditionsAvailable;
	private boolean	m_strictWarnings;
	/**
	 * The correction limits are stored exactly as parsed, with no range check, and both default to
	 * 0.
	 */
	private int		m_maxDutyStatusCorrectionBack;
	private int		m_maxDutyStatusCorrectionForth;
	/**
	 * When set from a line, this is passed through GenUtils.boundInt with bounds 8 and 30;
	 * setDefaults() assigns 8 directly.
	 */
	private int		m_logDays;	
	private int		m_autoDSChangeProtectionSecs;	
	
	// Presentation Scheme
	private boolean	m_showPreviousInspection;
	private boolean	m_showPreviousInspectionTrailer;
	/**
	 * Holds COID_FLAG_ bits, not a count, so arithmetic on it is meaningless; test it only with
	 * the two flag accessors.
	 */
	private int		m_carryOverInspDefects;
	private boolean	m_trailerInventory;
	private boolean	m_enterInspectionNotes;
	private boolean	m_inspectionManualOdometer;
	private boolean	m_menuManualOdometer;
	/**
	 * Expected to hold one of the INMM_ values, though nothing here enforces that.
	 */
	private int		m_inspectionMenuMode;
	private boolean	m_switchTractorMenu;
	/**
	 * Holds an OR of SIMM_ bits.
	 */
	private int		m_shipInfoMenuMode;
	
	private boolean	m_LEDsVisible;

	private boolean	m_inspRequiredForAutoChanges;
	/**
	 * Holds the trailer types as a long; diagnostics and the init string show the raw number.
	 */
	private long	m_trailerTypes;
	private boolean	m_bigDaysAvailable;
	private boolean	m_downloadAfterPreInsp;
	private boolean	m_downloadAfterPostInsp;
	private boolean m_sleeperBerthActive;
	private boolean m_routeInventory;
	private boolean	m_preciseDutyStatusChanging;
	
	/**
	 * Holds PINO_TRAILERS_FIRST or PINO_ANY_ORDER only; see setPostInspectionOrder.
	 */
	private int		m_postInspectionOrder;
	
	private boolean m_inspAskTractorDefects;
	private boolean m_inspAskTrailerDefects;

	private int		m_warnDriveTimeLeftLimit;
	private int		m_warnOdometerGapLimit;
	private boolean	m_warnOdometerUnkAtPostInsp;
	
  	
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	// Config Defaults
	
	private static final int DFT_HOS_RULE_ID  					= -1;
	
	/**
	 * In seconds: getDiagStrings formats this value with secondsToPretty.
	 */
	private static final int DFT_EVT_SEND_ITV			 		= 5;
	
	private static final boolean DFT_REMARKS_ON_DRIVIG_DS_CHANGE= true;
	private static final boolean DFT_ALLOW_LOGOUT_NO_POSTTRIP 	= false;
	private static final boolean DFT_WARN_LOGOUT_ON_DUTY		= true;
	
	private static final boolean DFT_SET_ON_DUTY_AFTER_PRITRIP 	= true;
	private static final boolean DFT_SET_OFF_DUTY_AFTER_LOGOUT 	= true;

	private static final boolean DFT_INSP_REQ_FOR_AUTO_DS_CHG  	= true;
	
	private static final int DFT_MAN_MODE_TIME 					= 30;	// minutes
	private static final boolean DFT_MAN_MODE_USER_SELECTABLE	= true;

	/**
	 * The ON and DR change times use the same unit as each other; the two defaults are 120 and 60.
	 */
	private static final int DFT_AUTO_CHG_ON_TIME              	= 120;
	private static final float DFT_AUTO_CHG_ON_THRESHOLD 		= 0.1f;
	
	private static final int DFT_AUTO_CHG_DR_TIME 				= 60;
	private static final float DFT_AUTO_CHG_DR_THRESHOLD		= 0.8f;
	
	/**
	 * The required drive speed defaults to 0, and its threshold default of 0.2f is stored as a
	 * float.
	 */
	private static final int DFT_AUTO_DRIVING_ADSR				= 0;
	private static final float DFT_AUTO_DRIVING_ADST			= 0.2f;
	
	private static final boolean DFT_AUTO_DS_REGARD_GPS			= true;
	private static final boolean DFT_AUTO_DS_REGARD_ECM			= true;
	private static final float DFT_MIN_GPS_SPEED_REGARDED_AS_MOTION = 5.0f;
	private static final float DFT_MIN_ECM_SPEED_REGARDED_AS_MOTION = 1.0f;
	
	/**
	 * Both default to 0. Their setters keep only non-negative input, so a negative value on the
	 * line leaves this 0 in place.
	 */
	private static final int DFT_AUTO_OFFDUTY_TIME_MIN 		= 0;
	private static final int DFT_AUTO_LOGOFF_TIME_MIN 			= 0;

	private static final boolean DFT_LEDS_VISIBLE				= true;

	private static final boolean DFT_ADVCONDITIONS_AVAILABLE 	= true;
	private static final boolean DFT_BIG_DAYS_AVAILABLE			= false;
	private static final boolean DFT_STRICT_WARNINGS			= false;
	
	/**
	 * Default for the duty-status protection seconds. Its setter has no guard, so whatever value
	 * is parsed replaces this one.
	 */
	private static final int DFT_DS_PROTECT_SECS				= 180;
	private static final int DFT_MAX_DS_CORRECTION_BACK			= 0;
	private static final int DFT_MAX_DS_CORRECTION_FORTH		= 0;
	
	/**
	 * Equals the lower bound that setLogDays passes to GenUtils.boundInt, so the default sits at
	 * the bottom of the accepted span of 8 to 30.
	 */
	private static final int DFT_LOG_DAYS						= 8;
	private static final boolean DFT_SHOW_LAST_INSPECTION 			= false;
	private static final boolean DFT_SHOW_LAST_INSPECTION_TRAILER 	= false;
	/**
	 * 3 is COID_FLAG_PRE | COID_FLAG_POST, so defects carry over on both PRE and POST unless the
	 * line says otherwise.
	 */
	private static final int DFT_CARRY_OVER_INSP_DEFECTS			= 3;
	private static final boolean DFT_TRAILER_INVENTORY				= false;
	private static final long DFT_TRAILER_TYPES						= 0;
	private static final boolean DFT_ENTER_INSPECTION_NOTES			= true;
	private static final boolean DFT_DLOAD_PRE_INSP				= false;
	private static final boolean DFT_DLOAD_POST_INSP			= false;
	private static final boolean DFT_INSPECTION_MANUAL_ODOMETER 	= false;
	private static final boolean DFT_MENU_MANUAL_ODOMETER 		= false;
	private static final boolean DFT_SLEEPER_BERTH_ACTIVE 		= true;
	private static final boolean DFT_ROUTE_INVENTORY 			= false;	
	/**
	 * 0 is INMM_ONE_ITEM.
	 */
	private static final int DFT_INSP_MENU_MODE 				= 0;
	private static final boolean DFT_SWITCH_TRACTOR_MENU		= false;
	private static final int DFT_SHIP_INFO_MENU_MODE 			= (SIMM_MANIFEST | SIMM_ROUTE_NUM);
	
	private static final boolean DFT_PRECISE_DS_CHANGING		= true;
	
	/**
	 * 0 is PINO_TRAILERS_FIRST.
	 */
	private static final int DFT_POST_INSPECTION_ORDER			= 0;
	private static final boolean DFT_INSP_ASK_TRACTOR_DEFECTS	= true;
	private static final boolean DFT_INSP_ASK_TRAILER_DEFECTS	= true;
	
	/**
	 * The drive-time warning limit defaults to 60 and the odometer gap limit to 0. Both are stored
	 * as parsed.
	 */
	private static final int DFT_WARN_DRIVE_TIME_LEFT_LIMIT		= 60;
	private static final int DFT_WARN_ODOM_GAP_LIMIT			= 0;
	private static final boolean DFT_WARN_ODOM_UNK_AT_POST_INSP	= false;
   	
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	private boolean m_active = true;
	/**
	 * m_active is not touched by setDefaults(), initialize() or toInitString(). A flag cleared
	 * with setActive(false) therefore survives re-initialisation and never reaches the init
	 * string; it shows up only in getDiagStrings(), under a null keyword.
	 */
	public boolean isActive() { return m_active; }
	public void setActive(boolean value) { m_active = value; }
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	
	public ModHOS() {
		// Gives a new object complete defaults, so it can be used before initialize() is ever
		// called; m_active is already true from its field initializer.
		setDefaults();
	}

	
	/**
	 * Assigns every setting field except m_active straight from the DFT_ constants, bypassing the
	 * setters, so no guard, clamp or normalising step runs here. initialize() depends on this
	 * running before its setters do.
	 */
	public void setDefaults() {
		m_eventsSendInterval = DFT_EVT_SEND_ITV;
		m_autoDrivingDSRemarks = DFT_REMARKS_ON_DRIVIG_DS_CHANGE;
		m_warnLogoutONDuty = DFT_WARN_LOGOUT_ON_DUTY;
		m_allowNoPostInspLogout = DFT_ALLOW_LOGOUT_NO_POSTTRIP;
		m_forceOnDutyAfterPreInsp = DFT_SET_ON_DUTY_AFTER_PRITRIP;
		m_forceOffDutyOnLogout = DFT_SET_OFF_DUTY_AFTER_LOGOUT;
		m_inspRequiredForAutoChanges = DFT_INSP_REQ_FOR_AUTO_DS_CHG;
		m_manualModeActivationTime = DFT_MAN_MODE_TIME;
		m_manualModeIsDriverSelectable = DFT_MAN_MODE_USER_SELECTABLE;
		m_strictWarnings = DFT_STRICT_WARNINGS;
		m_LEDsVisible	= DFT_LEDS_VISIBLE;
		m_activeRuleId	= DFT_HOS_RULE_ID;
		m_autoDSChangeTimeON = DFT_AUTO_CHG_ON_TIME;
		m_autoDSChangeTimeDR = DFT_AUTO_CHG_DR_TIME;
		m_autoDSChangeThresholdON = DFT_AUTO_CHG_ON_THRESHOLD;
		m_autoDSChangeThresholdDR = DFT_AUTO_CHG_DR_THRESHOLD;
		m_autoDSDriveMinSpeed = DFT_AUTO_DRIVING_ADSR;
		m_autoDSDriveSpeedThreshold = DFT_AUTO_DRIVING_ADST;	
		m_autoDutyStatusChangeRegardGPS = DFT_AUTO_DS_REGARD_GPS;
		m_autoDutyStatusChangeRegardECM = DFT_AUTO_DS_REGARD_ECM;
		m_minGPSSpeedRegardedAsMotion = DFT_MIN_GPS_SPEED_REGARDED_AS_MOTION;
		m_minECMSpeedRegardedAsMotion = DFT_MIN_ECM_SPEED_REGARDED_AS_MOTION;
		m_autoDSChangeProtectionSecs = DFT_DS_PROTECT_SECS;
		m_maxDutyStatusCorrectionBack = DFT_MAX_DS_CORRECTION_BACK;
		m_maxDutyStatusCorrectionForth = DFT_MAX_DS_CORRECTION_FORTH;
		m_autoOffDutyTime = DFT_AUTO_OFFDUTY_TIME_MIN;
		m_autoLogOffTime = DFT_AUTO_LOGOFF_TIME_MIN;
		m_adverseConditionsAvailable = DFT_ADVCONDITIONS_AVAILABLE;
		m_bigDaysAvailable = DFT_BIG_DAYS_AVAILABLE;
		m_logDays = DFT_LOG_DAYS;  
		m_showPreviousInspection = DFT_SHOW_LAST_INSPECTION;
		m_showPreviousInspectionTrailer = DFT_SHOW_LAST_INSPECTION_TRAILER;   
		m_carryOverInspDefects = DFT_CARRY_OVER_INSP_DEFECTS;
		m_trailerInventory = DFT_TRAILER_INVENTORY;
		m_trailerTypes = DFT_TRAILER_TYPES;
		m_enterInspectionNotes = DFT_ENTER_INSPECTION_NOTES;
		m_downloadAfterPreInsp = DFT_DLOAD_PRE_INSP;
		m_downloadAfterPostInsp = DFT_DLOAD_POST_INSP;
		m_inspectionManualOdometer = DFT_INSPECTION_MANUAL_ODOMETER;
		m_menuManualOdometer = DFT_MENU_MANUAL_ODOMETER;
		m_sleeperBerthActive = DFT_SLEEPER_BERTH_ACTIVE;
		m_routeInventory = DFT_ROUTE_INVENTORY;
		m_inspectionMenuMode = DFT_INSP_MENU_MODE;
		m_switchTractorMenu = DFT_SWITCH_TRACTOR_MENU;
		m_shipInfoMenuMode = DFT_SHIP_INFO_MENU_MODE;
		m_preciseDutyStatusChanging = DFT_PRECISE_DS_CHANGING;
		m_postInspectionOrder = DFT_POST_INSPECTION_ORDER;
		m_inspAskTractorDefects = DFT_INSP_ASK_TRACTOR_DEFECTS;
		m_inspAskTrailerDefects = DFT_INSP_ASK_TRAILER_DEFECTS;
		m_warnDriveTimeLeftLimit = DFT_WARN_DRIVE_TIME_LEFT_LIMIT;
		m_warnOdometerGapLimit = DFT_WARN_ODOM_GAP_LIMIT;
		m_warnOdometerUnkAtPostInsp = DFT_WARN_ODOM_UNK_AT_POST_INSP;
	}

	
	//Initialize from a line of keyword=value parameters;
	//keywords missing from the line keep their defaults
	public void initialize(String line)
	{
		// Resetting first means a second initialize() call inherits nothing from the first. It
		// also gives the guarded setters a value to fall back on when they reject input.
		setDefaults();
		
		// A line that StrUtils.isEmpty accepts leaves the object exactly at its defaults; the
		// keyword lookups below are skipped.
		if(StrUtils.isEmpty(line))
			return;
		// Each lookup passes the setting's default as its fallback, and the type of that default
		// (int, boolean, float or long) picks the getParseValue overload. Results go through the
		// setters rather than straight to the fields, so their checks apply to parsed input.
		setActiveRuleId(StrUtils.getParseValue(line, KWD_RUID, DFT_HOS_RULE_ID));
		setEventsSendInterval(StrUtils.getParseValue(line, KWD_SNDI, DFT_EVT_SEND_ITV));
		setAutoDrivingDSRemarks(StrUtils.getParseValue(line, KWD_RMDR, DFT_REMARKS_ON_DRIVIG_DS_CHANGE));
		setAllowNoPostInspLogout(StrUtils.getParseValue(line, KWD_LGOI, DFT_ALLOW_LOGOUT_NO_POSTTRIP));
		setWarnLogoutONDuty(StrUtils.getParseValue(line, KWD_LGOD, DFT_WARN_LOGOUT_ON_DUTY));
		setForceOnDutyAfterPreInsp(StrUtils.getParseValue(line, KWD_ONAI, DFT_SET_ON_DUTY_AFTER_PRITRIP));
		setForceOffDutyOnLogout(StrUtils.getParseValue(line, KWD_OFLO, DFT_SET_OFF_DUTY_AFTER_LOGOUT));
		setInspRequiredForAutoChanges(StrUtils.getParseValue(line, KWD_IRAD, DFT_INSP_REQ_FOR_AUTO_DS_CHG));
		// For example, mmtm=-5 reaches setManualModeActivationTime, which ignores it, so the field
		// keeps the 30 assigned by setDefaults().
		setManualModeActivationTime(StrUtils.getParseValue(line, KWD_MMTM, DFT_MAN_MODE_TIME));
		setManualModeIsDriverSelectable(StrUtils.getParseValue(line, KWD_MMDS, DFT_MAN_MODE_USER_SELECTABLE));
		// The DR pair is read before the ON pair here, but each value goes to its own field, so
		// the order of these calls has no effect.
		setAutoDSChangeTimeDR(StrUtils.getParseValue(line, KWD_ADDS, DFT_AUTO_CHG_DR_TIME));
		setAutoDSChangeThresholdDR(StrUtils.getParseValue(line, KWD_ADDT, DFT_AUTO_CHG_DR_THRESHOLD));
		setAutoDSChangeTimeON(StrUtils.getParseValue(line, KWD_ADOS, DFT_AUTO_CHG_ON_TIME));
		setAutoDSChangeThresholdON(StrUtils.getParseValue(line, KWD_ADOT, DFT_AUTO_CHG_ON_THRESHOLD));
		setAutoDutyStatusChangeRegardGPS(StrUtils.getParseValue(line, KWD_ADRG, DFT_AUTO_DS_REGARD_GPS));
		setAutoDutyStatusChangeRegardECM(StrUtils.getParseValue(line, KWD_ADRE, DFT_AUTO_DS_REGARD_ECM));
		setMinGPSSpeedRegardedAsMotion(StrUtils.getParseValue(line, KWD_MGSM, DFT_MIN_GPS_SPEED_REGARDED_AS_MOTION));
		setMinECMSpeedRegardedAsMotion(StrUtils.getParseValue(line, KWD_MESM, DFT_MIN_ECM_SPEED_REGARDED_AS_MOTION));
		setAutoDSDriveMinSpeed(StrUtils.getParseValue(line, KWD_ADSR, DFT_AUTO_DRIVING_ADSR));
		setAutoDSDriveSpeedThreshold(StrUtils.getParseValue(line, KWD_ADST, DFT_AUTO_DRIVING_ADST));
		setAutoOffDutyTime(StrUtils.getParseValue(line, KWD_AOFD, DFT_AUTO_OFFDUTY_TIME_MIN));
		setAutoLogOffTime(StrUtils.getParseValue(line, KWD_ALOF, DFT_AUTO_LOGOFF_TIME_MIN));
		setAdverseConditionsAvailable(StrUtils.getParseValue(line, KWD_AADV, DFT_ADVCONDITIONS_AVAILABLE));
		setBigDaysAvailable(StrUtils.getParseValue(line, KWD_MBGD, DFT_BIG_DAYS_AVAILABLE));
		setStrictWarnings(StrUtils.getParseValue(line, KWD_STRCT, DFT_STRICT_WARNINGS));
		setLEDsVisible(StrUtils.getParseValue(line, KWD_LEDS, DFT_LEDS_VISIBLE));
		setAutoDSChangeProtectionSecs(StrUtils.getParseValue(line, KWD_DSPR, DFT_DS_PROTECT_SECS));
		setMaxDutyStatusCorrectionBack(StrUtils.getParseValue(line, KWD_DSCB, DFT_MAX_DS_CORRECTION_BACK));
		setMaxDutyStatusCorrectionForth(StrUtils.getParseValue(line, KWD_DSCF, DFT_MAX_DS_CORRECTION_FORTH));
		// A parsed value outside 8 to 30 is handed to GenUtils.boundInt with those bounds, and its
		// result is what gets stored.
		setLogDays(StrUtils.getParseValue(line, KWD_LDAY, DFT_LOG_DAYS));
		setShowPreviousInspection(StrUtils.getParseValue(line, KWD_SLIN, DFT_SHOW_LAST_INSPECTION)); 
		setShowPreviousInspectionTrailer(StrUtils.getParseValue(line, KWD_SLIT, DFT_SHOW_LAST_INSPECTION_TRAILER)); 
		// The whole flag int is stored, so coid=1 enables only the PRE carry-over and coid=0
		// enables neither.
		setCarryOverInspDefects(StrUtils.getParseValue(line, KWD_COID, DFT_CARRY_OVER_INSP_DEFECTS));
		setTrailerInventory(StrUtils.getParseValue(line, KWD_TINV, DFT_TRAILER_INVENTORY));
		setTrailerTypes(StrUtils.getParseValue(line, KWD_TRLT, DFT_TRAILER_TYPES));
		setEnterInspectionNotes(StrUtils.getParseValue(line, KWD_INSN, DFT_ENTER_INSPECTION_NOTES));
		setDownloadAfterPreInsp(StrUtils.getParseValue(line, KWD_PRED, DFT_DLOAD_PRE_INSP));
		setDownloadAfterPostInsp(StrUtils.getParseValue(line, KWD_PSTD, DFT_DLOAD_POST_INSP));
		setInspectionManualOdometer(StrUtils.getParseValue(line, KWD_IMOD, DFT_INSPECTION_MANUAL_ODOMETER));
		setMenuManualOdometer(StrUtils.getParseValue(line, KWD_MMOD, DFT_MENU_MANUAL_ODOMETER));
		setSleeperBerthActive(StrUtils.getParseValue(line, KWD_SLAC, DFT_SLEEPER_BERTH_ACTIVE));
		setRouteInventory(StrUtils.getParseValue(line, KWD_RINV, DFT_ROUTE_INVENTORY));
		setInspectionMenuMode(StrUtils.getParseValue(line, KWD_INMM, DFT_INSP_MENU_MODE));
		setSwitchTractorMenu(StrUtils.getParseValue(line, KWD_SWTM, DFT_SWITCH_TRACTOR_MENU));
		setShipInfoMenuMode(StrUtils.getParseValue(line, KWD_SIMM, DFT_SHIP_INFO_MENU_MODE));
		setPreciseDutyStatusChanging(StrUtils.getParseValue(line, KWD_PDSC, DFT_PRECISE_DS_CHANGING));
		// A value such as pino=7 is not stored as given: the setter replaces it with
		// PINO_ANY_ORDER (1).
		setPostInspectionOrder(StrUtils.getParseValue(line, KWD_PINO, DFT_POST_INSPECTION_ORDER));
		setAskInspTractorDefects(StrUtils.getParseValue(line, KWD_TRCD, DFT_INSP_ASK_TRACTOR_DEFECTS));
		setAskInspTrailerDefects(StrUtils.getParseValue(line, KWD_TRLD, DFT_INSP_ASK_TRAILER_DEFECTS));
		setWarnDriveTimeLeftLimit(StrUtils.getParseValue(line, KWD_WDTL, DFT_WARN_DRIVE_TIME_LEFT_LIMIT));
		setWarnOdometerGapLimit(StrUtils.getParseValue(line, KWD_WODG, DFT_WARN_ODOM_GAP_LIMIT));
		setWarnOdometerUnkAtPostInsp(StrUtils.getParseValue(line, KWD_WODU, DFT_WARN_ODOM_UNK_AT_POST_INSP));
	}
	
	
	//Generate a string containing values of all initialized fields
	//in the same keyword format that initialize() reads
	public String toInitString() {
		StringBuffer sb = new StringBuffer();
		// The leading module=HOS pair is not one of the keywords initialize() looks up; it only
		// labels the string.
		sb.append("module=HOS");
		// Each of the 52 keywords that initialize() reads appears here exactly once, with the
		// current value from its getter. The order differs slightly from initialize(): the
		// ADSR/ADST pair comes before the GPS and ECM entries.
		StrUtils.appendParameter(sb, KWD_RUID, getActiveRuleId());
		StrUtils.appendParameter(sb, KWD_SNDI, getEventsSendInterval());
		StrUtils.appendParameter(sb, KWD_RMDR, getAutoDrivingDSRemarks());
		StrUtils.appendParameter(sb, KWD_LGOI, getAllowNoPostInspLogout());
		StrUtils.appendParameter(sb, KWD_LGOD, getWarnLogoutONDuty());
		StrUtils.appendParameter(sb, KWD_ONAI, getForceOnDutyAfterPreInsp());
		StrUtils.appendParameter(sb, KWD_OFLO, getForceOffDutyOnLogout());
		StrUtils.appendParameter(sb, KWD_IRAD, isInspRequiredForAutoChanges());
		StrUtils.appendParameter(sb, KWD_MMTM, getManualModeActivationTime());
		StrUtils.appendParameter(sb, KWD_MMDS, isManualModeDriverSelectable());
		StrUtils.appendParameter(sb, KWD_ADDS, getAutoDSChangeTimeDR());
		StrUtils.appendParameter(sb, KWD_ADDT, getAutoDSChangeThresholdDR());
		StrUtils.appendParameter(sb, KWD_ADOS, getAutoDSChangeTimeON());
		StrUtils.appendParameter(sb, KWD_ADOT, getAutoDSChangeThresholdON());
		StrUtils.appendParameter(sb, KWD_ADSR, getAutoDSDriveMinSpeedRequired());
		StrUtils.appendParameter(sb, KWD_ADST, getAutoDSDriveSpeedThreshold());
		StrUtils.appendParameter(sb, KWD_ADRG, getAutoDutyStatusChangeRegardGPS());
		StrUtils.appendParameter(sb, KWD_ADRE, getAutoDutyStatusChangeRegardECM());
		StrUtils.appendParameter(sb, KWD_MGSM, getMinGPSSpeedRegardedAsMotion());
		StrUtils.appendParameter(sb, KWD_MESM, getMinECMSpeedRegardedAsMotion());
		StrUtils.appendParameter(sb, KWD_AOFD, getAutoOffDutyTime());
		StrUtils.appendParameter(sb, KWD_ALOF, getAutoLogOffTime());
		StrUtils.appendParameter(sb, KWD_AADV, getAdverseConditionsAvailable());
		StrUtils.appendParameter(sb, KWD_MBGD, areBigDaysAvailable());
		StrUtils.appendParameter(sb, KWD_STRCT, isStrictWarnings());
		StrUtils.appendParameter(sb, KWD_LEDS, isLEDsVisible());
		StrUtils.appendParameter(sb, KWD_DSPR, getAutoDSChangeProtectionSecs());
		StrUtils.appendParameter(sb, KWD_DSCB, getMaxDutyStatusCorrectionBack());
		StrUtils.appendParameter(sb, KWD_DSCF, getMaxDutyStatusCorrectionForth());
		StrUtils.appendParameter(sb, KWD_LDAY, getLogDays());
		StrUtils.appendParameter(sb, KWD_SLIN, isShowPreviousInspection());
		StrUtils.appendParameter(sb, KWD_SLIT, isShowPreviousInspectionTrailer());
		// Writes the raw flag int through the private getter, not the two booleans derived from
		// it, so both COID bits are kept in the output.
		StrUtils.appendParameter(sb, KWD_COID, getCarryOverInspDefects());
		StrUtils.appendParameter(sb, KWD_TINV, isTrailerInventory());
		// Written from the long field, matching the long default that initialize() parses it with.
		StrUtils.appendParameter(sb, KWD_TRLT, getTrailerTypes());
		StrUtils.appendParameter(sb, KWD_INSN, isEnterInspectionNotes());
		StrUtils.appendParameter(sb, KWD_PRED, isDownloadAfterPreInsp());
		StrUtils.appendParameter(sb, KWD_PSTD, isDownloadAfterPostInsp());
		StrUtils.appendParameter(sb, KWD_IMOD, isInspectionManualOdometer());
		StrUtils.appendParameter(sb, KWD_MMOD, isMenuManualOdometer());
		StrUtils.appendParameter(sb, KWD_SLAC, isSleeperBerthActive());
		StrUtils.appendParameter(sb, KWD_RINV, isRouteInventory());		
		StrUtils.appendParameter(sb, KWD_INMM, getInspectionMenuMode());
		StrUtils.appendParameter(sb, KWD_SWTM, isSwitchTractorMenu());
		StrUtils.appendParameter(sb, KWD_SIMM, getShipInfoMenuMode());
		StrUtils.appendParameter(sb, KWD_PDSC, getPreciseDutyStatusChanging());
		StrUtils.appendParameter(sb, KWD_PINO, getPostInspectionOrder());
		StrUtils.appendParameter(sb, KWD_TRCD, getAskInspTractorDefects());
		StrUtils.appendParameter(sb, KWD_TRLD, getAskInspTrailerDefects());
    	StrUtils.appendParameter(sb, KWD_WDTL, getWarnDriveTimeLeftLimit());
    	StrUtils.appendParameter(sb, KWD_WODG, getWarnOdometerGapLimit());
    	StrUtils.appendParameter(sb, KWD_WODU, getWarnOdometerUnkAtPostInsp());
		return sb.toString();
	}
	
	
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public HOSRule getActiveRule() { return Config.getInstance().HOSRules.getRule(m_activeRuleId);	}
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////

	
	public Vector<String> getDiagStrings()
	{
		// Builds a new list on every call: one entry for the active flag plus one per configured
		// setting, each passed to ConfigUtils.AddDiagString as keyword, label and value.
		Vector<String> ret = new Vector<String>();
		// The active flag has no config keyword, so null is passed in its place.
		ConfigUtils.AddDiagString(ret, null, "Active", isActive());
		ConfigUtils.AddDiagString(ret, KWD_RUID, "Active HOS rule ID", getActiveRuleId());		
		// Only this interval and the manual-mode time are formatted, with secondsToPretty and
		// minutesToPretty; every other value is passed on as the raw int, float, long or boolean.
		ConfigUtils.AddDiagString(ret, KWD_SNDI, "Events sending interval", StrUtils.secondsToPretty(getEventsSendInterval()));
		ConfigUtils.AddDiagString(ret, KWD_RMDR, "Create driving status remarks", getAutoDrivingDSRemarks());
		ConfigUtils.AddDiagString(ret, KWD_LGOI, "Allow no post insp logout", getAllowNoPostInspLogout());
		ConfigUtils.AddDiagString(ret, KWD_ONAI, "Force ON DUTY on pre insp.", getForceOnDutyAfterPreInsp());
		ConfigUtils.AddDiagString(ret, KWD_OFLO, "Force OFF DUTY on logout", getForceOffDutyOnLogout());
		ConfigUtils.AddDiagString(ret, KWD_IRAD, "Insp. required for Auto DS", isInspRequiredForAutoChanges());		
		// Listed after the IRAD entry here, unlike its position in initialize() and
		// toInitString(); the order of entries only affects how the list is shown.
		ConfigUtils.AddDiagString(ret, KWD_LGOD, "Warn if logout on duty", getWarnLogoutONDuty());
		ConfigUtils.AddDiagString(ret, KWD_MMTM, "Manual Mode activation", StrUtils.minutesToPretty(getManualModeActivationTime(), false));
		ConfigUtils.AddDiagString(ret, KWD_MMDS, "Manual Mode driver-selectable", isManualModeDriverSelectable());
		ConfigUtils.AddDiagString(ret, KWD_ADDS, "Auto DR change time", getAutoDSChangeTimeDR());
		ConfigUtils.AddDiagString(ret, KWD_ADDT, "Auto DR change threshold", getAutoDSChangeThresholdDR());
		ConfigUtils.AddDiagString(ret, KWD_ADOS, "Auto ON change time", getAutoDSChangeTimeON());
		ConfigUtils.AddDiagString(ret, KWD_ADOT, "Auto ON change threshold", getAutoDSChangeThresholdON());
		ConfigUtils.AddDiagString(ret, KWD_ADSR, "Auto DR change required speed", getAutoDSDriveMinSpeedRequired());
		ConfigUtils.AddDiagString(ret, KWD_ADST, "Auto DR change speed threshold", getAutoDSDriveSpeedThreshold());
		ConfigUtils.AddDiagString(ret, KWD_ADRG, "Auto DR change regards GPS", getAutoDutyStatusChangeRegardGPS());
		ConfigUtils.AddDiagString(ret, KWD_ADRE, "Auto DR change regards ECM", getAutoDutyStatusChangeRegardECM());
		ConfigUtils.AddDiagString(ret, KWD_MGSM, "Min GPS speed reg. as motion", getMinGPSSpeedRegardedAsMotion());
		ConfigUtils.AddDiagString(ret, KWD_MESM, "Min ECM speed reg. as motion", getMinECMSpeedRegardedAsMotion());
		ConfigUtils.AddDiagString(ret, KWD_AOFD, "Auto Off Duty time", getAutoOffDutyTime());
		ConfigUtils.AddDiagString(ret, KWD_ALOF, "Auto Log Off time", getAutoLogOffTime());
		ConfigUtils.AddDiagString(ret, KWD_AADV, "Adv. Conditions available", getAdverseConditionsAvailable());
		ConfigUtils.AddDiagString(ret, KWD_MBGD, "Big Days available", areBigDaysAvailable());
		ConfigUtils.AddDiagString(ret, KWD_STRCT, "Strict warnings", isStrictWarnings());
		ConfigUtils.AddDiagString(ret, KWD_DSPR, "Duty Status protection secs", getAutoDSChangeProtectionSecs());
		ConfigUtils.AddDiagString(ret, KWD_DSCB, "Duty Status corr. back", getMaxDutyStatusCorrectionBack());
		ConfigUtils.AddDiagString(ret, KWD_DSCF, "Duty Status corr. forth", getMaxDutyStatusCorrectionForth());
		ConfigUtils.AddDiagString(ret, KWD_LDAY, "Log days", getLogDays());
		ConfigUtils.AddDiagString(ret, KWD_LEDS, "LEDs on", isLEDsVisible());  
		ConfigUtils.AddDiagString(ret, KWD_SLIN, "Show prev. inspection", isShowPreviousInspection()); 
		ConfigUtils.AddDiagString(ret, KWD_SLIT, "Show prev. insp. trailers", isShowPreviousInspectionTrailer()); 		 		  
		// Shows the raw flag int, for example 3 when both PRE and POST carry-over are on.
		ConfigUtils.AddDiagString(ret, KWD_COID, "Carry over insp. defects", getCarryOverInspDefects());
		ConfigUtils.AddDiagString(ret, KWD_TINV, "Trailer inv. exists", isTrailerInventory());
		ConfigUtils.AddDiagString(ret, KWD_TRLT, "Trailer types", getTrailerTypes());
		ConfigUtils.AddDiagString(ret, KWD_INSN, "Enter inspection notes", isEnterInspectionNotes());
		ConfigUtils.AddDiagString(ret, KWD_PRED, "Download after PRE-insp", isDownloadAfterPreInsp());
		ConfigUtils.AddDiagString(ret, KWD_PSTD, "Download after POST-insp", isDownloadAfterPostInsp());
		ConfigUtils.AddDiagString(ret, KWD_IMOD, "Insp. manual Odometer", isInspectionManualOdometer());
		ConfigUtils.AddDiagString(ret, KWD_MMOD, "Menu manual Odometer", isMenuManualOdometer());
		ConfigUtils.AddDiagString(ret, KWD_SLAC, "Sleeper Berth active", isSleeperBerthActive());
		ConfigUtils.AddDiagString(ret, KWD_RINV, "Route inv. exists", isRouteInventory());
		ConfigUtils.AddDiagString(ret, KWD_INMM, "Insp. menu mode", getInspectionMenuMode());
		ConfigUtils.AddDiagString(ret, KWD_SWTM, "Switch Tractor menu", isSwitchTractorMenu());
		ConfigUtils.AddDiagString(ret, KWD_SIMM, "Ship info menu mode", getShipInfoMenuMode());
		ConfigUtils.AddDiagString(ret, KWD_PDSC, "Precise DS changing", getPreciseDutyStatusChanging());
		ConfigUtils.AddDiagString(ret, KWD_PINO, "POST-insp. order", getPostInspectionOrder());
		ConfigUtils.AddDiagString(ret, KWD_TRCD, "Ask tractor defects", getAskInspTractorDefects());
		ConfigUtils.AddDiagString(ret, KWD_TRLD, "Ask trailer defects", getAskInspTrailerDefects());
		ConfigUtils.AddDiagString(ret, KWD_WDTL, "Warn drv time left limit", getWarnDriveTimeLeftLimit());
		ConfigUtils.AddDiagString(ret, KWD_WODG, "Warn restart odom gap", getWarnOdometerGapLimit());
		ConfigUtils.AddDiagString(ret, KWD_WODU, "Warn restart odom unk at POST", getWarnOdometerUnkAtPostInsp());
		return ret;
	}
	
	
	//////////////////////////////////////////////////
	//////////////////////////////////////////////////
	public int getActiveRuleId() { return m_activeRuleId; }
	/**
	 * Public, so callers can switch rules without calling initialize(). No check is made here that
	 * the id exists; getActiveRule() resolves whatever id is stored at the time it is called.
	 */
	public void setActiveRuleId(int value) { m_activeRuleId = value; }

	
	public boolean getAutoDrivingDSRemarks() { return m_autoDrivingDSRemarks; }
	private void setAutoDrivingDSRemarks(boolean value) { m_autoDrivingDSRemarks = value; }

	public boolean getWarnLogoutONDuty() { return m_warnLogoutONDuty; }
	private void setWarnLogoutONDuty(boolean value) { m_warnLogoutONDuty = value; }

	public boolean getAllowNoPostInspLogout() { return m_allowNoPostInspLogout; }
	private void setAllowNoPostInspLogout(boolean value) { m_allowNoPostInspLogout = value; }
	
	public boolean getForceOnDutyAfterPreInsp() { return m_forceOnDutyAfterPreInsp; }
	private void setForceOnDutyAfterPreInsp(boolean value) { m_forceOnDutyAfterPreInsp = value; }
	
	public boolean getForceOffDutyOnLogout() { return m_forceOffDutyOnLogout; }
	private void setForceOffDutyOnLogout(boolean value) { m_forceOffDutyOnLogout = value; }

	public boolean isInspRequiredForAutoChanges() { return m_inspRequiredForAutoChanges; }
	private void setInspRequiredForAutoChanges(boolean value) { m_inspRequiredForAutoChanges = value; }

	public int getAutoDSChangeProtectionSecs() { return m_autoDSChangeProtectionSecs; }
	private void setAutoDSChangeProtectionSecs(int value) { m_autoDSChangeProtectionSecs = value; }
	
	public int getAutoDSChangeTimeON() { return m_autoDSChangeTimeON; }
	/**
	 * Negative input is dropped and the current value kept; under initialize() that is the
	 * default, so ados=-1 leaves 120.
	 */
	private void setAutoDSChangeTimeON(int value) { 
		if (value >= 0)
			m_autoDSChangeTimeON = value; 
		}
	
	public int getAutoDSChangeTimeDR() { return m_autoDSChangeTimeDR; }
	/**
	 * Same guard as the ON time: adds=-10 leaves the DR time at 60.
	 */
	private void setAutoDSChangeTimeDR(int value) { 
		if (value >= 0)
			m_autoDSChangeTimeDR = value; 
		}

	public int getAutoDSDriveMinSpeedRequired() { return m_autoDSDriveMinSpeed; }
	private void setAutoDSDriveMinSpeed(int value) { m_autoDSDriveMinSpeed = value; }
	
	public float getAutoDSDriveSpeedThreshold() { return m_autoDSDriveSpeedThreshold; }
	private void setAutoDSDriveSpeedThreshold(float value) { m_autoDSDriveSpeedThreshold = value; }

	public float getAutoDSChangeThresholdON() { return m_autoDSChangeThresholdON; }
	/**
	 * The >= 0 test is also false for NaN, so a NaN threshold is ignored just like a negative one.
	 */
	private void setAutoDSChangeThresholdON(float value) {
		if (value >= 0)
			m_autoDSChangeThresholdON = value;
		}
	
	public float getAutoDSChangeThresholdDR() {	return m_autoDSChangeThresholdDR; }
	/**
	 * Same guard as the ON threshold: a negative or NaN DR threshold keeps 0.8f after
	 * initialize().
	 */
	private void setAutoDSChangeThresholdDR(float value) { 
		if (value >= 0)
			m_autoDSChangeThresholdDR = value; 
		}

	public boolean getAutoDutyStatusChangeRegardGPS() { return m_autoDutyStatusChangeRegardGPS; }
	private void setAutoDutyStatusChangeRegardGPS(boolean value) { m_autoDutyStatusChangeRegardGPS = value; }

	public boolean getAutoDutyStatusChangeRegardECM() { return m_autoDutyStatusChangeRegardECM; }
	private void setAutoDutyStatusChangeRegardECM(boolean value) { m_autoDutyStatusChangeRegardECM = value; }

	public float getMinGPSSpeedRegardedAsMotion() { return m_minGPSSpeedRegardedAsMotion; }
	/**
	 * No guard, so any parsed float is stored as is.
	 */
	private void setMinGPSSpeedRegardedAsMotion(float value) {
		 m_minGPSSpeedRegardedAsMotion = value; 
		}
	
	public float getMinECMSpeedRegardedAsMotion() { return m_minECMSpeedRegardedAsMotion; }
	/**
	 * Like the GPS minimum, this is stored without any check.
	 */
	private void setMinECMSpeedRegardedAsMotion(float value) { 
		m_minECMSpeedRegardedAsMotion = value;
		}
	
	public int getEventsSendInterval() { return m_eventsSendInterval; }
	/**
	 * Zero passes the guard and is stored; only negative values are ignored.
	 */
	private void setEventsSendInterval(int value) {
		if (value >= 0)
			m_eventsSendInterval = value;
		}

	public int getManualModeActivationTime() { return m_manualModeActivationTime; }
	/**
	 * Zero is accepted; negative values keep the previous minutes value.
	 */
	private void setManualModeActivationTime(int value) {
		if (value >= 0)
			m_manualModeActivationTime = value; 
		}
	
	private void setManualModeIsDriverSelectable(boolean value) { m_manualModeIsDriverSelectable = value; }
	public boolean isManualModeDriverSelectable() {	return m_manualModeIsDriverSelectable;}

	private void setStrictWarnings(boolean value) { m_strictWarnings = value; }
	public boolean isStrictWarnings() {	return m_strictWarnings;}
	
	private void setLEDsVisible(boolean value) { m_LEDsVisible = value; }
	public boolean isLEDsVisible() { return m_LEDsVisible; }

	public int getAutoOffDutyTime() { return m_autoOffDutyTime; }
	/**
	 * Negative input is ignored, so the value stays at 0 after initialize() unless the line gives
	 * a non-negative number.
	 */
	private void setAutoOffDutyTime(int value) {
		if (value >= 0)
			m_autoOffDutyTime = value; 
		}
	
	public int getAutoLogOffTime() { return m_autoLogOffTime; }
	/**
	 * Same non-negative guard as the auto off-duty time.
	 */
	private void setAutoLogOffTime(int value) {
		if (value >= 0)
			m_autoLogOffTime = value; 
		}

	public boolean getAdverseConditionsAvailable() { return m_adverseConditionsAvailable; }
	private void setAdverseConditionsAvailable(boolean value) {	m_adverseConditionsAvailable = value; }

	public boolean areBigDaysAvailable() { return m_bigDaysAvailable; }
	private void setBigDaysAvailable(boolean value) { m_bigDaysAvailable = value; }

	public int getMaxDutyStatusCorrectionBack() { return m_maxDutyStatusCorrectionBack; }
	/**
	 * The back and forth limits are stored as parsed, negative values included.
	 */
	private void setMaxDutyStatusCorrectionBack(int value) { m_maxDutyStatusCorrectionBack = value; }
	
	public int getMaxDutyStatusCorrectionForth() { return m_maxDutyStatusCorrectionForth; }
	private void setMaxDutyStatusCorrectionForth(int value) { m_maxDutyStatusCorrectionForth = value; }

	public int getLogDays() { return m_logDays; }
	/**
	 * Stores the result of GenUtils.boundInt called with 8 and 30, rather than the raw value.
	 */
	private void setLogDays(int value) { m_logDays = GenUtils.boundInt(value, 8, 30); }

	public boolean isShowPreviousInspection() { return m_showPreviousInspection; }
	private void setShowPreviousInspection(boolean value) { m_showPreviousInspection = value; }

	public boolean isShowPreviousInspectionTrailer() { return m_showPreviousInspectionTrailer; }
	private void setShowPreviousInspectionTrailer(boolean value) { m_showPreviousInspectionTrailer = value; }

	/**
	 * Private: callers read the two flag booleans below, and the raw int is used only by
	 * toInitString() and getDiagStrings().
	 */
	private int getCarryOverInspDefects() { return m_carryOverInspDefects; }
	/**
	 * Tests a single bit: with a value of 2, 2 & 1 = 0 gives false here, while 2 & 2 = 2 gives
	 * true in the POST check below.
	 */
	public boolean isCarryOverInspDefectsOnPRE() { return (m_carryOverInspDefects & COID_FLAG_PRE) > 0; }
	public boolean isCarryOverInspDefectsOnPOST() { return (m_carryOverInspDefects & COID_FLAG_POST) > 0; }
	private void setCarryOverInspDefects(int value) { m_carryOverInspDefects = value; }

	public boolean isTrailerInventory() { return m_trailerInventory; }
	private void setTrailerInventory(boolean value) { m_trailerInventory = value; }

	public long getTrailerTypes() { return m_trailerTypes; }
	/**
	 * Stores the long as parsed; nothing here interprets its bits or checks its range.
	 */
	private void setTrailerTypes(long value) { m_trailerTypes = value; }
	
	public boolean isEnterInspectionNotes() { return m_enterInspectionNotes; }
	private void setEnterInspectionNotes(boolean value) { m_enterInspectionNotes = value; }

	private void setDownloadAfterPreInsp(boolean value) { m_downloadAfterPreInsp = value; }
	public boolean isDownloadAfterPreInsp() { return m_downloadAfterPreInsp; }

	private void setDownloadAfterPostInsp(boolean value) { m_downloadAfterPostInsp = value; }
	public boolean isDownloadAfterPostInsp() { return m_downloadAfterPostInsp; }
	
	private void setInspectionManualOdometer(boolean value) { m_inspectionManualOdometer = value; }
	public boolean isInspectionManualOdometer() { return m_inspectionManualOdometer; }

	private void setMenuManualOdometer(boolean value) { m_menuManualOdometer = value; }
	public boolean isMenuManualOdometer() { return m_menuManualOdometer; }
	
	private void setSleeperBerthActive(boolean value) { m_sleeperBerthActive = value; }
	public boolean isSleeperBerthActive() { return m_sleeperBerthActive; }
	
	public boolean isRouteInventory() { return m_routeInventory; }
	private void setRouteInventory(boolean value) { m_routeInventory = value; }
	
	public int getInspectionMenuMode() { return m_inspectionMenuMode; }
	/**
	 * Stores the mode as parsed, even if it matches none of the INMM_ values.
	 */
	private void setInspectionMenuMode(int value) { m_inspectionMenuMode = value; }

	public boolean isSwitchTractorMenu() { return m_switchTractorMenu; }
	private void setSwitchTractorMenu(boolean value) { m_switchTractorMenu = value; }
	
	public int getShipInfoMenuMode() { return m_shipInfoMenuMode; }
	/**
	 * Stores the combined bits as parsed, including bits outside SIMM_MANIFEST and SIMM_ROUTE_NUM.
	 */
	private void setShipInfoMenuMode(int value) { m_shipInfoMenuMode = value; }
	
	public boolean getPreciseDutyStatusChanging() { return m_preciseDutyStatusChanging; }
	private void setPreciseDutyStatusChanging(boolean value) { m_preciseDutyStatusChanging = value; }

	public int getPostInspectionOrder() { return m_postInspectionOrder; }
	/**
	 * Public, and the only setter that normalises rather than ignoring: any value other than 0 or
	 * 1 becomes PINO_ANY_ORDER, so 2 or -1 both end up as 1.
	 */
	public void setPostInspectionOrder(int value) { 
		m_postInspectionOrder = value;
		// The raw value is stored first and then replaced if it matches neither constant, so the
		// stored value after the call is always 0 or 1.
		if(m_postInspectionOrder != PINO_ANY_ORDER && m_postInspectionOrder != PINO_TRAILERS_FIRST)
			m_postInspectionOrder = PINO_ANY_ORDER;
	}

	public boolean getAskInspTractorDefects() { return m_inspAskTractorDefects; }
	private void setAskInspTractorDefects(boolean value) { m_inspAskTractorDefects = value; }

	public boolean getAskInspTrailerDefects() { return m_inspAskTrailerDefects; }
	private void setAskInspTrailerDefects(boolean value) { m_inspAskTrailerDefects = value; }

	public int getWarnDriveTimeLeftLimit() { return m_warnDriveTimeLeftLimit; }
	/**
	 * The limit is stored as parsed, with no range check; it defaults to 60.
	 */
	private void setWarnDriveTimeLeftLimit(int value) { m_warnDriveTimeLeftLimit = value; }
	
	public int getWarnOdometerGapLimit() { return m_warnOdometerGapLimit; }
	/**
	 * The gap limit is stored as parsed; it defaults to 0.
	 */
	private void setWarnOdometerGapLimit(int value) { m_warnOdometerGapLimit = value; }

	public boolean getWarnOdometerUnkAtPostInsp() { return m_warnOdometerUnkAtPostInsp; }
	/**
	 * Defaults to false, and only initialize() or setDefaults() change it.
	 */
	private void setWarnOdometerUnkAtPostInsp(boolean value) { m_warnOdometerUnkAtPostInsp = value; }

}

/*
 * Maps application sound IDs to sound indexes for Sounds.play and gates each ID with
 * NumUtils.isBitSet on a flag word from the configuration. Each sound that passes the checks
 * records its reason text in the shared beep-reason list from TPMGlobals before it is played.
 * getDiagStrings reports the table size, the flags as a number and as a bit string, and yes or no
 * for each ID.
 */
package com.BRADALOR.Common.Sound;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.Sound.Sounds;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

public class AppSounds {
	public static final int SND_VIOLATION = 0;	
	public static final int SND_DUTY_STATUS = 1;
	public static final int SND_NEW_SMS = 2;	
	public static final int SND_NEW_TRIP = 3;
	public static final int SND_MANUAL_MODE_ON = 4;
	public static final int SND_MANUAL_MODE_OFF = 5;
	public static final int SND_WARNING = 6;
	public static final int SND_DRIVE_NO_LOGIN = 7; // driver is not logged in
	/**
	 * Has its own flag bit 8 but plays the same sound index 7 as SND_DRIVE_NO_LOGIN, per the table
	 * below.
	 */
	public static final int SND_DRIVE_NO_INSP = 8; // inspections skipped

	// --------------------------------------------------------------------------------

	// sound played for each SND_ id
	private static int[] m_sounds = {
		0, // - SND_VIOLATION
		1, // - SND_DUTY_STATUS
		2, // - SND_NEW_SMS
		3, // - SND_NEW_TRIP
		4, // - SND_MANUAL_MODE_ON
		5, // - SND_MANUAL_MODE_OFF
		6, // - SND_WARNING
		7, // - SND_DRIVE_NO_LOGIN
		7	// - SND_DRIVE_NO_INSP
	};

	// --------------------------------------------------------------------------------
	
	public static long getSoundFlags(){
		return Config.getInstance().Shell.getSoundFlags();
	}
	
	public static boolean isSoundEnabled(int soundID){
		// The flags are read from the configuration on every call, so a configuration change takes
		// effect on the next play.
		return NumUtils.isBitSet(getSoundFlags(), soundID);
	}

	public static void play(int soundID, String reason){
		// IDs outside 0 to 8 are ignored without recording a reason; play(9, ...) simply returns.
		if (soundID<0 || soundID>=m_sounds.length) return;
		// A disabled sound returns before its reason is added, so the beep list holds only sounds
		// that were actually attempted.
		if (!isSoundEnabled(soundID)) return;
		try {
			// The reason is added before playing, so it stays recorded even if Sounds.play throws.
			TPMGlobals.getBeepsReasons().Add(reason);
			Sounds.play(m_sounds[soundID]);
		} catch (Exception ex) {
			 SysLog.add(ex, "AppSounds.play");
		}		
	}

	public static void playRegardless(int soundID, String reason){
		// Only the enable check is skipped; the range check still applies.
		if (soundID<0 || soundID>=m_sounds.length) return;
		try {
			TPMGlobals.getBeepsReasons().Add(reason);
			Sounds.play(m_sounds[soundID]);
		} catch (Exception ex) {
			SysLog.add(ex, "AppSounds.playRegardless");
		}		
	}

	// --------------------------------------------------------------------------------

	public static Vector<String> getDiagStrings(){
		Vector<String> ret = new Vector<String>();

		ret.addElement("Number of sounds: " + m_sounds.length);
		ret.addElement("Sound flags: " + getSoundFlags());
		// The same flags appear twice, as a number and as the bit string below.
		ret.addElement("Sound flags: " + getSoundFlagsString());
		ret.addElement("SND_VIOLATION: " + StrUtils.bToYesNo(isSoundEnabled(SND_VIOLATION)));
		ret.addElement("SND_DUTY_STATUS: " + StrUtils.bToYesNo(isSoundEnabled(SND_DUTY_STATUS)));
		ret.addElement("SND_NEW_SMS: " + StrUtils.bToYesNo(isSoundEnabled(SND_NEW_SMS)));
		ret.addElement("SND_NEW_TRIP: " + StrUtils.bToYesNo(isSoundEnabled(SND_NEW_TRIP)));
		ret.addElement("SND_MANUAL_MODE_ON: " + StrUtils.bToYesNo(isSoundEnabled(SND_MANUAL_MODE_ON)));
		ret.addElement("SND_MANUAL_MODE_OFF: " + StrUtils.bToYesNo(isSoundEnabled(SND_MANUAL_MODE_OFF)));
		ret.addElement("SND_WARNING: " + StrUtils.bToYesNo(isSoundEnabled(SND_WARNING)));
		ret.addElement("SND_DRIVE_NO_LOGIN: " + StrUtils.bToYesNo(isSoundEnabled(SND_DRIVE_NO_LOGIN)));
		ret.addElement("SND_DRIVE_NO_INSP: " + StrUtils.bToYesNo(isSoundEnabled(SND_DRIVE_NO_INSP)));

		return ret;
	}
	
	private static String getSoundFlagsString(){
		StringBuffer sb = new StringBuffer();
		// Covers all 64 bits, lowest first, with a space before each group of four, so the string
		// starts with a space; flags of 3 give " 1100 0000 ..." in 16 groups.
		for (int i = 0; i<= 63; i++) {
			if (i%4 == 0)
				sb.append(" ");
			sb.append(isSoundEnabled(i) ? "1" : "0");
		}
		return sb.toString();
	}

	// --------------------------------------------------------------------------------

}

/*
 * Defines the integer trailer type codes and helpers for them. The helpers check the configuration
 * for extended types, clamp an arbitrary code into the known range, and look up a localised label
 * from the app's string resources.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Trailer type definitions.
 *
 */
public class TrailerTypes {
	public static final int TRLTYPE_GENERAL = 0;		// General trailer
	public static final int TRLTYPE_CHASSIS = 1;		// Chassis

	/**
	 * Counts the codes from 0 to TRLTYPE_CHASSIS inclusive, which gives 2.
	 */
	public static final int TRLTYPE_COUNT = TRLTYPE_CHASSIS + 1;

	public static boolean hasExtendedTypes() {
		// True when the HOS trailer-types setting in the configuration is above zero.
		return Config.getInstance().HOS.getTrailerTypes() > 0;
	}

	/**
	 * Any code outside 0..TRLTYPE_CHASSIS maps to TRLTYPE_GENERAL; for example, 5 and -1 both
	 * return 0.
	 */
	public static int getSafeTrailerType(int trlType) {
		int ret;

		if (trlType >= TRLTYPE_GENERAL && trlType <= TRLTYPE_CHASSIS) {
			ret = trlType;
		} else {
			ret = TRLTYPE_GENERAL;
		}

		return ret;
	}

	public static String getTypeLabel(int trlType) {
		// Codes that match no case return this literal English fallback instead of a resource
		// string.
		String ret = "trailer";

		switch (trlType) {
			case TRLTYPE_GENERAL:
				ret = TPMobileApp.getContext().getString(R.string.inspection_upper_case_trailer);
				break;
			case TRLTYPE_CHASSIS:
				ret = TPMobileApp.getContext().getString(R.string.inspection_hos_trailer_chassis);
				break;
			default:
				break;
		}

		return ret;
	}

	public static String getTypeLabelLowerCase(int trlType) {
		// Lower-cases using the default locale.
		return getTypeLabel(trlType).toLowerCase();
	}
}

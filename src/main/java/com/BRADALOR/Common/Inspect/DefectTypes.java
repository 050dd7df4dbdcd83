/*
 * Maps numeric defect ids to localized labels for tractors and for two trailer tables, all built
 * once in a static initializer that reads strings from the app context's resources. Ids are stored
 * as decimal string keys, so every lookup converts its int with ""+id before searching a
 * Hashtable. Trailer lookups first pass the type through TrailerTypes.getSafeTrailerType and use
 * the result as an index into a two-slot array. Unknown ids never fail; they get a generic defect
 * label followed by the id in parentheses. Because labels are resolved at class load,
 * TPMobileApp.getContext() must already return a context when this class is first used.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Defect Types
 */
public class DefectTypes {
	
	// Defect types:
	
	// Other Defects
	public static final int DEFECT_OTHER = 1;

	// Create defect types:
	private static Hashtable<String, String> m_tractorDefects;
	/**
	 * Indexed by trailer type. The two slots hold different id sets, so the same id, for example
	 * 2, maps to a different resource string in each slot.
	 */
	private static Hashtable<String, String>[] m_trailerDefects;
	
	static {
		// Hashtable rejects null values with a NullPointerException, and any exception thrown in
		// this static block leaves the class unusable for the rest of the process. After this
		// block the tables are only read.
		m_tractorDefects = new Hashtable<String, String>();
		// Each getString call runs once here, so the label text is fixed in the locale active at
		// class load, and later locale changes do not reach these tables. Ids 0 and 1 appear in
		// all three tables, with 1 equal to DEFECT_OTHER.
		m_tractorDefects.put("0", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_none));
		m_tractorDefects.put("1", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other));
		m_tractorDefects.put("2", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_compressor));
		m_tractorDefects.put("3", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_battery));
		m_tractorDefects.put("4", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_belts_hoses));
		m_tractorDefects.put("5", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_body));
		m_tractorDefects.put("6", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brake_accessories));
		m_tractorDefects.put("7", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes_parking));
		m_tractorDefects.put("8", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes_service));
		m_tractorDefects.put("9", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_clutch));
		m_tractorDefects.put("10", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_devices));
		m_tractorDefects.put("11", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_defroster));
		m_tractorDefects.put("12", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_door_handles));
		m_tractorDefects.put("13", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_drive_line));
		m_tractorDefects.put("14", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_emergency_equipment));
		m_tractorDefects.put("15", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_engine));
		m_tractorDefects.put("16", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fifth_wheel));
		m_tractorDefects.put("17", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fire_extinguisher));
		m_tractorDefects.put("18", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_front_axle));
		m_tractorDefects.put("19", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fuel_tanks));
		m_tractorDefects.put("20", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_heater));
		m_tractorDefects.put("21", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_horn));
		m_tractorDefects.put("22", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lights));
		m_tractorDefects.put("23", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_loses_water));
		m_tractorDefects.put("24", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_mirrors_rear_vision));
		m_tractorDefects.put("25", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_oil_pressure));
		m_tractorDefects.put("26", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_radiator));
		m_tractorDefects.put("27", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_rear_end));
		m_tractorDefects.put("28", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reflectors));
		m_tractorDefects.put("29", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_routetracker_tm));
		m_tractorDefects.put("30", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_safety_equipment));
		m_tractorDefects.put("31", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_springs));
		m_tractorDefects.put("32", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_steering));
		m_tractorDefects.put("33", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tachograph));
		m_tractorDefects.put("34", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_trip_computer));
		m_tractorDefects.put("35", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires));
		m_tractorDefects.put("36", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_transmission));
		m_tractorDefects.put("37", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_underride_guard));
		m_tractorDefects.put("38", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_warning_triangles_flares));
		m_tractorDefects.put("39", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_and_rims));
		// Ids jump from 39 to 47 and then to 66 through 70, so the tractor table holds 46 entries.
		// An id in a gap, such as 50, gets the generic label ending in " (50)".
		m_tractorDefects.put("47", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_exhaust));
		m_tractorDefects.put("66", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_tanks));
		m_tractorDefects.put("67", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_bumper));
		m_tractorDefects.put("68", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cag_storage_compartments));
		m_tractorDefects.put("69", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_drive_shafts));
		m_tractorDefects.put("70", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_urea_tank));

		// Java cannot create an array of a parameterized type, so a raw array is assigned. The
		// loop below fills every slot, so no lookup meets a null table.
		m_trailerDefects = new Hashtable[2];
		for (int i = 0; i < m_trailerDefects.length; i++) {
			m_trailerDefects[i] = new Hashtable<>();
		}
		
		// pos picks which trailer table the following puts fill. It is 0 for this block and is set
		// to 1 before the second block.
		int pos = 0;
		// Slot 0 reuses the same none and other strings as the tractor table for ids 0 and 1, so
		// code treating 1 as DEFECT_OTHER works for every table.
		m_trailerDefects[pos].put("0", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_none));
		m_trailerDefects[pos].put("1", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other));
		m_trailerDefects[pos].put("2", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brake_connections));
		m_trailerDefects[pos].put("3", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes));
		m_trailerDefects[pos].put("4", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_chains));
		m_trailerDefects[pos].put("5", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_coupling_king_pin));
		m_trailerDefects[pos].put("6", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_doors));
		m_trailerDefects[pos].put("7", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_floor));
		m_trailerDefects[pos].put("8", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hitch));
		m_trailerDefects[pos].put("9", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_landing_gear));
		m_trailerDefects[pos].put("10", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lights));
		m_trailerDefects[pos].put("11", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reflectors));
		m_trailerDefects[pos].put("12", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_roof));
		m_trailerDefects[pos].put("13", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_routetracker_tm));
		m_trailerDefects[pos].put("14", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_springs));
		m_trailerDefects[pos].put("15", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tarpaulin));
		m_trailerDefects[pos].put("16", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tires));
		m_trailerDefects[pos].put("17", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_and_rims));
		// Trailer type 0 skips ids 18 to 27, giving 25 entries in all.
		m_trailerDefects[pos].put("28", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_icc_bar));
		m_trailerDefects[pos].put("29", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_cag_storage_compartments));
		m_trailerDefects[pos].put("30", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_outside_undercarriage));
		m_trailerDefects[pos].put("31", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_inside_outside_doors));
		m_trailerDefects[pos].put("32", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_side_walls));
		m_trailerDefects[pos].put("33", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_ceiling_roof));
		m_trailerDefects[pos].put("34", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_front_wall));

		//----------------------------------------

		pos = 1;
		// From here pos is 1, so these 23 entries, ids 0 to 22 with no gaps, go into the second
		// trailer table.
		m_trailerDefects[pos].put("0", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_none));
		m_trailerDefects[pos].put("1", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_other));
		m_trailerDefects[pos].put("2", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_king_pin));
		m_trailerDefects[pos].put("3", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_upper_coupling_device));
		m_trailerDefects[pos].put("4", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_rails));
		m_trailerDefects[pos].put("5", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_support_frames));
		m_trailerDefects[pos].put("6", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_landing_gear_lower));
		m_trailerDefects[pos].put("7", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_tie_down_bolsters));
		m_trailerDefects[pos].put("8", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_locking_pins));
		m_trailerDefects[pos].put("9", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_clevises));
		m_trailerDefects[pos].put("10", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_clamps));
		m_trailerDefects[pos].put("11", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hooks));
		m_trailerDefects[pos].put("12", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_sliders));
		m_trailerDefects[pos].put("13", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_sliding_frame_lock));
		m_trailerDefects[pos].put("14", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_wheels_rims_lugs_tires));
		m_trailerDefects[pos].put("15", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_lighting_lamps_markers));
		m_trailerDefects[pos].put("16", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reflective_marking_tape));
		m_trailerDefects[pos].put("17", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_air_line_connections));
		m_trailerDefects[pos].put("18", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_hoses_couplers));
		m_trailerDefects[pos].put("19", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_brakes));
		m_trailerDefects[pos].put("20", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_fhwa_sticker));
		m_trailerDefects[pos].put("21", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reefer_transformer));
		m_trailerDefects[pos].put("22", TPMobileApp.getContext().getString(R.string.inspection_hos_defects_option_reefer_tr_cable));
	}

	/**
	 * getTractorDefectIds
	 * @return the ids of all tractor defects
	 */
	public static Enumeration<String> getTractorDefectIds() {
		// Hashtable.keys() yields keys in no defined order, so callers that list defects must sort
		// them themselves, and as numbers: sorting the strings puts "10" before "2".
		return m_tractorDefects.keys();
	}

	/**
	 * getTractorDefectLabelById
	 * @param id
	 * @return the label of the defect, or a generic label with the id when unknown
	 */
	@SuppressWarnings("boxing")
	public static String getTractorDefectLabelById(int id) {
		
		// The key is built with ""+id for both containsKey and get. An id such as 3 returns its
		// stored label, while -1 or 45 returns the upper-case defect string plus " (-1)" or "
		// (45)". The toString() on a stored String returns that same string.
		return m_tractorDefects.containsKey(""+id) ? 
				m_tractorDefects.get(""+id).toString() : 
					TPMobileApp.getContext().getString(R.string.inspection_upper_case_defect) + " (" + id + ")";
	}
	
	/**
	 * getTrailerDefectIds
	 * @param trlType
	 * @return the ids of all defects for the trailer type
	 */
	public static Enumeration<String> getTrailerDefectIds(int trlType) {
		// The returned value indexes a two-slot array, so it must be 0 or 1, or the next line
		// throws ArrayIndexOutOfBoundsException.
		trlType = TrailerTypes.getSafeTrailerType(trlType);
		return m_trailerDefects[trlType].keys();
	}
	
	/**
	 * getTrailerDefectLabelById
	 * @param trlType
	 * @param id
	 * @return the label of the defect, or a generic label with the id when unknown
	 */
	@SuppressWarnings("boxing")
	public static String getTrailerDefectLabelById(int trlType, int id) {

		// Uses the same normalization as getTrailerDefectIds, so both methods read the same table
		// for a given trlType, and a label lookup matches the ids that were listed.
		trlType = TrailerTypes.getSafeTrailerType(trlType);
		// Only the chosen trailer table is searched. An id present in slot 1 but not in slot 0,
		// such as 20 (ids 18 to 27 are absent there), falls back to the generic label ending in "
		// (20)" when trlType resolves to 0.
		return m_trailerDefects[trlType].containsKey(""+id) ? 
				m_trailerDefects[trlType].get(""+id).toString() : 
					TPMobileApp.getContext().getString(R.string.inspection_upper_case_defect) + " (" + id + ")";
	}

}

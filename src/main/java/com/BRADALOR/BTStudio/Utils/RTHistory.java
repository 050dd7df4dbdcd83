/*
 * Keeps one static, de-duplicated list of Bluetooth device addresses in normalized form, loaded
 * from and saved as a single comma-separated string.
 */
package com.BRADALOR.BTStudio.Utils;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class RTHistory {

	private static List<String> m_list = new ArrayList<String>();
	
	public static String[] getAddresses() {
		return m_list.toArray(new String[0]);
	}
	
	/**
	 * Replaces the whole history; each piece goes through addAddress, so empty results and repeats
	 * are dropped.
	 */
	public static void setFromString(String source) {
		m_list.clear();
		String[] s = source.split(",");

		if (s != null && s.length > 0) {
			for (String address : s) {
				addAddress(address);
			}
		}
	}

	public static String getAsString() {
		// 18 characters per address is only a starting capacity.
		StringBuilder sb = new StringBuilder(m_list.size() * 18);
		for (String address : m_list) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(address);
		}

		return sb.toString();
	}
	
	public static void addAddress(String address) {
		String s = BTUtils.normalizeBDAddress(address);

		if (!StrUtils.isEmpty(s) && !hasAddress(s)){
			m_list.add(s);
		}
	}
	
	/**
	 * Normalizes first so the lookup matches the stored form.
	 */
	public static boolean hasAddress(String address) {
		String s = BTUtils.normalizeBDAddress(address);

		return m_list.contains(s);
	}
}

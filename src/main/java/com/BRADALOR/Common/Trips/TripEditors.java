/*
 * Numbers the editor kinds a trip detail can use, from hidden (0) to date-time (9). valid maps
 * anything outside that range to READONLY (1).
 */
package com.BRADALOR.Common.Trips;

public class TripEditors {
	public static final int HIDDEN = 0;
	public static final int READONLY = 1;
	public static final int TEXT = 2;
	public static final int NUM = 3;
	public static final int NOW = 4;
	public static final int YESNO = 5;
	public static final int CANNED = 6;
	public static final int DATE= 7;
	public static final int TIME = 8;
	public static final int DATETIME = 9;

	public static int valid(int editorID) {
		return (editorID < 0 || editorID > 9) ? 1 : editorID;
	}
}

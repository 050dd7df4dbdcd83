/*
 * Static helpers. posDataToLines turns one AVLData position record into readable text lines.
 * saveAndSendSysLog appends a finishing block to SysLog, stores the whole log as a data file and
 * posts it to the server, reporting progress through an iFeedbackSink. getBBMode and setBBMode map
 * the three MODE_BB_ constants to and from the device-specific URL parameter string kept by
 * HttpSettings.
 */
package com.BRADALOR.BTStudio.Utils;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Http.HttpPointsCollector;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class Goodies {
	/**
	 * Each mode stands for one suffix: NONE for the empty string, ON for ";deviceside=true", OFF
	 * for ";deviceside=false".
	 */
	public static final int MODE_BB_NONE = 0;
	public static final int MODE_BB_ON   = 1;
	public static final int MODE_BB_OFF  = 2;

	public static Vector<String> posDataToLines(AVLData pd){
		Vector<String> lines = new Vector<String>();
		
		// A null record gives an empty vector rather than null; otherwise ten lines in fixed
		// order.
		if (pd != null) {
			lines.addElement(pd.getDateTime().toUniversalString());
			lines.addElement("Loc: (" + pd.getLatitude() + "," + pd.getLongitude() + ")");
		    lines.addElement("Speed  GPS: " + pd.getGPSSpeed() + ", ECM: " + (int) pd.getECMSpeed());
		    lines.addElement("GPS dir: [" + pd.getDirection() + "]");
		    lines.addElement("Odometer: " + pd.getOdometer());
		    lines.addElement("Status code: " + pd.getStatusCode());
		    lines.addElement("Motion state: " + (int) pd.getMotionState());
		    lines.addElement("Motion mot: " + (int) pd.getMotionStateMotion() + ", eng: " + (int) pd.getMotionStateEngine() + ", autoEnr: " + (int) pd.getMotionStateAutoenroute());
		    lines.addElement("GPS valid: " + pd.hasValidGPS());
		    lines.addElement("Extra3: " + pd.getExtra3());
		}
		
		return lines;
    }
	
	private static void sendFeedbackMessage(iFeedbackSink cesface, String message){
		cesface.onFeedback(1, message, true, null);
	}
	
	private static void sendFeedbackCommand(iFeedbackSink cesface, String command) {
		cesface.onFeedback(6, command, true, null);
	}
	
	//Utility functions for collecting and saving the SysLog file
	public static void saveAndSendSysLog(iFeedbackSink cesface, Vector<String> harvestedInfo){
		sendFeedbackCommand(cesface, "CLEAR");
		sendFeedbackMessage(cesface, "Preparing SysLog data...");

		SysLog.add(DTDateTime.now().toUniversalString());
    	SysLog.add("TEST FINISHED");
    	    	
	    //add the data:
    	Enumeration<String> en = harvestedInfo.elements();
    	while(en.hasMoreElements()){
    		String text = en.nextElement();
    		SysLog.add(text);
    	}

    	// 500 is only the starting capacity; the buffer grows as needed.
    	StringBuffer sb = new StringBuffer(500);
    	int cnt = SysLog.size();
    	for(int i = 0; i < cnt; i++){
    		SysLogItem itm = SysLog.elementAt(i);
    		sb.append(itm.toString());
    		sb.append("\n");
    	}
    	
    	sendFeedbackCommand(cesface, "CLEAR");
    	// getBytes() without a charset encodes with the platform default.
    	byte[] bytes = sb.toString().getBytes();
    	
    	APDataFile file = new APDataFile(11, bytes, new DTDateTime());
        if (APDataStorage.add(file)){
        	sendFeedbackMessage(cesface, "SysLog ready, sending...");
			//Now send it to the server:
			String fileName = file.getFileName();
			long bsID = BTConfig.getPhoneID();
			sendFeedbackMessage(cesface, "Sending " + fileName);
				
			HttpPointsCollector pc = new HttpPointsCollector(cesface);
			int sendResult = pc.postData(fileName, file.getData(), bsID, TPMGlobals.getNetworkConditionsProvider());
				
			if (sendResult == 0){
				APDataStorage.del(file.getFileName());
				sendFeedbackCommand(cesface, "CLEAR");
				sendFeedbackMessage(cesface,"Results submitted");
			} else {
				sendFeedbackMessage(cesface, "Send error: " + sendResult);
			}

        	sendFeedbackMessage(cesface, "TEST COMPLETED");			
        } else {
        	sendFeedbackMessage(cesface, "Error");
        	sendFeedbackMessage(cesface,"Failed to save a disk file");
        }		
	}

	/**
	 * Matching ignores case; any other string, including the empty one, reads back as
	 * MODE_BB_NONE.
	 */
	public static int getBBMode() {
		int ret = MODE_BB_NONE;
		
		String strMode = HttpSettings.getDeviceSpecificURLParameters();
		if (strMode.equalsIgnoreCase(";deviceside=true")) {
			ret = MODE_BB_ON;
		}
		else if (strMode.equalsIgnoreCase(";deviceside=false")) {
			ret = MODE_BB_OFF;
		}
		
		return ret;
	}

	public static void setBBMode(int mode) {
		switch (mode) {
		    case MODE_BB_NONE:
		    	HttpSettings.setDeviceSpecificURLParameters("");
		    	break;
		    case MODE_BB_ON:
		    	HttpSettings.setDeviceSpecificURLParameters(";deviceside=true");
		    	break;
		    case MODE_BB_OFF:
		    	HttpSettings.setDeviceSpecificURLParameters(";deviceside=false");
		    	break;
		    // Unknown modes clear the parameter just like MODE_BB_NONE, so a later getBBMode
		    // returns MODE_BB_NONE.
		    default:
		    	HttpSettings.setDeviceSpecificURLParameters("");
		    	break;
		}
	}
}

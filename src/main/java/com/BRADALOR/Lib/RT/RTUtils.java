/*
 * Builds control messages and sends them over the Bluetooth link through BTUtils: named greetings
 * with optional parameters, optionally waiting for a fixed reply, and four-byte OTA message codes.
 * A greeting is the greeting text and the parameter text, each followed by a zero byte, and the
 * constants hold the greeting and reply strings that callers pass in.
 */
package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.StrUtils;

public class RTUtils {
	public static final String  S_GREETING_GPSSTRINGS       = "TPG_GPSStrings-452";
	public static final String  S_GREETING_AVL_STREAM       = "TPG-RTPosStream-386";
	public static final String  S_GREETING_DEVICE_STATS     = "TPG-DataStats-923";
	public static final String  S_GREETING_AVL_BURST        = "TPG-RTPosition-175";
	public static final String  S_GREETING_DEVICE_INFO      = "TPG-DeviceInfo-763";

	public static final String  S_GREETING_DOWNLOAD         = "Acme-5550100101";
	public static final String  S_REPLY_DOWNLOAD            = "Acme-5550100102";
	public static final String  S_GREETING_FORCE_UPGRADE    = "TPG-ForceUpgrade-207";
	public static final String  S_REPLY_FORCE_UPGRADE_REPLY = "TPG-ForceUpgradeReply-436";

	private static byte[] buildGreeting(String greeting, String parameters) {
		byte[] bGreeting = greeting.getBytes();
		int greetLen = greeting.length();
		int paramLen = 0;
		
		if (StrUtils.hasContent(parameters)) {
			parameters = "NS;" + parameters;
			paramLen = parameters.length();
		}
		
		// For "ABC" with parameters "X=1" this gives "ABC", 0, "NS;X=1", 0, 11 bytes; with no
		// parameters it gives "ABC" followed by two zero bytes, since the second slot keeps its
		// default zero.
		byte[] bFinalMessage = new byte[greetLen+1+paramLen+1];
		
		System.arraycopy(bGreeting, 0, bFinalMessage, 0, greetLen);
		bFinalMessage[greetLen] = 0;
		if (paramLen > 0) {
			byte[] bParams = parameters.getBytes();
			System.arraycopy(bParams, 0, bFinalMessage, greetLen+1, bParams.length);
			bFinalMessage[greetLen + 1 + paramLen] = 0;
		}
		
		return bFinalMessage;
	}
	
	/**
	 * Returns false only when building or sending throws; the value returned by sendBytes is
	 * ignored.
	 */
	public static boolean sendGreeting(String greeting, String parameters) {
		boolean ret = false;

		try {
			byte[] bMessage = buildGreeting(greeting, parameters);
			BTUtils.sendBytes(bMessage);
			ret = true;
		}
		catch (Exception ex) {
			System.err.println(StrUtils.notNullStr(ex.getMessage()));
		}
		
		return ret;
	}

	public static boolean sendGreeting(String greeting, String parameters, String expectedReply) {
		boolean ret = false;

		try {
			byte[] bMessage = buildGreeting(greeting, parameters);
			BTUtils.sendBytes(bMessage);
			// wait for reply...
			byte[] buffer = new byte[expectedReply.length()];
			// Succeeds when at least the reply's length arrives and begins with expectedReply,
			// after which one more byte is read and discarded; any exception prints its message
			// and gives false.
			int iCnt = BTUtils.readBytes(buffer, buffer.length, null);
			if (iCnt >= expectedReply.length()) {
				String sReply = new String(buffer);
				if (sReply.startsWith(expectedReply)) {
					ret = true;
				}
				BTUtils.readByte();
			}
		}
		catch (Exception ex) {
			System.err.println(StrUtils.notNullStr(ex.getMessage()));
		}
		
		return ret;
	}
	
	public static boolean sendOTAMessage(long messageCode) {
		byte[] bytes = formatOTAMessage(messageCode);
		return BTUtils.sendBytes(bytes);
	}
	
	/**
	 * Only the low 32 bits are kept, so 0x01020304 becomes 04, 03, 02, 01.
	 */
	public static byte[] formatOTAMessage(long messageCode) {
		// little-endian low 32 bits of the message code
		byte[] bytes = new byte[4];
		bytes[0] = (byte)(messageCode & 0x000000FF);
		bytes[1] = (byte)((messageCode & 0x0000FF00) >> 8);
		bytes[2] = (byte)((messageCode & 0x00FF0000) >> 16);
		bytes[3] = (byte)((messageCode & 0xFF000000) >> 24);
		return bytes;
	}
}

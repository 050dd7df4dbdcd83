/*
 * Opens a live connection to the fixed address, requires it to succeed, then reads single bytes
 * until readByte returns -1 and logs them.
 */
package com.BRADALOR.Lib.BT;

import android.test.AndroidTestCase;
import android.util.Log;

public class BTUtilsTest extends AndroidTestCase {
	private static final String RT_UNSECURE = "00:A0:96:33:1C:A8";

	@Override
	protected void setUp() throws Exception {
		BTConfig.initialize();
		super.setUp();
	}

	public void testGetConnection() {
		assertTrue("Can establish connection?", BTUtils.openConnection(RT_UNSECURE));

		int b = BTUtils.readByte();
		StringBuffer sb = new StringBuffer();
		if (b!=-1) {
			Log.e(BTUtilsTest.class.getName(), "BT SUCCESS !");
		} else {
			Log.e(BTUtilsTest.class.getName(), "BT NO DATA !");
		}
		while (b!=-1) {
			// Appends each byte's signed decimal value with no separator.
			sb.append((byte)b);
			b = BTUtils.readByte();
		}
		Log.e(BTUtilsTest.class.getName(), "BT DATA : " + sb.toString());
	}

}

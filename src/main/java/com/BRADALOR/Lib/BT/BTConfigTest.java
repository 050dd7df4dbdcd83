/*
 * Instrumentation tests for BTConfig on a device with Bluetooth, checking that getPhoneID yields a
 * usable ID and that initialize sets the flag.
 */
package com.BRADALOR.Lib.BT;

import android.test.AndroidTestCase;
import android.util.Log;

public class BTConfigTest extends AndroidTestCase{
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		}		
	
	public void testGetPhoneId() throws Exception {
		long lPhoneId = BTConfig.getPhoneID();
		assertFalse("Phone id should be initialized: ", lPhoneId <= 0);
	}
	
	public void testInitialize() throws Exception {
		// Holds only if nothing earlier in the process called initialize, since the flag is
		// static.
		assertFalse(BTConfig.isInitialized());
		BTConfig.initialize();
		assertTrue(BTConfig.isInitialized());
		Log.i(getName(), "Phone BT ID: " + BTConfig.getPhoneID());
		assertFalse("Phone id should be initialized: ", BTConfig.getPhoneID() <= 1);
	}
	
}

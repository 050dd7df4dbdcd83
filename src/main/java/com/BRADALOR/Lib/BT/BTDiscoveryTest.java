/*
 * Instrumentation test that runs a real BTDiscovery scan after initializing BTConfig and logs each
 * address found. It asserts only on the feedback messages, not on the result.
 */
package com.BRADALOR.Lib.BT;

import android.bluetooth.BluetoothAdapter;
import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class BTDiscoveryTest extends AndroidTestCase{

	@Override
	protected void setUp() throws Exception {
		BTConfig.initialize();	
		super.setUp();
	}
	
	private iFeedbackSink _feedback = new iFeedbackSink(){
		public int onFeedback(int iProcessType, String szMessage, boolean bSucceeded, Object oData)
		{	
			// sendFeedback always passes type 4 and success true, so these assertions fail only if
			// that changes.
			assertEquals(4, iProcessType);
			assertTrue(bSucceeded);
			Log.e(BTConfigTest.class.getName(), szMessage);
			return 0;
		}
	};
	
	public void testDescover() throws Exception {
		Log.e(BTDiscoveryTest.class.getName(), "Start BT Discoverying");
		
		// Without this cancel, discover would wait on the running scan instead of starting its
		// own.
		if(BluetoothAdapter.getDefaultAdapter().isDiscovering()){
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			Log.e(getName(), "Cancel previous discovering");
		}
		
		Vector<String> vstBT = BTDiscovery.discover(_feedback);
		
		for (String bt : vstBT) {
			Log.e(getName(), "Bluetooth address discovered: " + bt);
		}

	}
}

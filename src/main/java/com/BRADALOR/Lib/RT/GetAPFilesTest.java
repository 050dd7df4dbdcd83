package com.BRADALOR.Lib.RT;

import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.iFeedbackSink;

/** 
 * Test case to verify AP file retrieval from the remote terminal over Bluetooth
 */
public class GetAPFilesTest extends AndroidTestCase{

	// Test Recording realtime device
	private static final String RT_UNSECURE = "00:11:22:33:44:55";		
	
	// Instance of the class under test.
	private RTGetAPFiles m_rtDetails;
	
	/**
	 * Sends every feedback message to the Android log at error level so it can be seen during a
	 * test run.
	 */
	private iFeedbackSink _feedback = new iFeedbackSink() {			
		@Override
		public int onFeedback(int nMessageType, String sMessage,
				boolean bSuccess, Object oParameter) {
			Log.e(GetAPFilesTest.class.getName(),sMessage);
			return 0;
		}
	};
	
    @Override
    protected void setUp() throws Exception
    {
    	//Initialize Config
    	BTConfig.initialize();
    	
    	//Create instance
    	m_rtDetails = new RTGetAPFiles( _feedback );
 
    	super.setUp();
    }
    
    public void testRTGetDetails() throws Exception
    {
    	try
    	{
    		// Should work
    		m_rtDetails.retrieveAPFiles( RT_UNSECURE, true, null, true);
    	}
    	catch( Exception e )
    	{
    		fail( "Should not reach here" );
    	}

    } 	    
}

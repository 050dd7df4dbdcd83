/*
 * Drives RTGetAVLData against one fixed Bluetooth address, once with the second retrieveAVLBurst
 * argument true (burst) and once false (stream), and logs the returned burst's counters and first
 * and last records. setUp initializes BTConfig before it builds the reader. All output goes
 * through the feedback sink to the error log, so results are read from the log and the only
 * assertion is that the device connected.
 */
package com.BRADALOR.Lib.RT;

import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.iFeedbackSink;

import java.text.MessageFormat;

public class GetAVLTest extends AndroidTestCase{

	// Test Recording realtime device
	private static final String RT_UNSECURE = "00:11:22:33:44:56";
	
	private static final String TAG = "GetAVLTest";
	
	// Instance of the class under test.
	private RTGetAVLData m_rtDetails;
	
	/**
	 * Logs every message at error level whatever its type or flag, and returns 0.
	 */
	private iFeedbackSink _feedback  = new iFeedbackSink() {			
		@Override
		public int onFeedback(int nMessageType, String sMessage,
				boolean bShortLife, Object oParameter) {
			Log.e(TAG,sMessage );			
			return 0;
		}
	};
	
    @Override
    protected void setUp() throws Exception
    {
    	//Initialize Config
    	BTConfig.initialize();
    	
    	//Create instance
    	m_rtDetails = new RTGetAVLData( _feedback );
 
    	super.setUp();
    }
    
    public void testRTGetAVLBurst() throws Exception
    {
    	AVLBurst burst = new AVLBurst();
    	
    	// Any Exception, from the call or from logging, becomes a failure that carries its
    	// message; a failed assertTrue throws an Error, so it is not caught here.
    	try
    	{
    		// Should work
    		burst = m_rtDetails.retrieveAVLBurst(RT_UNSECURE, true);
    		
    		assertTrue("We connected to RT", burst.getConnected());
    		_feedback.onFeedback( 0, "[BURST] burst count: " + burst.getCount(), true, null );
    		// Placeholders 0 to 6 are filled in argument order: last odometer, invalid-GPS count,
    		// valid-GPS count, serial, sampling rate, total read, read errors.
    		_feedback.onFeedback( 0, MessageFormat.format("[BURST] {0}:{1}:{2}:{3}:{4}:{5}:{6}",
    				burst.getLastOdometer(),
    				burst.getNumOfRecordsWithInvalidGPS(),
    				burst.getNumOfRecordsWithValidGPS(),
    				burst.getRTSerialNo(),
    				burst.getSamplingRate(),
    				burst.getTotalRead(),
    				burst.getTotalReadErrors()
    				), true, null );
    		
    		// Only whether this is null is logged; nothing asserts on it.
    		AVLData data = burst.lastElementWithValidGPS();
    		
    		Log.e(TAG, "Data is null? " + (data == null));
    		
    		// firstElement and lastElement are called only when the burst holds records.
    		if( burst.getCount() > 0 )
    		{
    			_feedback.onFeedback( 0, "[BURST] first Element: " + burst.firstElement().toSharedString(), true, null );
    			_feedback.onFeedback( 0, "[BURST] last Element: " + burst.lastElement().toSharedString(), true, null );
    		}
    	}
    	catch( Exception e )
    	{
    		fail( "Should not reach here" + e.getMessage());
    	}

    } 	    

    /**
     * Unlike the burst test, exceptions here are not caught, so JUnit reports them directly.
     */
    public void testRTGetAVLStream() throws Exception
    {
    	AVLBurst burst = new AVLBurst();
    	
    		// Should work
    		burst = m_rtDetails.retrieveAVLBurst(RT_UNSECURE, false);
    		
    		assertTrue("We connected to RT", burst.getConnected());
    		_feedback.onFeedback( 0, "[STREAM] burst count: " + burst.getCount(), true, null );
    		_feedback.onFeedback( 0, MessageFormat.format("[STREAM] {0}:{1}:{2}:{3}:{4}:{5}:{6}",
    				burst.getLastOdometer(),
    				burst.getNumOfRecordsWithInvalidGPS(),
    				burst.getNumOfRecordsWithValidGPS(),
    				burst.getRTSerialNo(),
    				burst.getSamplingRate(),
    				burst.getTotalRead(),
    				burst.getTotalReadErrors()
    				), true, null );
    		
    		if( burst.getCount() > 0 )
    		{
    			_feedback.onFeedback( 0, "[STREAM] first Element: " + burst.firstElement().toSharedString(), true, null );
    			_feedback.onFeedback( 0, "[STREAM] last Element: " + burst.lastElement().toSharedString(), true, null );
    		}
    } 	    
}

/*
 * Runs device-detail retrieval against a live device set up by BTConfig.initialize, passing the
 * same address written with colons, with dots and with no separators. Each test logs the RTDetInfo
 * fields and then fetches stats using the colon form only. Results are only logged, not compared
 * with expected values.
 */
package com.BRADALOR.Lib.RT;

import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTConfigTest;
import com.BRADALOR.Lib.iFeedbackSink;

import java.text.MessageFormat;

public class RTGetDetailsTest extends AndroidTestCase
{
	private static final String RT_UNSECURE = "00:11:22:33:44:55";
	private static final String RT_UNSECURE_NOMRALIZED = "00.11.22.33.44.55";
	private static final String RT_UNSECURE_NOMRALIZED_1 = "001122334455";

	private RTGetDetails m_rtDetails;

	/**
	 * Writes every feedback message at error level, so progress and debug text show up in the test
	 * log; it returns 0 for all calls.
	 */
	private iFeedbackSink _feedback = new iFeedbackSink()
	{
		
		@Override
		public int onFeedback(int feedbackType, String message, boolean success, Object data)
		{
			Log.e(BTConfigTest.class.getName(), message);
			return 0;
		}
	};

	@Override
	protected void setUp() throws Exception
	{
		// BTConfig is initialized before the RTGetDetails instance is built, so the settings are
		// ready before any retrieval.
		BTConfig.initialize();
		
		m_rtDetails = new RTGetDetails(_feedback);
		
		super.setUp();
	}
	
	
	public void testRTGetDetails() throws Exception
	{
		// retrieveRTInfo builds a new RTDetInfo each time, so the check here does not depend on
		// whether the device answered.
		RTDetInfo d = m_rtDetails.retrieveRTInfo(RT_UNSECURE);
		if (d != null)
		{
			logDetails(d);
			
			//Retrieve RTStats and output that as well.
			String strAllDetails = m_rtDetails.retrieveRTStats(RT_UNSECURE);
			Log.e(RTGetDetailsTest.class.getName(), strAllDetails);	
		}
		else
			fail("Unable to get RT data");
		
	}
	
	//	Test Normalized Bluetooth Address
	public void testRTGetDetailsNormalized() throws Exception
	{
		RTDetInfo d = m_rtDetails.retrieveRTInfo(RT_UNSECURE_NOMRALIZED);
		if (d != null)
		{
			logDetails(d);
			
			//Retrieve RTStats and output that as well.
			String strAllDetails = m_rtDetails.retrieveRTStats(RT_UNSECURE);
			Log.e(RTGetDetailsTest.class.getName(), strAllDetails);	
		}
		else
			fail("Unable to get RT data");
		
	}
	
	//	Test Normalized Bluetooth Address
	public void testRTGetDetailsNormalized_1() throws Exception
	{
		RTDetInfo d = m_rtDetails.retrieveRTInfo(RT_UNSECURE_NOMRALIZED_1);
		if (d != null)
		{
			logDetails(d);
			
			//Retrieve RTStats and output that as well.
			String strAllDetails = m_rtDetails.retrieveRTStats(RT_UNSECURE);
			Log.e(RTGetDetailsTest.class.getName(), strAllDetails);	
		}
		else
			fail("Unable to get RT data");
		
	}
	
	
	private void logDetails(RTDetInfo d)
	{
		// Joins the five fields with colons into a single log line.
		String detInfo = MessageFormat.format("{0}:{1}:{2}:{3}:{4}", 
				d.getBdAddress(),
				d.getSerialNo(),
				d.getVersion(),
				d.getCoprocVsn(),
				d.getSource());
		Log.e(RTGetDetailsTest.class.getName(), "DetInfo: " + detInfo);		
	}
	
}

/*
 * Instrumentation test that initialises the Bluetooth configuration, builds an RTGetGPSStrings
 * whose feedback sink logs every message at error level, and calls retrieveGPSStrings on one fixed
 * device address.
 */
package com.BRADALOR.Lib.RT;

import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.iFeedbackSink;

public class GetGPSStringsTest
	extends
	AndroidTestCase
{
	private static final String RT_UNSECURE = "00:A0:96:33:1C:AB";

	private RTGetGPSStrings	m_rtDetails;

	private iFeedbackSink	_feedback	=
										new iFeedbackSink()
										{
											@Override
											public int onFeedback(int feedbackType, String msg, boolean success, Object objProgress)
											{
												Log.e(GetGPSStringsTest.class.getName(), msg);
												return 0;
											}
										};

	protected void setUp() throws Exception
	{
		BTConfig.initialize();
		m_rtDetails = new RTGetGPSStrings(_feedback);
		super.setUp();
	}

	public void testRTGetDetails() throws Exception
	{
		try
		{
			m_rtDetails.retrieveGPSStrings(RT_UNSECURE);
		}
		catch (Exception ex)
		{
			// Any exception fails the test, so it passes whenever the call returns normally,
			// whatever the call reports through feedback.
			fail("Should not reach here");
		}
	}
}

/*
 * Repeats BTConfig initialization once a second until the phone ID is valid or the given number of
 * seconds has passed since start. After each failed try it publishes a countdown notice to the
 * feedback screen, and at the end reports whether the ID is valid.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class PhoneIDWorker extends AsyncTask<String,String,Void>
{
	/**
	 * A timeout value callers can pass; the worker itself uses only the one given to its
	 * constructor.
	 */
	public final static int INI_PHONE_ID_TIMEOUT_SECONDS = 20;
	public static String COM_PHONEID_INIT = "PhoneID_Init";
	
	// constants
	private static int EXP_IDX = 0;
	private static String EMPTY = "";
	
	// data members
	private BaseFeedback m_feedback;
	private int m_timeoutSecs;
	
	@Override
	protected void onProgressUpdate(String... values) 
	{
		super.onProgressUpdate(values);
		// The notice goes in the middle field of the screen update, with the other two fields left
		// empty.
		if(m_feedback!=null&&values!=null&&values.length>0)
		{
			final String exp = values[EXP_IDX];
			m_feedback.updateScreen(EMPTY, exp, EMPTY);
		}
	}
	
	public PhoneIDWorker(BaseFeedback feedback, int timeoutSecs)
	{
		m_feedback = feedback;
		m_timeoutSecs = timeoutSecs;
	}
	
	@Override
	protected Void doInBackground(String... params) 
	{
		// init retries 
		int retried = 0;
		String exp;
		
		DTDateTime dtStart = new DTDateTime();
		
		// try to init phone id until the timeout elapses...
		while(!BTConfig.isPhoneIDValid()&&new DTTimeSpan(dtStart).getTotalSeconds()<=m_timeoutSecs)
		{
			// try init
			BTConfig.initialize();
			
			// check 
			if(!BTConfig.isPhoneIDValid())
			{
				// Counts failed tries for the countdown: with a 20 second timeout the third
				// failure shows 20 - 3 = 17.
				retried++;
				
				exp =TPMobileApp.getContext().getString(R.string.phone_id_init_failed, m_timeoutSecs - retried);
				
				// show notice
				publishProgress(exp);
				
				// wait a little bit
				GenUtils.pause(1000);
			}
		}
		
		// If the ID is already valid at start, the loop never runs and no notice is shown.
		return null;
	}
	
	@Override
	protected void onPostExecute(Void p)
	{
		super.onPostExecute(p);
		// The result is read again from BTConfig, not taken from the loop.
		if(m_feedback!=null)
			m_feedback.onFeedback(6, COM_PHONEID_INIT, BTConfig.isPhoneIDValid(), null);
	}
}

/*
 * Reads RT details for one address through RTInterface on a background thread and reports them to
 * an iFeedbackSink under COM_RT_INFO. The RTDetInfo is returned from doInBackground and arrives as
 * onPostExecute's parameter, while success is kept in a field. The same sink is handed to
 * readRTInfo as well as used for the final report.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

//---------------------------------------------------------------------------

// RetrieveRTInfoWorker

//---------------------------------------------------------------------------
public class RetrieveRTInfoWorker extends AsyncTask<String, Void, RTDetInfo>
{
	// data
	private iFeedbackSink m_feedback;
	private String m_bdAddress;
	/**
	 * True only when an info object comes back and its hasInfo() is true. A non-null object
	 * without info reports false but is still passed on.
	 */
	private boolean m_success = false;
	
	// public consts
	public static final String COM_RT_INFO = "RT info";

	//---------------------------------------------------------------------------
	// RetrieveRTInfoWorker - C'tor
	//---------------------------------------------------------------------------
	public RetrieveRTInfoWorker(iFeedbackSink feedbackSink, String bdAddress)
	{
		m_feedback = feedbackSink;
		m_bdAddress = bdAddress;
	}
	
	//---------------------------------------------------------------------------
	// doInBackground
	//---------------------------------------------------------------------------
	@Override
	protected RTDetInfo doInBackground(String... params)
	{
		RTDetInfo mi = null;
		
		try
		{
			// read the RT information for the given address
			mi = RTInterface.readRTInfo(m_feedback, m_bdAddress);
			if (mi != null)
				m_success = mi.hasInfo();
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "RetrieveRTInfoWorker");
		}
		
		// Null when readRTInfo throws or returns nothing; onPostExecute passes it on unchanged.
		return mi;
	}
	
	//---------------------------------------------------------------------------
	// onPostExecute
	//---------------------------------------------------------------------------
	@Override
	protected void onPostExecute(RTDetInfo result)
	{
		super.onPostExecute(result);
		
		m_feedback.onFeedback(6, COM_RT_INFO, m_success, result);
	}
}

/*
 * Fetches the previous inspection for the vehicle given by the driver id, BDaddr value and trailer
 * from the TPM server. The result and a success flag go to an iFeedbackSink under COM_PREV_INSP.
 * doInBackground fills the two fields, and onPostExecute reads them on the UI thread. The callback
 * is skipped entirely if no sink was given.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.PreviousInspection;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveInspectionWorker extends AsyncTask<Void, Void, Void>
{
	private iFeedbackSink m_feedbackSink;
	private String m_driverId;
	private String m_bdAddr;
	private Trailer m_trailer;
	/**
	 * False until the request returns response code 0. An exception leaves it false.
	 */
	private boolean m_success;
	private PreviousInspection m_previousInspection;
	
	// public constants
	public static final String COM_PREV_INSP = "req_prev_insp";
	
	//---------------------------------------------------------------------------
	public RetrieveInspectionWorker(iFeedbackSink feedbackSink, String driverId, String BDaddr, Trailer trailer)
	{
		m_feedbackSink = feedbackSink;
		m_driverId = driverId;
		m_bdAddr = BDaddr;
		m_trailer = trailer;
		m_success = false;
	}

	//---------------------------------------------------------------------------
	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// send the HTTP request
			HttpTPMResults results = new HttpTPMResults();
			// The returned inspection is kept whatever the response code, so the sink should check
			// the flag before using it.
			m_previousInspection = HttpTPMSend.requestPreviousVehicleInspection(results, m_driverId, m_bdAddr, m_trailer);
			if (results.getResponseCode() == 0)
				m_success = true;
		}
		catch (Exception e)
		{
			SysLog.add(e, "RetrieveInspectionWorker");
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------	
	@Override
	protected void onPostExecute(Void result)
	{
		super.onPostExecute(result);
		
		if (m_feedbackSink != null)
			m_feedbackSink.onFeedback(6, COM_PREV_INSP, m_success, m_previousInspection);
	}
}

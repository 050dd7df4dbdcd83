/*
 * Asks the TPM server for the route numbers that match a given route number for a driver. The
 * matches and the outcome go to an iFeedbackSink under COM_ROUTE_NUMBERS. Success travels as the
 * AsyncTask result rather than a field, while the matches are kept in m_routeNumbers for
 * onPostExecute. The callback is skipped when no sink was given.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedRouteNumbers;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

//---------------------------------------------------------------------------

// Worker class for retrieving route numbers from TPM server asynchronously.

//---------------------------------------------------------------------------
public class RetrieveRouteNumbersWorker extends AsyncTask<Void, Void, Boolean>
{
	// data
	private iFeedbackSink m_feedbackSink;
	private String m_driverId;
	private String m_routeNumber;
	private RetrievedRouteNumbers m_routeNumbers;	
	
	// public constants
	public static final String COM_ROUTE_NUMBERS = "req_route_numbers";
	
	//---------------------------------------------------------------------------
	public RetrieveRouteNumbersWorker(iFeedbackSink feedbackSink, String driverId, String routeNumber)
	{
		m_feedbackSink = feedbackSink;
		m_driverId = driverId;
		m_routeNumber = routeNumber;
	}

	//---------------------------------------------------------------------------
	@Override
	protected Boolean doInBackground(Void... params)
	{
		// Returned as the task result, so it arrives as onPostExecute's parameter. It stays false
		// on an exception or a non-zero response code.
		boolean success = false;
		
		try
		{
			// send the HTTP request
			HttpTPMResults results = new HttpTPMResults();
			// The matches are kept whatever the response code; only the returned flag tells the
			// sink whether they are valid.
			m_routeNumbers = HttpTPMSend.requestMatchingRouteNumbers(results, m_driverId, m_routeNumber);
			if (results.getResponseCode() == 0)
				success = true;
		}
		catch (Exception e)
		{
			SysLog.add(e, "RetrieveRouteNumbersWorker");
		}
		
		return success;
	}
	
	//---------------------------------------------------------------------------	
	@Override
	protected void onPostExecute(Boolean success)
	{
		super.onPostExecute(success);
		
		// Without a sink the result is dropped silently.
		if (m_feedbackSink != null)
			m_feedbackSink.onFeedback(6, COM_ROUTE_NUMBERS, success, m_routeNumbers);
	}
}

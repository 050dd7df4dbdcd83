/*
 * Fetches matching trailers off the UI thread and reports the outcome back on it. The background
 * step passes the driver id, trailer type, name and plate to HttpTPMSend.requestMatchingTrailers.
 * It counts as success only when the response code is 0. onPostExecute then hands the flag and the
 * fetched trailers to the feedback sink under COM_TRAILERS.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedTrailers;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveTrailersWorker extends AsyncTask<Void, Void, Boolean>
{
	public static final String COM_TRAILERS = "req_trailers";

	private iFeedbackSink m_feedbackSink;

	private String m_driverId = null;
	private int m_trlType;
	private String m_name;
	private String m_plate;
	private RetrievedTrailers m_trailers;
	
	public RetrieveTrailersWorker (iFeedbackSink feedbackSink, String driverId, int trlType, String name, String plate)
	{
		m_feedbackSink = feedbackSink;
		m_driverId = driverId;
		m_trlType = trlType;
		m_name = name;
		m_plate = plate;
	}

	@Override
	protected Boolean doInBackground (Void... params) 
	{
		boolean success = false;
		try
		{
			HttpTPMResults results = new HttpTPMResults();
			m_trailers = HttpTPMSend.requestMatchingTrailers(results, m_driverId, m_trlType, m_name, m_plate);
			// A non-zero code leaves success false, but m_trailers already holds whatever the
			// request returned, so the sink receives both.
			if (results.getResponseCode() == 0)
				success = true;
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "RetrieveTrailersWorker");
		}
		return success;
	}

	@Override
	protected void onPostExecute (Boolean result) 
	{
		super.onPostExecute(result);
		if (m_feedbackSink != null)
			m_feedbackSink.onFeedback(6, COM_TRAILERS, result, (Object) m_trailers);
	}

}

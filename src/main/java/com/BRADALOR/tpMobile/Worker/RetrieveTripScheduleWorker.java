/*
 * Fetches the driver's trip schedule in the background and delivers it to a feedback sink under
 * COM_TRIP_SCHEDULE. Each run builds a fresh RetrievedTripSchedule and passes its own results
 * object to HttpTPMSend.requestTripSchedule. The returned lines and the success status therefore
 * end up in the same object the sink receives.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RetrieveTripScheduleWorker extends AsyncTask<String, String, Void> 
{
	public static final String COM_TRIP_SCHEDULE = "COM_TRIP_SCHEDULE";

	private RetrievedTripSchedule m_result;
	/**
	 * Stays false unless the request returns and reports success; after an exception it stays
	 * false, and the partly filled schedule is still sent.
	 */
	private boolean m_flag = false;

	private iFeedbackSink m_feedbackSink = null;
	private String m_driverID = null;

	public RetrieveTripScheduleWorker(iFeedbackSink feedbackSink, String driverID) 
	{
		super();
		m_feedbackSink = feedbackSink;
		m_driverID = driverID;
	}

	@Override
	protected Void doInBackground(String... params) 
	{
		m_result = new RetrievedTripSchedule();
		try
		{
			m_result.setLines(HttpTPMSend.requestTripSchedule(m_result.getResults(), m_driverID));
			m_flag = m_result.getResults().isSuccess();
		} 
		catch (Exception ex) 
		{
			SysLog.add(ex, "RetrieveTripScheduleWorker");
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		m_feedbackSink.onFeedback(6, COM_TRIP_SCHEDULE, m_flag, (Object) m_result);
	}

}

/*
 * Sends a LOGIN ping for one driver and, if that ping goes out, requests the driver's name from
 * the TPM server. Status text is streamed to the feedback sink's screen along the way.
 * doInBackground writes each step's text into m_result and publishes it, and onProgressUpdate
 * shows it through updateScreen. onPostExecute delivers the last m_result with the success flag
 * under DRIVER_NAME_RETRIEVE. On failure m_result holds error text rather than a name, so the sink
 * must check the flag first.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

//---------------------------------------------------------------------------

// Worker class for retrieving Driver's name from TPM server asynchronously.

//---------------------------------------------------------------------------
public class RetrieveDriverNameWorker extends AsyncTask<String, String, Void> {

	// data
	private BaseFeedback m_feedback;
	/**
	 * Holds the driver name on success. On failure it holds an error text from HttpTPMErrors or
	 * from the ping-error string resource, and it stays null only if an exception comes first.
	 */
	private String m_result = null;
	private boolean m_flag = false;
	private String m_driverID;
	// public consts
	public static final String DRIVER_NAME_RETRIEVE = "DRIVER_NAME_RETRIEVE";
	private static final String LOG_TAG = "RetrieveDriverNameWorker";
	
	//---------------------------------------------------------------------------
	// RetrieveDriverNameWorker - C'tor
	//---------------------------------------------------------------------------
	public RetrieveDriverNameWorker(BaseFeedback FeedbackSink, String DriverID) {
		m_feedback = FeedbackSink;
		m_driverID = DriverID;
		Log.v(LOG_TAG, "retrieve driver name worker start");
	}
	
	//---------------------------------------------------------------------------
	// doInBackground
	//---------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params) {
		try {
			HttpTPMResults results = new HttpTPMResults();
			// The name is requested only if this ping is sent. Otherwise the ping's response code
			// is formatted into the retrieve_driver_name_ping_error string.
			boolean sent = HttpTPMSend.sendPING(results, "LOGIN", "did="+m_driverID, true, 0, true, true);
			if (sent)
			{
				m_result = HttpTPMSend.requestDriverName(results, m_driverID);
				// Published before the response code is checked, so the screen can show the raw
				// reply briefly before it is replaced by an error message.
				publishProgress(m_result);
				if (results.getResponseCode() == 0) {
					m_flag = true;
				} 
				else
				{
					// On a non-zero code the error text replaces the reply, both in m_result and
					// on screen, and m_flag stays false.
					m_result = HttpTPMErrors.errorMessage(results.getResponseCode());
					publishProgress(m_result);
				}
			}
			else
			{
				m_result = TPMobileApp.getContext().getString(R.string.retrieve_driver_name_ping_error, results.getResponseCode());
				publishProgress(m_result);
			}
		} catch (Exception ex) {
			SysLog.add(ex, LOG_TAG);
		}
		
		// dummy result
		return null;
	}
	
	//---------------------------------------------------------------------------
	// onProgressUpdate
	//---------------------------------------------------------------------------
	@Override
	protected void onProgressUpdate(String... values) {
	    super.onProgressUpdate(values);
		if (m_feedback != null && values != null && values.length > 0)
		{
			// Every publishProgress call in doInBackground passes exactly one string, so only
			// index 0 is read.
			String exp = values[EXP_IDX];
			m_feedback.updateScreen(EMPTY, exp, EMPTY);
		}
	}
	
	//---------------------------------------------------------------------------
	// onPostExecute
	//---------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		m_feedback.onFeedback(6, DRIVER_NAME_RETRIEVE, m_flag,m_result);
	}

	/**
	 * Used for the first and third updateScreen arguments, so the published text goes only into
	 * the middle one.
	 */
	private static final String EMPTY = "";
	private static final int EXP_IDX = 0;
}

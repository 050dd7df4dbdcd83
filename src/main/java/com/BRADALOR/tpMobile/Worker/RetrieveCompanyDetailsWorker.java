/*
 * Asks the TPM server for the company details of one driver on a background thread. The returned
 * key-value table is passed to a BaseFeedback sink under COM_COMPANY. doInBackground stores the
 * table and a success flag in fields, and onPostExecute reads them once the request finishes.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;

import java.util.Hashtable;

// Worker class for retrieving Company Details from TPM server asynchronously.
public class RetrieveCompanyDetailsWorker extends AsyncTask<String, String, Void> {
	
	private BaseFeedback m_feedbackSink;
	private Hashtable<String, String> m_result=null;
	/**
	 * True only when the request finished with response code 0. It stays false if the request
	 * throws.
	 */
	private boolean m_flag = false;
	private String m_driverID;
	
	public static final String COM_COMPANY = "COM_COMPANY";
	private static final String LOG_TAG = "RetrieveCompanyDetailsWorker";
	
	public RetrieveCompanyDetailsWorker(BaseFeedback FeedbackSink, String driverID) {
		m_feedbackSink = FeedbackSink;
		m_driverID = driverID;
		Log.v(LOG_TAG, LOG_TAG);
	}

	@Override
	protected Void doInBackground(String... params) {
		try {
			HttpTPMResults results = new HttpTPMResults();

			// The returned table is kept whatever the response code, so the sink must check the
			// flag before using it.
			m_result = HttpTPMSend.requestCompanyDetails(results, m_driverID);
			if (results.getResponseCode() == 0) {
				m_flag = true;
			} 
		} catch (Exception ex) {
			SysLog.add(ex, LOG_TAG);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Log.v(LOG_TAG, LOG_TAG + " " + COM_COMPANY + " " + m_flag);
		m_feedbackSink.onFeedback(6, COM_COMPANY, m_flag, m_result);
	}
}

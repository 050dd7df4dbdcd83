/*
 * Fetches the driver's short messages from the TPM server in the background. onPostExecute then
 * reports them with a success flag to a BaseFeedback sink under COM_SMS.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;

import java.util.Vector;

// Worker class for retrieving SMS from TPM server asynchronously.
public class RetrieveSMSWorker extends AsyncTask<String, String, Void> {
	
	// data	
	private BaseFeedback m_feedbackSink;
	private Vector<MEvSMS> events = null;
	private String m_driverID;
	
	public static final String COM_SMS = "COM_SMS";
	/**
	 * True only for response code 0. If requestSMS throws, this stays false and events stays null,
	 * and both are passed on as they are.
	 */
	private boolean m_result = false;
	
	public RetrieveSMSWorker(BaseFeedback FeedbackSink, String driverID) {
		m_feedbackSink = FeedbackSink;
		m_driverID = driverID;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Created outside the try, but only its response code is read, and only inside the try.
		HttpTPMResults results = new HttpTPMResults();
		try {
			events = HttpTPMSend.requestSMS(results, m_driverID);
			m_result = (results.getResponseCode() == 0);
		} catch (Exception ex) {
			SysLog.add(ex, "RetrieveShortMessages");
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		m_feedbackSink.onFeedback(6, COM_SMS, m_result, events);
	}
}

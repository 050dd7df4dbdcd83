/*
 * Sends one test PING on a background thread and passes the outcome to a feedback sink on the UI
 * thread. doInBackground stores the success flag and the response code in fields. onPostExecute
 * then reads those fields, and AsyncTask always runs it after doInBackground has finished.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Sends one test PING (with retry and URL switching) and reports onFeedback(6, "sendping",
 * success, response code) on the UI thread; the code is -1 when no response was received.
 */
public class SendPingWorker extends AsyncTask<Void, Void, Void>
{
    private static final String COM_SEND_PING = "sendping";

    private iFeedbackSink m_feedback;
    private boolean m_success = false;
    /**
     * Stays -1 when sendPING throws before a code is read, so the sink can tell "no response"
     * apart from any code the server sent.
     */
    private Integer m_responseCode = Integer.valueOf(-1);

    public SendPingWorker(iFeedbackSink feedback)
    {
        m_feedback = feedback;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            HttpTPMResults results = new HttpTPMResults();
            m_success = HttpTPMSend.sendPING(results, "TEST", "", true, 0, true, true);
            m_responseCode = Integer.valueOf(results.getResponseCode());
        }
        catch (Exception ex)
        {
            // The exception is logged but not rethrown. m_success stays false and the code stays
            // -1, so the sink still receives a failure report.
            SysLog.add(ex, SendPingWorker.class.getName());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (m_feedback != null)
            m_feedback.onFeedback(6, COM_SEND_PING, m_success, m_responseCode);
    }
}

/*
 * Uploads the system log on a background thread and passes the result object to a feedback sink on
 * the UI thread. doInBackground always leaves m_results set, either from sendSysLog or as an error
 * result. onPostExecute reads it after the background work has finished.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.SysLogSendResults;
import com.BRADALOR.Common.SysLogUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

/**
 * Sends the system log to the server at once (the log itself is kept) and reports
 * onFeedback(6, "sendsyslog", success, SysLogSendResults) on the UI thread.
 */
public class SendSystemLogWorker extends AsyncTask<Void, Void, Void>
{
    private static final String COM_SEND_SYSLOG = "sendsyslog";

    private iFeedbackSink m_feedback;
    private SysLogSendResults m_results = null;

    public SendSystemLogWorker(iFeedbackSink feedback)
    {
        m_feedback = feedback;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        try
        {
            m_results = SysLogUtils.sendSysLog(true, false);
        }
        catch (Exception ex)
        {
            SysLog.add(ex, SendSystemLogWorker.class.getName());
            // A thrown exception becomes an error result that carries the exception's message, so
            // the sink gets a results object here instead of null.
            m_results = new SysLogSendResults(SysLogSendResults.RESULT_ERROR, ex.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (m_feedback != null)
        {
            // Only RESULT_SENT counts as success. A null result, or any other result code, is
            // reported as a failure, while the results object itself is still passed on.
            boolean success = (m_results != null) && (m_results.getResult() == SysLogSendResults.RESULT_SENT);
            m_feedback.onFeedback(6, COM_SEND_SYSLOG, success, m_results);
        }
    }
}

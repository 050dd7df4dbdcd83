/*
 * Polls once a second until Bluetooth is idle or the given number of seconds has passed, showing
 * the seconds left on a wait screen. Each busy poll publishes the retry count, which
 * onProgressUpdate turns into a remaining-seconds message. onPostExecute sends the idle flag to
 * the sink under the caller's return message.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.Lib.iWaitScreen;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class WaitForBluetoothWorker extends AsyncTask<Void, Integer, Integer>
{
	private iFeedbackSink m_feedbackSink;
	private iWaitScreen m_wait;
	private int m_maxWaitSeconds;
	private String m_returnMessage;
	private boolean m_success;

	public WaitForBluetoothWorker (iFeedbackSink feedbackSink, iWaitScreen wait, int maxWaitSeconds, String returnMessage)
	{
		m_feedbackSink = feedbackSink;
		m_wait = wait;
		m_maxWaitSeconds = maxWaitSeconds;
		m_returnMessage = returnMessage;
		m_success = false;
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		Integer err = null;
		int retried = 0;
		try
		{
			// At most m_maxWaitSeconds polls run; with 0 or less no check runs and m_success stays
			// false.
			while (!m_success && retried < m_maxWaitSeconds)
			{
				m_success = TPMGlobals.isBTIdle();
				if (!m_success)
				{
					retried++;
					publishProgress(new Integer[] { retried });
					GenUtils.pause(1000);
				}
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "WaitForBluetoothWorker");
		}
		return err;
	}

	@Override
	protected void onProgressUpdate(Integer... values)
	{
		super.onProgressUpdate(values);
		if (values != null && values.length > 0)
		{
			if (m_wait != null)
			{
				// Shows the maximum minus retries; for example, 30 seconds after 4 busy polls
				// gives 26.
				String msg = TPMobileApp.getContext().getString(R.string.inspection_hos_wait_bluetooth_busy_msg,
						new Object[] { m_maxWaitSeconds - values[0] });
				m_wait.setMessage(msg);
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result)
	{
		super.onPostExecute(result);
		if (m_feedbackSink != null)
			m_feedbackSink.onFeedback(6, m_returnMessage, m_success, result);
	}

}

/*
 * Repeats a startup ping until it succeeds, the device is reported unregistered, or the timeout
 * passes, showing a countdown meanwhile. doInBackground acts only when its first parameter is
 * COM_PING_START. Each failed attempt records the response code, publishes a message and the
 * seconds left to the BaseFeedback screen, pauses one second and may switch the send URL or
 * method. onPostExecute reports the final success flag and last error code under COM_PING_RESULT.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMErrors;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

public class SendStartupPingWorker extends AsyncTask<String, String, Void>
{
	public static final String COM_PING_START = "PING_start";
	public static final String COM_PING_RESULT = "PING_result";

	public static final int SEND_PING_TIMEOUT_SECONDS = 60;

	private BaseFeedback m_feedback;
	private String m_mode;
	private String m_custom;
	private int m_timeoutSecs;

	private boolean m_success = false;
	/**
	 * Last failing response code; it stays null if the first attempt succeeds or no attempt ran.
	 */
	private Integer m_err = null;
	
	public SendStartupPingWorker (BaseFeedback feedback, int timeoutSecs, String mode, String custom)
	{
		m_feedback = feedback;
		m_timeoutSecs = timeoutSecs;
		m_mode = mode;
		m_custom = custom;
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		super.onProgressUpdate(values);
		if (m_feedback != null)
		{
			// Both the message and the countdown text are needed, so shorter progress arrays are
			// ignored.
			if (values != null && values.length > 1)
			{
				String msg = values[0];
				String exp = values[1];
				m_feedback.updateScreen(msg, exp, "");
			}
		}
	}

	@Override
	protected Void doInBackground(String... params) 
	{
		if (params.length >= 1) {
			String command = params[0];
			if (COM_PING_START.equals(command)) 
			{
				try
				{
					HttpTPMResults results = new HttpTPMResults();
					int retried = 0;

					DTDateTime start = new DTDateTime();
					// Recomputed only after a failure, since a success ends the loop anyway.
					long timeSpent = new DTTimeSpan(start).getTotalSeconds();
					boolean toggledRIM = false;
					while (!m_success && timeSpent < m_timeoutSecs) {
						m_success = HttpTPMSend.sendPING(results, m_mode, m_custom, true, 0, false, false);
						if (!m_success) {
							m_err = new Integer(results.getResponseCode());
							retried++;
							String msg = TPMobileApp.getContext().getString(R.string.send_startup_ping_connecting);
							// Seconds left before this attempt; for example, a 60 second timeout
							// after 12 seconds shows [ 48 ].
							String exp = "[ " + ((long) m_timeoutSecs - timeSpent) + " ]";
							publishProgress(new String[] { msg, exp });
							
							GenUtils.pause(1000);
							timeSpent = new DTTimeSpan(start).getTotalSeconds();
						}
						// An unregistered device ends the loop at once instead of retrying.
						if (results.getResponseCode() == HttpTPMErrors.ERR_DEVICE_NOREG)
						{
							break;
						}
						else if (results.getResponseCode() == HttpTPMErrors.ERR_NO_RESPONSE)
						{
							// On RIM devices the first no-response toggles the send method, and
							// the next one moves to the next URL and resets the toggle, so the two
							// alternate.
							if (TPMGlobals.isRIM())
							{
								if (toggledRIM)
								{
									HttpSettings.useNextSendURL();
									toggledRIM = false;
								}
								else
								{
									TPMGlobals.toggleRIMSendMethod();
									toggledRIM = true;
								}
							}
							else
							{
								HttpSettings.useNextSendURL();
							}
						}
						else if (!m_success)
						{
							HttpSettings.useNextSendURL();
						}
					}
				}
				catch (Exception ex) 
				{
					SysLog.add(ex, SendStartupPingWorker.class.getName() + "1");
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		m_feedback.onFeedback(6, COM_PING_RESULT, m_success, m_err);
	}
}

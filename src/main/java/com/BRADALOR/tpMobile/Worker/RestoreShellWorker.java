/*
 * Restores the shell configuration saved in text storage under "ShellConfig", applies it to
 * TPMGlobals, reloads the shared fleet and reports the outcome to a BaseFeedback sink.
 * doInBackground does this work off the UI thread and records the outcome in a RestoreShellResults
 * object. onPostExecute then hands that same object to the sink under COM_RESTORE. Success
 * requires both a non-empty stored configuration and at least one vehicle in the restored fleet.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Shell.RestoreShellResults;
import com.BRADALOR.tpMobile.Common.BaseFeedback;

import java.util.Vector;

//---------------------------------------------------------------------------

// RestoreShellWorker

//---------------------------------------------------------------------------
public class RestoreShellWorker extends AsyncTask<String, Void, Void> {
	// data
	private BaseFeedback m_feedback;
	/**
	 * Created in the constructor with the ping error code and filled in by doInBackground. It is
	 * passed whole to the sink, so the caller gets the code and the success flag together.
	 */
	private RestoreShellResults m_results = null;

	// public consts
	public static final String COM_RESTORE = "shell_restore";

	//---------------------------------------------------------------------------
	// RestoreShellWorker - C'tor
	//---------------------------------------------------------------------------
	public RestoreShellWorker(BaseFeedback feedbackSink, int pingErrorCode) {
		m_feedback = feedbackSink;
		m_results = new RestoreShellResults(pingErrorCode);
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params) {
		try {
			// Reset to false first so that a missing configuration, an empty configuration or an
			// exception all report failure.
			m_results.setSuccess(false);

			// load the stored shell configuration
			Vector<String> shellConfig = loadShellConfig();
			
			// apply the configuration to the global data
			if (shellConfig != null && shellConfig.size() > 0) {
				// A null or empty configuration skips both the apply and the fleet restore,
				// leaving success false.
				TPMGlobals.applyConfiguration(shellConfig);

				// restore the fleet
				Fleet.getInstance().restore();
				// A restore that yields zero vehicles still counts as failure, even though the
				// configuration has already been applied.
				if (Fleet.getInstance().getCount() > 0)
					m_results.setSuccess(true);
			}
		} 
		catch (Exception ex) {
			SysLog.add(ex, "RestoreShellWorker");
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground returns. The results object goes both as the
		// payload and as the source of the success flag.
		m_feedback.onFeedback(6, COM_RESTORE, m_results.isSuccess(), m_results);
	}
	
	//---------------------------------------------------------------------------
	// loadShellConfig
	//---------------------------------------------------------------------------
	private Vector<String> loadShellConfig()
	{
		// load the stored shell configuration
		return RecStoreUtils.readTextStorage("ShellConfig");
	}
}

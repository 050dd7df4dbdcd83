/*
 * Requests the module configuration from the TPM server, for a driver or, when the driver id is
 * "0", for the phone. The list is applied to TPMGlobals. In the phone case it is also saved under
 * "ShellConfig", the key RestoreShellWorker reads back. Before anything is applied, verifyModules
 * rewrites the list when HOS is not allowed. onPostExecute reports the list and success flag under
 * COM_MODULES_PHONE or COM_MODULES_DRIVER, using the same driver id test.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.BaseFeedback;

import java.util.Vector;

//---------------------------------------------------------------------------

// RetrieveModulesWorker

//---------------------------------------------------------------------------
public class RetrieveModulesWorker extends AsyncTask<String, Void, Void> {
	// data
	private BaseFeedback m_feedback;
	private boolean m_success = false;
	private String m_driverID;
	private boolean m_allowHOS = true;
	
	// store modules configuration
	private Vector<String> m_modulesConfig = null;

	// public consts
	public static final String COM_MODULES_DRIVER = "drivermodules";
	public static final String COM_MODULES_PHONE = "phonemodules";
	
	// private consts
	private static final String LOG_TAG = "RetrieveModulesWorker";
	/**
	 * The driver id that marks a phone-level request. Because the id is trimmed in the
	 * constructor, " 0 " also matches.
	 */
	private static final String NO_DRIVER_ID = "0";

	//---------------------------------------------------------------------------
	// RetrieveModulesWorker - C'tor
	//---------------------------------------------------------------------------
	public RetrieveModulesWorker(BaseFeedback feedbackSink, String driverID, boolean allowHOS) {
		m_feedback = feedbackSink;
		// The trimmed id is both sent to the server and compared with NO_DRIVER_ID in
		// doInBackground and onPostExecute.
		m_driverID = driverID.trim();
		m_allowHOS = allowHOS;
		
		Log.v(LOG_TAG, "init RetrieveModulesWorker");
	}

	//---------------------------------------------------------------------------
	// doInBackground
	//---------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params) {
		try {
			// send the HTTP request
			HttpTPMResults results = new HttpTPMResults();
			m_modulesConfig = HttpTPMSend.requestModules(results, m_driverID);
			
			// adjust the modules list when HOS is not allowed
			verifyModules(m_modulesConfig);
			
			m_success = (results.getResponseCode() == 0);
			
			// apply the modules information to the global structure
			if (m_success && m_modulesConfig != null && m_modulesConfig.size() > 0) {
				TPMGlobals.applyConfiguration(m_modulesConfig);

				// save the shell configuration
				if (m_driverID.equals(NO_DRIVER_ID))
					RecStoreUtils.writeTextStorage("ShellConfig", m_modulesConfig);
			}
		} 
		catch (Exception ex) {
			SysLog.add(ex, LOG_TAG);
		}
		
		return null;
	}
	
	//---------------------------------------------------------------------------
	// onPostExecute
	//---------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Void result) {
		if (m_driverID.equals(NO_DRIVER_ID))
			m_feedback.onFeedback(6, COM_MODULES_PHONE, m_success, m_modulesConfig);
		else
			m_feedback.onFeedback(6, COM_MODULES_DRIVER, m_success, m_modulesConfig);
	}

	//---------------------------------------------------------------------------
	// verifyModules
	//---------------------------------------------------------------------------
	/**
	 * When HOS is not allowed, adds a KEYPAD module entry to the configuration
	 * vector and removes the first HOS module entry.
	 */
	private void verifyModules(Vector<String> m_modulesConfig)	 {
		// With HOS allowed the list is left exactly as the server sent it.
		if (!m_allowHOS) {
			// A fixed server-style response line naming the KEYPAD module, appended at the end of
			// the list.
			final String response = "RSP|1|13-0|0|2007-07-09 17:35:52|103|20|resp=0;module=KEYPAD";
			m_modulesConfig.addElement(response);
			
			for (int i=0; i<m_modulesConfig.size();i++) {
				// A ";" is appended before searching, so an entry ending in "module=HOS" matches
				// while "module=HOSX" does not. For example, "resp=0;module=HOS" becomes
				// "resp=0;module=HOS;" and is found.
				if ((m_modulesConfig.elementAt(i) + ";").indexOf("module=HOS;")>=0) {
					m_modulesConfig.removeElementAt(i);
					// Only the first HOS entry is removed. The KEYPAD line added above can never
					// match.
					break;
				}
			}
		}
	}
}

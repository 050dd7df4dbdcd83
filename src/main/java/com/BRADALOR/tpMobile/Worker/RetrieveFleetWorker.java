/*
 * Downloads the driver's vehicles from the TPM server. When the reply code is 0, it replaces the
 * contents of the shared Fleet singleton, re-applies the linked RT address, marks global data
 * dirty and saves the fleet. All of this happens in doInBackground. onPostExecute only reports the
 * success flag to an iFeedbackSink under COM_FLEET with no payload, so callers read the new fleet
 * from Fleet.getInstance().
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

//---------------------------------------------------------------------------

// RetrieveFleetWorker

//---------------------------------------------------------------------------
public class RetrieveFleetWorker extends AsyncTask<String, Void, Void>
{
	// data
	private iFeedbackSink m_feedback;
	private String m_driverID;
	/**
	 * Set true only after the save finishes. An exception in save leaves it false even though the
	 * in-memory fleet has already been replaced.
	 */
	private boolean m_success = false;
	
	// public consts
	public static final String COM_FLEET = "fleet";

	//---------------------------------------------------------------------------
	// RetrieveFleetWorker - C'tor
	//---------------------------------------------------------------------------
	public RetrieveFleetWorker(iFeedbackSink feedbackSink, String driverID)
	{
		m_feedback = feedbackSink;
		m_driverID = driverID;
	}
	
	//---------------------------------------------------------------------------
	// doInBackground
	//---------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params)
	{
		try
		{
			// retrieve vehicles from the server
			HttpTPMResults results = new HttpTPMResults();
			Vector<Tractor> vehicles = HttpTPMSend.requestFleet(results, m_driverID);
			
			// add to fleet
			if (results.getResponseCode() == 0)
			{
				// Clearing happens only after a good response, so a failed request leaves the
				// previous fleet in place.
				Fleet.getInstance().clear();
				Fleet.getInstance().add(vehicles);
				
				// switch to the new fleet
				TPMGlobals.getLinkedRT().setRTAddress(TPMGlobals.getLinkedRT().getRTAddress());

				// set dirty flag
				TPMGlobals.setDirty(true);
				
				// store the fleet
				Fleet.getInstance().save();
				
				// set success
				m_success = true;
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "RetrieveFleetWorker");
		}
		
		return null;
	}
	

	//---------------------------------------------------------------------------
	// onPostExecute
	//---------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Void result)
	{
		m_feedback.onFeedback(6, COM_FLEET, m_success, null);
	}
}

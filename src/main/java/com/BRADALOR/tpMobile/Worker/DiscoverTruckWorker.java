/*
 * Runs a Bluetooth discovery off the UI thread, or in demo mode only a five second pause, then
 * tells the feedback sink on the UI thread which of the two ran.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

//========================================================================
public class DiscoverTruckWorker  extends AsyncTask<Boolean,Void,Void>
{
	/**
	 * The receiver tells a real discovery from a demo run by these command strings.
	 */
	public final static String COM_DISCOVER_TRUCK = "com.BRADALOR.tpMobile.Worker.discovertruck";
	public final static String COM_SCAN_TRUCK_DEMO = "com.BRADALOR.tpMobile.Worker.discovertruckdemo";
	
	// data members
	private iFeedbackSink m_feedback;
	private boolean m_isDemo;
	
	public DiscoverTruckWorker(iFeedbackSink feedback)
	{
		m_feedback = feedback;
		m_isDemo = false;
	}
	
	@Override
	protected Void doInBackground(Boolean... isDemo) 
	{
		// The demo flag comes from the first execute argument; with no argument it stays false.
		if(isDemo!=null&&isDemo.length>0)
			m_isDemo = isDemo[0];
		
		if(!m_isDemo)
		{
			try 
			{
				// The global discovery flag covers only the discover call, and the finally block
				// clears it even if discovery throws.
				TPMGlobals.setInBTDiscovery(true);
				new Vector<>();
				
				AppDebug.debugDiscovery(BTDiscovery.discover(m_feedback));
			}
			finally
			{
				TPMGlobals.setInBTDiscovery(false);
			}
		}
		else
		{
			GenUtils.pause(5000);
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Void p)
	{
		super.onPostExecute(p);
		if(!m_isDemo)
		{
			// The success flag is always true here and no discovery data is passed on.
			m_feedback.onFeedback(6, COM_DISCOVER_TRUCK, true, null);
		}
		else
		{
			m_feedback.onFeedback(6, COM_SCAN_TRUCK_DEMO, true, null);
		}
	}
	
}

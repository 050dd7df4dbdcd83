/*
 * Reads an AVL burst in the background from the device at the given Bluetooth address, then gives
 * the feedback sink the burst and a success flag.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;

import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;

public class ReadAVLBurstWorker extends AsyncTask<String,Void,Void>
{
	public final static String COM_AVL_BURST_READ = "burstwrkr_AVL_burst";
	
	private BaseFeedback m_feedback;
	private AVLBurst m_burst = null;
	private String m_bdAddress;
	private boolean m_success = false;
	
	public ReadAVLBurstWorker(BaseFeedback feedbackSink, String bdAddress)
	{
		m_feedback = feedbackSink;
		m_bdAddress = bdAddress;
	}
	
	@Override
	protected Void doInBackground(String... params) 
	{
		try
		{
			m_burst = RTInterface.retrieveAVLBurst(m_feedback, m_bdAddress);
			// Success needs a non-null burst with at least one item read; an exception leaves it
			// false.
			m_success = m_burst!=null&&m_burst.getTotalRead()>0;
		}
		catch(Exception ex)
		{
			SysLog.add(ex, "ReadAVLBurstWorker");
		}
		
		return(null);
	}
	
	@Override
	protected void onPostExecute(Void p)
	{
		// The burst is passed even when success is false, so it may be null or empty.
		if(m_feedback!=null)
			m_feedback.onFeedback(6, COM_AVL_BURST_READ, m_success, m_burst);
	}
}

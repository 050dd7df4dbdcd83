/*
 * Clears the stored events and the given EventsLog, then refills the log. In demo mode it uses
 * generated demo data; otherwise it parses the driver's logs fetched from the TPM server for
 * m_logDays days. Parsing runs on the background thread and publishes four integers per message,
 * which onProgressUpdate turns into a status line on the feedback sink. onPostExecute reports only
 * the success flag under COM_EVENTS, because the events themselves live in the shared EventsLog.
 * That log is written from the worker thread while progress updates read its count on the UI
 * thread.
 */
package com.BRADALOR.tpMobile.Worker;

import android.os.AsyncTask;
import android.util.Log;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.MobileMessage;
import com.BRADALOR.Common.MEvents.EventsFactory;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Enumeration;
import java.util.Vector;

//---------------------------------------------------------------------------

// Worker class for retrieving events from TPM server asynchronously.

//---------------------------------------------------------------------------
public class RetrieveEventsWorker extends AsyncTask<String, Integer, Void> {
	// data
	private BaseFeedback m_feedbackSink;
	private String m_driverID;
	/**
	 * Number of days of logs requested from the server.
	 */
	private int m_logDays;
	/**
	 * Set true after demo data is generated or after every pass over the messages completes. An
	 * exception outside the inner catches leaves it false.
	 */
	private boolean m_flag = false;
	private EventsLog m_mevLog;
	
	// public consts
	public static final String COM_EVENTS = "COM_EVENTS";
	private static final String LOG_TAG = "RetrieveEventsWorker";

	//---------------------------------------------------------------------------
	// RetrieveEventsWorker - C'tor
	//---------------------------------------------------------------------------
	public RetrieveEventsWorker(BaseFeedback FeedbackSink, String DriverID, int logDays, EventsLog mevLog) {
		Log.v(LOG_TAG, "RetrieveEventsWorker start");
		
		m_feedbackSink = FeedbackSink;
		m_driverID = DriverID;
		m_logDays = logDays;
		m_mevLog = mevLog;
	}

	//---------------------------------------------------------------------------
	// doInBackground
	//---------------------------------------------------------------------------
	@Override
	protected Void doInBackground(String... params)
	{
		Vector<MobileMessage> messages = null;

		try 
		{
			// Both stores are cleared before the mode check, so a demo run also discards any
			// earlier server data.
			EventsStorage.getInstance().clearStores();
			m_mevLog.removeAll();
			
			Log.v(LOG_TAG, "demo: " + TPMGlobals.isDemo());
					
			if (TPMGlobals.isDemo())
			{
				// demo mode gets demo data
				Log.v(LOG_TAG, "RetrieveEventsWorker demo");
				m_mevLog.genDemoData(m_driverID);
				m_flag = true;
				// Returning here skips the final m_flag assignment, which is why the flag is set
				// just above.
				return null;
			}
			else
			{
				Log.v(LOG_TAG, "RetrieveEventsWorker not demo");
				// regular mode gets data from the server
				// send the HTTP request
				HttpTPMResults results = new HttpTPMResults();
				messages = HttpTPMSend.requestLogs(results, m_driverID, m_logDays);
				
				// get the number of times to multiply data
				int multiplyEvents = TPMGlobals.getDebugMultiplyEvents();
				// The debug multiplier goes through GenUtils.boundInt with limits 1 and 100. The
				// loop below then parses the same message list that many times, adding each event
				// again on every pass.
				multiplyEvents = GenUtils.boundInt(multiplyEvents, 1, 100);
				
				// multiply lines
				for (int ii = 1; ii <= multiplyEvents; ii++)
				{
					Enumeration<MobileMessage> le = messages.elements();
					// totLines and crrLine restart on each pass, so the remaining count shown goes
					// back to the full list size at the start of every run.
					int totLines = messages.size();
					int crrLine = 0;
	
					while (le.hasMoreElements())
					{
						// increase progress
						crrLine++;
						// Published before the message is parsed. For example, with 50 messages
						// the 10th call sends totLines 50 and crrLine 10, which the UI shows as 40
						// still to parse.
						publishProgress(multiplyEvents, ii, totLines, crrLine);
						
						// get the next string
						Object omm = le.nextElement();
						
						// Items that are null or not a MobileMessage are logged with their
						// position and skipped, but they still advance crrLine.
						if (omm != null && omm instanceof MobileMessage)
						{
							// get msg.
							MobileMessage mm = (MobileMessage)omm;
							
							// parse msg into mobile event
							try
							{
								// If extraction throws, the message is logged with its body and
								// skipped, and the loop goes on to the next message.
								Vector<MobileEvent> evts = EventsFactory.extractDriverEvents(mm, m_driverID);
								if (evts != null)
								{
									Enumeration<MobileEvent> ee = evts.elements();
									
									while (ee.hasMoreElements())
									{
										try
										{
											MobileEvent evt = ee.nextElement();
											// Each event add has its own try, so one bad event
											// does not drop the rest of its message.
											m_mevLog.addEvent(evt, true, false);
										}
										catch (Exception ex1)
										{
											SysLog.add(ex1, "RetrieveEventsWorker.evts");
										}
									}
								}
							}
							catch (Exception ex)
							{
								SysLog.add(ex + " " + mm.getMsgBody(), "RetrieveEventsWorker.add");
							}
							
							// garbage collect
							try
							{
								// Checked only for valid messages whose position is a multiple of
								// five. A collection is requested only when free heap is below
								// 200000 bytes.
								if ((crrLine % 5) == 0)
								{
									long free = Runtime.getRuntime().freeMemory();
									if (free < 200000)
										System.gc();
								}
							}
							catch (Exception ex2)
							{
								SysLog.add(ex2, "RetrieveEventsWorker.gc");
							}
						}
						else
							SysLog.add(6, crrLine + " BAD omm");
					} 
				}
			}
			
			// all passes parsed
			m_flag = true;
		} 
		catch (Exception ex) 
		{
			SysLog.add(ex, LOG_TAG);
			Log.v(LOG_TAG, "RetrieveEventsWorker exception");
		}
		
		// dummy return
		return null;
	}
	
	//---------------------------------------------------------------------------
	// onProgressUpdate
	//---------------------------------------------------------------------------
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		Log.v(LOG_TAG, "RetrieveEventsWorker update");
		
		// Only the four-value updates sent by doInBackground are handled; any other shape is
		// ignored.
		if (values.length == 4)
		{
			int numRuns = values[0];
			int crrRun = values[1];
			int totLines = values[2];
			int crrLine = values[3];
			
			String message = TPMobileApp.getContext().getString(R.string.retrieve_events_to_parse, 
				(totLines - crrLine));
			super.onProgressUpdate(values);
			// A single run shows just the remaining count. Several runs add the run number, run
			// count and the log's current event count, for example run 2 of 3 with 40 left.
			if (numRuns > 1)
			{
				message = TPMobileApp.getContext().getString(R.string.retrieve_events_parsing, 
					crrRun, numRuns, (totLines - crrLine), m_mevLog.getCount());
			}
			
			m_feedbackSink.updateScreen(message, null, null);
		}
	}
	
	//---------------------------------------------------------------------------
	// onPostExecute
	//---------------------------------------------------------------------------
	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		Log.v(LOG_TAG, "RetrieveEventsWorker post");
		// The payload is null; the caller reads the events from the EventsLog it passed to the
		// constructor.
		m_feedbackSink.onFeedback(6, COM_EVENTS, m_flag, null);
	}
}

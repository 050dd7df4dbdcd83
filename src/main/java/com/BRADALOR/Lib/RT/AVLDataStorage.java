package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides functionality to queue existing AVL records in the TRiP queue;
 * records need to be queued since the connection to the server is not
 * always available.
 * 
 * Most methods synchronize on the m_data vector to ensure thread safety.
 * Usage: - to add an AVL record, call 'addAVLRecord()' - to forward AVL
 * records, pick them through 'getFirstRecord()' and delete them using
 * 'delFirstRecord()' - call 'save()' to persist queue modifications onto
 * permanent storage
 */
public class AVLDataStorage
{
	/**
	 * Sequential file name for storing AVL data
	 */
	public final static String SFN_AVL_DATA = "RTRealTime";

	/**
	 * Lists and synchronizes the data fields
	 */
	private final static Vector<AVLData> m_data = new Vector<AVLData>();

	/**
	 * Message switchboard object
	 */
	private static iFeedbackSink m_feedbackSink = null;

	/**
	 * Epoch seconds value of last added record; refers to scheduler logic to
	 * use data only once every number of minutes
	 */
	private static long m_lastDateSeconds = 0;

	/**
	 * Configurable setting which limits the number of records in the queue
	 */
	private static int m_maxRecords = 1024;

	/**
	 * Dirty flags set anytime adding or deleting records
	 */
	private static volatile boolean m_addDirty = false;
	/**
	 * Both flags are cleared by load() and save(); isDirty() reports either one.
	 */
	private static volatile boolean m_delDirty = false;

	/**
	 * Sampling rate used here to test if saved GPS is at least minutes apart
	 */
	private static int m_storeIntervalSecs = 240;

	/**
	 * Total number of records sent; used to display stats for users
	 */
	private static volatile long m_sentRecordsCount = 0;

	/**
	 * Configures important limits for queue functioning and data flushing
	 * 
	 * @param feedbackSink
	 * @param maxRecords
	 * @param storeIntervalSecs
	 */
	public static void configure(iFeedbackSink feedbackSink, int maxRecords,
			int storeIntervalSecs)
	{
		// The values are not validated here; a maxRecords of 0 or less means load() keeps nothing.
		m_feedbackSink = feedbackSink;
		m_maxRecords = maxRecords;
		m_storeIntervalSecs = storeIntervalSecs;

		// fall back to 4 minutes when the interval is too short
		if (m_storeIntervalSecs <= 30)
		{
			m_storeIntervalSecs = 240;
		}
	}

	/**
	 * Formats the stats (e.g. for display)
	 * 
	 * @return
	 */
	public static String statString()
	{
		return String.valueOf(getCount()) + "/" + m_sentRecordsCount;
	}

	private static void showMessage(String s)
	{
		if (m_feedbackSink != null)
		{
			String msg = "st:" + s;
			m_feedbackSink.onFeedback(1, msg, true, null);
		}
	}

	/**
	 * Loads AVL records from permanent storage into memory
	 */
	public static void load()
	{
		showMessage("AVL Load() start");

		try
		{
			// -1- count of records loaded
			int addedCount = 0;

			// -2- read stored lines
			Vector<String> lines = RecStoreUtils.readTextStorage(SFN_AVL_DATA);

			if (lines != null && lines.size() > 0)
			{
				Enumeration<String> e = lines.elements();

				while (e.hasMoreElements())
				{
					String text = e.nextElement();

					// -2.2- read into array;
					try
					{
						AVLData avl = new AVLData();
						if (avl.fromSharedString(text))
						{
							synchronized (m_data)
							{
								// Records past the limit are dropped silently; the file is not
								// trimmed until the next save().
								if (m_data.size() < m_maxRecords)
								{
									doAddAVLRecord(avl);
									addedCount++;
								}
							}
						}
					}
					catch (Exception ex)
					{
						SysLog.add(ex, "AVLStorage load() iterate");
					}
				}
			} // if file is found

			// -4- reset the dirty flag
			m_delDirty = false;
			m_addDirty = false;

			if (addedCount > 0)
			{
				SysLog.add("Loaded " + addedCount + " old AVL records");
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "AVLStorage load()");
		}

		showMessage("AVL Load() proper end");
	}

	/**
	 * Saves queued AVL records back to permanent storage, usually after removing
	 * those successfully sent over wire
	 */
	public static void save()
	{
		showMessage("Save() start");
		try
		{
			// Note this is good place to optimize use of memory
			Vector<String> lines = new Vector<String>(getCount());

			// The lines are built while holding the lock, but the write happens after it is
			// released, so a record added in between stays marked dirty.
			synchronized (m_data)
			{
				Enumeration<AVLData> e = m_data.elements();
				while (e.hasMoreElements())
				{
					AVLData pd = e.nextElement();
					lines.addElement(pd.toString());
				}

				// reset the dirty flags
				m_delDirty = false;
				m_addDirty = false;
				showMessage("Save() proper end");
			}

			RecStoreUtils.writeTextStorage(SFN_AVL_DATA, lines);
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "AVLStorage save()");
		}
	} // save()

	/**
	 * Gets number of records in here
	 * 
	 * @return
	 */
	public static int getCount()
	{
		synchronized (m_data)
		{
			return m_data.size();
		}
	}

	/**
	 * Checks if there are data to get persisted
	 * 
	 * @return
	 */
	public static boolean isDirty()
	{
		return m_delDirty || m_addDirty;
	}

	/**
	 * Checks this record and add it to the list of this class
	 * 
	 * @param pd
	 * @param unconditionally
	 *            Param should be TRUE when force adding record not driven by
	 *            timer
	 */
	public static void addAVLRecord(AVLData pd, boolean unconditionally)
	{
		synchronized (m_data)
		{
			try
			{
				// Uses <=, so the queue can grow to m_maxRecords + 1 entries.
				if (pd != null && pd.hasValidGPS() && m_data.size() <= m_maxRecords)
				{
					// The very first record is always accepted, because no earlier timestamp
					// exists yet.
					boolean doAdd = m_lastDateSeconds == 0;

					// test if records are minutes apart
					if (!doAdd)
					{
						if (unconditionally)
						{
							doAdd = true;
						}
						else
						{
							long thisDateSeconds = pd.getDateTime().getTotalSeconds();
							// For example, with the default 240 s interval, a record 3 minutes
							// after the last one is skipped.
							doAdd = (thisDateSeconds - m_lastDateSeconds >= m_storeIntervalSecs);

							// on break or night: if difference between surrent
							// and
							// previous date is 12+ hours, then store current
							if (!doAdd)
							{
								// This accepts a record dated 12 or more hours before the last
								// one, which resets the reference time backwards.
								doAdd = m_lastDateSeconds - thisDateSeconds >= 12 * 60 *
										60;
							}
						}
					}

					if (doAdd)
					{
						doAddAVLRecord(pd);
					}
				}
			}
			catch (Exception ex)
			{
				SysLog.add(ex, "AVLStorage addAVLRecord()");
			}
		}
	}

	private static void doAddAVLRecord(AVLData pd)
	{
		synchronized (m_data)
		{
			if (pd != null)
			{
				m_addDirty = true;

				// override decision only if we add a record
				m_data.addElement(pd);
				// Every added record moves the reference time, including records added
				// unconditionally and records loaded from the file.
				m_lastDateSeconds = pd.getDateTime().getTotalSeconds();
			}
		}
	}

	/**
	 * Gets the first element of the queue
	 * 
	 * @return
	 */
	public static AVLData getFirstRecord()
	{
		AVLData ret = null;

		synchronized (m_data)
		{
			if (m_data.size() > 0)
			{
				// The record is returned without being removed, so the caller should call
				// delFirstRecord() only after it has been sent.
				ret = m_data.elementAt(0);
			}
			return ret;
		}
	}

	/**
	 * Deletes the first element of the queue
	 */
	public static void delFirstRecord()
	{
		synchronized (m_data)
		{
			if (m_data.size() > 0)
			{
				m_delDirty = true;
				m_data.removeElementAt(0);
			}
		}
	}

	/**
	 * Gets total number of records sent
	 */
	public static long getSentRecordsCount()
	{
		return m_sentRecordsCount;
	}

	/**
	 * Increments count of sent records
	 */
	public static void incSentRecordsCount()
	{
		// This is not synchronized, so increments made on separate threads at once can be lost.
		m_sentRecordsCount++;
	}

}

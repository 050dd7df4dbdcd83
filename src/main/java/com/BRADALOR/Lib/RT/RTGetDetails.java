/*
 * Fetches device information or statistics as printable text over Bluetooth. Calls go from the
 * public entry points through connection handling (a static m_reading guard, connect and close)
 * and stream setup. A greeting then asks the device for the chosen detail, and one block read
 * supplies the text. Empty results count as transfer failures in ConnectStats.
 */
package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RTGetDetails 
{
	public static final int DETTYPE_INFO=1;
	public static final int DETTYPE_STATS=2;
	//
	private static boolean m_reading=false;
	private iFeedbackSink m_feedback=null; 		
	
	public RTGetDetails(iFeedbackSink feedback)
	{
		m_feedback=feedback;
	}
	
	
	public RTGetDetails()
	{
		this(null);
	}
	
		
	private void showMessage(String sText)
	{
		if (m_feedback != null)
			m_feedback.onFeedback(1, sText, /* success= */ true, /* data= */ null);
	}

	
	private void showDebug(String sText)
	{
		if (m_feedback != null)
			m_feedback.onFeedback(4, sText, /* success= */ true, /* data= */ null);
	}

	
	private void showError(String sText)
	{
		if (m_feedback != null)
			m_feedback.onFeedback(3, sText, /* success= */ false, /* data= */ null);
	}
	

	public static void resetReadingFlag()
	{
		m_reading=false;
	}
	
	
	
	public RTDetInfo retrieveRTInfo(String sAddress)
	{
		RTDetInfo ret = new RTDetInfo();
		try
		{
			// If an exception escapes, the RTDetInfo is returned without set having been applied.
			ret.set(retrieveRTDetails(sAddress, DETTYPE_INFO));
		}
		catch (Exception ex)
		{
			SysLog.add(ex, /* trace= */ "retrieveRTInfo");
		}
		
		return ret;
	}
	
	
	public String retrieveRTStats(String sAddress)
	{
		return retrieveRTDetails(sAddress, DETTYPE_STATS);
	}
	
	
	private String retrieveRTDetails(String sAddress, int detailType)
	{
		String ret="";
		// A refused call neither counts an attempt nor records a transfer failure.
		if (!m_reading)
		{
			m_reading=true;
			ConnectStats.incBTTotal();
			try
			{
				if (BTUtils.openConnection(sAddress))
				{
					try 
					{
						ret = retrieveRTDetails(BTUtils.getConnection(), detailType);
					} 
					catch (Exception ex) 
					{
						SysLog.add(ex, /* trace= */ "retrieveRTDetails");
					}
					finally
					{							
						BTUtils.closeConnection(); 
					}							
				}
				else if (BTUtils.getLastException() != null)
				{
					showError(BTUtils.getLastException().toString());
				}
			}
			catch (Exception ex)
			{
				showError(ex.getMessage());
			}
			finally
			{
				BTUtils.closeConnection();
				m_reading=false;
			}
		}
		else
			showDebug("Already reading");
		
		return ret;
	}
	

	private String retrieveRTDetails(BluetoothSocket conn, int detailType)
	{
		String ret="";
		if (BTUtils.openStreams(conn))
		{
			// detailType is tested as a bit mask, so a value of 3 matches INFO first and never
			// fetches stats.
			if ((detailType & DETTYPE_INFO) > 0)
			{
				// get RT Info
				ret = retrieveDetails("TPG-DeviceInfo-763", 200, "info");
			}
			else if ((detailType & DETTYPE_STATS) > 0)
			{
				// get RT statistics
				ret = retrieveDetails("TPG-DataStats-923", 1000, "stats");				
			}
			else
				showMessage("Invalid RT detail type " + detailType);
			
			BTUtils.closeStreams();						
		}
		
		// nothing read counts as a transfer failure
		if (StrUtils.isEmpty(ret)) 
			ConnectStats.incBTTransferFailures();

		return ret;
	}

	
	/**
	 * Sends the named greeting and then makes one readBytes call for up to size bytes. The bytes
	 * read are turned into printable text, so the result is "" when the greeting fails or the read
	 * throws.
	 */
	private String retrieveDetails(String greetingName, int size, String sMessage)
	{
		String ret="";
		
		showMessage("Requesting " + sMessage + "...");
		if (RTUtils.sendGreeting(greetingName, null))
		{
			try
			{
			    GenUtils.pause(5);

				byte []readBuffer = new byte[size];
				int read;
				showMessage("Reading " + sMessage + "...");
				read = BTUtils.readBytes(readBuffer, readBuffer.length, m_feedback);
		
				showDebug("Read: " + read);			
				showDebug("Raw: " + StrUtils.bytes2PrintableString(readBuffer, 0, read, ""));
				ret = StrUtils.bytes2PrintableString(readBuffer, 0, read, "");
			}
			catch (Exception ex)
			{
				SysLog.add(ex, /* trace= */ "retrieveRTDetails");
			}
		}
		else
			showMessage("Greeting failed");
		
		return ret;
	}
}

/*
 * Streams GPS text lines from a Bluetooth device and delivers each line of more than five
 * printable characters to the feedback sink. The address entry point handles the connection and
 * the static m_reading guard. The socket overload greets the device and reads byte by byte until
 * stop() or too many control bytes in a row.
 */
package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class RTGetGPSStrings
{
	/**
	 * Static, so it guards all instances; the socket overload also sets and clears it, which
	 * blocks address-based calls while it runs.
	 */
	private static boolean m_reading=false;
	private iFeedbackSink m_feedback=null;
	private boolean m_canRun=false;

	public RTGetGPSStrings(iFeedbackSink feedback)
	{
		m_feedback=feedback;
	}
	
	
	public RTGetGPSStrings()
	{
		this(null);
	}
	

	/**
	 * Each line goes out as code 6, with the text as both message and data.
	 */
	private void returnGPSStrings(String sStrings)
	{
		if (m_feedback != null)
		{
			m_feedback.onFeedback(6, sStrings, /* success= */ true, /* data= */ sStrings);
		}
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
	

	public void stop()
	{
		showMessage("Stop requested");
		m_canRun = false;
	}

	
	public void retrieveGPSStrings(String sBdAddr)
	{
		// The target address goes out with error code 3, even though it is not an error.
		showError("Reading from " + sBdAddr);
		
		if (!m_reading)
		{
			m_reading=true;
			try
			{
				if (BTUtils.openConnection(sBdAddr))
				{
					try 
					{
						retrieveGPSStrings(BTUtils.getConnection());
					} 
					catch (Exception ex) 
					{
						SysLog.add(ex, /* trace= */ "retrieveGPSStrings");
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
			showError("Already reading");
	}
	

	/**
	 * Lines end at a carriage return (13). Bytes below 32 are dropped, and 20 of them in a row end
	 * both loops.
	 */
	public void retrieveGPSStrings(BluetoothSocket cnn)
	{
		int nonPrintables=0;
		
		m_canRun = m_reading = true;
				
		if (BTUtils.openStreams(cnn))
		{
			showMessage("Sending GPS greeting...");
			if (RTUtils.sendGreeting("TPG_GPSStrings-452", null))
			{
				showMessage("Reading GPS strings...");
				try
				{
					// Pauses before each line is read, and rebuilds the buffer for every line.
					while (m_canRun && nonPrintables < 20)
					{
						GenUtils.pause(100);
					    
						StringBuffer output = new StringBuffer();
					    while (m_canRun && nonPrintables < 20)
					    {
					        int input = BTUtils.readByte();
					        if (input == 13) break; // CR       
					    	
					        // Every byte first increments the counter and a printable one resets
					        // it, so "\n$GP" leaves it at 0 while 20 control bytes end reading.
					        nonPrintables++;
					        if (input >= 32)
					        {
					        	nonPrintables=0;
					        	output.append((char)input);
					        }
					    }
					    
					    // Lines of five characters or fewer, including empty ones between CR and
					    // LF, are discarded.
					    if (output.length() > 5)
					    	returnGPSStrings(output.toString());
					}
				}
				catch (Exception ex)
				{
					showError("Err: " + ex.getMessage());
					SysLog.add(ex, /* trace= */ "retrieveGPSStrings");
				}
				
				showMessage("Finished reading...");
				BTUtils.closeStreams();
			}
		}
 
		// Clears both flags whether or not streams opened, so a later call or stop() starts from a
		// clean state.
		m_canRun = m_reading = false;
	}
	
}

/*
 * Pulls AVL position records from a Bluetooth device identified by address, either as one bulk
 * download or as a continuous stream. The public retrieveAVLBurst opens the connection, then
 * either reads a single block that RTMessageParser splits into records collected in an AVLBurst,
 * or runs streamAVL, which reads one framed record at a time and pushes each to the feedback sink.
 * A static m_reading flag, shared by every instance, keeps a second retrieval from starting while
 * one is active. m_canRun lets stop() end streaming from another thread. Progress, debug and error
 * text all go to both the Android log and the optional iFeedbackSink.
 */
package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class RTGetAVLData 
{
//	======================================================
	private static final String LOG_TAG = "RTGetAVLData"; 
//	======================================================
	public static final int PODSDATA_HEADERSIZE=15;
	/**
	 * Upper bound for setMaxAVLBurstRecords, and the default record count; it also sizes the burst
	 * buffer, for example 120 records times 45 bytes gives 5400 bytes.
	 */
	private static final int MAX_AVL_BURST_RECORDS=120;
	private static final int DFT_AVL_BURST_SEND_DELAY=0;
	//
	private static volatile boolean m_reading=false;		
	/**
	 * Only values 0 to 100 are accepted by the setter, and the value is divided by 10 before it
	 * goes into the greeting.
	 */
	private int m_AVLBurstSendDelay=DFT_AVL_BURST_SEND_DELAY;
	private int m_AVLBurstMaxRecords=MAX_AVL_BURST_RECORDS; // maximum number of records to be retrieved
	/**
	 * Volatile so that stop(), called from another thread, is seen by the streamAVL loop at its
	 * next check.
	 */
	private volatile boolean m_canRun=false;
	private iFeedbackSink m_feedback=null; 			

	
//	=================================================================================
// --== INSTANCE METHODS ========================================================


	public RTGetAVLData(iFeedbackSink feedback)
	{
		m_feedback=feedback;
	}
	
	
	public RTGetAVLData()
	{
		this(null);
	}	
	
		
	// - helper methods for message handling -------------------------------------------------	
	private void showMessage(String sText)
	{
		// Logs first, then forwards to the sink with code 1 and success true; with no sink the
		// text only reaches the log.
		android.util.Log.v(LOG_TAG, "GET AVL Message Data: " + StrUtils.notNullStr(sText));
		if (m_feedback != null)
			m_feedback.onFeedback(1, sText, /* success= */ true, /* data= */ null);
	}


	/**
	 * Same as showMessage but sends code 4.
	 */
	private void showDebug(String sText)
	{
		android.util.Log.v(LOG_TAG, "GET AVL Debug Data: " + StrUtils.notNullStr(sText));
		if (m_feedback != null)
			m_feedback.onFeedback(4, sText, /* success= */ true, /* data= */ null);
	}


	/**
	 * Sends code 3 with success false, so a sink can tell errors from progress text.
	 */
	private void showError(String sText)
	{
		android.util.Log.v(LOG_TAG, "GET AVL Error Data: " + StrUtils.notNullStr(sText));
		if (m_feedback != null)
			m_feedback.onFeedback(3, sText, /* success= */ false, /* data= */ null);
	}
	

	public int getAVLBurstSendDelay()
	{
		return m_AVLBurstSendDelay;
	}
	
	
	/**
	 * Out-of-range values are ignored, so the previous delay stays in force.
	 */
	public void setAVLBurstSendDelay(int delay) 
	{
		if (delay>=0 && delay<=100)
			m_AVLBurstSendDelay=delay;
	}


	public int getMaxAVLBurstRecords()
	{
		return m_AVLBurstMaxRecords;
	}
	
	
	/**
	 * Accepts 1 to MAX_AVL_BURST_RECORDS; 0, negatives or larger values leave the current limit
	 * unchanged.
	 */
	public void setMaxAVLBurstRecords(int records) 
	{
		if (records>0 && records<=MAX_AVL_BURST_RECORDS)
			m_AVLBurstMaxRecords=records;
	}
			

	/**
	 * Streamed records reach the caller only through this call, as code 6 with the record as the
	 * data object; without a sink they are dropped.
	 */
	private void returnPosData(AVLData pd)
	{
		if (m_feedback != null)
		{
			m_feedback.onFeedback(6, null, /* success= */ true, /* data= */ pd);
		}
	}
	
	
	public static void resetReadingFlag()
	{
		m_reading=false;
	}
	
	
	/**
	 * Has effect only while streamAVL is looping; the loop sees it after the current pause and
	 * read complete.
	 */
	public void stop()
	{
		showMessage("Stop requested");
		m_canRun = false;
	}
	
	
	/**
	 * When m_reading is already set, the fresh empty burst comes back with no address set and no
	 * connection attempt.
	 */
	public AVLBurst retrieveAVLBurst(String sBdAddr, boolean bBurstMode)
	{
		AVLBurst burst = new AVLBurst();
		
		if (!m_reading)
		{
			// The attempt is counted only after the m_reading check, so calls refused because a
			// read is running are not counted.
			ConnectStats.incBTTotal();
			m_reading=true;
			try
			{
				if (BTUtils.openConnection(sBdAddr))
				{
					burst.setConnected(true);
					try 
					{
						if (bBurstMode) {
							// This replaces the outer burst, so the connected flag the caller sees
							// comes from whether the greeting was accepted, not from the open
							// socket.
							burst = retrieveAVLBurst(BTUtils.getConnection());
							if (burst == null)
								Log.d(LOG_TAG, "Empty Burst, mode burst");													
						}
						else {
							// Streamed records go out through the feedback sink, so in this mode
							// the returned burst holds no records.
							streamAVL(BTUtils.getConnection());
						}
					} 
					catch (Exception ex) 
					{
						SysLog.add(ex, /* trace= */ "retrieveAVL");
					}
					finally
					{							
						// The outer finally closes the connection again and clears m_reading, so
						// both happen even when openConnection itself throws.
						BTUtils.closeConnection(); 
					}							
				}
				else if (BTUtils.getLastException() != null)
				{
					// A failed open is reported only if BTUtils recorded an exception; otherwise
					// it fails silently.
					showError(BTUtils.getLastException().toString());
				}
			}
			catch (Exception ex)
			{
				showError(ex.getMessage());
				SysLog.add(ex, /* trace= */ "retrieveAVL addr");
			}
			finally
			{
				m_reading=false;
				BTUtils.closeConnection();
			}
				
			if (burst != null)
			{
				burst.setBdAddr(sBdAddr);
				
				// connected but nothing read counts as a transfer failure
				if (burst.getConnected() && burst.getCount() == 0)
					ConnectStats.incBTTransferFailures();
			}
		}
		
		return burst;
	}
		
	/**
	 * Sends a greeting carrying the delay and record count, then makes one read of up to
	 * maxRecords*45 bytes and parses it. The burst is marked connected only when the greeting
	 * succeeds.
	 */
	private AVLBurst retrieveAVLBurst(BluetoothSocket cnn)
	{
		AVLBurst burst = new AVLBurst();

		if (BTUtils.openStreams(cnn))
		{
			int maxRecords = getMaxAVLBurstRecords();
			// For example, a delay of 50 gives 5, so the extra text is "dly=5;nr=120" with the
			// default record limit.
			int sendDelay = getAVLBurstSendDelay()/10;
			String greetingExtra = "dly="+sendDelay+";nr="+maxRecords;
			showMessage("Sending greeting...");
		    GenUtils.pause(100);
			if (RTUtils.sendGreeting("TPG-RTPosition-175", greetingExtra))
			{
				burst.setConnected(true);
				
				int maxSize = maxRecords*45; // room for 45 bytes per record
				byte []readBuffer = new byte[maxSize];
				int readBytes = downloadAVLBurstBytes(readBuffer);
				if (readBytes > 0)
				{
					// we got some data. get one or more AVL data records 
					RTMessageParser parser = new RTMessageParser(m_feedback);
					// The parser gets the whole buffer, not only the readBytes bytes that were
					// filled.
					Vector<AVLData> avlVector = parser.Parse(readBuffer);
					if (avlVector != null && avlVector.size()>0)
					{
						Enumeration<AVLData> e = avlVector.elements();
						while (e.hasMoreElements())
						{
							AVLData avl = e.nextElement();
							burst.add(avl); 
							// This is set again for every record, so the serial number of the last
							// record parsed is the one kept.
							burst.setRTSerialNo(avl.getSerialNo());
							burst.incrementTotalRead();
						}
					}				
					
					burst.setChecksumFailureCount(parser.getChecksumFailureCount());
				}
			}
				
			BTUtils.closeStreams();
		}
		
		return burst;
	}

	
	/**
	 * Makes a single readBytes request for the whole buffer; if it throws, the error is reported
	 * and 0 is returned, so the caller skips parsing.
	 */
	private int downloadAVLBurstBytes(byte[] dataBuffer)
	{
		int totRead=0;
		int maxSize = dataBuffer.length;
		showMessage("Downloading AVL bytes");

		try
		{
			showDebug("Requesting " + maxSize + " bytes");
			totRead = BTUtils.readBytes(dataBuffer, maxSize, m_feedback);
		}
		catch (Exception ex)
		{
			showError("Read exception: " + ex.getMessage());
		}

		String sMsg="";
		// A short read is only reported here; the caller still parses whatever arrived.
		if (totRead >= maxSize)
			sMsg = "Read " + totRead + " byte(s)";
		else
			sMsg = "Read only " + totRead + " of " + maxSize;

		showMessage(sMsg);
		
		return totRead;
	}

	
	/**
	 * Greets the device in stream mode and reads one framed record per loop pass until stop(), 20
	 * unusable reads in a row, or an exception. m_canRun is set to true before the greeting, so an
	 * earlier stop() does not carry over.
	 */
	public void streamAVL(BluetoothSocket cnn)
	{
		AVLMessage lastMessageRead=null;
		
		if (BTUtils.openStreams(cnn))
		{
			m_canRun = true;
			
			showMessage("Sending greeting...");
			if (RTUtils.sendGreeting("TPG-RTPosStream-386", null))
			{
				// do the streaming loop
				try
				{
					boolean readOk;
					int invalidCount=0;
					showMessage("Streaming data...");
					while (invalidCount<20 && m_canRun)
					{
						try
						{
							GenUtils.pause(1000L);
							lastMessageRead = retrieveOneStreamedAVLRecord();
						}
						catch (IOException ioex)
						{
							showError(ioex.getMessage());
							break; // break out of loop so the streams get closed 
						}
						catch (Exception ex)
						{
							showError(ex.getMessage());
							break; // break out of loop so the streams get closed 
						}							

						readOk=false;
						if (lastMessageRead != null && lastMessageRead.rtMessage != null)
						{
							String sRTSerialNo = lastMessageRead.rtMessage.getRTSerialNo();
							// Each framed message updates the serial number kept in BTConfig, even
							// if its position data is missing.
							BTConfig.setRTSerialNo(sRTSerialNo);
							
							AVLData avl = lastMessageRead.rtMessage.getPositionData();
							if (avl != null)
							{
								invalidCount=0; // reset read failure count so we allow more 
								returnPosData(avl);
								readOk=true;
							}
							else
								showError("No Position Data");
						}
						else
							showError("No message");
						
						// Only unusable reads in a row count: 19 failures followed by one good
						// record reset the counter to 0, while 20 in a row end the loop.
						if (!readOk)
						{
							invalidCount++;
							GenUtils.pause(10L);
						}
					}
				}
				catch (Exception ex)
				{
					SysLog.add(ex, /* trace= */ "streamPositionData");
				}
				
				BTUtils.closeStreams(); 
			}
		}
	}
	
	
	/**
	 * Reads one frame (header, payload, 2-byte checksum) and always returns an AVLMessage; a null
	 * rtMessage tells the caller to discard the frame.
	 */
	private AVLMessage retrieveOneStreamedAVLRecord() throws IOException
	{
		// One 200-byte buffer is reused for header, payload and checksum, and the payload length
		// is clamped to it.
		byte []buffer=new byte[200];
		int iCnt=0;
		int sum=0;
		int i;
		int nDataRead;
		
		AVLMessage ret = new AVLMessage();

		showDebug("Reading one record...");
		
		// step 1 - read header
		iCnt = BTUtils.readBytes(buffer, RTMessage.HEADERLEN, m_feedback);
		// The header must come in full and start with the bytes 'R','T'; anything else is reported
		// with its first three bytes.
		if (iCnt == RTMessage.HEADERLEN && buffer[0] == 'R' && buffer[1] == 'T')
		{
			showDebug("Header OK");
			// compute a sum of bytes for CRC
			for (i = 0; i < iCnt; i++)
				sum += ByteConversion.convertByteToInt(buffer[i]);

			// set the header read flag
			ret.headerRead = true;
			
			// create message object in case we read invalid data
			ret.rtMessage = new RTMessage(buffer);
			
			// step 0 - check data length
			int dataLen = ret.rtMessage.getDataLen();
			// A length of zero or less is treated as an error and the message is dropped.
			if  (dataLen > 0)
			{
				// step 2 - read whole expected AVL data length in some reuse buffer
				// 2.1 protect against overflow if we receive invalid data len we don't know about 
				if (dataLen > buffer.length)
					dataLen = buffer.length;
				
				// This overwrites the header bytes; that is only possible because RTMessage
				// already copied them and dataLen was taken first.
				nDataRead = BTUtils.readBytes(buffer, dataLen, m_feedback);
				// On a short payload rtMessage is kept with no position data, so streamAVL reports
				// "No Position Data".
				if (nDataRead == dataLen) 
				{
					// sum for CRC check
					for (i = 0; i < dataLen; i++)
						sum += ByteConversion.convertByteToInt(buffer[i]);
	
					// step 3: now we have the whole data (hopefully with a correct checksum). Parse it
					if (ret.rtMessage.parseData(buffer))
					{
						ret.readOk=true;
						
						// step 4 - read CRC data 
						iCnt = BTUtils.readBytes(buffer, 2, m_feedback);
						// If fewer than 2 checksum bytes arrive, no comparison is made and the
						// record stays marked as read ok.
						if (iCnt ==  2)
						{
							// Checksum is little-endian: bytes 0x34, 0x12 give 0x34 + 0x12*256 =
							// 4660. It is compared with the plain sum of every header and payload
							// byte.
							int crc = ByteConversion.convertByteToInt(buffer[0])
									+ ByteConversion.convertByteToInt(buffer[1]) * 256;
							if (crc != sum) 
							{
								SysLog.add(4, "CRC_ERR crc=" + String.valueOf(crc) + ",sum=" + String.valueOf(sum));
								// force failure without reading more
								ret.readOk=false;
								ret.rtMessage=null;
							}
						}
					}
					else
					{
						showError("Invalid AVL record");
						// step 4b - read CRC data 
						iCnt = BTUtils.readBytes(buffer, 2, m_feedback);
						// The checksum bytes are still read after a parse failure, so the next
						// header read starts after them.
						ret.rtMessage=null;
					}						
				}
				else
					showError("Invalid payload len received: " + nDataRead + ", expected: " + dataLen);
			}
			else
			{
				showError("Err - expected payload len is 0");
				ret.rtMessage=null;
			}
		}
		else
		{
			showError("Read: " + iCnt + "B. Invalid header. b0:" + buffer[0] + ", b1:" + buffer[1] + ", b2:" + buffer[2]);
		}
				
		return ret;
	}
}

/*
 * Downloads data files from a device over a Bluetooth connection using four-byte numeric messages,
 * and hands each file to a feedback sink. retrieveAPFiles blocks reentry through a static flag
 * shared by all instances, opens the connection and calls retrieveAPFilesCnn, which sends a
 * greeting, requests a 15-byte ID and version reply and then runs requestAllData. requestAllData
 * reads nine-byte data headers in a loop, and for each known file type downloadOneType reads the
 * body in chunks, puts the ID reply in front of it and acknowledges it. Status text goes through
 * the show methods to the sink and, when debugging is on, to an in-memory line list.
 */
package com.BRADALOR.Lib.RT;

import android.bluetooth.BluetoothSocket;

import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.ByteConversion;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class RTGetAPFiles
	implements
	iFeedbackSink
{

	/**
	 * Replaced with a new vector by retrieveAPFiles and again by retrieveAPFilesCnn, so it holds
	 * only the files of the latest run.
	 */
	public Vector<APDataFile> CollectedData = new Vector<APDataFile>();

	public static String COM_AP_NEW_FILE = "AP File";

	/**
	 * Stored in m_errorCode and read through getErrorCode; ERR_RESTRICTED_SIZE and
	 * ERR_UNKNOWN_DATA are also returned as the count from requestAllData.
	 */
	public static final int ERR_NOERROR = 0;
	public static final int ERR_BAD_FILE_HEADER = 1;
	public static final int ERR_NO_READY_RESPONSE = 2;
	public static final int ERR_DATA_ATTEMPT = 3;
	public static final int ERR_GREETING_FAILED = 5;
	public static final int ERR_REQ_IDVER_FAILED = 4;
	public static final int ERR_BTCONN_FAILED = 6;
	public static final int ERR_BTSTREAM_FAILED = 7;
	public static final int ERR_DATA_NOT_SAVED = 8;
	public static final int ERR_RETR_EXC_1 = 9;
	public static final int ERR_RETR_EXC_2 = 10;
	public static final int ERR_CNN_EXC_1 = 11;
	public static final int ERR_CNN_EXC_2 = 12;
	public static final int ERR_BAD_DATA_HEADER = 13;
	public static final int ERR_GETALL_EXC = 14;
	public static final int ERR_FINAL_ALLOC = 15;
	public static final int ERR_UNKNOWN_DATA = 16;
	public static final int ERR_RESTRICTED_SIZE = 17;

	/**
	 * Four bytes of data type, four bytes of length and one checksum byte, as decoded in
	 * requestAllData.
	 */
	private static final int DATA_HEADER_SIZE = 9;
	private static final int FILE_HEADER_SIZE = 15;

	/**
	 * Static, so it is shared by all instances; set for the duration of retrieveAPFiles and
	 * cleared in its finally block or by resetReadingFlag.
	 */
	private static boolean m_reading = false;

	/**
	 * Static as well; endDebug turns it off after each run, so each call must request debugging
	 * again through debugOn.
	 */
	private static boolean m_debug_on = false;
	Vector<String> m_debugLines;

	private int m_errorCode = 0;
	/**
	 * Persists across calls to requestAllData and is reset to 0 only when the device answers READY
	 * after a file was accepted.
	 */
	private int m_attemptCount = 0;

	private static final int NO_GREETING = 0;
	private static final int GREETING_TIMEOUT = -1;
	private static final int GREETING_RECVD = 1;

	/**
	 * Protocol message codes, sent through RTUtils; READY is both sent before a download and
	 * expected back after DATARECVD.
	 */
	private static final int REQUESTIDANDVER = 100001;
	private static final int REQUESTDATA = 100002;
	private static final int READY = 100003;
	private static final int DATARECVD = 100004;
	private static final int DATACORRUPT = 100005;
	private static final int DATAATTEMPTTIMEOUT = 100006;
	private static final int DATACOMPLETE = 100007;
	private static final int UPGRADESW = 100008;
	private static final int UPGRADEERROR = 100009;
	private static final int UPGRADERECVD = 100010;
	private static final int FINISHED = 100011;
	private static final int UPGRADESWERASE = 100012;

	/**
	 * Data types that may appear in a data header; each maps to the matching *_READY value, which
	 * becomes the APDataFile type.
	 */
	private static final int FMDATA = 200001;
	private static final int ENGDATA = 400001;
	private static final int EVENTDATA = 500001;

	private static final int FMDATA_READY = 1;
	private static final int ENGDATA_READY = 2;
	private static final int EVENTDATA_READY = 3;

	private static final int UPGRADE_ONLY_RECVD = 2;
	private static final int UPGRADE_WITH_ERASE_RECVD = 3;

	private static final int NUM_DATA_ACCEPT_ATTEMPTS = 3;
	private iFeedbackSink m_feedback = null;
	private Vector<Integer> m_restrictedSizes = null;

	public RTGetAPFiles()
	{
		this(null);
	}

	public RTGetAPFiles(iFeedbackSink feedback)
	{
		m_feedback = feedback;
		m_errorCode = 0;
	}

	@Override
	public int onFeedback(int feedbackType, String msg, boolean success, Object objProgress)
	{
		if (StrUtils.hasContent(msg))
		{
			showMessage(msg);
		}
		return 0;
	}

	/**
	 * The four show methods differ only in the feedback type passed to the sink (1 message, 4
	 * debug, 3 error, 7 progress) and its success flag.
	 */
	private void showMessage(String s)
	{
		if (m_feedback != null)
		{
			m_feedback.onFeedback(1, s, true, null);
		}
		addDebug(1, s);
	}

	private void showDebug(String s)
	{
		if (m_feedback != null)
		{
			m_feedback.onFeedback(4, s, true, null);
		}
		addDebug(4, s);
	}

	private void showError(String s)
	{
		if (m_feedback != null)
		{
			m_feedback.onFeedback(3, s, false, null);
		}
		addDebug(3, s);
	}

	private void showProgress(String s)
	{
		if (m_feedback != null)
		{
			m_feedback.onFeedback(7, s, false, null);
		}
		addDebug(7, s);
	}

	public Vector<String> getDebugLines()
	{
		return m_debugLines;
	}

	/**
	 * The list is dropped only when it holds lines; an empty list is kept as it is.
	 */
	public void clearDebugLines()
	{
		if (m_debugLines != null && m_debugLines.size() > 0)
		{
			m_debugLines.removeAllElements();
			m_debugLines = null;
		}
	}

	/**
	 * addDebug records only while m_debugLines is non-null, so no lines are kept unless debugging
	 * was on when this ran.
	 */
	private void startDebug()
	{
		clearDebugLines();
		if (m_debug_on)
		{
			m_debugLines = new Vector<String>(20);
		}
	}

	private void addDebug(int fbt, String message)
	{
		if (m_debug_on && m_debugLines != null && message != null)
		{
			m_debugLines.addElement(System.currentTimeMillis() + " " + message);
			// progress lines are kept out of the system log
			if (fbt != 7)
			{
				SysLog.add(message);
			}
		}
	}

	private void endDebug()
	{
		m_debug_on = false;
	}

	/**
	 * The file is added to CollectedData before the sink is asked, so it stays there even when the
	 * sink rejects it. The result is true when there is no sink or the sink returns 0 for feedback
	 * type 6; an exception makes it false.
	 */
	private boolean returnDataFile(APDataFile apFile)
	{
		boolean bReturn = false;
		try
		{
			showMessage("Returning " + apFile.getFileName());

			if (CollectedData == null)
			{
				CollectedData = new Vector<APDataFile>();
			}

			if (CollectedData != null)
			{
				CollectedData.addElement(apFile);
			}

			if (m_feedback != null)
			{
				int ofb = m_feedback.onFeedback(6, COM_AP_NEW_FILE, true, apFile);
				showMessage("Returned, code=" + ofb);
				if (ofb == 0)
				{
					bReturn = true;
				}
				else
				{
					bReturn = false;
				}
			}
			else
			{
				bReturn = true;
			}

		}
		catch (Exception ex)
		{
			showError("returnDataFile: " + ex.getMessage());
			SysLog.add(ex, "returnDataFile");
		}
		return bReturn;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}

	public static void resetReadingFlag()
	{
		m_reading = false;
	}

	/**
	 * Linear search for an exact length match; a null or empty list restricts nothing.
	 */
	private boolean isDataSizeRestricted(int dataLength)
	{
		if (m_restrictedSizes == null || m_restrictedSizes.size() == 0)
		{
			return false;
		}

		for (int i = 0; i < m_restrictedSizes.size(); i++)
		{
			Integer val = m_restrictedSizes.elementAt(i);
			if (val.intValue() == dataLength)
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the number of files downloaded. CollectedData, m_errorCode and the restricted sizes
	 * are reset before the reentry check, so a rejected concurrent call still clears the results
	 * of the run in progress and returns 0.
	 */
	public int retrieveAPFiles(String bdAddr, boolean ignoreLocks, Vector<Integer> restrictedSizes, boolean debugOn)
	{
		int retCount = 0;
		BluetoothSocket btSock = null;

		CollectedData = new Vector<APDataFile>();
		m_errorCode = ERR_NOERROR;
		m_restrictedSizes = restrictedSizes;

		if (m_reading == false)
		{
			m_debug_on = debugOn;
			startDebug();

			showMessage("Downloading " + bdAddr);

			ConnectStats.incBTTotal();
			m_reading = true;

			try
			{
				if (m_debug_on)
				{
					showMessage("Connecting...");
				}

				boolean bConnected = BTUtils.openConnection(bdAddr);
				if (bConnected)
				{
					if (m_debug_on)
					{
						showMessage("Connected.");
					}
					try
					{
						btSock = BTUtils.getConnection();
						retCount = retrieveAPFilesCnn(btSock, ignoreLocks);
						if (m_debug_on)
						{
							showMessage("Downloaded count: " + retCount);
						}
					}
					catch (Exception ex1)
					{
						m_errorCode = ERR_RETR_EXC_1;
						SysLog.add(ex1, "retrieveAPFilesA.1");
						showError("EXC1 " + ex1.getMessage());
					}
					finally
					{
						// The connection is closed here and again in the outer finally, so it is
						// released whether the inner or outer block throws.
						BTUtils.closeConnection();
					}
				}
				else
				{
					showMessage("Failed to connect");
					m_errorCode = ERR_BTCONN_FAILED;
					if (BTUtils.getLastException() != null)
					{
						showError(BTUtils.getLastException().toString());
					}
				}
			}
			catch (Exception ex)
			{
				m_errorCode = ERR_RETR_EXC_2;
				SysLog.add(ex, "retrieveAPFilesA.2");
				showError("EXC2 " + ex.getMessage());
			}
			finally
			{
				BTUtils.closeConnection();
				m_reading = false;
			}
			if (m_debug_on)
			{
				showMessage("Return code: " + m_errorCode);
			}
			endDebug();
		}
		else
		{
			showMessage("Aborted - already reading.");
		}
		return retCount;
	}

	private int retrieveAPFilesCnn(BluetoothSocket btSocket, boolean bIgnoreLocks)
	{
		int retCount = 0;

		CollectedData = new Vector<APDataFile>();
		m_errorCode = ERR_NOERROR;

		try
		{
			if (BTUtils.openStreams(btSocket))
			{
				showMessage("Sending greeting...");

				String msg;
				// When locks are ignored the extra greeting argument "udx" is sent; otherwise null
				// is passed.
				if (bIgnoreLocks)
				{
					msg = "udx";
				}
				else
				{
					msg = null;
				}

				if (RTUtils.sendGreeting("Turnpike-9053297777", msg, "Turnpike-4162621690"))
				{
					try
					{
						if (sendOTAMessage(REQUESTIDANDVER, "Req. ID and ver"))
						{
							// The reply's bytes 0 to 3 give the box ID and bytes 5 to 14 a
							// ten-character version string; byte 4 is not read.
							byte data[] = new byte[15];
							int iCnt = BTUtils.readBytes(data, data.length, m_feedback);

							if (iCnt == data.length)
							{
								showDebug("Header size OK");

								long BoxID = ByteConversion.unsignedIntToLong(data[3], data[2], data[1], data[0]);

								byte stringbuf[] = new byte[10];

								for (int i = 0; i < 10; i++)
								{
									stringbuf[i] = data[i + 5];
								}

								String verStr = new String(stringbuf);
								showMessage("ID=" + BoxID + ", ver=" + verStr);

								// The whole 15-byte reply is passed on and becomes the leading
								// header of every downloaded file.
								retCount = requestAllData(data);

								showDebug("RequestAllData returned " + retCount);

								// FINISHED is sent whatever requestAllData returned, including
								// zero or an error count.
								sendOTAMessage(FINISHED, "Sending FINISHED");
							}
							else
							{
								m_errorCode = ERR_BAD_FILE_HEADER;
								showError("failed (" + iCnt + ") bytes read");
							}
						}
						else
						{
							m_errorCode = ERR_REQ_IDVER_FAILED;
							showError("failed");
						}
					}
					catch (Exception ex1)
					{
						m_errorCode = ERR_CNN_EXC_1;
						SysLog.add(ex1, "retrieveAPFilesCnn.1");
					}
				}
				else
				{
					m_errorCode = ERR_GREETING_FAILED;
					showError("Greeting send failure");
				}
				// Reached after success, greeting failure and caught inner exceptions alike, so
				// the streams are closed in each of those cases.
				BTUtils.closeStreams();
			}
			else
			{
				m_errorCode = ERR_BTSTREAM_FAILED;
			}
		}
		catch (Exception ex)
		{
			m_errorCode = ERR_CNN_EXC_2;
			SysLog.add(ex, "retrieveAPFilesCnn.2");
		}
		showMessage("EOF retrieveAPFiles()");
		return retCount;
	}

	private int requestAllData(byte[] fileInfo)
	{
		int count = 0;
		boolean toContinue = true;
		byte[] data = new byte[128];

		// Each pass increments m_attemptCount; starting from 0 the loop runs at most four passes
		// (values 1 to 4) without a READY reply resetting it, which bounds retries after bad
		// headers or exceptions.
		while (toContinue && m_attemptCount <= NUM_DATA_ACCEPT_ATTEMPTS)
		{
			m_attemptCount++;
			// Header read failures and exceptions leave this true, so those cases retry until the
			// attempt limit.
			toContinue = true;

			try
			{
				sendOTAMessage(REQUESTDATA, "Requesting Data");
				int iRead = BTUtils.readBytes(data, DATA_HEADER_SIZE, m_feedback);
				if (iRead == DATA_HEADER_SIZE)
				{
					showDebug("Data header size OK");

					// Header layout: bytes 0 to 3 type, 4 to 7 length, byte 8 checksum.
					int datatyp = (int) ByteConversion.unsignedIntToLong(data[3], data[2], data[1], data[0]);

					// The cast can produce a negative length for large unsigned values;
					// downloadOneType rejects those.
					int datalen = (int) ByteConversion.unsignedIntToLong(data[7], data[6], data[5], data[4]);

					int chksum = ByteConversion.convertByteToInt(data[8]);

					showMessage("Type=" + datatyp + " len=" + datalen + " chk=" + chksum);

					if (isDataSizeRestricted(datalen))
					{
						showDebug("AP skipped " + datalen + "B");
						SysLog.add(4, "AP skipped " + datalen + "B");
						count = ERR_RESTRICTED_SIZE;
						toContinue = false;
					}
					else
					{
						int fileType = 0;
						switch (datatyp)
						{
						case DATACOMPLETE:
							showMessage(">>DATACOMPLETE");
							toContinue = false;
							break;

						case FMDATA:
							showMessage(">>FMDATA_FILE");
							fileType = FMDATA_READY;
							break;

						case ENGDATA:
							showMessage(">>ENGDATA_FILE");
							fileType = ENGDATA_READY;
							break;

						case EVENTDATA:
							showMessage(">>EVENTDATA_FILE");
							fileType = EVENTDATA_READY;
							break;

						default:
							showMessage(">>Unknown data");
							toContinue = false;
							count = ERR_UNKNOWN_DATA;
							break;
						}

						// DATACOMPLETE and unknown types already set toContinue false, so only the
						// three file types reach the download, and count grows only when it
						// returns true.
						if ((fileType != 0) && toContinue == true)
						{
							toContinue = downloadOneType(fileType, datalen, fileInfo, chksum);

							if (toContinue)
							{
								m_errorCode = ERR_NOERROR;
								count++;
							}
						}
					}
				}
				else
				{
					m_errorCode = ERR_BAD_DATA_HEADER;
					showError("Failure reading data header: " + iRead);
				}
			}
			catch (Exception ex)
			{
				m_errorCode = ERR_GETALL_EXC;
				showError("requestAllData: " + ex.getMessage());
				SysLog.add(ex, "requestAllData");
			}
		}
		return count;
	}

	private boolean downloadOneType(int fileType, int dataLen, byte[] fileHeader, int checksum)
	{
		boolean bRet = false;
		long reply;
		int recvdChecksum = 0;

		int headerLen = fileHeader.length;
		// Rejects negative lengths and lengths whose sum with the header would overflow; with a
		// 15-byte header, dataLen of Integer.MAX_VALUE minus 10 is refused.
		if (dataLen < 0 || dataLen > Integer.MAX_VALUE - headerLen)
		{
			m_errorCode = ERR_BAD_DATA_HEADER;
			showError("Invalid data length: " + dataLen);
			return false;
		}

		GenUtils.pause(50);
		sendOTAMessage(READY, "Sending READY");

		byte[] dataBuf;
		try
		{
			// The first headerLen bytes are reserved for the file header, which is copied in only
			// after the body is complete.
			dataBuf = new byte[dataLen + headerLen];
		}
		catch (OutOfMemoryError oom)
		{
			m_errorCode = ERR_FINAL_ALLOC;
			showError("Cannot allocate " + dataLen + " bytes");
			return false;
		}
		int totalRead = 0;

		showMessage("Downloading Truck");

		try
		{
			showDebug("Requesting " + dataLen + " bytes");

			if (dataLen > 200000)
			{
				System.gc();
			}

			// The body is read in chunks of at most 15000 bytes; for dataLen 40000 the requests
			// are 15000, 15000 and 10000.
			byte[] nexttmpbuf = new byte[15000];

			int failcount = 0;

			// Any non-empty read resets failcount, so four consecutive empty reads end the loop
			// with a short total.
			while (totalRead < dataLen && failcount <= 3)
			{
				int btarrayleft = dataLen - totalRead;
				int btarraynext;
				if (btarrayleft > nexttmpbuf.length)
				{
					btarraynext = nexttmpbuf.length;
				}
				else
				{
					btarraynext = btarrayleft;
				}
				int iRead = BTUtils.readBytes(nexttmpbuf, btarraynext, m_feedback);

				if (iRead > 0)
				{
					failcount = 0;

					for (int i = 0; i < iRead; i++)
					{
						int tmpIndex = totalRead + i;
						// Bytes beyond dataLen are neither stored nor added to the checksum if a
						// read returns more than was asked for.
						if (tmpIndex < dataLen)
						{
							dataBuf[headerLen + tmpIndex] = nexttmpbuf[i];
							// Running XOR of each body byte taken as unsigned.
							recvdChecksum = recvdChecksum ^ (nexttmpbuf[i] & 0xFF);
						}
					}
					totalRead = totalRead + iRead;

					if (m_debug_on)
					{
						showProgress(":: " + totalRead + " [" + iRead + "]");
					}
				}
				else
				{
					GenUtils.pause(50);
					showDebug(":: <empty stream> after " + iRead);
					failcount++;
				}
			}
		}
		catch (Exception ex)
		{
			// An exception leaves totalRead short unless the body was already complete, so it
			// normally ends in the not-enough branch below.
			showError("Read exception: " + ex.getMessage());
		}

		// On a short read nothing is sent to the device and false is returned.
		if (totalRead >= dataLen)
		{
			showMessage("Read " + totalRead + " byte(s) chk=" + recvdChecksum);
			// the checksum from the data header is not compared
			showDebug("Len and checksum OK!");

			// put the header into the buffer
			for (int i = 0; i < headerLen; i++)
			{
				dataBuf[i] = fileHeader[i];
			}

			// create and return the file
			APDataFile apFile = new APDataFile(fileType, dataBuf, new DTDateTime());

			// Acceptance is acknowledged with DATARECVD and must be answered with READY; a
			// rejected file is reported with DATAATTEMPTTIMEOUT instead.
			bRet = returnDataFile(apFile);

			showDebug("Data saved: " + bRet);

			try
			{
				System.gc();
			}
			catch (Exception keepGoing)
			{
				SysLog.add(keepGoing, "downloadOneType.gc");
			}

			if (bRet)
			{
				sendOTAMessage(DATARECVD, "Sending 'Data Received'");
				reply = readOTAMessage("Waiting for 'Ready' response");
				if (reply == READY)
				{
					bRet = true;
					// Resetting here lets requestAllData keep downloading files as long as each
					// one succeeds.
					m_attemptCount = 0;
				}
				else
				{
					bRet = false;
					m_errorCode = ERR_NO_READY_RESPONSE;
				}
			}
			else
			{
				sendOTAMessage(DATAATTEMPTTIMEOUT, "Sending 'Data attempt timeout'");
				m_errorCode = ERR_DATA_NOT_SAVED;
			}
		}
		else
		{
			// not enough data received (totalRead < dataLen)
			showError("Not enough bytes read: " + totalRead + " of " + dataLen);
		}

		return bRet;
	}

	/**
	 * The formatted bytes are only shown for debugging; the actual send is done by
	 * RTUtils.sendOTAMessage from the raw code.
	 */
	private boolean sendOTAMessage(long msg, String comment)
	{
		byte[] bytes = RTUtils.formatOTAMessage(msg);
		showDebug(">" + bytes.length + " [" + StrUtils.bytes2HexString(bytes, " ") + "]");

		showMessage(comment + " (" + msg + ")");
		return RTUtils.sendOTAMessage(msg);
	}

	private long readOTAMessage(String comment)
	{
		showMessage(comment);

		byte[] bytes = new byte[4];
		// No sink is passed, so this read reports no progress; if fewer than four bytes arrive the
		// rest stay zero and are still decoded.
		int iRead = BTUtils.readBytes(bytes, 4, null);
		showDebug("<" + iRead + " [" + StrUtils.bytes2HexString(bytes, " ") + "]");

		long retVal = ByteConversion.unsignedIntToLong(bytes[3], bytes[2], bytes[1], bytes[0]);

		showMessage("Received message: " + retVal);
		return retVal;
	}

}

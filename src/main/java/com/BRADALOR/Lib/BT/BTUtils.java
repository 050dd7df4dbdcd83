/*
 * Keeps one process-wide Bluetooth RFCOMM connection in static fields and converts device
 * addresses between separator styles and a 48-bit number. openConnection normalizes the address,
 * builds the socket and takes its streams; sendBytes and the read methods then use those streams,
 * and closeConnection shuts the streams before the socket. Connect, stream setup and close
 * failures go to m_lastException, while send and read errors are only printed to standard error.
 * All callers share the same socket, so opening a connection first closes the previous one.
 */
package com.BRADALOR.Lib.BT;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Class for bluetooth connections
 */
public class BTUtils {
	/**
	 * Holds the failure from the latest connect, openStreams or close call; each of those clears
	 * it first.
	 */
	public static Exception m_lastException = null;
	/**
	 * Milliseconds waited before the single read in readBytes_org.
	 */
	private static int m_readDelay = 30;
	private static BluetoothSocket m_socket = null;
	private static InputStream m_dis = null;
	private static OutputStream m_dos = null;
	private static BluetoothAdapter m_adapter = null;

	/**
	 * Keeps only letters and digits, so "12:34:56:78:9A:BC" becomes "123456789ABC".
	 */
	private static String compactBTAddress(String bdAddress)
	{
		StringBuffer sb = new StringBuffer();

		for (int i=0; i < bdAddress.length(); ++i)
		{
			char c = bdAddress.charAt(i);
			if ((Character.isDigit(c)) ||
				(Character.isLowerCase(c)) ||
				(Character.isUpperCase(c)))
			{
				sb.append(c);
			}
		}

		return sb.toString();

	} // BTUtils.compactBTAddress
	
	/**
	 * Null is treated as empty and gives "". With no dots present, a dot goes between each pair of
	 * characters and none at the end, so "123456789ABC" gives "12.34.56.78.9A.BC"; with an odd
	 * length the last character is dropped, as the loop stops at length minus one.
	 */
	public static String normalizeBDAddress(String bdAddress)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// Replace Colons with Dots
			if (bdAddress==null) bdAddress = "";
			bdAddress = bdAddress.replace(':', '.');
			if (bdAddress.indexOf('.')==-1)
			{
				// Insert the Dots
				for (int i=0; i<bdAddress.length()-1; i=i+2)
				{
					sb.append(bdAddress.substring(i, i+2));
					if (i+2 < bdAddress.length()-1)
					{
						sb.append('.');
					}
				}

			}
			else
			{
				// Already Normalized
				sb.append(bdAddress);
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "normalizeBDAddress");
		}

		return sb.toString();

	} // BTUtils.normalizeBDAddress

	/**
	 * Same scheme with colons, the form checked by BluetoothAdapter.checkBluetoothAddress in
	 * openConnection: "12.34.56.78.9A.BC" gives "12:34:56:78:9A:BC".
	 */
	public static String normalizeBDAddressForConn(String bdAddress)
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			// Replace Dots with Colons
			if (bdAddress==null) bdAddress = "";
			bdAddress = bdAddress.replace('.', ':');
			if (bdAddress.indexOf(':')==-1)
			{
				// Insert the Colons
				for (int i=0; i<bdAddress.length()-1; i=i+2)
				{
					sb.append(bdAddress.substring(i, i+2));
					if (i+2 < bdAddress.length()-1)
					{
						sb.append(':');
					}
				}

			}
			else
			{
				// Already Normalized
				sb.append(bdAddress);
			}
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "normalizeBDAddress");
		}

		return sb.toString();

	} // BTUtils.normalizeBDAddressForConn
	
	/**
	 * Returns -1 unless the compacted address has exactly 12 characters; otherwise each character
	 * pair forms one byte, the first pair landing in bits 40-47 and the last in bits 0-7.
	 */
	public static long convertBdAddressToLong(String btAddress)
	{
		String addr = compactBTAddress(btAddress);
		if (addr.length()==12)
		{
			char b[] = new char[12];
			long n[] = new long[6];
			addr.getChars(0, addr.length(), b, 0);
			for (int i=0, j=0; i<6; i++)
			{
				// j advances twice per pass, so six passes consume all 12 characters, the first of
				// each pair as the high nibble.
				int z = (GenUtils.hex2Byte(b[j++]) << 4) + GenUtils.hex2Byte(b[j++]);
				n[i] = z;
			}

			long c =         0L;
			c += ((long)n[0] << 40);
			c += ((long)n[1] << 32);
			c += ((long)n[2] << 24);
			c += ((long)n[3] << 16);
			c += ((long)n[4] << 8);
			c += ((long)n[5]);

			return c;
		}
		else
		{
			return -1;
		}
	} // BTUtils.convertBdAddressToLong

	public static String convertLongToBdAddress(long value)
	{
		String str = StrUtils.long2HexString(value, ".");
		// 17 is the length of a dotted address such as "12.34.56.78.9A.BC".
		return StrUtils.right(str, 17);
	} // BTUtils.convertLongToBdAddress

	/**
	 * False when either side is null; otherwise separators are stripped and the rest compared
	 * ignoring case, so "12:ab" matches "12.AB".
	 */
	public static boolean isSameBdAddr(String bdAddr1, String bdAddr2)
	{
		boolean isSame = false;
		if (bdAddr1!=null && bdAddr2!=null)
		{
			bdAddr1 = BTUtils.compactBTAddress(bdAddr1);
			bdAddr2 = BTUtils.compactBTAddress(bdAddr2);
			isSame = bdAddr1.equalsIgnoreCase(bdAddr2);
		}
		return isSame;
	} // BTUtils.isSameBdAddr
 
	/**
	 * Tries BTConfig.getMaxConnectAttempts() times, or once when that is zero or less. An address
	 * failing checkBluetoothAddress returns false at once and is not counted in ConnectStats;
	 * otherwise the final outcome is counted once per call.
	 */
	public static boolean openConnection(String bdAddress) {
		boolean success = false;
		int maxAttempts = BTConfig.getMaxConnectAttempts();
		int retries = (maxAttempts>0)? maxAttempts: 1;
		while (!success &&retries>0)
		{
			closeStreams();
			resetLastException();

			// After the first pass the address already holds colons, so repeating this leaves it
			// unchanged.
			bdAddress = normalizeBDAddressForConn(bdAddress);
			if (!BluetoothAdapter.checkBluetoothAddress(bdAddress))
			{
				Log.e(BTUtils.class.getName(), "BDAddress not valid: "+bdAddress);
				success = false;
				return success;
			}
			try
			{
				m_adapter = TPMobileApp.m_adapter;
				BluetoothDevice device = m_adapter.getRemoteDevice(bdAddress);
				// Closes any earlier socket and streams before m_socket is replaced.
				closeConnection(); // Disposes running connections

				// Create an insecure RFCOMM socket on channel 1 via reflection
				Method m = device.getClass().getMethod("createInsecureRfcommSocket", new Class[] {int.class});
				// A failure of the reflective lookup, the invoke or connect lands in the catch
				// below, is stored in m_lastException and leads to another attempt.
				m_socket = (BluetoothSocket) m.invoke(device, 1);

				// Discovery is stopped before connect because a running discovery slows connection
				// attempts on Android.
				m_adapter.cancelDiscovery();

				if (m_socket!=null)
				{
					m_socket.connect();
					m_dis = m_socket.getInputStream();
					m_dos = m_socket.getOutputStream();
					success = true;
				}
			}
		    catch (Exception ex)
			{
				m_lastException = ex;
				Log.e(BTUtils.class.getName(), "BT Connect Failed", ex);
			}
			// No pause follows the final attempt, so three failed attempts wait 1000 ms in total.
			--retries;
			// Wait a little until next try
			if (!success && retries>0) GenUtils.pause(500);
		}
		ConnectStats.incBTConnections(success);
		return success;

	} // BTUtils.openConnection

    /**
     * Returns true at once if both streams exist. Otherwise streams are taken from cnn, but only
     * while m_socket is set; with no socket both fields are cleared and false is returned.
     */
    public static boolean openStreams(BluetoothSocket cnn) {

		boolean ret = false;
		
		resetLastException();
		if (m_dis!=null && m_dos!=null)
		{
			// Already Open
			ret = true;
		}
		else
		{
			ret = false;
			try
			{
				if (m_socket!=null)
				{
					closeStreams();
					try {
						m_dis = cnn.getInputStream();
						m_dos = cnn.getOutputStream();
						ret = true;
					} catch (Exception ex) {
						m_lastException = ex;
					}
				}
				else
				{
					m_dis = null;
					m_dos = null;
				}
			} catch (Exception ex) {
				m_lastException = ex;
				SysLog.add(ex, "openStreams");
			}
		}
    	return ret;
    }
    
	/**
	 * Because resetLastException runs after closeStreams, stream-close errors are dropped and
	 * m_lastException reports only a socket close failure; m_socket stays set if close throws.
	 */
	public static void closeConnection() {
			closeStreams();
			resetLastException();

			if (m_socket!=null) {
				try {
					m_socket.close();
					m_socket = null;
				} catch (Exception ex) {
					m_lastException = ex;
				}
			}
	} // BTUtils.closeConnection

	/**
	 * Each field is nulled only after a successful close; if close throws, the field keeps the old
	 * stream and the error is stored.
	 */
	public static void closeStreams() {
			resetLastException();
			if (m_dis!=null)
			{
				try
				{
					m_dis.close();
					m_dis = null;
				}
				catch (Exception ex)
				{
					m_lastException = ex;
				}
			}

			if (m_dos!=null)
			{
				try
				{
					m_dos.close();
					m_dos = null;
				}
				catch (Exception ex)
				{
					m_lastException = ex;
				}
			}
	} // BTUtils.closeStreams

	public static BluetoothSocket getConnection()
	{
		return m_socket;
	} // BTUtils.getConnection

	public static int getReadDelay()
	{
		return m_readDelay;
	} // BTUtils.getReadDelay

	public static void setReadDelay(int value)
	{
		m_readDelay = value;
	} // BTUtils.setReadDelay

	public static void resetLastException()
	{
		m_lastException = null;
	} // BTUtils.resetLastException

	public static Exception getLastException()
	{
		return m_lastException;
	} // BTUtils.getLastException

	/**
	 * True once the whole array is written; false when no output stream exists or write throws,
	 * and that error is not stored in m_lastException.
	 */
	public static boolean sendBytes(byte[] bytes)
	{
		boolean ret = false;
        if (m_dos != null) {
        	try {
        		m_dos.write(bytes, 0, bytes.length);
				ret = true;
			} catch (IOException ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
        	} catch (Exception ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
        	}
        }
		return ret;
	} // BTUtils.sendBytes

    /**
     * The first read takes what is available up to maxNum and the loop tops up the rest. A read of
     * zero or less is a miss, waiting 200 ms if nothing has arrived yet or 20 ms otherwise; three
     * misses in a row end the loop, and any data resets the count.
     */
    public static int readBytes(byte[] buffer, int maxNum, iFeedbackSink feedback) {
    	int read = 0;

    	if (m_dis!=null && buffer!=null) {
			int errCnt = 0;
    		try {
				read = m_dis.read(buffer, 0, maxNum);
				while (read < maxNum && errCnt < 3) {
					int cnt = m_dis.read(buffer, read, maxNum-read);
					if (cnt>0) {
						read = read + cnt;
						errCnt = 0;
					} else {
						// still nothing available... so wait, if nothing was read yet, there might come still some data
						if (read==0) {
							GenUtils.pause(200);
						} else {
							GenUtils.pause(20);
						}
						errCnt++;
					}
				}
			} catch (IOException ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
        	} catch (Exception ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
        	}
        }

		return read;

	} // BTUtils.readBytes

	/**
	 * Reads single bytes after a 50 ms start, pausing 10 ms before each. Unlike readBytes the miss
	 * count never resets, so the third -1 overall ends the loop, each miss followed by 200 ms.
	 */
	public static int readBytes1(byte[] buffer, int maxNum, iFeedbackSink feedback) {
    	int read = 0;

    	if (m_dis!=null && buffer!=null) {
			int errCnt = 0;
    		try {
				GenUtils.pause(50);
				while (read < maxNum && errCnt < 3) {
					GenUtils.pause(10);
					int iByte = m_dis.read();
					if (iByte>=0) {
						buffer[read] = (byte)iByte;
						read = read + 1;
					} else {
						errCnt++;
						GenUtils.pause(200);
					}
				}
			} catch (IOException ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
        	} catch (Exception ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
        	}
        }

		return read;

	} // BTUtils.readBytes1

	/**
	 * Waits m_readDelay ms, then returns what one read call gives, or 0 when there is no stream or
	 * the read throws.
	 */
	public static int readBytes_org(byte[] buffer, int maxNum) {
		int iCnt = 0;

	   	GenUtils.pause(m_readDelay);
	   	if (m_dis!=null)
	   	{
	   		try
	   		{
	   			iCnt = m_dis.read(buffer, 0, maxNum);
	        } catch (IOException ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
	   		} catch (Exception ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
	   		}
	   	}

	   	return iCnt;
	} // BTUtils.readBytes_org
	
	/**
	 * Returns -1 when there is no stream, at end of stream, or when read throws, so callers cannot
	 * tell these apart.
	 */
	public static int readByte() {
		int ret = -1;
		if (m_dis!=null) {
			try
	   		{
				ret = m_dis.read();
	        } catch (IOException ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
	   		} catch (Exception ex) {
				System.err.println(StrUtils.notNullStr(ex.getMessage()));
	   		}
	   	}
		return ret;
	} // BTUtils.readByte
	
}

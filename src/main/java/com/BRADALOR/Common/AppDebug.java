package com.BRADALOR.Common;

import com.BRADALOR.Common.Http.HttpMessage;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Application debugger
 */
public class AppDebug
{
	/**
	 * Each debugger is a single bit so they can be combined into one number in the debug flags
	 * setting.
	 */
	public static final long DBG_NONE 			= 0x0000;
	public static final long DBG_AVL_BURST		= 0x0001;
	public static final long DBG_TRIP_STOPS		= 0x0002;
	public static final long DBG_DISCOVERY 		= 0x0004;
	public static final long DBG_AP_DOWNLOAD 	= 0x0008;
	public static final long DBG_AP_SEND 		= 0x0010;
	
	/**
	 * @param debugger  debugger to check
	 * @return true if a debugger is activated, false otherwise
	 */
	public static boolean isDebugOn(long debugger)
	{
		String phoneId = "";
		boolean ret = false;
		String sDebug = "";

		String sConfig = Config.getInstance().Shell.getDebugFlags();
		// may be configured for * (all phones) or for current phone id
		phoneId = BTConfig.getPhoneID() + ":";
		// The phone-specific entry takes priority; the "*:" entry is only used when this phone has
		// no value of its own.
		sDebug = StrUtils.getValueStartingWith(sConfig, phoneId, ",", "");
		if (StrUtils.isEmpty(sDebug))
		{
			sDebug = StrUtils.getValueStartingWith(sConfig, "*:", ",", "");
		}

		if (StrUtils.hasContent(sDebug))
		{
			// An unparsable value falls back to DBG_NONE, so every bit test below comes out false.
			long lDebug = StrUtils.toLong(sDebug, DBG_NONE);
			// Several debuggers can be on at once by OR-ing their bits, e.g. a value of 5 enables
			// AVL burst (1) and discovery (4).
			ret = NumUtils.isBitValueSet(lDebug, debugger);
		}

		return ret;
	}

	/**
	 * @param vecDiag     vector to add diagnostic details to
	 * @param debugger    to be tested for activation
	 * @param description debugger description
	 */
	private static void addToDiagIfActive(Vector<String> vecDiag, long debugger, String description)
	{
		if (isDebugOn(debugger))
		{
			vecDiag.addElement("- " + description);
		}
	}

	/**
	 * @return vector of diagnostic details
	 */
	public static Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();
		ret.addElement("Enabled debuggers:");

		addToDiagIfActive(ret, DBG_AVL_BURST, "AVL burst");
		addToDiagIfActive(ret, DBG_TRIP_STOPS, "Trip stops");
		addToDiagIfActive(ret, DBG_DISCOVERY, "Bluetooth discovery");
		addToDiagIfActive(ret, DBG_AP_DOWNLOAD, "AP download");
		addToDiagIfActive(ret, DBG_AP_SEND, "AP send");

		// Only the heading line is present when no debugger is active, so "none" is added for a
		// readable report.
		if (ret.size() <= 1)
		{
			ret.addElement("none");
		}

		return ret;
	}

	/**
	 * Stores the result of the AVLBurst debugger as debug data
	 * 
	 * @param burst burst data to be appended to the debug data
	 */
	public static void debugAVLBurst(AVLBurst burst)
	{
		// The flag is read before the try block, so a failure while reading the configuration is
		// not caught here.
		boolean on = isDebugOn(DBG_AVL_BURST);
		try
		{
			if (on)
			{
				Vector<String> results = new Vector<String>();
				// A null burst is still reported, so the debug file shows that the call happened.
				if (burst != null)
				{
					results.addElement(burst.toString());
					for (int i = 0; i < burst.getCount(); i++)
					{
						results.addElement(burst.elementAt(i).toString());
					}
				}
				else
				{
					results.addElement("null burst");
				}

				sendDebugData("AVL Burst", results);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "debugAVLBurst");
		}
	}

	/**
	 * Stores the result of the Trip Stops debugger as debug data
	 * 
	 * @param tripStops trip stops data to be appended to the debug data
	 */
	public static void debugTripStops(Vector<String> tripStops)
	{
		if (isDebugOn(DBG_TRIP_STOPS))
		{
			sendDebugData("Trip Stops", tripStops);
		}
	}

	/**
	 * Stores the discovered addresses, marked as in fleet or unknown, as debug data
	 * 
	 * @param addresses discovered addresses
	 */
	public static void debugDiscovery(Vector<String> addresses)
	{
		boolean on = isDebugOn(DBG_DISCOVERY);
		try
		{
			if (on)
			{
				Vector<String> results = new Vector<String>();
				if (addresses != null)
				{
					results.addElement("Count: " + addresses.size());
					Enumeration<String> en = addresses.elements();
					// Each address is looked up in the fleet; an empty name marks it as unknown
					// rather than dropping it.
					while (en != null && en.hasMoreElements())
					{
						String addr = en.nextElement();
						String tractorNm = Fleet.getInstance().getTractorFullName(addr);
						if (StrUtils.hasContent(tractorNm))
						{
							results.addElement(addr + " - in fleet: " + tractorNm);
						}
						else
						{
							results.addElement(addr + " - unknown");
						}
					}
				}
				else
				{
					results.addElement("null result");
				}

				sendDebugData("Discovery", results);
			}
		}
		catch (Exception e)
		{
			SysLog.add(e, "debugDiscovery");
		}
	}

	/**
	 * Stores the debug data as an AP data file
	 * 
	 * @param headline debug headline
	 * @param data     debug data
	 */
	public static void sendDebugData(String headline, Vector<String> data)
	{
		try
		{
			// The header lines come first so every debug file names its app, device, time, driver
			// and vehicle before the data lines.
			StringBuffer sData = new StringBuffer(500);

			sData.append("DEBUG DATA\n");
			sData.append(headline).append("\n");
			sData.append("App: ").append(HttpMessage.getAppName()).append(" ").append(HttpMessage.getAppVersion())
					.append(" JM\n");
			sData.append("Device: ").append(BTConfig.getPhoneID()).append("\n");
			sData.append("Time: ").append(new DTDateTime().toUniversalString()).append("\n");
			sData.append("Driver: ").append(TPMGlobals.getDriverID()).append(" (").append(TPMGlobals.getDriverName())
					.append(")\n");
			sData.append("Vehicle: ").append(TPMGlobals.getLinkedRT().getRTAddress()).append("\n");

			// A null data vector throws here; the exception is logged and no file is stored.
			Enumeration<String> en = data.elements();
			while (en.hasMoreElements())
			{
				String line = en.nextElement();
				sData.append(line);
				sData.append("\n");
			}

			// This uses the platform default encoding, so non-ASCII text depends on the device
			// charset.
			byte[] buff = sData.toString().getBytes();
			// Every debug record is stored with the same file type, 10, no matter which debugger
			// produced it.
			APDataFile file = new APDataFile(10, buff, new DTDateTime());
			APDataStorage.add(file);
		}
		catch (Exception e)
		{
			SysLog.add(e, "sendDebugData");
		}
	}
}

/*
 * Tracks five status indicators (network, Bluetooth, GPS, ECM and data link) as SYSSTATE_* codes.
 * Other code reports events through netConnected, btConnected, avlBurstObtained and dlConnected,
 * each storing a state and a timestamp. The private getState* readers then age that state, turning
 * it into UNK or ERR once the time since the last event passes the indicator's expiry in minutes.
 * The data link reader also checks APDataStorage for pending data and writes its result back, so
 * toString and getDiagStrings change the stored DL state.
 */
package com.BRADALOR.Lib;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.Vector;

public class SystemState
{
	public static final int SYSSTATE_ERR = 0;
	public static final int SYSSTATE_OK = 1;
	public static final int SYSSTATE_INUSE = 2;
	public static final int SYSSTATE_WARN = 3;
	public static final int SYSSTATE_UNK = -1;
	public static final int INDICATOR_NET = 0;
	public static final int INDICATOR_BT = 1;
	public static final int INDICATOR_GPS = 2;
	public static final int INDICATOR_ECM = 3;
	public static final int INDICATOR_DL = 4;
	
	/**
	 * Returns the SYSSTATE_* value of the given INDICATOR_* (SYSSTATE_UNK for an unknown indicator).
	 */
	public static int getIndicatorState(int whichIndicator)
	{
		// Indicator numbers outside 0..4 fall through the switch and yield SYSSTATE_UNK.
		int state = SYSSTATE_UNK;
		switch (whichIndicator)
		{
		case INDICATOR_NET:
			state = getStateNET();
			break;
		case INDICATOR_BT:
			state = getStateBT();
			break;
		case INDICATOR_GPS:
			state = getStateGPS();
			break;
		case INDICATOR_ECM:
			state = getStateECM();
			break;
		case INDICATOR_DL:
			state = getStateDL();
			break;
		}
		return state;
	}
	public static String getStateLabel(int state)
	{
		String ret;
		switch (state)
		{
		case SYSSTATE_ERR:
			ret = TPMobileApp.getContext().getString(R.string.system_state_err);
			break;
		case SYSSTATE_OK:
			ret = TPMobileApp.getContext().getString(R.string.system_state_ok);
			break;
		case SYSSTATE_INUSE:
			ret = TPMobileApp.getContext().getString(R.string.system_state_inuse);
			break;
		case SYSSTATE_WARN:
			ret = TPMobileApp.getContext().getString(R.string.system_state_warn);
			break;
		// SYSSTATE_UNK and any unlisted value share the default label.
		default:
			ret = TPMobileApp.getContext().getString(R.string.system_state_default);
			break;
		}
		return ret;
	}

	private static boolean m_networkAllowed = true;
	private static int m_stateNET = SYSSTATE_UNK;
	private static int m_stateBT = SYSSTATE_UNK;
	private static int m_stateGPS = SYSSTATE_UNK;
	private static int m_stateECM = SYSSTATE_UNK;
	private static int m_stateDL = SYSSTATE_UNK;
	private static DTDateTime m_lastNETConnection;
	private static DTDateTime m_lastBTConnection;
	private static DTDateTime m_lastGPSConnection;
	private static DTDateTime m_lastECMConnection;
	private static DTDateTime m_lastDLConnection;
	private static int m_expiryNET = 10; // minutes - after which SYSSTATE_UNK is returned
	private static int m_expiryBT = 10; // minutes - after which SYSSTATE_ERR is returned
	/**
	 * In minutes; like NET, GPS and ECM report SYSSTATE_UNK once this age is exceeded.
	 */
	private static int m_expiryGPS = 10;
	private static int m_expiryECM = 10;
	private static int m_expiryDL = 125; // minutes - after which SYSSTATE_ERR is returned
	private static int m_timeoutDL = 15; // dl stays OK until no dl for this many minutes (0=ignore)
	
	public static int getExpiryNET() { return m_expiryNET; }
	/**
	 * Setters take any value without range checks; a negative expiry would make any non-negative
	 * age count as expired.
	 */
	public static void setExpiryNET(int value) { m_expiryNET = value; }
	public static int getExpiryBT() { return m_expiryBT; }
	public static void setExpiryBT(int value) { m_expiryBT = value; }
	public static int getExpiryGPS() { return m_expiryGPS; }
	public static void setExpiryGPS(int value) { m_expiryGPS = value; }
	public static int getExpiryECM() { return m_expiryECM; }
	public static void setExpiryECM(int value) { m_expiryECM = value; }
	public static int getExpiryDL() { return m_expiryDL; }
	public static void setExpiryDL(int value) { m_expiryDL = value; }
	public static int getTimeoutDL() { return m_timeoutDL; }
	public static void setTimeoutDL(int value) { m_timeoutDL = value; }
	/**
	 * A failed attempt still refreshes the timestamp, so ERR is reported until expiry and UNK
	 * after it.
	 */
	public static void netConnected(boolean success)
	{
		m_lastNETConnection = new DTDateTime();
		m_stateNET = success ? SYSSTATE_OK : SYSSTATE_ERR;		
	}
	private static int getStateNET()
	{
		int ret = m_stateNET;
		if (m_lastNETConnection == null)
			ret = SYSSTATE_UNK;
		else
		{
			DTTimeSpan ts = new DTTimeSpan(m_lastNETConnection);
			// Example: a success recorded 12 minutes ago with the default expiry of 10 gives 12 >
			// 10, so SYSSTATE_UNK.
			if (ts.getTotalMinutes() > getExpiryNET())
				ret = SYSSTATE_UNK;
		}
		return ret;
	}

	public static void btConnected(boolean success)
	{
		m_lastBTConnection = new DTDateTime();
		m_stateBT = success ? SYSSTATE_OK : SYSSTATE_ERR;
	}
	/**
	 * Clears every indicator except NET; resetRTState does the same but also leaves the data link
	 * untouched.
	 */
	public static void resetBTState()
	{
		m_lastBTConnection = null;
		m_stateBT = SYSSTATE_UNK;	
		m_lastECMConnection = null;		
		m_stateECM = SYSSTATE_UNK;
		m_lastGPSConnection = null;		
		m_stateGPS = SYSSTATE_UNK;		
		m_lastDLConnection = null;
		m_stateDL = SYSSTATE_UNK;		
	}
	public static void resetDLState()
	{
		m_lastDLConnection = null;
		m_stateDL = SYSSTATE_UNK;				
	}
	public static void resetRTState()
	{
		m_lastBTConnection = null;
		m_stateBT = SYSSTATE_UNK;
		m_lastGPSConnection = null;		
		m_stateGPS = SYSSTATE_UNK;
		m_lastECMConnection = null;			
		m_stateECM = SYSSTATE_UNK;
	}
	private static int getStateBT()
	{
		int ret = m_stateBT;
		if (m_lastBTConnection == null)
			ret = SYSSTATE_UNK;
		else
		{
			DTTimeSpan ts = new DTTimeSpan(m_lastBTConnection);
			// Unlike the other indicators, a stale Bluetooth state becomes SYSSTATE_ERR, not UNK:
			// a success 12 minutes ago with the default 10-minute expiry reads as ERR.
			if (ts.getTotalMinutes() > getExpiryBT())
				ret = SYSSTATE_ERR;
		}
		return ret;
	}
	
	public static void avlBurstObtained(AVLBurst burst)
	{
		try
		{
			// Both timestamps are refreshed before the burst is checked, so even a null or empty
			// burst resets their age while setting ERR.
			m_lastECMConnection = new DTDateTime();
			m_lastGPSConnection = new DTDateTime();
			if ( (burst == null) || (burst.getCount() <= 0) )
			{
				m_stateECM = SYSSTATE_ERR;
				m_stateGPS = SYSSTATE_ERR;				
			}
			else
			{
				// ecm
				AVLData avl = burst.lastElement();
				// ECM is judged only from the newest element, while GPS is OK whenever
				// lastElementWithValidGPS returns non-null.
				if (avl != null)
					m_stateECM = avl.hasEcm() ? SYSSTATE_OK : SYSSTATE_ERR;
				else
					m_stateECM = SYSSTATE_ERR;
				// gps
				m_stateGPS = (burst.lastElementWithValidGPS() == null) ? SYSSTATE_ERR : SYSSTATE_OK;
			}
		}
		catch (Exception ex)
		{
			// Exceptions are logged, not rethrown; the timestamps set above remain, and each state
			// keeps whatever was assigned before the failure.
			SysLog.add(ex, "avlBurstObtained");
		}
	}
	private static int getStateGPS()
	{
		int ret = m_stateGPS;
		if (m_lastGPSConnection == null)
			ret = SYSSTATE_UNK;
		else
		{
			DTTimeSpan ts = new DTTimeSpan(m_lastGPSConnection);
			if (ts.getTotalMinutes() > getExpiryGPS())
				ret = SYSSTATE_UNK;
		}
		return ret;
	}
	private static int getStateECM()
	{		
		int ret = m_stateECM;
		if (m_lastECMConnection == null)
			ret = SYSSTATE_UNK;
		else
		{
			DTTimeSpan ts = new DTTimeSpan(m_lastECMConnection);
			if (ts.getTotalMinutes() > getExpiryECM())
				ret = SYSSTATE_UNK;
		}		
		return ret;
	}
	public static void dlConnected(boolean success)
	{
		m_lastDLConnection = new DTDateTime();
		m_stateDL = success ? SYSSTATE_OK : SYSSTATE_ERR;		
	}
	/**
	 * Computes and stores the data link state: WARN while data is pending,
	 * OK once pending data is gone, ERR after the expiry and UNK after the timeout.
	 */
	private static int getStateDL()
	{
		// Pending data takes priority over everything else, even when no data link event was ever
		// recorded.
		if (APDataStorage.getDataCount(false) > 0)
		{
			m_stateDL = SYSSTATE_WARN;
			return m_stateDL; // data pending
		}
		if (m_lastDLConnection == null)
		{
			m_stateDL = SYSSTATE_UNK;
			return m_stateDL;
		}
		// Pending data has been cleared:
		if (m_stateDL == SYSSTATE_WARN)
		{
			m_stateDL = SYSSTATE_OK;
			return m_stateDL;
		}
		// See if we are too old:
		DTTimeSpan ts = new DTTimeSpan(m_lastDLConnection);
		long total = ts.getTotalMinutes();
		// Example with defaults (expiry 125, timeout 15): a stored OK with the last event 20
		// minutes ago gives 20 > 15, so UNK is stored; at 130 minutes ERR is stored instead. A
		// stored ERR younger than 125 minutes is returned unchanged.
		if (total > getExpiryDL())
		{
			m_stateDL = SYSSTATE_ERR;
			return m_stateDL;
		}
		if ( (m_stateDL == SYSSTATE_OK) && (getTimeoutDL() > 0) && (ts.getTotalMinutes() > getTimeoutDL()) )
			m_stateDL = SYSSTATE_UNK;
		return m_stateDL;
	}
	public static boolean isNetworkAllowed() { return m_networkAllowed; }
	public static void setNetworkAllowed(boolean value) { m_networkAllowed = value; }

	/**
	 * Reads only static state, giving codes in NET/BT/GPS/ECM/DL order such as "1/1/-1/0/3";
	 * calling it can rewrite the stored DL state through getStateDL.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(getStateNET());
		builder.append("/");
		builder.append(getStateBT());
		builder.append("/");
		builder.append(getStateGPS());
		builder.append("/");
		builder.append(getStateECM());
		builder.append("/");
		builder.append(getStateDL());
		return builder.toString();
	}
	
	/**
	 * Returns 20 lines, four per indicator: a header, the state with its label and code, the
	 * expiry, and the age of the last event.
	 */
	public static Vector<String> getDiagStrings()
	{
		Vector<String> ret = new Vector<String>();

		ret.addElement("== NET ==");
		ret.addElement(getStateString(getStateNET()));
		ret.addElement(getExpiryString(getExpiryNET()));
		ret.addElement(getAgeString(m_lastNETConnection));

		ret.addElement("== BT ==");
		ret.addElement(getStateString(getStateBT()));
		ret.addElement(getExpiryString(getExpiryBT()));
		ret.addElement(getAgeString(m_lastBTConnection));

		ret.addElement("== GPS ==");
		ret.addElement(getStateString(getStateGPS()));
		ret.addElement(getExpiryString(getExpiryGPS()));
		ret.addElement(getAgeString(m_lastGPSConnection));

		ret.addElement("== ECM ==");
		ret.addElement(getStateString(getStateECM()));
		ret.addElement(getExpiryString(getExpiryECM()));
		ret.addElement(getAgeString(m_lastECMConnection));
		
		ret.addElement("== DL ==");
		ret.addElement(getStateString(getStateDL()));
		ret.addElement(getExpiryString(getExpiryDL()));
		ret.addElement(getAgeString(m_lastDLConnection));
		
		return ret;
	}
	private static String getStateString(int state)
	{
		return "State: " + getStateLabel(state) + " (" + state + ")";
	}
	private static String getExpiryString(int value)
	{
		return "Expiry: " + value + " min";
	}
	/**
	 * A null timestamp prints "never"; otherwise the age in seconds is formatted by
	 * StrUtils.secondsToPretty.
	 */
	private static String getAgeString(DTDateTime lastConnect)
	{
		String ret;
		if (lastConnect == null)
			ret = "never";
		else
		{
			DTTimeSpan ts = new DTTimeSpan(lastConnect);
			long seconds = ts.getTotalSeconds();
			ret = ""+StrUtils.secondsToPretty(seconds)+" s. ago"; 
		}
		return "Last test: " + ret;
	}
	
}

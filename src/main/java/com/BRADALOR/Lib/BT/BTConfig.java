/*
 * Holds process-wide Bluetooth settings in static fields: the phone's Bluetooth ID, an initialized
 * flag, a serial number string, custom AVL data and a connect-attempt limit. The ID is set by
 * initialize or setPhoneID, or looked up by getPhoneID. That lookup turns the adapter on, then
 * reuses a stored ID, returns a fixed value on an emulator, or converts the adapter address
 * through BTUtils.
 */
package com.BRADALOR.Lib.BT;

import android.bluetooth.BluetoothAdapter;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Helper methods to access Bluetooth Device Parameters
 *
 */
public class BTConfig
{
	private BTConfig()
	{
		
	}
	public static boolean initialize()
	{ 
		return initialize(0);
	}		
	
	/**
	 * Any positive value is kept as given; otherwise getPhoneID runs, which may switch Bluetooth
	 * on.
	 */
	public static boolean initialize(long phoneID)
	{
		if(phoneID > 0){
			m_phoneID = phoneID;	
		}else{
			m_phoneID = getPhoneID();
		}
			
		m_initialized = true;		
		return true;
	}
	
	/**
	 * Gets the stored phone BT_ID, or reads it from the Bluetooth adapter (-1 if unavailable).
	 */	
	public static long getPhoneID()
	{	
		switchBluetooth(true);
		
		long phoneID = -1;
		
		// Only values above 1 count as stored. The lookup result is never saved into m_phoneID, so
		// without a stored value the lookup repeats on each call.
		if(m_phoneID > 1){
			phoneID = m_phoneID;
		}else{
			if (isEmulator())
			{
				phoneID = 187649984473772L;				
			}else{
				// Pick up the Bluetooth address:
				String phone = null;
		
				// enable() returns before the adapter is on, so right after switchBluetooth(true)
				// this can still be false and the result is then -1.
				if (isBluetoothEnabled())
				{				
					phone = BluetoothAdapter.getDefaultAdapter().getAddress();				
					phoneID = BTUtils.convertBdAddressToLong(phone);
				}						
				if (phoneID <= 1)
					phoneID = -1;		
			}
		}
		return phoneID;
	}
	
	/**
	 * Turns Bluetooth on or off.
	 * @param onBT_ID true to enable, false to disable
	 */
	public static void switchBluetooth(boolean onBT_ID)	{
		
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		try
		{				
			// Without an adapter nothing happens; exceptions are logged through SysLog, not
			// thrown.
			if (adapter != null)
			{
				if (onBT_ID)
				{
					if (!adapter.isEnabled())
						adapter.enable();						
				} else
				{
					if (adapter.isEnabled())
						adapter.disable();						
				}
			}
		} catch (Exception ex)
		{
			SysLog.add(ex, "switchBluetooth to " + onBT_ID);			
		}
	}
	
	public static boolean isBluetoothEnabled()
	{
		boolean ret = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null)
			ret = adapter.isEnabled();
		
		return ret;
	}

	private static long m_phoneID = -1; // Bluetooth device address
	private static boolean m_initialized = false;
	private static String m_RTSerialNo = "1";
	private static String m_customAVLData = "";
	private static int m_maxConnectAttempts = 1;

	public static void setPhoneID(long value)
	{
		m_phoneID = value;
	}
	
	public static boolean isInitialized() { return m_initialized; }

	public static String getRTSerialNo() { return m_RTSerialNo; }
	public static void setRTSerialNo(String value)
	{
		// Null or empty input keeps the old value; otherwise the value is trimmed, e.g. " 42 "
		// stores "42".
		if (!StrUtils.isEmpty(value))
			m_RTSerialNo = value.trim();
	}

	public static void setCustomAVLData(String value)
	{
		m_customAVLData = StrUtils.notNullStr(value);
	}
	public static String getCustomAVLData() { return m_customAVLData; }
	
	public static int getMaxConnectAttempts() { return m_maxConnectAttempts; }
	public static void setMaxConnectAttempts(int value)
	{
		// Zero or negative values become 1, e.g. -3 stores 1.
		m_maxConnectAttempts = (value > 0) ? value : 1;		
	}

	public static boolean isPhoneIDValid()
	{		
		return (getPhoneID() > 1);
	}
	
	public static boolean isEmulator() {
		String android_id = android.provider.Settings.Secure.getString(TPMobileApp.getContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// An emulator is assumed when ANDROID_ID is null or Build.PRODUCT is "sdk"; the flag is
		// stored in TPMGlobals and read back from there.
		TPMGlobals.setEmulator((android_id == null) || "sdk".equals( Build.PRODUCT));
		Log.d("BTConfig", "Is Emulator:" + TPMGlobals.isEmulator());
		return TPMGlobals.isEmulator();
	}
}

/*
 * Implements the iNetworkConditions checks for the HTTP senders. It combines a global allow switch
 * stored in SystemState with a live signal reading, compared against the SHELL configuration.
 * Battery and signal are read through the application Context on every call, with no caching. A
 * missing context or service, or any exception, yields -1, and the signal check treats -1 as
 * acceptable.
 */
package com.BRADALOR.Common.Http;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.Http.iNetworkConditions;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * Network conditions of the phone as seen by the HTTP senders: whether the network may be used
 * at all (a switch kept in SystemState) and whether the radio signal reaches the minimum that
 * the SHELL module asks for (sigp, in %; 0 means no minimum). Also reports the battery level and
 * the signal strength, both in %, -1 when unknown.
 */
public class NetworkConditions implements iNetworkConditions {

    /** Number of signal levels above "none" reported by the platform (levels 0..4). */
    private static final int SIGNAL_LEVELS = 4;

    public NetworkConditions() {
        super();
    }

    /**
     * True when no minimum is configured, when the signal cannot be read, or when it reaches the
     * configured minimum.
     */
    @Override
    public boolean isRadioSignalAcceptable() {
        // For example, with a minimum of 50, signal level 2 gives 50% and passes, while level 1
        // gives 25% and fails.
        int minPercent = Config.getInstance().Shell.getMinSignalStrengthPercent();
        if (minPercent <= 0)
            return true;
        int signal = getRadioSignalStrength();
        if (signal < 0)
            return true;
        return signal >= minPercent;
    }

    @Override
    public boolean isNetworkAllowed() {
        return SystemState.isNetworkAllowed();
    }

    /**
     * Writes the shared SystemState switch, so the change is seen by every NetworkConditions
     * instance and by any other reader of SystemState.
     */
    public void setNetworkAllowed(boolean value) {
        SystemState.setNetworkAllowed(value);
    }

    /**
     * @return battery charge in %, -1 if unknown
     */
    public int getBatteryLevel() {
        int ret = -1;
        try {
            Context context = TPMobileApp.getContext();
            if (context != null) {
                // Registering a null receiver for the sticky battery intent returns its last
                // broadcast without subscribing to later updates.
                Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (status != null) {
                    int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    // For example, level 45 on scale 50 gives 90. A missing extra (-1) or a zero
                    // scale leaves -1, which also avoids dividing by zero.
                    if (level >= 0 && scale > 0)
                        ret = (level * 100) / scale;
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "NetworkConditions.getBatteryLevel");
        }
        return ret;
    }

    /**
     * @return radio signal strength in %, -1 if unknown
     */
    public int getRadioSignalStrength() {
        int ret = -1;
        try {
            Context context = TPMobileApp.getContext();
            if (context != null) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    SignalStrength ss = tm.getSignalStrength();
                    // getLevel is scaled by the four levels above none, so the result is always 0,
                    // 25, 50, 75 or 100.
                    if (ss != null)
                        ret = (ss.getLevel() * 100) / SIGNAL_LEVELS;
                }
            }
        } catch (Exception ex) {
            SysLog.add(ex, "NetworkConditions.getRadioSignalStrength");
        }
        return ret;
    }
}

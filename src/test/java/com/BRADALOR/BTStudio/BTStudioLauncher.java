package com.BRADALOR.BTStudio;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.BRADALOR.BTStudio.Utils.RTHistory;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.AppDriver;

import org.robolectric.RuntimeEnvironment;


import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts BTStudio from its launcher activity inside an AppDriver, as its user does on
 * a phone with Bluetooth on. BTStudio's "SERVER" preference points it at the fleet server
 * stand-in on 127.0.0.1, so no run reaches an address written in the code.
 */
public final class BTStudioLauncher {
    /** BTStudio's own preferences file (BTStudioActivity.PREFS_NAME). */
    public static final String PREFS_NAME = "BTStudio_prefs";

    private BTStudioLauncher() {
    }

    /** Prepares a first start (see prepare) against the driver's server and starts BTStudio. */
    public static BTStudioActivity launch(AppDriver app, String rtAddress) {
        prepare("127.0.0.1:" + app.getServer().getPort(), rtAddress);
        return start(app);
    }

    /**
     * A phone on which BTStudio has not run yet in this process: its preferences hold only SERVER
     * (host:port, none when null) and RT_ADDR (when rtAddress is not null); the phone has an
     * ANDROID_ID (else BTStudio takes it for an emulator and fakes its devices) and Bluetooth on.
     */
    public static void prepare(String server, String rtAddress) {
        Context ctx = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c0e77d00dfeed");
        // clear() drops every key an earlier test left behind, so only SERVER and RT_ADDR can be
        // present.
        SharedPreferences.Editor editor = ctx.getSharedPreferences(PREFS_NAME, 0).edit().clear();
        if (server != null)
            editor.putString("SERVER", server);
        if (rtAddress != null)
            editor.putString("RT_ADDR", rtAddress);
        // commit writes synchronously, so the activity started next already sees these values.
        editor.commit();
        forgetProcessState();
        // Bluetooth must be on before BTStudio starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** Drops what only lives in the process (the RT history and the system log), as a restart does. */
    public static void forgetProcessState() {
        RTHistory.setFromString("");
        SysLog.clear();
    }

    /** Starts BTStudioActivity from the launcher in the driver and runs until it shows. */
    public static BTStudioActivity start(AppDriver app) {
        app.startFromLauncher(BTStudioActivity.class);
        // Returns the running activity once it shows, so callers can use it straight away.
        return app.waitFor(BTStudioActivity.class);
    }

    /** BTStudio's stored preferences. */
    public static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(PREFS_NAME, 0);
    }
}

/*
 * Application subclass that publishes itself as a static context and holds process-wide static
 * state. That state is the current AVL data, trip data, trip task and HOS rule, the last radio
 * signal reading and the chosen app locale. The setters and getters only swap static references,
 * so every caller shares the same objects and sees null until something sets them. The locale is
 * saved in shared preferences, restored and applied in onCreate, and reapplied on each
 * configuration change. A dirty flag records that the locale changed since the flag was last
 * cleared.
 */
package com.BRADALOR.tpMobile;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.Trips.TripTask;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.Lib.RT.AVLBurst;

import java.util.Locale;

public class TPMobileApp extends Application
{
    public static final String PREFS_NAME = "tpMobilePref";
    public static final String CURRENT_LOCALE = "CURRENT_LOCALE";
    /**
     * An empty string means no locale override, so the device locale stays in effect.
     */
    public static final String DEFAULT_LANG = "";

    private static boolean m_localeDirty = false;

    private static TPMobileApp instance;
    private static AVLBurst avlData;
    private static GrxListItem tripData;
    private static TripTask tripTask;
    private static HOSRule hosRule;

    /**
     * instance is set when the framework constructs the application, before onCreate, so
     * getContext returns null only for static access made before that.
     */
    public TPMobileApp()
    {
        instance = this;
    }

    public static Context getContext()
    {
        return instance;
    }

    public static AVLBurst getAvlData()
    {
        return avlData;
    }

    public static void setAvlData(AVLBurst aData)
    {
        avlData = aData;
    }

    public static GrxListItem getTripData()
    {
        return tripData;
    }

    public static void setTripData(GrxListItem aData)
    {
        tripData = aData;
    }

    public static TripTask getTripTask()
    {
        return tripTask;
    }

    public static void setTripTask(TripTask aData)
    {
        tripTask = aData;
    }

    public static HOSRule getHosRule()
    {
        return hosRule;
    }

    public static void setHosRule(HOSRule aData)
    {
        hosRule = aData;
    }

    /**
     * Evaluated when the class loads; getDefaultAdapter returns null on devices without Bluetooth.
     */
    public static BluetoothAdapter m_adapter = BluetoothAdapter.getDefaultAdapter();

    private static TelephonyManager tel;
    /**
     * Holds 99 until the first signal callback arrives, and getRadioSignalStrength returns that
     * value until then.
     */
    static private float m_gsmStrength = 99f;

    /**
     * Each call fetches the telephony service and registers another listener. The callback stores
     * the latest GSM reading, so getRadioSignalStrength reports the most recent value. instance
     * must already be set.
     */
    public static void checkGsm()
    {
        tel = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
        PhoneStateListener pl = new PhoneStateListener()
        {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength)
            {
                super.onSignalStrengthsChanged(signalStrength);
                Log.d("NetworkStrength", "3g strength: " + signalStrength.getGsmSignalStrength());
                m_gsmStrength = signalStrength.getGsmSignalStrength();
            }
        };
        tel.listen(pl, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static float getRadioSignalStrength()
    {
        return m_gsmStrength;
    }

    private static String m_locale;

    /**
     * Compares against getLocale, which maps null to "", so setting "" while no locale is stored
     * returns at once and leaves the dirty flag untouched. A changed value is stored and committed
     * synchronously to preferences, where null is saved as "", and the dirty flag then takes
     * setDirty.
     */
    public static void setLocale(String value, boolean setDirty)
    {
        if (getLocale().equals(value)) {
            return;
        }
        m_locale = value;
        SharedPreferences settings = getContext().getSharedPreferences(TPMobileApp.PREFS_NAME, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TPMobileApp.CURRENT_LOCALE, getLocale());
        editor.commit();

        m_localeDirty = setDirty;
    }

    /**
     * Marks the change as dirty by default.
     */
    public static void setLocale(String value)
    {
        setLocale(value, true);
    }

    public static boolean isLocaleDirty()
    {
        return m_localeDirty;
    }

    public static void setLocaleDirty(boolean value)
    {
        m_localeDirty = value;
    }

    public static String getLocale()
    {
        return m_locale == null ? DEFAULT_LANG : m_locale;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // An empty m_locale means no override, so the device locale is kept.
        if (m_locale != null && !"".equals(m_locale)) {
            // The incoming configuration carries the device locale; replacing it and updating the
            // resources keeps the app on its chosen language after rotation and other changes.
            Locale locale = new Locale(m_locale);
            newConfig.locale = locale;
            Locale.setDefault(locale);
            getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources()
                    .getDisplayMetrics());
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Restores the saved locale. For example, a saved "fr" on a device set to "en" applies the
        // French override, while a saved "" keeps the device locale. The check compares against
        // the device language code, so the stored value acts as a language code.
        SharedPreferences settings = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Configuration config = getBaseContext().getResources().getConfiguration();
        m_locale = settings.getString(CURRENT_LOCALE, DEFAULT_LANG);
        if (!"".equals(m_locale) && !config.locale.getLanguage().equals(m_locale)) {
            Locale locale = new Locale(m_locale);
            Locale.setDefault(locale);
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        }
    }

}

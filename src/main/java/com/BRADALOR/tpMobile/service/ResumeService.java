/*
 * Keeps a foreground notification up and acts as a watchdog that relaunches the main activity when
 * a stored tick timestamp goes stale. onCreate starts a Timer that reads the tick time from shared
 * preferences every five seconds. If the tick is two minutes old or more, the task broadcasts a
 * stop action, asks ActivityManager to kill the package's background processes, marks it resumed
 * and starts the launcher activity again. Foreground start and stop go through reflection, falling
 * back to setForeground plus NotificationManager where startForeground is absent. A restart also
 * changes the text and time used the next time onStartCommand shows the notification.
 */
package com.BRADALOR.tpMobile.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.RemoteViews;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ResumeService extends Service {

	/**
	 * Action of the broadcast that stopTPMobile sends before killing the package's background
	 * processes.
	 */
	public static final String BROADCASTRECEIVER_STOP_TPMOBILE =
		"com.BRADALOR.tpMobile.service.BROADCASTRECEIVER_STOP_TPMOBILE";
	/**
	 * Largest age in milliseconds the stored tick may reach before a restart; checked every
	 * TICK_MONITOR_INTERVAL.
	 */
	public static final long TICK_TIMEOUT = 120000; // 2 minutes

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Shows the start message at first, and the restart message and restart time after a
		// watchdog restart.
		showNotification(m_notificationText, m_resumedTime);
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate()
	{
		m_timer = new Timer();
		// The first check runs five seconds after creation, then every five seconds on the timer's
		// own thread.
		m_timer.schedule(new TickMonitorTask(),
				TICK_MONITOR_INTERVAL,
				TICK_MONITOR_INTERVAL);

		m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		m_notificationText = getString(R.string.app_started_msg);
		try {
			// Looked up by reflection so this runs whether or not Service has these methods; if
			// either lookup fails, both stay null.
			m_startForeground = getClass().getMethod("startForeground",
					m_startForegroundSignature);
			m_stopForeground = getClass().getMethod("stopForeground",
					m_stopForegroundSignature);
		} catch (NoSuchMethodException e) {
			// Running on an older platform.
			m_startForeground = m_stopForeground =  null;
		}
		// setForeground is only needed where startForeground is missing
		if (m_startForeground == null) {
			try {
				m_setForeground = getClass().getMethod("setForeground",
						m_setForegroundSignature);
			} catch (NoSuchMethodException e) {
				// Without either API the service cannot go foreground, so creation fails.
				throw new IllegalStateException("OS doesn't have Service.startForeground OR Service.setForeground!");
			}
		}
		// Clears the resumed flag on each creation; only the watchdog restart sets it to true.
		setResumed(false);
		// Sets the system Wi-Fi sleep policy to never sleep, which needs permission to write
		// system settings.
		Settings.System.putInt(getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY,
				Settings.System.WIFI_SLEEP_POLICY_NEVER);
		Log.v(TAG, "RestartService onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Stops the watchdog so no restart fires after the service is gone.
		m_timer.cancel();
		stopNotification();
		super.onDestroy();
	}

	/**
	* Invokes the given method on this service, logging any failure.
	*/
	private void invokeMethod(Method method, Object[] args) {
		try {
			// Failures are only logged, so a foreground call that throws leaves the service
			// running without foreground state.
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			Log.e(TAG, "Unable to invoke" + method.getName(), e);
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Unable to invoke" + method.getName(), e);
		}
	}

	private void showNotification(String text, long time) {
		// The notification's when value is the given time, not the current time, and the time text
		// shown below is formatted from it.
		Notification notification = new Notification(R.drawable.top_logo,
				"", time);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		Date date = new Date(notification.when);
		String date_time = DateFormat.getDateFormat(this).format(date) +
		" " +
		DateFormat.getTimeFormat(this).format(date);
		RemoteViews contentView = new RemoteViews(getPackageName(),
		 R.layout.notification_layout);
		contentView.setImageViewResource(R.id.notification_icon,
		 R.drawable.top_logo);
		contentView.setTextViewText(R.id.title, getString(R.string.app_name));
		contentView.setTextViewText(R.id.text, text);
		contentView.setTextViewText(R.id.time, date_time);
		notification.contentView = contentView;
		
		 // The PendingIntent to launch our activity if the user selects
		 // this notification.
		 Intent i = new Intent(Intent.ACTION_MAIN);
		 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		 i.setComponent(new ComponentName(TPMOBILE_PACKAGE, TPMOBILE_CLASS));
		 i.addCategory(Intent.CATEGORY_LAUNCHER);
		 // Tapping the notification launches the main activity, reusing an existing task when
		 // there is one.
		 PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
		 i, 0);
		 notification.contentIntent = contentIntent;

		// The drawable id doubles as the notification id, so stopNotification cancels this same
		// notification.
		startForegroundCompat(APP_NOTIFICATION, notification);
		Log.v(TAG, "Enable service with foreground notification");
	}

	/**
	* This is a wrapper around the new startForeground method, using the older
	* APIs if it is not available.
	*/
	private void startForegroundCompat(int id, Notification notification) {
		if (m_startForeground != null) {
			// The argument arrays are shared fields, refilled on each call.
			m_startForegroundArgs[0] = Integer.valueOf(id);
			m_startForegroundArgs[1] = notification;
			invokeMethod(m_startForeground, m_startForegroundArgs);
		} else {
			m_setForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(m_setForeground, m_setForegroundArgs);
			// On the older path the service is marked foreground and the notification is then
			// posted under the id that stopForegroundCompat cancels.
			m_notificationManager.notify(id, notification);
		}
	}

	private void stopNotification() {
		stopForegroundCompat(APP_NOTIFICATION);
	}
	/**
	* This is a wrapper around the new stopForeground method, using the older
	* APIs if it is not available.
	*/
	private void stopForegroundCompat(int id) {
		if (m_stopForeground != null) {
			// Passing true also removes the notification when leaving the foreground.
			m_stopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(m_stopForeground, m_stopForegroundArgs);
		} else {
			m_setForegroundArgs[0] = Boolean.FALSE;
			invokeMethod(m_setForeground, m_setForegroundArgs);
			m_notificationManager.cancel(id);
		}
	}

	private void setResumed(boolean isResumed) {
		SharedPreferences settings = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(KEY_IS_RESUMED, isResumed);
		// commit writes synchronously, so the flag is stored before the caller goes on.
		editor.commit();
	}

	private class TickMonitorTask extends TimerTask {
		@Override
		public void run() {
			SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// With no stored tick the default is now, so the check cannot trip until a timestamp
			// exists.
			long recentTickTimestamp = preferences.getLong(KEY_TICK_TIMESTAMP, new DTDateTime().getTime());
			// For example, a tick stored 125000 ms ago is at least 120000, so the app is
			// restarted.
			if (new DTDateTime().getTime() - recentTickTimestamp >= TICK_TIMEOUT) {
				stopTPMobile();
				startTPMobile();
				SharedPreferences.Editor editor = preferences.edit();
				// Resets the tick to now so the next five-second checks do not restart again at
				// once.
				editor.putLong(KEY_TICK_TIMESTAMP, new DTDateTime().getTime());
				editor.commit();
				Log.v(TAG, "restart tpMobile because of tick timeout");
			}
		}

		private void stopTPMobile() {
			ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			
			String packageName = TPMOBILE_PACKAGE;
			Intent intent = new Intent();
			intent.setAction(BROADCASTRECEIVER_STOP_TPMOBILE);
			sendBroadcast(intent);
			try {
				// Looked up reflectively; any failure is logged and the relaunch still goes ahead.
				Method forceStopPackage = ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
				forceStopPackage.invoke(activityManager, packageName);
			} catch (Exception e) {
				Log.e(TAG, "invoke killBackgroundProcesses failed", e);
			}
		}
		private void startTPMobile() {
			setResumed(true);
			// These fields feed the notification shown on the next onStartCommand; the current
			// notification is not redrawn here.
			m_resumedTime = System.currentTimeMillis();
			m_notificationText = getString(R.string.app_restarted_msg);
		    Intent intent = new Intent(Intent.ACTION_MAIN);
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    intent.setComponent(new ComponentName(TPMOBILE_PACKAGE, TPMOBILE_CLASS));
		    intent.addCategory(Intent.CATEGORY_LAUNCHER);
		    startActivity(intent);
		}
	}

	private Timer m_timer;

	private NotificationManager m_notificationManager;
	private String m_notificationText;
	private  long m_resumedTime = System.currentTimeMillis();

	private Method m_setForeground;
	private Method m_startForeground;
	private Method m_stopForeground;

	private Object[] m_setForegroundArgs = new Object[1];
	private Object[] m_startForegroundArgs = new Object[2];
	private Object[] m_stopForegroundArgs = new Object[1];

	private static final Class<?>[] m_setForegroundSignature = new Class[] {
	boolean.class};
	private static final Class<?>[] m_startForegroundSignature = new Class[] {
	int.class, Notification.class};
	private static final Class<?>[] m_stopForegroundSignature = new Class[] {
	boolean.class};
	private static final String TAG = "ResumeService";
	private static final String PREFERENCES_NAME = "com.BRADALOR.tpMobile.preferences";
	private static final String KEY_TICK_TIMESTAMP = "com.BRADALOR.tpMobile.tickTimeStamp";
	public  static final String KEY_IS_RESUMED = "com.BRADALOR.tpMobile.isResumed";
	private static final long TICK_MONITOR_INTERVAL = 5000;
	private static final int APP_NOTIFICATION = R.drawable.top_logo;
	private static final String TPMOBILE_PACKAGE = "com.BRADALOR.tpMobile";
	private static final String TPMOBILE_CLASS = "com.BRADALOR.tpMobile.MainActivity";
}

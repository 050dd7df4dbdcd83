/*
 * Presents a menu of diagnostic and maintenance actions and shows each action's outcome in a
 * follow-up list or message screen. Tapping an item either builds lines into the shared m_msgList
 * buffer at once and reports to this same object through sendFeedback, or starts a worker and
 * opens a wait screen under REQUEST_WAIT_SCREEN. onFeedback sends each tag to a process method,
 * which closes the wait screen and opens a result screen under its own request code.
 * onActivityResult then either runs the action again on a retry-style return or finishes the
 * activity. The mode extra controls some labels and items.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Http.RetrievedTripSchedule;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.SysLogSendResults;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.BT.BTDiscovery;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SysLogItem;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.LocaleActivity;
import com.BRADALOR.tpMobile.Worker.DiscoverTruckWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveFleetWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveRTInfoWorker;
import com.BRADALOR.tpMobile.Worker.RetrieveTripScheduleWorker;
import com.BRADALOR.tpMobile.Worker.SendPingWorker;
import com.BRADALOR.tpMobile.Worker.SendSystemLogWorker;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/** The advanced option activity. */

public class AdvancedOptionActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener, iFeedbackSink
{

	/**
	 * Intent extra read in initialize; it holds MODE_SHELL or MODE_HOS, and a missing extras
	 * bundle or key gives MODE_SHELL.
	 */
	public static final String			KEY_MODE						= "com.BRADALOR.tpMobile.Common.Forms.mode";

	/**
	 * Default mode; the Bluetooth save item can only appear in this mode.
	 */
	public static final int				MODE_SHELL						= 0;
	/**
	 * Swaps the discover and system state labels for their HOS variants, and allows the refresh
	 * trip item when the trip schedule config is active.
	 */
	public static final int				MODE_HOS						= 1;

	/**
	 * Item ids stored in each OptionListItem and matched in onItemClick; they are not positions,
	 * because initOptionList leaves some items out depending on mode and config.
	 */
	private static final int			OPT_ADV_SEND_PING				= 0;
	private static final int			OPT_ADV_DISCOVER_TRUCK			= 1;
	private static final int			OPT_ADV_DOWNLOAD_RT				= 2;
	private static final int			OPT_ADV_SYSTEM_STATE			= 3;
	private static final int			OPT_ADV_BT_SAVE					= 4;
	private static final int			OPT_ADV_HTTP_RESULT				= 5;
	private static final int			OPT_ADV_SYSTEM_LOG				= 6;
	private static final int			OPT_ADV_EXPLAIN_BEEP			= 7;
	private static final int			OPT_ADV_REFRESH_TRIP			= 8;
	private static final int			OPT_ADV_CHANGE_LOCALE			= 9;
	private static final int			OPT_ADV_RT_INFO					= 10;
	private static final int			OPT_ADV_REFRESH_FLEET			= 11;

	private static final String			TEXT_DIVIDER					= ": ";

	/**
	 * Values passed to setResult in onActivityResult, so the caller can tell which action's screen
	 * returned last.
	 */
	public static final int				RESULT_SEND_PING_OK				= 1;
	public static final int				RESULT_DISCOVER_TRUCK_OK		= 2;
	public static final int				RESULT_DOWNLOAD_RT_OK			= 3;
	public static final int				RESULT_SYSTEM_STATE_OK			= 4;
	public static final int				RESULT_BT_SAVE_OK				= 5;
	public static final int				RESULT_HTTP_RESULT_OK			= 6;
	public static final int				RESULT_SYSTEM_LOG_OK			= 7;
	public static final int				RESULT_EXPLAIN_BEEP_OK			= 8;
	public static final int				RESULT_REFRESH_TRIP_OK			= 9;
	public static final int				RESULT_SEND_SYSTEM_LOG_OK		= 10;
	public static final int				RESULT_WAIT_SCREEN_OK			= 11;
	public static final int				RESULT_CHANGE_LOCALE			= 256;
	public static final int				RESULT_RT_INFO_OK				= 12;
	public static final int				RESULT_REFRESH_FLEET_OK			= 13;

	/**
	 * Request codes for the child screens, routed in onActivityResult; every worker-based action
	 * opens its wait screen under the shared REQUEST_WAIT_SCREEN, so one finishActivity call
	 * closes whichever wait screen is open.
	 */
	private static final int			REQUEST_SEND_PING				= 0;
	private static final int			REQUEST_DISCOVER_TRUCK			= 1;
	private static final int			REQUEST_DOWNLOAD_RT				= 2;
	private static final int			REQUEST_SYSTEM_STATE			= 3;
	private static final int			REQUEST_BT_SAVE					= 4;
	private static final int			REQUEST_HTTP_RESULT				= 5;
	private static final int			REQUEST_SYSTEM_LOG				= 6;
	private static final int			REQUEST_EXPLAIN_BEEP			= 7;
	private static final int			REQUEST_REFRESH_TRIP			= 8;
	private static final int			REQUEST_SEND_SYSTEM_LOG			= 9;
	private static final int			REQUEST_WAIT_SCREEN				= 10;
	/**
	 * No case in onActivityResult matches this code, so returning from the locale screen falls to
	 * default, leaves close true, and finishes this activity.
	 */
	private static final int			REQUEST_CHANGE_LOCALE			= 255;
	private static final int			REQUEST_RT_INFO					= 11;
	private static final int			REQUEST_REFRESH_FLEET			= 12;

	/**
	 * Tags sent by the synchronous actions through sendFeedback and matched again in onFeedback; a
	 * change on one side only would silently drop the result.
	 */
	private static final String			DBG_SYSTEM_STATE				= "systemstate";
	private static final String			DBG_DOWNLOAD_RT					= "downloadrt";
	private static final String			DBG_BT_SAVE						= "btsave";
	private static final String			DBG_HTTP_RESULT					= "httpresult";
	private static final String			DBG_SYSTEM_LOG					= "syslog";
	private static final String			DBG_EXPLAIN_BEEP				= "explainbeep";

	/**
	 * Worker fields are kept so that a return from the wait screen can cancel them.
	 */
	private SendPingWorker				m_sendPingWorker;
	private DiscoverTruckWorker			m_discoverWorker;
	/**
	 * Shared output buffer: each action clears it, fills it with display lines, and passes it to
	 * the result screen or flattens it with msgListToString.
	 */
	private Vector<OptionListItem>		m_msgList;
	/**
	 * Backing list of m_OptionListAdapter; initOptionList refills this same instance instead of
	 * replacing it.
	 */
	private List<OptionListItem>		m_optList;
	private OptionListAdapter			m_OptionListAdapter;
	private int							m_mode;
	/**
	 * Events log used for the ACK event created after a successful trip refresh.
	 */
	private EventsLog					m_mevLog;
	private BroadcastReceiver			m_receiver;
	private SendSystemLogWorker			m_sendSysLogWorker;
	private RetrieveTripScheduleWorker	m_retrieveTripWorker;
	private RetrieveRTInfoWorker		m_readRTInfoWorker;



	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle) */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// The layout must be set before initialize, which looks up the title, list and overlay
		// views.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_list_layout);

		initialize();

	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onResume() */
	@Override
	protected void onResume()
	{
		super.onResume();

		// Rebuilt on every resume so labels and enabled states that depend on Bluetooth save state
		// and config reflect changes made while a child screen was open; the adapter is notified
		// because its list changed in place.
		initOptionList();
		m_OptionListAdapter.notifyDataSetChanged();

	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy() */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (m_receiver != null) unregisterReceiver(m_receiver);

		// Closes a still-open wait screen so it does not remain once this activity is gone.
		finishActivity(REQUEST_WAIT_SCREEN);
	}



	/* (non-Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent) */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any child screen return finishes this activity unless its case reruns an action and
		// clears this flag.
		boolean close = true;

		// 2001001 is the retry result of the message screens
		switch (requestCode)
		{
		// The result is set even on retry, so the caller still sees which action ran.
		case REQUEST_SEND_PING:
			setResult(RESULT_SEND_PING_OK);
			if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY)
			{
				sendPING();
				close = false;
			}
			break;

		case REQUEST_DISCOVER_TRUCK:
			setResult(RESULT_DISCOVER_TRUCK_OK);
			// -1 equals Activity.RESULT_OK; either that or the message retry code starts a new
			// discovery, and the activity stays open for its wait screen.
			if (resultCode == -1 || resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY)
			{
				discover();
				close = false;
			}
			break;

		case REQUEST_DOWNLOAD_RT:
			setResult(RESULT_DOWNLOAD_RT_OK);
			break;

		case REQUEST_SYSTEM_STATE:
			setResult(RESULT_SYSTEM_STATE_OK);
			break;

		case REQUEST_BT_SAVE:
			setResult(RESULT_BT_SAVE_OK);
			break;

		case REQUEST_HTTP_RESULT:
			setResult(RESULT_HTTP_RESULT_OK);
			// A -1 return reruns showLastHttpResults, which rebuilds the lines and reopens the
			// list; its button was captioned Refresh in processHttpResultFeedback.
			if (resultCode == -1)
			{
				showLastHttpResults();
				close = false;
			}
			break;

		case REQUEST_SYSTEM_LOG:
			setResult(RESULT_SYSTEM_LOG_OK);

			// A -1 return from the log list, whose button was captioned Send, starts the upload,
			// so the activity stays open for its wait screen.
			if (resultCode == -1)
			{
				sendSysLog();
				close = false;
			}
			break;

		// Closing after the send-log outcome sets no result code.
		case REQUEST_SEND_SYSTEM_LOG:
			close = true;

			break;

		case REQUEST_EXPLAIN_BEEP:
			setResult(RESULT_EXPLAIN_BEEP_OK);
			break;

		case REQUEST_REFRESH_TRIP:
			setResult(RESULT_REFRESH_TRIP_OK);

			if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY)
			{
				refreshTripSchedule();
				close = false;
			}

			break;

		case REQUEST_WAIT_SCREEN:
			setResult(RESULT_WAIT_SCREEN_OK);

			// A wait screen return cancels each of these workers that has been created, and close
			// stays false so the option list remains.
			if (m_sendPingWorker != null) m_sendPingWorker.cancel(true);
			if (m_discoverWorker != null) m_discoverWorker.cancel(true);
			if (m_sendSysLogWorker != null) m_sendSysLogWorker.cancel(true);
			if (m_retrieveTripWorker != null) m_retrieveTripWorker.cancel(true);

			close = false;

			break;

		case REQUEST_RT_INFO:
			setResult(RESULT_RT_INFO_OK);

			// Retry reads the RT info again; any other return finishes the activity.
			if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY)
			{
				readRTInfo();
				close = false;
			}

			break;

		case REQUEST_REFRESH_FLEET:
			setResult(RESULT_REFRESH_FLEET_OK);

			// Retry starts another fleet refresh; any other return finishes the activity.
			if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY)
			{
				refreshFleet();
				close = false;
			}

			break;

		default:
			break;
		}

		// The result set above, if any, is delivered to the caller when this activity finishes.
		if (close)
		{
			finish();
		}

	}



	/* (non-Javadoc)
	 * @see com.BRADALOR.Lib.iFeedbackSink#onFeedback(int, java.lang.String, boolean, java.lang.Object) */
	@Override
	public int onFeedback(int target, String msg, boolean result, Object object)
	{
		// The return value is always 0, whatever the tag or target.
		int ret = 0;

		// Only targets 4 and 6 are handled and other targets are ignored; sendFeedback always uses
		// 4, and for these targets msg must not be null because equals is called on it.
		if ((target == 4) || (target == 6))
		{

			// Tags that are not DBG constants, such as this one, are not sent anywhere in this
			// class, so they arrive from outside, alongside the workers that are given this
			// activity.
			if (msg.equals("sendping"))
			{
				processSendPINGFeedback(result, object);
			}
			else if (msg.equals("com.BRADALOR.tpMobile.Worker.discovertruck"))
			{
				processDiscoverTruckFeedback(result, object);
			}
			else if (msg.equals(DBG_DOWNLOAD_RT))
			{
				processDownloadRTFeedback(result, object);
			}
			else if (msg.equals(DBG_SYSTEM_STATE))
			{
				processSystemStateFeedback(result, object);
			}
			else if (msg.equals(DBG_BT_SAVE))
			{
				processBTSaveFeedback(result, object);
			}
			else if (msg.equals(DBG_HTTP_RESULT))
			{
				processHttpResultFeedback(result, object);
			}
			else if (msg.equals(DBG_SYSTEM_LOG))
			{
				processSystemLogFeedback(result, object);
			}
			else if (msg.equals("sendsyslog"))
			{
				processSendSystemLogFeedback(result, object);
			}
			else if (msg.equals(DBG_EXPLAIN_BEEP))
			{
				processExplainBeepFeedback(result, object);
			}
			else if (msg.equals("COM_TRIP_SCHEDULE"))
			{
				processRetrieveTripScheduleFeedback(result, object);
			}
			else if (msg.equals("RT info"))
			{
				processRetrieveRTInfoFeedback(result, object);
			}
			else if (msg.equals("fleet"))
			{
				processRefreshFleetFeedback(result, object);
			}
		}
		return ret;
	}



	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long) */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int p_position, long p_id)
	{
		// Guards against a click position past the end of the option list.
		if (p_position < m_optList.size())
		{
			OptionListItem item = m_optList.get(p_position);

			// Dispatch goes by item id, not position: in HOS mode the Bluetooth save item is never
			// listed, so position 4 holds the HTTP result item, whose id is 5.
			switch (item.getItemId())
			{

			case OPT_ADV_SEND_PING:
				sendPING();
				break;

			case OPT_ADV_DISCOVER_TRUCK:
				discover();
				break;

			case OPT_ADV_DOWNLOAD_RT:
				downloadRT();
				break;

			case OPT_ADV_SYSTEM_STATE:
				showSystemState();
				break;

			case OPT_ADV_BT_SAVE:
				toggleBTSaveMode();
				break;

			case OPT_ADV_HTTP_RESULT:
				showLastHttpResults();
				break;

			case OPT_ADV_SYSTEM_LOG:
				showSysLog();
				break;

			case OPT_ADV_EXPLAIN_BEEP:
				explainLastSounds();
				break;

			case OPT_ADV_REFRESH_TRIP:
				refreshTripSchedule();
				break;

			case OPT_ADV_CHANGE_LOCALE:
				changeLocale();
				break;

			case OPT_ADV_RT_INFO:
				readRTInfo();
				break;

			case OPT_ADV_REFRESH_FLEET:
				refreshFleet();
				break;
			}
		}

	}



	private void changeLocale()
	{
		// Its return uses REQUEST_CHANGE_LOCALE, which reaches the default case and closes this
		// activity.
		Intent obj = new Intent(this, LocaleActivity.class);
		startActivityForResult(obj, REQUEST_CHANGE_LOCALE);
	}



	/** Initialize. */
	private void initialize()
	{
		// With no extras at all, the mode falls back to MODE_SHELL.
		Bundle bundle = getIntent().getExtras();

		if (bundle != null)
		{
			m_mode = bundle.getInt(KEY_MODE, MODE_SHELL);
		}
		else
		{
			m_mode = MODE_SHELL;
		}

		m_mevLog = TPMGlobals.getEventsLog();

		// Both lists are created before the adapter, which wraps m_optList.
		m_msgList = new Vector<OptionListItem>();
		m_optList = new ArrayList<OptionListItem>();

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
		{
			// Dithering is applied only when the layout provides the overlay view.
			overlay.getBackground().setDither(true);
		}

		// The cast and setText assume common_list_layout contains list_title; a missing view would
		// throw here.
		final TextView title = (TextView) this.findViewById(R.id.list_title);
		title.setText(getString(R.string.advanced_option_title));

		ListView listView = (ListView) this.findViewById(R.id.list);
		// The overscroll header and footer setters exist from Gingerbread on, so older API levels
		// skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			listView.setOverscrollHeader(null);
			listView.setOverscrollFooter(null);
		}

		m_OptionListAdapter = new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1, m_optList);

		listView.setAdapter(m_OptionListAdapter);
		listView.setOnItemClickListener(this);

	}



	/** Prepare the options list. */
	private void initOptionList()
	{

		// Clearing first stops each resume from appending duplicate items.
		m_optList.clear();

		OptionListItem item = null;

		item = new OptionListItem(OPT_ADV_SEND_PING, getString(R.string.advanced_option_send_ping));
		m_optList.add(item);

		if (m_mode == MODE_HOS)
		{
			item = new OptionListItem(OPT_ADV_DISCOVER_TRUCK, getString(R.string.advanced_option_discover_trucks_hos));
		}
		else
		{
			item = new OptionListItem(OPT_ADV_DISCOVER_TRUCK, getString(R.string.advanced_option_discover_trucks));
		}
		m_optList.add(item);

		item = new OptionListItem(OPT_ADV_DOWNLOAD_RT, getString(R.string.advanced_option_download_now));
		// The item is shown but disabled when the access point config is inactive; downloadRT
		// checks the same flag again.
		item.setEnabled(Config.getInstance().AccessPoint.isActive());
		m_optList.add(item);

		if (m_mode == MODE_HOS)
		{
			item = new OptionListItem(OPT_ADV_SYSTEM_STATE, getString(R.string.advanced_option_system_state_hos));
		}
		else
		{
			item = new OptionListItem(OPT_ADV_SYSTEM_STATE, getString(R.string.advanced_option_system_state));
		}
		m_optList.add(item);

		// Listed only in shell mode, and then only when the config value is nonzero or save mode
		// is already on, so an active save mode can still be switched off.
		if ((m_mode == MODE_SHELL) && ((Config.getInstance().Shell.getBtSave() != 0) || TPMGlobals.isBluetoothSaveOn()))
		{

			// The On or Off string is inserted into the bt_save pattern through MessageFormat.
			int state = TPMGlobals.isBluetoothSaveOn() ? R.string.advanced_option_on : R.string.advanced_option_off;

			item = new OptionListItem(OPT_ADV_BT_SAVE, MessageFormat.format(getString(R.string.advanced_option_bt_save),
					getString(state)));
			m_optList.add(item);
		}

		item = new OptionListItem(OPT_ADV_HTTP_RESULT, getString(R.string.advanced_option_http_result));
		m_optList.add(item);

		item = new OptionListItem(OPT_ADV_SYSTEM_LOG, getString(R.string.advanced_option_system_log));
		m_optList.add(item);

		item = new OptionListItem(OPT_ADV_EXPLAIN_BEEP, getString(R.string.advanced_option_explain_beeps));
		m_optList.add(item);

		// These two labels are literal strings, not resources, so they are not localized.
		item = new OptionListItem(OPT_ADV_RT_INFO, "RouteTracker Info");
		m_optList.add(item);
		
		item = new OptionListItem(OPT_ADV_REFRESH_FLEET, "Refresh Fleet");
		m_optList.add(item);

		// Trip refresh requires HOS mode and an active trip schedule config.
		if ((m_mode == MODE_HOS) && Config.getInstance().TripSchedule.isActive())
		{
			item = new OptionListItem(OPT_ADV_REFRESH_TRIP, getString(R.string.advanced_option_refresh_trip));
			m_optList.add(item);
		}

		item = new OptionListItem(OPT_ADV_CHANGE_LOCALE, getString(R.string.advanced_option_change_locale));
		m_optList.add(item);

	}



	/** Send ping. */
	private void sendPING()
	{
		// The worker is started before the wait screen opens; the feedback handler later closes it
		// by request code.
		m_sendPingWorker = new SendPingWorker(this);
		m_sendPingWorker.execute();
		showWaitScreen(null, getString(R.string.advanced_option_send_ping_title),
				getString(R.string.advanced_option_send_ping_msg), REQUEST_WAIT_SCREEN);
	}



	/** Discover trucks. */
	private void discover()
	{
		// Discovery runs only when Bluetooth is idle; otherwise an error with retry opens under
		// REQUEST_DISCOVER_TRUCK, and a retry return calls this method again.
		if (TPMGlobals.isBTIdle())
		{
			// Clearing here matters on failure, because processDiscoverTruckFeedback then shows
			// m_msgList without rebuilding it.
			clearMsgList();

			m_discoverWorker = new DiscoverTruckWorker(this);
			m_discoverWorker.execute(false);

			showWaitScreen(null, getString(R.string.advanced_option_discover_trucks_title),
					getString(R.string.advanced_option_discover_trucks_msg), REQUEST_WAIT_SCREEN);
		}
		else
		{
			showErrorMessageAndRetry(getString(R.string.advanced_option_discover_trucks_title),
					getString(R.string.advanced_option_discover_trucks_error), REQUEST_DISCOVER_TRUCK);
		}
	}



	/** Download RT now. */
	private void downloadRT()
	{
		// The download is started only for an active access point, and the same flag is sent as
		// the result, so an inactive one leads to the warning message.
		if (Config.getInstance().AccessPoint.isActive())
		{
			TPMGlobals.downloadAPDataNow();
		}

		sendFeedback(this, DBG_DOWNLOAD_RT, Config.getInstance().AccessPoint.isActive());
	}



	/** Show system state. */
	private void showSystemState()
	{
		String state = null;

		clearMsgList();

		// Each of the five indicators becomes a "label: value" line with only the value part
		// spanned.
		state = SystemState.getStateLabel(SystemState.getIndicatorState(SystemState.INDICATOR_ECM));
		appendToList(getString(R.string.advanced_option_system_state_engine_ecm), state, true);

		state = SystemState.getStateLabel(SystemState.getIndicatorState(SystemState.INDICATOR_BT));
		appendToList(getString(R.string.advanced_option_system_state_bluetooth_conn), state, true);

		state = SystemState.getStateLabel(SystemState.getIndicatorState(SystemState.INDICATOR_NET));
		appendToList(getString(R.string.advanced_option_system_state_network_access), state, true);

		state = SystemState.getStateLabel(SystemState.getIndicatorState(SystemState.INDICATOR_DL));
		appendToList(getString(R.string.advanced_option_system_state_rt_download), state, true);

		state = SystemState.getStateLabel(SystemState.getIndicatorState(SystemState.INDICATOR_GPS));
		appendToList(getString(R.string.advanced_option_system_state_gps), state, true);

		// The feedback call is synchronous, so the list screen opens before this method returns.
		sendFeedback(this, DBG_SYSTEM_STATE, true);
	}



	/** Toggle BT save mode. */
	private void toggleBTSaveMode()
	{
		// Inverts the current save mode, and switching it off starts an AVL data download right
		// away.
		TPMGlobals.setBluetoothSaveMode(!TPMGlobals.isBluetoothSaveOn());
		if (!TPMGlobals.isBluetoothSaveOn()) TPMGlobals.downloadAVLDataNow();
		sendFeedback(this, DBG_BT_SAVE, true);
	}



	/** Show last Http Results. */
	private void showLastHttpResults()
	{
		String[] labels = null;
		Vector<String> results = null;

		clearMsgList();

		// The heading line is always present, even when no results follow.
		appendToList(getString(R.string.advanced_option_http_result));

		// With no stored results, a single placeholder line is shown instead.
		if (HttpTPMSend.LastHttpResults != null)
		{
			results = HttpTPMSend.LastHttpResults.getDiagStrings();

			// Fewer than 8 diagnostic strings leave only the heading.
			if ((results != null) && (results.size() >= 8))
			{

				for (int i = 0; i < 8; i++)
				{
					// Each line is split at ": "; the value is taken with substring rather than
					// labels[1], so later dividers stay in it: "Url: a: b" gives label "Url" and
					// value "a: b". Lines with no divider are skipped.
					labels = TextUtils.split(results.get(i), TEXT_DIVIDER);
					if (labels.length > 1)
					{
						appendToList(labels[0], results.get(i)
								.substring(labels[0].length() + TEXT_DIVIDER.length()), true);
					}
				}

				// Index 8 is split like the first eight lines, and every later line is appended
				// unchanged.
				for (int i = 8; i < results.size(); i++)
				{
					if (i == 8)
					{
						labels = TextUtils.split(results.get(i), TEXT_DIVIDER);
						if (labels.length > 1)
						{
							appendToList(labels[0], results.get(i)
									.substring(labels[0].length() + TEXT_DIVIDER.length()), true);
						}
					}
					else
					{
						appendToList(results.get(i));
					}
				}

			}
		}
		else
		{
			appendToList(getString(R.string.advanced_option_results), "(" + getString(R.string.advanced_option_null) + ")");
		}

		sendFeedback(this, DBG_HTTP_RESULT, true);
	}



	/** Show syslog list.
	 * 
	 * @see com.BRADALOR.Lib.SysLog */
	private void showSysLog()
	{
		int cnt = 0;
		SysLogItem item = null;

		clearMsgList();

		// An empty log gives just the count line with value 0.
		cnt = SysLog.size();
		appendToList(getString(R.string.advanced_option_system_log_item_count), String.valueOf(cnt));

		for (int i = 0; i < cnt; i++)
		{
			item = SysLog.elementAt(i);

			// Each entry is numbered from 0 and formatted with the "h:mm" pattern.
			appendToList(String.valueOf(i), item.toString("h:mm"));
		}

		sendFeedback(this, DBG_SYSTEM_LOG, true);
	}



	/** Send the system log. */
	private void sendSysLog()
	{
		// The send outcome comes back under the "sendsyslog" tag and is shown under
		// REQUEST_SEND_SYSTEM_LOG.
		m_sendSysLogWorker = new SendSystemLogWorker(this);
		m_sendSysLogWorker.execute();
		showWaitScreen(null, getString(R.string.advanced_option_system_log_title),
				getString(R.string.advanced_option_send_system_log_msg), REQUEST_WAIT_SCREEN);
	}



	/** Explain last sounds. */
	private void explainLastSounds()
	{
		boolean result = false;

		clearMsgList();

		Vector<String> reasons = TPMGlobals.getBeepsReasons().getLastBeepsReasons();
		// appendToList ignores a null vector, and a null or empty vector leaves result false,
		// which leads to the warning message.
		appendToList(reasons);

		if (reasons != null)
		{
			if (reasons.size() == 0)
			{
				result = false;
			}
			else
			{
				result = true;

				// A start marker is logged, then one entry for each non-empty reason.
				SysLog.add("Beep Start", "Beep");

				for (String reason : reasons)
				{
					if (!TextUtils.isEmpty(reason)) SysLog.add("Beep Line", reason);
				}
			}
		}
		sendFeedback(this, DBG_EXPLAIN_BEEP, result);
	}



	/** Refresh trip. */
	private void refreshTripSchedule()
	{
		// An exception while reading the driver id or starting the worker is logged and not
		// rethrown, and the wait screen is opened either way.
		try
		{
			m_retrieveTripWorker = new RetrieveTripScheduleWorker(this, DriverSessionState.getInstance().getDriverID());
			m_retrieveTripWorker.execute();

		}
		catch (Exception ex)
		{
			SysLog.add(ex, "TripRefresher.start");
		}
		showWaitScreen(null, getString(R.string.advanced_option_refresh_trip_title),
				getString(R.string.advanced_option_refresh_trip_msg), REQUEST_WAIT_SCREEN);
	}



	/** Read RT information. */
	private void readRTInfo()
	{
		// Passes the linked RT's address to the worker; there is no null check on the linked RT.
		m_readRTInfoWorker = new RetrieveRTInfoWorker(this, TPMGlobals.getLinkedRT().getRTAddress());
		m_readRTInfoWorker.execute();
		
		showWaitScreen(null, "RT Info", "Reading RT info...", REQUEST_WAIT_SCREEN);
	}

	

	
	/** Refresh company fleet. */
	private void refreshFleet()
	{
		// The worker is held only in a local variable, so the REQUEST_WAIT_SCREEN case in
		// onActivityResult does not cancel it.
		RetrieveFleetWorker m_retrieveFleetWorker = new RetrieveFleetWorker(this, DriverSessionState.getInstance().getDriverID());
		m_retrieveFleetWorker.execute();
		
		showWaitScreen(null, "Company fleet", "Refreshing fleet...", REQUEST_WAIT_SCREEN);
	}




	private void processSendPINGFeedback(boolean result, Object object)
	{
		String errMsg = null;

		// The wait screen is closed before the outcome screen opens.
		finishActivity(REQUEST_WAIT_SCREEN);

		if (result)
		{
			showSuccessMessageAndRetry(getString(R.string.advanced_option_send_ping_title),
					getString(R.string.advanced_option_success), REQUEST_SEND_PING);
		}
		else
		{
			// On failure, object must be non-null, since its toString becomes the error code text.
			errMsg = new StringBuilder(getString(R.string.advanced_option_failure)).append("\n")
					.append(getString(R.string.advanced_option_error_code)).append(object.toString()).toString();
			showErrorMessageAndRetry(getString(R.string.advanced_option_send_ping_title), errMsg, REQUEST_SEND_PING);

		}
	}



	@SuppressWarnings("null")
	private void processDiscoverTruckFeedback(boolean result, Object object)
	{
		if (result)
		{
			// Reads the shared list of discovered addresses.
			Vector<String> msgList = BTDiscovery.DiscoveredAddresses;
			Vector<String> addrVec = null;
			String addr = null;
			String name = null;
			int num = 0;
			int totalTrucks = 0;

			clearMsgList();

			// Two passes over the same addresses: pass 1 lists those with a known tractor name as
			// "n) name" followed by the indented address, and pass 2 lists those without a name as
			// "n) address". Example: A named T1, B unnamed, A again gives "1) T1", "    A", then
			// "1) B", and a total of 2.
			for (int i = 1; i <= 2; i++)
			{
				num = 1;

				// A new addrVec and a restart of num for each pass mean duplicates are dropped
				// only within the current pass, and numbering starts at 1 for each section.
				addrVec = new Vector<String>();

				Enumeration<String> e = msgList.elements();

				appendToList("");
				appendToList(i == 1 ? getString(R.string.advanced_option_trucks) : getString(R.string.advanced_option_unknown_devices),
						"");

				while ((e != null) && e.hasMoreElements())
				{
					// Get the address
					addr = e.nextElement();

					// Just in case the discovery returns multiple instances of
					// the same address, only copy one
					boolean add_name = true;
					for (int k = 0; k < addrVec.size(); k++)
					{
						if (addr.compareTo(addrVec.elementAt(k)) == 0)
						{
							add_name = false;
						}
					}

					if (i == 1)
					{
						name = Fleet.getInstance().getTractorFullName(addr);

						// Only addresses with a known tractor name are listed as trucks
						if (!StrUtils.isEmpty(name))
						{
							if (add_name)
							{
								appendToList(new StringBuilder(String.valueOf(num++)).append(") ").append(name).toString(),
										true);
								appendToList(new StringBuilder("    ").append(addr).toString(), true);
								totalTrucks++;
							}
						}
					}
					else
					{
						name = Fleet.getInstance().getTractorFullName(addr);
						if (StrUtils.isEmpty(name))
						{
							if (add_name)
							{
								appendToList(new StringBuilder(String.valueOf(num++)).append(") ").append(addr).toString(), true);
								totalTrucks++;
							}
						}
						else
						{
							// A named address in pass 2 is neither listed nor recorded.
							add_name = false;
						}
					}

					if (add_name)
					{
						addrVec.add(addr);
					}
				}
			}
			// The count line is inserted at the top, above both sections.
			prependToList(getString(R.string.advanced_option_discovered), String.valueOf(totalTrucks), true);
		}

		finishActivity(REQUEST_WAIT_SCREEN);

		OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_discover_trucks_title),
				m_msgList);
		// The Retry button's return reaches the REQUEST_DISCOVER_TRUCK case, which starts a new
		// discovery.
		config.setButtonMode(1);
		config.setButtonCaption(getString(R.string.btn_retry));
		config.setClickable(false);
		config.setShowDivider(false);

		showListResult(config, REQUEST_DISCOVER_TRUCK);


	}



	private void processDownloadRTFeedback(boolean result, Object object)
	{
		// result mirrors whether the access point was active when the download was requested.
		if (result)
		{
			showSuccessMessage(getString(R.string.advanced_option_download_now_title),
					getString(R.string.advanced_option_download_now_msg), REQUEST_DOWNLOAD_RT);
		}
		else
		{
			showErrorMessage(getString(R.string.advanced_option_download_now_warning_title),
					getString(R.string.advanced_option_download_now_warning_msg), REQUEST_DOWNLOAD_RT);
		}
	}



	private void processSystemStateFeedback(boolean result, Object object)
	{
		// showSystemState always reports true, so this branch is the one taken.
		if (result)
		{
			OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_system_state_title),
					m_msgList);
			config.setButtonMode(1);
			config.setButtonCaption(getString(R.string.btn_back));
			config.setClickable(false);
			config.setShowDivider(false);

			showListResult(config, REQUEST_SYSTEM_STATE);
		}
	}



	private void processBTSaveFeedback(boolean result, Object object)
	{
		if (result)
		{
			// Reads the state after the toggle, so the message names the new mode.
			int state = TPMGlobals.isBluetoothSaveOn() ? R.string.advanced_option_on : R.string.advanced_option_off;

			String saveMode = MessageFormat.format(getString(R.string.advanced_option_bt_save_msg), getString(state));

			showSuccessMessage(getString(R.string.advanced_option_bt_save_title), saveMode, REQUEST_BT_SAVE);
		}
	}



	private void processHttpResultFeedback(boolean result, Object object)
	{
		if (result)
		{
			OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_http_result_title),
					m_msgList);
			config.setButtonMode(1);
			config.setButtonCaption(getString(R.string.btn_refresh));
			// Unlike most result lists, this one is clickable and shows detail.
			config.setClickable(true);
			config.setShowDetail(true);

			showListResult(config, REQUEST_HTTP_RESULT);
		}
	}



	private void processSystemLogFeedback(boolean result, Object object)
	{
		if (result)
		{
			OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_system_log_title),
					m_msgList);
			config.setButtonMode(1);
			// The Send caption matches the -1 handling in REQUEST_SYSTEM_LOG, which uploads the
			// log.
			config.setButtonCaption(getString(R.string.btn_send));
			config.setClickable(true);
			config.setShowDetail(true);

			showListResult(config, REQUEST_SYSTEM_LOG);
		}
	}



	private void processSendSystemLogFeedback(boolean result, Object object)
	{
		String msg = null;

		// The object must be a SysLogSendResults; any other type or null throws.
		SysLogSendResults sendResult = (SysLogSendResults) object;

		// Codes 0 and 1 map to fixed messages and 2 uses the result's own error text; any other
		// code leaves msg null.
		switch (sendResult.getResult())
		{
		case 0:
			msg = getString(R.string.advanced_option_send_system_log_success_msg);
			break;

		case 1:
			msg = getString(R.string.advanced_option_send_system_log_failed_save_msg);
			break;

		case 2:
			msg = sendResult.getErrorMessage();
			break;
		}

		finishActivity(REQUEST_WAIT_SCREEN);

		// Success or error style follows the result flag, not the result code.
		if (result)
		{
			showSuccessMessageAndBack(getString(R.string.advanced_option_system_log_title), msg, REQUEST_SEND_SYSTEM_LOG);
		}
		else
		{
			showErrorMessageAndBack(getString(R.string.advanced_option_system_log_title), msg, REQUEST_SEND_SYSTEM_LOG);
		}

	}



	private void processExplainBeepFeedback(boolean result, Object object)
	{
		if (result)
		{
			OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_explain_beeps_title),
					m_msgList);
			config.setButtonMode(1);
			config.setButtonCaption(getString(R.string.btn_back));
			config.setClickable(false);
			config.setShowDivider(false);

			showListResult(config, REQUEST_EXPLAIN_BEEP);
		}
		else
		{
			showErrorMessageAndBack(getString(R.string.advanced_option_explain_beeps_title),
					getString(R.string.advanced_option_explain_beeps_warning_msg), REQUEST_EXPLAIN_BEEP);

		}
	}



	/**
	 * The result flag is ignored; the outcome comes from the object alone.
	 */
	private void processRetrieveTripScheduleFeedback(boolean result, Object object)
	{
		boolean success = false;
		boolean procResult = false;

		RetrievedTripSchedule data = null;

		clearMsgList();

		if (object != null)
		{
			try
			{
				data = (RetrievedTripSchedule) object;

				// Network success, then server success, then a non-empty line list are needed for
				// a full success.
				if (data.getResults().isNetworkSuccess())
				{
					if (data.getResults().isServerSuccess())
					{
						// Server success marks the reply as processed even when no trip follows;
						// that case later gets a success-styled retry message instead of a failure
						// one.
						procResult = true;

						// The current trip is cleared before the lines are checked, so a server
						// reply with no lines leaves no trip loaded.
						TPMGlobals.Trip.clear();

						Vector<String> lines = data.getLines();
						if ((lines != null) && (lines.size() > 0))
						{
							// Populate the trip
							TPMGlobals.Trip.fromStrings(lines, true);
							success = true;

							// Create an ACK event

							EventUtils.createACKEvent(m_mevLog, 1,
									TPMGlobals.getDriverID(), String.valueOf(TPMGlobals.Trip.getRouteID()),
									TPMGlobals.Trip.getRejected());

						}
						else
						{
							appendToList(getString(R.string.advanced_option_refresh_trip_no_trip));
							SysLog.add("REQ TRP", "No trip assigned.");
						}
					}
					else
					{
						appendToList(MessageFormat.format(getString(R.string.advanced_option_refresh_trip_failed_server),
								data.getResults().getResponseCode()));
						SysLog.add("REQ TRP", "Server response: (" + data.getResults().getResponseCode() + ")");
					}
				}
				else
				{
					appendToList(MessageFormat.format(getString(R.string.advanced_option_refresh_trip_failed_network),
							data.getResults().getNetResults().getErrorCode()));
					SysLog.add("REQ TRP", "Network error: (" + data.getResults().getNetResults().getErrorCode() + ")");
				}

			}
			catch (Exception ex)
			{
				SysLog.add(ex, "processTripScheduleLoadedFeedback");

				appendToList(getString(R.string.advanced_option_refresh_trip_exception));
				// A null exception message is ignored by appendToList.
				appendToList(ex.getMessage());
			}
		}
		else
		{
			appendToList(getString(R.string.advanced_option_refresh_trip_error_loading));
			SysLog.add("REQ TRP", "Error loading Trip Schedule");
		}

		finishActivity(REQUEST_WAIT_SCREEN);

		if (success)
		{
			// Replaces the diagnostic lines with a summary of the stop, detail and form counts.
			clearMsgList();

			appendToList(getString(R.string.advanced_option_refresh_trip_trip_schedule), "");
			appendToList(getString(R.string.advanced_option_refresh_trip_stops),
					String.valueOf(TPMGlobals.Trip.getTripTasks().size()), true);
			appendToList(getString(R.string.advanced_option_refresh_trip_details),
					String.valueOf(TPMGlobals.Trip.getTripDetails().size()), true);
			appendToList(getString(R.string.advanced_option_refresh_trip_forms),
					String.valueOf(TPMGlobals.Trip.getTripForms().size()), true);

			OptionListConfig config = new OptionListConfig(getString(R.string.advanced_option_refresh_trip_title),
					m_msgList);
			config.setButtonMode(1);
			config.setButtonCaption(getString(R.string.btn_done));
			config.setClickable(false);
			config.setShowDivider(false);

			showListResult(config, REQUEST_REFRESH_TRIP);
		}
		else
		{
			// The hint line is appended before the buffer is flattened into the message text.
			appendToList(getString(R.string.advanced_option_refresh_trip_try_again));

			if (procResult)
			{
				showSuccessMessageAndRetry(getString(R.string.advanced_option_refresh_trip_title), msgListToString(),
						REQUEST_REFRESH_TRIP);
			}
			else
			{
				showFailureMessageAndRetry(getString(R.string.advanced_option_refresh_trip_title), msgListToString(),
						REQUEST_REFRESH_TRIP);
			}

		}
	}



	/** Process the feedback of the RT Info sync worker.
	 * 
	 * @param result the sync result
	 * @param object the object
	 * @see RetrieveRTInfoWorker */
	private void processRetrieveRTInfoFeedback(boolean result, Object object)
	{
		// The result flag is ignored; success requires a non-null RTDetInfo whose hasInfo is true.
		boolean success = false;
		RTDetInfo info = null;
		
		clearMsgList();
		
		if (object != null)
		{
			try
			{
				info = (RTDetInfo)object;

				// The address header is added first, so it appears in the failure text as well.
				appendToList("Info from " + TPMGlobals.getLinkedRT().getRTAddress());
				if (info != null && info.hasInfo())
				{
					for (String line : info.getDiagStrings())
					{
						appendToList(line);
					}
					
					success = true;
				}
			}
			catch (Exception e)
			{
				SysLog.add(e, "processRetrieveRTInfoFeedback");
				appendToList(e.getMessage());
			}
		}
		
		finishActivity(REQUEST_WAIT_SCREEN);
		
		if (success)
		{
			OptionListConfig config = new OptionListConfig("RT Info", m_msgList);
			config.setButtonMode(1);
			config.setButtonCaption(getString(R.string.btn_done));
			config.setClickable(false);
			config.setShowDivider(false);
			
			showListResult(config, REQUEST_RT_INFO);
		}
		else
		{
			// The failure text is the whole buffer joined with newlines, and a retry return
			// reaches the REQUEST_RT_INFO case.
			appendToList("No information read");
			showFailureMessageAndRetry("RT Info", msgListToString(), REQUEST_RT_INFO);
		}
	}

	
	/** Process the feedback of the Refresh Fleet worker.
	 * 
	 * @param result the function result
	 * @param object unused */
	private void processRefreshFleetFeedback(boolean result, Object object)
	{
		clearMsgList();
		
		// Here the result flag decides the outcome, and the count comes from the Fleet singleton
		// after the refresh.
		if (result)
		{
			appendToList("Fleet refreshed");
			appendToList("New fleet: " + Fleet.getInstance().getCount() + " vehicles");
			
			OptionListConfig config = new OptionListConfig("Company fleet", m_msgList);
			config.setButtonMode(1);
			config.setButtonCaption(getString(R.string.btn_done));
			config.setClickable(false);
			config.setShowDivider(false);
			
			showListResult(config, REQUEST_REFRESH_FLEET);

		}
		else
		{
			appendToList("Failed to read data");
			showFailureMessageAndRetry("Company fleet", msgListToString(), REQUEST_REFRESH_FLEET);				
		}
		
		// Unlike the other handlers, the wait screen is closed after the outcome screen is opened.
		finishActivity(REQUEST_WAIT_SCREEN);
	}
	
	
	
	/**
	 * Null is ignored; the line is added without a span.
	 */
	private void appendToList(String value)
	{
		if (value != null)
		{
			appendToList(value, false);
		}
	}



	/**
	 * When spannable, the span covers the whole string in white.
	 */
	private void appendToList(String value, boolean spannable)
	{
		if (value != null)
		{
			appendToList(value, Color.WHITE, 0, value.length(), spannable);
		}
	}



	private void appendToList(String value, int color, int start, int end, boolean spannable)
	{
		OptionListItem item;

		if (value != null)
		{
			// Message lines all use item id 0, since they are only displayed.
			item = new OptionListItem(0, value);

			item.setSpannable(spannable);

			// Span fields are set only for spannable items.
			if (item.isSpannable())
			{
				item.setSpanColor(color);
				item.setSpanStart(start);
				item.setSpanEnd(end);
			}

			m_msgList.add(item);
		}
	}



	/**
	 * Both parts must be non-null; the line is not spanned.
	 */
	private void appendToList(String prompt, String value)
	{
		if ((prompt != null) && (value != null))
		{
			appendToList(new StringBuilder(prompt).append(TEXT_DIVIDER).append(value).toString());
		}
	}



	/**
	 * An empty value gives a plain line; otherwise the span covers only the value, e.g. prompt
	 * "GPS" and value "OK" give "GPS: OK" with the span from 5 to 7.
	 */
	private void appendToList(String prompt, String value, boolean spannable)
	{
		String msg = null;

		if ((prompt != null) && (value != null))
		{
			msg = new StringBuilder(prompt).append(TEXT_DIVIDER).append(value).toString();

			if (TextUtils.isEmpty(value))
			{
				appendToList(msg, 0, 0, 0, false);
			}
			else
			{

				appendToList(msg, Color.WHITE, new StringBuilder(prompt).append(TEXT_DIVIDER).toString().length(),
						msg.length(), spannable);
			}
		}
	}



	/**
	 * Null entries are skipped, and a null vector adds nothing.
	 */
	private void appendToList(Vector<String> list)
	{
		if (list != null)
		{
			for (String value : list)
			{
				if (value != null)
				{
					appendToList(value);
				}
			}
		}
	}



	/**
	 * Same span rules as the three-argument appendToList, but the line goes to the top.
	 */
	private void prependToList(String prompt, String value, boolean spannable)
	{
		String msg = null;

		if ((prompt != null) && (value != null))
		{
			msg = new StringBuilder(prompt).append(TEXT_DIVIDER).append(value).toString();

			if (TextUtils.isEmpty(value))
			{
				prependToList(msg, 0, 0, 0, false);
			}
			else
			{

				prependToList(msg, Color.WHITE, new StringBuilder(prompt).append(TEXT_DIVIDER).toString().length(),
						msg.length(), spannable);
			}
		}
	}



	private void prependToList(String value, int color, int start, int end, boolean spannable)
	{
		OptionListItem item;

		if (value != null)
		{
			item = new OptionListItem(0, value);

			item.setSpannable(spannable);

			if (item.isSpannable())
			{
				item.setSpanColor(color);
				item.setSpanStart(start);
				item.setSpanEnd(end);
			}

			// Inserting at index 0 shifts every existing line down by one.
			m_msgList.insertElementAt(item, 0);
		}
	}



	private String msgListToString()
	{
		// Joins each item's toString() with newlines for use as plain message text.
		return TextUtils.join("\n", m_msgList);
	}



	private void clearMsgList()
	{
		m_msgList.clear();
	}



	/**
	 * A single place where every result list is opened.
	 */
	private void showListResult(OptionListConfig config, int request)
	{
		showListScreen(config, request);
	}



	/** Send feedback to the designated target.
	 * 
	 * @param p_sink the feedback sink
	 * @param tag the feedback message
	 * @param err the success flag */
	private static void sendFeedback(iFeedbackSink p_sink, String tag, boolean err)
	{
		// Calls the sink synchronously with target 4 and a null object; the err argument is the
		// success flag that reaches the handlers as result.
		if (p_sink != null)
		{
			p_sink.onFeedback(4, tag, err, null);
		}
	}

}

package com.BRADALOR.tpMobile.HOS;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.RetrievedRouteNumbers;
import com.BRADALOR.Common.Http.RouteNumber;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DaySummary;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.RetrieveRouteNumbersWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Handles the functionality related to allowing user to enter the manifest number and to select/enter the vehicle
 * route number.
 */
public class ShippingInfoActivity extends BaseTPMobileActivity implements iFeedbackSink, AdapterView.OnItemClickListener
{
	private static final int OPT_INPUT_MANIFEST = 0;
	private static final int OPT_INPUT_ROUTE_NUMBER = 1;

	private static final int REQUEST_MANIFEST_INPUT = 0;
	private static final int REQUEST_ROUTE_NUMBER_INPUT = 1;
	private static final int REQUEST_ROUTE_NUMBER_PARTIAL_INPUT = 2;
	private static final int REQUEST_ROUTE_NUMBER_VALIDATION = 3;
	private static final int REQUEST_ROUTE_NUMBER_INPUT_ERROR = 4;
	private static final int REQUEST_ROUTE_NUMBER_MESSAGE_BOX = 5;
	private static final int REQUEST_ROUTE_NUMBER_LIST = 6;
	private static final int REQUEST_ROUTE_NUMBER_FREE_INPUT = 7;
	private static final int REQUEST_WAIT_SCREEN = 8;

	private static final int LISTID_NUMBER = 0;
	private static final int LISTID_RETRY = 1;
	private static final int LISTID_INPUT = 2;

	private static final int MAX_LENGTH_INPUT_ROUTE_NUMBER = 50;

	private OptionListAdapter m_optionListAdapter;
	private List<OptionListItem> m_optList;

	private ModHOS hosCfg;
	private EventsLog m_mevLog;

	private DaySummary m_summ = null;
	private DTDateTime m_summaryDate = null;

	private RouteNumber m_selectedRoute;

	// Partially inputted route number - used as default value and in the "no match" message
	private String m_input;

	private RetrieveRouteNumbersWorker retrieveRouteNumbersWorker;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_layout);

		initialize();
		initOptionList();
	}

	/**
	 * Handler for when one of the options is selected by user
	 */
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		int opt = m_optList.get(position).getItemId();

		switch (opt)
		{
		// Enter Manifest number
		case OPT_INPUT_MANIFEST:

			showManifestInputScreen();
			break;

		// Enter shipping info
		case OPT_INPUT_ROUTE_NUMBER:

			showRouteNumberInputScreen();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
		// Request manifest input result
		case REQUEST_MANIFEST_INPUT:

			if (resultCode == RESULT_OK)
			{
				String String = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				postProcessManifestInputScr(String);
			}

			// Manifest number is set for each event separately
			close(null);

			break;

		// Request shipping info (route #) partial value
		case REQUEST_ROUTE_NUMBER_PARTIAL_INPUT:

			if (resultCode == RESULT_OK)
			{
				String input = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				postProcessPartialInput(input);
			}
			else
			{
				close(null);
			}

			break;

		// Wait screen information
		case REQUEST_WAIT_SCREEN:

			// Wait screen activity was canceled - cancel route retrieval task
			if (resultCode == RESULT_CANCELED)
			{
				retrieveRouteNumbersWorker.cancel(true);
			}

			break;

		// Request confirmation of the selected route number
		case REQUEST_ROUTE_NUMBER_VALIDATION:

			if (resultCode == RESULT_OK)
			{
				String validated = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				postProcessValidation(validated);
			}
			else
			{
				inputPartOfRouteNumber();
			}

			break;

		// Handle retry
		case REQUEST_ROUTE_NUMBER_INPUT_ERROR:

			// Only this result code starts the route input again; any other result leaves the
			// activity as it is.
			if (resultCode == MessageActivity.RESULT_COMMON_MESSAGE_RETRY)
			{
				showRouteNumberInputScreen();
			}

			break;

		// Warning about too many results
		case REQUEST_ROUTE_NUMBER_MESSAGE_BOX:

			inputPartOfRouteNumber();
			break;

		// Request input results
		case REQUEST_ROUTE_NUMBER_LIST:

			// Result OK either selects a listed route number or retries
			if (resultCode == RESULT_OK)
			{
				if (data != null && data.hasExtra("com.BRADALOR.tpMobile.Common.Forms.itemId"))
				{
					String values = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.data");
					String[] aValues = TextUtils.split(values, ",");
					// With fewer than two comma-separated parts nothing happens and the activity
					// stays open with no screen queued.
					if (aValues.length > 1)
					{
						RouteNumber chosen = new RouteNumber();
						chosen.setRouteNumber(aValues[0]);
						chosen.setId(Integer.parseInt(aValues[1]));

						int itemId = data.getIntExtra("com.BRADALOR.tpMobile.Common.Forms.itemId", LISTID_NUMBER);
						postProcessRouteNumbersList(itemId, chosen);
					}
				}
				else
				{
					postProcessRouteNumbersList(LISTID_RETRY, null);
				}
			}
			else if (resultCode == 1)
			{
				postProcessRouteNumbersList(LISTID_INPUT, null);
			}
			else
			{
				inputPartOfRouteNumber();
			}

			break;

		// Request free input result
		case REQUEST_ROUTE_NUMBER_FREE_INPUT:

			if (resultCode == RESULT_OK)
			{
				String String = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				postProcessFreeInput(String);
			}
			else
			{
				close(null);
			}

			break;

		case REQUEST_ROUTE_NUMBER_INPUT:

			if (resultCode == RESULT_OK)
			{
				String String = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				postProcessRouteNumberInputScr(String);
			}
			// Runs even when input is cancelled, after any event is logged.
			close(null);

			break;
		}
	}

	@Override
	public int onFeedback(int id, String tag, boolean result, Object object)
	{
		switch (id)
		{
		// Feedback id 6 with the "req_route_numbers" tag is the route lookup result. Any other tag
		// under that id closes the activity with no route, and other ids are ignored.
		case 6:

			if (tag.equals("req_route_numbers"))
			{
				postProcessRouteNumbersRequest(result, object);
			}
			else
			{
				// Close Activity in case of unexpected retrieval error
				close(null);
			}

			break;
		}
		return 0;
	}

	/** Initialization method for all of class variables , etc. */
	private void initialize()
	{
		m_optList = new ArrayList<OptionListItem>();

		hosCfg = Config.getInstance().HOS;
		m_selectedRoute = new RouteNumber();
		m_mevLog = TPMGlobals.getEventsLog();
		m_summ = new DaySummary();
		m_summaryDate = TPMGlobals.toLocal(new DTDateTime());

		View overlay = findViewById(R.id.gradient_overlay);
		if (overlay != null)
		{
			overlay.getBackground().setDither(true);
		}

		TextView tvTitle = (TextView) findViewById(R.id.list_title);

		ListView list = (ListView) findViewById(R.id.list);

		// Overscroll header and footer setters exist only from Gingerbread on.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD)
		{
			list.setOverscrollHeader(null);
			list.setOverscrollFooter(null);
		}

		if (tvTitle != null)
			tvTitle.setText(R.string.shipping_info_option_title);

		m_optionListAdapter = new OptionListAdapter(this, R.layout.common_list_multiple_item, android.R.id.text1,
				m_optList);

		if (list != null)
		{
			list.setOnItemClickListener(this);
			list.setAdapter(m_optionListAdapter);
			list.setOnItemClickListener(this);
		}
	}

	/** Calculates HOS summary using odometer reported by last GPS for the current day. */
	private void calculateSummary()
	{
		// With no GPS fix the odometer stays at 0 for the summary. Errors are only logged, and the
		// option list is still built from the summary as far as it got.
		int endOdometer = 0;

		try
		{
			AVLData gps = TPMGlobals.getLastAVLData();
			if (gps != null)
				endOdometer = (int) gps.getOdometer();

			m_summ.calculate(m_mevLog, m_summaryDate, endOdometer);
		}
		catch (Exception ex)
		{
			SysLog.add(ex, "calculateSummary");
		}
	}

	/**
	 * Adds all the options allowed for user by configuration to the List. Also notifies any UI component binded to
	 * the List.
	 */
	private void initOptionList()
	{
		OptionListItem item;
		String data;

		if (m_optList == null)
			m_optList = new ArrayList<OptionListItem>();

		calculateSummary();

		// Check if Manifest should be presented
		if (NumUtils.isBitValueSet(hosCfg.getShipInfoMenuMode(), 1))
		{
			// The summary shows "none" text for an unset value, so that counts as empty too and
			// shows as undefined. Route numbers use the same check.
			data = (isMainfestEmpty(m_summ.getManifest()) ? (getString(R.string.shipping_info_option_undefined)) : m_summ
					.getManifest());
			item = new OptionListItem(OPT_INPUT_MANIFEST, getString(R.string.shipping_info_option_enter_manifest_no), data);
			item.setTwoLineMode(true);

			m_optList.add(item);
		}

		// Check if route # should be presented
		if (NumUtils.isBitValueSet(hosCfg.getShipInfoMenuMode(), 2))
		{
			data = (isMainfestEmpty(m_summ.getRouteNumber()) ? (getString(R.string.shipping_info_option_undefined)) : m_summ
					.getRouteNumber());
			item = new OptionListItem(OPT_INPUT_ROUTE_NUMBER, getString(R.string.shipping_info_option_enter_route_number),
					data);
			item.setTwoLineMode(true);

			m_optList.add(item);
		}

		if (m_optionListAdapter != null)
			m_optionListAdapter.notifyDataSetChanged();
	}

	private boolean isMainfestEmpty(String manifest)
	{
		return (TextUtils.isEmpty(manifest) || manifest.equals(getString(R.string.hos_daily_summary_none)));
	}

	// Helps to apply changes to the UI manifest number.
	private void postProcessManifestInputScr(String input)
	{
		String value = input;

		if (StrUtils.hasContent(value))
		{
			EventUtils.createManifestEvent(m_mevLog, value);
		}
	}

	// Now helps to apply all the changes related to the route number modification.
	private void postProcessRouteNumberInputScr(String input)
	{
		String value = input;

		if (StrUtils.hasContent(value))
		{
			EventUtils.createRouteNumberEvent(m_mevLog, value, 0L);
		}
	}

	/**
	 * Handles all of the routine related to free input of partial route number value. If no data is inputed, ask for
	 * the input again. Otherwise start task, which attempts for retrieval of the list of route numbers based on the
	 * partial input value from the server. Display wait screen while retrieval is in progress.
	 */
	private void postProcessPartialInput(String input)
	{
		m_input = input;

		// An empty partial value reopens the input screen. A null extra here would throw, because
		// the length is read without a null check.
		if (m_input.length() > 0)
		{
			try
			{
				String title = getString(R.string.shipping_info_option_enter_route_number_wait_title);
				String message = getString(R.string.shipping_info_option_enter_route_number_wait_msg);
				showWaitScreen(null, title, message, REQUEST_WAIT_SCREEN);

				// The wait screen is shown before the worker starts, so a fast reply can dismiss
				// it. m_input is kept for the "no match" text and as the default for later inputs.
				retrieveRouteNumbersWorker = new RetrieveRouteNumbersWorker(this, TPMGlobals.getDriverID(), m_input);
				retrieveRouteNumbersWorker.execute();
			}
			catch (Exception e)
			{
				SysLog.add(e, "postProcessPartialInput");
				String errorMsg = getString(R.string.shipping_info_option_enter_route_number_error_msg);
				String errorTitle = getString(R.string.shipping_info_option_enter_route_number_error_title);
				showErrorMessageAndRetry(errorTitle, errorMsg, REQUEST_ROUTE_NUMBER_INPUT_ERROR);
			}

		}
		else
		{
			inputPartOfRouteNumber();
		}
	}

	/**
	 * Runs on the worker's feedback, so the wait screen must be dismissed first. A null object
	 * means an error or a cancelled task, and the screen closes with no route. A single match
	 * skips the list and goes straight to confirmation; several matches show a list. An empty or
	 * failed result goes on to a status check.
	 */
	private void postProcessRouteNumbersRequest(boolean result, Object object)
	{

		// The wait screen was started with REQUEST_WAIT_SCREEN, so it is closed with the same
		// code.
		finishActivity(REQUEST_WAIT_SCREEN);

		if (object == null)
		{
			// If there are any communication errors or results are canceled,
			// close the Activity and return.
			close(null);
		}
		else
		{
			RetrievedRouteNumbers routeNumbers = (RetrievedRouteNumbers) object;

			if (result && routeNumbers.size() > 0)
			{
				if (routeNumbers.size() == 1)
				{
					// Directly select single returned value
					m_selectedRoute = routeNumbers.elementAt(0);
					validateRouteNumber();
				}
				else
				{
					showRouteNumbersList(routeNumbers);
				}
			}
			else
			{
				// Check if too many route numbers are returned and show adequate
				// message to user, otherwise display not found message.
				if (routeNumbers.getStatus() == 2)
				{
					String warningMsg = getString(R.string.shipping_info_option_enter_route_number_too_many_matches_msg)
							+ "\n" + getString(R.string.shipping_info_option_refine_input);
					showErrorMessage(getString(R.string.msg_warn_txt), warningMsg, REQUEST_ROUTE_NUMBER_MESSAGE_BOX);
				}
				else
				{
					askTryAgainOrInput();
				}
			}
		}
	}

	/**
	 * Handles the result of the route number validation screen. Closes the screen if the accepted value has at least
	 * two characters, otherwise asks for a new route number input.
	 */
	private void postProcessValidation(String selected)
	{
		String value = selected;

		// Values shorter than two characters are refused and the partial input screen reopens. The
		// confirmed text overrides the number but keeps the id from the server.
		if (value.length() >= 2)
		{
			m_selectedRoute.setRouteNumber(value);
			close(m_selectedRoute);	
		}
		else
		{
			inputPartOfRouteNumber();
		}
	}

	private void postProcessRouteNumbersList(int selected, RouteNumber chosen)
	{
		switch (selected)
		{
		case LISTID_NUMBER:
			// An option from the list is selected, close it
			m_selectedRoute = chosen;
			close(m_selectedRoute);
			break;

		case LISTID_RETRY:
			// User has chosen to retry
			inputPartOfRouteNumber();
			break;

		case LISTID_INPUT:
			// Use the entered route number in the free input box
			freeInput();
			break;

		default:
			inputPartOfRouteNumber();
			break;
		}
	}

	private void postProcessFreeInput(String input)
	{
		String sRoute = input;

		// A short free input ends the flow without a route rather than asking again. A new
		// RouteNumber is used, so the id stays at its default rather than a server id.
		if (sRoute.length() >= 2)
		{
			m_selectedRoute = new RouteNumber();
			m_selectedRoute.setRouteNumber(sRoute);
			close(m_selectedRoute);		
		}
		else
		{
			close(null);
		}
	}

	// Creates an appropriate event for the result of the current route selection process.
	private void postProcessRouteSelection(RouteNumber selected)
	{
		if (selected != null)
		{
			RouteNumber value = selected;
			if (StrUtils.hasContent(value.getRouteNumber()))
			{
				EventUtils.createRouteNumberEvent(m_mevLog, value.getRouteNumber(), value.getId());
			}
		}
	}

	private void showManifestInputScreen()
	{
		TextInputConfig textConfig = new TextInputConfig();

		textConfig.setTitle(getString(R.string.shipping_info_option_enter_manifest_no_title));
		textConfig.setPrompt(getString(R.string.shipping_info_option_enter_manifest_no_prompt));
		textConfig.setDefault(null);
		textConfig.setSelectCaption(getString(R.string.btn_ok));
		textConfig.setCancelCaption(getString(R.string.btn_cancel));
		textConfig.setAllowCharacters(true);
		textConfig.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);

		buildTextInputScreen(textConfig, REQUEST_MANIFEST_INPUT);
	}

	private void showRouteNumberInputScreen()
	{
		ModHOS hosConfig = Config.getInstance().HOS;

		// Check if User should search the route number by partial input
		if (hosConfig.isRouteInventory())
		{
			inputPartOfRouteNumber();
		}
		else
		{
			TextInputConfig textConfig = new TextInputConfig();

			textConfig.setTitle(getString(R.string.shipping_info_option_enter_route_number_title));
			textConfig.setPrompt(getString(R.string.shipping_info_option_enter_route_number_prompt));
			textConfig.setDefault(null);
			textConfig.setSelectCaption(getString(R.string.btn_ok));
			textConfig.setCancelCaption(getString(R.string.btn_cancel));
			textConfig.setAllowCharacters(true);
			textConfig.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);

			buildTextInputScreen(textConfig, REQUEST_ROUTE_NUMBER_INPUT);
		}
	}

	// Presents a screen which allows the user to input route # or some part of route # for partial search
	private void inputPartOfRouteNumber()
	{
		String defaultValue = StrUtils.notNullStr(m_input);

		TextInputConfig textConfig = new TextInputConfig();

		textConfig.setTitle(getString(R.string.shipping_info_option_enter_route_number_selection_title));
		textConfig.setPrompt(getString(R.string.shipping_info_option_enter_route_number_prompt));
		textConfig.setHint(getString(R.string.shipping_info_option_enter_route_number_selection_hint));
		textConfig.setDefault(defaultValue);
		textConfig.setSelectCaption(getString(R.string.btn_ok));
		textConfig.setCancelCaption(getString(R.string.btn_cancel));
		textConfig.setAllowCharacters(true);
		textConfig.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);

		buildTextInputScreen(textConfig, REQUEST_ROUTE_NUMBER_PARTIAL_INPUT);
	}

	private void validateRouteNumber()
	{
		// When a route was already picked, its number becomes the default; otherwise the default
		// is an empty string.
		String defaultValue = StrUtils.notNullStr(((m_selectedRoute != null) ? m_selectedRoute.getRouteNumber() : ""));

		TextInputConfig textConfig = new TextInputConfig();

		textConfig.setTitle(getString(R.string.shipping_info_option_enter_route_number_title));
		textConfig.setPrompt(getString(R.string.shipping_info_option_enter_route_number_confirm_prompt));
		textConfig.setHint(null);
		textConfig.setDefault(defaultValue);
		textConfig.setSelectCaption(getString(R.string.btn_ok));
		textConfig.setCancelCaption(getString(R.string.btn_back));
		textConfig.setAllowCharacters(true);
		textConfig.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);

		buildTextInputScreen(textConfig, REQUEST_ROUTE_NUMBER_VALIDATION);
	}

	/**
	 * Presents the list of all the available route numbers
	 * 
	 * @param list
	 *            Route numbers
	 */
	private void showRouteNumbersList(RetrievedRouteNumbers list)
	{
		List<OptionListItem> options = new ArrayList<OptionListItem>();

		RouteNumber rn;
		for (Enumeration<RouteNumber> en = list.elements(); en.hasMoreElements();)
		{
			rn = en.nextElement();
			if (rn != null && StrUtils.hasContent(rn.getRouteNumber()))
			{
				// Each item stores the RouteNumber's toString() as its data. The list result
				// parser expects that data to be "routeNumber,id".
				options.add(new OptionListItem(0, rn.getRouteNumber(), rn.toString()));
			}
		}

		OptionListConfig listConfig = new OptionListConfig(getString(R.string.shipping_info_option_enter_route_number_list_title), options);
		listConfig.setButtonMode(2);
		listConfig.setAdditionalButtonCaption(getString(R.string.shipping_info_option_free_input));
		listConfig.setButtonCaption(getString(R.string.shipping_info_option_try_again));

		showListScreen(listConfig, REQUEST_ROUTE_NUMBER_LIST);
	}

	// Displays not found by partial search message as well as a FreeInput or Retry options.
	private void askTryAgainOrInput()
	{
		List<OptionListItem> options = new ArrayList<OptionListItem>();
		// The single row only shows the message and cannot be clicked. The RETRY and free input
		// choices come from the two buttons, and onActivityResult maps those results.
		options.add(new OptionListItem(LISTID_RETRY, String.format(getString(R.string.shipping_info_option_enter_route_number_no_match_msg), m_input)));

		OptionListConfig listConfig = new OptionListConfig(getString(R.string.msg_warn_txt), options);
		listConfig.setButtonMode(2);
		listConfig.setAdditionalButtonCaption(getString(R.string.shipping_info_option_free_input));
		listConfig.setButtonCaption(getString(R.string.shipping_info_option_try_again));
		listConfig.setClickable(false);
		listConfig.setShowDivider(false);

		showListScreen(listConfig, REQUEST_ROUTE_NUMBER_LIST);
	}

	private void freeInput()
	{
		String defaultValue = StrUtils.notNullStr(((m_selectedRoute != null) ? m_selectedRoute.getRouteNumber() : ""));

		TextInputConfig textConfig = new TextInputConfig();

		textConfig.setTitle(getString(R.string.shipping_info_option_enter_route_number_free_input));
		textConfig.setPrompt(getString(R.string.shipping_info_option_enter_route_number_prompt));
		textConfig.setDefault(defaultValue);
		textConfig.setSelectCaption(getString(R.string.btn_ok));
		textConfig.setCancelCaption(getString(R.string.btn_cancel));
		textConfig.setAllowCharacters(true);
		textConfig.setMaxLength(MAX_LENGTH_INPUT_ROUTE_NUMBER);

		buildTextInputScreen(textConfig, REQUEST_ROUTE_NUMBER_FREE_INPUT);
	}

	/**
	 * Every path that ends the flow comes here. A non-null route with a number creates a route
	 * number event before finishing. The parent always gets RESULT_OK, even on cancel, so it
	 * cannot tell whether a value was set.
	 */
	private void close(RouteNumber result)
	{

		postProcessRouteSelection(result);

		// Send OK result code to the parent activity
		setResult(RESULT_OK);

		finish();
	}
}

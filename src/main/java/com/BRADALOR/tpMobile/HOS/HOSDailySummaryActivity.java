/*
 * Shows a read-only summary for the day whose date arrives as a long intent extra. It is a list of
 * label rows with one tappable distance row that opens a kilometre/mile chooser. onCreate reads
 * the date, loadDailySummaryData recomputes m_summ through calculateSummary and rebuilds
 * m_listData, and setDailySummaryData binds the adapter and click handler. Choosing a unit stores
 * it in TPMGlobals and reloads the rows. The reload reuses the existing adapter via
 * notifyDataSetChanged.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DaySummary;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GeoUtils;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.List;

public class HOSDailySummaryActivity extends BaseTPMobileActivity
{	
	/**
	 * Intent extra key holding the summary date as a long, which is passed to DTDateTime; a
	 * missing extra yields 0.
	 */
	public static final String PARAM_DATA_SUMMARY_DATE = "com.BRADALOR.tpMobile.HOS.HOSDailySummaryActivity";
	
	/**
	 * Joins label and value in the distance row and marks where appendItem starts the span.
	 */
	private static final String DIVIDER = ": ";

	/**
	 * These ids double as list positions, because KM is added first and MI second;
	 * showDistanceDialog passes them to setItemChecked as positions.
	 */
	private static final int UNIT_OPT_KM = 0;
	private static final int UNIT_OPT_MI = 1;

	/**
	 * Only OPT_SELECTOR rows react to taps, opening the unit dialog.
	 */
	private static final int OPT_LABEL = 0;
	private static final int OPT_SELECTOR = 1;
	
	private ListView m_listView;
	private OptionListAdapter m_listItemAdapter;
	private long m_summaryDateValue;
	private List<OptionListItem> m_listData;

	private EventsLog m_mevLog = null;
	private DTDateTime m_summaryDate = null;
	/**
	 * Reused across reloads; each calculateSummary call refills it for m_summaryDate.
	 */
	private DaySummary m_summ = new DaySummary();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list_layout);        
        
        ((TextView)findViewById(R.id.list_title)).setText(R.string.daily_summary);
                        
		m_listView = (ListView) findViewById(R.id.list);
		if(Build.VERSION.SDK_INT >= 9)
		{
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}
		m_listData = new ArrayList<OptionListItem>();
        m_mevLog = TPMGlobals.getEventsLog();	
        
	    // Missing extra falls back to 0.
	    m_summaryDateValue = getIntent().getLongExtra(PARAM_DATA_SUMMARY_DATE, 0);
        m_summaryDate = new DTDateTime(m_summaryDateValue);

        loadDailySummaryData();
        setDailySummaryData();
	}
	
	private void setDailySummaryData()
	{			  
		m_listItemAdapter = new OptionListAdapter(this, m_listData);
		m_listView.setAdapter(m_listItemAdapter);
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(m_listData.get(position).getItemId() == OPT_SELECTOR)
					showDistanceDialog();
			}
		});
	}

	private void loadDailySummaryData()
	{
		// Clears before refilling because a reload after a unit change reuses the same list the
		// adapter holds.
		m_listData.clear();
		calculateSummary();
		// If any getter throws, the remaining rows are skipped; rows already appended stay, and
		// the error is logged.
		try
		{
			appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_date, m_summ.getSummaryDate().toString("yyyy-MM-dd")));
			appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_driver, DriverSessionState.getInstance().getDriverName()));
			appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_company, DriverSessionState.getInstance().getCompanyDetails().getName()));
			appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_manifest,m_summ.getManifest()));
			String routeNo = m_summ.getRouteNumber();
			// The route row appears only when a route number has content.
			if (StrUtils.hasContent(routeNo)) 
				appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_route_no,routeNo));
			appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_tractors, m_summ.getTractorNames()));
			appendItem(OPT_LABEL, getString(R.string.hos_daily_summary_trailers, m_summ.getTrailerNames()));

			int dist = m_summ.getDistance();
			String text = getString(R.string.summary_distance_today)+DIVIDER;
			// A negative distance shows the "none" string instead of a number.
			text += (dist >= 0) ?formatDistance(dist): getString(R.string.hos_violations_value_none);
			appendItem(OPT_SELECTOR, text);
		}
		catch(Exception ex)
		{	SysLog.add(ex, "showSummary");
		}		
		
		// The adapter is null on the first load, since onCreate loads before setDailySummaryData
		// creates it.
		if(m_listItemAdapter != null)
			m_listItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The span runs from just after the first DIVIDER to the end of the line. For example,
	 * "Distance: 120 mi" has DIVIDER at index 8, so the span covers 10 to 16. If DIVIDER is
	 * absent, indexOf gives -1 and the span starts at 1.
	 */
	private void appendItem(int id, String line)
	{
		if(line == null) return;
		
		OptionListItem item = new OptionListItem(id, line);
		item.setSpannable(true);
		int spindex = line.indexOf(DIVIDER);
		item.setSpanStart(spindex+DIVIDER.length());
		item.setSpanEnd(line.length());
		m_listData.add(item);
	}
	
	private String formatDistance(int value)
	{
		// The value is treated as miles and converted only when the unit is km. Adding 0.5 before
		// truncating rounds half up, so 12.5 becomes 13 and 12.4 becomes 12.
		double d = (double)value;
		if(TPMGlobals.isLenUnitKm())
			d = GeoUtils.milesToKm(value);
		return ((int)(d + 0.5)) + " " + TPMGlobals.getLenUnitSymbol();
	}

	private void calculateSummary()
	{
		try
		{
			// Without AVL data, a final odometer of 0 is passed to calculate.
			AVLData avl = TPMGlobals.getLastAVLData();
			int finalOdometer = (avl != null)? (int)avl.getOdometer(): 0;
				// Calculate day summary
			m_summ.calculate(m_mevLog, m_summaryDate, finalOdometer);
		}
		catch(Exception ex)
		{
		   	// On failure m_summ keeps whatever values it already held, and loading continues.
		   	SysLog.add(ex, "calculateSummary");
		}
	}
	
	private void showDistanceDialog()
	{
		LayoutInflater layout_inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layout_inflater.inflate(R.layout.common_radio_list, null);
			// Create list of options
		final List<OptionListItem> unitList = new ArrayList<OptionListItem>();
		unitList.add(new OptionListItem(UNIT_OPT_KM,getString(R.string.hos_daily_summary_distance_unit_km)));
		unitList.add(new OptionListItem(UNIT_OPT_MI,getString(R.string.hos_daily_summary_distance_unit_mi)));

			// Set the values list
		final ListView unitListView = (ListView)layout.findViewById(R.id.common_radio_list);
		if(Build.VERSION.SDK_INT >= 9)
		{
			unitListView.setOverscrollHeader(null);
			unitListView.setOverscrollFooter(null);
		}
		OptionListAdapter listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, unitList);
		unitListView.setAdapter(listItemAdapter);
		unitListView.setItemsCanFocus(false);
		unitListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Pre-checks the current unit, relying on the UNIT_OPT ids matching list positions.
		if(TPMGlobals.isLenUnitKm())
			unitListView.setItemChecked(UNIT_OPT_KM, true);
		else
			unitListView.setItemChecked(UNIT_OPT_MI, true);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.summary_distance_unit);
		builder.setView(layout);
		
		builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// Reads the checked row when OK is pressed; AlertDialog dismisses itself after the
				// button callback.
				acceptSelected(unitListView, unitList);
			}
		});		
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		dialog.show();	
	}
	
	private void acceptSelected(ListView unitListView, List<OptionListItem> unitList)
	{
		int pos = unitListView.getCheckedItemPosition();
		if(pos != AdapterView.INVALID_POSITION)
			TPMGlobals.setLenUnitKm(unitList.get(pos).getItemId() == UNIT_OPT_KM);
		// Reloads even when nothing is checked, so the distance row always reflects the stored
		// unit.
		loadDailySummaryData();
	}
}

/*
 * Shows a menu of log-view options and hands the chosen option id back to the calling activity as
 * an extra in the result intent. The rows are built in loadViewItemData before setViewItemData
 * wraps them in an adapter and attaches the click listener. The last row shows the current
 * distance unit. Tapping it opens a km/mi single-choice dialog instead of finishing; confirming
 * writes the unit through TPMGlobals and rebuilds the rows in place, so the activity stays open.
 */
package com.BRADALOR.tpMobile.HOS.View;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.List;

public class HOSViewItemActivity extends BaseTPMobileActivity {
	
	/**
	 * Ids stored in each row and returned to the caller; OPTION_NONE marks the "-" separator rows.
	 */
	public final static int OPTION_NONE 	= -1;
	public final static int OPTION_SUMMARY 	= 0;
	public final static int OPTION_ZOOM_ALL	= 1;
	public final static int OPTION_ZOOM_6	= 2;
	public final static int OPTION_ZOOM_8	= 3;
	public final static int OPTION_ZOOM_12	= 4;
	public final static int OPTION_DAY_PREV	= 5;
	public final static int OPTION_DAY_NEXT	= 6;
	public final static int OPTION_HOUR_PREV= 7;
	public final static int OPTION_HOUR_NEXT= 8;
	public final static int OPTION_DISTANCE_TODAY = 9;
		
	/**
	 * Key under which the chosen option id is put in the result intent.
	 */
	public final static String VIEW_ITEM_CODE = "com.BRADALOR.tpMobile.HOS.View.HOSViewItemActivity";
	
	private ListView			m_optionsListView;
	private OptionListAdapter	m_listItemAdapter;
	private List<OptionListItem>m_optionsList;

	/**
	 * Ids for the unit dialog rows; they also equal the rows' positions (0 and 1), which
	 * showDistanceDialog relies on when it pre-checks a row.
	 */
	private final static int UNIT_OPT_KM = 0;
	private final static int UNIT_OPT_MI = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_list_layout);
		
		((TextView) this.findViewById(R.id.list_title))
			.setText(R.string.menu_log_options );

		m_optionsListView = (ListView)findViewById(R.id.list);

		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ) {
			m_optionsListView.setOverscrollHeader(null);
			m_optionsListView.setOverscrollFooter(null);
		}

		m_optionsList 		= new ArrayList<OptionListItem>();
		
		// The rows must exist before setViewItemData builds the adapter over the same list object.
		loadViewItemData();

		setViewItemData();

		View v = this.findViewById(R.id.gradient_overlay);
		if ( v != null )
			v.getBackground().setDither(true);

	}
	
	
	/**
	 * Clearing first lets this run again after a unit change without duplicating rows; the row
	 * order here is the order the user sees.
	 */
	private void loadViewItemData() {
		
		m_optionsList.clear();
		
		m_optionsList.add(new OptionListItem(OPTION_SUMMARY, 	getString(R.string.hos_view_options_day_summary)));
		m_optionsList.add(new OptionListItem(OPTION_NONE, 		"-" ));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_ALL, 	getString(R.string.hos_view_options_show_the_whole_day)));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_6,  	getString(R.string.hos_view_options_show_hours, 6 )));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_8, 	getString(R.string.hos_view_options_show_hours, 8 )));
		m_optionsList.add(new OptionListItem(OPTION_ZOOM_12, 	getString(R.string.hos_view_options_show_hours, 12 )));
		m_optionsList.add(new OptionListItem(OPTION_NONE, 		"-" ));
		m_optionsList.add(new OptionListItem(OPTION_DAY_PREV, 	getString(R.string.hos_view_options_previous_day) ));
		m_optionsList.add(new OptionListItem(OPTION_DAY_NEXT, 	getString(R.string.hos_view_options_next_day) ));
		m_optionsList.add(new OptionListItem(OPTION_HOUR_PREV, 	getString(R.string.hos_view_options_previous_hour) ));
		m_optionsList.add(new OptionListItem(OPTION_HOUR_NEXT,	getString(R.string.hos_view_options_next_hour) ));
		m_optionsList.add(new OptionListItem(OPTION_NONE, 		"-" ));
		
		// The label and unit symbol are joined so that only the symbol is spanned; with a
		// 13-character label and "km", the span runs from 15 to 17.
		String one = getString(R.string.summary_distance_unit);
		String divider = ": ";
		String str = one + divider + TPMGlobals.getLenUnitSymbol();
		OptionListItem oli = new OptionListItem(OPTION_DISTANCE_TODAY, str);
		oli.setSpannable(true);
		oli.setSpanStart	(one.length() + divider.length());
		oli.setSpanEnd		(str.length());
		m_optionsList.add(oli);
		
		// On the first call from onCreate the adapter does not exist yet; after acceptSelected it
		// does and must be told the rows changed.
		if ( m_listItemAdapter != null )
			m_listItemAdapter.notifyDataSetChanged();
		
	}
	
	
	private void setViewItemData() {
		
		m_listItemAdapter = new OptionListAdapter(this, m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		
		m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, int pos, long arg3) {
				// The position indexes m_optionsList directly because the adapter wraps that same
				// list and no header views are added here.
				int itemID = m_optionsList.get(pos).getItemId();
				executeByItem(itemID);
			}
		});
		
	}
	
	
	private void executeByItem(int item) {
		
		if ( item == OPTION_DISTANCE_TODAY ) {
			
			showDistanceDialog();	// unit is changed here instead of returning a result
			
		} else {
	
			// Every other id, including OPTION_NONE from a separator row, finishes with RESULT_OK
			// and the id in the extra.
			Intent ResultIntent = new Intent();
			ResultIntent.putExtra(VIEW_ITEM_CODE, item);
			setResult(RESULT_OK,ResultIntent);
			finish();
		
		}
		
	}
	
	
	private void showDistanceDialog() {
		
		LayoutInflater li = 
				(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		@SuppressLint("InflateParams")
		View radioBtnView = li.inflate(R.layout.common_radio_list, null);
		final ListView lv = (ListView)radioBtnView.findViewById(R.id.common_radio_list);
		
		List<OptionListItem> optionsList = new ArrayList<OptionListItem>();
		optionsList.add(new OptionListItem(UNIT_OPT_KM, getString(R.string.hos_daily_summary_distance_unit_km)));
		optionsList.add(new OptionListItem(UNIT_OPT_MI, getString(R.string.hos_daily_summary_distance_unit_mi)));
		final List<OptionListItem> fol = optionsList;
		final OptionListAdapter fAdapter 
			= new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, fol);
		
		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ) {
			lv.setOverscrollHeader(null);
			lv.setOverscrollFooter(null);
		}

		lv.setAdapter(fAdapter);
		lv.setItemsCanFocus(false);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// setItemChecked takes a position, so passing the ids works only while each id equals its
		// row's position.
		if ( TPMGlobals.isLenUnitKm() )
			lv.setItemChecked(UNIT_OPT_KM, true);
		else
			lv.setItemChecked(UNIT_OPT_MI, true);
			
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.summary_distance_unit);
		builder.setView(radioBtnView);
		
		builder.setPositiveButton(R.string.btn_ok, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					acceptSelected(lv, fol);
				}
		});
		builder.setNegativeButton(R.string.btn_cancel, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
		});
		Dialog d = builder.create();
		d.show();
		
	}
	
	
	private void acceptSelected(ListView lv, List<OptionListItem> fol) {
		
		// Returns INVALID_POSITION when no row is checked; the stored unit is then left unchanged.
		int pos = lv.getCheckedItemPosition();
		
		if ( pos != ListView.INVALID_POSITION ) {
			TPMGlobals.setLenUnitKm(fol.get(pos).getItemId()==UNIT_OPT_KM);
		}
		
		// Rebuilds the rows so the distance row shows the new unit symbol; this runs on every OK,
		// even when the unit did not change.
		loadViewItemData();
		
	}
	
}

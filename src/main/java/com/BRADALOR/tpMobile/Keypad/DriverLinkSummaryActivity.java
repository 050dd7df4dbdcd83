/*
 * Shows a read-only list summarizing the keypad login: driver name, locked vehicle, inspection
 * status and manifest number. Defect data arrives as a Parcelable intent extra and shapes the
 * inspection line. Each line is added as a spannable row whose span covers the text after the
 * first ": ", and no click listener is set.
 */
package com.BRADALOR.tpMobile.Keypad;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.MEvManifest;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Keypad.KeypadState;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.List;

public class DriverLinkSummaryActivity extends BaseTPMobileActivity {
	
	public static final String DIVIDER = ": ";
	/**
	 * Intent extra key for the Defects object; it may be absent.
	 */
	public static final String KEYPAD_SUMMARY_DEFECTS = "com.BRADALOR.tpMobile.Keypad.summary";
	
	private ListView					m_listView;

	private OptionListAdapter			m_listItemAdapter;
	private List<OptionListItem> 		m_listData;
	private Defects						m_keypadDefects = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.common_list_layout);
		
		((TextView) this.findViewById(R.id.list_title))
			.setText(R.string.keypad_summary );

		m_listView = (ListView)findViewById(R.id.list);

		if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD ) {
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}

		m_listData	= new ArrayList<OptionListItem>();

		View v = this.findViewById(R.id.gradient_overlay);
		if ( v != null )
			v.getBackground().setDither(true);

		// Null when the caller did not supply the extra, and loadDailySummaryData handles that
		// case.
		m_keypadDefects = (Defects)getIntent().getParcelableExtra(KEYPAD_SUMMARY_DEFECTS);
		
		loadDailySummaryData();
		setDailySummaryData();
		
	}
	
	
	private void loadDailySummaryData() {
		
		appendItem(getString(R.string.driverlink_summary_driver, 
							 KeypadState.getInstance().getDriverName()) );
		
		appendItem(getString(R.string.driverlink_summary_vehicle, TPMGlobals.getLockedTractorLabel(true)));
		
		String inspText;
		// The inspection text has four outcomes: not pre-inspected, inspected with no defect data,
		// inspected with zero defects (satisfactory), or inspected with a defect count.
		if ( Vehicles.getInstance().isPreInspectionDone() ) {
			if ( m_keypadDefects != null ) {
				int defects = m_keypadDefects.getCount(); 
				if ( defects > 0 ) {
					inspText = getString(R.string.driverlink_summary_defects, defects);
				} else {
					inspText = getString(R.string.inspection_hos_certify_satisfactory);
				}
			} else {
				inspText = getString(R.string.driverlink_summary_inspected);
			}	
		} else {
			inspText = getString(R.string.driverlink_summary_not_inspected);
		}
		appendItem(getString(R.string.driverlink_summary_inspection, inspText));
		
		// The manifest row's label comes from the configured manifest type rather than a string
		// resource, so it is joined with DIVIDER here.
		String manifestLabel = MEvManifest.getLabel(Config.getInstance().Keypad.getManifestType());
		String manifestText = KeypadState.getInstance().getManifestNumber();
		appendItem(manifestLabel + DIVIDER + manifestText);
		
	}

	private void appendItem(String line) {
		if ( line != null ) {
			// Rows get id 0 because this list only displays values and nothing reads the ids.
			OptionListItem oli = new OptionListItem(0,line);
			oli.setSpannable(true);
			// The span starts just after the first ": ", so "Vehicle: 42" spans 9 to 11. If the
			// divider is missing, indexOf returns -1 and the span starts at 1.
			oli.setSpanStart(line.indexOf(DIVIDER) + DIVIDER.length());
			oli.setSpanEnd	(line.length());
			m_listData.add(oli);
		}	
	}
	
	private void setDailySummaryData() {
		
		m_listItemAdapter = new OptionListAdapter(this, m_listData);
		m_listView.setAdapter(m_listItemAdapter);
		
	}
	

}

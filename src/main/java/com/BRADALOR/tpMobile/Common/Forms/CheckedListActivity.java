/*
 * Shows the items of an OptionListConfig received in the intent as a checkable list and, on
 * accept, returns that same config with the items' checked flags as the user left them. The
 * adapter and the config hold the same item objects, so onItemClick flips flags directly on the
 * data that is sent back. onResume redraws the check marks from those flags each time, and the
 * button mode in the config decides which of the two buttons appear.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.List;

// runtime checked list
public class CheckedListActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {
	/**
	 * The same extra key carries the config in and back out.
	 */
	public static final String KEY_LIST_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config";
	
	private OptionListConfig m_config;
	private List<OptionListItem> m_list;
	private ListView m_listView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_checked_list_layout);
		
		initialize();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setDefaultChecked();
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Flips the item's own flag; in multiple-choice mode the ListView toggles its check mark
		// by itself, so both stay in step.
		m_list.get(position).setChecked(!m_list.get(position).isChecked());
	}
	
	private void initialize() {
		// List item binding
		TextView title = (TextView) findViewById(R.id.list_title);
		m_listView = (ListView) findViewById(R.id.list);
		// Removes overscroll header and footer drawables on API 9 and above, where these setters
		// exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}
		Button btnAccept = (Button) findViewById(R.id.btn_accept);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel);
		
		View gradientOverView = findViewById(R.id.gradient_overlay);
		if (gradientOverView != null) {
			gradientOverView.getBackground().setDither(true);
		}
		
		// List configuration setting
		m_config = (OptionListConfig) getIntent().getParcelableExtra(KEY_LIST_CONFIG);
		// With no config, no list data, text or button listeners are set.
		if (m_config != null) {
			m_list = m_config.getListItems();
			
			// Title
			title.setText(m_config.getListTitle());
			
			// List Items
			if (m_config.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
				m_listView.setAdapter(new ArrayAdapter<OptionListItem>(this, 
						R.layout.multiple_choices_list_item, 
						android.R.id.text1, 
						m_list));
				m_listView.setItemsCanFocus(false);
				m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				
				// Define 'item checked or uncheck' listener.
				m_listView.setOnItemClickListener(this);
			}
			
			// Button
			btnAccept.setText(m_config.getButtonCaption());
			btnCancel.setText(m_config.getAdditionalButtonCaption());
			
			// Mode 1 keeps only the accept button, mode 2 keeps both, and any other value hides
			// both.
			switch(m_config.getButtonMode()) {
				case 1:
					// Hide cancel button
					btnCancel.setVisibility(View.GONE);
					break;
				case 2:
					// Show all of the buttons
					break;
				default:
					// Hide buttons
					btnAccept.setVisibility(View.GONE);
					btnCancel.setVisibility(View.GONE);
					break;
			}
			
			// Button listener
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Returns the same config, whose items were changed in place by onItemClick.
					intent.putExtra(KEY_LIST_CONFIG, m_config);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}
	}
	
	private void setDefaultChecked() {
		// Clears first, so check marks left over from before the pause cannot survive when an
		// item's flag is now false.
		m_listView.clearChoices();
		for (int i = 0; i < m_list.size(); ++i) {
			OptionListItem item = m_list.get(i);
			
			if (item != null && item.isChecked()) {
				m_listView.setItemChecked(i, true);
			}
		}
	}
}

/*
 * Lets the user pick one entry from a string array passed in the starting Intent under KEY_ITEMS,
 * and returns it as RESULT_OK with the item's id and label. Entries may be plain text, which gets
 * id 0, or "id|text". Once any entry carries an id, only items with an id above 0 can be chosen.
 */
package com.BRADALOR.BTStudio.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.BRADALOR.Lib.StrUtils;

public class SelectionListActivity extends ListBaseActivity {

	public static final String KEY_ITEMS                = "items.to.select";
	public static final String KEY_SELECTED_ITEM_ID     = "selected.item.id";
	public static final String KEY_SELECTED_ITEM_TEXT   = "selected.item.text";

	/**
	 * Set during addItems, before any click can read it.
	 */
	private Boolean m_hasIDs = false;
	
	@Override
	protected void initialize() {
		super.initialize();
		
		m_mainButton.setVisibility(View.GONE);
		m_scndButton.setVisibility(View.GONE);
		
		
		m_titleTextView.setText("Please select");
		// Items go into the vector the adapter already wraps, so the list shows them.
		addItems();
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MenuListItem item = m_itemList.get(position);

				// With ids present, id-0 rows (plain entries, unparsable ids, the error
				// placeholder) ignore taps; without ids every row, including the placeholder, is
				// selectable.
				if (item != null && (item.getId() > 0 || !m_hasIDs) ) {
					selectItem(item);
				}
			}
		});
	}
	
	private void addItems() {
		removeAllItems();
		
		Bundle extras = getIntent().getExtras();

	    if (extras != null && extras.containsKey(KEY_ITEMS)) {
	        String[] list = extras.getStringArray(KEY_ITEMS);
	        
	        for (String item : list) {
	        	if (item.contains("|")) {
	        		// The pipe is escaped because split takes a regex, e.g. "5|Red" gives id 5 and
	        		// label "Red", fields after the second are ignored, and "5|" yields a single
	        		// token and is dropped.
	        		String[] tokens = item.split("\\|");
	        		
	        		if (tokens.length > 1) {
	        			int id = StrUtils.toInt(tokens[0], 0);
	        			String text = tokens[1];
	            	
	            		m_itemList.add(new MenuListItem(id, text));
	            		m_hasIDs = true;
	        		}
	        	}
	        	else {
	        		m_itemList.add(new MenuListItem(0, item));
	        	}
	        }
	    }
	    
	    if (m_itemList.size() == 0) {
	    	// Guarantees at least one row so the screen is never blank.
	    	m_itemList.add(new MenuListItem(0, "Error - no list items"));
	    }
	}
	
	private void selectItem(MenuListItem item) {
		Intent data = new Intent();
		
		data.putExtra(KEY_SELECTED_ITEM_ID, item.getId());
		data.putExtra(KEY_SELECTED_ITEM_TEXT, item.getLabel());
		
        setResult(RESULT_OK, data);
        // finish returns control to the caller with the result just set.
        finish();
	}
}

/*
 * Hosts a titled list with two buttons whose rows show one-line labels that expand to full wrapped
 * text when tapped. initialize runs from onCreate once the layout is set. It looks up the views,
 * wraps m_itemList in a CollapsibleListAdapter and installs a click listener that toggles the
 * tapped row, then reports the item to m_onItemSelected when one is set. The append and clear
 * methods only edit m_itemList, which the activity and adapter share, so callers must call
 * refreshListView afterwards to show the change; updateLastItemLabel refreshes by itself.
 */
package com.BRADALOR.BTStudio.Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.List;
import java.util.Vector;

public class CollapsibleListBaseActivity extends Activity {

	protected Button m_mainButton;
	protected Button m_scndButton;
	
	protected TextView m_titleTextView;
	protected ListView m_listView;
	protected Vector<MenuListItem> m_itemList;
	protected CollapsibleListAdapter m_adapter;
    
    /**
     * Optional callback; while it is null, taps only expand or collapse rows.
     */
    protected iFeedbackSink m_onItemSelected = null;
    
    protected static final int IT_LABEL = 0;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.common_list_with_buttons_layout);
		initialize();
    }

	protected void initialize() {
		// Created before the adapter below so that both hold the same vector, and every later edit
		// to it is what the adapter displays.
		m_itemList = new Vector<MenuListItem>();
		
		m_titleTextView = (TextView)findViewById(R.id.msg_title);
		m_listView = (ListView)findViewById(R.id.msg_list);
		
		m_mainButton = (Button)findViewById(R.id.msg_btn);
		m_scndButton = (Button)findViewById(R.id.msg_additional_btn);
		
		// disable the overscroll effect for Android 2.3+
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);			
		}

		
		m_mainButton.setText("Start");
		m_scndButton.setText("");
		m_titleTextView.setText("Your title here");		
		
		m_adapter = new CollapsibleListAdapter(this, R.layout.collapsible_list_item, m_itemList);
		m_listView.setAdapter(m_adapter);
		
		final View ov = findViewById(R.id.gradient_overlay);
		if (ov != null) {
			// Only the overlay view's absence is checked; when present it is assumed to have a
			// background drawable.
			ov.getBackground().setDither(true);
		}
		
		m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CollapsibleListAdapter adapter = (CollapsibleListAdapter)m_listView.getAdapter();
				// Toggling runs before the callback, so the item passed on already carries its new
				// expanded state.
				adapter.toggleExpandedState(view, position);
				if (m_onItemSelected != null) {
					Object obj = m_itemList.get(position);
					if (obj != null) {
						MenuListItem mli = (MenuListItem)obj;
						m_onItemSelected.onFeedback(6, mli.getLabel(), true, mli);
					}
				}
			}
		});
	}
	
	public void refreshListView() {
		m_adapter.notifyDataSetChanged();
	}
	
	public void appendItem(int nId, String text) {
		if (!TextUtils.isEmpty(text)) {
			m_itemList.add(new MenuListItem(nId, text));
		}
	}
	
	public void appendItem(int nId, String text, Object itemData) {
		if (!TextUtils.isEmpty(text)) {
			MenuListItem mli = new MenuListItem(nId, text);
			mli.setData(itemData);
			
			m_itemList.add(mli);
		}
	}
	
	public void addTextLine(String line) {
		if (!TextUtils.isEmpty(line)) {
			m_itemList.add(new MenuListItem(IT_LABEL, line));
		}
	}

	/**
	 * Does nothing on an empty list; unlike the append methods it calls refreshListView itself, so
	 * a progress line can be rewritten in place.
	 */
	public void updateLastItemLabel(String newText) {
		if (!m_itemList.isEmpty() && m_itemList.lastElement() != null) {
			MenuListItem item = m_itemList.lastElement();
			item.setLabel(newText);
			refreshListView();
		}
	}
	
	/**
	 * Does not notify the adapter; call refreshListView after refilling.
	 */
	public void removeAllItems() {
		m_itemList.clear();
	}
	
	/**
	 * Inner class so it can reach the activity's getResources for the font-size and row-height
	 * dimensions.
	 */
	public class CollapsibleListAdapter extends BaseAdapter {
		private Context m_context;
		private List<MenuListItem> m_itemList;
		private LayoutInflater m_inflater;
		private int m_resource;
		
		public CollapsibleListAdapter(Context context, int resourceId, List<MenuListItem> itemList) {
			m_context = context;
			m_itemList = itemList;
			m_resource = resourceId;
			
			m_inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_itemList.size();
		}

		@Override
		public MenuListItem getItem(int position) {
			return m_itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so they shift when earlier items are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Recycled rows are reused as they are; every property that differs between the two
			// states is set again below so a row never keeps the previous item's look.
			if (convertView == null) {
				view = m_inflater.inflate(m_resource, parent, false);
			}
			else {
				view = convertView;
			}
			
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			MenuListItem mli = m_itemList.get(position);		

			String text = mli.getLabel();
			if (mli.isExpanded()) {
				// expanded
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.EXPANDED_FONT_SIZE));
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				tv.setSingleLine(false);
			}
			else {
				// collapsed
				final float scale = getResources().getDisplayMetrics().density;
				// Scales the dimension by screen density and adds 0.5 so the cast rounds to
				// nearest, e.g. 40 at density 1.5 gives 60.5, truncated to 60 px.
				int height = (int) (getResources().getDimension(R.dimen.COLLAPSIBLE_ITEM_HEIGHT) * scale + 0.5f); //dp->px
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getDimension(R.dimen.COLLAPSED_FONT_SIZE));
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
				tv.setSingleLine(true);
				
				float textWidth = tv.getPaint().measureText(text);
				int  fieldWidth = parent.getWidth();
				
				// the text does not fit fully, so show an indication that it can be expanded
				if ((int)textWidth >= (int)(fieldWidth)) {
					text = "(+) " + text;
				}
			}

			tv.setText(text);
			
			return view;
		}
		
		/**
		 * Collapsing always happens; expanding happens only when the label, measured with the
		 * row's current paint, is at least as wide as the tapped row, so short labels stay
		 * collapsed. notifyDataSetChanged makes the list call getView again, which applies the new
		 * layout.
		 */
		public void toggleExpandedState(View view, int position) {
			MenuListItem mli = m_itemList.get(position);
			
			if (mli.isExpanded()) {
				mli.setExpanded(false);
				notifyDataSetChanged(); 
			}
			else {
				String text = mli.getLabel();
				TextView tv = (TextView) view.findViewById(android.R.id.text1);
				
				float textWidth = tv.getPaint().measureText(text);
				float fieldWidth = (float)view.getWidth(); 
				
				// the text does not fit fully, so allow it to be expanded (otherwise - expanding has no reason)
				if ((int)textWidth >= (int)(fieldWidth)) {
					mli.setExpanded(true);
					notifyDataSetChanged(); 
				}
			}
		}
	}
}

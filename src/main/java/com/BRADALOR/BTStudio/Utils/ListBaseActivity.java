/*
 * Base activity for a titled list with two buttons whose rows show each MenuListItem's label.
 * initialize runs from onCreate once the layout is set; it looks up the views, sets placeholder
 * texts and wraps m_itemList in an ArrayAdapter. Subclasses override initialize, call super first
 * and then adjust the views or add a click listener. The append and clear methods only change
 * m_itemList, so callers follow them with refreshListView; updateLastItemLabel refreshes by
 * itself.
 */
package com.BRADALOR.BTStudio.Utils;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.BTStudio.R;

import java.util.Vector;

public class ListBaseActivity extends Activity {

	protected Button m_mainButton;
	protected Button m_scndButton;
	
	protected TextView m_titleTextView;
	protected ListView m_listView;
	protected Vector<MenuListItem> m_itemList;
	protected ArrayAdapter<MenuListItem> m_adapter;

	protected static final int IT_LABEL = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.common_list_with_buttons_layout);
		initialize();
    }

	protected void initialize() {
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
		
		// ArrayAdapter fills text1 with each item's toString, which MenuListItem returns as its
		// label; it keeps a reference to m_itemList, so adding to the vector and then notifying is
		// enough.
		m_adapter = new ArrayAdapter<MenuListItem>(this, R.layout.common_list_item, android.R.id.text1, m_itemList);
		m_listView.setAdapter(m_adapter);
		
		final View ov = findViewById(R.id.gradient_overlay);
		if (ov != null) {
			// Dithering smooths banding in the gradient background; the overlay is optional in the
			// layout.
			ov.getBackground().setDither(true);
		}
	}
	
	public void refreshListView() {
		m_adapter.notifyDataSetChanged();
	}
	
	public void appendItem(int nId, String text) {
		// Empty or null text is skipped without notice, so the list can end up shorter than the
		// number of calls.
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

	public void updateLastItemLabel(String newText) {
		// No effect on an empty list.
		if (!m_itemList.isEmpty() && m_itemList.lastElement() != null) {
			MenuListItem item = m_itemList.lastElement();
			item.setLabel(newText);
			refreshListView();
		}
	}
	
	public void removeAllItems() {
		m_itemList.clear();
	}
}

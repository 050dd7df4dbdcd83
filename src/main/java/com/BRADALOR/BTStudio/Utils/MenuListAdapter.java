/*
 * Adapter that shows MenuListItem rows with the label in one text view and the extra text in
 * another, letting each item decide whether its row can be clicked.
 */
package com.BRADALOR.BTStudio.Utils;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class MenuListAdapter extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private int m_resource;
	private int m_text1Id;
	private int m_text2Id;
	private List<MenuListItem> m_list;
	
	public MenuListAdapter(Context context, int resource, int text1Id, int text2Id, List<MenuListItem> objects) {
		// Delegates with clickable set to true.
		this(context, resource, text1Id, text2Id, objects, true);
	}
	public MenuListAdapter(Context context, int resource, int text1Id, int text2Id, List<MenuListItem> objects, boolean clickable) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_resource = resource;
		m_text1Id = text1Id;
		m_text2Id = text2Id;
		
		m_list = objects;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, though getItem and getView still expect a list when they
		// are called.
		return (m_list == null ? 0 : m_list.size());
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so layout parameters on the row's root element are not
			// applied.
			convertView = m_inflater.inflate(m_resource, null);
		}
		
		TextView tv = (TextView)convertView.findViewById(m_text1Id);
		// Either text view id may be absent from the row layout; a missing one is skipped.
		if (tv != null) {
			tv.setText(m_list.get(position).getLabel());
			tv.setTextColor(Color.rgb(247, 146, 57));
		}
		
		tv = (TextView)convertView.findViewById(m_text2Id);
		if (tv != null) {
			tv.setText(m_list.get(position).getExtraText());
			tv.setTextColor(Color.LTGRAY);
		}
		
		return convertView;
	}
	
	@Override
    public boolean isEnabled(int position) {
		return m_list.get(position).isEnabled();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes ListView ask isEnabled for each row, so items set with
		// setEnabled(false) do not respond to clicks.
		return false;
	}
}

/*
 * Holds one list row: a numeric id, a label, extra text for the right side, checked, enabled and
 * expanded flags, and an arbitrary data object. The constructors chain to the three-argument one,
 * so new items start unchecked, enabled and collapsed, with no data and, unless given, an empty
 * extra text.
 */
package com.BRADALOR.BTStudio.Utils;

public class MenuListItem {
	private int 	m_id;
	private String 	m_label;
	private String  m_extraText = null; // right side of the item
	private boolean m_checked;
	private boolean m_enabled;
	private Object 	m_data;
	private boolean m_expanded;
	
	public MenuListItem(int id, String label) {
		this(id, label, "");
	}
	
	public MenuListItem(int id, String label, String extraText) {
		m_id = id;
		m_label = label;
		m_checked = false;
		m_enabled = true;
		m_extraText = extraText;
		m_data = null;
		
		m_expanded = false;
	}
	
	public MenuListItem(int id, String label, String extraText, boolean enabled) {
		this(id, label, extraText);
		m_enabled = enabled;
	}
	
	@Override
	public String toString() {
		// Returns the label because ArrayAdapter uses toString to draw rows.
		return m_label;
	}
	
	public int getId() {
		return m_id;
	}
	
	public void setLabel(String value) {
		m_label = value;
	}
	
	public String getLabel() {
		return m_label;
	}
	
	public String getExtraText() {
		return m_extraText;
	}
	
	public void setChecked(boolean value) {
		m_checked = value;
	}
	
	public boolean isChecked() {
		return m_checked;
	}
	
	public void setEnabled(boolean value) {
		m_enabled = value;
	}
	
	public boolean isEnabled() {
		return m_enabled;
	}
	
	public void setData(Object value) {
		m_data = value;
	}
	
	public Object getData() {
		return m_data;
	}
	
	/**
	 * Set by CollapsibleListAdapter when a tapped row's label is at least as wide as the row, and
	 * read by its getView to choose the layout.
	 */
	public void setExpanded(boolean value) {m_expanded = value;}
	public boolean isExpanded() {return m_expanded;}
	
}

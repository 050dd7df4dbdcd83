/*
 * Lists the inspection remarks logged since the most recent login as an expandable list. Each
 * group is an inspection-type label and each child is one detail line. onCreate calls
 * showInspections, which scans the events log backwards to collect inspections and then fills the
 * parallel m_parent and m_child lists that DetailBaseExpandableListAdapter reads by index. When
 * there are no inspections the list is hidden and an empty message shown, but the adapter is still
 * created over the empty lists.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HOSInspectSummaryActivity extends BaseTPMobileActivity
{
	/**
	 * Parallel lists: m_child.get(i) holds the detail lines for group m_parent.get(i). Their sizes
	 * must stay equal, because the adapter indexes m_child by group position.
	 */
	private List<String> m_parent;
	private List<List<String>> m_child;	
	
	private EventsLog m_mevLog = null;
	private TextView m_emptyTextView = null;
	private ExpandableListView m_expandListView = null;
	private DetailBaseExpandableListAdapter m_expandListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.common_expand_list);        
        
        ((TextView)findViewById(R.id.common_expand_list_title)).setText(R.string.inspection_summary);
		m_emptyTextView = (TextView) findViewById(R.id.common_expand_list_empty);
		m_emptyTextView.setVisibility(View.GONE);
		m_expandListView = (ExpandableListView) findViewById(R.id.common_expand_list);
		Drawable icon = getResources().getDrawable(R.drawable.expander_group);
		m_expandListView.setGroupIndicator(icon);
		
        m_mevLog = TPMGlobals.getEventsLog();
            
        // Must run before the adapter is built, since it creates the lists the adapter keeps
        // references to.
        showInspections();
    	m_expandListAdapter = new DetailBaseExpandableListAdapter(this, m_parent, m_child);
    	m_expandListView.setAdapter(m_expandListAdapter);
    	
		View overlay = findViewById(R.id.gradient_overlay);
    	if(overlay != null)
			overlay.getBackground().setDither(true);
	}

	private void showInspections()
	{
		String sParentText;
		m_parent = new ArrayList<String>();
		m_child = new ArrayList<List<String>>();

			// Collect inspections logged after the most recent event of type 22
		Vector<MobileEvent> inspections = new Vector<MobileEvent>();
		// Scans newest to oldest and stops at the first Login, so only the current session counts;
		// the collected vector ends up newest first.
		for(int i = m_mevLog.getCount()-1; i >= 0; i--)
		{	MobileEvent evt = m_mevLog.elementAt(i);
			if(evt.getEventType() == MobileEventType.Login)
				break;
			if((evt.getEventType() == MobileEventType.Remark) && (((MEvRemark)evt).isInspection()))
				inspections.addElement(evt);
		}
		// With no inspections, the list view is hidden and the empty-state text shown instead.
		if(inspections.size() <= 0)
		{	m_expandListView.setVisibility(View.GONE);
			m_emptyTextView.setVisibility(View.VISIBLE);
			m_emptyTextView.setText(R.string.hos_inspection_summary_no_inspections_performed);
		}
		else
			for(int i = inspections.size() - 1; i >= 0; i--)
			{	sParentText = getString(R.string.hos_inspection_summary_other_inspection);
				List<String> sChild = new ArrayList<String>();
				MEvRemark inspection = (MEvRemark)inspections.elementAt(i);
				// Remark types 1 and 2 map to the pre-trip and post-trip labels, 12 and 13 to the
				// failed variants, and any other type to the generic label.
				switch(inspection.getRemType())
				{
					case 1: 
						sParentText = getString(R.string.hos_inspection_summary_pre_trip_inspection);
						break;
					case 2: 
						sParentText = getString(R.string.hos_inspection_summary_post_trip_inspection);
						break;
					case 12: 
						sParentText = getString(R.string.hos_inspection_summary_failed_pre_trip_inspection);
						break;
					case 13: 
						sParentText = getString(R.string.hos_inspection_summary_failed_post_trip_inspection);
						break;
					default: 
						sParentText = getString(R.string.hos_inspection_summary_other_inspection);
						break;
				}
				m_parent.add(sParentText);

					// Create inspection detail list
				int trailerType = 0;
				if(inspection.isTractor())
				{
					// Looks the vehicle up by address; if the fleet has no match, the raw address
					// is shown as the vehicle.
					String address = inspection.getTractorBdAddr();
					Tractor v = Fleet.getInstance().getVehicle(address);
					if(v != null)
					{	sChild.add(getString(R.string.hos_inspection_summary_vehicle, v.getName()));
						if(StrUtils.hasContent(v.getPlate()))
							sChild.add(getString(R.string.hos_inspection_summary_plate, v.getPlate()));
					}
					else
					{	sChild.add(getString(R.string.hos_inspection_summary_vehicle, address));
					}
				}
				else
				{	Trailer t = inspection.getTrailer();
					// A null trailer adds no vehicle lines.
					if(t != null)
					{	trailerType = t.getType();
						sChild.add(TrailerTypes.getTypeLabel(trailerType) + ": " + t.getName());
						if(StrUtils.hasContent(t.getPlate()))
							sChild.add(getString(R.string.hos_inspection_summary_plate, t.getPlate()));
						if(StrUtils.hasContent(t.getState()))
							sChild.add(getString(R.string.hos_inspection_summary_state, t.getState()));
					}
				}
				// The timestamp is converted to local time once, then used for both the date and
				// time lines.
				DTDateTime dt = TPMGlobals.toLocal(inspection.getTimestamp());
				sChild.add(getString(R.string.hos_daily_summary_date, dt.toString("yyyy-MM-dd")));
				sChild.add(getString(R.string.hos_inspection_summary_time, dt.toString("HH:mm:ss")));
				sChild.add(getString(R.string.hos_inspection_summary_loc, inspection.getLocation()));
				// The certifying driver is the current driver from TPMGlobals, not a value read
				// from the remark.
				sChild.add(getString(R.string.hos_inspection_summary_performed_and_certified_by, TPMGlobals.getDriverName()));
				if(StrUtils.hasContent(inspection.getNotes()))
					sChild.add(getString(R.string.hos_inspection_summary_comments, inspection.getNotes()));
					// Get defects
				Defects defects = inspection.getDefects();
				// The defect count line is always added, even when it is 0.
				sChild.add(getString(R.string.hos_inspection_summary_defects_noted, defects.getCount()));
					// Create defect list
				if(defects.getCount() > 0)
				{
					// Each defect id becomes a label from the tractor table, or from the trailer
					// table keyed by trailerType.
					int[] df = defects.getDefects();
					for(int d : df)
					{
						String s = inspection.isTractor() ?
								DefectTypes.getTractorDefectLabelById(d):
								DefectTypes.getTrailerDefectLabelById(trailerType, d);
						sChild.add(" - " + s);
					}
					if(StrUtils.hasContent(defects.getOtherDefects()))
						sChild.add(getString(R.string.hos_inspection_summary_other, defects.getOtherDefects()));
				}
				// For pre-trip inspections, an acknowledgement value of 1 shows the reviewed text;
				// any other value shows the instructed-to-review text.
				if(inspection.isPreInspection())
				{	String s = inspection.getPreviousInspAck() == 1 ?
							getString(R.string.hos_inspection_summary_prev_insp_reviewed) :
							getString(R.string.hos_inspection_summary_prev_insp_instructed_to_review);
					sChild.add(getString(R.string.hos_inspection_summary_prev_insp, s));
				}
				m_child.add(sChild);
			}
	}
	
    /**
     * Serves the activity's lists by index and ignores convertView, so each group or child request
     * inflates a fresh layout.
     */
    class DetailBaseExpandableListAdapter extends BaseExpandableListAdapter
    {
    	List<String> m_cParent;
    	List<List<String>> m_cChild;
    	Activity m_activity;
    	
    	public DetailBaseExpandableListAdapter(Activity activity, List<String> parent, List<List<String>> child)
    	{	m_activity = activity;
    		m_cParent = parent;
    		m_cChild = child;
    	}
    	public int getGroupCount()
    	{	return m_cParent.size();
    	}
    	public int getChildrenCount(int groupPosition)
    	{	return m_cChild.get(groupPosition).size();
    	}
    	public Object getGroup(int groupPosition)
    	{	return m_cParent.get(groupPosition);
    	}
    	public Object getChild(int groupPosition, int childPosition)
    	{	return m_cChild.get(groupPosition).get(childPosition);
    	}
    	/**
    	 * Ids are plain positions, matching hasStableIds returning false.
    	 */
    	public long getGroupId(int groupPosition)
    	{	return groupPosition;
    	}
    	public long getChildId(int groupPosition, int childPosition)
    	{	return childPosition;
    	}
    	public boolean hasStableIds()
    	{	return false;
    	}
    	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    	{	String value = m_cParent.get(groupPosition);      
	        return getGroupGenericView(value);
    	}
    	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    	{	String value = m_cChild.get(groupPosition).get(childPosition);      
	        return getChildGenericView(value);
    	}
    	public boolean isChildSelectable(int groupPosition, int childPosition)
    	{
    		return true;
    	}    	
    	/**
    	 * Inflates hos_violations_item and returns its text view as the whole group row.
    	 */
    	public TextView getGroupGenericView(String value)
    	{	getLayoutInflater();
    		LayoutInflater inflater = LayoutInflater.from(m_activity);
    		View convertView = inflater.inflate(R.layout.hos_violations_item, null);
    		TextView txt = (TextView) convertView.findViewById(R.id.hos_violations_item);
    		txt.setText(value);
            return txt;
    	}
    	/**
    	 * Inflates hos_violations_item_list and returns its text view as the whole child row.
    	 */
    	public TextView getChildGenericView(String value)
    	{	getLayoutInflater();
    		LayoutInflater inflater = LayoutInflater.from(m_activity);
    		View convertView = inflater.inflate(R.layout.hos_violations_item_list, null);
    		TextView txt = (TextView) convertView.findViewById(R.id.hos_violations_item_data);
    		txt.setText(value);
            return txt;
    	}
    }	
}

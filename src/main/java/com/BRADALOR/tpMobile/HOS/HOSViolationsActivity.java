/*
 * Shows the outcome of the driver session's last HOS rule evaluation: the rule set name, a line
 * with the number of violation types, and an expandable list of violations. onCreate binds the
 * views and then calls showViolations. That method fills the parent list with one violation name
 * per type, and fills the child list with a matching one-element list holding that type's
 * explanation. The inner adapter reads both lists by position, so index i of the parent list lines
 * up with index i of the child list. When there are no results, or no violations object, only a
 * "none" rule name is shown.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.HOS.Rules.HOSRulesResults;
import com.BRADALOR.HOS.Rules.HOSViolations;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * This activity handles displaying HOS Violations.
 */
public class HOSViolationsActivity extends BaseTPMobileActivity {

    private TextView m_ruleNameValueTxt = null;
    private TextView m_violationPassibleTxt = null;
    private LinearLayout m_violationsLineLayout = null;
    private ExpandableListView m_violationListView = null;
    private DetailBaseExpandableListAdapter m_detailAdapter = null;
    /**
     * Group labels and their child rows. showViolations replaces both lists, and they are then
     * handed to the adapter by reference.
     */
    private List<String> m_parent;
    private List<List<String>> m_child;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hos_violations);

        m_ruleNameValueTxt = (TextView) findViewById(R.id.hos_rule_name_value);
        m_violationPassibleTxt = (TextView) findViewById(R.id.hos_violations_passible);
        m_violationsLineLayout = (LinearLayout) findViewById(R.id.hos_violations_line);
        m_violationListView = (ExpandableListView) findViewById(R.id.hos_violations_data_list);

        Drawable icon = getResources().getDrawable(R.drawable.expander_group);
        m_violationListView.setGroupIndicator(icon);

        View overlay = findViewById(R.id.gradient_overlay);
        if (overlay != null) {
            overlay.getBackground().setDither(true);
        }

        // This must run before the adapter is built. It assigns new lists to m_parent and m_child,
        // which are null until then, so an adapter made earlier would fail on its first
        // getGroupCount.
        showViolations();

        m_detailAdapter = new DetailBaseExpandableListAdapter(this, m_parent, m_child);
        m_violationListView.setAdapter(m_detailAdapter);
    }

    /**
     * Display the violations from last HOS rule evaluation.
     */
    private void showViolations() {
        m_parent = new ArrayList<String>();
        m_child = new ArrayList<List<String>>();

        HOSRulesResults m_lastResults = DriverSessionState.getInstance().getLastHOSResults();

        if (m_lastResults != null) {

            HOSViolations violations = m_lastResults.getViolations();

            if (violations != null) {
                String textValue = getString(R.string.hos_violations_rules, m_lastResults.getHOSRules().getRuleName());
                // BufferType.SPANNABLE makes getText return a Spannable, which the cast on the
                // next line relies on.
                m_ruleNameValueTxt.setText(textValue, TextView.BufferType.SPANNABLE);
                Spannable spannable = (Spannable)m_ruleNameValueTxt.getText();
                // The white span starts just past the first colon, so only the rule name after the
                // label is colored. For "Rules: X" the colon is at index 5 and the span covers 6
                // to the end. With no colon, indexOf gives -1 and the span covers the whole text.
                spannable.setSpan(new ForegroundColorSpan(0xFFFFFFFF), textValue.indexOf(":")+1, 
                                  textValue.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                if (violations.hasViolations()) {

                    Vector<Integer> types = violations.getViolationTypes();
                    int cnt = types.size();
                    String textStr = "";

                    // An empty type vector leaves the count placeholder as an empty string rather
                    // than "0".
                    if (cnt > 0) {
                        textStr = String.valueOf(cnt);
                    }

                    m_violationPassibleTxt.setText(MessageFormat.format(getString(R.string.hos_violations_passible_txt), textStr));
                    m_violationPassibleTxt.setVisibility(View.VISIBLE);

                    Enumeration<Integer> typeEnum = types.elements();

                    // Each type adds one parent entry and one single-element child list in the
                    // same step, which keeps the two lists the same length.
                    while (typeEnum.hasMoreElements()) {

                        Integer typeObj = typeEnum.nextElement();
                        int type = typeObj.intValue();
                        String text = HOSViolations.getViolationName(type);
                        m_parent.add(text);
                        List<String> childList = new ArrayList<String>();
                        String value = HOSViolations.getViolationExplanation(type, m_lastResults);
                        childList.add(value);
                        m_child.add(childList);
                    }

                    m_violationsLineLayout.setVisibility(View.VISIBLE);
                    m_violationListView.setVisibility(View.VISIBLE);
                    
                } else {
                    m_violationPassibleTxt.setText(R.string.hos_violations_no_violations);
                    m_violationPassibleTxt.setVisibility(View.VISIBLE);
                }

            } else {
                // A results object without a violations object shows the "none" text upper-cased,
                // while missing results (below) show it as stored.
                m_ruleNameValueTxt.setText(getString(R.string.hos_violations_value_none).toUpperCase());
            }

        } else {
            m_ruleNameValueTxt.setText(R.string.hos_violations_value_none);
        }
    }

    /**
     * A BaseExpandableListAdapter where each parent is a violation name and its children
     * are the explanation strings for that violation.
     */
    class DetailBaseExpandableListAdapter extends BaseExpandableListAdapter  {

        Activity m_activity;
        List<String> m_cParent;
        List<List<String>> m_cChild;

        public DetailBaseExpandableListAdapter(Activity activity, List<String> parent, List<List<String>> child) {
            this.m_activity = activity;
            this.m_cParent = parent;
            this.m_cChild = child;
        }

        // Return the size of the parent list
        public int getGroupCount() {
            return m_cParent.size();
        }

        // Return the size of the child list for the group position of the parent list
        // e.g. if parent list had 3 elements, child list contains 3 lists, one for 
        // each parent
        public int getChildrenCount(int groupPosition) {
            // This relies on m_cChild having one entry per parent. Every entry built by
            // showViolations holds one explanation, so each group reports one child.
            return m_cChild.get(groupPosition).size();
        }

        // Returns the parent object at the specified group position
        public Object getGroup(int groupPosition) {
            return m_cParent.get(groupPosition);
        }

        // Return the child object for a given parent (group position) and 
        // position of the child in the parent’s child list
        public Object getChild(int groupPosition, int childPosition) {
            return m_cChild.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are just positions, consistent with hasStableIds returning false.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        // Return the view to display the group item
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // convertView is ignored, so each call inflates a new row.
            String value = m_cParent.get(groupPosition);
            return getGroupGenericView(value);
        }

        // Return the view to display the child item
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            String value = m_cChild.get(groupPosition).get(childPosition);
            return getChildGenericView(value);
        }

        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        public TextView getGroupGenericView(String value) {
            LayoutInflater inflater = getLayoutInflater();
            // A fresh row is inflated from the item layout, and only the TextView found inside it
            // is returned to the list.
            View viewGroup = LayoutInflater.from(m_activity).inflate(R.layout.hos_violations_item, null);
            TextView txt = (TextView)viewGroup.findViewById(R.id.hos_violations_item);
            txt.setText(value);
            return txt;
        }

        public TextView getChildGenericView(String value) {
            LayoutInflater inflater = getLayoutInflater();
            // Child rows use their own item layout and text id, built the same way as group rows.
            View viewGroup = LayoutInflater.from(m_activity).inflate(R.layout.hos_violations_item_list, null);
            TextView txt = (TextView)viewGroup.findViewById(R.id.hos_violations_item_data);
            txt.setText(value);
            return txt;
        }

    }

}

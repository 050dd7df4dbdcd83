/*
 * Lists graph remarks, one row per event. Each row shows a letter taken from the row's position, a
 * local time with the remark title, and the remark body on a second line. Events are added one at
 * a time with addEvent, which filters them, or replaced wholesale with setEvents, which does not.
 */
package com.BRADALOR.tpMobile.HOS.View;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.iGraphRemark;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.R;

import java.util.Vector;

public class RemarkListAdapter extends BaseAdapter {

    private Context m_context;
    private Vector<MobileEvent> m_data;

    public RemarkListAdapter(Context context) {
        m_context = context;
        m_data = new Vector<MobileEvent>();
    }

    /**
     * Only iGraphRemark events are kept, and no change notification is sent, so the list view is
     * not refreshed by this call.
     */
    public void addEvent(MobileEvent me) {
        if ( me instanceof iGraphRemark )
            m_data.add(me);
    }

    public void setEvents(Vector<MobileEvent> mes) {
        // Keeps the caller's vector itself, unfiltered, so later changes the caller makes to it
        // show up here.
        m_data = mes;
        notifyDataSetChanged();
    }

    public int getCount() {
        return m_data.size();
    }

    public Object getItem(int position) {
        return m_data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled view is reused only if it is an Item, since setRemark is called on it below.
        if ( convertView == null || !(convertView instanceof Item) ) {
            convertView = new Item(m_context);
        }

        Item view = (Item) convertView;
        view.setRemark(position, m_data.get(position));

        return convertView;

    }

    public static class Item extends LinearLayout
    {
        private TextView m_id;
        private TextView m_info;
        private TextView m_info_l2;

        public Item(Context context)
        {
            super(context);

            LayoutInflater.from(context).inflate(R.layout.hos_remarklist_item,this);

            setOrientation(LinearLayout.HORIZONTAL);

            m_id = (TextView) findViewById(R.id.hos_remarkid);
            m_info = (TextView) findViewById(R.id.hos_remarkinfo);
            m_info_l2 = (TextView) findViewById(R.id.hos_remarkinfo_line2);
        }

        public void setRemark(int index, MobileEvent e) {
            // The position becomes an upper-case letter by offset: 0 gives "A:" and 2 gives "C:".
            char id = (char) (index + 65);
            m_id.setText(id+":");
            m_info.setText(showRemark(e));
            m_info_l2.setText(showRemarkL2(e));
        }

        private String showRemark(MobileEvent evt) {

            String dStr;
            try {
                String timeStr = TPMGlobals.toLocal(evt.getTimestamp()).toString("h:mm ap");
                iGraphRemark rmk = (iGraphRemark)evt;
                dStr = timeStr + "  " + rmk.getTitleLabel();
            } catch(Exception ex) {
                Log.e("RemarkListAdapter", "showRemark");
                dStr = getContext().getString(R.string.hos_view_remark_list_unknown_remark);
            }
            return dStr;
        }

        private String showRemarkL2(MobileEvent evt) {

            String dStr = "";
            try {
                iGraphRemark rmk = (iGraphRemark)evt;
                dStr = rmk.getBodyLabel();
            } catch(ClassCastException ex) { }

            return dStr;
        }

    }

}

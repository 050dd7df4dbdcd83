/*
 * Binds OptionListItems to list rows using two view types, so a recycled row of one kind is never
 * reused for the other. getView inflates or reuses a row and writes the label built by buildLabel.
 * It then applies the enabled or disabled colour and single-line mode, and fills or hides the
 * second line. isEnabled joins the list-wide clickable flag with each item's own state, which is
 * why areAllItemsEnabled always answers false.
 */
package com.BRADALOR.tpMobile.Common.Adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.List;

/**
 * Shows OptionListItems: the label in the text view of the row layout (with its coloured span if
 * any), the data in android.R.id.text2 for two-line items, disabled items dimmed and not
 * selectable, separator items in the list_separator layout. A list made not clickable has no
 * selectable row.
 */
public class OptionListAdapter extends ArrayAdapter<OptionListItem>
{
    /**
     * These values must stay within 0 to getViewTypeCount()-1, as ListView requires of
     * getItemViewType.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_SEPARATOR = 1;

    private LayoutInflater m_inflater;
    private int m_resource;
    private int m_textViewResourceId;
    private boolean m_clickable;

    public OptionListAdapter(Context context, List<OptionListItem> objects)
    {
        // Defaults are the common row layout, its text1 view, and clickable rows.
        this(context, R.layout.common_list_item, android.R.id.text1, objects, true);
    }

    public OptionListAdapter(Context context, int resource, int textViewResourceId, List<OptionListItem> objects)
    {
        this(context, resource, textViewResourceId, objects, true);
    }

    public OptionListAdapter(Context context, int resource, int textViewResourceId, List<OptionListItem> objects,
            boolean clickable)
    {
        super(context, resource, textViewResourceId, objects);
        m_inflater = LayoutInflater.from(context);
        m_resource = resource;
        m_textViewResourceId = textViewResourceId;
        m_clickable = clickable;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        OptionListItem item = getItem(position);
        // A null item counts as an ordinary row.
        return (item != null && item.isSeparator()) ? VIEW_TYPE_SEPARATOR : VIEW_TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        OptionListItem item = getItem(position);
        return m_clickable && item != null && item.isEnabled() && !item.isSeparator();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OptionListItem item = getItem(position);
        boolean separator = getItemViewType(position) == VIEW_TYPE_SEPARATOR;

        View view = convertView;
        TextView label;
        if (view == null)
        {
            // A row is inflated only here, with the layout chosen by view type; a recycled
            // convertView already has this position's layout, because getItemViewType keeps the
            // two kinds apart.
            view = m_inflater.inflate(separator ? R.layout.list_separator : m_resource, parent, false);
            label = (TextView)view.findViewById(separator ? android.R.id.text1 : m_textViewResourceId);
            // keep the layout's own colours, to go back to them when a recycled row was disabled
            if (label != null)
                label.setTag(label.getTextColors());
        }
        else
        {
            // Reused rows keep the colours saved in the tag at first inflation, rather than
            // reading them again from a label that may be dimmed.
            label = (TextView)view.findViewById(separator ? android.R.id.text1 : m_textViewResourceId);
        }

        if (label != null && item != null)
        {
            label.setText(buildLabel(item));
            // Separators skip this, so they keep their layout's colour and line mode.
            if (!separator)
            {
                label.setSingleLine(item.isSingleLine());
                if (item.isEnabled())
                    label.setTextColor((ColorStateList)label.getTag());
                else
                    label.setTextColor(getContext().getResources().getColor(R.color.OPTION_LIST_ITEM_DISABLED_COLOR));
            }
        }

        if (!separator)
        {
            // The detail view is cleared and hidden whenever it is unused, so a recycled two-line
            // row shows no stale data.
            TextView detail = (TextView)view.findViewById(android.R.id.text2);
            if (detail != null && item != null)
            {
                // Two-line mode with null data still shows one line.
                if (item.isTwoLineMode() && item.getData() != null)
                {
                    detail.setText(item.getData().toString());
                    detail.setVisibility(View.VISIBLE);
                }
                else
                {
                    detail.setText("");
                    detail.setVisibility(View.GONE);
                }
            }
        }

        return view;
    }

    /**
     * The label, with the span range coloured (the list's value colour when the item sets none);
     * a range outside the label is cut to it.
     */
    private CharSequence buildLabel(OptionListItem item)
    {
        String text = (item.getLabel() == null) ? "" : item.getLabel();
        if (!item.isSpannable())
            return text;

        // Clamping example: a label of 8 characters with span 6..20 gives start 6 and end 8. A
        // span of 10..12 gives start 8 and end 8, and the plain text is returned. end never falls
        // below start.
        int start = Math.max(0, Math.min(item.getSpanStart(), text.length()));
        int end = Math.max(start, Math.min(item.getSpanEnd(), text.length()));
        if (start == end)
            return text;

        int color = item.getSpanColor();
        // A span colour of 0 means none was set, so the list's value colour is used.
        if (color == 0)
            color = getContext().getResources().getColor(R.color.text_value_color);

        SpannableString span = new SpannableString(text);
        // With EXCLUSIVE_EXCLUSIVE the span does not grow when text is inserted at its edges.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }
}

/*
 * Changes only how images are set: SimpleAdapter still maps the from keys to the to views and
 * calls setViewImage for each ImageView target with the column's value as a string.
 */
package com.BRADALOR.tpMobile.Common.Adapters;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the message list, whose icon columns hold either a drawable id (new, needs an
 * answer) or an empty string: an empty value clears the icon instead of being read as an image URI.
 */
public class SimpleMessageAdapter extends SimpleAdapter
{
    public SimpleMessageAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
            int[] to)
    {
        super(context, data, resource, from, to);
    }

    @Override
    public void setViewImage(ImageView v, String value)
    {
        // An empty value also clears any icon left on a recycled row; only non-empty values reach
        // the SimpleAdapter handling.
        if (value == null || value.length() == 0)
        {
            v.setImageDrawable(null);
        }
        else
        {
            super.setViewImage(v, value);
        }
    }
}

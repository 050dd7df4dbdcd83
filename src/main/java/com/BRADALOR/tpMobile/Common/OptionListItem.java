package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of an option list: an id, the label shown, optional data (shown as a second line in
 * two-line mode) and display state (checked, enabled, separator, single line, a coloured span of
 * the label). Parcelable so whole lists travel inside an OptionListConfig; the data must then be a
 * String, a Parcelable or a Serializable.
 */
public class OptionListItem implements Parcelable
{
    private int m_itemId;
    private String m_label;
    private Object m_data = null;
    private Class<?> m_dataClass = null;
    private long m_value = 0;
    private boolean m_checked = false;
    private boolean m_enabled = true;
    private boolean m_separator = false;
    private boolean m_singleLine = false;
    private boolean m_twoLineMode = false;
    private boolean m_spannable = false;
    private int m_spanStart = 0;
    private int m_spanEnd = 0;
    /** 0 = not set, the list then uses its value colour. */
    private int m_spanColor = 0;

    public static final Parcelable.Creator<OptionListItem> CREATOR
            = new Parcelable.Creator<OptionListItem>() {
        public OptionListItem createFromParcel(Parcel in) {
            return new OptionListItem(in);
        }

        public OptionListItem[] newArray(int size) {
            return new OptionListItem[size];
        }
    };

    public OptionListItem(int itemId, String label)
    {
        m_itemId = itemId;
        m_label = label;
    }

    public OptionListItem(int itemId, String label, Object data)
    {
        this(itemId, label);
        m_data = data;
        m_dataClass = (data == null) ? null : data.getClass();
    }

    public OptionListItem(int itemId, String label, boolean checked)
    {
        this(itemId, label);
        m_checked = checked;
    }

    /**
     * dataClass gives the class loader that reads the data back from a Parcel.
     */
    public OptionListItem(int itemId, String label, Object data, Class<?> dataClass)
    {
        this(itemId, label);
        m_data = data;
        m_dataClass = dataClass;
    }

    private OptionListItem(Parcel in)
    {
        // Same order as writeToParcel
        m_itemId = in.readInt();
        m_label = in.readString();
        m_value = in.readLong();
        boolean[] flags = new boolean[6];
        in.readBooleanArray(flags);
        m_checked = flags[0];
        m_enabled = flags[1];
        m_separator = flags[2];
        m_singleLine = flags[3];
        m_twoLineMode = flags[4];
        m_spannable = flags[5];
        m_spanStart = in.readInt();
        m_spanEnd = in.readInt();
        m_spanColor = in.readInt();
        String className = in.readString();
        ClassLoader loader = OptionListItem.class.getClassLoader();
        if (className != null)
        {
            try
            {
                m_dataClass = Class.forName(className, false, loader);
                loader = m_dataClass.getClassLoader();
            }
            catch (ClassNotFoundException ex)
            {
                m_dataClass = null;
            }
        }
        m_data = in.readValue(loader);
    }

    public int getItemId()
    {
        return m_itemId;
    }

    public String getLabel()
    {
        return m_label;
    }

    public Object getData()
    {
        return m_data;
    }

    public long getValue()
    {
        return m_value;
    }

    public void setValue(long value)
    {
        m_value = value;
    }

    public boolean isChecked()
    {
        return m_checked;
    }

    public void setChecked(boolean value)
    {
        m_checked = value;
    }

    public boolean isEnabled()
    {
        return m_enabled;
    }

    public void setEnabled(boolean value)
    {
        m_enabled = value;
    }

    /**
     * A separator row is shown in the separator layout and cannot be selected.
     */
    public boolean isSeparator()
    {
        return m_separator;
    }

    public void setSeparator(boolean value)
    {
        m_separator = value;
    }

    public boolean isSingleLine()
    {
        return m_singleLine;
    }

    public void setSingleLine(boolean value)
    {
        m_singleLine = value;
    }

    /**
     * In two-line mode the data is shown under the label.
     */
    public boolean isTwoLineMode()
    {
        return m_twoLineMode;
    }

    public void setTwoLineMode(boolean value)
    {
        m_twoLineMode = value;
    }

    public boolean isSpannable()
    {
        return m_spannable;
    }

    public void setSpannable(boolean value)
    {
        m_spannable = value;
    }

    public int getSpanStart()
    {
        return m_spanStart;
    }

    public void setSpanStart(int value)
    {
        m_spanStart = value;
    }

    public int getSpanEnd()
    {
        return m_spanEnd;
    }

    public void setSpanEnd(int value)
    {
        m_spanEnd = value;
    }

    public int getSpanColor()
    {
        return m_spanColor;
    }

    public void setSpanColor(int value)
    {
        m_spanColor = value;
    }

    /**
     * The label, so lists and joins that use toString() show it.
     */
    @Override
    public String toString()
    {
        return m_label;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeInt(m_itemId);
        out.writeString(m_label);
        out.writeLong(m_value);
        boolean[] status = {
                m_checked, m_enabled, m_separator, m_singleLine, m_twoLineMode, m_spannable
        };
        out.writeBooleanArray(status);
        out.writeInt(m_spanStart);
        out.writeInt(m_spanEnd);
        out.writeInt(m_spanColor);
        out.writeString(m_dataClass == null ? null : m_dataClass.getName());
        out.writeValue(m_data);
    }
}

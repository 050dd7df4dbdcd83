/*
 * Holds the settings for a titled list of option items: app, button and choice modes, button
 * captions, an item limit and display flags. It carries those settings between components as a
 * Parcelable. The public constructor fills in defaults and takes the button captions from string
 * resources through the TPMobileApp context, so that context must already exist. writeToParcel and
 * the private Parcel constructor must handle the fields in the same order. The four flags travel
 * packed in one boolean array, and the items go last as a typed list read back through
 * OptionListItem.CREATOR.
 */
package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;

public class OptionListConfig implements Parcelable
{
    /**
     * The mode codes are plain ints, and their setters do no validation, so any int can be stored
     * and parcelled.
     */
    public static final int APP_MODE_SHELL = 0;
    public static final int APP_MODE_REALTIME = 1;
    public static final int APP_MODE_HOS = 2;

    public static final int BUTTON_MODE_NONE = 0;
    public static final int BUTTON_MODE_SINGLE = 1;
    public static final int BUTTON_MODE_MULTIPLE = 2;

    public static final int CHOICE_MODE_NONE = 0;
    public static final int CHOICE_MODE_SINGLE = 1;
    public static final int CHOICE_MODE_MULTIPLE = 2;

    public static final int DIRECTION_HORIZONTAL = 0;
    public static final int DIRECTION_VERTICAL = 1;

    /**
     * Default cap that the public constructor copies into m_maxItemCount.
     */
    public static final int MAX_ITEM_COUNT = 1000;

    private List<OptionListItem> m_listItems;
    private String m_listTitle;
    private int m_appMode;
    private int m_buttonMode;
    private int m_choiceMode;
    private String m_buttonCaption;
    private String m_additionalButtonCaption;
    private int m_maxItemCount;
    private boolean m_clickable;
    private boolean m_showDivider;
    private boolean m_showDetail;

    private boolean m_buttonHorizontal;

    /**
     * listItems is kept as given, possibly null, and the getters below handle a null list.
     */
    public OptionListConfig(String listTitle, List<OptionListItem> listItems)
    {
        m_listTitle = listTitle;
        m_listItems = listItems;
        // Captions are resolved once here, in whatever locale the resources use at that moment; a
        // later locale change does not alter them.
        m_buttonCaption = TPMobileApp.getContext().getString(R.string.btn_ok);
        m_additionalButtonCaption = TPMobileApp.getContext().getString(R.string.btn_cancel);
        m_appMode = APP_MODE_SHELL;
        m_buttonMode = BUTTON_MODE_NONE;
        m_choiceMode = CHOICE_MODE_NONE;
        m_maxItemCount = MAX_ITEM_COUNT;
        m_clickable = true;
        m_showDivider = true;
        m_showDetail = false;

        m_buttonHorizontal = false;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags)
    {
        out.writeString(m_listTitle);
        out.writeString(m_buttonCaption);
        out.writeString(m_additionalButtonCaption);
        out.writeInt(m_appMode);
        out.writeInt(m_buttonMode);
        out.writeInt(m_choiceMode);
        out.writeInt(m_maxItemCount);
        // The Parcel constructor reads these flags by index 0 to 3 from an array of length 4, so
        // adding a flag means changing both sides and that length together.
        boolean[] status = {
                m_clickable, m_showDivider, m_showDetail, m_buttonHorizontal
        };
        out.writeBooleanArray(status);
        // Items go last; each OptionListItem must write itself in the form OptionListItem.CREATOR
        // reads back.
        out.writeTypedList(m_listItems);
    }

    public String getListTitle()
    {
        return m_listTitle;
    }

    public void setListTitle(String value)
    {
        m_listTitle = value;
    }

    /**
     * Counts without creating a list, unlike getListItems, and a null list counts as 0.
     */
    public int getItemsCount()
    {
        return m_listItems != null ? m_listItems.size() : 0;
    }

    /**
     * Lazily creates an empty list, so callers always get a list they can add to; the returned
     * list is the one this config holds.
     */
    public List<OptionListItem> getListItems()
    {
        if (m_listItems == null) {
            m_listItems = new ArrayList<OptionListItem>();
        }
        return m_listItems;
    }

    public void setListItems(List<OptionListItem> value)
    {
        // Null is replaced by an empty list, so after this call the list is never null.
        m_listItems = value == null ? new ArrayList<OptionListItem>() : value;

    }

    public boolean isItemsListEmpty()
    {
        return m_listItems == null || m_listItems.size() == 0;
    }

    public int getAppMode()
    {
        return m_appMode;
    }

    public void setAppMode(int value)
    {
        m_appMode = value;
    }

    /**
     * Only ever switches to HOS mode; passing false leaves the current mode unchanged, so leaving
     * HOS mode needs setAppMode.
     */
    public void setHOS(boolean value)
    {
        if (value) {
            m_appMode = APP_MODE_HOS;
        }
    }

    public boolean isHOSMode()
    {
        return getAppMode() == APP_MODE_HOS;
    }

    public int getButtonMode()
    {
        return m_buttonMode;
    }

    public void setButtonMode(int value)
    {
        m_buttonMode = value;
    }

    public boolean isButtonHorizontal()
    {
        return m_buttonHorizontal;
    }

    public void setButtonHorizontal(boolean value)
    {
        m_buttonHorizontal = value;
    }

    public int getChoiceMode()
    {
        return m_choiceMode;
    }

    public void setChoiceMode(int value)
    {
        m_choiceMode = value;
    }

    public int getMaxItemCount()
    {
        return m_maxItemCount;
    }

    /**
     * Negative values are clamped, so -5 becomes 0; there is no upper check against
     * MAX_ITEM_COUNT.
     */
    public void setMaxItemCount(int value)
    {
        m_maxItemCount = value;
        if (m_maxItemCount < 0) {
            m_maxItemCount = 0;
        }
    }

    public boolean isClickable()
    {
        return m_clickable;
    }

    public void setClickable(boolean value)
    {
        m_clickable = value;
    }

    public boolean isShowDivider()
    {
        return m_showDivider;
    }

    public void setShowDivider(boolean value)
    {
        m_showDivider = value;
    }

    public boolean isShowDetail()
    {
        return m_showDetail;
    }

    public void setShowDetail(boolean value)
    {
        m_showDetail = value;
    }

    public String getButtonCaption()
    {
        return m_buttonCaption;
    }

    /**
     * Null becomes an empty string here, whereas setAdditionalButtonCaption stores null as is.
     */
    public void setButtonCaption(String value)
    {
        m_buttonCaption = value == null ? "" : value;
    }

    public String getAdditionalButtonCaption()
    {
        return m_additionalButtonCaption;
    }

    public void setAdditionalButtonCaption(String value)
    {
        m_additionalButtonCaption = value;
    }

    public static final Parcelable.Creator<OptionListConfig> CREATOR = new Parcelable.Creator<OptionListConfig>()
    {
        public OptionListConfig createFromParcel(Parcel in)
        {
            return new OptionListConfig(in);
        }

        public OptionListConfig[] newArray(int size)
        {
            return new OptionListConfig[size];
        }
    };

    /**
     * Starts from an empty list so readTypedList has a target, which means an unparcelled config
     * never has a null item list. Reads must follow the order in writeToParcel exactly.
     */
    private OptionListConfig(Parcel in)
    {
        m_listItems = new ArrayList<OptionListItem>();
        m_listTitle = in.readString();
        m_buttonCaption = in.readString();
        m_additionalButtonCaption = in.readString();
        m_appMode = in.readInt();
        m_buttonMode = in.readInt();
        m_choiceMode = in.readInt();
        m_maxItemCount = in.readInt();
        boolean[] status = new boolean[4];
        in.readBooleanArray(status);
        m_clickable = status[0];
        m_showDivider = status[1];
        m_showDetail = status[2];
        m_buttonHorizontal = status[3];
        in.readTypedList(m_listItems, OptionListItem.CREATOR);
    }

    /**
     * Applies the flag to every non-null item in the current list.
     */
    public void setItemsSingleLine(boolean value)
    {
        for (OptionListItem item : m_listItems) {
            if (item != null) {
                item.setSingleLine(value);
            }
        }
    }
}

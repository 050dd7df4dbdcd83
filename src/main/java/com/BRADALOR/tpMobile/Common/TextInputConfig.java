/*
 * Carries the settings of a text input prompt between components as a Parcelable: title, prompt,
 * hint, default text, length limit, a character permission flag and two button captions. A new
 * instance allows characters, has a limit of 255 and leaves every text field null until it is set.
 * writeToParcel and the private Parcel constructor share one field order. maxLength sits between
 * the default text and the select caption, and the single flag goes last in a one-element boolean
 * array.
 */
package com.BRADALOR.tpMobile.Common;

import android.os.Parcel;
import android.os.Parcelable;

public class TextInputConfig implements Parcelable
{
    private int m_maxLength;
    private boolean m_allowCharacters;
    private String m_title;
    private String m_prompt;
    private String m_hint;
    private String m_default;
    private String m_selectCaption;
    private String m_cancelCaption;

    /**
     * All string fields start as null; writeString accepts null and readString returns it as null,
     * so unset fields survive parcelling.
     */
    public TextInputConfig()
    {
        m_maxLength = 255;
        m_allowCharacters = true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_title);
        dest.writeString(m_prompt);
        dest.writeString(m_hint);
        dest.writeString(m_default);
        dest.writeInt(m_maxLength);
        dest.writeString(m_selectCaption);
        dest.writeString(m_cancelCaption);
        boolean[] status = {
                m_allowCharacters
        };
        // The reader allocates an array of length 1, so adding a flag means changing both the
        // written array and that length.
        dest.writeBooleanArray(status);
    }

    public static final Parcelable.Creator<TextInputConfig> CREATOR = new Parcelable.Creator<TextInputConfig>()
    {
        public TextInputConfig createFromParcel(Parcel in)
        {
            return new TextInputConfig(in);
        }

        public TextInputConfig[] newArray(int size)
        {
            return new TextInputConfig[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field; reordering either side would put values into the
     * wrong fields.
     */
    private TextInputConfig(Parcel in)
    {
        m_title = in.readString();
        m_prompt = in.readString();
        m_hint = in.readString();
        m_default = in.readString();
        m_maxLength = in.readInt();
        m_selectCaption = in.readString();
        m_cancelCaption = in.readString();
        boolean[] flags = new boolean[1];
        in.readBooleanArray(flags);
        m_allowCharacters = flags[0];
    }

    public String getTitle()
    {
        return m_title;
    }

    public void setTitle(String m_title)
    {
        this.m_title = m_title;
    }

    public String getPrompt()
    {
        return m_prompt;
    }

    public void setPrompt(String m_prompt)
    {
        this.m_prompt = m_prompt;
    }

    public String getHint()
    {
        return m_hint;
    }

    public void setHint(String m_hint)
    {
        this.m_hint = m_hint;
    }

    public String getDefault()
    {
        return m_default;
    }

    public void setDefault(String m_default)
    {
        this.m_default = m_default;
    }

    public int getMaxLength()
    {
        return m_maxLength;
    }

    /**
     * No range check is made, so zero or a negative value is stored as given.
     */
    public void setMaxLength(int m_maxLength)
    {
        this.m_maxLength = m_maxLength;
    }

    public String getSelectCaption()
    {
        return m_selectCaption;
    }

    public void setSelectCaption(String m_selectCaption)
    {
        this.m_selectCaption = m_selectCaption;
    }

    public String getCancelCaption()
    {
        return m_cancelCaption;
    }

    public void setCancelCaption(String m_cancelCaption)
    {
        this.m_cancelCaption = m_cancelCaption;
    }

    public boolean isAllowCharacters()
    {
        return m_allowCharacters;
    }

    public void setAllowCharacters(boolean m_allowCharacters)
    {
        this.m_allowCharacters = m_allowCharacters;
    }
}

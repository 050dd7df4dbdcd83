/*
 * Describes one choice in the inspection menu: pre-trip or post-trip, tractor or trailer, the
 * vehicle name, the tractor's Bluetooth address and the trailer. It is Parcelable so a chosen item
 * can pass between screens. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them. toString turns the two flags and the address into a string resource
 * and fills in the name.
 */
package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

/**
 * One entry of the inspection menu: a pre- or post-trip inspection of a tractor or a trailer. A
 * tractor with an empty Bluetooth address stands for "another tractor" to be picked; a trailer
 * without a Trailer object stands for a new trailer. toString() gives the menu label.
 */
public class InspectionItem implements Parcelable
{
    private boolean m_preInspection;
    private boolean m_tractor;
    private String m_name;
    private String m_bdAddr;
    private Trailer m_trailer;

    public static final Parcelable.Creator<InspectionItem> CREATOR
            = new Parcelable.Creator<InspectionItem>() {
        public InspectionItem createFromParcel(Parcel in) {
            return new InspectionItem(in);
        }

        public InspectionItem[] newArray(int size) {
            return new InspectionItem[size];
        }
    };

    public InspectionItem(boolean preInspection, boolean tractor, String name, String bdAddr, Trailer trailer)
    {
        m_preInspection = preInspection;
        m_tractor = tractor;
        // A null name or address becomes an empty string, so toString can call m_bdAddr.length()
        // without a null check.
        m_name = (name == null) ? "" : name;
        m_bdAddr = (bdAddr == null) ? "" : bdAddr;
        m_trailer = trailer;
    }

    private InspectionItem(Parcel in)
    {
        // Same order as writeToParcel
        m_preInspection = in.readInt() != 0;
        m_tractor = in.readInt() != 0;
        m_name = in.readString();
        m_bdAddr = in.readString();
        // The trailer may be null. It is read back with the Trailer class loader, which matches
        // the writeParcelable call in writeToParcel.
        m_trailer = in.readParcelable(Trailer.class.getClassLoader());
    }

    public boolean isPreInspection()
    {
        return m_preInspection;
    }

    public boolean isTractor()
    {
        return m_tractor;
    }

    public String getName()
    {
        return m_name;
    }

    public String getBdAddr()
    {
        return m_bdAddr;
    }

    public Trailer getTrailer()
    {
        return m_trailer;
    }

    /**
     * The menu label; the vehicle name is passed to every label, and the labels of a new tractor
     * and a new trailer do not show it.
     */
    @Override
    public String toString()
    {
        int resId;
        if (m_preInspection)
        {
            // An empty address picks the new-tractor label. For example, a pre-trip tractor item
            // with address "" shows inspection_hos_menu_pre_new_tractor. Post-trip items never
            // look at the address.
            if (m_tractor)
                resId = (m_bdAddr.length() > 0) ? R.string.inspection_hos_menu_pre_tractor : R.string.inspection_hos_menu_pre_new_tractor;
            else
                resId = R.string.inspection_hos_menu_pre_trailer;
        }
        else
        {
            resId = m_tractor ? R.string.inspection_hos_menu_post_tractor : R.string.inspection_hos_menu_post_trailer;
        }
        return TPMobileApp.getContext().getString(resId, m_name);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Booleans go into the parcel as the ints 1 and 0, and the reader treats any non-zero
        // value as true.
        dest.writeInt(m_preInspection ? 1 : 0);
        dest.writeInt(m_tractor ? 1 : 0);
        dest.writeString(m_name);
        dest.writeString(m_bdAddr);
        dest.writeParcelable(m_trailer, flags);
    }
}

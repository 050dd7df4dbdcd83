/*
 * Carries the result of one inspection screen back to its caller as a Parcelable. It holds what
 * was inspected, which vehicle and trailer, the defects and notes, when the inspection started,
 * and a set of state flags. The screen fills it through the setters. The caller reads it back and,
 * for an accepted inspection, turns it into an event with createInspectionEvent. The Parcel
 * constructor must read the fields in the same order writeToParcel writes them, with the five
 * flags packed into one boolean array.
 */
package com.BRADALOR.Common.Inspect;

import android.os.Parcel;
import android.os.Parcelable;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Lib.DateTime.DTDateTime;

/**
 * The outcome of one inspection screen, handed back to the caller in the result intent: the item
 * that was inspected, the vehicle, the defects and notes, and the state flags of the inspection.
 */
public class Inspector implements Parcelable
{
    /**
     * The defaults describe an inspection that is not yet accepted and has nothing selected. The
     * trailer and the defects stay null until they are set.
     */
    private boolean m_accepted = false;
    private InspectionItem m_selectedInspectItem = null;
    private String m_selectedVehicleAddr = "";
    private Trailer m_trailer = null;
    private Defects m_defects = null;
    private String m_inspectionNotes = "";
    /**
     * This is 0 until setInspectionStart is called, and createInspectionEvent builds its start
     * time from it.
     */
    private long m_inspectionStart = 0;
    private int m_previousInspAck = 0;
    private boolean m_switchingTractorRequested = false;
    private boolean m_switchingTractorActive = false;
    private boolean m_manualMode = false;
    private boolean m_tractorPreInspectionFailed = false;

    public static final Parcelable.Creator<Inspector> CREATOR
            = new Parcelable.Creator<Inspector>() {
        public Inspector createFromParcel(Parcel in) {
            return new Inspector(in);
        }

        public Inspector[] newArray(int size) {
            return new Inspector[size];
        }
    };

    public Inspector()
    {
    }

    private Inspector(Parcel in)
    {
        // Same order as writeToParcel
        m_selectedInspectItem = in.readParcelable(InspectionItem.class.getClassLoader());
        m_selectedVehicleAddr = in.readString();
        m_trailer = in.readParcelable(Trailer.class.getClassLoader());
        m_defects = in.readParcelable(Defects.class.getClassLoader());
        m_inspectionNotes = in.readString();
        m_inspectionStart = in.readLong();
        m_previousInspAck = in.readInt();
        // The array length must match the five flags written in writeToParcel. Adding a flag means
        // changing both places and keeping the same index order.
        boolean[] flags = new boolean[5];
        in.readBooleanArray(flags);
        m_accepted = flags[0];
        m_switchingTractorRequested = flags[1];
        m_switchingTractorActive = flags[2];
        m_manualMode = flags[3];
        m_tractorPreInspectionFailed = flags[4];
    }

    public void setAccepted(boolean value)
    {
        m_accepted = value;
    }

    public void setSelectedInspectItem(InspectionItem value)
    {
        m_selectedInspectItem = value;
    }

    public void setSelectedVehicleAddr(String value)
    {
        m_selectedVehicleAddr = value;
    }

    public void setTrailer(Trailer value)
    {
        m_trailer = value;
    }

    public void setDefects(Defects value)
    {
        m_defects = value;
    }

    public void setInspectionNotes(String value)
    {
        m_inspectionNotes = value;
    }

    /**
     * Start of the inspection in milliseconds (DTDateTime.getTime()).
     */
    public void setInspectionStart(long value)
    {
        m_inspectionStart = value;
    }

    public void setPreviousInspAck(int value)
    {
        m_previousInspAck = value;
    }

    public void setSwitchingTractorRequested(boolean value)
    {
        m_switchingTractorRequested = value;
    }

    public void setSwitchingTractorActive(boolean value)
    {
        m_switchingTractorActive = value;
    }

    public void setManualMode(boolean value)
    {
        m_manualMode = value;
    }

    public void setTractorPreInspectionFailed(boolean value)
    {
        m_tractorPreInspectionFailed = value;
    }

    public boolean isAccepted()
    {
        return m_accepted;
    }

    public InspectionItem getSelectedInspectItem()
    {
        return m_selectedInspectItem;
    }

    public String getSelectedVehicleAddr()
    {
        return m_selectedVehicleAddr;
    }

    public Trailer getTrailer()
    {
        return m_trailer;
    }

    public Defects getDefects()
    {
        return m_defects;
    }

    public String getInspectionNotes()
    {
        return m_inspectionNotes;
    }

    public boolean isManualMode()
    {
        return m_manualMode;
    }

    public boolean isTractorPreInspectionFailed()
    {
        return m_tractorPreInspectionFailed;
    }

    /**
     * Records an accepted inspection for the caller of the inspection screen:
     * EventUtils.createInspectionEvent with the inspected item, the vehicle, the defects and the
     * notes, timed from the inspection start to now. It writes the inspection remark (uploaded
     * later) and updates the vehicles' inspection state. Nothing is written for an inspection
     * that was not accepted.
     *
     * @return true when the event was created
     */
    public boolean createInspectionEvent(EventsLog log)
    {
        // Without a selected item there is no way to tell pre-trip from post-trip or tractor from
        // trailer, so that case also writes nothing.
        if (!m_accepted || m_selectedInspectItem == null)
            return false;
        DTDateTime start = new DTDateTime(m_inspectionStart);
        // The duration is the number of seconds from the start to now, clamped at 0 so it is never
        // negative. For example, a start 90 s ago gives 90.
        int duration = Math.max(0, new DTDateTime().getDiffInSeconds(start));
        // A trailer inspection is the negation of the tractor flag. The address, trailer, defects
        // and notes are passed exactly as they were set, so the trailer and defects may be null.
        boolean tractor = m_selectedInspectItem.isTractor();
        EventUtils.createInspectionEvent(log, start, duration, m_selectedInspectItem.isPreInspection(), tractor,
                m_selectedVehicleAddr, m_trailer, !tractor, m_defects, 0, m_inspectionNotes, 0, false);
        return true;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The nested Parcelables are written with the same flags, and any of them may be null.
        dest.writeParcelable(m_selectedInspectItem, flags);
        dest.writeString(m_selectedVehicleAddr);
        dest.writeParcelable(m_trailer, flags);
        dest.writeParcelable(m_defects, flags);
        dest.writeString(m_inspectionNotes);
        dest.writeLong(m_inspectionStart);
        dest.writeInt(m_previousInspAck);
        // The order here fixes the indices read by the Parcel constructor: 0 accepted, 1 switching
        // requested, 2 switching active, 3 manual mode, 4 tractor pre-inspection failed.
        boolean[] status = {
                m_accepted, m_switchingTractorRequested, m_switchingTractorActive, m_manualMode,
                m_tractorPreInspectionFailed
        };
        dest.writeBooleanArray(status);
    }
}

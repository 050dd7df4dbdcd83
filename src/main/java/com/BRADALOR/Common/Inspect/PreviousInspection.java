/*
 * Holds the previous inspection of a vehicle, parsed from the server's reply. fromString reads the
 * single-valued fields by key. It then walks the ';'-separated items itself to collect every def=
 * entry, parsing each into a DefectRepair and keeping them in reply order.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.Lib.StrUtils;

import java.util.Vector;

/**
 * The last inspection of a vehicle as the server reports it (reply to LASTINSP):
 * "date=...;driver=...;type=...;notes=...;def=id,repair date,mechanic,comment;def=...", with one
 * "def=" entry, parsed by DefectRepair, per defect reported at that inspection.
 */
public class PreviousInspection
{
    private DTDateTime m_date = null;
    private String m_driver = "";
    private int m_type = 0;
    private String m_notes = "";
    private Vector<DefectRepair> m_defectRepairs = new Vector<DefectRepair>();

    public PreviousInspection()
    {
    }

    /**
     * Replaces every field with what the reply holds; fields missing from it are cleared.
     */
    public void fromString(String line)
    {
        // A null reply is parsed as an empty one, which leaves the date null and every other field
        // at its default.
        String src = StrUtils.notNullStr(line);

        // The date falls back to null, so a reply without a date leaves m_date null, which
        // InspectionPreviousViewer treats as no known inspection.
        m_date = DTUtils.toDateTime(StrUtils.getParseValue(src, "date", ""), null);
        m_driver = StrUtils.getParseValue(src, "driver", "");
        m_type = StrUtils.getParseValue(src, "type", 0);
        m_notes = StrUtils.getParseValue(src, "notes", "");

        // "def" is repeated, so the entries are collected one by one
        m_defectRepairs.clear();
        String[] items = StrUtils.split(src, ';');
        for (int i = 0; i < items.length; i++)
        {
            // Only items that begin exactly with def= are taken. Each one is passed whole, key
            // included, to setFromString.
            if (items[i].startsWith("def="))
            {
                DefectRepair repair = new DefectRepair();
                repair.setFromString(items[i]);
                m_defectRepairs.addElement(repair);
            }
        }
    }

    /** Date of the inspection (GMT), null when the reply named none. */
    public DTDateTime getDate()
    {
        return m_date;
    }

    public String getDriver()
    {
        return m_driver;
    }

    /** Remark type of the inspection: 1 / 12 pre-trip, 2 / 13 post-trip (12, 13 with defects). */
    public int getType()
    {
        return m_type;
    }

    public String getNotes()
    {
        return m_notes;
    }

    /** The defects reported at that inspection, with their repairs, in the order of the reply. */
    public Vector<DefectRepair> getDefectRepairs()
    {
        return m_defectRepairs;
    }
}

/*
 * Holds one route's trip schedule. Server lines go through add(), which dispatches on the cmd key
 * to the trip info fields, the TripDetails, the TripForms or the stop list. Stops are kept sorted
 * by sequence and belong to a single route; a stop line of another route drops the stops held.
 * Configuration (info, details, forms) and stops are stored and restored separately, and
 * m_stopsDirty tracks whether the stops changed since they were last stored or restored.
 * detectArrivalsAndDepartures() updates stops as positions arrive, and the menu methods turn stops
 * and forms into GrxListItem lists.
 */
package com.BRADALOR.Common.Trips;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GrxListItem;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.Utils.RecStoreUtils;

import java.util.Vector;

/**
 * The driver's trip schedule (module TRIPS): the trip info, the trip details and forms (the
 * configuration) and the stops, read from the server lines cmd=tripinfo / tripdet1 / tripform1 /
 * triptask1. Stops with a geofence get their arrival and departure from the AVL positions
 * (StopsDetector), each written as a trip detail event. Configuration and stops are kept in the
 * TripConfig and TripStops storages so a restarted session gets them back.
 */
public class TripSchedule {
    // Menu item ids of a stop: what the driver does next
    public static final int ITEM_ARRIVAL = 1;
    public static final int ITEM_DEPARTURE = 2;
    public static final int ITEM_DONE = 3;

    // Trip detail event details of the stop detection (the driver's own give 1)
    private static final int DETAIL_AUTOMATIC = 0;

    /**
     * Format of the local time written into a stop's actual arrival or departure.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String m_tripDate;
    private String m_routeName;
    /**
     * 0 means no route yet. It is set by the first accepted stop line and reset by clear() and
     * restoreStops().
     */
    private long m_routeID;
    private TripDetails m_details;
    private TripForms m_forms;
    private Vector<TripTask> m_tasks;
    /**
     * Holds the id values of rejected stop lines, or "?" when a line had none. clear() and
     * clearRejected() empty it.
     */
    private Vector<String> m_rejected;
    /**
     * Set when stops are added or detected, cleared when they are stored or restored, so callers
     * can tell when storeStops() is due.
     */
    private boolean m_stopsDirty;
    /**
     * Text of the last detectArrivalsAndDepartures() call.
     */
    private String m_debug;

    public TripSchedule() {
        // The details, the task list and the rejected list are created once here and only emptied
        // afterwards; clearConfig() recreates the forms.
        m_details = new TripDetails();
        m_tasks = new Vector<TripTask>();
        m_rejected = new Vector<String>();
        clear();
    }

    /**
     * Empties the schedule; the storages are left as they are.
     */
    public synchronized void clear() {
        clearConfig();
        m_tasks.removeAllElements();
        m_routeID = 0;
        m_rejected.removeAllElements();
        m_stopsDirty = false;
        m_debug = "";
    }

    private void clearConfig() {
        m_tripDate = "";
        m_routeName = "";
        m_details.clear();
        // A new TripForms replaces the old one, so a TripForms handed out earlier by
        // getTripForms() is no longer updated.
        m_forms = new TripForms();
    }

    /**
     * Loads a whole schedule, replacing the current one.
     * @param lines the bodies of the server's reply (lines of other commands are ignored)
     * @param store true to save configuration and stops afterwards
     */
    public synchronized void fromStrings(Vector<String> lines, boolean store) {
        // clear() also empties the rejected ids, so getRejected() afterwards reports only lines of
        // this load.
        clear();
        if (lines != null) {
            for (int i = 0; i < lines.size(); i++) {
                add(lines.elementAt(i));
            }
        }
        // Storing after all lines are read writes the whole new schedule at once. With store
        // false, the storages keep the previous schedule until they are written again.
        if (store) {
            storeConfig();
            storeStops();
        }
    }

    /**
     * Adds one line: trip info, details, a form or a stop. A stop line without a stop id or a
     * route id is rejected (see getRejected). A stop of another route replaces the stops of the
     * current route; a stop already known is updated, keeping the arrival and departure already
     * detected here when the line has none.
     */
    public synchronized void add(String line) {
        // Lines whose cmd is missing or unknown match no branch and are ignored.
        String cmd = StrUtils.getParseValue(line, "cmd", "");
        if (cmd.equalsIgnoreCase("tripinfo")) {
            // A tripinfo line overwrites both fields, using "" for a missing key.
            m_tripDate = StrUtils.getParseValue(line, "tdat", "");
            m_routeName = StrUtils.getParseValue(line, "rnam", "");
        }
        else if (cmd.equalsIgnoreCase("tripdet1")) {
            m_details.add(line);
        }
        else if (cmd.equalsIgnoreCase("tripform1")) {
            m_forms.add(line);
        }
        else if (cmd.equalsIgnoreCase("triptask1")) {
            TripTask task = new TripTask(line);
            // Example: "cmd=triptask1;id=17;seq=2" has no rid, so its route is 0 and "17" goes to
            // the rejected list; the stop is not kept.
            if (task.getID() <= 0 || task.getRouteID() <= 0) {
                m_rejected.addElement(StrUtils.getParseValue(line, "id", "?"));
            }
            else {
                // The first valid stop also takes this branch, since m_routeID starts at 0 and
                // accepted stops have a route id above 0.
                if (task.getRouteID() != m_routeID) {
                    m_tasks.removeAllElements();
                    m_routeID = task.getRouteID();
                }
                addTask(task);
                // Set even when the line changes nothing, so any accepted stop line calls for a
                // new store.
                m_stopsDirty = true;
            }
        }
    }

    /**
     * Puts the task in sequence order, replacing a task with the same id.
     */
    private void addTask(TripTask task) {
        // An existing stop with the same id is taken out first, so the updated one can be inserted
        // at its new sequence position.
        for (int i = 0; i < m_tasks.size(); i++) {
            TripTask existing = m_tasks.elementAt(i);
            if (existing.getID() == task.getID()) {
                // A line without ast or aet keeps the arrival or departure already recorded, so a
                // resent stop does not lose detected times. A line with a value overrides it.
                if (!task.isArrived()) task.setActualStart(existing.getActualStart());
                if (!task.isDeparted()) task.setActualEnd(existing.getActualEnd());
                m_tasks.removeElementAt(i);
                break;
            }
        }
        // Insertion works back from the end, stepping past stops with a higher seq. Example: seqs
        // 1,3,5 and a new seq 4 give pos 2 and the order 1,3,4,5. A new seq 3 goes after the
        // existing 3, so equal seqs keep their arrival order.
        int pos = m_tasks.size();
        while (pos > 0 && m_tasks.elementAt(pos - 1).getSeq() > task.getSeq()) pos--;
        m_tasks.insertElementAt(task, pos);
    }

    public synchronized long getRouteID() {
        return m_routeID;
    }

    /**
     * Ids of the stop lines that were rejected, comma-separated ("" if none).
     */
    public synchronized String getRejected() {
        // Example: rejected ids 17 and ? give "17,?".
        return StrUtils.merge(m_rejected, ",");
    }

    public synchronized void clearRejected() {
        m_rejected.removeAllElements();
    }

    public Vector<TripTask> getTripTasks() {
        // Returns the list this schedule keeps and changes, not a copy.
        return m_tasks;
    }

    public TripDetails getTripDetails() {
        return m_details;
    }

    public TripForms getTripForms() {
        return m_forms;
    }

    /**
     * One item per stop, in sequence order, with the stop as data. The item id tells what comes
     * next at the stop: ITEM_ARRIVAL, ITEM_DEPARTURE or ITEM_DONE.
     */
    public synchronized Vector<GrxListItem> getTasksMenuItems() {
        Vector<GrxListItem> items = new Vector<GrxListItem>();
        for (int i = 0; i < m_tasks.size(); i++) {
            TripTask task = m_tasks.elementAt(i);
            int itemId;
            String when;
            if (!task.isArrived()) {
                itemId = ITEM_ARRIVAL;
                when = "Arrival " + task.getPlannedStart();
            }
            else if (!task.isDeparted()) {
                itemId = ITEM_DEPARTURE;
                when = "Departure " + task.getPlannedEnd();
            }
            else {
                itemId = ITEM_DONE;
                when = "Done " + task.getActualEnd();
            }
            // Example: stop seq 2 labelled Depot, not yet arrived, shows "2. Depot - Arrival "
            // followed by its planned start. Once departed, it shows "Done " and the actual
            // departure.
            items.addElement(new GrxListItem(itemId, task.getSeq() + ". " + task.getLabel() + " - " + when, task));
        }
        return items;
    }

    /**
     * The details of the form of a stop item ("label: value"), hidden details left out. The
     * planned and actual times are those of the arrival for an ITEM_ARRIVAL item, of the
     * departure otherwise. Each item has the detail id as id and the TripDetail as data.
     */
    public synchronized Vector<GrxListItem> getDetailsMenuItems(GrxListItem taskItem) {
        Vector<GrxListItem> items = new Vector<GrxListItem>();
        // A null item gives an empty list. The item data must be a TripTask, as
        // getTasksMenuItems() sets it.
        TripTask task = (taskItem != null) ? (TripTask)taskItem.getData() : null;
        if (task != null) {
            // ITEM_DEPARTURE and ITEM_DONE items both show the departure times.
            boolean arrival = (taskItem.getItemId() == ITEM_ARRIVAL);
            TripForm form = m_forms.get(task.getFormID());
            // When no form is found for the stop's form id, only the planned and actual details
            // are listed.
            int[] ids = (form != null) ? form.getDetailIDs()
                    : new int[] { TripDetail.DETAIL_ID_PLANNED, TripDetail.DETAIL_ID_ACTUAL };
            for (int i = 0; i < ids.length; i++) {
                TripDetail td = m_details.get(ids[i]);
                // Details missing from TripDetails are skipped, as well as hidden ones.
                if (td != null && td.getEditorID() != TripEditors.HIDDEN) {
                    // Planned and actual values come from the stop's fields; any other detail
                    // comes from its dv values, where "red!blue" is shown as "red, blue".
                    String value;
                    if (ids[i] == TripDetail.DETAIL_ID_PLANNED)
                        value = arrival ? task.getPlannedStart() : task.getPlannedEnd();
                    else if (ids[i] == TripDetail.DETAIL_ID_ACTUAL)
                        value = arrival ? task.getActualStart() : task.getActualEnd();
                    else
                        value = StrUtils.replace(task.getDetailValue(ids[i]), "!", ", ");
                    items.addElement(new GrxListItem(ids[i], td.getLabel() + ": " + value, td));
                }
            }
        }
        return items;
    }

    /**
     * Configuration lines: trip info, details, forms (the form read back by add).
     */
    public synchronized Vector<String> toConfigStrings() {
        Vector<String> lines = new Vector<String>();
        StringBuffer sb = new StringBuffer("cmd=tripinfo");
        StrUtils.appendParameter(sb, "tdat", m_tripDate);
        StrUtils.appendParameter(sb, "rnam", m_routeName);
        lines.addElement(sb.toString());
        // TripDetails is written as a single line, followed by one line per form.
        lines.addElement(m_details.toString());
        String[] forms = m_forms.toStrings();
        for (int i = 0; i < forms.length; i++) lines.addElement(forms[i]);
        return lines;
    }

    /**
     * One triptask1 line per stop, with the detected arrival and departure.
     */
    public synchronized Vector<String> toStopsStrings() {
        Vector<String> lines = new Vector<String>();
        // Each line comes from TripTask.toString() and so includes ast and aet. add() reads them
        // back, which is how detected times survive a restart.
        for (int i = 0; i < m_tasks.size(); i++) lines.addElement(m_tasks.elementAt(i).toString());
        return lines;
    }

    /**
     * Private: configuration is stored only by fromStrings() with store true.
     */
    private void storeConfig() {
        try {
            RecStoreUtils.writeTextStorage(RecStoreUtils.SFN_TRIP_CONFIG, toConfigStrings());
        } catch (Exception ex) {
            SysLog.add(ex, "TripSchedule.storeConfig");
        }
    }

    public synchronized void restoreConfig() {
        try {
            // If reading throws, clearConfig() is not reached and the current configuration stays.
            Vector<String> lines = RecStoreUtils.readTextStorage(RecStoreUtils.SFN_TRIP_CONFIG);
            clearConfig();
            if (lines != null) {
                // Only the configuration is cleared; the stops held are untouched. The lines are
                // read back through add().
                for (int i = 0; i < lines.size(); i++) add(lines.elementAt(i));
            }
        } catch (Exception ex) {
            SysLog.add(ex, "TripSchedule.restoreConfig");
        }
    }

    public synchronized void storeStops() {
        try {
            RecStoreUtils.writeTextStorage(RecStoreUtils.SFN_TRIP_STOPS, toStopsStrings());
            // Cleared only when the write does not throw, so a failed store leaves the stops
            // marked dirty.
            m_stopsDirty = false;
        } catch (Exception ex) {
            SysLog.add(ex, "TripSchedule.storeStops");
        }
    }

    public synchronized void restoreStops() {
        try {
            Vector<String> lines = RecStoreUtils.readTextStorage(RecStoreUtils.SFN_TRIP_STOPS);
            // Stops and route are reset only after the read succeeded; the configuration is left
            // alone.
            m_tasks.removeAllElements();
            m_routeID = 0;
            if (lines != null) {
                // Ids rejected from these lines are added to the current rejected list.
                for (int i = 0; i < lines.size(); i++) add(lines.elementAt(i));
            }
            // add() marks every restored stop dirty, so the flag is reset after the loop; what was
            // just read matches the storage.
            m_stopsDirty = false;
        } catch (Exception ex) {
            SysLog.add(ex, "TripSchedule.restoreStops");
        }
    }

    public synchronized boolean areStopsDirty() {
        return m_stopsDirty;
    }

    /**
     * Checks one position against the geofences of the stops: a stop not yet arrived at gets its
     * arrival when the position is inside, an arrived stop gets its departure when the position
     * is outside again. Each one is written to log as a trip detail event.
     */
    public synchronized void detectArrivalsAndDepartures(LatLon loc, EventsLog log, DTDateTime dt,
                                                         byte ecmSpeed, float gpsSpeed) {
        // The debug text starts with the UTC time, the position and both speeds, then gets one
        // token per stop, such as " arr=17", " dep=17" or " in=17".
        StringBuffer sb = new StringBuffer();
        sb.append(dt.toUniversalString());
        sb.append(" ");
        sb.append(loc.toString());
        sb.append(" ecm=");
        sb.append(ecmSpeed);
        sb.append(" gps=");
        sb.append(gpsSpeed);

        // Actual times are stored as local time, while the events get the original dt.
        String localTime = TPMGlobals.toLocal(dt).toString(TIME_FORMAT);
        // Every stop is checked, not only the next in sequence, so one position can arrive at or
        // leave several stops whose geofences overlap.
        for (int i = 0; i < m_tasks.size(); i++) {
            TripTask task = m_tasks.elementAt(i);
            // Departed stops are final here; stops without a geofence change only through their
            // stop lines.
            if (task.hasGeofence() && !task.isDeparted()) {
                boolean inside = task.isInside(loc);
                // Arrival and departure need two positions: one inside sets the arrival, and a
                // later one outside sets the departure.
                if (!task.isArrived() && inside) {
                    task.setActualStart(localTime);
                    m_stopsDirty = true;
                    // The boolean argument is true for an arrival and false for a departure,
                    // always with DETAIL_AUTOMATIC.
                    EventUtils.createTripDetailEvent(log, dt, task.getRouteID(), task.getID(),
                            DETAIL_AUTOMATIC, "", true, task.getCompleted(), "");
                    sb.append(" arr=");
                    sb.append(task.getID());
                }
                else if (task.isArrived() && !inside) {
                    task.setActualEnd(localTime);
                    m_stopsDirty = true;
                    EventUtils.createTripDetailEvent(log, dt, task.getRouteID(), task.getID(),
                            DETAIL_AUTOMATIC, "", false, task.getCompleted(), "");
                    sb.append(" dep=");
                    sb.append(task.getID());
                }
                else if (inside) {
                    sb.append(" in=");
                    sb.append(task.getID());
                }
            }
        }
        // Replaced on every call, so it describes only the last position.
        m_debug = sb.toString();
    }

    /**
     * What the last position check found.
     */
    public synchronized String getDebugString() {
        return m_debug;
    }
}

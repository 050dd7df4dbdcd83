/*
 * Fetches the previous inspection of a tractor or trailer and builds a read-only list screen from
 * it. retrieveInspection resets the state, shows the wait screen and starts the worker. The worker
 * reports back through onFeedback, which closes the wait screen and calls showInspection.
 * showInspection builds the lines, fills m_available and m_outstandingDefects as it goes, and
 * opens the list screen under the caller's request code. So getOutstandingDefects and wasAvailable
 * only hold the new answer after that feedback has arrived, and each retrieveInspection call
 * starts again from cleared state.
 */
package com.BRADALOR.Common.Inspect;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.RetrieveInspectionWorker;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the last inspection of a vehicle before its pre-trip inspection. It asks the server for it
 * (LASTINSP, through RetrieveInspectionWorker) behind the inspection screen's wait screen, then
 * shows the driver, date, kind and notes of that inspection and each defect reported then with its
 * repair, in a list screen that the driver confirms (OK) or cancels. The list screen answers the
 * inspection screen under the request code given here. The defects that were not repaired are the
 * outstanding defects, which the defects screen offers again.
 */
public class InspectionPreviousViewer implements iFeedbackSink {

    // the inspection screen ignores the results under this code
    private static final int REQUEST_WAIT_SCREEN = 0;
    /**
     * Every line of the list uses this same id. The lines are display text only and are not told
     * apart by id.
     */
    private static final int ITEM_ID = 0;

    private InspectionActivity m_activity;
    private int m_requestCode;
    private boolean m_tractor = true;
    private int m_trailerType = 0;
    private String m_vehicleId = "";
    private boolean m_available = false;
    private Defects m_outstandingDefects = new Defects();

    public InspectionPreviousViewer(InspectionActivity activity, int requestCode) {
        m_activity = activity;
        m_requestCode = requestCode;
    }

    /**
     * Asks for the last inspection of the tractor with this Bluetooth address or, without an
     * address, of this trailer, and shows it when the answer comes.
     */
    public void retrieveInspection(String driverId, String bdAddr, Trailer trailer) {
        // These are cleared first so that results from an earlier request do not show through
        // while this answer is pending.
        m_available = false;
        m_outstandingDefects = new Defects();
        // the request names the tractor whenever an address is given (HttpTPMSend)
        m_tractor = StrUtils.hasContent(bdAddr);
        // The trailer type matters only for trailers, where it selects the trailer defect list in
        // getDefectLabel. A tractor, or a missing trailer, gets 0.
        m_trailerType = (!m_tractor && trailer != null) ? trailer.getType() : 0;
        // The vehicle id is the Bluetooth address for a tractor and the trailer name for a
        // trailer. For example, bdAddr "" with a trailer named T12 gives T12, and with no trailer
        // the id is empty.
        m_vehicleId = m_tractor ? bdAddr : ((trailer != null) ? trailer.getName() : "");

        m_activity.showWaitScreen(m_activity.getString(R.string.inspection_hos_retrieve_inspection_title),
                m_activity.getString(R.string.inspection_hos_retrieve_inspection_msg), REQUEST_WAIT_SCREEN);
        RetrieveInspectionWorker worker = new RetrieveInspectionWorker(this, StrUtils.notNullStr(driverId),
                StrUtils.notNullStr(bdAddr), m_tractor ? null : trailer);
        worker.execute();
    }

    /** The defects of the previous inspection that have no repair; empty when there are none. */
    public Defects getOutstandingDefects() {
        return m_outstandingDefects;
    }

    /** True when the server had a previous inspection and it was shown. */
    public boolean wasAvailable() {
        return m_available;
    }

    public int onFeedback(int type, String cmd, boolean success, Object data) {
        // Only the answer to this worker's command is handled. Any other feedback is ignored, and
        // 0 is returned in every case.
        if (type == 6 && RetrieveInspectionWorker.COM_PREV_INSP.equals(cmd)) {
            m_activity.finishActivity(REQUEST_WAIT_SCREEN);
            try {
                // A failed request, or data that is not a PreviousInspection, is shown as the
                // unexpected-error line rather than dropped, so the driver still gets a screen to
                // confirm or cancel.
                showInspection(success && (data instanceof PreviousInspection) ? (PreviousInspection) data : null);
            } catch (Exception ex) {
                // An exception while building the screen is logged and swallowed, so the worker's
                // callback always returns normally.
                SysLog.add(ex, "InspectionPreviousViewer");
            }
        }
        return 0;
    }

    private void showInspection(PreviousInspection insp) {
        List<OptionListItem> items = new ArrayList<OptionListItem>();

        if (insp == null) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_unexpected_error));
        } else if (insp.getDate() == null || insp.getDate().isEmpty()) {
            // the server knows no inspection of this vehicle
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_no_inspection_details_available));
        } else {
            // Only this branch marks the inspection as available and records the vehicle as
            // viewed. The error case and the no-inspection case leave m_available false.
            m_available = true;
            addInspectionLines(items, insp);
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_certify_msg));
            Vehicles.getInstance().addPrevInspectionViewed(m_vehicleId);
        }

        OptionListConfig config = new OptionListConfig(
                getString(R.string.inspection_hos_previous_inspection_viewer_title), items);
        // The screen only displays text. Its lines are not clickable, and the OK and Cancel
        // buttons are the driver's only answers, returned to the inspection screen under
        // m_requestCode.
        config.setClickable(false);
        config.setButtonMode(OptionListConfig.BUTTON_MODE_MULTIPLE);
        config.setButtonCaption(getString(R.string.btn_ok));
        config.setAdditionalButtonCaption(getString(R.string.btn_cancel));
        m_activity.showMsgListScreen(config, m_requestCode);
    }

    private void addInspectionLines(List<OptionListItem> items, PreviousInspection insp) {
        addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_driver, insp.getDriver()));
        addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_date, toLocalText(insp.getDate())));
        int type = insp.getType();
        // Types 1 and 12 show as pre-trip and types 2 and 13 as post-trip. Any other type adds no
        // trip line.
        if (type == 1 || type == 12) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_trip_inspection,
                    getString(R.string.inspection_upper_case_pre)));
        } else if (type == 2 || type == 13) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_trip_inspection,
                    getString(R.string.inspection_upper_case_post)));
        }
        if (StrUtils.hasContent(insp.getNotes())) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_notes, insp.getNotes()));
        }

        // When there are no defect entries at all, this summary line replaces the whole defect
        // section and no repair count is shown.
        if (insp.getDefectRepairs().isEmpty()) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_no_defects_detected));
            return;
        }

        addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_reported_defects));
        int notRepaired = 0;
        for (DefectRepair repair : insp.getDefectRepairs()) {
            // Entries with an id below 1 are skipped entirely: they are not listed, not counted
            // and not added to the outstanding defects.
            if (repair.getDefectId() < 1) {
                continue;
            }
            addLine(items, " - " + getDefectLabel(repair));
            // Each listed defect gets either its repair date or a no-repair line. Only the
            // unrepaired ones are counted and collected for the defects screen.
            if (repair.isRepaired()) {
                addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_repair_date,
                        toLocalText(repair.getRepairDate())));
            } else {
                addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_no_record_of_repair));
                addOutstanding(repair);
                notRepaired++;
            }
            if (StrUtils.hasContent(repair.getMechanics())) {
                addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_mechanics, repair.getMechanics()));
            }
            if (StrUtils.hasContent(repair.getComments())) {
                addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_comments, repair.getComments()));
            }
        }

        // The closing line depends on the count. For example, two unrepaired defects give the
        // plural text with 2 filled in. If every entry was skipped, the count stays 0 and the
        // all-repaired line is shown.
        if (notRepaired == 0) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_all_defects_repaired));
        } else if (notRepaired == 1) {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_defect_not_repaired));
        } else {
            addLine(items, getString(R.string.inspection_hos_previous_inspection_viewer_defects_not_repaired, notRepaired));
        }
    }

    /** OTHER carries its own text; the other codes take the label of the vehicle's defect list. */
    private String getDefectLabel(DefectRepair repair) {
        int id = repair.getDefectId();
        if (id == DefectTypes.DEFECT_OTHER) {
            return getString(R.string.inspection_hos_previous_inspection_viewer_other_defects, repair.getOther());
        }
        // The list used is chosen by m_tractor and m_trailerType as recorded by
        // retrieveInspection, not by anything in the reply.
        return m_tractor ? DefectTypes.getTractorDefectLabelById(id) : DefectTypes.getTrailerDefectLabelById(m_trailerType, id);
    }

    private void addOutstanding(DefectRepair repair) {
        m_outstandingDefects.add(repair.getDefectId());
        // An OTHER defect also carries its free text, so the defects screen can offer that text
        // again.
        if (repair.getDefectId() == DefectTypes.DEFECT_OTHER) {
            m_outstandingDefects.setOtherDefects(repair.getOther());
        }
    }

    private void addLine(List<OptionListItem> items, String line) {
        items.add(new OptionListItem(ITEM_ID, line));
    }

    private String toLocalText(DTDateTime gmt) {
        // Dates arrive in GMT and are shown in local time as yyyy-MM-dd HH:mm. A missing date
        // gives an empty string.
        return (gmt == null) ? "" : TPMGlobals.toLocal(gmt).toString("yyyy-MM-dd HH:mm");
    }

    private String getString(int resId, Object... args) {
        // Without arguments the plain getString is used, so the resource text is not run through
        // format substitution.
        return (args.length == 0) ? m_activity.getString(resId) : m_activity.getString(resId, args);
    }
}

/*
 * Checks how the previous-inspection viewer turns a parsed previous inspection into outstanding
 * defects and into the lines it shows. Each test builds a resumed inspection activity, hands the
 * viewer a request result through onFeedback, then reads both the viewer's state and the list
 * screen it started. The viewer's lines travel in the intent of that list screen, so shownLines
 * can only run after onFeedback.
 */
package com.BRADALOR.Common.Inspect;

import android.content.Intent;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Inspect.InspectionActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.RetrieveInspectionWorker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The previous-inspection rules that the pre-trip inspection rests on: only the defects without a
 * repair are outstanding (OTHER with its text), and a failed request is not taken for a reviewed
 * inspection.
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionPreviousViewerTest {
    private InspectionActivity m_activity;

    @Before
    public void setUp() {
        TPMGlobals.initialize();
        // setup() takes the activity through create, start and resume, so the viewer gets a live
        // activity that can start other screens.
        m_activity = Robolectric.buildActivity(InspectionActivity.class).setup().get();
    }

    @Test
    public void onlyUnrepairedDefectsAreOutstanding() {
        PreviousInspection insp = new PreviousInspection();
        // Four defects in four shapes: one with a timestamp, a mechanic and a note, one with the
        // code alone, one with only a timestamp after the code, and one with empty fields before a
        // free text. The count of two below shows that a timestamp alone is enough to drop a
        // defect from the outstanding set.
        insp.fromString("date=2026-12-13 14:00:00;driver=Dana Brooks;type=12;notes=CHECK OIL"
                + ";def=35,2026-12-13 18:00:00,Tom Brown,New tires"
                + ";def=21"
                + ";def=26,2026-12-13 18:00:00"
                + ";def=1,,,,LOOSE MIRROR");
        InspectionPreviousViewer viewer = new InspectionPreviousViewer(m_activity, 3);
        viewer.onFeedback(6, RetrieveInspectionWorker.COM_PREV_INSP, true, insp);

        assertTrue(viewer.wasAvailable());
        Defects outstanding = viewer.getOutstandingDefects();
        assertEquals(2, outstanding.getCount());
        assertTrue(outstanding.hasDefect(21));
        assertTrue(outstanding.hasDefect(DefectTypes.DEFECT_OTHER));
        assertFalse(outstanding.hasDefect(35));
        // The free text of the OTHER entry is kept as written, without the empty fields before it.
        assertEquals("LOOSE MIRROR", outstanding.getOtherDefects());
        String shown = shownLines();
        assertTrue(shown, shown.contains(" - " + m_activity.getString(R.string.inspection_hos_defects_option_radiator)));
        assertTrue(shown, shown.contains(m_activity.getString(
                R.string.inspection_hos_previous_inspection_viewer_mechanics, "Tom Brown")));
        // The summary line takes the outstanding count, 2 here, as its format argument.
        assertTrue(shown, shown.contains(m_activity.getString(
                R.string.inspection_hos_previous_inspection_viewer_defects_not_repaired, 2)));
    }

    @Test
    public void failedRequestIsNotAReviewedInspection() {
        InspectionPreviousViewer viewer = new InspectionPreviousViewer(m_activity, 3);
        viewer.onFeedback(6, RetrieveInspectionWorker.COM_PREV_INSP, false, null);

        assertFalse(viewer.wasAvailable());
        // After a failure the outstanding set is empty rather than absent, so it can still be
        // counted.
        assertEquals(0, viewer.getOutstandingDefects().getCount());
        assertTrue(shownLines().contains(m_activity.getString(
                R.string.inspection_hos_previous_inspection_viewer_unexpected_error)));
    }

    /** The lines of the list screen that the viewer started. */
    private String shownLines() {
        // getNextStartedActivity takes the intent off the shadow's queue, so a second call returns
        // the next started screen or null.
        Intent started = shadowOf(m_activity).getNextStartedActivity();
        assertEquals(ListInfoActivity.class.getName(), started.getComponent().getClassName());
        OptionListConfig config = started.getParcelableExtra(ListInfoActivity.KEY_LIST_CONFIG);
        StringBuilder sb = new StringBuilder();
        for (OptionListItem item : config.getListItems())
            sb.append(item.getLabel()).append('\n');
        return sb.toString();
    }
}

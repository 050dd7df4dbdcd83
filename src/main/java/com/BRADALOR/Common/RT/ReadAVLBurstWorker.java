/*
 * Runs RTInterface.retrieveAVLBurst on an AsyncTask background thread and hands the result to the
 * feedback sink once it finishes. The success flag is set during the background work and read
 * afterwards in onPostExecute.
 */
package com.BRADALOR.Common.RT;

import android.os.AsyncTask;

import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

public class ReadAVLBurstWorker extends AsyncTask<Void, Void, AVLBurst> {
    //
    // CONSTANTS
    //
    public static final String COM_AVL_BURST_READ = "burstwrkr_AVL_burst";

    //
    // FIELDS
    //
    private boolean success = false;
    private iFeedbackSink m_feedbackSink;
    private String m_bdAddress;

    public ReadAVLBurstWorker(iFeedbackSink feedbackSink, String bdAddress) {
        m_feedbackSink = feedbackSink;
        m_bdAddress    = bdAddress;
    }

    @Override
    protected AVLBurst doInBackground(Void... values) {
        AVLBurst result = null;
        try {        	// connection & read burst
            result  = RTInterface.retrieveAVLBurst(m_feedbackSink, m_bdAddress);
            // Success needs at least one record read. The simulated failure burst is non-null but
            // empty, so it reports false.
            success = ((result != null) && (result.getTotalRead() > 0));
        } catch (Exception ex) {
            SysLog.add(ex, "ReadAVLBurstWorker");
        }

        return result;
    }

    @Override
    protected void onPostExecute(AVLBurst result) {
        // The sink is called even on failure, possibly with a null result, using code 6 and
        // COM_AVL_BURST_READ.
        if (m_feedbackSink != null) {						// success or not, we get the burst ...
             m_feedbackSink.onFeedback(6, COM_AVL_BURST_READ, success, (Object) result );

        }

        m_feedbackSink = null; // all work done.   help make GC's job easier.
    }
}

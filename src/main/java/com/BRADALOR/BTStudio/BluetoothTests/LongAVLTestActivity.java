/*
 * Runs a repeated AVL-burst read test against one RT address and tallies successes, failures,
 * incomplete bursts and OK/error streaks. The Start button launches a LongAVLTestTask whose
 * background loop calls testAVLRead once per iteration, then pauses about m_delay seconds before
 * the next try. testAVLRead starts a reader thread and blocks on a shared wait object for at most
 * two minutes. Background code reaches the UI only through publishProgress, where a leading
 * COMMAND marker turns a call into a list-clear or header-update instead of text lines. The
 * volatile m_canRun flag, cleared by stop and onDestroy, ends the loop at its next check, while
 * m_isRunning tells the button whether to start or stop.
 */
package com.BRADALOR.BTStudio.BluetoothTests;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.BTStudio.Utils.Goodies;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTTimeSpan;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.ThreadWaitObject;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Vector;

public class LongAVLTestActivity extends CollapsibleListBaseActivity {

    /**
     * The intent extra key used to supply the RT address.
     */
    public static final String KEY_RT_ADDRESS = "RT_Address";

    private int m_noOfTests; // Total no of AVL requests
    private int m_noOfSuccess; // No of AVL requests success
    private int m_noOfIncompleteBursts; // No of incomplete bursts received
    private int m_noOfBurstChecksumFailures; // No of checksum failures (valid
    // bursts)
    private int m_errorStreaks; // No of consecutive fails
    private int m_maxErrorStreaks; // Max streak of errors
    private int m_okStreaks; // No of consecutive OKs
    private int m_maxOkStreaks; // Max streak of OKs
    private String m_bdAddress; // BD Address
    /**
     * Set true in onPreExecute and false in onPostExecute, both on the UI thread; the button
     * handler reads it to choose between start and stop.
     */
    private volatile boolean m_isRunning; // Overall state
    /**
     * Polled by the worker loop and between each sleep step; volatile so that a write from the UI
     * thread is seen by the background thread without locking.
     */
    private volatile boolean m_canRun; // Command to start/stop

    /**
     * The loop also ends early once SysLog nears its entry cap, so this is an upper bound rather
     * than a target.
     */
    private int MAX_LOOPS; // Max no of tests
    /**
     * Each unit is up to five 200 ms pauses, so 30 gives roughly 30 s between tests.
     */
    private int m_delay; // Inter-test delay (in sec)
    /**
     * Applied to each new RTGetAVLData reader before the read starts.
     */
    private int m_avlDelay; // Delay between each AVL record sent by device

    private LongAVLTestTask m_longAVLTestTask;

    public LongAVLTestActivity() {
        super();
        // Placeholder kept when the intent carries no KEY_RT_ADDRESS extra.
        m_bdAddress = "00.00.00.00.00.00";
        m_isRunning = false;
        m_canRun = false;
        MAX_LOOPS = 20000;
        m_delay = 30;
        m_avlDelay = 0;
        m_longAVLTestTask = null;
    }

    @Override
    protected void initialize() {
        super.initialize();
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(KEY_RT_ADDRESS))
            m_bdAddress = extras.getString(KEY_RT_ADDRESS);
        m_mainButton.setText("Start");
        m_scndButton.setVisibility(View.GONE);
        m_titleTextView.setText("RT: " + m_bdAddress);

        m_mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping only clears m_canRun; the label returns to Start in onPostExecute once
                // the worker actually finishes, which can take up to a pause step or a pending
                // two-minute read.
                if (m_isRunning)
                    stop();
                else {
                    m_mainButton.setText("Stop");
                    start();
                }
            }
        });

        m_isRunning = false;
    }

    /**
     * Called when the start button is pressed.
     */
    private void start() {
        m_canRun = true;
        // A new task is built for every start because an AsyncTask instance can execute only once.
        m_longAVLTestTask = new LongAVLTestTask();
        m_longAVLTestTask.execute(m_bdAddress);
    }

    /**
     * Called when the stop button is pressed.
     */
    private void stop() {
        // The running read is not interrupted; the worker sees the flag at its next loop or pause
        // check.
        m_canRun = false;
    }

    @Override
    protected void onDestroy() {
        // Lets the worker leave its loop on its own; the task itself is not cancelled.
        m_canRun = false; // Stop worker
        super.onDestroy();
    }

    private class LongAVLTestTask extends AsyncTask<String, String, Void>
            implements iFeedbackSink {
        /**
         * Sent as the first progress element; the second element selects CLEAR_LIST or
         * UPDATE_HEADER and the third carries the header text.
         */
        private static final String COMMAND = "::COMMAND::";
        private static final String CLEAR_LIST = "CLEAR_LIST";
        private static final String UPDATE_HEADER = "UPDATE_HEADER";

        @Override
        protected Void doInBackground(String... address) {
            String bdAddress = address[0];
            startTesting(bdAddress);
            return null;
        }

        @Override
        protected void onPreExecute() {
            m_isRunning = true;
            removeAllItems();
            addTextLine("Reading...");
            refreshListView();
        }

        @Override
        protected void onProgressUpdate(String... msgs) {
            // A call with no elements or whose first element is not COMMAND is treated as text
            // lines; empty strings are dropped and the list is refreshed once per call.
            if (msgs.length < 1 || !msgs[0].equals(COMMAND)) {
                // At least one item is a regular message to be added to
                // display
                for (int i = 0; i < msgs.length; i++) {
                    if (!StrUtils.isEmpty(msgs[i]))
                        addTextLine(msgs[i]);
                }
                refreshListView();

            } else {
                // A COMMAND with a missing or unknown action, or UPDATE_HEADER without a third
                // element, changes nothing.
                if (msgs.length >= 2) {
                    if (msgs[1].equals(CLEAR_LIST)) {
                        removeAllItems();
                        refreshListView();
                    } else if (msgs[1].equals(UPDATE_HEADER)) {
                        if (msgs.length >= 3)
                            m_titleTextView.setText(msgs[2]);
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Void unused) {
            m_mainButton.setText("Start");
            // The per-iteration lines are cleared and the final stats are requested again through
            // showStats.
            removeAllItems();
            refreshListView();
            showStats();
            m_isRunning = false;
        }

        @Override
        public int onFeedback(int type, String title, boolean okFlag,
                              Object extData) {
            // Type 6 is ignored, type 7 replaces the header with the title, and every other type
            // appends the title as a line; the return is always 0.
            switch (type) {
                case 6:
                    break;

                case 7:
                    // Update the header
                    publishProgress(COMMAND, UPDATE_HEADER, title);
                    break;

                default:
                    // Add a regular progress message to the current list
                    publishProgress(title);
                    break;
            }
            return 0;
        }

        private void startTesting(String address) {
            // The log is emptied and capped at 1000 entries at each run, and the loop below stops
            // 50 entries short of that cap.
            SysLog.clear();
            SysLog.setMaxEntries(1000);
            SysLog.add("S/N", StrUtils.longToPretty(BTConfig.getPhoneID()));
            SysLog.add("Long AVL Test start");
            SysLog.add(DTDateTime.now().toUniversalString());

            // All counters are reset so the stats and summary describe only the current run.
            m_noOfTests = 0;
            m_noOfSuccess = 0;
            m_noOfIncompleteBursts = 0;
            m_noOfBurstChecksumFailures = 0;
            m_errorStreaks = 0;
            m_maxErrorStreaks = 0;
            m_okStreaks = 0;
            m_maxOkStreaks = 0;

            int loop = 0;
            while (m_canRun && loop < MAX_LOOPS) {
                loop++;

                try {
                    // Each iteration starts from an empty list and shows its loop number and log
                    // size.
                    publishProgress(COMMAND, CLEAR_LIST);
                    publishProgress("Test: #" + loop + " of " + MAX_LOOPS);
                    publishProgress("SysLog size: " + SysLog.size());
                    publishProgress(COMMAND, UPDATE_HEADER, "RT: " + m_bdAddress);
                    m_noOfTests++;

                    // Streak trace: OK, OK, fail, OK leaves okStreaks 1, maxOkStreaks 2,
                    // errorStreaks 0 and maxErrorStreaks 1.
                    if (testAVLRead(m_bdAddress)) {
                        // Successful test
                        m_noOfSuccess++;
                        m_errorStreaks = 0;
                        m_okStreaks++;
                        m_maxOkStreaks = Math.max(m_maxOkStreaks, m_okStreaks);
                    } else {
                        // Failed
                        m_okStreaks = 0;
                        m_errorStreaks++;
                        m_maxErrorStreaks = Math.max(m_maxErrorStreaks,
                                m_errorStreaks);
                    }
                    showStats();

                    // Wait
                    publishProgress(COMMAND, UPDATE_HEADER, "Sleeping...");
                    // i counts down from m_delay-1 to 0 so the header shows remaining seconds, for
                    // example "Sleeping 29" through "Sleeping 0" for 30; each pause is skipped
                    // once m_canRun is false and the loop exits at its next check.
                    for (int i = m_delay - 1; i >= 0 && m_canRun; i--) {
                        if (m_canRun)
                            GenUtils.pause(200);
                        if (m_canRun)
                            GenUtils.pause(200);
                        if (m_canRun)
                            GenUtils.pause(200);
                        if (m_canRun)
                            GenUtils.pause(200);
                        if (m_canRun)
                            GenUtils.pause(200);
                        publishProgress(COMMAND, UPDATE_HEADER, "Sleeping " + i);
                    }
                } catch (Exception e) {
                    // The exception is logged and the loop goes on to the next iteration; counters
                    // already changed in this iteration stay changed.
                    SysLog.add(e, "startTesting AVL");
                }

                // Stop testing when syslog nears max items
                // to ensure we will be able to send the log
                if (SysLog.size() > SysLog.getMaxEntries() - 50)
                    break;
            }

            // Print summary
            publishProgress(COMMAND, UPDATE_HEADER, "RT: " + m_bdAddress);
            // Success percentage rounded to two places, for example 7 of 9 gives 77.777... and so
            // 77.78.
            double successRate = NumUtils.roundDouble((double) m_noOfSuccess
                    / m_noOfTests * 100d, 2);
            Vector<String> summary = new Vector<String>(10);
            summary.addElement("RT: " + m_bdAddress);
            summary.addElement("Total: " + m_noOfTests);
            summary.addElement("OK: " + m_noOfSuccess + " (" + successRate
                    + "%)");
            // An iteration that threw after m_noOfTests was incremented counts as a failure here
            // even though no streak counter changed.
            summary.addElement("Failures: " + (m_noOfTests - m_noOfSuccess));
            summary.addElement("IncompleteBursts:" + m_noOfIncompleteBursts);
            summary.addElement("BurstChksumFails:" + m_noOfBurstChecksumFailures);
            summary.addElement("OKStreaks: " + m_okStreaks + "/" + m_maxOkStreaks
                    + " (cur/max)");
            summary.addElement("ErrorStreaks: " + m_errorStreaks + "/"
                    + m_maxErrorStreaks + " (cur/max)");
            // The summary lines and this task are handed to Goodies.saveAndSendSysLog.
            Goodies.saveAndSendSysLog(this, summary);
            showStats();
        }

        private boolean testAVLRead(final String address) {
            // Shared with the reader thread, which sets success and completion on it; this thread
            // waits on its monitor.
            final ThreadWaitObject objWait = new ThreadWaitObject();

            // Start thread
            final RTGetAVLData reader = new RTGetAVLData(this);
            DTDateTime start = new DTDateTime();
            reader.setAVLBurstSendDelay(m_avlDelay);

            publishProgress("Set avl delay to " + m_avlDelay);
            // The read runs on its own thread so this task thread can bound its wait to two
            // minutes.
            Thread thread = new Thread() {
                public void run() {
                    // Start reading
                    AVLBurst burst = RTInterface.retrieveAVLBurst(
                            LongAVLTestTask.this, address);

                    // Show results
                    showResults(burst);

                    // Check record count
                    if (burst != null && burst.getConnected()) {
                        // A connected burst counts as a success whatever its size; a count other
                        // than 120 only raises m_noOfIncompleteBursts.
                        int count = burst.getCount();
                        if (count != 120)
                            m_noOfIncompleteBursts++;
                        objWait.setSuccess(true);
                    }

                    // Completion is set and notified under the same monitor the waiting thread
                    // holds.
                    synchronized (objWait) {
                        objWait.setCompleted();
                        objWait.notifyAll();
                    }
                }
            };
            thread.start();

            // Wait until done
            synchronized (objWait) {
                try {
                    publishProgress("Waiting...");
                    // Returns on notifyAll or after 120000 ms (2*60*1000), releasing the monitor
                    // while waiting.
                    objWait.wait(2 * 60 * 1000); // Wait max 2 mins
                } catch (InterruptedException e) {
                    publishProgress("Wait interrupted");
                }
            }

            // Print read time
            DTTimeSpan ts = new DTTimeSpan(start);
            publishProgress("AVL read time: " + ts.getTotalSeconds() + "s.");

            // Verify thread is stuck
            if (!objWait.isCompleted()) {
                // Thread is stuck!!!
                publishProgress("AVL THREAD STUCK!!!");
                // When completion was not set in time, this is logged as well as shown, and the
                // reader thread is left running.
                SysLog.add(3, "AVL THREAD STUCK!!!");
            }

            // False when the burst was null, not connected, or success had not been set by the
            // time the wait ended.
            return objWait.isSuccess();
        }

        private void showResults(AVLBurst burst) {
            // A null burst goes only to SysLog; nothing is added to the display.
            if (burst == null)
                SysLog.add(3, "Error, NULL burst received");
            else {
                publishProgress("AVL records: " + burst.getCount());
            }
        }

        /**
         * All lines go out in one varargs publishProgress call, so onProgressUpdate appends them
         * together and refreshes the list once.
         */
        private void showStats() {
            Vector<String> stats = new Vector<String>(10);
            stats.addElement("Stats: RT= " + m_bdAddress);
            stats.addElement("Stats: Tot=" + m_noOfTests + ", OK="
                    + m_noOfSuccess + ", Err=" + (m_noOfTests - m_noOfSuccess));
            stats.addElement("Stats: IncompleteBursts=" + m_noOfIncompleteBursts);
            stats.addElement("Stats: BurstChksumFails=" + m_noOfBurstChecksumFailures);
            stats.addElement("Stats: OKStreaks= " + m_okStreaks + "/"
                    + m_maxOkStreaks + " (cur/max)");
            stats.addElement("Stats: ErrorStreaks= " + m_errorStreaks + "/"
                    + m_maxErrorStreaks + " (cur/max)");

            String[] msgs = stats.toArray(new String[stats.size()]);
            publishProgress(msgs);
        }
    }
}

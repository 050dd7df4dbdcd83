/*
 * Static entry points for reading an AVL burst and RT details from a device address. In demo and
 * emulator runs they generate data after a pause; otherwise they use RTGetAVLData and RTGetDetails
 * tasks. retrieveAVLBurst stores the caller's feedback sink in a shared static field. It then
 * keeps the burst as the last one, reports it to SystemState, notifies the sink and logs it for
 * debugging, and finally runs the trip-schedule stop check. checkAddAVLToStorage stores single
 * records only while the real-time config is active.
 */
package com.BRADALOR.Common.RT;

import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Common.Trips.StopsDetector;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.RT.RTGetAVLData;
import com.BRADALOR.Lib.RT.RTGetDetails;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Random;

public class RTInterface {
    //
    // CONSTANTS

    public static final String COM_AVL_BURST = "rtintf_avl_burst";

    //
    //FIELDS
    //
    private static iFeedbackSink m_feedbackSink;

    //
    // METHODS
    //
    /**
     * @param avl
     */
    public static void checkAddAVLToStorage(AVLData avl) {
        // A null record, or an inactive real-time module, drops the record without notice.
        if (avl != null) {
            if (Config.getInstance().RealTime.isActive()) {
                AVLDataStorage.addAVLRecord(avl, false);
            }
        }
    }

    /**
     * Read and process all the AVL data from the AVL burst
     *
     * @param feedbackSink
     */
    public static AVLBurst retrieveAVLBurst(iFeedbackSink feedbackSink, String toAddress) {
        // The static sink is replaced on every call, so overlapping calls all notify the sink of
        // the latest caller.
        m_feedbackSink = feedbackSink;
        int i;

        AVLBurst burst = null;
        try {
            if (TPMGlobals.isDemo() || TPMGlobals.isEmulator()) {
                burst = new AVLBurst();

                //show 1 out of every 10 attempts as a failure!
                Random r = new Random();
                // nextInt(10) gives 0 to 9 and only 5 takes the failure branch, so about one
                // attempt in ten ends with a failed connection count after a 3 second pause. That
                // attempt returns an empty burst that is never marked connected.
                int num = r.nextInt(10);
                if (num != 5) {
                    GenUtils.pause(
                            6000);

                    //stats
                    ConnectStats.incBTConnections(true);

                    //totalread
                    int maxRecords = 120;
                    for (i = 0; i < maxRecords; i++) {
                        AVLData avl

                                = new AVLData(
                                        new DTDateTime("2006-12-4 19:39:32"), 0, 0, 0, 0, 0, BTConfig.getCustomAVLData(
                                        ), "color=yellow");

                        // Times run back from now by (120 - i) * 5 seconds. Record 0 is 600
                        // seconds old and record 119 is 5 seconds old, giving ascending times 5
                        // seconds apart.
                        avl.setDateTime(
                                new DTDateTime(
                                        ).getDateOffsetBySeconds((maxRecords - i) * -5));

                        avl.setSerialNo(
                                "123456789");

                        burst.add(avl);

                        burst.incrementTotalRead();

                    }

                    boolean connected = true;
                    burst.setConnected(connected);

                }
                else {
                    GenUtils.pause(
                            3000);

                    //stats
                    ConnectStats.incBTConnections(false);

                }
            }
            else {
                // The delay the task uses when sending the burst comes from the real-time config.
                RTGetAVLData readTask = new RTGetAVLData(m_feedbackSink);

                //use config value
                readTask.setAVLBurstSendDelay(Config.getInstance().RealTime.getAVLBurstSendRTDelay());

                //read burst for master RT only!
                boolean master = true;
                burst = readTask.retrieveAVLBurst(toAddress, master);

            }

            //keep the last burst for debug purposes
            TPMGlobals.setLastBurst(burst);
            //advise tracking of the obtained burst
            SystemState.avlBurstObtained(burst);
            if ((burst != null) && (m_feedbackSink != null)) {

                // Sends code 6 with COM_AVL_BURST and success always true; a null burst skips the
                // call.
                m_feedbackSink.onFeedback(6, RTInterface.COM_AVL_BURST, true, burst);

            }

            AppDebug.debugAVLBurst(burst);

        }
        catch (Exception ex) {
            SysLog.add(ex, "retrieveAVLBurst.1");
        }

    // Kept in its own try so that a failure above still lets the stop check run on any burst
    // already obtained; a null burst skips the check.
    try {
         if (Config.getInstance().TripSchedule.isActive() && (burst != null)) {
             StopsDetector.checkTripScheduleStops(TPMGlobals.getEventsLog(), burst);
         }
    }
    catch (Exception ex) {
         SysLog.add(ex, "retrieveAVLBurst.2");
    }
    return burst;
    }

    /**
     * Obtain RTInfo at a given address
     *
     * @param feedbackSink
     * @param toAddress
     * @return
     */
    public static RTDetInfo readRTInfo(iFeedbackSink feedbackSink, String toAddress) {
        RTDetInfo det;
        // Demo and emulator runs never contact the device and get details set to demo. Otherwise,
        // exceptions from the task are not caught here.
        if (TPMGlobals.isDemo() || TPMGlobals.isEmulator()) {
            det = new RTDetInfo();
            det.set("demo");

        }
        else {
            RTGetDetails task = new RTGetDetails(feedbackSink);
            det = task.retrieveRTInfo(toAddress);

        }

        return det;
    }
}

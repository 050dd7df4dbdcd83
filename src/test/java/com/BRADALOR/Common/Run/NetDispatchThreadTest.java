/*
 * Checks the network side of the locked truck's data: files downloaded from the unit, stored in
 * APDataStorage and uploaded, plus warning and AVL messages. setUp launches the app, installs the
 * TruckUnit and locks Unit01. downloadNow drives the advanced-option screens, and waitForDownload
 * runs the app until the unit has acked files and the download has ended. The tests compare the
 * unit's counters with what the server received and with the phone's storage, including with the
 * server down and with a configuration under which a file is refused.
 */
package com.BRADALOR.Common.Run;

import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModShell;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.SystemState;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.FleetServer;
import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The data files of the locked truck's unit, read on "download truck data now", stored on
 * the phone and uploaded by POST to the server; files the phone can't take stay on the unit and
 * the server is warned; the AVL records of its bursts, read outside HOS, go by UDP when the
 * configuration says so.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = { AppDriver.ShadowTaskActivity.class,
        ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class NetDispatchThreadTest {
    private AppDriver m_app;
    private ShellActivity m_shell;
    private TruckUnit m_unit;

    @Before
    public void setUp() throws Exception {
        m_app = AppDriver.create();
        m_app.launch();
        m_shell = m_app.waitFor(ShellActivity.class);
        m_unit = TruckUnit.install();
        m_app.clickOption(m_shell.getString(R.string.option_list_truck));
        m_app.waitFor(ScanPickTractorActivity.class);
        m_app.clickOption("Unit01");
        m_shell = m_app.waitFor(ShellActivity.class);
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    @Test
    public void downloadNowStoresTruckFilesAndUploadsThem() {
        downloadNow();
        waitForDownload();
        // The number of files the unit has acked; each must reach the server as one received file.
        long files = m_unit.getCounter(TruckUnit.C_AP_ACKED);
        assertTrue(files >= 2);                                // at least its FM and event data
        assertEquals(0, m_unit.getPendingFileCount());

        FleetServer server = m_app.getServer();
        // Up to 90 s for the uploads, longer than TIMEOUT_MS.
        assertTrue(m_app.waitUntil(() -> server.getReceivedFiles().size() == files, 90000));
        long payload = 0;
        for (FleetServer.ReceivedFile f : server.getReceivedFiles()) {
            assertTrue(f.fileName(), f.fileName().startsWith("FMDATA_") || f.fileName().startsWith("EVDATA_"));
            // The base ID is the phone's ID written as a decimal long.
            assertEquals("73588229205", f.baseId());
            // the unit's identity header (serial number, little-endian) in front of its data
            long serial = (f.data()[0] & 0xFF) | (f.data()[1] & 0xFF) << 8 | (f.data()[2] & 0xFF) << 16
                    | (long) (f.data()[3] & 0xFF) << 24;
            assertEquals(m_unit.getSerialNo(), serial);
            // Each file is counted as 15 bytes of header in front of the unit's data. The sum of
            // the remainders must equal the unit's byte counter.
            payload += f.data().length - 15;
        }
        assertEquals(m_unit.getCounter(TruckUnit.C_AP_BYTES), payload);
        // Once the uploads are done the phone's stored files must be removed.
        assertTrue(m_app.waitUntil(() -> APDataStorage.getDataCount(true) == 0, AppDriver.TIMEOUT_MS));
        assertEquals(SystemState.SYSSTATE_OK, SystemState.getIndicatorState(SystemState.INDICATOR_DL));
    }

    @Test
    public void filesStayStoredWhileServerIsDownThenAreSent() throws Exception {
        m_app.stopServer();
        downloadNow();
        waitForDownload();
        int files = (int) m_unit.getCounter(TruckUnit.C_AP_ACKED);
        // With the server stopped, every acked file must stay stored on the phone.
        assertEquals(files, APDataStorage.getDataCount(true));
        // Ten more seconds without a server must leave the count unchanged: nothing is dropped
        // while sends fail.
        m_app.run(10000);
        assertEquals(files, APDataStorage.getDataCount(true));

        // startServer returns a new server, so received files are counted on this one and not on
        // the stopped one.
        FleetServer server = m_app.startServer();
        assertTrue(m_app.waitUntil(() -> server.getReceivedFiles().size() == files, 120000));
        assertTrue(m_app.waitUntil(() -> APDataStorage.getDataCount(true) == 0, AppDriver.TIMEOUT_MS));
    }

    @Test
    public void tooBigFileStaysOnUnitAndServerIsWarnedOnce() {
        // Reinitializing the AccessPoint module from this string makes the phone refuse the unit's
        // FMDATA file.
        Config.getInstance().AccessPoint.initialize("module=AP;dmod=0;ditv=15;msiz=100;mfil=1;dely=10;retr=90");
        downloadNow();

        FleetServer server = m_app.getServer();
        // The wait needs three things: one warning on the server, one unit timeout, and the
        // download over. Without the last, the counts checked next could still change.
        assertTrue(m_app.waitUntil(() -> !server.getReceived(102, 24).isEmpty()
                && m_unit.getCounter(TruckUnit.C_AP_TIMEOUTS) == 1 && !TPMGlobals.isInBTDownload(), AppDriver.TIMEOUT_MS));
        List<FleetServer.Received> warnings = server.getReceived(102, 24);
        assertTrue(warnings.get(0).body(), warnings.get(0).body().contains("fn=FMDATA_"));
        assertEquals(1, m_unit.getCounter(TruckUnit.C_AP_TIMEOUTS));
        // The refused file stays on the unit, so both files are still pending, and none is stored
        // on the phone.
        assertEquals(2, m_unit.getPendingFileCount());
        assertEquals(0, APDataStorage.getDataCount(true));

        // asked again, the unit offers the file again; it is refused without a second warning
        downloadNow();
        // The second download ends with a second timeout on the unit.
        assertTrue(m_app.waitUntil(() -> m_unit.getCounter(TruckUnit.C_AP_TIMEOUTS) == 2, AppDriver.TIMEOUT_MS));
        // Two more seconds give a late second warning time to arrive before the count is checked.
        m_app.run(2000);
        assertEquals(1, server.getReceived(102, 24).size());
        assertEquals(0, server.getReceivedFiles().size());
    }

    @Test
    public void avlRecordsGoByUdpWhenConfiguredWarningsStayOnHttp() {
        ModShell shell = Config.getInstance().Shell;
        // If the init string held no "udpa=0", replace would change nothing and the via check
        // below would fail.
        shell.initialize(shell.toInitString().replace("udpa=0", "udpa=1"));   // udpm=102:20,102:21,103:21
        FleetServer server = m_app.getServer();

        // outside HOS, the shell hands the locked truck's burst on: an AVL record and, as a driver
        // is logged in (the keypad driver 5150), an odometer event with the driver's ID
        TPMGlobals.setDriverID("5150");
        // Asks for an AVL read of the locked truck outside HOS. The driver ID set just before adds
        // an odometer event.
        TPMGlobals.downloadAVLDataNow();
        HttpTPMSend.sendWarningMessage(HttpTPMSend.RT_WARNING_AP_FILE_TOO_BIG, "size=1;fn=x");

        assertTrue(m_app.waitUntil(() -> !server.getAvlRecords().isEmpty() && !server.getReceived(102, 24).isEmpty()
                && !server.getReceived(103, 24).isEmpty(), AppDriver.TIMEOUT_MS));
        // The AVL record must arrive by UDP while the warning still arrives by HTTP.
        assertEquals("udp", server.getAvlRecords().get(0).via());
        assertEquals(m_unit.getOdometerKm(), Double.parseDouble(server.getAvlRecords().get(0).get("odo")), 5.0);
        assertEquals("http", server.getReceived(102, 24).get(0).via());
        // The AVL record queue must be emptied once the record is sent.
        assertTrue(m_app.waitUntil(() -> AVLDataStorage.getCount() == 0, AppDriver.TIMEOUT_MS));
    }

    /** Runs the app until the unit has handed over files and the phone has hung up. */
    private void waitForDownload() {
        // Both conditions are needed: acked files alone can be seen while the download is still
        // running.
        assertTrue(m_app.waitUntil(() -> m_unit.getCounter(TruckUnit.C_AP_ACKED) > 0 && !TPMGlobals.isInBTDownload(),
                AppDriver.TIMEOUT_MS));
    }

    /** Advanced options, "download truck data now", OK (which also closes the options). */
    private void downloadNow() {
        // After OK the app returns to ShellActivity, so downloadNow can be called again from the
        // shell.
        m_app.clickOption(m_shell.getString(R.string.option_advanced));
        m_app.waitFor(AdvancedOptionActivity.class);
        m_app.clickOption(m_shell.getString(R.string.advanced_option_download_now));
        m_app.waitFor(MessageActivity.class);
        m_app.click(R.id.msg_btn);
        m_app.waitFor(ShellActivity.class);
    }
}

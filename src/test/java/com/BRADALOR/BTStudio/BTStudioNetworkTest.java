package com.BRADALOR.BTStudio;

import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.FleetServer;
import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * BTStudio's network tests from its launcher against the fleet server stand-in on 127.0.0.1: the
 * PING test, the long HTTP test and its system-log upload, the UDP sending test
 * and the upload of the stored AP files, which stay stored when the upload fails.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TPMobileApp.class,
        shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class BTStudioNetworkTest {
    private AppDriver m_app;

    @Before
    public void setUp() throws IOException {
        // No truck unit is installed here. Only the tests that need stored files install one,
        // through downloadFromTheUnit.
        m_app = AppDriver.create();
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    private void openNetworkTest(String option) {
        BTStudioLauncher.launch(m_app, TruckUnit.DEFAULT_ADDRESS);
        m_app.clickOption("Network tests");
        m_app.clickOption(option);
    }

    /** One PING from phone 2222, answered with code 0. */
    @Test
    public void pingIsAnsweredByTheServer() {
        openNetworkTest("PING tests");
        m_app.clickText("Send");
        m_app.waitForText("rsp:");
        // A ret of 0 on screen matches the code the server answered with.
        assertTrue(m_app.screenText(), m_app.screenText().contains("ret: 0\n"));
        List<FleetServer.Received> pings = m_app.getServer().getReceived(102, 21);
        // Exactly one PING must reach the server, from phone id 2222, with a body ending in
        // ";BTStudioTest".
        assertEquals(1, pings.size());
        assertEquals("2222", pings.get(0).phoneId());
        assertEquals("PING", pings.get(0).get("cmd"));
        assertTrue(pings.get(0).body(), pings.get(0).body().endsWith(";BTStudioTest"));
    }

    /** One test message, Stop, then the system log with the per-server summary is uploaded. */
    @Test
    public void longHttpTestUploadsItsSystemLog() {
        openNetworkTest("Long HTTP test");
        m_app.clickText("Start");
        m_app.waitForText("HTTP success");
        m_app.clickText("Stop");
        // The log upload follows Stop, so the test waits for the file to arrive and then for the
        // Start button to return.
        assertTrue(m_app.waitUntil(() -> !m_app.getServer().getReceivedFiles().isEmpty(), AppDriver.TIMEOUT_MS));
        m_app.waitForText("Start");

        List<FleetServer.Received> tests = m_app.getServer().getReceived(103, 20);
        assertEquals(1, tests.size());
        assertEquals("TESTDATA", tests.get(0).get("cmd"));
        FleetServer.ReceivedFile log = m_app.getServer().getReceivedFiles().get(0);
        assertTrue(log.fileName(), log.fileName().startsWith("SLDATA"));
        String text = log.text();
        assertTrue(text, text.contains("Long HTTP Test start"));
        assertTrue(text, text.contains("URL: " + m_app.getServer().getSendUrl()));
        assertTrue(text, text.contains("OK: 1 (100.0%)"));
        assertTrue(m_app.screenText().contains("Results submitted"));
        assertTrue(APDataStorage.listFiles().isEmpty());
    }

    /** One datagram to the collector's host on the test's UDP port. */
    @Test
    public void udpTestSendsADatagramToTheCollector() throws IOException {
        FleetServer udp = FleetServer.start(0, FleetServer.DEFAULT_UDP_PORT, null, null);
        try {
            openNetworkTest("UDP sending test");
            m_app.clickText("Start");
            m_app.waitForText("Datagram sent.");
            assertTrue(m_app.screenText().contains("127.0.0.1:" + FleetServer.DEFAULT_UDP_PORT));
            assertTrue(m_app.waitUntil(() -> !udp.getUdpDatagrams().isEmpty(), AppDriver.TIMEOUT_MS));
            // Waits for the datagram to arrive, because sending finishes on another thread.
            assertEquals("Hello Example Co! :)", udp.getUdpDatagrams().get(0).text());
        } finally {
            udp.stop();
        }
    }

    /** The files downloaded from the unit are uploaded, dropped, and the menu count follows. */
    @Test
    public void sendApFilesUploadsAndDropsTheStoredFiles() {
        List<String> stored = downloadFromTheUnit();
        m_app.clickOption("Network tests");
        // The menu label carries the number of stored files, which is 2 after the download.
        m_app.clickOption("Send AP files (2)");
        m_app.waitForText("# of files: 2");
        m_app.clickText("Send");
        m_app.waitForText("All files sent.");

        List<String> uploaded = new ArrayList<>();
        for (FleetServer.ReceivedFile f : m_app.getServer().getReceivedFiles()) {
            uploaded.add(f.fileName());
            assertEquals("2222", f.baseId());
        }
        // Files are uploaded in the order storage lists them, and each under base id 2222.
        assertEquals(stored, uploaded);
        assertTrue(APDataStorage.listFiles().isEmpty());
        m_app.pressBack();
        m_app.waitFor(BTStudioActivity.class);
        assertTrue(m_app.screenText().contains("Send AP files (0)"));
    }

    /** The upload when the server can't be reached: every file stays stored for a later send. */
    @Test
    public void sendApFilesKeepsTheFilesWhenTheUploadFails() {
        List<String> stored = downloadFromTheUnit();
        m_app.clickOption("Network tests");
        m_app.clickOption("Send AP files (2)");
        m_app.waitForText("# of files: 2");
        // The server is stopped after the file list is shown, so it is the Send itself that fails.
        m_app.stopServer();
        m_app.clickText("Send");
        m_app.waitForText("Some files NOT sent.");
        assertTrue(m_app.screenText().contains("Send error:"));
        // A failed upload leaves the stored list exactly as it was.
        assertEquals(stored, APDataStorage.listFiles());
        m_app.pressBack();
        m_app.waitFor(BTStudioActivity.class);
        assertTrue(m_app.screenText().contains("Send AP files (2)"));
    }

    /** Downloads the unit's two files first and returns to the main menu; their names. */
    private List<String> downloadFromTheUnit() {
        TruckUnit.install();
        BTStudioLauncher.launch(m_app, TruckUnit.DEFAULT_ADDRESS);
        m_app.clickOption("Bluetooth tests");
        m_app.clickOption("Download AP files");
        m_app.clickText("Download");
        m_app.waitForText("# of files: 2");
        m_app.waitForText("Send Data");
        m_app.pressBack();
        // Two Back presses leave the download screen and the Bluetooth tests menu, returning to
        // the main menu.
        m_app.pressBack();
        // Copies the listing, so later changes to storage cannot alter what the caller compares
        // against.
        List<String> stored = new ArrayList<>(APDataStorage.listFiles());
        assertEquals(2, stored.size());
        return stored;
    }
}

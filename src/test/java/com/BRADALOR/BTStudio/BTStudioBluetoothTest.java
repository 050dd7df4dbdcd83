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
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.FleetServer;
import standin.ShadowTruckBluetoothAdapter;
import standin.ShadowTruckBluetoothDevice;
import standin.TruckUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * BTStudio's Bluetooth tests from its launcher against the simulated truck unit: one AVL burst,
 * the unit's info and stats, the long AVL test and its system-log upload, the AP
 * file download and Clear Data; plus the branches these rest on: a burst without a GPS fix,
 * and a download bigger than a storage chunk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TPMobileApp.class,
        shadows = { AppDriver.ShadowTaskActivity.class, ShadowTruckBluetoothAdapter.class, ShadowTruckBluetoothDevice.class })
public class BTStudioBluetoothTest {
    private AppDriver m_app;
    // Reassigned by the chunk test to a unit built with different install arguments, so assertions
    // always read the unit that is actually installed.
    private TruckUnit m_unit;

    @Before
    public void setUp() throws IOException {
        m_app = AppDriver.create();
        m_unit = TruckUnit.install();
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    // Every test starts from a fresh launch with the default unit as the chosen RouteTracker, then
    // walks Bluetooth tests and the named option.
    private void openBluetoothTest(String option) {
        BTStudioLauncher.launch(m_app, TruckUnit.DEFAULT_ADDRESS);
        m_app.clickOption("Bluetooth tests");
        m_app.clickOption(option);
    }

    /** One burst of 120 records, its serial number and its last GPS position. */
    @Test
    public void avlBurstShowsTheUnitsRecords() {
        openBluetoothTest("Get AVL Burst");
        m_app.clickText("Read AVL");
        m_app.waitForText("ECM speed:");
        String screen = m_app.screenText();
        assertTrue(screen, screen.contains("Burst: 120\n"));
        assertTrue(screen, screen.contains("Valid GPS: 120\n"));
        // %,d adds the default locale's grouping separators, so in an English locale a serial of
        // 1234567 has to appear as "RT: 1,234,567".
        assertTrue(screen, screen.contains(String.format("RT: %,d", m_unit.getSerialNo())));
        double odometer = Double.parseDouble(value(screen, "Odometer: "));
        // Allows the displayed odometer to differ from the unit's value by up to 1.0.
        assertEquals(m_unit.getOdometerKm(), odometer, 1.0);
        // The counter shows that exactly one burst request reached the unit.
        assertEquals(1, m_unit.getCounter(TruckUnit.C_BURSTS));
    }

    /** A burst from a unit that has had no GPS fix since power-on: the burst is shown, without a position. */
    @Test
    public void avlBurstWithoutGpsFixShowsNoPosition() {
        // Turns off the GPS fix from power-on, so none of the burst's records has a valid
        // position.
        m_unit.getTruck().setGpsFix(m_unit.getPowerOnMs(), false);
        openBluetoothTest("Get AVL Burst");
        m_app.clickText("Read AVL");
        m_app.waitForText("Total read:");
        // Keeps the driver running after "Total read:" appears, so an Odometer line would have had
        // time to show before assertFalse checks that it is absent.
        m_app.run(200);
        String screen = m_app.screenText();
        assertTrue(screen, screen.contains("Burst: 120\n"));
        assertTrue(screen, screen.contains("Valid GPS: 0\n"));
        assertFalse(screen, screen.contains("Odometer:"));
    }

    /** Read Info shows the unit's identity, Read Stats its statistics line. */
    @Test
    public void infoAndStatsComeFromTheUnit() {
        openBluetoothTest("Get RouteTracker info & stats");
        m_app.clickText("Read Info");
        m_app.waitForText("Ready");
        String info = m_app.screenText();
        assertTrue(info, info.contains("Serial No: " + m_unit.getSerialNo() + "\n"));
        assertTrue(info, info.contains("Version: " + m_unit.getFirmware() + "\n"));
        // The screen shows the unit's address with dots where the Bluetooth address has colons.
        assertTrue(info, info.contains("Address: 00.1A.7D.DA.71.13\n"));

        m_app.clickText("Read Stats");
        // "Ready" is already on screen from Read Info, so waiting only for it could return before
        // the stats arrive. Waiting first for "sts=" prevents that.
        m_app.waitUntil(() -> m_app.screenText().contains("sts="), AppDriver.TIMEOUT_MS);
        m_app.waitForText("Ready");
        assertTrue(m_app.screenText(), m_app.screenText().contains("sts=1;"));
        assertEquals(1, m_unit.getCounter(TruckUnit.C_INFO));
        assertEquals(1, m_unit.getCounter(TruckUnit.C_STATS));
    }

    /** One test of the long AVL test, Stop, then the system log is uploaded and dropped. */
    @Test
    public void longAvlTestUploadsItsSystemLog() {
        openBluetoothTest("Long AVL test");
        m_app.clickText("Start");
        m_app.waitForText("AVL read time");
        m_app.clickText("Stop");
        // The log upload runs after Stop, so the test waits for the server to receive a file and
        // then waits for the Start button to come back.
        assertTrue(m_app.waitUntil(() -> !m_app.getServer().getReceivedFiles().isEmpty(), AppDriver.TIMEOUT_MS));
        m_app.waitForText("Start");

        FleetServer.ReceivedFile log = m_app.getServer().getReceivedFiles().get(0);
        assertTrue(log.fileName(), log.fileName().startsWith("SLDATA"));
        assertEquals("2222", log.baseId());
        String text = log.text();
        assertTrue(text, text.contains("Long AVL Test start"));
        assertTrue(text, text.contains("Total: 1\n"));
        assertTrue(text, text.contains("OK: 1 (100.0%)"));
        assertTrue(m_app.screenText().contains("Stats: Tot=1, OK=1, Err=0"));
        assertEquals(1, m_unit.getCounter(TruckUnit.C_BURSTS));
        // After the upload, the log file must also be gone from local storage.
        assertTrue(APDataStorage.listFiles().isEmpty());
    }

    /** The long AVL test with the unit out of reach: the test counts the failure and still uploads its log. */
    @Test
    public void longAvlTestCountsAnUnreachableUnitAsAFailure() {
        m_unit.setInRange(false);
        openBluetoothTest("Long AVL test");
        m_app.clickText("Start");
        m_app.waitForText("AVL read time");
        m_app.clickText("Stop");
        assertTrue(m_app.waitUntil(() -> !m_app.getServer().getReceivedFiles().isEmpty(), AppDriver.TIMEOUT_MS));
        m_app.waitForText("Start");

        assertTrue(m_app.screenText(), m_app.screenText().contains("Stats: Tot=1, OK=0, Err=1"));
        String text = m_app.getServer().getReceivedFiles().get(0).text();
        assertTrue(text, text.contains("Failures: 1\n"));
        assertTrue(text, text.contains("OK: 0 (0.0%)"));
        // An unreachable unit never opens a session, yet the test still counts one attempt as a
        // failure.
        assertEquals(0, m_unit.getCounter(TruckUnit.C_SESSIONS));
    }

    /** The unit's files are stored, downloading waits until they are sent, Clear Data drops them. */
    @Test
    public void downloadStoresTheUnitsFilesAndClearDataDropsThem() {
        openBluetoothTest("Download AP files");
        m_app.clickText("Download");
        m_app.waitForText("# of files: 2");
        m_app.waitForText("Send Data");
        // The unit has no files left pending once both have been downloaded.
        assertEquals(0, m_unit.getPendingFileCount());
        List<String> stored = APDataStorage.listFiles();
        assertEquals(stored.toString(), 2, stored.size());
        // While downloaded files are waiting to be sent, the Download button is hidden.
        assertFalse(lines().contains("Download"));

        m_app.pressBack();
        m_app.clickOption("Download AP files");
        // Opening the screen again shows that downloading stays disabled until the stored files
        // are sent or cleared.
        assertTrue(m_app.screenText().contains("Downloading is DISABLED"));
        assertFalse(lines().contains("Download"));

        m_app.clickText("Clear Data");
        assertTrue(APDataStorage.listFiles().isEmpty());
        assertTrue(lines().contains("Download"));
        assertFalse(lines().contains("Send Data"));
        assertFalse(m_app.screenText().contains("WARNING"));
    }

    /**
     * Download then upload of a file bigger than a storage chunk (the AP module's chsz): it is stored in
     * parts that each repeat the unit's header and hold whole 7-byte records, and every record is
     * uploaded.
     */
    @Test
    public void downloadBiggerThanAChunkIsStoredAndSentInWholeParts() {
        m_unit = TruckUnit.install(TruckUnit.DEFAULT_ADDRESS, 24 * 60);
        openBluetoothTest("Download AP files");
        // The chunk size is lowered after the screen opens and before Download. It is put back to
        // 100000 in finally, because Config is shared through getInstance and would otherwise
        // affect later tests.
        com.BRADALOR.Common.Modules.Config.getInstance().AccessPoint.setChunkSize(5000);
        int fmSize;
        try {
            m_app.clickText("Download");
            m_app.waitForText("# of files: 2");
            String summary = m_app.screenText();
            // Cutting the summary at "FMDATA" makes value read the Size line of that file, not the
            // size of the first file listed.
            fmSize = Integer.parseInt(value(summary.substring(summary.indexOf("FMDATA")), "Size: "));
            assertTrue("FMDATA of " + fmSize + " bytes", fmSize > 2 * 5000);

            m_app.clickText("Send Data");
            m_app.waitForText("Used space");
            m_app.clickText("Send");
            m_app.waitForText("All files sent.");
        } finally {
            com.BRADALOR.Common.Modules.Config.getInstance().AccessPoint.setChunkSize(100000);
        }
        byte[] header = null;
        int records = 0;
        int parts = 0;
        for (FleetServer.ReceivedFile f : m_app.getServer().getReceivedFiles()) {
            if (!f.fileName().startsWith("FMDATA"))
                continue;
            parts++;
            byte[] data = f.data();
            assertTrue(f.fileName() + " has " + data.length + " bytes", data.length <= 5000);
            // Each part is a 15-byte header plus whole 7-byte records. The largest part allowed is
            // 4999 bytes, which is 15 + 712 × 7.
            assertEquals(0, (data.length - 15) % 7);
            if (header == null)
                header = Arrays.copyOf(data, 15);
            // Every part has to start with the same header as the first part.
            assertArrayEquals(header, Arrays.copyOf(data, 15));
            records += (data.length - 15) / 7;
        }
        // fmSize above 10000 leaves more than 9985 record bytes. Two parts hold at most 2 × 4984 =
        // 9968 record bytes, so at least three parts are needed.
        assertTrue(parts >= 3);
        // The records across all parts add up to those of the downloaded file, so none was lost or
        // duplicated while splitting.
        assertEquals((fmSize - 15) / 7, records);
        assertTrue(APDataStorage.listFiles().isEmpty());
    }

    // Compares whole lines, so a check for "Download" is not matched by text such as "Downloading
    // is DISABLED".
    private List<String> lines() {
        return Arrays.asList(m_app.screenText().split("\n"));
    }

    // Returns the trimmed rest of the line after the first match of label. For example, "Odometer:
    // 1234.5\n" gives "1234.5". When the label is missing, it fails with the whole screen in the
    // message.
    private static String value(String screen, String label) {
        Matcher m = Pattern.compile(Pattern.quote(label) + "([^\n]*)").matcher(screen);
        if (!m.find())
            throw new AssertionError("no \"" + label + "\" on\n" + screen);
        return m.group(1).trim();
    }
}

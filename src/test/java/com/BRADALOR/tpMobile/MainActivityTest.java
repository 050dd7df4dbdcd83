/*
 * Drives the whole app start from the launcher through AppDriver against a local fleet server, and
 * checks where each path ends: on the shell, or on a message screen whose button retries the
 * start. Each test gets a new driver in setUp and closes it in tearDown. A test that needs other
 * server data closes that driver and builds its own. Stopping and starting the server between
 * steps covers the offline restore and both retry paths.
 */
package com.BRADALOR.tpMobile;

import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.Utils.RecStoreUtils;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's start, from the launcher to the shell, against the fleet server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class MainActivityTest {
    private AppDriver m_app;

    @Before
    public void setUp() throws Exception {
        m_app = AppDriver.create();
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    @Test
    public void startReachesShellWithFleetStored() {
        m_app.launch();
        m_app.waitFor(ShellActivity.class);

        // Once the start completes only the shell is left; the screens shown on the way have
        // finished.
        assertEquals(1, m_app.activities().size());
        assertEquals(4, Fleet.getInstance().getFleetSize());
        // The fleet is held in memory and also written as four records of the Fleet text store.
        assertEquals(4, RecStoreUtils.readTextStorage("Fleet").size());
        assertFalse(RecStoreUtils.readTextStorage("ShellConfig").isEmpty());
        assertFalse(m_app.getServer().getReceived(102, 21).isEmpty());
    }

    @Test
    public void offlineStartRestoresSavedShell() {
        m_app.launch();
        m_app.waitFor(ShellActivity.class);

        // the startup ping retries for 60 s before the offline restore
        m_app.stopServer();
        m_app.restart();
        // Waits up to 90 s, which leaves room for the 60 s of ping retries before the restore from
        // storage.
        m_app.waitFor(ShellActivity.class, 90000);

        assertEquals(4, Fleet.getInstance().getCount());
    }

    @Test
    public void unregisteredPhoneGetsItsMessage() {
        m_app.setPhoneAddress(AppDriver.UNREGISTERED_ADDRESS).launch();
        m_app.waitFor(MessageActivity.class);

        String text = m_app.screenText();
        assertTrue(text, text.contains(m_app.current().getString(R.string.message_device_phoneid_notregister)));
        // The phone's number is matched in the form longToPretty gives it, the form the screen is
        // expected to show.
        assertTrue(text, text.contains(StrUtils.longToPretty(73588229222L)));
    }

    @Test
    public void retryAfterEmptyFleetFetchesTheFleetAgain() throws Exception {
        // a server whose company has no trucks yet
        m_app.close();
        Path data = Files.createTempFile("fleet-data", ".txt");
        List<String> lines = new ArrayList<>();
        // Every line starting with truck| is dropped, and all other lines are kept in their order.
        for (String line : Files.readAllLines(Paths.get(FleetServer.DEFAULT_DATA_FILE)))
            if (!line.startsWith("truck|"))
                lines.add(line);
        Files.write(data, lines);
        // The new driver replaces the closed one, so tearDown closes this one.
        m_app = AppDriver.create(data);
        m_app.launch();
        m_app.waitFor(MessageActivity.class);

        m_app.startServer();
        m_app.click(R.id.msg_btn);
        m_app.waitFor(ShellActivity.class);
        // Four trucks after the retry show that it asked the server again instead of keeping the
        // empty result.
        assertEquals(4, Fleet.getInstance().getFleetSize());
    }

    @Test
    public void retryAfterFailedStartReachesShell() throws Exception {
        // no server and nothing saved: the ping fails, the restore finds no session
        m_app.stopServer();
        m_app.launch();
        m_app.waitFor(MessageActivity.class, 90000);
        // The failure screen offers the retry label on its button.
        assertTrue(m_app.screenText().contains(m_app.current().getString(R.string.btn_retry)));

        m_app.startServer();
        m_app.click(R.id.msg_btn);
        m_app.waitFor(ShellActivity.class);
    }
}

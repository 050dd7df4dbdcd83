/*
 * Checks two advanced options of the shell end to end through the app driver, with FleetServer
 * recording what the app sends. The test first opens the advanced menu and sends a ping, then
 * checks the server's record of it. It then goes back to the shell, opens the same menu again,
 * sends the system log and checks the uploaded file.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The shell's advanced options, against the fleet server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class AdvancedOptionActivityTest {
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
    public void pingAndSystemLogSendReachTheServer() {
        m_app.launch();
        ShellActivity shell = m_app.waitFor(ShellActivity.class);
        FleetServer server = m_app.getServer();

        m_app.clickOption(shell.getString(R.string.option_advanced));
        m_app.clickOption(shell.getString(R.string.advanced_option_send_ping));
        m_app.waitForText(shell.getString(R.string.advanced_option_success));
        // Only the newest record under (102, 21) is checked, so records from earlier sends in the
        // run cannot make this pass; its "mode" field must read "TEST".
        assertEquals("TEST", server.getReceived(102, 21).get(server.getReceived(102, 21).size() - 1).get("mode"));
        // The back press must return to the shell before the option is clicked again, so the
        // second flow starts from the same menu as the first.
        m_app.pressBack();
        m_app.waitFor(ShellActivity.class);

        m_app.clickOption(shell.getString(R.string.option_advanced));
        m_app.clickOption(shell.getString(R.string.advanced_option_system_log));
        m_app.waitFor(ListInfoActivity.class);
        m_app.clickText(shell.getString(R.string.btn_send));
        m_app.waitForText(shell.getString(R.string.advanced_option_send_system_log_success_msg));
        // Exactly one file must arrive, which shows the log send made a single upload; its text
        // must hold the "tpMobile start" line.
        assertEquals(1, server.getReceivedFiles().size());
        assertTrue(server.getReceivedFiles().get(0).text().contains("tpMobile start"));
    }
}

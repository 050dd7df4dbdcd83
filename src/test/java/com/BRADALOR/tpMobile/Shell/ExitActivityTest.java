/*
 * Checks the exit screen opened from the shell's exit option. An accepted code finishes the shell,
 * clears the run monitor and stops the resume service. A refused code shows an error message and
 * leaves the shell running. setUp launches the app and keeps the shell that both tests go back to;
 * exitWith opens the exit screen, types the code and accepts it.
 */
package com.BRADALOR.tpMobile.Shell;

import android.content.Intent;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.MessageActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.service.ResumeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Leaving the app with the exit code that the server configured (exit=2468 from the
 * stand-in), also after a screen that reads the HOS session state; the code's own default is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class ExitActivityTest {
    private AppDriver m_app;
    private ShellActivity m_shell;

    @Before
    public void setUp() throws Exception {
        m_app = AppDriver.create();
        m_app.launch();
        m_shell = m_app.waitFor(ShellActivity.class);
    }

    @After
    public void tearDown() {
        m_app.close();
    }

    @Test
    public void configuredCodeStopsMonitorAndServiceAndLeaves() {
        // A fleet refresh from the advanced options runs first, so the exit follows another screen
        // that was opened and closed.
        m_app.clickOption(m_shell.getString(R.string.option_advanced));
        m_app.clickOption("Refresh Fleet");
        m_app.waitForText("Fleet refreshed");
        m_app.pressBack();
        m_app.waitFor(ShellActivity.class);
        exitWith("2468");

        // Polled up to the driver's timeout rather than checked once.
        assertTrue(m_app.waitUntil(() -> m_shell.isFinishing(), AppDriver.TIMEOUT_MS));
        assertNull(TPMGlobals.getRunMon());
        // The next stopped service on the application's shadow is the resume service.
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ResumeService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void wrongCodeIsRefusedAndShellStays() {
        exitWith("1414");

        m_app.waitFor(MessageActivity.class);
        assertTrue(m_app.screenText().contains(m_shell.getString(R.string.exit_app_error_msg)));
        // Dismissing the error returns to the same shell object, which is still not finishing.
        m_app.click(R.id.msg_btn);
        m_app.waitFor(ShellActivity.class);
        assertFalse(m_shell.isFinishing());
    }

    private void exitWith(String code) {
        m_app.clickOption(m_shell.getString(R.string.option_exit));
        m_app.waitFor(ExitActivity.class);
        m_app.type(code);
        m_app.click(R.id.btn_accept);
    }
}

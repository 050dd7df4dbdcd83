/*
 * Drives the diagnostics screen that opens when login code 00222 is entered at the driver login.
 * One test sends a key to the keyboard test and reads back its code and character, then leaves
 * step by step to the shell. Another test types a command that opens a menu whose "Wait screen"
 * entry is run. Both tests enter through openDiagnostics, which launches the app from scratch.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.view.KeyEvent;

import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Diagnostics opened with login code 00222, its keyboard test, its exit and its typed modes. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class DiagnosticsActivityTest {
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
    public void loginCodeOpensDiagnosticsWithKeyboardTest() {
        openDiagnostics();
        m_app.clickOption("Keyboard test");
        KeyboardTestActivity keyboard = m_app.waitFor(KeyboardTestActivity.class);
        // A single ACTION_DOWN event for KEYCODE_A is dispatched straight to the activity; the
        // screen must then show both the numeric key code and the character 'a'.
        keyboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertTrue(m_app.screenText(), m_app.screenText().contains("Code: " + KeyEvent.KEYCODE_A));
        assertTrue(m_app.screenText(), m_app.screenText().contains("'a'"));

        m_app.pressBack();
        m_app.waitFor(DiagnosticsActivity.class);
        // The second back press keeps the diagnostics screen open, so only the "Exit diagnostics"
        // option leads back to the shell.
        m_app.pressBack();
        m_app.waitFor(DiagnosticsActivity.class);
        m_app.clickOption("Exit diagnostics");
        m_app.waitFor(ShellActivity.class);
        // Only the shell may remain, which shows that the keyboard test and diagnostics both
        // finished rather than staying below it.
        assertEquals(1, m_app.activities().size());
    }

    @Test
    public void testMenuWaitScreenRuns() {
        openDiagnostics();
        // Command 989 is typed and run with the execute button, and it must bring up a list that
        // offers "Wait screen".
        m_app.type("989");
        m_app.click(R.id.diagnostics_cmd_execute);
        m_app.clickOption("Wait screen");
        m_app.waitForText("WAIT TEST");
    }

    private void openDiagnostics() {
        m_app.launch();
        ShellActivity shell = m_app.waitFor(ShellActivity.class);
        m_app.clickOption(shell.getString(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type("00222");
        m_app.click(R.id.btn_ok);
        m_app.waitFor(DiagnosticsActivity.class);
    }
}

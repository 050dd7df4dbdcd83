/*
 * Runs a full app session through AppDriver. It logs in driver 9057, waits until the server has
 * received the login's upload and queues a message on the server. It then presses the on-duty
 * button so that the reply to that upload carries the message back. Next it checks that the
 * shadowed ToneGenerator recorded both tones. Finally it goes back to the shell, opens the
 * advanced options and their explain-beeps entry, and checks that the screen lists both reasons.
 */
package com.BRADALOR.Common.Sound;

import android.media.ToneGenerator;

import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.HOS.HOSSession;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToneGenerator;

import static org.junit.Assert.assertTrue;

/**
 * The duty status change and a message piggy-backed on the server's reply beep with their
 * tones, and "explain beeps" lists why.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class AppSoundsTest {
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
    public void beepsPlayTheirTonesAndAreExplained() {
        HOSSession.start(m_app, "9057");
        assertTrue(m_app.screenText().contains("Sam Carter"));
        // Count of logged messages before one is queued; the wait below needs exactly one more, so
        // messages that arrived at login do not satisfy it.
        int messages = TPMGlobals.SmsLog.getCount();
        // only the first event of an upload asks for piggy-backed messages: let the login's upload end
        assertTrue(m_app.waitUntil(() -> !m_app.getServer().getReceived(103, 22).isEmpty(), AppDriver.TIMEOUT_MS));
        // A further 500 ms after the server saw the login's upload, so the duty status event opens
        // an upload of its own rather than joining the login's.
        m_app.run(500);

        m_app.getServer().addMessage("9057", 1, "Fuel card renewed");
        m_app.click(R.id.hos_on);
        // the duty status event's upload brings the new message back
        assertTrue(m_app.waitUntil(() -> TPMGlobals.SmsLog.getCount() == messages + 1, AppDriver.TIMEOUT_MS));
        assertTrue(played(ToneGenerator.TONE_PROP_ACK));
        assertTrue(played(ToneGenerator.TONE_PROP_PROMPT));

        m_app.pressBack();
        ShellActivity shell = m_app.waitFor(ShellActivity.class);
        m_app.clickOption(shell.getString(R.string.option_advanced));
        m_app.waitFor(AdvancedOptionActivity.class);
        m_app.clickOption(shell.getString(R.string.advanced_option_explain_beeps));
        m_app.waitForText(shell.getString(R.string.advanced_option_explain_beeps_title));
        assertTrue(m_app.screenText().contains("Duty Status change"));
        assertTrue(m_app.screenText().contains("New Short Message"));
    }

    /**
     * True if any recorded tone has the given type; order and repeats are ignored, so each
     * assertion only proves the tone played at least once.
     */
    private static boolean played(int tone) {
        for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones())
            if (t.type() == tone)
                return true;
        return false;
    }
}

/*
 * Switches the app's language to French from the advanced options. It checks that the locale
 * becomes fr and that both the shell and the advanced options screen then show French text.
 */
package com.BRADALOR.tpMobile.Shell;

import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.AdvancedOptionActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** French chosen from the advanced options, the shell and the next screens in French. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class LocaleActivityTest {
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
    public void frenchFromAdvancedOptions() {
        m_app.launch();
        ShellActivity shell = m_app.waitFor(ShellActivity.class);

        m_app.clickOption(shell.getString(R.string.option_advanced));
        m_app.clickOption(shell.getString(R.string.advanced_option_change_locale));
        m_app.waitFor(LocaleActivity.class);
        // The option labels are read from the shell before the switch, in the language it started
        // with.
        m_app.clickOption(shell.getString(R.string.locale_fr));

        m_app.waitFor(ShellActivity.class);
        assertEquals("fr", TPMobileApp.getLocale());
        // These are literal French strings rather than resource lookups, because a lookup would
        // follow whatever locale is active and pass either way.
        m_app.waitForText("Options avancées");
        m_app.clickOption("Options avancées");
        m_app.waitFor(AdvancedOptionActivity.class);
        m_app.waitForText("Envoyer un ping");
    }
}

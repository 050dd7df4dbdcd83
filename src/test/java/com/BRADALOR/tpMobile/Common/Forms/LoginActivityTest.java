/*
 * Tests the driver login started from the shell option, with FleetServer answering name lookups
 * and module lists. Each test types a code or driver id through login, confirms the name dialog
 * where one appears and checks where the app goes next. That is the HOS or DriverLink start with
 * its intent extras, a message screen, a resumed session or the app closing. The stored LoginData
 * and the server's received messages confirm what was saved and sent.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.BRADALOR.Shell.LoginData;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.HOS.HOSActivity;
import com.BRADALOR.tpMobile.HOS.StartHOSActivity;
import com.BRADALOR.tpMobile.Keypad.StartDriverLinkActivity;
import com.BRADALOR.tpMobile.R;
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
import java.util.Vector;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Driver login from the shell's option, against the fleet server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class LoginActivityTest {
    private AppDriver m_app;
    /**
     * Set in setUp, and set again by driverWithoutHosOrKeypadIsToldSo after it restarts the app.
     * login reads its strings from it.
     */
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
    public void nameCheckAndModulesLeadToHosStart() {
        login("9057");
        confirmName("Sam Carter");

        // The start activity is found by scanning all activities rather than the current one,
        // since it may already have passed control on by the time the wait runs.
        Intent start = waitForStarted(StartHOSActivity.class);
        assertEquals("9057", start.getStringExtra(LoginActivity.EXTRA_LOGIN_DRIVERID));
        assertEquals("Sam Carter", start.getStringExtra(LoginActivity.EXTRA_LOGIN_DRIVERNAME));
        assertTrue(start.getBooleanExtra(LoginActivity.EXTRA_LOGIN_NEWSTART, false));
        assertTrue(LoginActivity.containsModule(modules(start), "HOS"));

        // A fresh LoginData reads the login from storage, so this checks what was saved, not the
        // in-memory login.
        LoginData stored = new LoginData();
        stored.load();
        assertEquals("9057", stored.getDriverID());
        assertEquals("Sam Carter", stored.getDriverName());
    }

    @Test
    public void sameDriverAgainResumesStoredLoginWithoutServer() {
        login("9057");
        confirmName("Sam Carter");
        m_app.waitFor(HOSActivity.class);
        m_app.pressBack();
        m_app.waitFor(ShellActivity.class);
        // The DNAME requests are counted before the second login, so the later comparison isolates
        // that login.
        int nameRequests = nameRequests();

        login("9057");
        m_app.waitFor(HOSActivity.class);
        // An empty dialog text means no name confirmation dialog was shown this time.
        assertEquals("", m_app.dialogText());
        // The DNAME count has not changed, so the repeated login sent no name lookup to the
        // server.
        assertEquals(nameRequests, nameRequests());
    }

    @Test
    public void keypadDriverLeadsToDriverLinkStart() {
        login("5150");
        confirmName("Lee Morgan");

        Intent start = waitForStarted(StartDriverLinkActivity.class);
        assertEquals("5150", start.getStringExtra(LoginActivity.EXTRA_LOGIN_DRIVERID));
    }

    @Test
    public void codeHosDisabledStartsDriverLinkForHosDriver() {
        // Prefixing driver 9057 with 00000101 still logs that driver in, but the start goes to
        // DriverLink and the module list has no HOS.
        login("00000101" + "9057");
        confirmName("Sam Carter");

        Intent start = waitForStarted(StartDriverLinkActivity.class);
        assertEquals("9057", start.getStringExtra(LoginActivity.EXTRA_LOGIN_DRIVERID));
        assertFalse(LoginActivity.containsModule(modules(start), "HOS"));
    }

    @Test
    public void codeNoDriverShowsUserNotFoundAndRetryOpensLoginAgain() {
        // Code "0" gets the user-not-found message, and the message button returns to the login
        // screen for a retry.
        login("0");
        m_app.waitFor(MessageActivity.class);
        assertTrue(m_app.screenText().contains(m_shell.getString(R.string.http_tpm_error_user_not_found)));

        m_app.click(R.id.msg_btn);
        m_app.waitFor(LoginActivity.class);
    }

    @Test
    public void unknownDriverGetsServerErrorAndStaysLoggedOut() {
        login("4242");
        m_app.waitFor(MessageActivity.class);
        assertTrue(m_app.screenText(), m_app.screenText().contains(m_shell.getString(R.string.http_tpm_error_user_not_found)));
        LoginData stored = new LoginData();
        stored.load();
        // After a failed login the stored driver id stays empty.
        assertEquals("", stored.getDriverID());
    }

    @Test
    public void driverWithoutHosOrKeypadIsToldSo() throws Exception {
        // The default app is closed first so that a second one can be created over a temporary
        // copy of the default data file. The copy has driver 7070 added with SMS as its only
        // module.
        m_app.close();
        Path data = Files.createTempFile("fleet-data", ".txt");
        List<String> lines = new ArrayList<>(Files.readAllLines(Paths.get(FleetServer.DEFAULT_DATA_FILE)));
        lines.add("driver|7070|Pat Quinn");
        lines.add("module|7070|module=SMS;hred=24;hunr=168");
        Files.write(data, lines);
        m_app = AppDriver.create(data);
        m_app.launch();
        m_shell = m_app.waitFor(ShellActivity.class);

        login("7070");
        confirmName("Pat Quinn");
        m_app.waitFor(MessageActivity.class);
        assertTrue(m_app.screenText(), m_app.screenText().contains(m_shell.getString(R.string.login_noassigned_modules)));
    }

    @Test
    public void codeExitLeavesTheApp() {
        login("00");
        // Code "00" leads the shell itself to finish; the wait must succeed within TIMEOUT_MS.
        assertTrue(m_app.waitUntil(() -> m_shell.isFinishing(), AppDriver.TIMEOUT_MS));
    }

    private void login(String input) {
        m_app.clickOption(m_shell.getString(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type(input);
        m_app.click(R.id.btn_ok);
    }

    private void confirmName(String name) {
        // The failure message is the dialog text, so a wrong or missing name shows what the dialog
        // said.
        assertTrue(m_app.dialogText(), m_app.waitUntil(() -> m_app.dialogText().contains(name), AppDriver.TIMEOUT_MS));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private Intent waitForStarted(Class<? extends Activity> cls) {
        // A one-element array holds the result because the lambda can only capture effectively
        // final locals. The loop keeps the last matching activity.
        Activity[] found = new Activity[1];
        m_app.waitUntil(() -> {
            for (Activity a : m_app.activities())
                if (cls.isInstance(a))
                    found[0] = a;
            return found[0] != null;
        }, AppDriver.TIMEOUT_MS);
        // The failure message names the class and includes the screen text, so a wrong destination
        // can be seen.
        assertTrue("no " + cls.getSimpleName() + ": " + m_app.screenText(), found[0] != null);
        return found[0].getIntent();
    }

    /**
     * Counts every received message whose "cmd" is DNAME over the whole run.
     */
    private int nameRequests() {
        int n = 0;
        for (FleetServer.Received r : m_app.getServer().getReceivedMessages())
            if ("DNAME".equals(r.get("cmd")))
                n++;
        return n;
    }

    private static Vector<String> modules(Intent start) {
        ArrayList<String> list = start.getStringArrayListExtra(LoginActivity.EXTRA_LOGIN_MODULES);
        // The extra is copied into a Vector for LoginActivity.containsModule. A missing extra
        // gives null here, and the Vector constructor then throws NullPointerException.
        return new Vector<String>(list);
    }
}

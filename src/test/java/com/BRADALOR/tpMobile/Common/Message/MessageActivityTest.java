/*
 * Tests short messages read, answered and created by a HOS driver from the options menu and by a
 * keypad driver from the shell. The messages come from the fleet data file or from
 * FleetServer.addMessage. The answers and new messages are checked in the server's records under
 * (103, 33). The "(x/y)" counter on the list shows how many messages are still new out of the
 * total.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.content.DialogInterface;

import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.HOSGlobals;
import com.BRADALOR.tpMobile.AppDriver;
import com.BRADALOR.tpMobile.Common.Forms.ListInfoActivity;
import com.BRADALOR.tpMobile.Common.Forms.LoginActivity;
import com.BRADALOR.tpMobile.HOS.HOSActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Shell.ShellActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.FleetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver reads, answers and creates short messages, from the HOS menu and from keypad
 * mode; the messages come from the fleet server stand-in and the answers go back to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ShadowTaskActivity.class)
public class MessageActivityTest {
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
    public void hosDriverReadsAnswersAndCreatesMessages() {
        login("9057", "Sam Carter");
        HOSActivity hos = m_app.waitFor(HOSActivity.class);
        // The options menu item is clicked through the shadow, and follow() comes right after it.
        shadowOf(hos).clickMenuItem(HOSGlobals.FORM_ID_MENU_OPTIONS);
        m_app.follow();
        m_app.waitFor(ListInfoActivity.class);
        m_app.clickOption("Messages");
        m_app.waitFor(MessageActivity.class);
        // fleet-data.txt: one read message, two new ones, one of them a yes/no question
        m_app.waitForText("(2/3)");

        // The question message is opened by part of its text; its view offers an answer.
        m_app.clickOption("extra load on Friday");
        MessageViewActivity view = m_app.waitFor(MessageViewActivity.class);
        assertTrue(m_app.screenText().contains(view.getString(R.string.hos_message_answer_message)));
        m_app.click(R.id.btn_answer);
        m_app.waitFor(MessageAnswerActivity.class);
        m_app.clickOption(view.getString(R.string.btn_yes));
        m_app.click(R.id.btn_ok);
        m_app.waitFor(MessageViewActivity.class);
        // After answering, the view reports the message as already answered.
        m_app.waitForText(view.getString(R.string.hos_msssage_already_answered));
        m_app.pressBack();
        m_app.waitFor(MessageActivity.class);
        // The counter falls from 2 to 1, so answering marked the question as read.
        m_app.waitForText("(1/3)");

        FleetServer server = m_app.getServer();
        assertTrue(m_app.waitUntil(() -> !server.getMessageAnswers().isEmpty(), AppDriver.TIMEOUT_MS));
        FleetServer.Answer answer = server.getMessageAnswers().get(0);
        // The answer refers to message id 152854.
        assertEquals(152854L, answer.smid());
        FleetServer.Received sent = smsEvents(server).get(0);
        // The answer's own SMS record has "type" 103 and "detail" 1.
        assertEquals("103", sent.get("type"));
        assertEquals("1", sent.get("detail"));

        // a new message from the presets of remark use 4 (fleet-data.txt: 5 Weather, 6 Traffic)
        m_app.click(R.id.btn_create_message);
        m_app.waitFor(MessageCreateActivity.class);
        m_app.clickOption("Weather");
        m_app.click(R.id.btn_ok);
        // The confirmation dialog is clicked without waitUntil, unlike the name dialog in login.
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        m_app.waitFor(MessageActivity.class);
        // The created message is the second SMS record, so the wait is for at least two.
        assertTrue(m_app.waitUntil(() -> smsEvents(server).size() >= 2, AppDriver.TIMEOUT_MS));
        FleetServer.Received created = smsEvents(server).get(1);
        assertEquals("101", created.get("type"));
        // A new message has "smid" 0 and the preset number 5, Weather, as "detail".
        assertEquals("0", created.get("smid"));
        assertEquals("5", created.get("detail"));
    }

    @Test
    public void keypadDriverReadsMessageFromSessionStart() {
        // The message for driver 5150 is added before login, so it is on hand when the session
        // starts.
        m_app.getServer().addMessage("5150", 1, "Yard gate 3 is closed today");
        // keypad mode needs a locked truck
        m_app.clickOption(m_shell.getString(R.string.option_list_truck));
        m_app.clickOption("Unit01");
        m_app.waitFor(ShellActivity.class);
        login("5150", "Lee Morgan");
        // The messages option appears on the shell only once the keypad login is complete.
        m_app.waitForText(m_shell.getString(R.string.option_messages));

        m_app.clickOption(m_shell.getString(R.string.option_messages));
        m_app.waitFor(MessageActivity.class);
        m_app.waitForText("(1/1)");
        m_app.clickOption("Yard gate 3");
        m_app.waitFor(MessageViewActivity.class);
        // This message offers no answer button.
        assertFalse(m_app.screenText().contains(m_shell.getString(R.string.btn_answer)));
        m_app.pressBack();
        m_app.waitFor(MessageActivity.class);
        m_app.waitForText("(0/1)");
        // The first entry of TPMGlobals.SmsLog is marked read after the message was viewed.
        assertTrue(((MEvSMS) TPMGlobals.SmsLog.elementAt(0)).isRead());
    }

    private void login(String driverId, String name) {
        m_app.clickOption(m_shell.getString(R.string.option_driver_login));
        m_app.waitFor(LoginActivity.class);
        m_app.type(driverId);
        m_app.click(R.id.btn_ok);
        assertTrue(m_app.dialogText(), m_app.waitUntil(() -> m_app.dialogText().contains(name), AppDriver.TIMEOUT_MS));
        m_app.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static List<FleetServer.Received> smsEvents(FleetServer server) {
        // Every SMS record the server got, in order of arrival.
        return server.getReceived(103, 33);
    }
}

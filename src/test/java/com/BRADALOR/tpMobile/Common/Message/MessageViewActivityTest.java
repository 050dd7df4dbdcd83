/*
 * Runs the message view under Robolectric against the global SMS log. Each test puts one message
 * into TPMGlobals.SmsLog, opens MessageViewActivity with that message's index in the intent, then
 * checks both the stored event and the screen. setUp initialises the globals and sets driver 9057,
 * the same driver id the messages carry. tearDown empties the log so every test can open index 0
 * without seeing an earlier test's message.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message view's state rules: opening marks a new message read without losing its kind or
 * its answered state, and the Answer button opens the answer screen for the message's kind.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageViewActivityTest {

    @Before
    public void setUp() {
        // as at the app's start (MainActivity)
        TPMGlobals.initialize();
        TPMGlobals.setDriverID("9057");
    }

    @After
    public void tearDown() {
        TPMGlobals.SmsLog.removeAll();
        TPMGlobals.setDriverID("");
    }

    @Test
    public void openingMarksReadAndAnswerGetsTheMessageKind() {
        // a text question whose text looks like the event's own fields
        add(new MEvSMS(new DTDateTime(), "9057", 152860L, 5, 0, MEvSMS.FLAG_NEW, "type=1;flag=3 ok?"));

        MessageViewActivity view = open(0);

        // The text holds type=1 and flag=3, while the event was built with kind 5 and the new
        // flag. The asserts below therefore show that the text is kept verbatim and never
        // overrides the kind (5, not 1) or the answered state.
        MEvSMS sms = (MEvSMS) TPMGlobals.SmsLog.elementAt(0);
        assertTrue(sms.isRead());
        assertFalse(sms.isAnswered());
        assertTrue(sms.needsAnswer());
        assertEquals("type=1;flag=3 ok?", sms.getText());
        assertEquals(View.VISIBLE, view.findViewById(R.id.btn_answer).getVisibility());

        view.findViewById(R.id.btn_answer).performClick();
        Intent answer = shadowOf(view).getNextStartedActivity();
        assertEquals(MessageAnswerActivity.class.getName(), answer.getComponent().getClassName());
        // The answer screen gets the log position that was opened (0) and the kind given when the
        // event was built (5), never a value parsed from the text.
        assertEquals(0, answer.getIntExtra("MESSAGE_DATA_SMS_ID", -1));
        assertEquals(5, answer.getIntExtra("MESSAGE_DATA_SMS_TYPE", -1));
    }

    @Test
    public void answeredQuestionStaysAnswered() {
        // Built with the answered flag, so opening must leave it answered; the Answer button is
        // then hidden and the already-answered text is shown instead.
        add(new MEvSMS(new DTDateTime(), "9057", 152861L, 3, 1, MEvSMS.FLAG_ANSWERED, "Extra load?"));

        MessageViewActivity view = open(0);

        assertTrue(((MEvSMS) TPMGlobals.SmsLog.elementAt(0)).isAnswered());
        assertEquals(View.GONE, view.findViewById(R.id.btn_answer).getVisibility());
        assertEquals(view.getString(R.string.hos_msssage_already_answered),
                ((TextView) view.findViewById(R.id.txt_answered)).getText().toString());
    }

    @Test
    public void indexOutsideTheLogClosesTheView() {
        add(new MEvSMS(new DTDateTime(), "9057", 152862L, 1, 0, MEvSMS.FLAG_NEW, "Hello"));

        // The log holds one message, so index 1 is past its end and the view finishes itself
        // rather than showing anything.
        assertTrue(open(1).isFinishing());
    }

    private static void add(MEvSMS sms) {
        // Each add is followed by refresh, the same call StartHOSTest makes before reading the
        // log's unread count.
        TPMGlobals.SmsLog.addEvent(sms, true);
        TPMGlobals.SmsLog.refresh();
    }

    private static MessageViewActivity open(int index) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MessageViewActivity.class);
        i.putExtra(MessageActivity.MESSAGE_ID, index);
        // setup() drives the activity through create, start and resume, so the read marking and
        // the button visibility are already applied when it returns.
        return Robolectric.buildActivity(MessageViewActivity.class, i).setup().get();
    }
}

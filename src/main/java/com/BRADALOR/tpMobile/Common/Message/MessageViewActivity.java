/*
 * Looks up the message by index in TPMGlobals.SmsLog and closes at once when it cannot be found.
 * Otherwise it fills the title, the new label, the time, the content and the answer area. The
 * result becomes RESULT_OK whenever the screen changes the log: on first reading in markRead, or
 * after MessageAnswerActivity returns RESULT_OK. markRead runs after the views are built, so the
 * new label still shows on this first view.
 */
package com.BRADALOR.tpMobile.Common.Message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

/**
 * Shows one message of the SMS log (extra MessageActivity.MESSAGE_ID, its index in the log) with
 * its local time, and marks it read. A question of dispatch that has no answer yet gets the
 * Answer button, which opens MessageAnswerActivity for the message's type; once answered the
 * screen says so.
 */
public class MessageViewActivity extends BaseTPMobileActivity {

    /**
     * Request code matched in onActivityResult to pick out the answer screen's result.
     */
    private static final int REQUEST_HOS_MESSAGE_ANSWER = 1010101;

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Log index from the intent, or -1 when the extra is missing; it is kept so the answer screen
     * gets the same index.
     */
    private int m_id = 0;
    private MEvSMS m_sms = null;

    private TextView m_answeredTxt = null;
    private Button m_answerBtn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_id = getIntent().getIntExtra(MessageActivity.MESSAGE_ID, -1);
        // Any exception from the lookup or the cast to MEvSMS is logged to the SysLog and leaves
        // m_sms null.
        try {
            m_sms = (MEvSMS)TPMGlobals.SmsLog.elementAt(m_id);
        } catch (Exception e) {
            SysLog.add(e, "MessageViewActivity: no message " + m_id);
        }
        if (m_sms == null) {
            // The return is needed because finish does not end onCreate, and the code below would
            // dereference the null m_sms.
            finish();
            return;
        }

        setContentView(R.layout.hos_message_view);

        TextView title = (TextView)findViewById(R.id.hos_message_view_title);
        title.setText(R.string.hos_message_view_title);

        // The "new" label tells the driver this is the first time the message is shown.
        TextView name = (TextView)findViewById(R.id.hos_message_view_name);
        if (m_sms.isRead()) {
            name.setVisibility(View.GONE);
        } else {
            name.setText(R.string.hos_message_view_new);
        }

        TextView time = (TextView)findViewById(R.id.hos_message_view_time);
        if (m_sms.getTimestamp() != null) {
            // The stored timestamp is converted to device-local time before formatting.
            time.setText(TPMGlobals.toLocal(m_sms.getTimestamp()).toString(TIME_FORMAT));
        } else {
            time.setText(R.string.hos_message_missing_date);
        }

        TextView content = (TextView)findViewById(R.id.hos_message_view_content);
        if (StrUtils.hasContent(m_sms.getText())) {
            content.setText(m_sms.getText());
        } else {
            content.setText(R.string.hos_message_empty_message);
        }

        m_answeredTxt = (TextView)findViewById(R.id.txt_answered);
        m_answerBtn = (Button)findViewById(R.id.btn_answer);
        m_answerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswer();
            }
        });
        // Called here and again after an answer, so it sets both the text and the button
        // visibility every time.
        showAnswerState();

        markRead();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed answer refreshes the screen; a cancelled answer screen leaves the
        // button shown.
        if (requestCode == REQUEST_HOS_MESSAGE_ANSWER && resultCode == Activity.RESULT_OK) {
            showAnswerState();
            setResult(Activity.RESULT_OK);
        }
    }

    /**
     * Messages that need no answer show neither the button nor the state line.
     */
    private void showAnswerState() {
        if (!m_sms.needsAnswer()) {
            // Hiding the whole handler view hides the state text and the button together.
            findViewById(R.id.hos_message_view_handler).setVisibility(View.GONE);
        } else if (m_sms.isAnswered()) {
            m_answeredTxt.setText(R.string.hos_msssage_already_answered);
            m_answerBtn.setVisibility(View.GONE);
        } else {
            m_answeredTxt.setText(R.string.hos_message_answer_message);
            m_answerBtn.setVisibility(View.VISIBLE);
        }
    }

    private void showAnswer() {
        Intent i = new Intent(MessageViewActivity.this, MessageAnswerActivity.class);
        // The answer screen gets the log index rather than the message object.
        i.putExtra("MESSAGE_DATA_SMS_ID", m_id);
        // The type is the question's kind (3 yes/no, 4 canned, 5 text).
        i.putExtra("MESSAGE_DATA_SMS_TYPE", m_sms.getType());
        startActivityForResult(i, REQUEST_HOS_MESSAGE_ANSWER);
    }

    /** A new message becomes read (an answered one stays answered). */
    private void markRead() {
        if (!m_sms.isRead()) {
            // setDirty marks the log as changed, and RESULT_OK tells the caller that the read
            // state changed.
            m_sms.setRead();
            TPMGlobals.SmsLog.setDirty(true);
            setResult(Activity.RESULT_OK);
        }
    }
}

package com.BRADALOR.tpMobile.Common.Message;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemark;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Collects a reply to a message: type 3 offers yes/no, 4 offers canned answers, 5 takes free text
 * up to 255 characters.
 */
public class MessageAnswerActivity extends BaseTPMobileActivity{

    // Message resource
    private static final int OPT_YES = 1;
    private static final int OPT_NO = 2;

    // UI resource
    private Button m_okBtn;
    private ListView m_optionsListView;

    // Data resource
    private List<OptionListItem> m_optionsList;
    private OptionListAdapter m_listItemAdapter;

    private int m_id = 0;
    private int m_type = 0;
    private SMSLog m_smsLog = null;
    private MEvSMS m_sms = null;

    private EventsLog m_mevLog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_optionsList = new ArrayList<OptionListItem>();

        m_mevLog = TPMGlobals.getEventsLog();

        Intent data = getIntent();
        // The id is the message's index in the SMS log, not its SMS id.
        m_id = data.getIntExtra("MESSAGE_DATA_SMS_ID", 0);
        m_type = data.getIntExtra("MESSAGE_DATA_SMS_TYPE", 0);

        // If the index is out of range, m_sms stays null.
        try {
            m_smsLog = TPMGlobals.SmsLog;
            m_sms = (MEvSMS)m_smsLog.elementAt(m_id);
        } catch (Exception e) {

        }

        // 3: yes/no answer, 4: canned answer, 5: free text answer
        if (m_type == 3) {

            setSelectAnswerLayout();
            loadYesNoData();
            setDataToAdapter();

            View v = findViewById(R.id.gradient_overlay);
            if(v!=null)
                v.getBackground().setDither(true);

        } else if (m_type == 4) {

            setSelectAnswerLayout();
            loadCannedData();
            setDataToAdapter();

            View v = findViewById(R.id.gradient_overlay);
            if(v!=null)
                v.getBackground().setDither(true);

        } else if (m_type == 5) {

            setInputAnswerLayout();

            View v = findViewById(R.id.gradient_overlay);
            if(v!=null)
                v.getBackground().setDither(true);
        }
    }

    private void setSelectAnswerLayout() {

        setContentView(R.layout.hos_rule);

        m_optionsListView = (ListView)findViewById(R.id.shell_options_list);

        if (Build.VERSION.SDK_INT >= 9) {
            m_optionsListView.setOverscrollHeader(null);
            m_optionsListView.setOverscrollFooter(null);
        }

        TextView title = (TextView)findViewById(R.id.options_title);
        title.setText(R.string.hos_message_answer_title);

        m_okBtn = (Button)findViewById(R.id.btn_ok);
        // OK stays disabled until an item is picked, so acceptSelected normally finds a checked
        // position.
        m_okBtn.setEnabled(false);
        m_okBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptSelected();
            }
        });

        Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        m_optionsListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_okBtn.setEnabled(true);
            }
        });
    }

    private void setInputAnswerLayout() {

        setContentView(R.layout.hos_message_answer);

        final ClearTextInputView inputView = (ClearTextInputView)findViewById(R.id.clear_input_layout);
        inputView.setAllowCharacters(true);
        inputView.setMaxLength(255);
        inputView.setTextChangedListener(new iTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text) {
                // Empty input disables OK, so a free-text answer is never blank.
                m_okBtn.setEnabled((TextUtils.isEmpty(text) ? false : true));
            }
        });

        m_okBtn = (Button)findViewById(R.id.btn_ok);
        m_okBtn.setEnabled(false);
        m_okBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                answeredByInput(inputView.getText().toString());
            }
        });

        Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadYesNoData() {
        m_optionsList.add(new OptionListItem(OPT_YES, getString(R.string.btn_yes)));
        m_optionsList.add(new OptionListItem(OPT_NO, getString(R.string.btn_no)));
    }

    private void loadCannedData() {

        // When remarks are inactive the canned list stays empty.
        boolean active = Config.getInstance().CRemarks.isActive();

        try {
            if (active) {

                CustomRemarks tempRemark = Config.getInstance().CRemarks.getRemarks();

                // ID group 8 supplies the canned answers; each answer's id is sent as the answer
                // value.
                Vector v = tempRemark.getIDs(CustomRemark.USE_SMS_REPLY);
                Enumeration e = v.elements();
                while (e.hasMoreElements()) {
                    int tid = ((Integer)e.nextElement()).intValue();
                    String tst = tempRemark.getLabel(tid);

                    m_optionsList.add(new OptionListItem(tid, tst));
                }
            }
        } catch (Exception e) {
            SysLog.add(e, "answer");
        }
    }

    private void setDataToAdapter() {

        m_listItemAdapter = new OptionListAdapter(MessageAnswerActivity.this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
        m_optionsListView.setAdapter(m_listItemAdapter);
        m_optionsListView.setItemsCanFocus(false);
        m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private void acceptSelected() {

        int pos = m_optionsListView.getCheckedItemPosition();
        if (pos != ListView.INVALID_POSITION) {
            answeredByItemId(m_optionsList.get(pos).getItemId());
            Log.v("create message: ", m_optionsList.get(pos).toString());
        }
    }

    private void answeredByItemId(int itemId) {

        if (m_type == 3) {
            // The yes/no answer is sent as 1 for yes and 0 for no, with event code 103.
            int answer = (itemId == OPT_YES) ? 1 : 0;
            EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), m_sms.getSmID(), 103, answer, 0, "");
        } else if (m_type == 4) {
            int aswCanned = itemId;
            // Canned answers use event code 104, free text uses 105.
            EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), m_sms.getSmID(), 104, aswCanned, 0, "");
        }

        // message answered, change message to answered status
        setToAnswered();
        finishAnswer();
    }

    private void answeredByInput(String text) {

        EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), m_sms.getSmID(), 105, 0, 0, text);

        // message answered, change message to answered status
        setToAnswered();
        finishAnswer();
    }

    private void setToAnswered() {

        if (m_sms != null) {
            m_sms.setAnswered(true);
        }
    }

    private void finishAnswer() {

        // return success to previous activity
        setResult(Activity.RESULT_OK);
        finish();
    }
}

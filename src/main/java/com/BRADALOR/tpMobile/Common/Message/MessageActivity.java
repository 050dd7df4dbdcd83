package com.BRADALOR.tpMobile.Common.Message;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.SMSLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemark;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Adapters.SimpleMessageAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Lists the SMS log, opens a message on tap and offers message creation; both child screens
 * trigger a full reload of the list when they return.
 */
public class MessageActivity extends BaseTPMobileActivity{

    private static final String LOG_TAG = "HOSMessageActivity";
    /**
     * Request codes only need to differ from each other so onActivityResult can tell which child
     * returned.
     */
    private static final int REQUEST_HOS_MESSAGE_VIEW = 1010099;
    private static final int REQUEST_HOS_MESSAGE_CREATE = 1010100;

    // Message resource
    public static final String MESSAGE_ID = "MESSAGE_ID";
    /**
     * Used for the time and icon columns when a row has nothing to show there.
     */
    public static final String MESSAGE_BLANK = "";

    private static final String MESSAGE_KEY = "MESSAGE_KEY";
    private static final String MESSAGE_NAME = "MESSAGE_NAME";
    private static final String MESSAGE_TIME = "MESSAGE_TIME";
    private static final String MESSAGE_NEW = "MESSAGE_NEW";
    private static final String MESSAGE_ANSWER = "MESSAGE_ANSWER";

    /**
     * Key of the placeholder row; the click handler ignores keys that are not positive, so this
     * row opens nothing.
     */
    private static final int MESSAGE_DEFAULT = 0;

    // UI resource
    private SMSLog m_smsLog = null;

    private TextView m_titleTxt = null;
    private ListView m_msgListView = null;
    private Button m_btnCreateMessage = null;

    // Data resource
    private SimpleMessageAdapter m_listItemAdapter;
    private List<Map<String, Object>> m_msgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hos_message_options);

        // set title
        m_titleTxt = (TextView)findViewById(R.id.hos_message_title);
        // Title shows unread over total, e.g. 2 unread of 7 gives "2/7".
        String smsCounts = (TPMGlobals.SmsLog.getUnread() + "/" + TPMGlobals.SmsLog.getCount());
        m_titleTxt.setText(MessageFormat.format(getString(R.string.hos_message_title_txt), new Object[]{smsCounts}));

        // set list view
        m_msgListView = (ListView)findViewById(R.id.hos_message_list);

        if (Build.VERSION.SDK_INT >= 9) {
            m_msgListView.setOverscrollHeader(null);
            m_msgListView.setOverscrollFooter(null);
        }

        // set create button
        m_btnCreateMessage = (Button)findViewById(R.id.btn_create_message);
        m_btnCreateMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showCreateMessage();
            }
        });

        // Load must run before setMessageData, because the adapter is built on m_msgList and
        // refresh only notifies an adapter that already exists.
        loadMessageData();
        setMessageData();

        View v = findViewById(R.id.gradient_overlay);
        if(v!=null)
            v.getBackground().setDither(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both results reload the list whatever the result code, so a cancelled child screen also
        // refreshes it.
        switch (requestCode) {
        case REQUEST_HOS_MESSAGE_VIEW:
            // if message viewed, automatically refresh message list
            refresh();
            break;
        case REQUEST_HOS_MESSAGE_CREATE:
            refresh();
            break;
        default:
            break;
        }
    }

    private void setMessageData() {

        m_listItemAdapter = new SimpleMessageAdapter(
                MessageActivity.this,
                m_msgList,
                R.layout.hos_message_item,
                new String[]{MESSAGE_NAME, MESSAGE_TIME, MESSAGE_ANSWER, MESSAGE_NEW},
                new int[]{R.id.hos_message_item_title, R.id.hos_message_item_time, R.id.hos_message_item_answer, R.id.hos_message_item_new});
        m_msgListView.setAdapter(m_listItemAdapter);
        m_msgListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // Row keys are the log index plus one, so key 3 opens log element 2; 0 means no
                // message.
                int id = getOptionsIdbyPosition(position);

                if (id > 0) {
                    viewMessageByItem(id -1);
                }
            }
        });
    }

    private void loadMessageData() {

        m_msgList = new ArrayList<Map<String, Object>>();

        m_smsLog = TPMGlobals.SmsLog;

        CustomRemarks tempRemark = Config.getInstance().CRemarks.getRemarks();

        // With no IDs of type 4 there is nothing to send, so the create button is hidden.
        Vector newMsgs = tempRemark.getIDs(CustomRemark.USE_SMS);
        if (newMsgs == null || newMsgs.size() <= 0) {
            m_btnCreateMessage.setVisibility(View.GONE);
        }

        // A non-empty log fills the list through refresh; here the adapter is still null, so only
        // the data is loaded.
        if (m_smsLog.getCount() > 0) {

            refresh();

        } else {

            // message log is empty
            // add no data map
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(MESSAGE_KEY, MESSAGE_DEFAULT);
            map.put(MESSAGE_NAME, getString(R.string.hos_message_no_messages));
            map.put(MESSAGE_TIME, MESSAGE_BLANK);
            map.put(MESSAGE_ANSWER, MESSAGE_BLANK);
            map.put(MESSAGE_NEW, MESSAGE_BLANK);

            m_msgList.add(map);
        }
    }

    /**
     * Rebuilds every row from the log and updates the title counts; the list is cleared first so
     * rows are not doubled.
     */
    private void refresh() {

        m_msgList.clear();

        TPMGlobals.SmsLog.refresh();

        String smsCounts = (TPMGlobals.SmsLog.getUnread() + "/" + TPMGlobals.SmsLog.getCount());
        m_titleTxt.setText(MessageFormat.format(getString(R.string.hos_message_title_txt), new Object[]{smsCounts}));

        for (int i = 0; i < m_smsLog.getCount(); i++) {

            MEvSMS sms = (MEvSMS)m_smsLog.elementAt(i);

            Map<String, Object> map = new HashMap<String, Object>();
            // Stored one-based so that 0 stays free for the placeholder row.
            map.put(MESSAGE_KEY, 1 + i);
            // Titles are cut to the first 100 characters.
            map.put(MESSAGE_NAME, StrUtils.left(sms.getText(), 100));
            Log.v(LOG_TAG, TPMGlobals.toLocal(sms.getTimestamp()).toString("hh:mm"));
            map.put(MESSAGE_TIME, TPMGlobals.toLocal(sms.getTimestamp()).toString("hh:mm"));

            if (!sms.isRead()) {
                // The icon columns hold either a drawable id or the blank string, so the adapter
                // sees both types.
                map.put(MESSAGE_NEW, R.drawable.icon_new);
            } else {
                map.put(MESSAGE_NEW, MESSAGE_BLANK);
            }

            // The answer icon shows only for messages that need an answer and have none yet.
            if (!sms.isAnswered() && sms.needsAnswer()) {
                map.put(MESSAGE_ANSWER, R.drawable.icon_answer);
            } else {
                map.put(MESSAGE_ANSWER, MESSAGE_BLANK);
            }

            m_msgList.add(map);
        }

        if (m_listItemAdapter != null) {
            Log.v(LOG_TAG, "change data set in list item adapter");
            m_listItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns 0 when the position has no row or the key is not an Integer, which the caller treats
     * as no message.
     */
    private int getOptionsIdbyPosition(int position) {

        int key = 0;

        try {
            Map<String, Object> map = m_msgList.get(position);
            key = (Integer)map.get(MESSAGE_KEY);
        } catch (Exception e) {

        }

        return key;
    }

    private void viewMessageByItem(int id) {

        Intent i = new Intent(MessageActivity.this, MessageViewActivity.class);
        i.putExtra(MESSAGE_ID, id);
        startActivityForResult(i, REQUEST_HOS_MESSAGE_VIEW);
    }

    private void showCreateMessage() {

        Intent i = new Intent(MessageActivity.this, MessageCreateActivity.class);
        startActivityForResult(i, REQUEST_HOS_MESSAGE_CREATE);
    }
}

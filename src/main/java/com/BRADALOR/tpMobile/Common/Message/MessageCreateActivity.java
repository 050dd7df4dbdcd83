package com.BRADALOR.tpMobile.Common.Message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemark;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Lets the user pick a preset message from remark group 4 and sends it as a new SMS event.
 */
public class MessageCreateActivity extends BaseTPMobileActivity{

    private static final int MESSAGE_DEFAULT = 0;

    // UI resource
    private Button m_okBtn;
    private ListView m_optionsListView;

    // Data resource
    private List<OptionListItem> m_optionsList;
    private OptionListAdapter m_listItemAdapter;

    private EventsLog m_mevLog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hos_rule);

        m_optionsListView = (ListView)findViewById(R.id.shell_options_list);

        if (Build.VERSION.SDK_INT >= 9) {
            m_optionsListView.setOverscrollHeader(null);
            m_optionsListView.setOverscrollFooter(null);
        }

        TextView title = (TextView)findViewById(R.id.options_title);
        title.setText(R.string.hos_message_view_new);

        m_okBtn = (Button)findViewById(R.id.btn_ok);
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

        View v = findViewById(R.id.gradient_overlay);
        if(v!=null)
            v.getBackground().setDither(true);

        // Data must load before the adapter is built from m_optionsList.
        initMessageData();
        setMessageData();
    }

    private void initMessageData() {

        m_mevLog = TPMGlobals.getEventsLog();

        m_optionsList = new ArrayList<OptionListItem>();

        try {
            CustomRemarks tempRemark = Config.getInstance().CRemarks.getRemarks();

            Vector v = tempRemark.getIDs(CustomRemark.USE_SMS);
            Enumeration e = v.elements();
            while (e.hasMoreElements()) {
                int tid = ((Integer)e.nextElement()).intValue();
                String tst = tempRemark.getLabel(tid);

                m_optionsList.add(new OptionListItem(tid, tst));
            }

        } catch (Exception e) {
            SysLog.add(e, "sendNewMessage");
        }

        // With no configured messages the user gets an error box, and the list stays empty.
        if (m_optionsList.size() == 0) {
            showMessageBox(getString(R.string.hos_create_message_no_message_config_error_title), getString(R.string.hos_create_message_no_message_config_error_msg));
        }
    }

    private void setMessageData() {

        m_listItemAdapter = new OptionListAdapter(MessageCreateActivity.this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
        m_optionsListView.setAdapter(m_listItemAdapter);
        m_optionsListView.setItemsCanFocus(false);
        m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_optionsListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                m_okBtn.setEnabled(true);
            }
        });
    }

    private void startNewRule(int itemId) {

        // A new message has no existing SMS, so its id is 0; event code 101 marks it as created
        // and the chosen remark id is the value.
        EventUtils.createSMSEvent(m_mevLog, new DTDateTime(), 0L, 101, itemId, 0 , "");

        String msg = getString(R.string.hos_create_message_message_created_msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(MessageCreateActivity.this);
        // The dialog can't be cancelled, so the screen closes only through OK.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.hos_create_message_message_create_title));
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        builder.create().show();
    }

    private void acceptSelected() {

        // A checked position is mapped to the option at that index; with nothing checked the first
        // option is used.
        int ruleId = m_optionsListView.getCheckedItemPosition();
        if (ruleId == ListView.INVALID_POSITION) {
            ruleId = MESSAGE_DEFAULT;
        }

        Log.v("create message: ", m_optionsList.get(ruleId).getLabel());

        startNewRule(m_optionsList.get(ruleId).getItemId());
    }
}

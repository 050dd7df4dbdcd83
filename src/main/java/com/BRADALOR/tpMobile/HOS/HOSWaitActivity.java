/*
 * Shows an animated wait screen while LogoutClearanceWaitWorker runs, and turns its logout
 * clearance feedback into this activity's result. onCreate starts the animation and the worker,
 * handing it m_feedback. That object's updateScreen rewrites the title and message, and its
 * onFeedback reacts to clearance. A type 6 "LogoutCleared" callback calls logoutFromWait, which
 * returns the HTTP response code with RESULT_LOGOUT_WAIT_WORKER and finishes. Back is blocked
 * while isInWaitView is set.
 */
package com.BRADALOR.tpMobile.HOS;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.BaseFeedback;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.LogoutClearanceWaitWorker;

/**
 * Displays a wait view while a worker waits for logout clearance, then finishes with the
 * response code as the result.
 */
public class HOSWaitActivity extends BaseTPMobileActivity {

    private static final String LOG_TAG = "HOSWaitActivity";
    /**
     * Passed to setResult when clearance arrives, and the response code travels in the result
     * Intent under the extra key below.
     */
    public static final int RESULT_LOGOUT_WAIT_WORKER = 2008103;
    public static final String EXTRA_HOS_WAIT_RESPONSE_CODE = "EXTRA_HOS_WAIT_RESPONSE_CODE";
    private ImageView m_waitIconImg;
    private TextView m_waitTitleTxt;
    private TextView m_waitMsgTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isInWaitView = true;
        setContentView(R.layout.wait);

        m_waitIconImg = (ImageView)findViewById(R.id.wait_icon_img);
        m_waitTitleTxt = (TextView)findViewById(R.id.wait_title_txt);
        m_waitMsgTxt = (TextView)findViewById(R.id.wait_msg_txt);

        m_waitIconImg.setBackgroundResource(R.anim.rotation);
        AnimationDrawable waitAnim = (AnimationDrawable) m_waitIconImg.getBackground();
        waitAnim.start();

        m_waitTitleTxt.setText(R.string.logout_wait_title);
        m_waitMsgTxt.setText(R.string.waitview_msg_exp);

        View overlay = findViewById(R.id.gradient_overlay);
        if(overlay != null) {
            overlay.getBackground().setDither(true);
        }

        // Start the worker
        AsyncTask<String, String, Void> logoutClearanceWaitWorker = new LogoutClearanceWaitWorker(m_feedback);
        logoutClearanceWaitWorker.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(LOG_TAG, "key code: " + keyCode);
        // While isInWaitView is true, back returns false without reaching the superclass handler,
        // so the base back behavior is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && isInWaitView) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The Feedback for this activity.
     */
    private BaseFeedback m_feedback = new BaseFeedback() {
        @Override
        public int onFeedback(int Type, String Data, boolean IsError, Object AValue) {
            int ret = 0;
            // Only type 6 with data exactly "LogoutCleared" ends the wait, and every other
            // callback returns 0 with no effect.
            if (Type == 6) {
                if (Data.equals("LogoutCleared")) {
                    logoutFromWait(AValue);
                }
            }
            return ret;
        }

        @Override
        public void updateScreen(String viewstate, String msg, String title) {
            // Joins viewstate and msg with a newline only when both are non-empty. For example,
            // "Busy" and "Retrying" give "Busy\nRetrying", and msg alone gives "Retrying". The
            // message view is set even when the text is empty, while the title changes only for a
            // non-empty title.
            StringBuilder text = new StringBuilder();
            if(!StrUtils.isEmpty(viewstate)) {
                text.append(viewstate);
            }

            if(!StrUtils.isEmpty(msg)) {
                if(!StrUtils.isEmpty(viewstate)) {
                    text.append("\n");
                }
                text.append(msg);
            }

            if(m_waitMsgTxt != null) {
                m_waitMsgTxt.setText(text);
            }
            if(m_waitTitleTxt != null && !StrUtils.isEmpty(title)) {
                m_waitTitleTxt.setText(title);
            }
        }

    };

    protected void logoutFromWait(Object aValue) {
        HttpTPMResults results = null;
        int code = 0;

        // Any value that is not an HttpTPMResults, including null, leaves the code at 0 in the
        // returned extra.
        if (aValue != null && aValue instanceof HttpTPMResults) {
            results = (HttpTPMResults) aValue;
        }
        if (results != null) {
            code = results.getResponseCode();
        }

        Intent intent = new Intent(HOSWaitActivity.this, HOSActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_HOS_WAIT_RESPONSE_CODE, code);
        intent.putExtras(bundle);
        setResult(RESULT_LOGOUT_WAIT_WORKER, intent);
        finish();
        
    }

}

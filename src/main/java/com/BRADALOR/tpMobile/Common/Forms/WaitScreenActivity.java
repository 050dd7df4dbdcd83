/*
 * Reads the header, title and message extras once in onCreate, each treated as absent when there
 * are no extras, and never changes them afterwards. It starts the rotation animation on the icon's
 * background and sets no result of its own.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.R;

/**
 * Wait screen shown while a caller's worker runs (BaseTPMobileActivity.showWaitScreen): header,
 * rotating icon, title and message from the intent. The caller closes it with
 * finishActivity(requestCode); BACK closes it with RESULT_CANCELED, so the caller can cancel its
 * worker.
 */
public class WaitScreenActivity extends BaseTPMobileActivity {

    public static final String KEY_HEADER = "com.BRADALOR.tpMobile.Common.Forms.header";
    public static final String KEY_TITLE = "com.BRADALOR.tpMobile.Common.Forms.title";
    public static final String KEY_MESSAGE = "com.BRADALOR.tpMobile.Common.Forms.message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wait);

        Bundle extras = getIntent().getExtras();
        String header = (extras != null) ? extras.getString(KEY_HEADER) : null;
        String title = (extras != null) ? extras.getString(KEY_TITLE) : null;
        String message = (extras != null) ? extras.getString(KEY_MESSAGE) : null;

        // A missing header hides its line, as the startup wait view does once the phone ID is shown.
        TextView headerTxt = (TextView) findViewById(R.id.wait_header_txt);
        if (StrUtils.isEmpty(header)) {
            // INVISIBLE rather than GONE, so the header keeps its space and the title and message
            // stay in the same place.
            headerTxt.setVisibility(View.INVISIBLE);
        } else {
            headerTxt.setText(header);
        }
        ((TextView) findViewById(R.id.wait_title_txt)).setText(StrUtils.notNullStr(title));
        ((TextView) findViewById(R.id.wait_msg_txt)).setText(StrUtils.notNullStr(message));

        ImageView icon = (ImageView) findViewById(R.id.wait_icon_img);
        // The animation is set as the background and then read back to start it; the cast requires
        // R.anim.rotation to be an animation-list drawable.
        icon.setBackgroundResource(R.anim.rotation);
        ((AnimationDrawable) icon.getBackground()).start();

        View overlay = findViewById(R.id.gradient_overlay);
        // Dithering smooths the overlay's gradient; layouts without the overlay view skip this.
        if (overlay != null)
            overlay.getBackground().setDither(true);
    }
}

/*
 * Reads the title, item and button text from the intent extras, each treated as absent when there
 * are no extras, and binds them to the item_detail layout. Only the item's label is shown, and its
 * other fields are ignored. The button only finishes the activity and no result is set, so the
 * caller gets RESULT_CANCELED.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

/**
 * Shows one list line in full (ListInfoActivity and DiagnosticsActivity details, the SysLog text
 * box): a title, the item's label and one button, given by the caller, that closes the screen.
 */
public class ItemDetailActivity extends BaseTPMobileActivity {

    public static final String KEY_TITLE = "com.BRADALOR.tpMobile.Common.Forms.title";
    public static final String KEY_ITEM = "com.BRADALOR.tpMobile.Common.Forms.item";
    public static final String KEY_BUTTON = "com.BRADALOR.tpMobile.Common.Forms.button";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_detail);

        Bundle extras = getIntent().getExtras();
        String title = (extras != null) ? extras.getString(KEY_TITLE) : null;
        // A missing KEY_ITEM gives null, and the detail text is then empty.
        OptionListItem item = (extras != null) ? (OptionListItem) extras.getParcelable(KEY_ITEM) : null;
        String button = (extras != null) ? extras.getString(KEY_BUTTON) : null;

        ((TextView) findViewById(R.id.item_title)).setText(StrUtils.notNullStr(title));
        ((TextView) findViewById(R.id.item_detail_text)).setText(item != null ? StrUtils.notNullStr(item.getLabel()) : "");

        Button btn = (Button) findViewById(R.id.item_detail_button);
        // An empty or missing button text keeps the layout's own caption.
        if (!StrUtils.isEmpty(button))
            btn.setText(button);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        View overlay = findViewById(R.id.gradient_overlay);
        // Dithering smooths the overlay's gradient background; layouts without the overlay view
        // skip this.
        if (overlay != null)
            overlay.getBackground().setDither(true);
    }
}

/*
 * Reads the inspection details from intent extras and fills the certify layout. It shows a pre- or
 * post-trip title and either a tractor label or the trailer type's label. It also shows the
 * vehicle name, a satisfactory or defect-count condition, and a certification sentence built with
 * the driver name. The result is set to RESULT_CANCELED before the buttons are wired, so any exit
 * except Accept reports cancel.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

/**
 * Last step of an inspection: the driver certifies it. It shows whether it is a pre- or post-trip
 * inspection, the kind and name of the vehicle, its condition (satisfactory, or the number of
 * defects) and the certification text with the driver's name (the name passed in, else the
 * session's driver). Accept returns RESULT_OK, Cancel and BACK return RESULT_CANCELED.
 */
public class InspectionCertifyActivity extends BaseTPMobileActivity {

    public static final String KEY_DRIVER_NAME = "com.BRADALOR.tpMobile.Common.Inspect.driverName";
    public static final String KEY_VEHICLE_NAME = "com.BRADALOR.tpMobile.Common.Inspect.vehicleName";
    public static final String KEY_DEFECTS = "com.BRADALOR.tpMobile.Common.Inspect.defects";
    public static final String KEY_TRAILER_TYPE = "com.BRADALOR.tpMobile.Common.Inspect.trailerType";
    public static final String KEY_IS_PRE_INSPECTION = "com.BRADALOR.tpMobile.Common.Inspect.isPreInspection";
    public static final String KEY_IS_TRACTOR = "com.BRADALOR.tpMobile.Common.Inspect.isTractor";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inspection_certify);
        View o = findViewById(R.id.gradient_overlay);
        if (o != null) {
            o.getBackground().setDither(true);
        }

        String driverName = StrUtils.notNullStr(getIntent().getStringExtra(KEY_DRIVER_NAME));
        // the inspection screen takes the name of the HOS session, which a Driver-Link (keypad)
        // session leaves empty; the driver of the session is named then
        if (StrUtils.isEmpty(driverName)) {
            driverName = StrUtils.notNullStr(TPMGlobals.getDriverName());
        }
        String vehicleName = StrUtils.notNullStr(getIntent().getStringExtra(KEY_VEHICLE_NAME));
        // Missing defects count as none, so the condition then reads satisfactory.
        Defects defects = (Defects) getIntent().getParcelableExtra(KEY_DEFECTS);
        // Without the extra the trailer type is 0; its label from TrailerTypes.getTypeLabel is
        // shown only when isTractor is false.
        int trailerType = getIntent().getIntExtra(KEY_TRAILER_TYPE, 0);
        // Both flags default to true, so an intent without them shows a pre-trip tractor
        // certification.
        boolean isPreInspection = getIntent().getBooleanExtra(KEY_IS_PRE_INSPECTION, true);
        boolean isTractor = getIntent().getBooleanExtra(KEY_IS_TRACTOR, true);

        setText(R.id.certify_title, getString(isPreInspection
                ? R.string.inspection_hos_certify_pre_inspection_title
                : R.string.inspection_hos_certify_post_inspection_title));
        setText(R.id.type, isTractor ? getString(R.string.inspection_upper_case_tractor) : TrailerTypes.getTypeLabel(trailerType));
        setText(R.id.type_value, vehicleName);
        setText(R.id.condition, getString(R.string.inspection_hos_certify_condition_txt));
        int count = (defects != null) ? defects.getCount() : 0;
        // Only a positive count is defective: with 2 defects, 2 is passed as the format argument
        // of the defective-count string, and with 0 the satisfactory text is shown.
        setText(R.id.condition_value, (count > 0)
                ? getString(R.string.inspection_hos_certify_defective_count, count)
                : getString(R.string.inspection_hos_certify_satisfactory));
        setText(R.id.certify_text, getString(R.string.inspection_hos_certify_text, driverName));

        // Set first so that BACK, which only finishes the screen, returns cancel to the caller.
        setResult(RESULT_CANCELED);
        findViewById(R.id.btn_accept).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * A view missing from the layout is skipped instead of causing a NullPointerException.
     */
    private void setText(int viewId, String text) {
        TextView view = (TextView) findViewById(viewId);
        if (view != null) {
            view.setText(text);
        }
    }
}

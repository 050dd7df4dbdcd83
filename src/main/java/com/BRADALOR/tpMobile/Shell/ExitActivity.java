package com.BRADALOR.tpMobile.Shell;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

/**
 * Asks for the exit code and reports RESULT_OK only when the typed text matches the configured
 * code; cancel reports RESULT_CANCELED.
 */
public class ExitActivity extends BaseTPMobileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);
		
		final Button btn_accept = (Button)findViewById(R.id.btn_accept);
		Button btn_cancel = (Button)findViewById(R.id.btn_cancel);
		final ClearTextInputView inputView = (ClearTextInputView)findViewById(R.id.clear_input_layout);
		inputView.setTextChangedListener(new iTextChangedListener() {
			@Override
			public void onTextChanged(CharSequence s) {
				// The view passes trimmed text, so input of only spaces keeps Accept disabled.
				btn_accept.setEnabled(!TextUtils.isEmpty(s));
			}
		});
		
		/*
		 * The GradientDrawable does not dither the colors by default,
		 * resulting in color bands appearing on bottom part of the drawable.
		 * The following line fixes the problem by placing a filtered dither on the
		 * image, so that the bands disappear.
		 */
		View gradView = findViewById(R.id.gradient_overlay);
		if(gradView!=null)
			gradView.getBackground().setDither(true);
		
		/*
		 * Set the button status at start up - disabled until the user inputs some text (any text)
		 */
		btn_accept.setEnabled(false);
		
		btn_accept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("vvvv", "accept btn");
				
				// Starts empty so the comparison below never runs on null input.
				String inputchecker = "";
				if(inputView.getText()!=null)
					inputchecker = inputView.getText().toString();
				
				// Compared exactly against the configured code; the input view upper-cases
				// letters, so a code with lower-case letters can never match.
				if(inputchecker.equals(Config.getInstance().Shell.getExitCode()))
				{
					ExitActivity.this.setResult(RESULT_OK, null);
					ExitActivity.this.finish();
				}
				else
				{
					ExitActivity.this.showMessageBox(getString(R.string.exit_app_error_title), getString(R.string.exit_app_error_msg));
					// A wrong code also closes the screen, without setting a result, so the caller
					// sees the default canceled result.
					ExitActivity.this.finish();
				}
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("vvvv", "cancel btn");
				ExitActivity.this.setResult(RESULT_CANCELED, null);
				ExitActivity.this.finish();
			}
		});
	}

}

/*
 * Collects one required text value and optionally a second, each set up from a TextInputConfig
 * parcelable in the intent. The main input reports edits through onTextChanged, which enables OK
 * only while its text is non-empty. OK and Cancel both return an intent carrying both texts, with
 * an empty string for any box that was not configured, and differ only in result code.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

public class TextInputActivity extends BaseTPMobileActivity implements iTextChangedListener {

	public final static String KEY_TEXT_INPUT = "com.BRADALOR.tpMobile.Common.Forms.textInput";
	public final static String KEY_TEXT_INPUT_OPTIONAL = "com.BRADALOR.tpMobile.Common.Forms.textInputOptional";
	public final static String KEY_TEXT_INPUT_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config";
	public final static String KEY_TEXT_INPUT_CONFIG_OPTIONAL = "com.BRADALOR.tpMobile.Common.Forms.configOptional";
	/**
	 * Set only when the main config is present; setInputResult handles it being null.
	 */
	private ClearTextInputView m_inputLayout;
	private ClearTextInputView m_optional_input_layout;
	
	/**
	 * Assigned in the same branch that registers this activity as the text listener, so
	 * onTextChanged only runs once it is set.
	 */
	private Button m_btnOK;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_input_layout);
		
		initialize();
		
		View gradient_overlay = findViewById(R.id.gradient_overlay);
		if (gradient_overlay != null)
			gradient_overlay.getBackground().setDither(true);
	}
	
	/**
	 * Called by the main input view on each edit, keeping OK disabled while the text is empty.
	 */
	public void onTextChanged(CharSequence text) {
		m_btnOK.setEnabled(!TextUtils.isEmpty(text));
	}
	
	private void initialize() {
		
		// configuration for main input box
		TextInputConfig config = (TextInputConfig) getIntent().getParcelableExtra(KEY_TEXT_INPUT_CONFIG);
		if (config != null) {
			TextView title = (TextView)findViewById(R.id.title);
			title.setText(config.getTitle());
			
			TextView prompt = (TextView)findViewById(R.id.prompt);
			prompt.setText(config.getPrompt());
			
			TextView hint = (TextView)findViewById(R.id.hint);
			hint.setText(config.getHint());
			if (TextUtils.isEmpty(config.getHint())) {
				hint.setVisibility(View.GONE);
			}
			
			m_inputLayout = (ClearTextInputView) findViewById(R.id.input_layout);
			m_inputLayout.setDefaultValue(config.getDefault());
			m_inputLayout.setMaxLength(config.getMaxLength());
			m_inputLayout.setAllowCharacters(config.isAllowCharacters());
			m_inputLayout.setTextChangedListener(this);
			
			m_btnOK = (Button)findViewById(R.id.btn_ok);
			// Initial state follows the default value: an empty default leaves OK disabled until
			// the user types.
			m_btnOK.setEnabled(!TextUtils.isEmpty(m_inputLayout.getText()));
			// The captions replace the layout labels only when non-empty.
			if (!TextUtils.isEmpty(config.getSelectCaption()))
				m_btnOK.setText(config.getSelectCaption());
			
			Button btnCancel = (Button)findViewById(R.id.btn_cancel);
			if (!TextUtils.isEmpty(config.getCancelCaption()))
				btnCancel.setText(config.getCancelCaption());
			
		}
		// configuration for optional input box
		config = (TextInputConfig) getIntent().getParcelableExtra(KEY_TEXT_INPUT_CONFIG_OPTIONAL);
		if (config != null) {
			LinearLayout optionalGroup = (LinearLayout) findViewById(R.id.optional_input_group);
			// The optional box has no text listener, so its content never affects whether OK is
			// enabled.
			optionalGroup.setVisibility(View.VISIBLE);
			
			m_optional_input_layout = (ClearTextInputView) findViewById(R.id.optional_input_layout);
			m_optional_input_layout.setDefaultValue(config.getDefault());
			m_optional_input_layout.setMaxLength(config.getMaxLength());
			m_optional_input_layout.setAllowCharacters(config.isAllowCharacters());
			
			TextView prompt = (TextView)findViewById(R.id.optional_prompt);
			prompt.setText(config.getPrompt());
			TextView hint = (TextView)findViewById(R.id.optional_hint);
			hint.setText(config.getHint());
			if (TextUtils.isEmpty(config.getHint()))
				hint.setVisibility(View.GONE);
		}
			
		
		// Listeners are attached whether or not a config was given; without the main config OK
		// keeps the layout's state and returns an empty string.
		Button btnOk = (Button)findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setInputResult(Activity.RESULT_OK);
				finish();
			}
		});
		
		Button btnCancel = (Button)findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setInputResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
	}
	
	private void setInputResult(int result) {
		Intent i = new Intent();
		// Cancel also carries the typed texts, so the caller must check the result code, not the
		// extras.
		i.putExtra(KEY_TEXT_INPUT, m_inputLayout != null ? m_inputLayout.getText() : "");
		i.putExtra(KEY_TEXT_INPUT_OPTIONAL, m_optional_input_layout != null ? m_optional_input_layout.getText() : "");
		setResult(result, i);
	}

}

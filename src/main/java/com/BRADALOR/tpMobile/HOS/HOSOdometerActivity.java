/*
 * Asks the driver for an odometer reading in a single input field of at most 7 characters. OK is
 * enabled only while the field is non-empty. A positive value is recorded as an odometer event and
 * as a remark event, and the screen then closes. Cancel closes without recording anything.
 */
package com.BRADALOR.tpMobile.HOS;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.iTextChangedListener;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

public class HOSOdometerActivity extends BaseTPMobileActivity
{
	private EventsLog	m_mevLog = null;
	private	TextView	m_titleText = null;
	private	TextView	m_inputText = null;
	private ClearTextInputView m_inputView = null;
	private	Button		m_okBtn = null;
	private	Button		m_cancelBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.common_input_layout);

		m_titleText = (TextView)findViewById(R.id.title);
		m_inputText = (TextView)findViewById(R.id.prompt);
		m_inputView = (ClearTextInputView)findViewById(R.id.input_layout);
		
		m_inputView.setAllowCharacters(false);
		// Caps the input at 7 characters, so the largest reading that can be typed is 9999999.
		m_inputView.setMaxLength(7);
	    
		m_okBtn = (Button)findViewById(R.id.btn_ok);
	    m_cancelBtn = (Button)findViewById(R.id.btn_cancel);
		
	    View gradientOverlay = findViewById(R.id.gradient_overlay);
		if (gradientOverlay != null){
			gradientOverlay.getBackground().setDither(true);
		}

		m_mevLog = TPMGlobals.getEventsLog();

		m_titleText.setText(R.string.hos_main_odometer_input_title);
		m_inputText.setText(R.string.hos_main_odometer_input_prompt);
		
		// Sets the starting state, since the listener below fires only on later text changes.
		m_okBtn.setEnabled(!TextUtils.isEmpty(m_inputView.getText()));
		m_inputView.setTextChangedListener(new iTextChangedListener()
		{
			@Override
			public void onTextChanged(CharSequence text)
			{
				m_okBtn.setEnabled(!TextUtils.isEmpty(text));
			}
		});
    
		m_okBtn.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				postOdometerData();
			}
		});
	
		m_cancelBtn.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	private void postOdometerData()
	{
		String odoInput = m_inputView.getText().toString();
		// Parses with 0 as the fallback, so for example "000" gives 0 and nothing is recorded,
		// while "12345" records 12345.
		int odo = StrUtils.toInt(odoInput, 0);
		if (odo > 0){
			// The odometer event carries the address of the linked RT from the shared globals.
			EventUtils.createOdometerEvent(m_mevLog, odo, null, TPMGlobals.getLinkedRT().getRTAddress(), false);
			//also record the odometer as a remark event
			EventUtils.createRemarkEvent_TypeDetail(m_mevLog, 3, 
													1, "Odometer entry: " + odo);
		}
		// Closes in every case, so a zero or unparsable entry is dropped without a message.
		finish();
	}
}

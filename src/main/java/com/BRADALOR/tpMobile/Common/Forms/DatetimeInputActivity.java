/*
 * Lets the user enter a date, a time, or both, as chosen by the DATETIME_INPUT_TYPE extra, and
 * returns the text under PARAM_DATETIME_VALUE with RESULT_OK. The type decides which pickers are
 * shown and, in getInput, the output format: yyyy-MM-dd for a date, HH:mm for a time, and
 * DTDateTime's universal string for both. Cancel returns RESULT_CANCELED with no data.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.R;

public class DatetimeInputActivity  extends BaseTPMobileActivity {
	public static final String DATETIME_INPUT_TYPE = "DATETIME_INPUT_TYPE";
	public static final String PARAM_DATETIME_VALUE = "PARAM_DATETIME_VALUE";
	/**
	 * DATETIME_TYPE equals DATE_TYPE and TIME_TYPE combined, but the code compares types by
	 * equality, never by bit.
	 */
	public static final int DATE_TYPE = 0x1;
	public static final int TIME_TYPE = 0x2;
	public static final int DATETIME_TYPE = 0x3;
	
	private int m_inputType = 0;
	private TextView m_datetimeTitle = null;
	private DatePicker m_dateEdit = null;
	private TimePicker m_timeEdit = null;
	private Button m_okBtn = null;
	private Button m_cancelBtn = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.datetime_input_layout);
		
		// A missing or unknown type keeps the layout's picker visibility and title, and getInput
		// then returns an empty string.
		m_inputType = getIntent().getIntExtra(DATETIME_INPUT_TYPE, 0);
		
		m_datetimeTitle = (TextView)findViewById(R.id.datetime_input_title);
		m_dateEdit = (DatePicker)findViewById(R.id.date_input_edit);
		m_timeEdit = (TimePicker)findViewById(R.id.time_input_edit);
		
		if (m_inputType == DATE_TYPE) {
			m_dateEdit.setVisibility(DatePicker.VISIBLE);
			m_timeEdit.setVisibility(TimePicker.GONE);
			
			m_datetimeTitle.setText("Enter Date");
		}
		else if (m_inputType == TIME_TYPE) {
			m_dateEdit.setVisibility(DatePicker.GONE);
			m_timeEdit.setVisibility(TimePicker.VISIBLE);
			
			m_datetimeTitle.setText("Enter Time");
		}
		else if (m_inputType == DATETIME_TYPE) {
			m_dateEdit.setVisibility(DatePicker.VISIBLE);
			m_timeEdit.setVisibility(TimePicker.VISIBLE);
			
			m_datetimeTitle.setText("Enter Date/time");
		}
		
		m_okBtn = (Button)findViewById(R.id.btn_ok);
		m_cancelBtn = (Button)findViewById(R.id.btn_cancel);

		m_okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToDiagnostics(getInput());
			}
		});
		m_cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
	}
	
	private String getInput() {
		String strRlt = "";
		if (m_inputType == DATE_TYPE) {
			int y = m_dateEdit.getYear();
			// DatePicker months start at 0; for example, March gives 2, which becomes 3 here.
			int m = m_dateEdit.getMonth()+1;
			int d = m_dateEdit.getDayOfMonth();
			DTDateTime dt = new DTDateTime(y, m, d, 0, 0, 0);
			strRlt = dt.toString("yyyy-MM-dd");
		}
		else if (m_inputType == TIME_TYPE) {
			// getCurrentHour gives 0 to 23 whatever the picker's display mode.
			int hh = m_timeEdit.getCurrentHour();
			int mm = m_timeEdit.getCurrentMinute();
			// The fixed date only fills the constructor; the HH:mm format drops it.
			DTDateTime dt = new DTDateTime(1900, 1, 1, hh, mm, 0);
			strRlt = dt.toString("HH:mm");
		}
		else if (m_inputType == DATETIME_TYPE) {
			int y = m_dateEdit.getYear();
			int m = m_dateEdit.getMonth()+1;
			int d = m_dateEdit.getDayOfMonth();
			int hh = m_timeEdit.getCurrentHour();
			int mm = m_timeEdit.getCurrentMinute();
			DTDateTime dt = new DTDateTime(y, m, d, hh, mm, 0);
			// The exact text format here is whatever DTDateTime.toUniversalString produces.
			strRlt = dt.toUniversalString();
		}
		return strRlt;
	}

	/**
	 * Returns the value to whichever activity started this one, not only diagnostics.
	 */
	private void backToDiagnostics(String datetime) {
		Intent i = new Intent();
		i.putExtra(PARAM_DATETIME_VALUE, datetime);
		setResult(RESULT_OK, i);
		finish();
	}
}

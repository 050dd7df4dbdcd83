/*
 * Shows the current date and time adjusted by an offset passed in the intent and, when a positive
 * timeout is given, refreshes them every 400 ms and then closes itself. A Timer thread counts
 * ticks and posts what 204 to refresh or what 203 to exit to a Handler created on the main thread,
 * so views change only on that thread. The timer starts in onResume and is cancelled in onPause.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.tpMobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class DateTimeActivity extends BaseTPMobileActivity {

	/**
	 * Timeout in seconds from the intent; 0 or less means no timer, so the screen neither
	 * auto-refreshes nor auto-closes.
	 */
	private int timeout; 
	private static final int m_interval = 400; // timer period in milliseconds
	private int m_count;		//count of timers gone
	private int m_maxCount;
	
	/**
	 * Offset passed to DTUtils.toLocal when the time is shown.
	 */
	private int m_dstOffset = 0;
	
	private Timer m_timer = null;
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 203 is posted once the tick count passes m_maxCount; 204 is posted on every tick
			// before that.
			case 203:
				exitThisActivity();
				break;
			case 204:
				refreshTime();
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.datetime);

		Bundle extras = getIntent().getExtras();
		String title = extras.getString(MessageActivity.COMMON_MESSAGE_TITLE);
		int resourceId = extras
				.getInt(MessageActivity.COMMON_MESSAGE_BUTTON);
		
		int dlgDate = extras.getInt(MessageActivity.COMMON_MESSAGE_DATE);
		timeout = extras.getInt(MessageActivity.COMMON_MESSAGE_TIMEOUT);
		
		View gradientOverView = findViewById(R.id.gradient_overlay);
		if (gradientOverView != null) {
			gradientOverView.getBackground().setDither(true);
		}

		if (title != null)
			((TextView) findViewById(R.id.msg_title_txt)).setText(title);

		if (resourceId != 0) {
			Button button = (Button) findViewById(R.id.msg_btn);
			button.setText(resourceId);

			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					exitThisActivity();
				}
			});
		}
		
		// Draws the time once at creation; with a date of 0 nothing is drawn here, and the offset
		// stays 0.
		if(dlgDate !=0) {
			m_dstOffset = dlgDate;
			refreshTime();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (timeout > 0) {

			m_count = 0;
			// For example, a timeout of 10 gives 10000 / 400 = 25; the first run is at delay 0, so
			// the 26th run, at 10000 ms, posts the exit.
			m_maxCount = timeout * 1000 / m_interval;

			TimerTask ttask = new TimerTask() {

				public void run() {

					// Changed only on the timer thread; onResume resets it before each new timer
					// starts.
					m_count++;

					if (m_count > m_maxCount) {
						Message msg = Message.obtain();
						msg.what = 203;
						handler.sendMessage(msg);

					} else {

						Message msg = Message.obtain();
						msg.what = 204;
						handler.sendMessage(msg);
					}
				}

			};

			m_timer = new Timer();
			m_timer.schedule(ttask, 0, m_interval);

		}

	}

	protected void exitThisActivity() {
		// Both the button and the timeout return RESULT_COMMON_MESSAGE_RETRY.
		setResult(MessageActivity.RESULT_COMMON_MESSAGE_RETRY, null);
		finish();
	}
	
	private void refreshTime() {
		
		DTDateTime dt = new DTDateTime();
		dt = DTUtils.toLocal(dt, m_dstOffset);	
		
		String date = dt.toString("MM/dd/yyyy");
		String time = dt.toString("HH:mm:ss");
		
		TextView datetxt =  (TextView)findViewById(R.id.msg_warn_title);
		TextView timetxt = (TextView) findViewById(R.id.msg_warn_content);
		datetxt.setText(date);
		timetxt.setText(time);

		
	}

	@Override
	protected void onPause() {
		// A cancelled Timer cannot be reused, which is why onResume builds a new one each time.
		if (m_timer != null)
			m_timer.cancel();

		setResult(RESULT_CANCELED, null);
		super.onPause();
	}
}

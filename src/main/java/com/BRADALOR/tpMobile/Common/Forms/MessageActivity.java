/*
 * Shows one message screen built from intent extras: title, body text, font size, a button label
 * resource, an image resource, a clock offset and a timeout in seconds. onCreate fills the layout
 * once. onResume starts a Timer that ticks every 400 ms on its own thread and posts messages to
 * the handler, which on the main thread either closes the screen or redraws the clock. The tick
 * counters are shared between onResume and the timer task, and onPause cancels the timer. Closing
 * by button or timeout sets RESULT_COMMON_MESSAGE_RETRY.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.DateTime.DTUtils;
import com.BRADALOR.tpMobile.R;

import java.util.Timer;
import java.util.TimerTask;

public class MessageActivity extends BaseTPMobileActivity {

	/* Message box simply for message */
	public static final int REQUEST_MESSAGE_BOX = 1001001;
	/* Message box 'error' */
	public static final int REQUEST_MESSAGE_ERROR_BOX = 1001002;
	/* Message box 'error' and 'retry' */
	public static final int REQUEST_MAIN_ERROR_RETRY = 1001003;
	/* Message box for access point */
	public static final int REQUEST_MESSAGE_ACCESSPOINT_BOX = 1001004;
	/* Message box showing the clock */
	public static final int REQUEST_MESSAGE_CLOCK_BOX = 1001005;
	/* Message box 'success' and 'retry' */
	public static final int REQUEST_MAIN_SUCCESS_RETRY = 1001006;
	
	/* Result set when the message box is closed by button or timeout */
	public static final int RESULT_COMMON_MESSAGE_RETRY			= 2001001;
	
	/* Title of message box */
	public static String COMMON_MESSAGE_TITLE = "COMMON_MESSAGE_TITLE";
	/* Content description of message box */
	public static String COMMON_MESSAGE_CONTENT = "COMMON_MESSAGE_CONTENT";
	/* Label for button */
	public static String COMMON_MESSAGE_BUTTON = "COMMON_MESSAGE_BUTTON";
	/* Image for message box */
	public static String COMMON_MESSAGE_IMAGE = "COMMON_MESSAGE_IMAGE";
	/* Show date in corresponding for timezone */
	public static String COMMON_MESSAGE_DATE = "COMMON_MESSAGE_DATE";
	/* Wait time for message box, if 0: forever, display message until user click button OK */
	public static String COMMON_MESSAGE_TIMEOUT = "COMMON_MESSAGE_TIMEOUT";
	/* Font size */
	public static String COMMON_MESSAGE_FONTSIZE = "COMMON_MESSAGE_FONTSIZE";
	/**
	 * Offset handed to DTUtils.toLocal; any nonzero value also turns the screen into a clock,
	 * where refreshTime overwrites the message text.
	 */
	private int m_dstOffset = 0;
	private Timer m_timer = null;
	private int m_timeout;
	private int m_count;
	/**
	 * Tick limit derived from the timeout, e.g. 5 s gives 5000/400 = 12, so the screen exits on
	 * tick 13, about 4.8 s after the first tick.
	 */
	private int m_maxCount;
	public static final int WHAT_EXIT = 203;
	public static final int WHAT_REFRESH = 204;
	/**
	 * Milliseconds between ticks, also the divisor for m_maxCount.
	 */
	private static final int m_interval = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);
		
		// Int extras that are absent read as 0, which every check below treats as "not set".
		Bundle bd = getIntent().getExtras();
		String title = bd.getString(COMMON_MESSAGE_TITLE);
		String message = bd.getString(COMMON_MESSAGE_CONTENT);
		// Holds a string resource id, not text: 0 keeps the layout's label with no click handler,
		// and -1 hides the button.
		int btnName = bd.getInt(COMMON_MESSAGE_BUTTON);
		int img = bd.getInt(COMMON_MESSAGE_IMAGE);
		int dlgDate = bd.getInt(COMMON_MESSAGE_DATE);
		m_timeout = bd.getInt(COMMON_MESSAGE_TIMEOUT);
		int dlgFontSize = bd.getInt(COMMON_MESSAGE_FONTSIZE);
		
		if(title != null){
			TextView title_text_view = (TextView) this.findViewById(R.id.msg_title_txt);
			title_text_view.setText(title);
		}
		
		if(message != null){
			TextView message_text_view = (TextView) this.findViewById(R.id.msg_warn_txt);
			message_text_view.setText(message);
		}
		
		if(dlgFontSize > 0){
			TextView message_text_view = (TextView) this.findViewById(R.id.msg_warn_txt);
			message_text_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, dlgFontSize);
		}
		
		if (btnName != 0 && btnName != -1) {
			Button button = (Button)this.findViewById(R.id.msg_btn);
			button.setText(btnName);
			button.setOnClickListener(new View.OnClickListener() {
	
	    		public void onClick(View view) { 
	    			exitThisActivity();
	    		}
		    });
		}
		// INVISIBLE keeps the button's space in the layout, unlike the GONE used for a missing
		// image.
		if (btnName == -1)
			((Button) findViewById(R.id.msg_btn)).setVisibility(View.INVISIBLE);
		
		if(img != 0){
			ImageView imgView = (ImageView) this.findViewById(R.id.msg_warn_img);
			imgView.setImageResource(img);
			imgView.setVisibility(View.VISIBLE);
		}else {
			ImageView imgView = (ImageView) this.findViewById(R.id.msg_warn_img);
			imgView.setVisibility(View.GONE);
		}
		
		// Drawn once here so the clock shows before the first tick; with no timeout no ticks run,
		// so the time stays frozen.
		if (dlgDate != 0) {
			m_dstOffset = dlgDate;
			refreshTime();
		}
		
		View gradient_overlay = findViewById(R.id.gradient_overlay);
		if (gradient_overlay != null)
			gradient_overlay.getBackground().setDither(true);
	}

	@Override
	protected void onResume() {
    	// A timeout of 0 or below starts no timer, so the screen stays until the button is
    	// pressed; each resume builds a new timer and restarts the count from 0.
    	if (m_timeout > 0) {
			m_count = 0;
			m_maxCount = (m_timeout * 1000)/m_interval;
			TimerTask task = new TimerTask() {
     	    	
     	    	public void run() {
     	    		
     	    		// Runs on the Timer thread, so it only counts and posts messages; all view
     	    		// work happens in the handler.
     	    		m_count += 1;
     	    		if (m_count > m_maxCount) {
     	    			Message msg = Message.obtain();
     	    			msg.what = WHAT_EXIT;
     	    			handler.sendMessage(msg);
     	    		} else if (m_dstOffset != 0) {
     	    			// Sent on every tick only when the clock is shown, so a plain message
     	    			// keeps its own text.
     	    			Message msg = Message.obtain();
 		    			msg.what = WHAT_REFRESH;
 		    			handler.sendMessage(msg);
     	    		}
     	    	}
     	    };   
     	    m_timer = new Timer();
     	    // Zero delay makes the first tick fire at once.
     	    m_timer.schedule(task, 0, m_interval);
    	}

		super.onResume();
	}   
	
	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case WHAT_EXIT:
					exitThisActivity();
					break;
				case WHAT_REFRESH:
					refreshTime();
					break;
			}
		}
    };

    protected void exitThisActivity() {
		this.setResult(RESULT_COMMON_MESSAGE_RETRY, null);
		this.finish();
	}

	/**
	 * Writes date and time on two lines, e.g. "MM/dd/yyyy" then "HH:mm:ss", into the same text
	 * view as the message.
	 */
	private void refreshTime() {
		DTDateTime dt = new DTDateTime();
		dt = DTUtils.toLocal(dt, m_dstOffset);
		String date = dt.toString("MM/dd/yyyy");
		String time = dt.toString("HH:mm:ss");

		TextView msgTxtView = (TextView) findViewById(R.id.msg_warn_txt);
		msgTxtView.setText(date + "\n" + time);
	}
	
	@Override
	protected void onPause() {
		// Stops ticks while paused; onResume starts a fresh timer.
		if (m_timer != null)
			m_timer.cancel();

		this.setResult(Activity.RESULT_CANCELED, null);
		super.onPause();
	}
}

/*
 * Reads either RT info or RT statistics from one address on a background task and lists the
 * resulting lines. Each button click starts a fresh ReadInfoTask whose type is chosen by the
 * button. While it reads, non-empty feedback titles stream in as lines; when it finishes, the
 * returned list replaces them and "Ready" is appended.
 */
package com.BRADALOR.BTStudio.BluetoothTests;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.RT.RTGetDetails;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.ArrayList;
import java.util.List;

public class RTInfoStatsActivity extends CollapsibleListBaseActivity {

	/**
	 * The intent extra key used to supply the RT address.
	 */
	public static final String KEY_RT_ADDRESS = "RT_Address";

	/**
	 * Type selectors for ReadInfoTask, set by the main and secondary buttons respectively.
	 */
	private static final int DETTYPE_INFO = 0;
	private static final int DETTYPE_STATS = 1;

	private String m_bdAddress; // RT BT address

	public RTInfoStatsActivity() {
		super();
		m_bdAddress = "00.00.00.00.00.00";
	}

	@Override
	protected void initialize() {
		super.initialize();

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey(KEY_RT_ADDRESS))
			m_bdAddress = extras.getString(KEY_RT_ADDRESS);

		m_mainButton.setText("Read Info");
		m_scndButton.setText("Read Stats");
		m_titleTextView.setText("RT: " + m_bdAddress);

		m_mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadInfoTask task = new ReadInfoTask(DETTYPE_INFO);
				task.execute(m_bdAddress);
			}
		});

		m_scndButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadInfoTask task = new ReadInfoTask(DETTYPE_STATS);
				task.execute(m_bdAddress);
			}
		});
	}

	private class ReadInfoTask extends AsyncTask<String, String, List<String>> implements iFeedbackSink {
		final int m_type;

		public ReadInfoTask(int type) {
			m_type = type;
		}

		@Override
		protected List<String> doInBackground(String... address) {
			String bdAddress = address[0];
			List<String> ret = new ArrayList<String>();
			// Stats produce a single string from RTGetDetails, while info produces however many
			// lines getDiagStrings returns.
			if (m_type == DETTYPE_STATS) {
				RTGetDetails reader = new RTGetDetails(this);
				ret.add(reader.retrieveRTStats(bdAddress));
			} else {
				RTDetInfo info = RTInterface.readRTInfo(this, bdAddress);
				ret.addAll(info.getDiagStrings());
			}
			return ret;
		}

		@Override
		protected void onPreExecute() {
			removeAllItems();
			addTextLine("Reading...");
			refreshListView();
		}

		@Override
		protected void onProgressUpdate(String... msgs) {
			// Only the first element of each progress call is shown, one line per feedback title.
			addTextLine(msgs[0]);
			refreshListView();
		}

		@Override
		protected void onPostExecute(List<String> msgs) {
			// With an empty result the progress lines stay on screen and "Ready" is appended after
			// them.
			if (msgs.size() > 0)
				removeAllItems();
			for (String msg : msgs) {
				addTextLine(msg);
			}
			addTextLine("Ready");
			refreshListView();
		}

		@Override
		public int onFeedback(int type, String title, boolean okFlag, Object extData) {
			// Titles without content are dropped; type, okFlag and extData are not used, and 0 is
			// always returned.
			if (StrUtils.hasContent(title)) {
				publishProgress(title);
			}
			return 0;
		}
	}
}

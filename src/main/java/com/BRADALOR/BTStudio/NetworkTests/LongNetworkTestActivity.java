/*
 * Runs a long repeated network test. Each loop sends one test event over HTTP to a server from the
 * configured send URL list, counts attempts and successes per server, waits about ten seconds and
 * moves on to the next server in turn. The Start button launches LongNetworkTask with the loop
 * limit picked in the spinner and becomes Stop; pressing it again clears m_canRun, which the
 * worker checks between steps. The task reaches the UI only through publishProgress, using a small
 * command protocol to clear the list and set the title. At the end it writes a per-server summary,
 * passes the SysLog to Goodies, and restores the send URL index that was active before the run.
 */
package com.BRADALOR.BTStudio.NetworkTests;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.BRADALOR.BTStudio.R;
import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.BTStudio.Utils.Goodies;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpNetResults;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Activity that performs what's known as 'soak test' for wireless network testing.
 */

public class LongNetworkTestActivity extends CollapsibleListBaseActivity
{
	private static final String MAIN_HEADER = "Long Network Test";
	
	/**
	 * Both flags are volatile because the UI thread writes them while the worker thread reads
	 * them; m_isRunning marks a task in progress, and m_canRun asks it to keep going.
	 */
	private volatile boolean m_isRunning = false;
	private volatile boolean m_canRun = false;
	/**
	 * Loop limit handed to the next task; set from the spinner position.
	 */
	private int m_numOfLoops = 2000;
	private LongNetworkTask m_longNetworkTask = null;
	private Spinner m_numOfLoopsSpinner = null;
	
	// ----------------------------------------------------------------------------
	
	/**
	 * Initialize this activity when starting.
	 */
	@Override
	protected void initialize()
	{
	    super.initialize();
	    m_mainButton.setText( "Start" );
	    m_scndButton.setVisibility( View.GONE );

	    ArrayList<String> spinnerArray = new ArrayList<String>();
	    // Label arithmetic: 2,000 loops at about 10 s of sleep each is roughly 5.5 hours, before
	    // send time is added.
	    spinnerArray.add( "Max. 2,000 loops (~5 hrs)" );
	    spinnerArray.add( "Max. 10,000 loops" );
	    spinnerArray.add( "Max. 100,000 loops" );
	    m_numOfLoopsSpinner = new Spinner( this );
	    // The spinner needs an id so the list view's RelativeLayout.BELOW rule below can refer to
	    // it.
	    m_numOfLoopsSpinner.setId( 0x1 );
	    
	    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_dropdown_item, spinnerArray );
	    m_numOfLoopsSpinner.setAdapter( spinnerArrayAdapter );
		RelativeLayout.LayoutParams numOfLoopsSpinnerLP = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		numOfLoopsSpinnerLP.addRule( RelativeLayout.BELOW, m_titleTextView.getId() );
		RelativeLayout layoutContainer = (RelativeLayout)findViewById( R.id.layout_containter );
		layoutContainer.addView( m_numOfLoopsSpinner, numOfLoopsSpinnerLP );
		
		// Place the list view below the spinner
		RelativeLayout.LayoutParams listViewLP = ( RelativeLayout.LayoutParams)m_listView.getLayoutParams();
		listViewLP.addRule( RelativeLayout.BELOW, m_numOfLoopsSpinner.getId() );
		m_listView.setLayoutParams( listViewLP );
		
	    m_titleTextView.setText( MAIN_HEADER );
	    
	    m_mainButton.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick( View v )
			{
				// A press while running only requests a stop; the button returns to "Start" in
				// onPostExecute once the worker has left its loop.
				if( m_isRunning == true )
					m_canRun = false;
				else
				{
					m_canRun = true;
					m_mainButton.setText( "Stop" );
					m_longNetworkTask = new LongNetworkTask();
					m_longNetworkTask.execute( m_numOfLoops ); 
				}
			}                
        } );
	    
	    m_numOfLoopsSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener()
	    	{
	    		@Override
	    		public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
	    		{
	    			// Positions follow the order of spinnerArray: 0 gives 2,000, 1 gives 10,000
	    			// and 2 gives 100,000.
	    			switch( position )
	    			{
	    				case 0:
	    					m_numOfLoops = 2000;
	    					break;
	    				case 1:
	    					m_numOfLoops = 10000;
	    					break;
	    				case 2:
	    					m_numOfLoops = 100000;
	    					break;
	    			}
	    		}
	
	    		@Override
	    		public void onNothingSelected( AdapterView<?> parent )
	    		{
	    		}
	    	} );
	    
	    // Matches the spinner's first entry, which is the one shown at start.
	    m_numOfLoops = 2000;
	    m_isRunning = false;
	}

	// ----------------------------------------------------------------------------

	@Override
	protected void onDestroy()
	{
		// Lets a running task leave its loop when the screen is destroyed.
		m_canRun = false;
		super.onDestroy();
	}
	
	
	// ============================================================================
	// Private inner classes
	// ============================================================================

	/**
	 * Task that repeatedly sends test messages, cycling through the servers.
	 */
	private class LongNetworkTask extends AsyncTask<Integer, String, Boolean> implements iFeedbackSink
	{
		private static final String		COMMAND            = "::COMMAND::";
		private static final String		CLEAR_LIST         = "CLEAR_LIST";
		private static final String		UPDATE_HEADER      = "UPDATE_HEADER";
		
		/**
		 * Sleep length per loop: each of these steps is five 200 ms pauses, one second in all.
		 */
		private static final int		DELAY_SECS         = 10;

		private int m_noOfServers, m_currentServer, m_previousServer;
		private int [] m_noOfTests;
		private int [] m_noOfSuccess;

		
		@Override
		protected Boolean doInBackground( Integer... params )
		{
			boolean withinLimits;
			// The log is emptied and capped at 1000 entries; with that cap, the check at the end
			// of the loop stops the test once the log holds more than 950.
			SysLog.clear();
			SysLog.setMaxEntries( 1000 );
			SysLog.add( "S/N", StrUtils.longToPretty( BTConfig.getPhoneID() ) );
			SysLog.add( "Long HTTP Test start" );
			SysLog.add( DTDateTime.now().toUniversalString() );
			// Must run before clearResults, which fills the arrays sized here and sets the send
			// index to server 0.
			initializeServers();
			clearResults();
			int testCount = 0;
			// Stops on a Stop request, on reaching the selected limit, or when the SysLog is almost
			// full.
			while( m_canRun && testCount < params[0] )
			{
				testCount++;
				try
				{
					publishProgress( COMMAND, CLEAR_LIST );
					showStats();
					publishProgress( "Test: #" + testCount + " of " + StrUtils.longToPretty( m_numOfLoops ) );
					publishProgress( "S" + m_currentServer + ": " + HttpSettings.getSendUrl() );
					publishProgress( "SysLog size: " + SysLog.size() );
					// Counted before the send, so a send that throws still counts as an attempt
					// and shows up as an error.
					addAttempt();
					String message =	"EVT|1|12-" + BTConfig.getPhoneID() + "|1|" + DTDateTime.now().toUniversalString() + "|103|20|cmd=TESTDATA;size=200";
					String messageUrl = HttpTPMSend.generateMessageURL( message );
					HttpSend httpSend = new HttpSend( this );
					// The task itself is the feedback sink, so HttpSend's messages reach
					// onFeedback and from there the screen.
					HttpNetResults netResults = httpSend.sendGetRequest( messageUrl, TPMGlobals.getNetworkConditionsProvider() );
					showNetResults( netResults );
					//-- Take a nap
					publishProgress( "Sleeping..." );
					// Counts down from 9 to 0 for the title; a stop request skips the remaining
					// pauses, so the worker reacts within about 200 ms.
					for( int i = DELAY_SECS - 1; i >= 0 && m_canRun == true; i-- )
					{
						// Do it in 200Ms steps, so I can make it much more responsive
						if( m_canRun == true )
							GenUtils.pause( 200 );
						if( m_canRun == true )
							GenUtils.pause( 200 );
						if( m_canRun == true )
							GenUtils.pause( 200 );
						if( m_canRun == true )
							GenUtils.pause( 200 );
						if( m_canRun == true )
							GenUtils.pause( 200 );
						updateHeader( MAIN_HEADER + " (Sleeping " + i + ")" );
					}
					updateHeader( MAIN_HEADER );
					// Runs only when the loop body finishes; after an exception the same server is
					// tried again.
					nextServer();
				}
				catch( Exception e )
				{
					SysLog.add( e, "LongNetworkTask" );
				}
				// End the loop if the SysLog is almost full
				if( SysLog.size() > SysLog.getMaxEntries() - 50 )
					break;
			}
			// Reaching the limit gives true; a stop request or a nearly full SysLog gives false.
			if( testCount >= params[0] )
				withinLimits = true;
			else
				withinLimits = false;
			// Write test summary to the log as well
			Vector<String> testSummary = new Vector<String>( 10 );
			double rate;
			for( int i = 0; i < m_noOfServers; i++ )
			{
				// Success percentage rounded to two decimals; for example, 3 successes in 4 tests
				// gives 75.0.
				rate = NumUtils.roundDouble( ( (double)m_noOfSuccess[i] / (double)m_noOfTests[i] ) * 100.0, 2 );
				testSummary.addElement( "Server: " + i );
				testSummary.addElement( "  URL: " + HttpSettings.getSendUrlAt( i ) );
				testSummary.addElement( "  Tests: " + m_noOfTests[i] );
				testSummary.addElement( "  OK: " + m_noOfSuccess[i] + " (" + rate + "%)" );
				testSummary.addElement( "  Errors: " + ( m_noOfTests[i] - m_noOfSuccess[i] ) );
			}
			Goodies.saveAndSendSysLog( this, testSummary );
			showStats();
			return withinLimits;
		}

		// ----------------------------------------------------------------------------
		
		@Override
		protected void onPreExecute()
		{
			m_isRunning = true;
			// Saved here because clearResults and nextServer change the global send index;
			// onPostExecute puts it back.
			m_previousServer = HttpSettings.getSendUrlIndex();
			// Hidden so the limit can't be changed while a run is using it.
			m_numOfLoopsSpinner.setVisibility( View.GONE );
			removeAllItems();
			refreshListView();
		}

		// ----------------------------------------------------------------------------
		
		@Override
		protected void onProgressUpdate( String... msg )
		{
			// Messages whose first part is COMMAND are control requests; anything else is shown as
			// text, one line for each non-empty part.
			if( msg.length < 1 || !msg[0].equals( COMMAND ) )
			{
				for( int i = 0; i < msg.length; i++ )
				{
					if( !StrUtils.isEmpty( msg[i] ) )
						addTextLine( msg[i] );
				}
				refreshListView();
			}
			else // Command
			{
				if( msg.length >= 2 )
				{
					if( msg[1].equals( CLEAR_LIST ) )
					{
						removeAllItems();
						refreshListView();
					}
					else if( msg[1].equals( UPDATE_HEADER ) )
					{
						// UPDATE_HEADER carries the new title as its third part; it is applied
						// here because Android views may only be changed on the UI thread, where
						// this callback runs.
						if( msg.length >= 3 )
							m_titleTextView.setText( msg[2] );
					}
				}
			}
		}
		
		// ----------------------------------------------------------------------------
		
		@Override
		protected void onPostExecute( Boolean result )
		{
			m_isRunning = false;
			// Restores the send URL the app was using before the test.
			HttpSettings.setSendUrlIndex( m_previousServer );
			m_mainButton.setText( "Start" );
			m_numOfLoopsSpinner.setVisibility( View.VISIBLE );
		}

		// ----------------------------------------------------------------------------
		
		private void initializeServers()
		{
			m_noOfServers = HttpSettings.getSendUrlCount();
			m_noOfTests = new int[m_noOfServers];
			m_noOfSuccess = new int[m_noOfServers];
		}
		
		// ----------------------------------------------------------------------------
		
		private void nextServer()
		{
			// Round robin: with 3 servers the index goes 0, 1, 2, 0.
			m_currentServer++;
			if( m_currentServer >= m_noOfServers )
				m_currentServer = 0;
			HttpSettings.setSendUrlIndex( m_currentServer );
		}
		
		// ----------------------------------------------------------------------------
		
		private void clearResults()
		{
			m_currentServer = 0;
			for( int i = 0; i < m_noOfServers; i++ )
			{
				m_noOfTests[i] = 0;
				m_noOfSuccess[i] = 0;
			}
			HttpSettings.setSendUrlIndex( m_currentServer );
		}
		
		// ----------------------------------------------------------------------------
		
		private void addAttempt()
		{
			m_noOfTests[m_currentServer]++;
		}
		
		// ----------------------------------------------------------------------------
		
		private void addSuccess()
		{
			m_noOfSuccess[m_currentServer]++;
		}
		
		// ============================================================================
		// iFeedbackSink interface members
		// ============================================================================
		
		@Override
		public int onFeedback( int event_type, String event_msg, boolean success, Object extra )
		{
			// Event type 6 carries commands such as "CLEAR"
			if( event_type == 6 )
			{
				// Only "CLEAR" is acted on; other type-6 messages are dropped.
				if( event_msg.equalsIgnoreCase( "CLEAR" ) )
					publishProgress( COMMAND, CLEAR_LIST );
			}
			else if( StrUtils.hasContent( event_msg ) )
				publishProgress( event_msg );
			return 0;
		}		
		
		// ---------------------------------------------------------------------------- 
		
		private void updateHeader( String header )
		{
			if( !StrUtils.isEmpty( header ) )
				publishProgress( COMMAND, UPDATE_HEADER, header );
		}
		
		// ----------------------------------------------------------------------------
		
		private void showStats()
		{
			// One line per server; errors are attempts minus successes, so Tot=5 and OK=4 give
			// Err=1.
			for( int i = 0; i < m_noOfServers; i++ )
				publishProgress( "S" + i + ": Tot=" + m_noOfTests[i] + ", OK=" + m_noOfSuccess[i] + ", Err=" + ( m_noOfTests[i] - m_noOfSuccess[i] ) );
		}
		
		// ----------------------------------------------------------------------------
		
		private void logMessage( String message )
		{
			SysLog.add( message );
		}
		
		// ----------------------------------------------------------------------------
		
		private void showNetResults( HttpNetResults netResults )
		{
			// Error code 0 counts as a success; any other code writes its details to the SysLog
			// instead of the screen.
			if( netResults.getErrorCode() == 0 )
				addSuccess();
			else
			{
				logMessage( "Error: " + netResults.getErrorCode() );
				if( netResults.getErrorMessage().length() > 0 )
					logMessage( netResults.getErrorMessage() );
				logMessage( "Connected: " + StrUtils.bToYesNo( netResults.isConnected() ) );
				logMessage( "HTTP status: " + netResults.getHttpStatus() );
				logMessage( "Read: " + netResults.getContent().length() + " B" );
			}
		}

	} // LongNetworkTask

}// LongNetworkTestActivity

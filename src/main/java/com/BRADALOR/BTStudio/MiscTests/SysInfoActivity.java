/*
 * Lists the device's android.os.Build properties, using a background AsyncTask that runs once on
 * start and again on each Refresh press. Before it runs, the task clears the list and shows a
 * waiting line. While reading the values it reports one progress line. When it completes, it
 * replaces the list with one line per property.
 */
package com.BRADALOR.BTStudio.MiscTests;

import android.os.AsyncTask;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Lib.StrUtils;

import java.util.ArrayList;
import java.util.List;

public class SysInfoActivity extends CollapsibleListBaseActivity
{	
	
	// ----------------------------------------------------------------------------
	
	@Override
	protected void initialize()
	{
	    super.initialize();
	    m_mainButton.setText( "Refresh" );
	    // Only the Refresh button is used; the second button is removed from the layout.
	    m_scndButton.setVisibility( View.GONE );
	    m_titleTextView.setText( "System Information" );
	    SysInfoTask sysInfoTask = new SysInfoTask();
	    // The true argument is never read by doInBackground.
	    sysInfoTask.execute( true ); 
	    m_mainButton.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick( View v )
			{
				SysInfoTask sysInfoTask = new SysInfoTask();
			    sysInfoTask.execute( true );
			}                
        } );
	}
		
	// ----------------------------------------------------------------------------
	

	private class SysInfoTask extends AsyncTask<Boolean, String, List<String> > 
	{
	
		@Override
		protected List<String> doInBackground( Boolean... params )
		{
			List<String> ret = new ArrayList<String>();
			publishProgress( "Obtaining version info..." );
			ret.add( "OS Version: " + android.os.Build.VERSION.RELEASE );
			ret.add( "Model: " + android.os.Build.MODEL );
			ret.add( "Manufacturer: " + android.os.Build.MANUFACTURER );
			ret.add( "Brand: " + android.os.Build.BRAND );
			ret.add( "Device: " + android.os.Build.DEVICE );
			ret.add( "Product: " + android.os.Build.PRODUCT );
			ret.add( "Build ID: " + android.os.Build.ID );
			ret.add( "Board: " + android.os.Build.BOARD );
			ret.add( "CPU ABI: " + android.os.Build.CPU_ABI );
			ret.add( "Display: " + android.os.Build.DISPLAY );
			ret.add( "Fingerprint: " + android.os.Build.FINGERPRINT );
			ret.add( "Host: " + android.os.Build.HOST );
			ret.add( "Tags: " + android.os.Build.TAGS );
			ret.add( "Type: " + android.os.Build.TYPE );
			ret.add( "User: " + android.os.Build.USER );
			// Build.TIME is milliseconds since the epoch; wrapping it in java.sql.Date lets
			// toGMTString print it as a GMT date.
			ret.add( "Date: " + new java.sql.Date( android.os.Build.TIME ).toGMTString() );
			ret.add( "V.SDK level: " + android.os.Build.VERSION.SDK_INT );
			ret.add( "V.Incremental: " + android.os.Build.VERSION.INCREMENTAL );
			ret.add( "V.Codename: " + android.os.Build.VERSION.CODENAME );
			return ret;
		}
	
		@Override
		protected void onPreExecute() 
		{
			removeAllItems();
			// Indicate collection started
			showMessage( "Collecting information..." );
			// The inner showMessage only appends, so the list is redrawn here.
			refreshListView();
		}
		
		@Override
		protected void onProgressUpdate( String... msg )
		{
			addTextLine( msg[0] );
			refreshListView();
		}
		
		@Override
		protected void onPostExecute( List<String> result )
		{
			// Drops the waiting and progress lines before the results go in; the single refresh at
			// the end redraws them all at once.
			removeAllItems();
			for( String line : result )
				showMessage( line );
			refreshListView();
		}
		
		private void showMessage( String message )
		{
			if( !StrUtils.isEmpty( message ) )
				appendItem( 0, message );
		}
	}
	
}

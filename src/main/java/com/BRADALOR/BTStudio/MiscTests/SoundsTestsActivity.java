/*
 * Test screen that plays sounds picked from a list. The [Play] entry sounds the platform
 * ToneGenerator tone whose type number is held in tone_id, and nine "App" entries play application
 * sounds through AppSounds. The Previous and Next buttons step tone_id down or up and rebuild the
 * list, so its status line shows the new number. Each list selection reaches ClickSink, which maps
 * the item id to an action; ids from 100 upward become application sound numbers by subtracting
 * the base.
 */
package com.BRADALOR.BTStudio.MiscTests;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.BTStudio.Utils.MenuListItem;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;

public class SoundsTestsActivity extends CollapsibleListBaseActivity
{
	private static final int		IT_CMD_PLAY            = 1;
	
	/**
	 * ToneGenerator tone type played by [Play]; it starts at 1 and changes only through the two
	 * buttons, one step per click.
	 */
	private int						tone_id                = 1;
	/**
	 * Built with the activity at volume 100, the top of ToneGenerator's 0 to 100 range, on the
	 * music stream, and reused for every [Play].
	 */
	private ToneGenerator			m_toneGen              = new ToneGenerator( AudioManager.STREAM_MUSIC, 100 );
	ClickSink 						m_clickSink            = new ClickSink();
	
	/**
	 * Each application sound item id is this base plus the sound number, so subtracting the base
	 * in ClickSink gives back the number, 0 to 8.
	 */
	private static final int		IT_SND_BASE            = 100;
	private static final int		SND_VIOLATION          = IT_SND_BASE;
	private static final int		SND_DUTY_STATUS        = IT_SND_BASE + 1;
	private static final int		SND_NEW_SMS            = IT_SND_BASE + 2;
	private static final int		SND_NEW_TRIP           = IT_SND_BASE + 3;
	private static final int		SND_MANUAL_MODE_ON     = IT_SND_BASE + 4;
	private static final int		SND_MANUAL_MODE_OFF    = IT_SND_BASE + 5;
	private static final int		SND_WARNING            = IT_SND_BASE + 6;
	private static final int		SND_DRIVE_NO_LOGIN     = IT_SND_BASE + 7;
	private static final int		SND_DRIVE_NO_INSP      = IT_SND_BASE + 8;
	

	
	
	// ----------------------------------------------------------------------------
	
	/**
	 * Initialize this activity when starting.
	 */
	@Override
	protected void initialize()
	{
	    super.initialize();
	    m_titleTextView.setText( "Sounds" );
	    m_mainButton.setText( "Previous" );
	    m_scndButton.setText( "Next" );
	    // List item selections are handed to ClickSink's onFeedback.
	    m_onItemSelected = m_clickSink;
	    showMenu();
	    m_mainButton.setOnClickListener( new View.OnClickListener()
                {
					@Override
					public void onClick( View v )
					{
						// Rebuilding the whole list is how the "Current tone" line picks up the
						// new value.
						tone_id--;
						showMenu();
					}
                } );
	    m_scndButton.setOnClickListener( new View.OnClickListener()
                {
					@Override
					public void onClick( View v )
					{
						tone_id++;
						showMenu();
					}
                } );
	}
	
	// ----------------------------------------------------------------------------
	
	/**
	 * Click sink class.
	 */
	private class ClickSink implements iFeedbackSink
	{
		@Override
		public int onFeedback( int event_type, String event_msg, boolean success, Object extra )
		{
			// Stays 0 for a handled selection; any other event type, or a selection with no item
			// attached, returns 1.
			int ret_val = 0;
			// Event type 6 is a list item selection
			if( event_type == 6 && extra != null )
			{
				MenuListItem listItem = (MenuListItem)extra;
				int action = listItem.getId();
				switch( action )
				{
					case IT_CMD_PLAY:
						playSelectedTone();
						break;
					case SND_VIOLATION:
						// Example: SND_VIOLATION is 100, so sound number 0 is played with the text
						// "Testing Violation".
						playApplicationTone( action - IT_SND_BASE, "Violation" );
						break;
					case SND_DUTY_STATUS:
						playApplicationTone( action - IT_SND_BASE, "Duty Status change" );
						break;
					case SND_NEW_SMS:
						playApplicationTone( action - IT_SND_BASE, "New SMS" );
						break;
					case SND_NEW_TRIP:
						playApplicationTone( action - IT_SND_BASE, "New Trip" );
						break;
					case SND_MANUAL_MODE_ON:
						playApplicationTone( action - IT_SND_BASE, "Manual Mode ON" );
						break;
					case SND_MANUAL_MODE_OFF:
						playApplicationTone( action - IT_SND_BASE, "Manual Mode OFF" );
						break;
					case SND_WARNING:
						playApplicationTone( action - IT_SND_BASE, "Warning" );
						break;
					case SND_DRIVE_NO_LOGIN:
						playApplicationTone( action - IT_SND_BASE, "Drive no login" );
						break;
					case SND_DRIVE_NO_INSP:
						playApplicationTone( action - IT_SND_BASE, "Drive no insp." );
						break;
				}
			}
			else
				ret_val = 1;
			return ret_val;
		}
	}
	
	// ----------------------------------------------------------------------------
	
	private void playSelectedTone()
	{
		// startTone takes the tone type and a duration in milliseconds, so each press sounds for
		// one second.
		m_toneGen.startTone( tone_id, 1000 );
	}

	private void playApplicationTone( int id, String client )
	{
		AppSounds.playRegardless( id, "Testing " + client );
	}
	
	// ----------------------------------------------------------------------------
	
	private void showMenu()
	{
		// [Play] is appended first and the status line right after it, so the tone number always
		// sits just under [Play].
		removeAllItems();
		appendItem( IT_CMD_PLAY, "[Play]" );
		showMessage( "Current tone: " + tone_id );
		appendItem( SND_VIOLATION, "App Violation" );
		appendItem( SND_DUTY_STATUS, "App Duty Status change" );
		appendItem( SND_NEW_SMS, "App New SMS" );
		appendItem( SND_NEW_TRIP, "App New Trip" );
		appendItem( SND_MANUAL_MODE_ON, "App Manual Mode ON" );
		appendItem( SND_MANUAL_MODE_OFF, "App Manual Mode OFF" );
		appendItem( SND_WARNING, "App Warning" );
		appendItem( SND_DRIVE_NO_LOGIN, "App Drive no login" );
		appendItem( SND_DRIVE_NO_INSP, "App Drive no insp." );
	}
	
	
	private void showMessage( String message )
	{
		if( !StrUtils.isEmpty( message ) )
		{
			// Id 0 matches no case in ClickSink, so clicking this line does nothing.
			appendItem( 0, message );
			refreshListView();
		}
	}	
}

/*
 * Asks the driver to confirm logout. Yes records a vehicle event and a logout event, starts a
 * background send of pending events, clears the driver session and sends a LOGOUT ping, then
 * finishes with a custom result code. No only finishes with its own code.
 */
package com.BRADALOR.tpMobile.Keypad;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.Http.EventsSend;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.R;

public class DriverLogoutActivity extends BaseTPMobileActivity {
	
	/**
	 * Custom result codes let the caller tell the two buttons apart; leaving with Back sets
	 * neither, so the caller gets RESULT_CANCELED.
	 */
	public final static int RESULT_DRIVERLINK_LOGOUT_YES = 2006002;
	public final static int RESULT_DRIVERLINK_LOGOUT_NO = 2006003;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.driver_logout);

		Button yesBtn = (Button) findViewById(R.id.btn_yes);
		Button noBtn = (Button) findViewById(R.id.btn_no);
		
		View v = this.findViewById(R.id.gradient_overlay);
		if ( v != null )
			v.getBackground().setDither(true);
		
		yesBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	postProcessLogoutScr();
            }
        });
		
		noBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	noToLogout();
            }
        });
		
	}
	

	private void noToLogout() {
		setResult(RESULT_DRIVERLINK_LOGOUT_NO);
		finish();
	}

	
	private void postProcessLogoutScr() {
		
		// Both events are written to the events log before the background send of pending events
		// starts.
		EventUtils.createVehicleEvent(TPMGlobals.getEventsLog(), new DTDateTime(), 
				2, TPMGlobals.getLinkedRT().getRTAddress());		
		EventUtils.createLogoutEvent(TPMGlobals.getEventsLog(), TPMGlobals.getDriverID());
		
		EventsSend.backgroundSendPendingEvents(0);
		
		// The session is marked logged out before its state is removed.
		DriverSessionState.getInstance().setLoggedIn(false);
		DriverSessionState.remove();

		HttpTPMSend.backgroundCustomPING("LOGOUT", "", TPMGlobals.getEventsLog(), 0);
            	        
        setResult(RESULT_DRIVERLINK_LOGOUT_YES);
        finish();
		
	}
	

}

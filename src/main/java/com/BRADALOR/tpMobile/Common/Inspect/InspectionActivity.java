/*
 * Runs one vehicle inspection as a chain of screens and background workers, then hands the outcome
 * back to the caller as an Inspector stored in the result intent. A menu built from the
 * vehicle-mode bit mask and the current inspection state lets the driver pick a pre- or post-trip
 * tractor or trailer. Depending on the pick, the flow waits for Bluetooth, scans for or reconnects
 * to a tractor, or opens a trailer picker. goState then steps through the previous inspection,
 * defect entry, certification and optional notes, with onActivityResult and onFeedback passing
 * each sub-screen's or worker's result into the next state. Fields such as
 * m_truckToCheck_Name/Addr, m_selectedInspectItem and m_defects carry data between these steps,
 * and close() copies them all into the result.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.Fleet;
import com.BRADALOR.Common.Inspect.InspectionItem;
import com.BRADALOR.Common.Inspect.InspectionPreviousViewer;
import com.BRADALOR.Common.Inspect.Inspector;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Inspect.Vehicles;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.MobileEventType;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.ModHOS;
import com.BRADALOR.Common.RT.ReadAVLBurstWorker;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.HOS.DriverSessionState;
import com.BRADALOR.Lib.BT.BTUtils;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;
import com.BRADALOR.Lib.iWaitScreen;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.Forms.ScanPickTractorActivity;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.Common.TextInputConfig;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.Worker.WaitForBluetoothWorker;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

//-----------------------------
//-----------------------------
//-----------------------------
public class InspectionActivity extends BaseTPMobileActivity implements
												AdapterView.OnItemClickListener,iFeedbackSink,iWaitScreen {
	
	private static final String TAG = "InspectionActivity";
	// ------------------------------------
	public static final String KEY_INSPECTOR = "com.BRADALOR.tpMobile.Common.Inspect.inspector";
	/**
	 * Intent extra holding a bit mask of VEHMODE_* flags that controls which menu sections
	 * showInspectMenu builds.
	 */
	public static final String KEY_VEHICLE_MODE = "com.BRADALOR.tpMobile.Common.Inspect.vehicleMode";
	// selection list
	private static final int OPT_INSPECT = 1;
	/**
	 * Rows with this id are ignored by onItemClick; it is used both for "-" dividers and for the
	 * disabled information row under a blocked post-trip tractor.
	 */
	private static final int OPT_SEPARATOR = 2;
	// -----------------------------------
	public static final int VEHMODE_TRACTOR = 0x0001;
	public static final int VEHMODE_TRAILER = 0x0002;
	/**
	 * Equals 0x0003, so both the tractor and trailer sections of the menu are offered.
	 */
	public static final int VEHMODE_BOTH = (VEHMODE_TRACTOR|VEHMODE_TRAILER);
	// ------------------------------------
	// result
    private boolean m_accepted = false;
	/**
	 * The result fields from here down to m_tractorPreInspFailed are copied into the Inspector by
	 * close().
	 */
	private InspectionItem m_selectedInspectItem;
    private String m_selectedVehicleName;
    private String m_selectedVehicleAddr;
	private Defects m_defects;
	/**
	 * Set to true only when the driver cancels the retry or manual-mode dialog after a failed
	 * tractor connection.
	 */
	private boolean m_tractorPreInspFailed;
	// internal
	private int			m_vehMode = VEHMODE_BOTH;
	private boolean 	m_isSwitchingTractorRequested = false;
	private boolean 	m_isSwitchingTractorActive = false;
	/**
	 * Kept so that postProcessPreviousInspectionRequest can read the viewer's outstanding defects
	 * and availability after REQUEST_PREV_INSPECTION returns.
	 */
	private InspectionPreviousViewer	m_scrPrevInspection = null;
	/**
	 * Defects from an earlier inspection, taken from the viewer or the events log, and passed to
	 * the defects screen as previousDefects; null when there are none.
	 */
	private Defects							m_outstandingDefects;
	private Trailer 						m_selectedTrailer;
    private boolean m_manualMode;
    private DTDateTime m_inspectionStart;
    private String m_inspectionNotes;
    /**
     * 0 when no previous inspection was requested, 1 when the viewer had one available, and 2 when
     * it did not; see postProcessPreviousInspectionRequest.
     */
    private int m_lastInspAck;
	private EventsLog m_mevLog;
	private String m_driverId;
	private String m_driverName;
	
	// request codes
	private static final int REQUEST_WAIT_SCREEN = 0;
	private static final int REQUEST_ERROR = 1;
	private static final int REQUEST_SCAN_TRACTOR = 2;
	private static final int REQUEST_PREV_INSPECTION = 3;
	private static final int REQUEST_TRACTOR_DEFECTS = 4;
	private static final int REQUEST_TRAILER_DEFECTS = 5;
	private static final int REQUEST_CONFIRM_INSPECTION = 6;
	private static final int REQUEST_INSP_NOTES = 7;
	private static final int REQUEST_TRAILER_SELECTED = 8;

	// Wait messages 
	private static final String COM_BTWAIT_DISCOVER = "BTWait_discover";
	private static final String COM_BTWAIT_CONNECT = "BTWait_connect";
	private static final String COM_BTWAIT_RECONNECT = "BTWait_reconnect_last";
	
	// internal screens
	private static final int STATE_UNKNOWN = 0;
	private static final int STATE_MAIN_MENU = 1;
	private static final int STATE_SELECT_TRACTOR = 2;
	private static final int STATE_SELECT_TRAILER = 3;
	private static final int STATE_SHOW_PREV_INSPECTION = 4;
	private static final int STATE_ASK_DEFECTS = 5;
	private static final int STATE_ASK_CONFIRM = 6;
	private static final int STATE_ASK_INSP_NOTES = 7;
	
	private OptionListAdapter	m_OptionListAdapter;
    private List<OptionListItem> 		m_optList;
	
    // wait screen
    private ImageView m_waitImg;
    private TextView m_waitTitle;
    private TextView m_waitMsg;
    private AnimationDrawable m_waitAnim;
    /**
     * The tractor being tried; copied into the selected vehicle name and address only after a
     * successful burst or after the driver accepts manual mode.
     */
    private String m_truckToCheck_Name = "";
	private String m_truckToCheck_Addr = "";
	
    //-----------------------------
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.common_list_layout);
        View o = findViewById(R.id.gradient_overlay);       
		if(o!=null){
			o.getBackground().setDither(true);
		}
        
        // Must run before goState, because showInspectMenu fills the m_optList created in
        // initialize.
        initialize();
        goState(STATE_MAIN_MENU);
        // showInspectMenu changes the list without notifying the adapter, so the refresh happens
        // here.
        m_OptionListAdapter.notifyDataSetChanged();
    }
    
      //-----------------
      // Dialogs
      //-----------------
      private static final int DIALOG_RETRY_CONFIRM = 0;
      private static final int DIALOG_MANUAL_MODE_CONFIRM = 1;
      private static final int DIALOG_INSPECTION_NOTE = 2;
      
      /**
       * Builds all three dialogs on the same title/content layout with the layout's own title
       * hidden; they are not cancelable, so the driver must press a button. An unknown id yields a
       * dialog with no title or buttons.
       */
      protected Dialog onCreateDialog(int id) {
          LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
   		View layout = inflater.inflate(R.layout.common_title_content_layout,null);
  		TextView txtTitle = (TextView)layout.findViewById(R.id.common_title_text);
  		TextView txtContent = (TextView)layout.findViewById(R.id.common_content_text);
  		txtTitle.setVisibility(View.GONE);
  		AlertDialog.Builder builder;
  		// --------------
  		builder = new AlertDialog.Builder(this);
          builder.setCancelable(false);
          builder.setView(layout);
          if (id == DIALOG_RETRY_CONFIRM){
  			builder.setTitle(R.string.inspection_hos_retry_confirm_title);
  			txtContent.setText(R.string.inspection_hos_retry_confirm_msg);
  			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
  			               public void onClick(DialogInterface dialog, int id) {
  						// Retries with the stored address; the outcome comes back through
  						// onFeedback as "burstwrkr_AVL_burst".
  						tryConnect(m_truckToCheck_Addr , getString(R.string.inspection_hos_try_connect_connecting_msg));
  					}
  			           })
  			           .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
  			               public void onClick(DialogInterface dialog, int id) {
  						// If configuration lets the driver choose manual mode, cancel leads to
  						// that offer; otherwise the tractor pre-inspection is marked failed and
  						// the activity closes.
  						if (Config.getInstance().HOS.isManualModeDriverSelectable()){
  							showDialog(DIALOG_MANUAL_MODE_CONFIRM);	// next manual mode option
  						}else{
  							// inspection failed
  							m_tractorPreInspFailed = true;
  							close();
  						}
  			                dialog.cancel();
  			           }
  			           });
  		}else if (id == DIALOG_MANUAL_MODE_CONFIRM){
  			builder.setTitle(R.string.inspection_hos_manual_mode_confirm_title);
  			txtContent.setText(R.string.inspection_hos_manual_mode_confirm_msg);
  			builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
  			               public void onClick(DialogInterface dialog, int which) {
  			            	// Manual mode accepts the unconnected tractor as the selected vehicle
  			            	// and continues to the previous-inspection step.
  			            	setManualMode(true);
  					setSelectedVehicleName(m_truckToCheck_Name);
					setSelectedVehicleAddr(m_truckToCheck_Addr);
					goState(STATE_SHOW_PREV_INSPECTION);
  			           }
  			       })
  			       .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
  			               public void onClick(DialogInterface dialog, int which) {
  			    	       		// inspection failed
  			    	        	m_tractorPreInspFailed = true;
  			                   close();
  			               }
  			           });
  		}else if (id == DIALOG_INSPECTION_NOTE){
  			// The title names the vehicle: the tractor label, or the label for the selected
  			// trailer's type (type 0 when no trailer is set).
  			builder.setTitle(getString(R.string.inspection_hos_inspection_note_title,
  					(isTractor() ? getString(R.string.inspection_upper_case_tractor) : TrailerTypes.getTypeLabel(getTrailerType()))));
  			txtContent.setText(R.string.inspection_hos_inspection_note_msg);
  			builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
  			               public void onClick(DialogInterface dialog, int which) {
  					// show comment screen
  					TextInputConfig tic = new TextInputConfig();
  					tic.setSelectCaption(getString(R.string.btn_ok));
  					tic.setCancelCaption(getString(R.string.btn_skip));
  					tic.setTitle(getString(R.string.inspection_hos_inspection_comment_title));
  					tic.setPrompt(getString(R.string.inspection_hos_inspection_comment_prompt));
  					tic.setAllowCharacters(true);
  					tic.setDefault("");
  					tic.setMaxLength(250);
  					// The text screen returns under REQUEST_INSP_NOTES, where the activity closes
  					// whether a note was saved or skipped.
  					buildTextInputScreen(tic,REQUEST_INSP_NOTES);
			       }
			   })
			   .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			    	   	// This dialog appears only after confirmation, so m_accepted is already
			    	   	// true and close() returns RESULT_OK.
			    	   	close();
			        }
			    });
  		}
  		// create the ui for the dialog
  		return builder.create();
      }
	  
    //-------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the error message is dismissed, the inspection ends whatever the result code is.
		if (requestCode == REQUEST_ERROR){
			close();
		}else if(requestCode == REQUEST_SCAN_TRACTOR){ // tractor selection screen
			// The scan screen reports a pick with RESULT_FIRST_USER, not RESULT_OK; the picked
			// address then goes through a Bluetooth wait before the connect attempt.
			if (resultCode == RESULT_FIRST_USER) {
				m_truckToCheck_Addr = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.btaddress");
				waitForBluetooth(COM_BTWAIT_CONNECT);
			}else{
				close();
			}
		}else if(requestCode == REQUEST_PREV_INSPECTION){ // previous inspection screen
			if (resultCode == RESULT_OK) { //  success
				postProcessPreviousInspectionRequest();
			}else{ // back or cancel button was pressed
				close();
			}
		}else if(requestCode == REQUEST_TRACTOR_DEFECTS){ // inspection - tractor defects
			if (resultCode == RESULT_OK) { // success
				// The defects screen returns the edited set, which replaces m_defects; the tractor
				// and trailer paths both continue to confirmation.
				m_defects = data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Inspect.defects");
				goState(STATE_ASK_CONFIRM);
			}else{ // back or cancel button was pressed
				close();
			}
		}else if(requestCode == REQUEST_TRAILER_DEFECTS){ // trailer defects
			if (resultCode == RESULT_OK) { // success
				m_defects = data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Inspect.defects");
				goState(STATE_ASK_CONFIRM);
			}else{ // back or cancel button was pressed
				close();
			}
		}else if (requestCode == REQUEST_CONFIRM_INSPECTION){ // confirmation screen
			if (resultCode == RESULT_OK) { // accepted
				postProcessInspectionConfirm();
			}else{ // refused
				close();
			}
		}else if(requestCode == REQUEST_INSP_NOTES){ // inspection notes screen
			if (resultCode == RESULT_OK) { // success
				String comment = data.getStringExtra("com.BRADALOR.tpMobile.Common.Forms.textInput");
				// Only an OK result stores the comment; skipping keeps the "" set in initialize.
				setInspectionNotes(comment);
			}
			close();
		}else if(requestCode == REQUEST_TRAILER_SELECTED) {
			if (resultCode == RESULT_OK) { // success
				Trailer selected_trailer;
				selected_trailer = data.getParcelableExtra("com.BRADALOR.tpMobile.Common.Inspect.selectedTrailer");
				// A null trailer in an OK result leaves the activity where it is, because
				// postProcessTrailerSelected then does nothing.
				postProcessTrailerSelected(selected_trailer);
			} else {
				// finish and return to main screen
				close();
			}
		}
	}
	
	//-------------------------------------
	public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
		// Rejects positions past the list and rows with the separator id, so only OPT_INSPECT rows
		// reach postProcessMenuSelection.
		if (position < m_optList.size() && m_optList.get(position).getItemId() != OPT_SEPARATOR){
			postProcessMenuSelection(m_optList.get(position));
		}		
	}	
	
    //---------------------------
	public int onFeedback(int type, String cmd, boolean success, Object tag) {
		// Feedback of any other type is ignored; the return value is 0 on every path.
		if (type == 6){
			// The result of the ReadAVLBurstWorker started by tryConnect.
			if (cmd.equals("burstwrkr_AVL_burst")) {
				postProcessBurstFeedback(type,success,tag,cmd);
			}else if (cmd.equals(COM_BTWAIT_DISCOVER)){
				// Scanning for a tractor starts only when Bluetooth is idle after the wait;
				// otherwise a warning is shown, and its REQUEST_ERROR result closes the activity.
				if (TPMGlobals.isBTIdle()){
		        	Intent intent = new Intent(this, ScanPickTractorActivity.class);
		        	// add mode
		        	intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.mode", 0);
		            startActivityForResult(intent,REQUEST_SCAN_TRACTOR);
			    }else{
			    	showMessageAndExit(
			    			getString(R.string.common_warning_title),
			    			getString(R.string.inspection_hos_btwait_busy_msg)
			    	);
			    }
			}else if (cmd.equals(COM_BTWAIT_CONNECT)){
				// The display name comes from the fleet record when one matches the address, else
				// the fixed text "Tractor".
				Tractor tractor = Fleet.getInstance().getVehicle(m_truckToCheck_Addr);
				// set truck's name
				if (tractor!=null){
					m_truckToCheck_Name = tractor.getNameWithPlate();
				}else{
					m_truckToCheck_Name = "Tractor";
				}
				// connect
				tryConnect(m_truckToCheck_Addr,getString(R.string.inspection_hos_try_connect_connecting_msg));
			}else if (cmd.equals(COM_BTWAIT_RECONNECT)){
				// Reconnects to the tractor from the chosen menu row, whose name and address were
				// filled from the linked RT in showInspectMenu.
				m_truckToCheck_Name = m_selectedInspectItem.getName();
				m_truckToCheck_Addr = m_selectedInspectItem.getBdAddr();
				// connect
				tryConnect(m_truckToCheck_Addr,getString(R.string.inspection_hos_btwait_reconnection_msg));
			}
		}
		return 0;
	}

	//--------------------------------------------
	// wait screen
	//--------------------------------------------
	public void showWaitScreen(String title, String prompt, int requestCode) {
		// Forwards to the base-class overload, passing null as its first argument.
		showWaitScreen(null, title, prompt,requestCode);	
	}
	public void showMsgListScreen(
			OptionListConfig optionListConfig,
			int requestCode) {
		showListScreen(optionListConfig, requestCode);
	}

	//-------------------------------------
	// Helper
	//-------------------------------------
	public boolean isPreInspection(){
		// Before a menu pick both checks default to true, that is, a tractor pre-inspection.
		return (m_selectedInspectItem!=null ? m_selectedInspectItem.isPreInspection() : true);
	}
	public boolean isTractor(){
		return (m_selectedInspectItem!=null ? m_selectedInspectItem.isTractor() : true);
	}
	public Trailer getTrailer(){
		return m_selectedTrailer;
	}
	private void setTrailer(Trailer trailer) {
		this.m_selectedTrailer = trailer;
	}
	public boolean isAccepted() {
		return m_accepted;
	}
	/**
	 * Accepting clears the vehicle's previous-inspection-viewed mark, keyed by Bluetooth address
	 * for a tractor and by name for a trailer; these are the same keys showPreviousInspection
	 * checks, so the next pre-inspection of that vehicle shows the previous inspection again.
	 */
	private void setAccepted(boolean b) {
		
		String inspectedVehicle;
		
		if (b){
			if (isTractor()) {
	            inspectedVehicle = getSelectedVehicleAddr();
	        }else{
	            inspectedVehicle = getSelectedVehicleName();
	        }
			
			Vehicles.getInstance().removePrevInspectionViewed(inspectedVehicle);
		}
		
		m_accepted = b;
	}
    public String getSelectedVehicleName() {
		return m_selectedVehicleName;
	}
	private void setSelectedVehicleName(String selectedVehicleName) {
		this.m_selectedVehicleName = selectedVehicleName;
	}
	public String getSelectedVehicleAddr() {
		return m_selectedVehicleAddr;
	}
	private void setSelectedVehicleAddr(String selectedVehicleBTAddr) {
		this.m_selectedVehicleAddr = selectedVehicleBTAddr;
	}
	public Defects getDefects() {
		return m_defects;
	}
	public boolean getTractorPreInspectionFailed(){
		return m_tractorPreInspFailed;
	}
	public boolean isManualMode() {
		return m_manualMode;
	}
	private void setManualMode(boolean value) {
		this.m_manualMode = value;
	}
	private void setInspectionNotes(String str){
		m_inspectionNotes = str;
	}
	public String getInspectionNotes(){
		return m_inspectionNotes;
	}
	private void setPreviousInspAck(int value){
		m_lastInspAck = value;
	}
	public int getLastInspAck(){
		return m_lastInspAck;
	}
	
	//-------------------------------------
	// Internal
	//-------------------------------------
    private void initialize(){
    	TextView txtTitle;
    	ListView list;
		
    	// Get started - 
    	m_inspectionStart = new DTDateTime();
    	
    	Vehicles.getInstance().setLastInspectionStart(m_inspectionStart);
    	// init
    	m_driverId = DriverSessionState.getInstance().getDriverID();
    	m_driverName = DriverSessionState.getInstance().getDriverName();
    	m_mevLog = TPMGlobals.getEventsLog();
    	Bundle bun = this.getIntent().getExtras();
    	if(bun != null){
    		// Bundle.getInt returns 0 when the key is absent from a non-null bundle, and 0 enables
    		// neither section; only a missing bundle keeps VEHMODE_BOTH.
    		m_vehMode = bun.getInt(KEY_VEHICLE_MODE);
    	}
    	
    	m_selectedVehicleName = "";
    	m_selectedVehicleAddr = "";
    	m_selectedTrailer = null;
    	// Goes through the setter, but with false it does not touch the viewed marks in Vehicles.
    	setAccepted(false);
    	m_tractorPreInspFailed = false;
    	m_manualMode = false;
    	m_inspectionNotes = "";
    	m_lastInspAck = 0;
    	m_defects = new Defects();
    	m_outstandingDefects = null;
        
        // main title
		txtTitle = (TextView)findViewById(R.id.list_title);
        list = (ListView)findViewById(R.id.list);
        
        // remove listview header space
        if (Build.VERSION.SDK_INT >= 9){
        	list.setOverscrollHeader(null);
    		list.setOverscrollFooter(null);
        }

		if(txtTitle!=null){
			txtTitle.setText(R.string.inspection_hos_title);
		}
	        
		// init list items
	    m_optList  = new ArrayList<OptionListItem>();
	    // create adapter
	    m_OptionListAdapter  = new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1, m_optList);
 		if (list!=null){
 			// assign adapter to list
 			list.setAdapter(m_OptionListAdapter);
 			// subscribe to events
 			list.setOnItemClickListener(this);
 		}
    }
    //-----------------
    private void goState(int state){
    	// An exception in any step is logged and swallowed, so the current screen stays up instead
    	// of the activity ending.
    	try{
        	switch (state){
        		// Closing from here returns whatever result fields are set at the time.
        		case STATE_UNKNOWN:
        			close();
        			break;
        		case STATE_MAIN_MENU:
        			showInspectMenu();
        			break;
        		case STATE_SELECT_TRACTOR:
        			waitForBluetooth(COM_BTWAIT_DISCOVER);
        			break;
        		case STATE_SELECT_TRAILER:
        			showTrailerSelector();
        			break;
        		case STATE_SHOW_PREV_INSPECTION:
        			showPreviousInspection();
        			break;
        		case STATE_ASK_DEFECTS:
        			askForDefects();
        			break;
        		case STATE_ASK_CONFIRM:
        			askForConfirmation();
        			break;
        		case STATE_ASK_INSP_NOTES:
        			askForInspectionNotes();
        			break;
        		default:
        			break;
        	}
        }catch(Exception ex){
    		SysLog.add(ex,"goState "+state);
			ex.printStackTrace();
    	}
    }
	//------------------
    private void showInspectMenu(){
 		// ------------------------------
 		// List items
 		// ------------------------------
 		m_optList.clear();
 		boolean separatorAdded = false;
 		InspectionItem inspItem;
 		OptionListItem opt;
 		ModHOS cfgHos = Config.getInstance().HOS;
 		
 		String tractorBdAddr = TPMGlobals.getLinkedRT().getRTAddress();
 		boolean allowTractorInspection = NumUtils.isBitValueSet(m_vehMode, VEHMODE_TRACTOR);
 		boolean allowTrailerInspection = NumUtils.isBitValueSet(m_vehMode, VEHMODE_TRAILER);
 		// -------------------
 		// tractor
 		// -------------------
 		if (allowTractorInspection && !Vehicles.getInstance().isPreInspectionDone()){
 			// When the linked RT's address is a known fleet tractor, a row carrying that address
 			// is offered; the second row always has an empty address and leads to a tractor scan.
 			if (Fleet.getInstance().hasBdAddress(tractorBdAddr)){
 				inspItem = new InspectionItem(true,true,TPMGlobals.getLinkedRT().getTractorName(),tractorBdAddr,null);
 				m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem, InspectionItem.class));	
 			}
 			inspItem = new InspectionItem(true,true,TPMGlobals.getLinkedRT().getTractorName(),"",null);
 			m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem, InspectionItem.class));
 		}
 		
 		// ------------------------------------
 		// new trailer
 		// ------------------------------------
 		if (allowTrailerInspection){
 			// A pre-inspection trailer row with no name, address or trailer leads to the trailer
 			// picker.
 			inspItem = new InspectionItem(true,false,"","",null);
 			m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem, InspectionItem.class));
 		}
 		// separator
 		if (allowTractorInspection && Vehicles.getInstance().isPreInspectionDone()){
 			if (m_optList.size()>0){// we have non-separator option(s)
 				m_optList.add(new OptionListItem(OPT_SEPARATOR,"-"));
 				separatorAdded = true;
 			}
 			//----------------------
 			// existing tractor
 			//----------------------
 			inspItem = new InspectionItem(false,true,TPMGlobals.getLinkedRT().getTractorName(),tractorBdAddr, null);
 			opt = new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem, InspectionItem.class);
 			
 			// disable POST tractor inspection while trailers exist and the post-inspection order setting is 0
 			if (Vehicles.getInstance().getTrailersCount() > 0 &&
 			    cfgHos.getPostInspectionOrder() == 0) {
 				opt.setEnabled(false);
 			}
 			
 			m_optList.add(opt);
 			// add secondary item if disabled
 			if (!opt.isEnabled()){
 				OptionListItem itemInfo = new OptionListItem(
 						OPT_SEPARATOR,
 						getString(R.string.inspection_hos_menu_inspected_trailer_exist)
 				);
 				itemInfo.setSeparator(true);
 				itemInfo.setEnabled(false);
 				m_optList.add(itemInfo);
 			}
 		}
 		// -------------------
 		// trailers
 		// -------------------
 		if (allowTrailerInspection){
 			Enumeration<Trailer> e = Vehicles.getInstance().getTrailers();
 			while(e.hasMoreElements()){
 				// Only the first trailer adds a divider, and only when none was added above.
 				if(!separatorAdded){
 					m_optList.add(new OptionListItem(OPT_SEPARATOR,"-"));
 					separatorAdded = true;
 				}
 				Trailer trailer = e.nextElement();
 				// Each attached trailer becomes a post-inspection row that carries its Trailer
 				// object.
 				inspItem = new InspectionItem(false,false,trailer.getName(),"",trailer);
 				m_optList.add(new OptionListItem(OPT_INSPECT, inspItem.toString(), inspItem, InspectionItem.class));	
 			}
 		}
    }
 	//--------
 	private void tryConnect(String bdAddress, String msg){
		// The wait screen goes up before the worker starts; postProcessBurstFeedback closes it
		// once the burst result arrives.
		showWaitScreen(null, getString(R.string.inspection_hos_try_connect_title), msg, REQUEST_WAIT_SCREEN);
		ReadAVLBurstWorker readAVLBurstWorker = new ReadAVLBurstWorker(this,bdAddress);
		readAVLBurstWorker.execute();
	}
 	//--------------
 	private void showTrailerSelector() {
 		Intent intent = new Intent(this, InspectionTrailerSelectorActivity.class);
 		startActivityForResult(intent,REQUEST_TRAILER_SELECTED);
	}
	//--------------
    private void showPreviousInspection(){
    	
		// The viewer opens only for a pre-inspection whose configuration flag is on and whose
		// vehicle has not been viewed yet; otherwise, including every post-inspection, the flow
		// goes straight to defects.
		boolean shown = false;

		if (isPreInspection()){
			if (isTractor()){
				// show previous tractor inspection required?
				if (Config.getInstance().HOS.isShowPreviousInspection() &&
					!Vehicles.getInstance().isPrevInspectionViewed(m_selectedVehicleAddr)){
					
					shown = true;
					// show form
					m_scrPrevInspection = new InspectionPreviousViewer(this,REQUEST_PREV_INSPECTION);
					// A tractor is looked up by its Bluetooth address; a trailer is looked up by
					// its Trailer object with an empty address.
					m_scrPrevInspection.retrieveInspection(m_driverId,m_selectedVehicleAddr,null);
							
				}
			}else{
				// show previous trailer inspection required?
				if (Config.getInstance().HOS.isShowPreviousInspectionTrailer() &&
					!Vehicles.getInstance().isPrevInspectionViewed(m_selectedVehicleName)){
					
					shown = true;
					// show form
					m_scrPrevInspection = new InspectionPreviousViewer(this,REQUEST_PREV_INSPECTION);
					m_scrPrevInspection.retrieveInspection(m_driverId,"",m_selectedTrailer);
				}
			}
		}
    	// ---------------------------
		// proceed to defects
		// ---------------------------
		if (!shown){
			// continue
			goState(STATE_ASK_DEFECTS);
			return;
		}
    }
	//-------------------
	private void askForDefects() {
		
		// Configuration can skip defect entry per vehicle kind; m_defects then stays as the empty
		// set made in initialize.
		if (isTractor() && !Config.getInstance().HOS.getAskInspTractorDefects()){
 			goState(STATE_ASK_CONFIRM);
 			return;
 		}
			
 		if (!isTractor() && !Config.getInstance().HOS.getAskInspTrailerDefects()){
 			goState(STATE_ASK_CONFIRM);
 			return;
 		}
 		
 		// For a post-inspection with carry-over on, the defects of the most recent matching
 		// pre-inspection in this session are fetched; this may be null.
 		if (!isPreInspection() && Config.getInstance().HOS.isCarryOverInspDefectsOnPOST()){
 			m_outstandingDefects = getPriInspectionDefects();
 		}
		
 		if (isTractor()){
 			Intent i = new Intent(this, InspectionDefectsActivity.class);
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.defects", m_defects);
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.previousDefects", m_outstandingDefects);
 			// A tractor has no trailer type, so 0 is sent.
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.trlType", 0);
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isPreInspection", isPreInspection());
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isTractor", true);
 			startActivityForResult(i,REQUEST_TRACTOR_DEFECTS);
 		}else{
 			Intent i = new Intent(this, InspectionDefectsActivity.class);
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.defects", m_defects);
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.previousDefects", m_outstandingDefects);
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.trlType", getTrailerType());
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isPreInspection", isPreInspection());
 			i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isTractor", false);
 			startActivityForResult(i,REQUEST_TRAILER_DEFECTS);
 		}	
	}
	//-------------------
	private void askForConfirmation() {
		// An OK result from the certify screen marks the inspection accepted and moves on to the
		// notes step.
		Intent i = new Intent(this, InspectionCertifyActivity.class);
		i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.driverName", m_driverName);
		i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.vehicleName", buildVehicleName());
		i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.defects", m_defects);
		i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.trailerType", getTrailerType());
		i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isPreInspection", isPreInspection());
		i.putExtra("com.BRADALOR.tpMobile.Common.Inspect.isTractor", isTractor());
		startActivityForResult(i,REQUEST_CONFIRM_INSPECTION);
	}
	//-------------------
	private void askForInspectionNotes() {
        // Without the notes option the accepted inspection closes at once.
        if (Config.getInstance().HOS.isEnterInspectionNotes()){
		showDialog(DIALOG_INSPECTION_NOTE);
        }else{
            close();
        }
	}
	//-------------
    private String buildVehicleName() {
        // Uses the fleet name with plate for a tractor or the trailer's full name, falling back to
        // "Tractor" or "Trailer"; if an exception is thrown, the text built so far is returned,
        // which is empty.
        StringBuffer sb = new StringBuffer();
        String s = "";

        try{
	        if (isTractor()){
	            Tractor tractor = Fleet.getInstance().getVehicle(getSelectedVehicleAddr());
	            if (tractor!=null){
	            	s = tractor.getNameWithPlate();
	            }else{
	            	s = "Tractor";
	            }
	            
	            sb.append(s);
	        }else{
	            if (m_selectedTrailer != null){
	                s = m_selectedTrailer.getFullName();
	            }else{
	                s = "Trailer";
	            }
	            
	            sb.append(s);
	        }
        }catch(Exception ex){
        	SysLog.add(ex,"buildVehicleName");
        }
        //--------------
        return sb.toString();
    }
	//-------------------------------------------
	private void close() {
		
		// Builds the Inspector snapshot from the current fields on every exit, even a cancel, so
		// the caller can still read flags such as a failed tractor pre-inspection or manual mode.
		Intent intent = new Intent();
		Inspector inspector = new Inspector();
		inspector.setAccepted(this.isAccepted());
		inspector.setSelectedInspectItem(m_selectedInspectItem);
		inspector.setSelectedVehicleAddr(getSelectedVehicleAddr());
		inspector.setTrailer(this.getTrailer());
		inspector.setDefects(this.getDefects());
		inspector.setInspectionNotes(this.getInspectionNotes());
		inspector.setInspectionStart(m_inspectionStart.getTime());
		inspector.setPreviousInspAck(this.getLastInspAck());
		inspector.setSwitchingTractorRequested(m_isSwitchingTractorRequested);
		inspector.setSwitchingTractorActive(m_isSwitchingTractorActive);
		inspector.setManualMode(m_manualMode);
		inspector.setTractorPreInspectionFailed(m_tractorPreInspFailed);
		
		intent.putExtra(KEY_INSPECTOR, inspector);
		// RESULT_OK only after the driver certified the inspection; every other exit reports
		// RESULT_CANCELED.
		if (this.isAccepted()){
			setResult(RESULT_OK,intent);
		}else{
			setResult(RESULT_CANCELED,intent);
		}
		finish(); // done
	}
	//-----------------------------------
	// menu selection
	//---------------------------------
	private void postProcessMenuSelection(OptionListItem listItem){
		
		Trailer trl;
		
		boolean result = false;
		
	    // A null item, a row that is not OPT_INSPECT, or a row without data falls through to
	    // close().
	    if (listItem!=null){
	    	if (listItem.getItemId() == OPT_INSPECT){
	    		m_selectedInspectItem = (InspectionItem)listItem.getData();
	    		if (m_selectedInspectItem !=null){
	    			result = true;
	    			setSelectedVehicleName(m_selectedInspectItem.getName());
	    			// Only existing-trailer rows carry a Trailer, so a previously set trailer is
	    			// kept otherwise.
	    			trl = m_selectedInspectItem.getTrailer();
	    			if (trl!=null){
	    				setTrailer(trl);
	    			}
	    			if (m_selectedInspectItem.isPreInspection()){
	                	// A non-empty address marks the linked-tractor row: with recent AVL data
	                	// the connect step is skipped, otherwise the flow waits for Bluetooth and
	                	// reconnects.
	                	if (m_selectedInspectItem.getBdAddr().length()>0){
	                		if (TPMGlobals.getRecentAVLData() != null){
	                			setSelectedVehicleName(m_selectedInspectItem.getName());
	                			setSelectedVehicleAddr(m_selectedInspectItem.getBdAddr());
	                			goState(STATE_SHOW_PREV_INSPECTION);
	                			Log.d(TAG,"Go state STATE_SHOW_PREV_INSPECTION");
	                		}else{
	                			waitForBluetooth(COM_BTWAIT_RECONNECT);
	                		}
	                	}else{
	                		// An empty address means the vehicle is still unknown, so a tractor
	                		// scan or the trailer picker follows.
	                		goState(m_selectedInspectItem.isTractor() ? STATE_SELECT_TRACTOR : STATE_SELECT_TRAILER);
	                		Log.d(TAG,"Ggo state STATE_SELECT_TRACTOR / STATE_SELECT_TRAILER");
	                	}
	    			}else{
	    				// A post-inspection needs no connection; the previous-inspection step
	    				// passes straight through to defects.
	    				setSelectedVehicleName(m_selectedInspectItem.getName());
	    				setSelectedVehicleAddr(m_selectedInspectItem.getBdAddr());
	    				goState(STATE_SHOW_PREV_INSPECTION);
	    				Log.d(TAG,"Go state STATE_SHOW_PREV_INSPECTION");
	    			}
	    		}
			}
	    }// list item
	    if (!result){
	    	// done
	    	close();
	    }
	}
	//--------------------------------
	// tractor -- connection result
	//--------------------------------
	private void postProcessBurstFeedback(int type, boolean success, Object tag, String cmd) {
	
		// The wait screen from tryConnect is closed before the result is examined.
		closeWaitScreen(REQUEST_WAIT_SCREEN);
		try{
			// A burst that reports itself connected counts as success even when the worker flags
			// failure.
			if (!success && tag!=null && 
				tag instanceof AVLBurst &&
				((AVLBurst)tag).getConnected()){
				success = true;
			}
			if (success){
				// successful connect
	        	setSelectedVehicleName(m_truckToCheck_Name);
	        	setSelectedVehicleAddr(m_truckToCheck_Addr);
	    		goState(STATE_SHOW_PREV_INSPECTION);
			}else{
	        	// failed to connect
	        	showDialog(DIALOG_RETRY_CONFIRM);
			}
		}catch(Exception ex){
			SysLog.add(ex,"postProcessBurstFeedback");
		}
	}
	//---------------
	private void postProcessPreviousInspectionRequest(){
		// save pointer to outstanding defects
		m_outstandingDefects = m_scrPrevInspection.getOutstandingDefects();
		// save flag - indicates that prev inspection info was received/not
		setPreviousInspAck(m_scrPrevInspection.wasAvailable() ? 1 : 2);
		// continue - to defects
		goState(STATE_ASK_DEFECTS);
	}
	//----------------
	private void postProcessInspectionConfirm(){
		setAccepted(true);
		goState(STATE_ASK_INSP_NOTES);
	}
	
	private void postProcessTrailerSelected(Trailer trailer){
		
		// A null trailer leaves the state unchanged.
		if (trailer != null){
			setSelectedVehicleName(trailer.getName());
			setTrailer(trailer);
			// continue
			goState(STATE_SHOW_PREV_INSPECTION);
		}
	}
	//---------------
	// utils
	//---------------
	private Defects getPriInspectionDefects(){
		// Returns null when there is no events log, no matching pre-inspection, or an exception
		// while searching.
		Defects defects = null;
		
		if (m_mevLog!=null){
			try {
				MEvRemark inspEvent = locateLastPreInspection();
				if (inspEvent!=null){
					defects = inspEvent.getDefects();
				}
			}catch(Exception ex){
				SysLog.add(ex,"");
			}
		}
		
		return defects;
	}
	//---------------------------
	private MEvRemark locateLastPreInspection(){
		
		MEvRemark inspEvent = null;
		MobileEvent evt;
		MEvRemark insp;
		// Normalized once so that each logged address can be compared in the same form.
		String expectedAddr = BTUtils.normalizeBDAddress(getSelectedVehicleAddr());
		
		// search backwards, stopping at the first event of type 22
		for(int indx=m_mevLog.getCount()-1;indx>=0;indx--){
			evt = m_mevLog.elementAt(indx);
			// The most recent Login bounds the search, so only the current driver session is
			// scanned, from newest to oldest.
			if (evt.getEventType() == MobileEventType.Login){
				break;
			}
			if (evt instanceof MEvRemark){
				if (((MEvRemark)evt).isPreInspection()){
					insp = (MEvRemark)evt;
					if (isTractor()){
						// A tractor matches by normalized Bluetooth address, ignoring case; a
						// trailer matches by name, ignoring case, and only when both Trailer
						// objects are non-null.
						if (BTUtils.normalizeBDAddress(insp.getTractorBdAddr()).equalsIgnoreCase(expectedAddr)){
							inspEvent = insp;
							break;
						}	
					}else{
						if (insp.getTrailer()!=null && getTrailer()!=null &&
							insp.getTrailer().getName().equalsIgnoreCase(getTrailer().getName())){
							inspEvent = insp;
							break;
						}
					}
				}
			}
		}
		
		return inspEvent;
	}
   	//-----------------------------
   	// bluetooth
   	//--------------------------------
	private void waitForBluetooth(String cmd){
		// pause bluetooth
		TPMGlobals.pauseBluetooth(TPMGlobals.BT_PAUSE_INSPECTION,0);
		// wait
		setWaitScreen(getString(R.string.inspection_hos_wait_bluetooth_title),
					  getString(R.string.inspection_hos_wait_bluetooth_msg),
					  REQUEST_WAIT_SCREEN);
		WaitForBluetoothWorker waitBluetooth = new WaitForBluetoothWorker(this,this,60,cmd);
		waitBluetooth.execute();
	}
	//-------------------------------------------
	// wait screen
	//--------------------------------------------
	private void setWaitScreen(String title, String prompt, int requestCode){

		// Replaces the menu layout with the wait layout, and sets the wait fields that setTitle
		// and setMessage write to.
		setContentView(R.layout.wait);
		m_waitImg = (ImageView)findViewById(R.id.wait_icon_img);
		m_waitImg.setBackgroundResource(R.anim.rotation); 
		// ------------------------------------------------------	
		m_waitTitle = (TextView)findViewById(R.id.wait_title_txt);
		m_waitMsg = (TextView)findViewById(R.id.wait_msg_txt);
		m_waitAnim = (AnimationDrawable)m_waitImg.getBackground();
		m_waitAnim.start();
		
		setTitle(title);
		setMessage(prompt);
		
	}
	@Override
	public void setHeader(String text) {
		// do nothing
	}
	
	@Override
	public void setTitle(String title) {
            // Overridden to write into the wait screen, so it relies on setWaitScreen having
            // assigned m_waitTitle first.
            m_waitTitle.setText(title);
	}

	@Override
	public void setMessage(String message) {
		m_waitMsg.setText(message);
	}
	
	private void showMessageAndExit(String title, String message) {
    	// Uses REQUEST_ERROR, whose result closes the activity in onActivityResult.
    	showErrorMessage(title,message,REQUEST_ERROR);
    }

    /**
     * This routine returns the equivalent trailer type, if any.
     * @return Trailer type if a trailer is selected, 0 otherwise
     */
    private int getTrailerType()
    {
        int trailer_type = 0;
        if (getTrailer() != null)
            trailer_type = getTrailer().getType();
        return trailer_type;
    }
}

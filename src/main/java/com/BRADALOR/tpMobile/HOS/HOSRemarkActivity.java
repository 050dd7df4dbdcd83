/*
 * Lists the driver remarks from the configured custom remarks and records the one the driver
 * picks. If custom remarks are inactive, the list is empty. Tapping an item looks up its id. The
 * free-input id opens a text dialog; any other id opens a confirmation showing the remark's type
 * label. Each accepted remark is written through createRemarkEvent_TypeDetail with type 3 before
 * the activity finishes with RESULT_OK.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.MEvRemark;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.CustomRemark;
import com.BRADALOR.Common.Modules.CustomRemarks;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class HOSRemarkActivity extends BaseTPMobileActivity
{
	/**
	 * Item id that routes to the free-text dialog; also the fallback id when a position lookup
	 * fails.
	 */
	private static final int REMARK_ITEM_FREEINPUT      = 1;
	private ListView   m_optionsListView;
	private OptionListAdapter m_listItemAdapter;
	private List<OptionListItem> m_optionsList;
	private static final String LOG_TAG = "HOSRemarkActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.common_list_layout);
		
		m_optionsListView = (ListView) findViewById(R.id.list);
        
        // Overscroll header and footer setters exist only from API level 9.
        if (Build.VERSION.SDK_INT >= 9) {
       
         m_optionsListView.setOverscrollHeader(null);
         m_optionsListView.setOverscrollFooter(null);
        }
         TextView header=(TextView)findViewById(R.id.list_title);
         header.setText(R.string.options_hos_remark);
		// Must run before setRemarkData, because the adapter is built from m_optionsList.
		loadRemarkData();
		
		setRemarkData();

		View gradientOverlay = findViewById(R.id.gradient_overlay);
		if (gradientOverlay != null){
			gradientOverlay.getBackground().setDither(true);
		}
	}

	
	private void setRemarkData()
	{
		m_listItemAdapter = new OptionListAdapter(this,  m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		m_optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int itemId = getOptionsIdbyPosition(position);
				switchShellOptionsByItem(itemId);
			}
		});
	}
	
	private void switchShellOptionsByItem(int itemId){
		Log.v("remark", "remarkId: "+itemId);
		if (REMARK_ITEM_FREEINPUT == itemId)
			showFreeInputDialog(itemId);
		else
			sendRemarkToServer(itemId);
	}

	/**
	 * Any failure, such as a position outside the list, falls back to REMARK_ITEM_FREEINPUT, so a
	 * failed lookup opens the free-text dialog.
	 */
	private int getOptionsIdbyPosition(int position){
		int itemId = REMARK_ITEM_FREEINPUT;
		try{
			itemId = m_optionsList.get(position).getItemId();
		} catch (Exception ex){}
		return itemId;
	}
	private void loadRemarkData(){
		// The list is created only when null, so calling this again would append the same remarks
		// a second time.
		if (m_optionsList == null)
			m_optionsList = new ArrayList<OptionListItem>();
    	
    	boolean remarkActive = Config.getInstance().CRemarks.isActive();
        try{
        	if (remarkActive)
        	{
        	CustomRemarks crRemarks          = Config.getInstance().CRemarks.getRemarks();
    		
        	// Only ids flagged with CustomRemark.USE_DRIVER_REM are listed, each labelled from the
        	// same remarks set.
        	Vector<Integer> optionsVector = crRemarks.getIDs(CustomRemark.USE_DRIVER_REM);
    		Enumeration<Integer> e = optionsVector.elements();
			while (e.hasMoreElements()){
				int ItemId = e.nextElement();
				String ItemLabel = crRemarks.getLabel(ItemId);
				m_optionsList.add(new OptionListItem(ItemId, ItemLabel));
			}
        	
    		// Reverses the configured order, e.g. ids 4, 7, 9 display as 9, 7, 4.
    		Collections.reverse(m_optionsList);
        }
        }catch (Exception e){
        	SysLog.add(e, "MNU_DRIVER_REMARKS");
        }
        
    }
	
	
    private void sendRemarkToServer(final int remarkDetail)
    {
		// The confirmation text embeds the remark's type label wrapped in "< " and " >".
		String msg      = getString(R.string.hos_remark_add_confirm_msg, "< " + MEvRemark.getTypeLabel(remarkDetail) + " >");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hos_remark_add_confirm_title);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // A predefined remark is recorded with its id as the detail and empty text.
		        	   EventUtils.createRemarkEvent_TypeDetail(TPMGlobals.getEventsLog(),  3, remarkDetail, "");
		        	   setResult(RESULT_OK);
		               finish();
	           }
		 });
	        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 // Cancelling only closes the dialog, so the driver can pick another remark.
	                 dialog.cancel();
	            }
		 });
	        AlertDialog alert = builder.create();
		       alert.show();
     }

    
    private void showFreeInputDialog(final int remarkDetail)
    {
	        LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View textEntryView = factory.inflate(R.layout.hos_remark, (ViewGroup) findViewById(R.id.root_hos_mark));
			final ClearTextInputView inputView = (ClearTextInputView)textEntryView.findViewById(R.id.clear_input_layout);
			// Free text is limited to 255 characters.
			inputView.setMaxLength(255);
			inputView.setAllowCharacters(true);
		    
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.hos_remark_add_confirm_title);
			builder.setPositiveButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	// Empty text records nothing and leaves the result unset, but the activity
		        	// still finishes below.
		        	if (!StrUtils.isEmpty(inputView.getText().toString())){	
		        		Log.v(LOG_TAG, "remark is: "+inputView.getText().toString());
		        		EventUtils.createRemarkEvent_TypeDetail(TPMGlobals.getEventsLog(),  3, remarkDetail, inputView.getText().toString());
		        		setResult(RESULT_OK);	
		        	}
		        	finish();
	           }
		 });
	        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	                 dialog.cancel();
	            }
		 });
	        builder.setView(textEntryView);
	        AlertDialog alert = builder.create();
		       alert.show();
	
    }
}

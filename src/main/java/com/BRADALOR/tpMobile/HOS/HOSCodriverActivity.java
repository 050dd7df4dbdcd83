/*
 * Lets the driver pick, clear or add a co-driver from a single-choice radio list, then updates the
 * shared Codrivers singleton and logs a remark event for each change. onCreate builds the rows in
 * loadCodriverData, binds them in setCodriverData, and wires three buttons. OK applies the checked
 * row through acceptSelected; the new-co-driver button opens a text dialog that calls addCoDriver
 * directly; cancel just closes. Both accepting paths set RESULT_HOS_OPTION_CODRIVER_CODE before
 * finishing, while cancel leaves the default result.
 */
package com.BRADALOR.tpMobile.HOS;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Codrivers;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.ArrayList;
import java.util.List;

public class HOSCodriverActivity extends BaseTPMobileActivity
{
	/**
	 * Result code that tells the caller the co-driver choice may have changed; cancel finishes
	 * without setting it.
	 */
	public static final int RESULT_HOS_OPTION_CODRIVER_CODE 	= 2010004;

	/**
	 * Item ids stored in each OptionListItem; acceptSelected acts only on OPT_REMOVE and
	 * OPT_SELECT, so tapping the separator row then pressing OK changes nothing.
	 */
	private static final int OPT_SEPARATOR = 0;
	private static final int OPT_REMOVE  = 1;
	private static final int OPT_SELECT = 2;
	
	private ListView m_optionsListView; 
	private List<OptionListItem> m_optionsList;
	private OptionListAdapter m_listItemAdapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        setContentView(R.layout.hos_codriver);           
                
        ((TextView)findViewById(R.id.options_title)).setText(R.string.hos_options_codriver_txt);
                
		m_optionsListView = (ListView) findViewById(R.id.shell_options_list);
		// The overscroll header and footer setters exist from API level 9; clearing them removes
		// the default overscroll drawables.
		if(Build.VERSION.SDK_INT >= 9)
		{
			m_optionsListView.setOverscrollHeader(null);
			m_optionsListView.setOverscrollFooter(null);
		}

		
        // Must run before setCodriverData, because the adapter is built over the m_optionsList
        // created here.
        loadCodriverData();
        setCodriverData();
		
		View overlay = findViewById(R.id.gradient_overlay);
		if(overlay != null)
			overlay.getBackground().setDither(true);
				
        	// New co-driver
        Button newBtn = (Button)findViewById(R.id.btn_new_codriver);
    	newBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			addCoDriverDialog();
    		}
    	});
        	// Accept selected co-driver
        Button okBtn = (Button)findViewById(R.id.btn_ok);
    	okBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			acceptSelected();
            	setResult(RESULT_HOS_OPTION_CODRIVER_CODE);
            	finish();
    		}
    	});
    	
    	Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
    	cancelBtn.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			finish();
    		}
    	});
	}

	private void loadCodriverData()
	{
		// Row order is the no-co-driver row at index 0, a separator only when history is
		// non-empty, then one row per history entry in history order. For example, two history
		// names give four rows, with the names at positions 2 and 3. The no-co-driver row starts
		// checked when checkCodriver finds no history match for the current co-driver.
		m_optionsList = new ArrayList<OptionListItem>();

			// Add option to end co-driver
		m_optionsList.add(new OptionListItem(OPT_REMOVE, getString(R.string.hos_codriver_no_codriver), !checkCodriver()));

			// Add list of recently used co-drivers
		if(Codrivers.getInstance().getCodriversHistorySize() > 0)
			m_optionsList.add(new OptionListItem(OPT_SEPARATOR, "-"));
		// Matching ignores case; if several entries match, each is flagged, but setCodriverData
		// checks only the first.
		String m_current = Codrivers.getInstance().getCurrentCodriver();
		for(int i = 0; i < Codrivers.getInstance().getCodriversHistorySize(); i++)
		{
			String name = Codrivers.getInstance().getCodriversHistoryAt(i);
			m_optionsList.add(new OptionListItem(OPT_SELECT, name, name.equalsIgnoreCase(m_current)));
		}
	}

	private void setCodriverData()
	{			
		m_listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		m_optionsListView.setItemsCanFocus(false);
		// Single choice makes the ListView track one checked position, which acceptSelected reads
		// back.
		m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Copies the first flagged item into the ListView's checked state; without it no row
		// starts checked, and OK would change nothing.
		for (int i = 0; i < m_optionsList.size(); ++i)
			if ((m_optionsList.get(i) != null) && m_optionsList.get(i).isChecked())
			{	m_optionsListView.setItemChecked(i, true);
				break;
			}
	}
	
	/**
	 * Returns true when any history entry equals the current co-driver, ignoring case, and false
	 * when history is empty. It decides whether the no-co-driver row starts checked.
	 */
	private boolean checkCodriver()
	{	boolean flag = false;
		String m_current = Codrivers.getInstance().getCurrentCodriver();
		for(int i = 0; i < Codrivers.getInstance().getCodriversHistorySize(); i++)
		{	String name = Codrivers.getInstance().getCodriversHistoryAt(i);
			if(name.equalsIgnoreCase(m_current))
			{	flag = true;
				break;
			}
		}
		return flag;
	}

	private void acceptSelected()
	{
		// INVALID_POSITION means nothing is checked; nothing changes, yet the OK handler still
		// sets the result code.
		int pos = m_optionsListView.getCheckedItemPosition();
		if(pos != AdapterView.INVALID_POSITION)
		{   int itemId = m_optionsList.get(pos).getItemId();
			// Re-selecting the current co-driver is skipped, so no remove/add remark pair is
			// logged for a non-change.
			if(itemId == OPT_REMOVE)
				removeCoDriver();
			else if(itemId == OPT_SELECT && !m_optionsList.get(pos).getLabel().equalsIgnoreCase(Codrivers.getInstance().getCurrentCodriver()))
				addCoDriver(m_optionsList.get(pos).getLabel());
		}
	}

	private void addCoDriverDialog()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.hos_remark, (ViewGroup)findViewById(R.id.root_hos_mark));
			// Set caption
		TextView remarkTitle = (TextView)layout.findViewById(R.id.hos_remark_title);
		remarkTitle.setText(R.string.hos_codriver_new_codriver_prompt);
		final ClearTextInputView inputView = (ClearTextInputView)layout.findViewById(R.id.clear_input_layout);
		inputView.setAllowCharacters(true);
		// Caps the typed name at 100 characters.
		inputView.setMaxLength(100);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.hos_codriver_new_codriver_title);
	    builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) 
	    	{
	    		// The name is trimmed, so a blank entry fails addCoDriver's content check and
	    		// nothing is added; the activity still finishes with the result code.
	    		addCoDriver(inputView.getText().toString().trim());
            	setResult(RESULT_HOS_OPTION_CODRIVER_CODE);
            	finish();
	    	}
	    });
	    builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		dialog.cancel();
	    	}
	    });
		builder.setView(layout);
		final AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * Ignores names without content. Uses detail argument 1 here, where removeCoDriver passes 2.
	 */
	private void addCoDriver(String name)
	{
		if(StrUtils.hasContent(name))
		{
			// Removing first keeps a single current co-driver and logs the old name's removal
			// before the new name's addition.
			removeCoDriver();
			Codrivers.getInstance().addCodriver(name);
			EventUtils.createRemarkEvent_TypeDetail(
					TPMGlobals.getEventsLog(), 
					11, 
					1, 
					name
			);
		}
	}

	private void removeCoDriver()
	{
		// Does nothing and logs nothing when there is no current co-driver.
		String name = Codrivers.getInstance().getCurrentCodriver();
		if(StrUtils.hasContent(name))
		{
			Codrivers.getInstance().removeCodriver();
			EventUtils.createRemarkEvent_TypeDetail(
					TPMGlobals.getEventsLog(), 
					11, 
					2, 
					name
			);
		}
	}
}

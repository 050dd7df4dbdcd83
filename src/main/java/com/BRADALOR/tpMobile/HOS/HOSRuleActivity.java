/*
 * Lets the driver pick an HOS rule set from a single-choice radio list, with the current rule
 * pre-checked. The current rule id comes from the events log, or from the configured active rule
 * when the log id is negative. If that id matches no rule, the first configured rule becomes
 * active. The list is filled only when more than one rule exists; otherwise a message box names
 * the single rule. OK returns the checked rule's id under KEY_ID with RESULT_OK; cancel finishes
 * without setting a result.
 */
package com.BRADALOR.tpMobile.HOS;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Modules.HOSRule;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class HOSRuleActivity extends BaseTPMobileActivity
{
	/**
	 * Intent extra key under which the chosen rule id is returned.
	 */
	public static final String KEY_ID = "com.BRADALOR.tpMobile.HOS.keyId";
	
	private ListView   m_optionsListView;
	private OptionListAdapter m_listItemAdapter;
	private List<OptionListItem> m_optionsList;
	
	private HOSRule    m_HOSRule  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.hos_rule);
		TextView shellOptTitle = (TextView) findViewById(R.id.options_title);
		shellOptTitle.setText(R.string.options_hos_options_rules);
		
		m_optionsListView = (ListView) findViewById(R.id.shell_options_list);
        
        if (Build.VERSION.SDK_INT >= 9) {
       
         m_optionsListView.setOverscrollHeader(null);
         m_optionsListView.setOverscrollFooter(null);
        }

        loadRuleData();
		
		setRuleData();

		View gradientOverlay = findViewById(R.id.gradient_overlay);
		if (gradientOverlay != null){
			gradientOverlay.getBackground().setDither(true);
		}
		
		Button okBtn = (Button)findViewById(R.id.btn_ok);
		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				acceptSelected();
			}
		});
		
		Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}


	
	private void acceptSelected()
	{
		// -1 means nothing is checked, for example when the list is empty, and then OK does
		// nothing.
		int pos = m_optionsListView.getCheckedItemPosition();
		if (pos != -1){
			int itemId = m_optionsList.get(pos).getItemId();
			startNewRule(itemId);
		}
	}

	private void startNewRule(int ParamID)
	{
		Intent intent = new Intent();
		intent.putExtra(KEY_ID, ParamID);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void setRuleData()
	{
		// Uses the radio item layout so each row can show the checked state that single choice
		// mode manages.
		m_listItemAdapter = new OptionListAdapter(this, R.layout.common_radio_list_item, android.R.id.text1, m_optionsList);
		m_optionsListView.setAdapter(m_listItemAdapter);
		m_optionsListView.setItemsCanFocus(false);
		m_optionsListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Runs after the choice mode is set, because setItemChecked has no visible effect without
		// a choice mode.
		setDefaultChecked();
	}
	
	private void setDefaultChecked()
	{
		// Checks only the first item flagged as checked, which loadRuleData sets for the current
		// rule.
		for (int i = 0; i < m_optionsList.size(); ++i){
			if (m_optionsList.get(i) != null && m_optionsList.get(i).isChecked()){
				m_optionsListView.setItemChecked(i, true);
				break;
			}
		}
	}
    
    private void loadRuleData(){
    	m_optionsList = new ArrayList<OptionListItem>();
    	
    	int currentRulesID = getCurrentHOSRulesID();
    	
    	m_HOSRule = Config.getInstance().HOSRules.getRule(currentRulesID);
    
		// When the current id matches no rule, the first configured rule is made active in the
		// shared configuration, not only on this screen.
		if(m_HOSRule == null && Config.getInstance().HOSRules.getNumberOfRules() > 0)	{
			try {
				HOSRule firstRule = (HOSRule) Config.getInstance().HOSRules.getRules().elementAt(0);
				Config.getInstance().HOS.setActiveRuleId(firstRule.getRuleId());
				m_HOSRule = Config.getInstance().HOS.getActiveRule();
			}
			catch (Exception ex) {
				SysLog.add(ex, "activateCurrentHOSRules 1");
			}
		}
		
		if(m_HOSRule != null)
		{//choose reassign ruleset (this ruleset will be marked in list)
    		// With one rule there is nothing to switch to, so the list stays empty and the else
    		// branch shows a message instead.
    		if (Config.getInstance().HOSRules.getNumberOfRules() > 1){
    			int crrRuleID = m_HOSRule.getRuleId();
                Vector<HOSRule> rules = Config.getInstance().HOSRules.getRules();
                if (rules != null){
	    			Enumeration<HOSRule> e = rules.elements();
	    			while (e.hasMoreElements()){
	    				HOSRule rule = e.nextElement();
	    				int thisRuleID = rule.getRuleId();
	    				// The third argument flags the current rule so setDefaultChecked can
	    				// pre-select it.
	    				m_optionsList.add(new OptionListItem(
											thisRuleID, 
											rule.getRuleName(),
											(crrRuleID == thisRuleID)
										));
	    			}
                }
        	 } else {
                  String title = m_HOSRule.getRuleName();
                  String message = "No other HOS rules are available in your group";
                  showMessageBox(title, message);
        
           }
		}
    }
    
    private int getCurrentHOSRulesID()
    {
    	// A negative id means the events log has no rule recorded, so the configured active rule
    	// is used instead.
    	int currentRulesID = TPMGlobals.getEventsLog().getLastHOSRulesID();
    	if(currentRulesID < 0)
    		currentRulesID = Config.getInstance().HOS.getActiveRuleId();
    	return currentRulesID;
    }
}

/*
 * Shows a list of option items described by an OptionListConfig passed in the launching intent,
 * and reports the user's choice back to the caller. onCreate sets the default layout and reads the
 * config, then initialize may swap the layout, trims the items, fills the list through
 * OptionListAdapter and wires the two buttons. Tapping an item either opens ItemDetailActivity for
 * it or finishes with RESULT_OK carrying the item's id and data. m_optionList is filled in
 * initialize and read by onItemClick, so the adapter and click positions share one list.
 */
package com.BRADALOR.tpMobile.Common.Forms;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.OptionListConfig;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;

import java.util.List;

public class ListInfoActivity extends BaseTPMobileActivity
	implements AdapterView.OnItemClickListener{
	/**
	 * Intent extra holding the parcelable OptionListConfig read in onCreate.
	 */
	public static final String KEY_LIST_CONFIG = "com.BRADALOR.tpMobile.Common.Forms.config";
	/**
	 * Result extras set when an item is picked without the detail view.
	 */
	public static final String KEY_ITEM_ID = "com.BRADALOR.tpMobile.Common.Forms.itemId";
	public static final String KEY_ITEM_DATA = "com.BRADALOR.tpMobile.Common.Forms.data";
	
	private OptionListConfig m_config;
	private List<OptionListItem> m_optionList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.msg_list);
		// If the extra is absent m_config stays null, and initialize and onItemClick then skip all
		// config-driven setup and clicks.
		m_config=this.getIntent().getParcelableExtra(KEY_LIST_CONFIG);
		
		initialize();
	}
		
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id){
	    // Non-clickable configs ignore taps; position indexes m_optionList, the same already
	    // trimmed list handed to the adapter, so rows and items line up.
	    if(m_config != null && m_config.isClickable()){
	    	if(m_config.isShowDetail()){
	    		showItemDetail(getString(R.string.selected_item_detail_title),
	    				m_optionList.get(position), getString(R.string.btn_back));
	    	}else{
		    	Intent data=new Intent();
		        data.putExtra(KEY_ITEM_ID, m_optionList.get(position).getItemId());
		        // The data extra is added only for non-null data and is sent as its toString text.
		        if(m_optionList.get(position).getData() != null){
		        	data.putExtra(KEY_ITEM_DATA, m_optionList.get(position).getData().toString());
		        }
		        // return the selected item to the caller
		        setResult(RESULT_OK, data);		

		        finish();
	    	}
	    }
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	private void initialize(){
        // The horizontal-button layout replaces msg_list; the views below are looked up afterwards
        // so they come from whichever layout is active, and each is null-checked because a layout
        // may lack it.
        if(m_config!=null && m_config.isButtonHorizontal()){
        	setContentView(R.layout.common_list_with_buttons_layout);
        }
        
		TextView title = (TextView) findViewById(R.id.msg_title);
        ListView listView = (ListView) findViewById(R.id.msg_list);
        // The overscroll header and footer setters exist only from Gingerbread on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        	listView.setOverscrollHeader(null);
        	listView.setOverscrollFooter(null);
        }
        Button btn = (Button) findViewById(R.id.msg_btn);
        Button additionalBtn = (Button) findViewById(R.id.msg_additional_btn);
        View overlay = findViewById(R.id.gradient_overlay);  
        if(overlay != null){
        	overlay.getBackground().setDither(true);
        }
        
        if(m_config != null){
        	if(title != null){
        		title.setText(m_config.getListTitle());
        	}
        	
        	m_optionList=m_config.getListItems();
        	// Trimming happens before the adapter receives the list.
        	verifyItemsCount(m_config.getMaxItemCount());

        	if(listView != null){
	            if(m_config.isClickable()){
	            	listView.setAdapter(new OptionListAdapter(
	            			this, R.layout.common_list_item, android.R.id.text1, m_optionList,
	            			m_config.isClickable()));

	            }else{
	            	listView.setAdapter(new OptionListAdapter(
	            			this, R.layout.msg_list_item, android.R.id.text1, m_optionList,
	            			m_config.isClickable()));
	            }

	            if(!m_config.isShowDivider()){
	            	listView.setDividerHeight(0);
	            }
	            listView.setOnItemClickListener(this);
        	}
        	// Both buttons are wired only when both exist in the current layout.
        	if(btn != null && additionalBtn != null){
	            btn.setText(m_config.getButtonCaption());
	            btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ListInfoActivity.this.setResult(RESULT_OK);
						ListInfoActivity.this.finish();
					}
	            	
	            });
	            additionalBtn.setText(m_config.getAdditionalButtonCaption());
	            additionalBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						ListInfoActivity.this.setResult(RESULT_FIRST_USER);
						ListInfoActivity.this.finish();
					}
	            	
	            });
	            // Mode 1 shows only the main button, mode 2 shows both, and any other value such
	            // as 0 hides both.
	            switch (m_config.getButtonMode()){
	            	case 1:
	            		additionalBtn.setVisibility(View.GONE);
	            		break;
	            	case 2:
	            		break;
	            	default:
	            		btn.setVisibility(View.GONE);
	            		additionalBtn.setVisibility(View.GONE);
	            		break;
	            }
        	}
        }
	}
	
	private void showItemDetail(String title, OptionListItem item, String btnText){
		Intent intent=new Intent(this, ItemDetailActivity.class);
		// ItemDetailActivity reads these extras under literal keys, so the strings must match on
		// both sides.
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.title", title);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.item", item);
		intent.putExtra("com.BRADALOR.tpMobile.Common.Forms.button", btnText);
		startActivity(intent);
	}
	
	private void verifyItemsCount(int maxCount){
    	// Items are dropped from the front, keeping the last maxCount; for example 7 items with a
    	// maximum of 5 remove the first two, and a maximum of 0 or less empties the list.
    	while(m_optionList.size() > maxCount){
    		m_optionList.remove(0);
    	}
	}
}

/*
 * Lists two language choices; tapping one stores its code through TPMobileApp, sets that language
 * as the default Locale and applies it to the base context's resources, then closes the screen.
 * The click handler maps each row's item id back to a language code, and the activity closes after
 * any tap on a listed row.
 */
package com.BRADALOR.tpMobile.Shell;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BRADALOR.tpMobile.Common.Adapters.OptionListAdapter;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.TPMobileApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocaleActivity extends BaseTPMobileActivity implements AdapterView.OnItemClickListener {
	private ListView m_listView;
	
	// generic adapter objects...
	private List<OptionListItem> m_optList;
	private OptionListAdapter m_OptionListAdapter;
	
	/**
	 * Item ids stored in each OptionListItem; onItemClick switches on them to choose the matching
	 * code in LANG_ENG or LANG_FRAN.
	 */
	private final static int LANG_ENG_CODE = 201;
	private final static int LANG_FRAN_CODE = 202;
	
	private final static String LANG_ENG = "en";
	private final static String LANG_FRAN = "fr";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shell_locale);

		/*
		 * setup list view
		 */
		m_listView = (ListView)findViewById(R.id.locale_list);
		// The overscroll header and footer setters exist on ListView only from API level 9, so
		// older devices skip them; passing null removes the drawables at the list ends.
		if(Build.VERSION.SDK_INT>=9)
		{
			m_listView.setOverscrollHeader(null);
			m_listView.setOverscrollFooter(null);
		}
		
		/*
		 * set generic adapter options list
		 */
		m_optList = new ArrayList<OptionListItem>();
		m_OptionListAdapter = new OptionListAdapter(this, R.layout.common_list_item, android.R.id.text1, m_optList); 
		m_listView.setAdapter(m_OptionListAdapter);
		m_listView.setOnItemClickListener(this);
		
		// The list is filled after the adapter was given it, so notifyDataSetChanged is needed for
		// the two rows to appear.
		loadLocaleData();
		
		m_OptionListAdapter.notifyDataSetChanged();
	}
	
	private void loadLocaleData()
	{
		m_optList.add(new OptionListItem(LANG_ENG_CODE,getString(R.string.locale_en)));
		m_optList.add(new OptionListItem(LANG_FRAN_CODE,getString(R.string.locale_fr)));
	}
	
	private void setLocale(String locStr)
	{
		// The code is stored before applyLocale runs because applyLocale reads it back from
		// TPMobileApp rather than taking the argument.
		TPMobileApp.setLocale(locStr);
		applyLocale();
	}
	
	private void applyLocale()
	{
		// Built from a language code alone, so "fr" gives a French locale with no country part.
		Locale newLoc = new Locale(TPMobileApp.getLocale());
		Locale.setDefault(newLoc);

		Configuration config=new Configuration();
		config.locale=newLoc;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// A code that matches no case changes nothing, but the activity still finishes.
		if(position<m_optList.size())
		{
			int cmdCode = m_optList.get(position).getItemId();
			switch(cmdCode)
			{
			case LANG_ENG_CODE:
				setLocale(LANG_ENG);
				break;
			case LANG_FRAN_CODE:
				setLocale(LANG_FRAN);
				break;
			}
			
			finish();
		}
	}

}

/*
 * Presents one selectable list entry per configured send URL and hands the chosen one back to the
 * caller. Entries are built from index 0 up to HttpSettings.getSendUrlCount() - 1 as CollectorData
 * objects. Tapping an entry puts that object in the result intent under KEY_SELECTED_COLLECTOR,
 * sets RESULT_LOCK_SELECTED_COLLECTOR and closes the screen.
 */
package com.BRADALOR.BTStudio.NetworkTests;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.BRADALOR.BTStudio.Utils.ListBaseActivity;
import com.BRADALOR.BTStudio.Utils.MenuListItem;
import com.BRADALOR.Lib.Http.HttpSettings;

public class SelectCollectorActivity extends ListBaseActivity {
   public static final int RESULT_LOCK_SELECTED_COLLECTOR = RESULT_FIRST_USER;

   public static final String KEY_SELECTED_COLLECTOR = "selected.collector";

   /**
    * Every collector entry is appended with this id; the click handler ignores entries whose id is
    * 0 or less.
    */
   private static final int ID_COLLECTOR_ADDRESS = 1;

   // **********************************************************************

   @Override
   protected void initialize() {
      super.initialize();

      m_mainButton.setVisibility(View.GONE);
      m_scndButton.setVisibility(View.GONE);

      m_titleTextView.setText("Collector selection");

      listAllCollectors();

      m_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            MenuListItem mli = m_itemList.get(pos);
            // Skips taps on missing entries and on entries whose id is not positive, so only rows
            // added by listAllCollectors return a result.
            if (mli == null || mli.getId() <= 0) {
               return;
            }
            CollectorData collector = (CollectorData) mli.getData();
            selectCollector(collector);
         }
      });

   }

   private void selectCollector(CollectorData collector) {
      Intent intent = new Intent();
      intent.putExtra(KEY_SELECTED_COLLECTOR, collector);

      // The result must be set before finish() so the caller receives it along with the intent.
      setResult(RESULT_LOCK_SELECTED_COLLECTOR, intent);
      finish();
   }

   private void listAllCollectors() {
      CollectorData collectorData;
      // The count is read again on every pass; with zero send URLs the list stays empty and
      // nothing can be selected.
      for (int index = 0; index < HttpSettings.getSendUrlCount(); index++) {
         collectorData = new CollectorData(index);
         appendItem(ID_COLLECTOR_ADDRESS, collectorData.toString(), collectorData);
      }

      // Show them:
      refreshListView();
   }

}

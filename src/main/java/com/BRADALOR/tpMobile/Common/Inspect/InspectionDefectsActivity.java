/*
 * Shows a multiple-choice list of inspection defects for a tractor or a trailer type, lets the
 * user tick them, and returns the result to the calling activity. The list is built once in
 * onCreate from DefectTypes, sorted by label, with the OTHER entry (code 1) at the top. Items can
 * be pre-ticked from a previous defect set. On accept, the ticked codes are written into the
 * Defects object received in the intent. Then an optional free-text dialog for OTHER and an
 * optional safe-to-drive dialog may follow, and close() sends that same object back with RESULT_OK
 * or RESULT_CANCELED.
 */
package com.BRADALOR.tpMobile.Common.Inspect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.BRADALOR.Common.Inspect.DefectTypes;
import com.BRADALOR.Common.Inspect.Defects;
import com.BRADALOR.Common.Inspect.TrailerTypes;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.tpMobile.Common.Forms.BaseTPMobileActivity;
import com.BRADALOR.tpMobile.Common.OptionListItem;
import com.BRADALOR.tpMobile.R;
import com.BRADALOR.tpMobile.View.ClearTextInputView;

import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

/**
 * Item checked state is held in two places: the OptionListItem flags in m_optList and the
 * ListView's own choice state. onItemClick keeps them in step, and setChecked rebuilds the
 * ListView side from the flags.
 */
public class InspectionDefectsActivity extends BaseTPMobileActivity
   implements AdapterView.OnItemClickListener {

   /**
    * Intent extra keys. The caller passes values in with these keys, and close() sends the edited
    * Defects back under KEY_DEFECTS.
    */
   public static final String KEY_DEFECTS = "com.BRADALOR.tpMobile.Common.Inspect.defects";
   public static final String KEY_IS_PRE_INSPECTION = "com.BRADALOR.tpMobile.Common.Inspect.isPreInspection";
   public static final String KEY_IS_TRACTOR = "com.BRADALOR.tpMobile.Common.Inspect.isTractor";
   public static final String KEY_TRL_TYPE = "com.BRADALOR.tpMobile.Common.Inspect.trlType";
   public static final String KEY_PREVIOUS_DEFECTS = "com.BRADALOR.tpMobile.Common.Inspect.previousDefects";

   /**
    * Ids passed to showDialog and matched in onCreateDialog.
    */
   private static final int DIALOG_SAFE_CONFIRM = 0;
   private static final int DIALOG_OTHER_INPUT = 1;

   /**
    * Edited in place by scanDefects and the dialogs, and always returned by close(), even when the
    * user cancels.
    */
   private Defects m_defects = null;
   /**
    * Stays null unless the caller supplied it and the configuration enables carry-over for this
    * inspection type. When set, it pre-ticks items and fills the default OTHER text.
    */
   private Defects m_previousDefects = null;

   private int m_trlType;
   private boolean m_isPreInspection = true;
   private boolean m_isTractor = true;
   /**
    * Decides the result code in close(). It is set true only after scanDefects succeeds.
    */
   private boolean m_accepted = false;

   private TextView m_title;
   private ListView m_listView;

   /**
    * The same Vector instance is handed to the adapter, so changes made here show up only after
    * notifyDataSetChanged.
    */
   private Vector<OptionListItem> m_optList;
   private CheckedAdapter m_adapter;

   /**
    * Title without the count suffix. showCountOfDefects appends the count to this base on each
    * refresh.
    */
   private String m_header;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.inspection_defects);

      // Must run before initCheckedList, because it reads the extras that choose tractor or
      // trailer and the previous defects.
      initialize();

      View overlay = findViewById( R.id.gradient_overlay );
      if (overlay != null) {
         overlay.getBackground().setDither(true);
      }

      initCheckedList();

      showCountOfDefects();

      // The list was filled after the adapter was attached, so the ListView has to be told the
      // data changed.
      m_adapter.notifyDataSetChanged();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Copies the item flags, including those pre-ticked from previous defects, into the
      // ListView's choice state so the checkmarks match.
      setChecked();
   }

   /* (non-Javadoc)
    * @see android.widget.AdapterView$OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // In multiple-choice mode the ListView toggles its own checkmark, so the item flag is
      // toggled here to match it.
      m_optList.get(position).setChecked(!m_optList.get(position).isChecked());
      listCheckChanged( m_optList.get(position).getItemId(), m_optList.get(position).isChecked());
   }

   /* (non-Javadoc)
    * @see android.app.Activity#onCreateDialog(int)
    */
   @Override
   protected Dialog onCreateDialog(int id) {

      // Managed dialogs are created once per id and then reused, so values read here, such as the
      // default OTHER text, are captured on the first showDialog call only.
      LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      View layout = li.inflate(R.layout.common_title_content_layout, null);
      TextView titleText = (TextView) layout.findViewById(R.id.common_title_text);
      final TextView contentText = (TextView) layout.findViewById(R.id.common_content_text);
      titleText.setVisibility(View.GONE); // No Title

      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      // Not cancelable, so the user has to press one of the buttons, and each button leads on to
      // close() or finalizeDefects().
      builder.setCancelable(false);

      // This branch is reached only from finalizeDefects, after the defects have been accepted on
      // a pre-inspection.
      if (id == DIALOG_SAFE_CONFIRM) {
         builder.setTitle(R.string.inspection_hos_defects_safe_confirm_title);
         builder.setView(layout);
         contentText.setText(getString(R.string.inspection_hos_defects_safe_confirm_msg,
               m_isTractor ? getString(R.string.inspection_lower_case_tractor) : getString(R.string.inspection_lower_case_trailer)));

         builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               // Whichever button is pressed, the answer is stored and the activity closes with
               // RESULT_OK, because m_accepted is already true.
               m_defects.setSafeToDrive(true);
               close();
            }
         })
               .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     m_defects.setSafeToDrive(false);
                     close();
                  }
               });
      } else if (id == DIALOG_OTHER_INPUT) { // Other Defect input dialog
         // The OTHER text from the previous defects, when there is a carry-over, is offered as the
         // starting value.
         String defaultText = "";
         if (m_previousDefects != null)
            defaultText = m_previousDefects.getOtherDefects();

         View diaogInput = getLayoutInflater().inflate(R.layout.common_dialog_input_layout, null);
         ((TextView) diaogInput.findViewById(R.id.prompt)).setText(R.string.inspection_hos_defects_other_input_prompt);
         final ClearTextInputView relativeLayout = (ClearTextInputView) diaogInput.findViewById(R.id.clear_input_layout);
         relativeLayout.setDefaultValue(defaultText);
         relativeLayout.setAllowCharacters(true);
         // Limits the free-text OTHER description to 250 characters.
         relativeLayout.setMaxLength(250);

         builder.setTitle(R.string.inspection_hos_defects_other_input_title)
               .setView(diaogInput)
               .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     // Only OK stores the text. Cancel still continues through finalizeDefects
                     // with the defects already scanned.
                     m_defects.setOtherDefects(relativeLayout.getText());
                     finalizeDefects();
                  }
               }).setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                     finalizeDefects();
                  }
               });
      }

      return builder.create();
   }

   /**
    * Wires up the views and buttons, reads the intent extras and builds the title. Item content is
    * left to initCheckedList.
    */
   private void initialize() {
      m_title = (TextView) findViewById(R.id.defect_title);
      m_optList = new Vector<OptionListItem>();
      m_adapter = new CheckedAdapter(this,
            R.layout.multiple_choices_list_item, // list item layout
            android.R.id.text1, // text view id
            m_optList);

      m_listView = (ListView) findViewById(R.id.defect_list);
      // Removes the overscroll header and footer drawables, but only on API levels that support
      // them.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
         m_listView.setOverscrollHeader(null);
         m_listView.setOverscrollFooter(null);
      }
      m_listView.setAdapter(m_adapter);
      m_listView.setOnItemClickListener(this);
      m_listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

      Button acceptButton = (Button) findViewById(R.id.btn_accept);
      acceptButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            defectsAccepted();
         }
      });

      Button cancelButton = (Button) findViewById(R.id.btn_cancel);
      cancelButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Cancel skips scanDefects, so m_defects goes back just as it was received, with
            // RESULT_CANCELED.
            setAccepted(false);
            finalizeDefects();
         }
      });

      Bundle data = getIntent().getExtras();
      if (data != null) {
         // Without extras, m_defects stays null, and trlType and both flags keep their field
         // defaults.
         m_defects = (Defects) data.getParcelable(KEY_DEFECTS);
         m_trlType = data.getInt(KEY_TRL_TYPE);
         m_isPreInspection = data.getBoolean(KEY_IS_PRE_INSPECTION);
         m_isTractor = data.getBoolean(KEY_IS_TRACTOR);

         // Previous defects are loaded only when the configuration turns on carry-over for PRE or
         // for POST, matching this inspection type.
         if ((m_isPreInspection && Config.getInstance().HOS.isCarryOverInspDefectsOnPRE())
               || (!m_isPreInspection && Config.getInstance().HOS.isCarryOverInspDefectsOnPOST()))
            m_previousDefects = (Defects) data.getParcelable(KEY_PREVIOUS_DEFECTS);
      }
      SysLog.assertNotNull(m_defects, "ScrDefects", "m_defects");

      // Set title label
      String inspectionType = m_isPreInspection ? getString(R.string.inspection_upper_case_pre) : getString(R.string.inspection_upper_case_post);
      String typeLabel = getString(R.string.inspection_upper_case_tractor);
      // A trailer gets its label from its type code, and a tractor uses the fixed string.
      if (!m_isTractor)
         typeLabel = TrailerTypes.getTypeLabel(m_trlType);

      // The format string takes the PRE/POST word and the unit label, and the result is kept in
      // m_header for the count suffix.
      m_header = getString(R.string.inspection_hos_defects_list_title, inspectionType, typeLabel);
      setHeader(m_header);
   }

   private void initCheckedList() {
      // The list is filled only once, in onCreate, so a change to m_isTractor or m_trlType later
      // would not rebuild it.
      if (m_isTractor)
         addTractorDefects();
      else
         addTrailerDefects(m_trlType);
   }

   /** List view item checked/unchecked event handler
    *  @param   id          Item id
    *  @param   checked     True==Checked, False==Unchecked
    */
   private void listCheckChanged( int id, boolean checked) {
      // Only the header count is refreshed. The defects object changes only when the user accepts.
      showCountOfDefects();
   }

   /** Updated list view checked items */
   private void setChecked() {
      // Clears every choice first, so items unticked since the last sync are not left checked.
      m_listView.clearChoices();
      for (int i = 0; i < getItemsCount(); i++) {
         OptionListItem item = getItemAt(i);
         if (item != null && item.isChecked())
            m_listView.setItemChecked(i, true);
      }
   }

   /** OK button clicked event handler */
   private void defectsAccepted() {
      try {
         // If the scan fails, the activity stays open and nothing is accepted.
         if (scanDefects()) {
            // Set before the dialogs, because finalizeDefects and close() read it to choose the
            // safe prompt and the result code.
            setAccepted(true);

            // If Other Defect (code 1) exists, pop up text input dialog
            if (m_defects.hasDefect(1))
               showDialog(DIALOG_OTHER_INPUT);
            else
               finalizeDefects();
         }
      } catch (Exception ex) {
         SysLog.add(ex, "defectsAccepted");
      }
   }

   /** Ask user to confirm safe to drive if defect(s) exist */
   private void finalizeDefects() {
      try {
         // The safe-to-drive question appears only for an accepted pre-inspection with at least
         // one defect and the shell setting on. Every other case, a POST inspection included,
         // closes at once.
         if (m_isPreInspection && isAccepted() && m_defects.getCount() > 0
               && Config.getInstance().Shell.isAskSafeToDrive()) {
            askIfSafeToDrive(m_isTractor);
         } else {
            close();
         }
      } catch (Exception ex) {
         SysLog.add(ex, "finalizeDefects");
         // Closing even after an error makes sure the caller always gets a result.
         close();
      }
   }

   /** Scan check defects and set defect object accordingly
    *  @return  True==Success, False==Failure
    */
   private boolean scanDefects() {
      boolean ret = true;
      try {
         // Rebuilt from scratch, so defects unticked in the list are removed from the returned
         // object.
         m_defects.removeAllDefects();

         for (int i = 0; i < getItemsCount(); i++) {
            OptionListItem item = getItemAt(i);
            if (item != null && item.isChecked()) {
               m_defects.add(item.getItemId());
            }
         } // for
      } catch (Exception ex) {
         ret = false;
         SysLog.add(ex, "ScrDefects.scanDefects");
      }

      return ret;
   }

   private void showCountOfDefects() {
      int cnt = getDefectsCount();
      // For example, a header "PRE TRACTOR" with 3 ticked items becomes "PRE TRACTOR (3)". With
      // none ticked it is shown without the suffix.
      if (cnt > 0)
         setHeader(m_header + " " + "(" + cnt + ")");
      else
         setHeader(m_header);
   }

   private void askIfSafeToDrive(boolean isTractor) {
      // The message picks tractor or trailer from m_isTractor.
      showDialog(DIALOG_SAFE_CONFIRM);
   }

   /** Add a defect item to the list, sorted by label */
   private void addDefect(int code, String str) {
      OptionListItem item = new OptionListItem(code, str);

      // Codes of zero or below are dropped without adding anything.
      if (code > 0) {

         // Pre-ticks the item when the carried-over defects already contain this code.
         if ((m_previousDefects != null) && (m_previousDefects.hasDefect(code)))
            item.setChecked(true);

         // The first item is appended without comparison, and the same happens if OTHER is the
         // first one added.
         if (getItemsCount() == 0) {
            appendItem(item);
         } else {
            // Insert item in ascending order except for OTHER option (code 1)
            if (code != 1) {
               // Linear insertion sort using case-sensitive String.compareTo. For example, adding
               // "Lights" to [Brakes, Tires]: "Lights" vs "Brakes" is > 0, and vs "Tires" is < 0,
               // so it is inserted at 1, giving [Brakes, Lights, Tires].
               for (int i = 0; i < getItemsCount(); i++) {
                  if (str.compareTo(getItemAt(i).toString()) < 0) {
                     insertItem(item, i);
                     return;
                  }
               }

               appendItem(item);
            } else {
               // Add OTHER option at top of the list
               insertItem(item, 0);
            } // if
         } // if
      } // if
   } // addDefect()

   /** Add defects for a Tractor. */
   private void addTractorDefects() {
      Enumeration<String> e = DefectTypes.getTractorDefectIds();

      while (e.hasMoreElements()) {
         int id = StrUtils.toInt(e.nextElement(), -1);
         // Ids that fail to parse turn into -1, and code 1 is reserved for OTHER, so both are
         // skipped here.
         if (id > 1) {
            String label = DefectTypes.getTractorDefectLabelById(id);
            addDefect(id, label);
         } // if
      } // while

      // OTHER is added after all the sorted entries and goes in at index 0, so it always ends up
      // first.
      addDefect(1, getString(R.string.inspection_hos_defects_option_other)); // Special OTHER selection
   }

   /** Add defects for a Trailer.
    *
    *  @param   trlType     Trailer type
    */
   private void addTrailerDefects(int trlType) {
      Enumeration<String> e = DefectTypes.getTrailerDefectIds(trlType);

      while (e.hasMoreElements()) {
         int id = StrUtils.toInt(e.nextElement(), -1);
         // The same filter as the tractor list, but the ids and labels depend on the trailer type.
         if (id > 1) {
            String label = DefectTypes.getTrailerDefectLabelById(trlType, id);
            addDefect(id, label);
         } // if
      } // while

      addDefect(1, getString(R.string.inspection_hos_defects_option_other)); // Special OTHER selection
   }

   private int getItemsCount() {
      return m_optList.size();
   }

   /** Get total counts of checked defects */
   private int getDefectsCount() {
      int ret = 0;
      for (int i = 0; i < getItemsCount(); i++) {
         OptionListItem item = getItemAt(i);
         if (item != null && item.isChecked())
            ret++;
      } // for
      return ret;
   }

   private void appendItem(OptionListItem item) {
      if (item != null)
         m_optList.add(item);
   }

   private void insertItem(OptionListItem item, int before) {
      if (item != null) {
         // An index out of range, including size(), falls back to appending.
         if (before >= 0 && before < m_optList.size())
            m_optList.insertElementAt(item, before);
         else
            appendItem(item);
      }
   }

   private OptionListItem getItemAt(int index) {
      // Returns null for an index out of range, so callers check for null before use.
      return index >= 0 && index < getItemsCount() ? m_optList.get(index) : null;
   }

   private void setHeader(String value) {
      m_title.setText(value);
   }

   private void setAccepted(boolean accepted) {
      m_accepted = accepted;
   }

   private boolean isAccepted() {
      return m_accepted;
   }

   private void close() {
      Intent data = new Intent();
      // The Defects object is returned in every case, and the result code tells whether to use it.
      data.putExtra(KEY_DEFECTS, m_defects);

      // RESULT_OK only after a successful accept. Cancel and a failed scan path give
      // RESULT_CANCELED.
      setResult(isAccepted() ? RESULT_OK : RESULT_CANCELED, data);
      finish();
   }
   /*
    * (non-Javadoc)
    *
    * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
    */
   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      // Only delegates to the superclass. Whether a configuration change recreates the activity
      // depends on its manifest entry.
      super.onConfigurationChanged(newConfig);
   }

   /// CheckedAdapter /////////////////////////////////////////////////////////////////////
   private class CheckedAdapter extends BaseAdapter {
      /**
       * Renders m_optList rows as CheckedTextViews. Checkmarks come from the ListView's choice
       * state, not from the items.
       */
      private LayoutInflater m_inflater;
      private int m_resource;
      private int m_checkedTextResourceId;
      private List<OptionListItem> m_list;

      public CheckedAdapter(Context context, int resource,
            int checkedViewResourceId, List<OptionListItem> objects) {
         m_inflater = LayoutInflater.from(context);
         m_resource = resource;
         m_checkedTextResourceId = checkedViewResourceId;
         // Keeps the caller's list reference, so the adapter always reflects the activity's
         // current items.
         m_list = objects;
      }

      @Override
      public int getCount() {
         return m_list == null ? 0 : m_list.size();
      }

      @Override
      public Object getItem(int position) {
         // Returns the position, not the item. Callers look up m_optList by position instead.
         return position;
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         // Reuses recycled rows, and only the label is set on them, so checkmark state has to come
         // from the ListView.
         if (convertView == null) {
            convertView = m_inflater.inflate(m_resource, null);
         }

         CheckedTextView checkedView = (CheckedTextView) convertView
               .findViewById(m_checkedTextResourceId);
         // Rows whose layout lacks the given text view id are returned without a label.
         if (checkedView != null)
            checkedView.setText(m_list.get(position).getLabel());

         return convertView;
      } // getView()
   } // CheckedAdapter
}

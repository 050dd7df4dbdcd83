/*
 * Lists the stored AP data files and can upload them one by one, removing each file once it is
 * accepted. A single task class does both jobs. Its Boolean argument chooses whether to send
 * first; it always ends by listing the files again, and opening the screen starts a list-only
 * pass. The worker thread drives the UI through publishProgress: plain strings become list lines,
 * and arrays led by COMMAND toggle the buttons, clear the list or change the title. Two volatile
 * flags are shared between the UI and worker threads. m_isRunning tracks whether a task is active,
 * and m_canRun is cleared by Stop or onDestroy so the file loops stop early.
 */
package com.BRADALOR.BTStudio.NetworkTests;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.BT.BTConfig;
import com.BRADALOR.Lib.Http.HttpPointsCollector;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class SendAPFilesActivity extends CollapsibleListBaseActivity {
   private static final String MAIN_HEADER = "Send AP Files";

   public static final int RESULT_SEND_AP_FILES = RESULT_FIRST_USER;

   /**
    * Set in onPreExecute and cleared in onPostExecute, both on the UI thread; the buttons read it
    * to decide between starting a task and requesting a stop.
    */
   private volatile boolean m_isRunning = false;
   /**
    * Checked by each file loop on the worker thread. Clearing it ends the current loop after the
    * file being handled, but does not interrupt an upload already under way.
    */
   private volatile boolean m_canRun = false;

   /**
    * Filled by collectFiles and read by the next sending pass, so a send uploads the files listed
    * by the previous pass.
    */
   private Vector<APDataFile> m_files = null;

   private SendAPFilesTask m_sendAPFilesTask = null;

   // **********************************************************************

   @Override
   protected void initialize() {
      super.initialize();

      m_mainButton.setText("Send");
      m_scndButton.setText("Show Files");

      m_mainButton.setVisibility(View.GONE);

      m_titleTextView.setText(MAIN_HEADER);

      m_mainButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // While a task runs, this button acts as Stop by clearing m_canRun; otherwise it
            // starts a send-then-list pass.
            if (m_isRunning) {
               m_canRun = false;
            } else {
               m_canRun = true;
               m_mainButton.setText("Stop");
               m_sendAPFilesTask = new SendAPFilesTask();
               m_sendAPFilesTask.execute(true);
            }
         }
      });

      m_scndButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            if (m_isRunning) {
               m_canRun = false;
            } else {
               m_canRun = true;
               m_scndButton.setText("Stop");
               m_sendAPFilesTask = new SendAPFilesTask();
               m_sendAPFilesTask.execute(false);
            }
         }
      });

      // Starts a list-only pass as soon as the screen opens; the Send button stays hidden until
      // that pass finds files.
      m_isRunning = false;
      m_canRun = true;
      m_scndButton.setText("Stop");
      m_sendAPFilesTask = new SendAPFilesTask();
      m_sendAPFilesTask.execute(false);
   }

   @Override
   protected void onDestroy() {
      // Stops the worker loops so a running task does not keep going through the files after the
      // screen is gone.
      m_canRun = false;
      super.onDestroy();
   }

   // **********************************************************************
   // **********************************************************************
   // **********************************************************************

   private class SendAPFilesTask extends AsyncTask<Boolean, String, Void> implements iFeedbackSink {
      /**
       * Marker in the first slot of a progress array meaning the second slot is a UI command, and
       * the third slot is an argument for UPDATE_HEADER.
       */
      private static final String COMMAND = "::COMMAND::";
      private static final String CLEAR_LIST = "CLEAR_LIST";
      private static final String UPDATE_HEADER = "UPDATE_HEADER";
      private static final String SEND_BUTTON_VISIBLE = "SEND_BUTTON_VISIBLE";
      private static final String SEND_BUTTON_GONE = "SEND_BUTTON_GONE";
      private static final String SHOW_FILES_BUTTON_VISIBLE = "SHOW_FILES_BUTTON_VISIBLE";
      private static final String SHOW_FILES_BUTTON_GONE = "SHOW_FILES_BUTTON_GONE";

      /**
       * Send URL index saved when the task starts and restored when it ends, so changes made while
       * posting do not outlast the task.
       */
      private int m_previousServer = 0;

      // ******************************
      // Overrides
      // ******************************

      @Override
      protected Void doInBackground(Boolean... params) {
         // Returns at once if a stop was requested before the worker started.
         if (!m_canRun) {
            return null;
         }

         try {
            // true comes from the Send button: upload first, then collectFiles refreshes the list
            // with whatever remains.
            if (params[0]) {
               publishProgress(new String[] { COMMAND, SHOW_FILES_BUTTON_GONE });
               doSendFiles();
            }
            collectFiles();
         } catch (Exception ex) {
            publishProgress("Ex: " + ex.getMessage());
         } finally {
            // In finally, so the Show Files button comes back even when the pass fails with an
            // exception.
            publishProgress(new String[] { COMMAND, SHOW_FILES_BUTTON_VISIBLE });
         }

         return null;
      }

      @Override
      protected void onPreExecute() {
         m_isRunning = true;
         m_previousServer = HttpSettings.getSendUrlIndex();
         m_mainButton.setText("Stop");
         m_scndButton.setText("Stop");
         removeAllItems();
         refreshListView();
      }

      @Override
      protected void onProgressUpdate(String... values) {
         // Any array not led by COMMAND is treated as text, and each non-empty element becomes its
         // own list line.
         if (values.length < 1 || !values[0].equals(COMMAND)) {
            for (int index = 0; index < values.length; index++) {
               if (!StrUtils.isEmpty(values[index])) {
                  addTextLine(values[index]);
               }
            }
            refreshListView();
            return;
         }

         if (values.length >= 2) {
            if (values[1].equals(CLEAR_LIST)) {
               removeAllItems();
               refreshListView();
            }
            //
            else if (values[1].equals(UPDATE_HEADER)) {
               if (values.length >= 3) {
                  m_titleTextView.setText(values[2]);
               }
            }
            //
            else if (values[1].equals(SEND_BUTTON_VISIBLE)) {
               m_mainButton.setVisibility(View.VISIBLE);
            } else if (values[1].equals(SEND_BUTTON_GONE)) {
               m_mainButton.setVisibility(View.GONE);
            }
            //
            else if (values[1].equals(SHOW_FILES_BUTTON_VISIBLE)) {
               m_scndButton.setVisibility(View.VISIBLE);
            } else if (values[1].equals(SHOW_FILES_BUTTON_GONE)) {
               m_scndButton.setVisibility(View.GONE);
            }
         }
      }

      @Override
      protected void onPostExecute(Void v) {
         m_isRunning = false;
         // Restored here on the UI thread after the worker is done, which undoes any change to the
         // send index made while posting.
         HttpSettings.setSendUrlIndex(m_previousServer);
         m_mainButton.setText("Send");
         m_scndButton.setText("Show Files");
         Intent intent = new Intent();

         setResult(RESULT_SEND_AP_FILES, intent);
      }

      // ******************************
      // Implementing iFeedbackSink - message processing
      // ******************************
      @Override
      public int onFeedback(int id, String message, boolean success, Object data) {
         switch (id) {
            // Feedback id 6 carrying "CLEAR" (case-insensitive) clears the list; other messages
            // with id 6 are ignored.
            case 6:
               if (message.equalsIgnoreCase("CLEAR")) {
                  publishProgress(new String[] { COMMAND, CLEAR_LIST });
               }
               break;
            default:
               if (StrUtils.hasContent(message)) {
                  publishProgress(message);
               }
         }
         return 0;
      }

      // ******************************
      // Utils
      // ******************************
      private void collectFiles() {
         // Always replaced with a new list, so a stopped pass leaves only the files gathered
         // before the stop.
         m_files = new Vector<APDataFile>();
         // Collect file names
         Vector<String> names = APDataStorage.listFiles();

         // Get the files
         APDataFile df;
         Enumeration<String> enumNames = names.elements();
         while (enumNames.hasMoreElements() && m_canRun) {
            String fileName = enumNames.nextElement();
            df = APDataStorage.get(fileName);
            //
            m_files.addElement(df);
         }
         // After a stop nothing is reported and the buttons keep their current visibility.
         if (m_canRun) {
            publishProgress("Used space: " + APDataStorage.usedSpace());

            if (m_files == null || m_files.size() <= 0) {
               publishProgress("No files to send.");
               publishProgress(new String[] { COMMAND, SEND_BUTTON_GONE });
            } else {
               int filesSent = 0;
               Enumeration<APDataFile> enumFiles = m_files.elements();

               publishProgress("# of files: " + m_files.size());
               while (enumFiles.hasMoreElements() && m_canRun) {
                  // Used as a 1-based position in the listing, for example ">> File 1 - name"; it
                  // counts files shown, not files sent.
                  filesSent++;
                  df = enumFiles.nextElement();
                  publishProgress(">> File " + filesSent + " - " + df.getFileName());
                  publishProgress("     Timestamp: " + df.getTimestamp().toUniversalString());
                  publishProgress("     Size: " + df.getData().length);
               }
               publishProgress(new String[] { COMMAND, SEND_BUTTON_VISIBLE });
            }
         }
      }

      private void doSendFiles() {
         // Clears the file listing shown before the send starts, so the list shows only this
         // upload's progress.
         publishProgress(new String[] { COMMAND, CLEAR_LIST });
         if (m_files != null) {
            Enumeration<APDataFile> enumFiles;
            // This task is passed in as the feedback sink, so collector messages come back through
            // onFeedback.
            HttpPointsCollector pc = new HttpPointsCollector(this);

            enumFiles = m_files.elements();
            APDataFile df;
            while (enumFiles.hasMoreElements() && m_canRun) {
               df = enumFiles.nextElement();

               String sessionID = df.getFileName();
               long phoneID = BTConfig.getPhoneID();

               publishProgress("Sending " + sessionID);
               int res = pc.postData(sessionID, df.getData(), phoneID, TPMGlobals.getNetworkConditionsProvider());
               publishProgress("pc.Post finished");
               // Only a result of 0 counts as success and deletes the stored file; any other value
               // is shown, and the file stays for a later attempt.
               if (res == 0) {
                  APDataStorage.del(df.getFileName());
                  publishProgress("Send OK, file removed.");
               } else {
                  publishProgress("Send error: " + res);
               }
            }

            // Decided by what is left in storage rather than by this loop, so a stop part-way
            // through also reports "Some files NOT sent" while files remain.
            if (APDataStorage.getCount(true) == 0) {
               publishProgress("All files sent.");
            } else {
               publishProgress("Some files NOT sent.");
            }
         } else {
            publishProgress("No files to send.");
         }
      }
   }

}

/*
 * Runs a one-shot ping of the server from a list screen and lists what comes back. Pressing Send
 * starts a background task that calls HttpTPMSend.sendSimplePING while the device-specific URL
 * parameters are set to the empty string it was passed. Feedback messages from the ping stream
 * into the list as they arrive. When the ping finishes, the HTTP results and a closing timestamp
 * are appended.
 */
package com.BRADALOR.BTStudio.NetworkTests;

import android.os.AsyncTask;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Common.Http.HttpTPMResults;
import com.BRADALOR.Common.Http.HttpTPMSend;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;

public class PingTestActivity extends CollapsibleListBaseActivity {
   /**
    * Item type given to every line this screen appends through showMessage.
    */
   private static final int IT_PING = 11;

   // **********************************************************************

   @Override
   protected void initialize() {
      super.initialize();

      m_mainButton.setText("Send");

      m_scndButton.setVisibility(View.GONE);

      m_titleTextView.setText("Ping Test");

      m_mainButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // A new task on each press, since an AsyncTask instance can run only once; the empty
            // string becomes the device-specific URL parameters for this ping.
            new PingTestTask().execute("");
         }
      });
   }

   // **********************************************************************
   // **********************************************************************
   // **********************************************************************

   private class PingTestTask extends AsyncTask<String, String, HttpTPMResults> implements iFeedbackSink {

      @Override
      protected HttpTPMResults doInBackground(String... params) {
         // Starts as an empty result so a non-null object is returned even if the ping call throws
         // before assigning.
         HttpTPMResults hrs = new HttpTPMResults();

         // HttpSettings is global, so the current parameters are saved here and put back in the
         // finally block, whether the ping succeeds or throws.
         String prevUrl_Params = HttpSettings.getDeviceSpecificURLParameters();
         try {
            HttpSettings.setDeviceSpecificURLParameters(params[0]);
            hrs = HttpTPMSend.sendSimplePING("BTStudioTest", this, true);
         } finally {
            HttpSettings.setDeviceSpecificURLParameters(prevUrl_Params);
         }
         return hrs;
      }

      @Override
      protected void onPreExecute() {
         // Runs on the UI thread before doInBackground, so the list is cleared and stamped with a
         // start time before any feedback line arrives.
         removeAllItems();
         showMessage("Pinging the Server. Please wait...");
         showTimestamp(null);
         refreshListView();
      }

      @Override
      protected void onProgressUpdate(String... values) {
         addTextLine(values[0]);
         refreshListView();
      }

      @Override
      protected void onPostExecute(HttpTPMResults hrs) {
         // doInBackground starts from a non-null object, but the ping call's return value is not
         // checked, so null is still handled here.
         if (hrs != null) {
            showHttpResults(hrs);
         } else {
            showMessage("No Ping Results");
         }
         showTimestamp(null);
         refreshListView();
      }

      @Override
      public int onFeedback(int type, String message, boolean success, Object data) {
         // Runs on the worker thread; publishProgress hands the text to onProgressUpdate on the UI
         // thread. Blank messages are dropped, and the return value is always 0.
         if (StrUtils.hasContent(message)) {
            publishProgress(message);
         }
         return 0;
      }

      // ****************************
      // Private utils
      // ****************************

      private void showMessage(String message) {
         if (!StrUtils.isEmpty(message)) {
            appendItem(IT_PING, message);
         }
      }

      private void showTimestamp(String caption) {
         // With a null or blank caption only the time is shown, for example "14:05:09"; with
         // caption "Start" it becomes "Start: 14:05:09".
         String timestamp = (StrUtils.hasContent(caption) ? caption + ": " : "") + DTDateTime.now().toString("HH:mm:ss");
         showMessage(timestamp);
      }

      private void showHttpResults(HttpTPMResults hrs) {
         showMessage("HTTP results");
         showMessage("msg: " + hrs.getNetResults().getSentMessage());
         showMessage("body: " + hrs.getRespBody());

         // show the response code
         showMessage("ret: " + hrs.getResponseCode());
         if (StrUtils.hasContent(hrs.getExtraErrorMessage())) {
            showMessage("err: " + hrs.getExtraErrorMessage());
         }
         showMessage("rsp len: " + hrs.getRawResponse().length());
         // Keeps at most the first 1000 characters and turns newlines into spaces, so the raw
         // response fits on one list line.
         String rawRsp = StrUtils.replace(StrUtils.left(hrs.getRawResponse(), 1000), "\n", " ");
         showMessage("rsp: " + rawRsp);

      }

   }

}

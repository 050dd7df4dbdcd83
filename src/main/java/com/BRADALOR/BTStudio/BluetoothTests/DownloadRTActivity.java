/*
 * Downloads AP data files from an RT on a background task, stores each file through APDataStorage
 * and then lists a summary of what was received. Downloading is offered only when storage holds no
 * counted files. Otherwise only "Send Data" is shown, which opens SendAPFilesActivity, and on
 * return the button state is checked again. Two volatile flags are shared between the UI thread
 * and the worker: m_isRunning decides whether the main button starts or stops, and m_canRun gates
 * the download and the summary loop. Messages to the UI pass through publishProgress, and an array
 * that starts with the COMMAND marker is read as an instruction rather than as text.
 */
package com.BRADALOR.BTStudio.BluetoothTests;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.BRADALOR.BTStudio.BTStudioActivity;
import com.BRADALOR.BTStudio.NetworkTests.SendAPFilesActivity;
import com.BRADALOR.BTStudio.R;
import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Common.AppDebug;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Lib.RT.APDataFile;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.RTGetAPFiles;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Vector;

public class DownloadRTActivity extends CollapsibleListBaseActivity implements View.OnClickListener
{
  public static final String KEY_RT_ADDRESS = "RT_Address";


  private static final String TAG = DownloadRTActivity.class.getSimpleName();


  private Button m_clearDataButton = null;

  private String m_bdAddress = "00.00.00.00.00.00";

  /**
   * Created anew by each download and filled by onFeedback. It stays null until the first download
   * runs.
   */
  private Vector<APDataFile> m_files = null;

  /**
   * Set in onPreExecute and cleared in onPostExecute, both on the UI thread.
   */
  private volatile boolean m_isRunning = false;
  /**
   * Cleared by stop() and onDestroy(). In this class it is read only by doInBackground before
   * downloading and by the showFiles loop.
   */
  private volatile boolean m_canRun = false;

  private DownloadRTTask m_downloadRTTask = null;


  @Override
  protected void initialize()
  {
    super.initialize();

    Bundle data = getIntent().getExtras();
    if (data != null && data.containsKey(KEY_RT_ADDRESS))
      m_bdAddress = data.getString(KEY_RT_ADDRESS);


    m_mainButton.setText("Download");

    m_scndButton.setText("Send Data");


    //
    // Create and set clear data button's layout properties
    //
    m_clearDataButton = (Button)getLayoutInflater().inflate(R.layout.collapsible_list_button, null, false);
    m_clearDataButton.setText("Clear Data");

    int height = getResources().getDimensionPixelSize(R.dimen.PAIRED_BTN_HEIGHT);
    int width  = getResources().getDimensionPixelSize(R.dimen.PAIRED_BTN_WIDTH);

    LinearLayout.LayoutParams clearDataButtonLayoutParams;
    clearDataButtonLayoutParams = new LinearLayout.LayoutParams(width, height);
    clearDataButtonLayoutParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.LAYOUT_SIZE_10);
    clearDataButtonLayoutParams.gravity = Gravity.CENTER;

    LinearLayout layoutContainer = (LinearLayout)findViewById(R.id.msg_btns);
    layoutContainer.addView(m_clearDataButton, clearDataButtonLayoutParams);

    m_titleTextView.setText("RT: " + m_bdAddress);

    m_mainButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        // The main button toggles. While a task runs it clears m_canRun; otherwise it relabels
        // itself "Stop" and starts a task.
        if (m_isRunning)
          stop();
        else
        {
          m_mainButton.setText("Stop");
          start();
        }
      }
    });

    m_scndButton.setOnClickListener(this);

    m_clearDataButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        // Deletes every stored file. The check that follows then finds a count of zero, clears the
        // list and shows Download again.
        Vector<String> filesToDelete = APDataStorage.listFiles();

        for (int i = 0; i < filesToDelete.size(); i++)
        {
          APDataStorage.del(filesToDelete.elementAt(i));
        }

        checkForFilesPresentAndUpdateButtons();
      }
    });

    m_isRunning = false;

    // The warning comes first. The check below clears the list only when the count is zero, so the
    // warning stays while files remain.
    warnIfFilesPresent();

    checkForFilesPresentAndUpdateButtons();
  }


  public void onClick(View v)
  {
    if (v.equals(m_scndButton))
    {
      Intent intent = new Intent(this, SendAPFilesActivity.class);
      startActivityForResult(intent, BTStudioActivity.REQUEST_OPTION_SEND_AP_FILES);
    }
  }

  private void start()
  {
    // The flag must be set before execute so that doInBackground sees it true.
    m_canRun = true;

    m_downloadRTTask = new DownloadRTTask();
    m_downloadRTTask.execute(m_bdAddress);
  }

  private void stop()
  {
    m_canRun = false;
  }

  private void warnIfFilesPresent()
  {
    if (APDataStorage.getCount(true) > 0)
    {
      removeAllItems();

      addTextLine("WARNING");
      addTextLine("You have not sent files");
      addTextLine("Downloading is DISABLED");

      refreshListView();
    }
  }

  private void checkForFilesPresentAndUpdateButtons()
  {
    //
    // Show appropriate options depending on the presence (or absence)
    // of files - one can't download anything unless existing downloaded
    // files are finished.
    //
    if (APDataStorage.getCount(true) > 0)
    {
      // With files waiting, Download is hidden and Send Data is shown.
      m_mainButton.setVisibility(View.GONE);
      m_scndButton.setVisibility(View.VISIBLE);
    }
    else
    {
      removeAllItems();
      refreshListView();

      m_mainButton.setVisibility(View.VISIBLE);
      m_scndButton.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onDestroy()
  {
    // Tells a running task's summary loop to stop listing.
    m_canRun = false;

    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    Log.v(TAG, "ar rqCode: " + requestCode + "; resCode: " + resultCode);

    switch (requestCode)
    {
    case BTStudioActivity.REQUEST_OPTION_SEND_AP_FILES:
      // After returning from the send screen, files still present show the warning again and keep
      // downloading hidden.
      warnIfFilesPresent();
      checkForFilesPresentAndUpdateButtons();
      break;

    default:
      break;
    }
  }

  private class DownloadRTTask extends AsyncTask<String, String, Void> implements iFeedbackSink
  {
    private static final String COMMAND = "::COMMAND::";
    private static final String CLEAR_LIST = "CLEAR_LIST";
    private static final String UPDATE_HEADER = "UPDATE_HEADER";


    @Override
    protected Void doInBackground(String ... args)
    {
      if (m_canRun)
      {
        String bdAddress = args[0];
        download(bdAddress);
      }
      return null;
    }

    @Override
    protected void onPreExecute()
    {
      m_isRunning = true;

      removeAllItems();
      addTextLine("Starting download...");
      refreshListView();
    }

    protected void onProgressUpdate(String ... msgs)
    {
      // For example, publishProgress(COMMAND, UPDATE_HEADER, "X") sets the title to "X".
      // CLEAR_LIST empties the list, and any other instruction is ignored. The return keeps the
      // marker out of the list.
      if (msgs.length >= 1 && COMMAND.equals(msgs[0]))
      {
        if (msgs.length >= 2)
        {
          if (msgs[1].equals(CLEAR_LIST))
          {
            removeAllItems();
            refreshListView();
          }
          else if (msgs[1].equals(UPDATE_HEADER))
          {
            if (msgs.length >= 3)
              m_titleTextView.setText(msgs[2]);
          }
        }
        return;
      }

      for (int i = 0; i < msgs.length; i++)
      {
        // Plain messages add each non-empty element as its own line.
        if (StrUtils.isEmpty(msgs[i]) == false)
          addTextLine(msgs[i]);
      }

      refreshListView();
    }

    @Override
    protected void onPostExecute(Void v)
    {
      m_mainButton.setText("Download");

      // If the download stored files, this swaps in Send Data in place of Download.
      checkForFilesPresentAndUpdateButtons();

      m_isRunning = false;
    }

    @Override
    public int onFeedback(int eventType, String message, boolean success, Object data)
    {
      // Becomes 1 only when storing a received file fails.
      int result = 0;

      switch (eventType)
      {
      // A downloaded file arrives as the event object
      case 6:
        try
        {
          publishProgress("FILE RECEIVED");

          // A wrong type throws here and is caught below. The exception's message is shown, and
          // the object is not added to m_files.
          APDataFile df = (APDataFile)data;

          if (APDataStorage.add(df))
          {
            publishProgress(df.getFileName() + " stored.");
          }
          else
          {
            publishProgress("ERROR storing " + df.getFileName());
            result = 1;
          }

          // The file is recorded even when storing it failed, so the summary still lists it.
          m_files.addElement((APDataFile)data);
        }
        catch (Exception ex)
        {
          publishProgress(ex.getMessage());
          SysLog.add(ex, "");
        }
        break;

      // The message becomes the new title
      case 7:
        publishProgress(COMMAND, UPDATE_HEADER, message);
        break;

      default:
        // Null or empty messages are published too, but onProgressUpdate skips them.
        publishProgress(message);
        break;
      }

      return result;
    }

    private void showFiles()
    {
      if (m_files != null)
      {
        Enumeration<APDataFile> e = m_files.elements();

        int num = 0;

        publishProgress("SUMMARY");

        // Clearing m_canRun cuts the listing short, but the final count still reports every file
        // received.
        while (e.hasMoreElements() && m_canRun)
        {
          num++;

          APDataFile df = e.nextElement();

          publishProgress(">> File " + num + " - " + df.getFileName());
          publishProgress("     Timestamp: " + df.getTimestamp().toUniversalString());
          publishProgress("     Size: " + df.getData().length);
        }

        publishProgress("# of files: " + m_files.size());
      }
      else
        publishProgress("No files downloaded");
    }

    private void download(String bdAddress)
    {
      RTGetAPFiles apDownloader = new RTGetAPFiles(this);
      Exception ex              = null;

      // A new vector makes sure files from an earlier run are not counted again.
      m_files = new Vector<APDataFile>();

      try
      {
        boolean debug = AppDebug.isDebugOn(8L);
        apDownloader.retrieveAPFiles(bdAddress, true, Config.getInstance().AccessPoint.getSizesToSkip(), debug);

        // CollectedData is reported only as a diagnostic line.
        if (apDownloader.CollectedData == null)
          publishProgress("CollectedData is null");
        else
          publishProgress("CollectedData size: " + apDownloader.CollectedData.size());

      }
      catch (Exception e)
      {
        ex = e;
      }
      finally
      {
        // Any exception is reported first. The summary then runs whether or not the download
        // threw.
        if (ex != null)
          publishProgress("Ex: " + ex.getMessage());

        showFiles();
      }
    }
  }
}

/*
 * Reads an AVL burst from the RT whose address comes in the launching intent, and lists a summary
 * of it. Each press of the main button starts a new ReadAVLTask. The task calls
 * RTInterface.retrieveAVLBurst on a worker thread and passes itself as the feedback sink, so any
 * non-empty message is published as a list line. When the burst comes back it replaces the list
 * with its counts and, if there is one, the fields of the last record with valid GPS.
 */
package com.BRADALOR.BTStudio.BluetoothTests;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.BRADALOR.BTStudio.Utils.CollapsibleListBaseActivity;
import com.BRADALOR.Common.RT.RTInterface;
import com.BRADALOR.Lib.RT.AVLBurst;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.iFeedbackSink;

public class AVLBurstActivity extends CollapsibleListBaseActivity
{
  public static final String KEY_RT_ADDRESS = "RT_Address";

  private static final int IT_BURST = 11;

  /**
   * The address stays at this default when the intent has no KEY_RT_ADDRESS extra.
   */
  private String m_bdAddress = "00.00.00.00.00.00";


  @Override
  protected void initialize()
  {
    super.initialize();

    m_mainButton.setText("Read AVL");
    m_scndButton.setVisibility(View.GONE);

    Bundle data = getIntent().getExtras();
    if (data != null && data.containsKey(KEY_RT_ADDRESS))
      m_bdAddress = data.getString(KEY_RT_ADDRESS);

    m_titleTextView.setText("RT: " + m_bdAddress);

    m_mainButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View arg0)
      {
        // A fresh task is needed on every click, because an AsyncTask instance can be executed
        // only once.
        ReadAVLTask readAVLTask = new ReadAVLTask();
        readAVLTask.execute(m_bdAddress);
      }
    });
  }

  private class ReadAVLTask extends AsyncTask<String, String, AVLBurst> implements iFeedbackSink
  {
    @Override
    protected AVLBurst doInBackground(String ... args)
    {
      String bdAddress = args[0];

      return RTInterface.retrieveAVLBurst(this, bdAddress);
    }

    @Override
    protected void onPreExecute()
    {
      removeAllItems();
      addTextLine("Reading...");
      refreshListView();
    }

    /**
     * This runs on the UI thread. Only the first string is shown; onFeedback always publishes
     * exactly one.
     */
    protected void onProgressUpdate(String ... msgs)
    {
      addTextLine(msgs[0]);
      refreshListView();
    }

    @Override
    protected void onPostExecute(AVLBurst burst)
    {
      // A null or empty burst does not clear the list, so "Nothing read" is added below the
      // progress lines already there.
      if (burst != null && burst.getCount() > 0)
      {
        removeAllItems();

        // A serial number that does not parse falls back to 0.
        long sn = StrUtils.toLong(burst.getRTSerialNo(), 0);

        // Only this first item carries the burst object as its data.
        appendItem(IT_BURST, "Burst: " + burst.getCount(), burst);
        appendItem(IT_BURST, "RT: " + StrUtils.longToPretty(sn));
        appendItem(IT_BURST, "Valid GPS: " + burst.getNumOfRecordsWithValidGPS());
        appendItem(IT_BURST, "Total read: " + burst.getTotalRead());

        AVLData avl = burst.lastElementWithValidGPS();

        // A burst without a GPS fix has no such record (null).
        if (avl != null)
        {
          appendItem(IT_BURST, "Odometer: " + avl.getOdometer());
          appendItem(IT_BURST, "Lat: " + avl.getLatitude());
          appendItem(IT_BURST, "Lon: " + avl.getLongitude());
          appendItem(IT_BURST, "GPS speed: " + avl.getGPSSpeed());
          // The cast drops the fractional part of the ECM speed.
          appendItem(IT_BURST, "ECM speed: " + (int)avl.getECMSpeed());
        }
      }
      else
        addTextLine("Nothing read");

      refreshListView();
    }

    @Override
    public int onFeedback(int eventType, String message, boolean success, Object data)
    {
      if (StrUtils.hasContent(message))
      {
        publishProgress(message);
      }

      return 0;
    }
  }
}

/*
 * Uploads a byte array to a server over HTTP and maps the server's reply to a numeric response
 * code. postData checks the data and the network conditions, Base64-encodes the payload, and sends
 * it with descriptive headers to the URL from HttpSettings. It then reads the whole reply as text,
 * which is expected to parse to one of the RESP_ codes. Progress and errors go to the Android log
 * and to the optional iFeedbackSink. ConnectStats is incremented on entry and once on each exit
 * path, and any non-success reply makes HttpSettings advance to its next post URL.
 */
package com.BRADALOR.Lib.Http;

import android.util.Log;

import com.BRADALOR.Lib.Base64;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;

// ################################################################
public class HttpPointsCollector 
// ################################################################
{
  private final static String TAG = "HttpPointsCollector";
  
  /**
   * When this is null, the show helpers skip the Android log call as well as the feedback, because
   * both sit inside the same check.
   */
  private iFeedbackSink m_feedback = null;
  
  /**
   * The non-negative codes are what the reply text is expected to contain. RESP_Error is the
   * fallback when the reply does not convert to an integer, and RESP_Weak_Signal and RESP_Net_Off
   * are set locally without any network call.
   */
  public final static int RESP_Unknown = 8;
  public final static int RESP_DBError = 7;
  public final static int RESP_InvalidID = 6;
  public final static int RESP_IOException = 3;
  public final static int RESP_MaxFileExceeeded = 2;
  public final static int RESP_FileSizeMismatch = 1;
  public final static int RESP_NoFile = 4;
  public final static int RESP_Disabled = 9;
  public final static int RESP_Success = 0;

  public final static int RESP_Upgrade = -1;
  public final static int RESP_Error = -2;
  public final static int RESP_NULL_Data = -3;
  public final static int RESP_Net_Off = -4;
  public final static int RESP_Weak_Signal = -5;
  
  // =================================================================
  public HttpPointsCollector(iFeedbackSink feedback) 
  // =================================================================
  {
    m_feedback = feedback;
  }


  // =================================================================  
  private void showMessage(String s)
  // =================================================================
  {
    if (m_feedback != null)
    {
      Log.v(TAG, "MESSAGE-HTTPPost: + " + s);
      // Feedback types used here are 1 for messages, 4 for debug text (the only call passing true)
      // and 3 for errors.
      m_feedback.onFeedback(1, s, false, null);
    }
  }

  // =================================================================
  private void showDebug(String s)
  // =================================================================
  {
    if (m_feedback != null)
    {
      Log.d(TAG, "DEBUG-HTTPPost: + " + s);
      m_feedback.onFeedback(4, s, true, null);
    }
  }

  // =================================================================
  private void showError(String s)
  // =================================================================
  {
    if (m_feedback != null)
    {
      Log.e(TAG, "ERROR-HTTPPost: + " + s);
      m_feedback.onFeedback(3, s, false, null);
    }
  }

  // =================================================================  
  public int postData(String name, byte[] data, long bsID, 
                      iNetworkConditions networkConditions)
  // =================================================================
  {
    int response = RESP_Success;

    // Paired with exactly one incPostOut on each path: null data, weak signal, network not
    // allowed, or after the upload attempt.
    ConnectStats.incPostIn();

    if (data == null)
    {
      SysLog.add(4, "AP null data to send");
      ConnectStats.incPostOut();
      // Null data returns 0, which equals RESP_Success, and does not rotate the post URL.
      response = 0;
    }
    else if (networkConditions != null && !networkConditions.isRadioSignalAcceptable())
    {
      ConnectStats.incPostOut();
      // Signal strength is checked before network permission; a null networkConditions skips both
      // checks.
      response = RESP_Weak_Signal;
    }
    else if (networkConditions != null && !networkConditions.isNetworkAllowed())
    {
      ConnectStats.incPostOut();
      response = RESP_Net_Off;
    }
    else
    {
      StringBuffer responseMessage = new StringBuffer();
      try
      {
        showMessage("Data post started...");

        String encodedData;
        if (data != null)
          encodedData = Base64.encode(data);
        else
          encodedData = "<empty>";

        // Device-specific parameters are appended verbatim, so they must already carry their own
        // separator.
        String requestURL = HttpSettings.getPostURL();
        if (StrUtils.hasContent(HttpSettings.getDeviceSpecificURLParameters()))
          requestURL += HttpSettings.getDeviceSpecificURLParameters();

        showDebug("URL: " + requestURL);
        URL url = new URL(requestURL);

        URLConnection conn = url.openConnection();

        // If openConnection returns null, nothing is sent, the reply stays empty and the response
        // falls back to the default in the conversion below.
        if (conn != null)
        {
          showDebug("Connected. Sending...");

          // Setup headers...
          conn.setRequestProperty("User-Agent", "tpMobile");
          conn.setRequestProperty("Content-Language", "en-CA");
          conn.setRequestProperty("Content-Type", "binary/octet-stream");
          conn.setRequestProperty("Content-Transfer-Encoding", "base64");
          // The length sent is that of the Base64 text, while totalbytes carries the raw byte
          // count; e.g. the 37-byte test string encodes to 4 * ceil(37 / 3) = 52 characters.
          conn.setRequestProperty("Content-Length", String.valueOf(encodedData.length()));
          conn.setDoOutput(true);

          conn.setRequestProperty("Device-Class", "mobile");
          conn.setRequestProperty("Device-Lang", "android");


          long baseid = 1;
          // A base id of zero or less is sent as 1.
          if (bsID > 0) baseid = bsID;
          conn.setRequestProperty("baseid", String.valueOf(baseid));
          conn.setRequestProperty("totalbytes", String.valueOf((data==null)?(0):(data.length)));
          conn.setRequestProperty("filename", name);

          // Base64 output is ASCII, so the bytes written match the character count given in
          // Content-Length.
          OutputStreamWriter dos = new OutputStreamWriter(conn.getOutputStream());

          // Send the data...
          dos.write(encodedData);

          dos.flush();

          showDebug("File sent. Reading response...");

          // The whole reply is read one byte at a time, and each byte is cast to char, so the
          // reply is treated as single-byte text.
          DataInputStream dis = new DataInputStream(conn.getInputStream());

          int ch;
          while ((ch = dis.read()) != -1)
            responseMessage.append((char)ch);

          // File sent, and response received
          try { dis.close(); } catch (Exception ex1) {}
          try { dos.close(); } catch (Exception ex1) {}

          // The timestamp is set only when the reply has been read without an exception.
          HttpSend.setLastHttpTimestamp(new DTDateTime());
        } // if connected

        showMessage("Data post finished.");
      }
      catch (IOException ex)
      {
        String error = (ex.getMessage() != null) ? ex.getMessage() : ex.toString();
        showError(error);
        // Errors whose text contains "NS101" or "SignIn" are still shown but are not written to
        // SysLog.
        if (error.indexOf("NS101") == -1 && error.indexOf("SignIn") == -1)
          SysLog.add(ex, "PC.postData.1");
        showMessage("AP Post failed (1)");
      }
      catch (Exception ex)
      {
        SysLog.add(ex, "PC.postData.2");
        showMessage("AP Post failed (2)");
      }


      ConnectStats.incPostOut();

      // A reply such as "0" gives RESP_Success. An empty or partial reply left after a failure
      // falls back to the default RESP_Error when StrUtils cannot convert it.
      response = StrUtils.toInt(responseMessage.toString(), RESP_Error);
      // Every code other than success rotates the URL, including server codes such as
      // RESP_InvalidID, so the next post goes to a different URL.
      if (response != RESP_Success)
        HttpSettings.useNextPostUrl();

    }

    return response;
  }

}

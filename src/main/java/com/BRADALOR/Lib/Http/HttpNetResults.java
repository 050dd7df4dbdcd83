/*
 * Mutable holder for the outcome of one HTTP exchange: the message sent, whether a connection was
 * made, the HTTP status, an error code and message, and the response content. Getters for the
 * three string fields pass their values through StrUtils.notNullStr. copyFrom overwrites every
 * field with those of another instance, so one result object can be refreshed from another.
 */
package com.BRADALOR.Lib.Http;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

// ################################################################
public class HttpNetResults
// ################################################################
{
  /**
   * All fields start empty, false or zero, so a fresh instance reads as "not connected, no error".
   */
  private String m_sentMessage = "";
  private boolean m_connected = false;
  private int m_httpStatus = 0;
  private int m_errorCode = 0;
  private String m_errorMessage = "";
  private String m_content = "";


  // =================================================================    
  public void copyFrom(HttpNetResults r)
  // =================================================================
  {
    try
    {
      // A null source leaves this object unchanged.
      if (r != null)
      {
        // String references are copied; because String is immutable, later setter calls on either
        // object do not affect the other.
        m_sentMessage = r.m_sentMessage;
        m_connected = r.m_connected;
        m_httpStatus = r.m_httpStatus;
        m_errorCode = r.m_errorCode;
        m_errorMessage = r.m_errorMessage;
        m_content = r.m_content;
      }
    }
    catch (Exception ex)
    {
      SysLog.add(ex, "HttpNetResults.copyFrom");
    }
  }

  // =================================================================    
  public boolean isConnected() { return m_connected; }
  // =================================================================

  // =================================================================    
  public void setConnected(boolean value) { m_connected = value; }
  // =================================================================

  // =================================================================    
  public String getSentMessage() 
  // =================================================================
  { 
    // setSentMessage stores its argument as given, so null is normalised here on read.
    return StrUtils.notNullStr(m_sentMessage); 
  }

  // =================================================================    
  public void setSentMessage(String value) 
  // =================================================================
  { 
    m_sentMessage = value; 
  }

  // =================================================================    
  public String getContent() 
  // =================================================================
  { 
    return StrUtils.notNullStr(m_content); 
  }

  // =================================================================    
  public void setContent(String value) 
  // =================================================================
  { 
    m_content = value; 
  }

  // =================================================================    
  public int getErrorCode() 
  // =================================================================
  { 
    return m_errorCode; 
  }
  
  // =================================================================    
  public void setErrorCode(int value) 
  // =================================================================
  { 
    m_errorCode = value; 
  }

  // =================================================================    
  public int getHttpStatus() 
  // =================================================================
  { 
    return m_httpStatus; 
  }

  // =================================================================    
  public void setHttpStatus(int value) 
  // =================================================================
  { 
    m_httpStatus = value; 
  }

  // =================================================================    
  public String getErrorMessage() 
  // =================================================================
  { 
    return StrUtils.notNullStr(m_errorMessage); 
  }

  // =================================================================    
  public void setErrorMessage(String value) 
  // =================================================================
  { 
    // Unlike setSentMessage and setContent, this setter normalises null on write.
    m_errorMessage = StrUtils.notNullStr(value); 
  }


}

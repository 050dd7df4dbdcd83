package com.BRADALOR.Common.MEvents;

import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;

/**
 * Supported properties:
 * 
 * - type  ..................... <Integer indicating the fix type>
 *         fix:
 *          0) Unassigned, unknown type.
 *          1) Distance ADDITION.
 *          2) Distance SETTING.
 * - fix . <Distance to add or to set> 
 * 
 */
public class MEvDistanceFix extends MobileEvent
 {
   /**
    * FIX_UNK to FIX_SET is the only valid range for the type. setType maps anything outside it to
    * FIX_UNK.
    */
   public final static int FIX_UNK = 0;
   public final static int FIX_ADD = 1;
   public final static int FIX_SET = 2;
  
   private int m_type;  // fix type
   private int m_fix;   // distance fix

   public MEvDistanceFix(DTDateTime dt, String driverID)
    {
      super(dt, driverID);
      setEventType(32);
      m_type = FIX_UNK;
      m_fix = 0;
    }

   public MEvDistanceFix(DTDateTime dt, String driverID, int type, int fix)
    {
      this(dt, driverID);
      m_type = type;
      m_fix = fix;
    }

   /**
    * The body is parsed from "type=..;fix=.." parameters. A missing or invalid value falls back to
    * 0, which is FIX_UNK with no distance. The driver ID is read from "did=", empty when the body
    * has none.
    */
   public MEvDistanceFix(DTDateTime dt, String body, byte syntaxVsn)
    {
      this(dt, "");
      fromString(body);
    }
   
   public String getEventSymbol() 
    { 
      return "VEH"; 
    }

   public String toString()
    {
      Params par = new Params();
      par.add("type", getType());
      par.add("fix", getFix());
      return super.toString() + ";" + par.toString();
    }

   public void fromString(String sStr)
    {
      super.fromString(sStr);
      setType(StrUtils.getParseValue(sStr, "type", 0));
      setFix(StrUtils.getParseValue(sStr, "fix", 0));
    }

   /**
    * Appends this event's own parameters after the base fields, separated by ';'.
    */
   public String toFullString()
    {
      StringBuffer sb = new StringBuffer(super.toFullString());
      sb.append(";");
      sb.append(toString());
      return sb.toString();
    }
   
   public int getType()
    {
      return m_type;
    }
    
   public void setType(int value)
    {
      m_type = value;
      if ((m_type < FIX_UNK) || (m_type > FIX_SET)) m_type = FIX_UNK;
    }
    
   public void setType(String value)
    {
      setType(StrUtils.toInt(value, FIX_UNK));
    }
    
   public int getFix()
    {
      return m_fix;
    }
    
   public void setFix(int value)
    {
      m_fix = value;
    }
    
 }

/*
 * Holds one remark with an id, label, use flags and sort key, read from and written to text of the
 * form "id=lbl#label!use#n!sort#n". Every constructor starts from clear's defaults. fromString
 * splits at '=' and reads the keyed values through Params, and toString writes the same layout
 * back.
 */
package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.Params;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

/** Remarks
 
 */
public class CustomRemark {	
    

    private int m_id;
    private String m_label;
    private int m_use;
    private int m_sort;
    
    public static final int BAD_ID = -1;
    /**
     * The values are powers of two, so they can be combined; for example, 6 marks a driver remark
     * that is also an SMS.
     */
    public static final int USE_NOWHERE = 0;
	public static final int USE_EVERYWHERE = 1;
    public static final int USE_DRIVER_REM = 2;
    public static final int USE_SMS = 4;
    public static final int USE_SMS_REPLY = 8;
    
    private static final char m_separator = '!';
    private static final String m_assigner = "#";
    
	
	

    // constructors
    public CustomRemark() {clear();}
    
    public CustomRemark(String str) {fromString(str);}
    
    /**
     * The id is prefixed with '=', so (3, "lbl#Late") is parsed the same as "3=lbl#Late".
     */
    public CustomRemark(int id, String str) 
    {this.fromString(id+"="+str);}
    
    

    
    // clear all values
    private void clear()
    {
        m_id = BAD_ID;
        m_label = "";
		// This default applies only when parsing stops early. A parsed remark with no "use" value
		// gets USE_NOWHERE instead.
		m_use = USE_EVERYWHERE;
        m_sort = 0;
    }
    
    
    
            
    // overriden toString()
    @Override
    public String toString() 
    {
        // An id of 3, label "Late", use 2 and sort 1 give "3=lbl#Late!use#2!sort#1".
        StringBuffer ret = new StringBuffer(30);
        
        ret.append(m_id);
        ret.append("="); 
        
        ret.append("lbl"); ret.append(m_assigner); ret.append(m_label);
        ret.append(m_separator); 
        
		ret.append("use"); ret.append(m_assigner); ret.append(m_use);
        ret.append(m_separator); 
        
        ret.append("sort"); ret.append(m_assigner); ret.append(m_sort);
        
        return ret.toString();
    }
   
    
    
    
    // separate value into pairs
    private void fromString(String src)
    {
        clear();
        
        try
        {
            String str = src;
            String[] pairs = StrUtils.split(str, '=');
            // With fewer than two pieces, the remark keeps BAD_ID and its default values.
            if(pairs != null && pairs.length >= 2)
            {
                m_id = StrUtils.toInt(pairs[0], BAD_ID);
                // An id that is negative or cannot be parsed becomes BAD_ID, and the label, use
                // and sort stay at their defaults.
                if(m_id <= BAD_ID) { m_id = BAD_ID; return;}
                
                Params p = new Params(m_separator, m_assigner, pairs[1]);
                
                m_label = p.getValue("lbl");
                // A missing or non-numeric "use" value gives USE_NOWHERE, and a missing "sort"
                // value gives 0.
                m_use   = StrUtils.toInt(p.getValue("use"), USE_NOWHERE);
                m_sort  = StrUtils.toInt(p.getValue("sort"), 0);
            }
        }catch(Exception ex){SysLog.add(ex, "CustomRemark.fromString");}
    }
    
    
    
    public String getLabel()
    {
        return m_label;
    }
        
    public int getID()
    {
        return m_id;
    }
	
    public int getUse()
    {
        return m_use;
    }
    
    public int getSort()
    {
        return m_sort;
    }
    
    
}

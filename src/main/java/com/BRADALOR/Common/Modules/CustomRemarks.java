package com.BRADALOR.Common.Modules;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** CustomRemarks. Hold custom/parametrized remarks for given driver/engine
 */
public class CustomRemarks
{
    Hashtable<Integer, CustomRemark> m_remarks = new Hashtable<Integer, CustomRemark>(20);
    
    
    
    
    // get count
    public int getCount()
    {
        return m_remarks.size();
    }
    
    
    
    
    
    
    
    // add remark, uniqueness guaranteed
    public void add(CustomRemark cr)
    {
        // Remarks with BAD_ID are dropped and the first remark with a given id wins; later
        // duplicates are ignored.
        if(cr != null && cr.getID() != CustomRemark.BAD_ID 
                            && !exists(cr.getID())) 
        {   
            m_remarks.put(new Integer(cr.getID()), cr);
        }
    }
    
    
    
    /** add remarks from string
     * 
     * @param s string re-split into remarks
     */
    public void add(String s)
    {   
        // Entries are separated by ";", matching toString(); the leading empty token from
        // toString() parses to BAD_ID and is skipped.
        String[] toks = StrUtils.split(s, ';');
        for(int i = 0; i < toks.length; ++i)
        {
            String str = toks[i];
            try
            { add(new CustomRemark(str));
            }catch(Exception ex){SysLog.add(ex, "CREM.add "+str);}
        }
    }
    
    
    
    // get remark based on id
    public CustomRemark get(int id)
    {
        return exists(id) ? m_remarks.get(new Integer(id)) : null;
    }
    
    // get label for given id
    public String getLabel(int id)
    {
        String ret = "";
        CustomRemark cr = get(id);
        if(cr != null) ret = cr.getLabel();
        return ret;
    }
    
    
    
    public boolean exists(int id)
    {
        return m_remarks.containsKey(new Integer(id));
    }
    
    
        
    /* get array of available ids
     * 
     * @param fltUse type of CR to filter - driver, web etc.
     * 
     * @return Vector of integers, filtered if type given
     */
    public Vector<Integer> getIDs(int fltUse)
    {   
        Vector<Integer> ret = new Vector<Integer>(); // put elements as unsorted from hashtable
        Enumeration<CustomRemark>  e = m_remarks.elements();
        
        while(e.hasMoreElements())
        {
            CustomRemark cr = e.nextElement();
			// USE_EVERYWHERE as the filter returns all ids; otherwise a remark matches when it is
			// usable everywhere or shares a flag bit, e.g. use 6 matches filter 4.
			if(fltUse == CustomRemark.USE_EVERYWHERE || cr.getUse() == CustomRemark.USE_EVERYWHERE || 
				(cr.getUse() & fltUse) > 0) 
            {
                ret.insertElementAt(new Integer(cr.getID()), 0);
            }
        }
        
        return ret; // reverse of the enumeration order
    }
    
    
    
    
    
    public Vector<Integer> getIDs()
    {
        return getIDs(CustomRemark.USE_EVERYWHERE);
    }
    
    
    // convert to string for storage
    @Override
    public String toString()
    {
        // Output starts and ends with ";", e.g. ";1=lbl#A!use#1!sort#0;"; order follows the
        // hashtable, not id or sort.
        StringBuffer sb = new StringBuffer(";");
        Enumeration<CustomRemark>  e = m_remarks.elements();
        while(e.hasMoreElements())
        {
            CustomRemark cr = e.nextElement();
            sb.append(cr.toString());
            sb.append(";"); // delimit remarks
        }
        return sb.toString();
    }
    
}

package com.BRADALOR.Common;

import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Class to store details about the company owning the tractor
 */
public class CompanyDetails 
{
  // company name  
  private String m_name;       
  
  // company GMT offset
  private int m_gmtOffset;       
  
  // company DST offset 
  private int m_dstOffset;   

  // address line 1
  private String m_addr1;      
  
  // address line 2
  private String m_addr2;      
  
  // Company city
  private String m_city;      
  
  // company Postal code 
  private String m_pcod;     
  
  // Company state   
  private String m_stat;     
  
  // Company country
  private String m_ctry;    

	public CompanyDetails()
	{
	  m_name = "";
    m_gmtOffset = 0;
    m_dstOffset = 0;
    m_addr1	= "";
    m_addr2	= "";
    m_city = "";
    m_pcod = "";
    m_stat = "";
    m_ctry = "";
	}

	/**
	 * @return CompanyDetails in a single string
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The name is written without escaping, so a ';' inside it would cut it short when parsed
		// back.
		sb.append("cmp=").append(getName());
		// The offsets are written as whole minutes, as stored by set(), and fromString() reads
		// them back as integers.
		sb.append(";gmt=").append(String.valueOf(getGmtOffset()));
		sb.append(";dst=").append(String.valueOf(getDstOffset()));
		sb.append(";addr1=").append(String.valueOf(getAddr1()));
		sb.append(";addr2=").append(String.valueOf(getAddr2()));
		sb.append(";city=").append(String.valueOf(getCity()));
		sb.append(";pcod=").append(String.valueOf(getPCode()));
		sb.append(";stat=").append(String.valueOf(getState()));
		sb.append(";ctry=").append(String.valueOf(getCountry()));
		return sb.toString();
	}

	/**
	 * Fills Company Details attributes from a string,
	 * given in format: cmp=X;gmt=X;dst=X;addr1=X;addr2=X;city=X;pcod=X;stat=X;ctry=X
	 * 
	 * @param sStr
	 *          string to parse
	 */
	public void fromString(String sStr)
	{
	  try
	  {
		  // Each field is parsed on its own, so a missing key only resets that field to its
		  // default.
		  setName(StrUtils.getValueStartingWith(sStr, "cmp=", ";", ""));
		  // A missing or non-numeric offset becomes 0.
		  setGmtOffset(StrUtils.toInt(StrUtils.getValueStartingWith(sStr, "gmt=", ";", "0"), 0));
		  setDstOffset(StrUtils.toInt(StrUtils.getValueStartingWith(sStr, "dst=", ";", "0"), 0));
		  // Keys are matched by prefix, so the order in the string does not matter.
		  setAddr1(StrUtils.getValueStartingWith(sStr, "addr1=", ";", ""));
		  setAddr2(StrUtils.getValueStartingWith(sStr, "addr2=", ";", ""));
		  setCity(StrUtils.getValueStartingWith(sStr, "city=", ";", ""));
		  setPCode(StrUtils.getValueStartingWith(sStr, "pcod=", ";", ""));
		  setState(StrUtils.getValueStartingWith(sStr, "stat=", ";", ""));
		  setCountry(StrUtils.getValueStartingWith(sStr, "ctry=", ";", ""));
	  }
	  catch (Exception e)
	  {
		 SysLog.add(e, "CompanyDetails fromString()");
	  }
	}

  /**
   * Set company details by reading from a hashtable
   * 
   * @param params
   *          hashtable of key/value pairs, such as company name, city etc.
   */
	public void set(Hashtable<String, String> params)
	{
		// Only keys present in the table are applied; absent keys leave the current values
		// unchanged.
		if (params.containsKey("cname")) // company name
		{
			// A key that is present but mapped to null sets the field to null; toString() would
			// then print "null" for it.
			this.setName(params.get("cname"));
		}

		// The incoming offset is in hours, possibly fractional; it is stored in minutes, e.g.
		// "5.5" becomes 330 and "-3.5" becomes -210.
		if (params.containsKey("gmtoffs")) // GMT offset
		{
			String tmp = params.get("gmtoffs");
			// A value that cannot be parsed becomes 0, which gives an offset of zero rather than
			// leaving the old value.
			float val = StrUtils.toFloat(tmp, 0);
			// The cast truncates toward zero, so a fractional minute part is dropped.
			this.setGmtOffset((int) (val * 60));
		}

		if (params.containsKey("dstoffs")) // DST offset
		{
			String tmp = params.get("dstoffs");
			float val = StrUtils.toFloat(tmp, 0);
			this.setDstOffset((int) (val * 60));
		}

		if (params.containsKey("addr1")) // Address line 1
		{
			this.setAddr1(params.get("addr1"));
		}

		if (params.containsKey("addr2")) // Address line 2
		{
			this.setAddr2(params.get("addr2"));
		}

		if (params.containsKey("city")) // City
		{
			this.setCity(params.get("city"));
		}

		if (params.containsKey("postcode")) // post code
		{
			this.setPCode(params.get("postcode"));
		}

		if (params.containsKey("state")) // state
		{
			this.setState(params.get("state"));
		}
		
		if (params.containsKey("ctry")) // country
    {
      this.setCountry(params.get("ctry"));
    }
		
	}
	
	/**
	 * @return diagnostic details of the company
	 */
	public Vector<String> getDiagStrings() 
	{
	  Vector<String> ret = new Vector<String>();
    ret.addElement("Company: " + getName()); // company name
    ret.addElement("Addr1: " + getAddr1()); 
    ret.addElement("Addr2: " + getAddr2());
    ret.addElement("City: " + getCity());
    ret.addElement("PCode: " + getPCode());
    ret.addElement("State: " + getState());
    ret.addElement("Country: " + getCountry());
    // Offsets are shown in minutes, as stored.
    ret.addElement("GMT/DST offset: " + String.valueOf(getGmtOffset()) + "/" + String.valueOf(getDstOffset()));
	  return ret;
	}

	/**
	 * @return company DST offset
	 */
	public int getDstOffset() 
	{
		return m_dstOffset;
	}

	/**
	 * @param value dstOffset to set
	 */
	public void setDstOffset(int value) 
	{
		m_dstOffset = value;
	}

	/**
	 * @return company GMT offset
	 */
	public int getGmtOffset() 
	{
		return m_gmtOffset;
	}

	/**
	 * @param value company GMT offset to set
	 */
	public void setGmtOffset(int value) 
	{
		m_gmtOffset = value;
	}

	/**
	 * @return company name
	 */
	public String getName() 
	{
		return m_name;
	}

	/**
	 * @param value company name  to set
	 */
	public void setName(String value) 
	{
		m_name = value;
	}

	/**
	 * @return company address line 1
	 */
	public String getAddr1() 
	{
		return m_addr1;
	}

	/**
	 * @param value company address line 1  to set
	 */
	public void setAddr1(String value) 
	{
		m_addr1 = value;
	}

	/**
	 * @return company address line 2
	 */
	public String getAddr2() 
	{
		return m_addr2;
	}

	/**
	 * @param value company address line 2  to set
	 */
	public void setAddr2(String value) 
	{
		m_addr2 = value;
	}

	/**
	 * @return company city
	 */
	public String getCity() 
	{
		return m_city;
	}

	/**
	 * @param value company city to set
	 */
	public void setCity(String value) 
	{
		m_city = value;
	}

	/**
	 * @return company postal code
	 */
	public String getPCode() 
	{
		return m_pcod;
	}

  /**
   * @param value company postal code  to set
   */
	public void setPCode(String value) 
	{
		m_pcod = value;
	}

	/**
	 * @return company state
	 */
	public String getState() 
	{
		return m_stat;
	}

	/**
	 * @param value company state to set
	 */
	public void setState(String value) 
	{
		m_stat = value;
	}

	 /**
   * @return company country
   */
  public String getCountry()
  {
    return m_ctry;
  }

  /**
   * @param value the country to set
   */
  public void setCountry(String value)
  {
    m_ctry = value;
  }
}

package com.BRADALOR.Lib.RT;

import com.BRADALOR.Lib.BT.BTConfig;

/**
 * One device frame: a header of at most 15 bytes kept raw, plus the position data parsed from the
 * payload.
 */
public class RTMessage 
{
//	===========================================================	
	private RTRawMessage	m_rm=null; 
	private AVLData 		m_avl=null; 
	private byte			m_raw[]=null;	
//	===========================================================
	public static final int HEADERLEN=15;
		
	// =================================================================================
	// --== INSTANCE METHODS ========================================================

	
	public RTMessage(RTMessage copy)
	{
		// The copy has no payload beyond the header, so RTRawMessage sees only header bytes; the
		// data length still comes from those bytes.
		copyRaw(copy.m_raw);
		m_avl = new AVLData(copy.m_avl);
	}
	
	
	public RTMessage(byte input[])
	{
		copyRaw(input);
	}

		
	/**
	 * With fullPayload the payload is taken from the same array right after the header, and is
	 * parsed only if the declared length fits.
	 */
	public RTMessage(byte input[], boolean fullPayload)
	{
		copyRaw(input);
		
		if (fullPayload)
		{
			// Create another input with data portion only and parse it
			int n = getDataLen();
			if (n >= 0 && n <= input.length - HEADERLEN)
			{
				byte []payload=new byte[n]; 
				for (int i=0; i<n; i++)
					payload[i] = input[i+HEADERLEN];
				
				parseData(payload);
			}
		}
	}
	
	
	private void copyRaw(byte input[])
	{
		// Only the header is kept, so input shorter than 15 bytes leaves a short m_raw.
		int len = input.length > HEADERLEN ? HEADERLEN : input.length;
		
		// copy the header bytes
		m_raw = new byte[len];
		for(int j=0; j<len; j++)
			m_raw[j] = input[j];
		
		// create a raw message, so we can compute the length of the payload
		m_rm = new RTRawMessage(input);
	}
	

	public byte[] getRawMessage()
	{
		// Fails with an exception when no position data was parsed; the checksum is written as two
		// zero bytes, not computed.
		byte []raw = new byte[m_raw.length + m_avl.getRawBytes().length + 2]; 
		// copy raw header
		int i;
		for (i=0; i<m_raw.length; i++)
			raw[i] = m_raw[i];
		
		// copy avl data
		byte []subRaw = m_avl.getRawBytes();
		int j;
		for (j=0; j<subRaw.length; j++)
			raw[j+i] = subRaw[j];

		// add zero-crc
		raw[i+j]=0;
		raw[i+j+1]=0;
		
		return raw;
	}
	
	
	public int getDataLen()
	{
		return	m_rm == null ? 0 : m_rm.getDataLen();
	} // end of getDataLen
	

	public String getRTSerialNo()
	{
		// "" when no header was parsed; otherwise the number as decimal text.
		return m_rm == null ? "" : Long.toString(m_rm.getRTSerialNo());
	} // end of getRTSerialNo


	public boolean parseData(byte[] data)
	{
		boolean ok=false;
		
		try
		{
			// Replaced even on failure, so a failed parse overwrites earlier position data.
			m_avl = new AVLData(data, getRTSerialNo(), BTConfig.getCustomAVLData());
			ok = m_avl.isParsedOk();
		}
		catch (Exception ex)
		{
			// a parse failure is reported as not ok
		}
		
		return ok;
	} // end of parseData


	public AVLData getPositionData()
	{
		return m_avl;
	} // end of getPositionData

}

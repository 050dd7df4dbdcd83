/*
 * Converts between byte arrays and unsigned integers or floats. Most readers are big-endian, while
 * bytes2float and setUIntValue use little-endian order with the lowest byte first.
 */
package com.BRADALOR.Lib;

public class ByteConversion {
	public static int convertByteToInt (byte value)
	{
		// Masking gives the unsigned value, so (byte)0xF0, which is -16, returns 240.
		return (int)value & 0xff;
	}

	/**
	 *  Convert 4 big-endian bytes into an unsigned 32-bit value held in a long
	 */

	public static final long unsignedIntToLong(byte[] b)
	{
		// Needs at least four bytes and ignores any after b[3]; a long is used so that
		// 0xFF,0xFF,0xFF,0xFF gives 4294967295 rather than -1.
		long l = 0;
		l |= b[0] & 0xFF;
		l <<= 8;
		l |= b[1] & 0xFF;
		l <<= 8;
		l |= b[2] & 0xFF;
		l <<= 8;
		l |= b[3] & 0xFF;
		return l;
	}
	public static final long unsignedIntToLong(byte b1,byte b2, byte b3, byte b4)
	{
		long l = 0;
		byte[] b = new byte[4];
		b[0]=b1;
		b[1]=b2;
		b[2]=b3;
		b[3]=b4;
		
		l = unsignedIntToLong(b);
		return l;
	}
	/**
	 * Convert 2 bytes to an integer
	 */

	public static final int unsignedShortToInt(byte[] b)
	{
		// Reads b[0] as the high byte, so {0x01, 0x02} gives 258.
		int i = 0;
		i |= b[0] & 0xFF;
		i <<= 8;
		i |= b[1] & 0xFF;
		return i;
	}
	
	public static int convertByteToInt (byte[] buf)
	{
		int value = 0;
		int pos = 0;
		// Only lengths 4 and 2 are decoded, and any other length returns 0; four bytes produce a
		// signed int, so 0x80,0,0,0 gives Integer.MIN_VALUE.
		if (buf.length==4)
		{
			value += convertByteToInt(buf[pos++])<<24;
			value += convertByteToInt(buf[pos++])<<16;
			value += convertByteToInt(buf[pos++])<<8;
			value += convertByteToInt(buf[pos++])<<0;	
		}
		else if (buf.length==2)
		{
			value += convertByteToInt(buf[pos++])<<8;
			value += convertByteToInt(buf[pos++])<<0;	
		}
		return value;
	}
	
	public static byte[] changeEndian (byte[] buf)
	{
		// A two-byte array is swapped in place and returned, a four-byte one is reversed into a
		// new array that leaves the input unchanged, and other lengths come back untouched.
		if (buf.length==2) {
			byte temp = buf[0];
			buf[0]=buf[1];
			buf[1]= temp;
		} else if (buf.length==4) {
		    byte[] tmp = new byte[4];
		    int j = 3;
		    for (int i = 0; i < 4; i++,j--) {
		    	tmp[i]=buf[j];
		    }
		    return tmp;
		}
		return buf;
	}
	
	
	public static float bytes2float(byte byte0, byte byte1, byte byte2, byte byte3) {
	    byte[] tmp = new byte[4];
	    tmp[0] = byte0;
	    tmp[1] = byte1;
	    tmp[2] = byte2;
	    tmp[3] = byte3;
	    int accum = 0;
	    // byte0 lands in the lowest bits, so 0x00,0x00,0x80,0x3F forms 0x3F800000, which is 1.0f.
	    for (int shiftBy = 0, i = 0; shiftBy < 32; shiftBy += 8, i++) {
	        accum |= ((long)(tmp[i] & 0xff)) << shiftBy;
	    }
	    return Float.intBitsToFloat(accum);
	}
    public static float arr2float(byte[] arr, int start) {
    	float ret=0.0f;
    	// A negative start, or fewer than four bytes from start, returns 0.0f, which callers
    	// cannot tell apart from a real zero.
    	if(start>=0 && start+3<arr.length){
    		ret=bytes2float(arr[start], arr[start+1], arr[start+2], arr[start+3]);
    	}
    	return ret;
    }

    public static void setUIntValue(byte[] bytes, int startIndex, long value){
    	// Writes the low 32 bits of value with the low byte first; higher bits are dropped, and
    	// startIndex+3 must lie inside bytes.
    	bytes[startIndex+0]=(byte)(value & 0xff);
    	bytes[startIndex+1]=(byte)((value>>8) & 0xff);
    	bytes[startIndex+2]=(byte)((value>>16) & 0xff);
    	bytes[startIndex+3]=(byte)((value>>24) & 0xff);
    }
	
}

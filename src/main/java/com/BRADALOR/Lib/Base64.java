/*
 * Encodes bytes as standard Base64 text with '=' padding, using a 64-character alphabet built once
 * in a static block.
 */
package com.BRADALOR.Lib;

public class Base64 {
	private static char[] map1 = new char[64];
	static {
		int i=0;
		for (char c='A'; c<='Z'; c++) map1[i++] = c;
		for (char c='a'; c<='z'; c++) map1[i++] = c;
		for (char c='0'; c<='9'; c++) map1[i++] = c;
		map1[i++] = '+'; map1[i++] = '/'; }

	
	public static String encode(byte[] in) {
	        // An empty array yields an empty string; a null array throws when its length is read.
	        int iLen = in.length;
	        // Worked example: 5 input bytes give oDataLen 7 and oLen 8, so one '=' is written; 4
	        // bytes give 6 and 8, so two are written.
	        int oDataLen = (iLen*4+2)/3;       // output length without padding
	        int oLen = ((iLen+2)/3)*4;         // output length including padding
	        char[] out = new char[oLen];
	        int ip = 0;
	        int op = 0;
	        while (ip < iLen) {
	            // Masking with 0xff keeps negative bytes from sign-extending; missing trailing
	            // bytes count as zero.
	            int i0 = in[ip++] & 0xff;
	            int i1 = ip < iLen ? in[ip++] & 0xff : 0;
	            int i2 = ip < iLen ? in[ip++] & 0xff : 0;
	            int o0 = i0 >>> 2;
	            int o1 = ((i0 & 3) << 4) | (i1 >>> 4);
	            int o2 = ((i1 & 0xf) << 2) | (i2 >>> 6);
	            int o3 = i2 & 0x3f;
	            out[op++] = map1[o0];
	            out[op++] = map1[o1];
	            out[op] = op < oDataLen ? map1[o2] : '='; op++;
	            out[op] = op < oDataLen ? map1[o3] : '='; op++; }
	        return new String(out); }	

}

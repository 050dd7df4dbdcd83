/*
 * Counts Bluetooth, HTTP and UDP connection attempts and outcomes, plus get, post and UDP in and
 * out events, in static fields shared by the whole process. Each inc method bumps one counter, and
 * the methods that take a success flag also pass the result to SystemState before counting.
 * statString joins the counters into one compact text line.
 */
package com.BRADALOR.Lib;

public class ConnectStats {
	private static long m_BTTotal;
	private static long m_BTTransferFailures;
	
	private static long m_BTConnectOK;
	private static long m_BTConnectFailures;
	

	private static long m_HTTPTotal;
	private static long m_HTTPOK; 
	private static long m_HTTPFailed; 

	private static long m_UDPTotal;
	private static long m_UDPOK; 
	private static long m_UDPFailed; 

	private static long m_GetIn;
	private static long m_GetOut;
	private static long m_PostIn;
	private static long m_PostOut;
	private static long m_UdpIn;
	private static long m_UdpOut;

	static{
		// Counters start at zero once, when the class loads; clear is private, so nothing shown
		// resets them afterwards.
		clear();
	}
	
	private static void clear(){
		m_BTTotal=0;
		m_BTTransferFailures=0;
		
		m_BTConnectOK=0;
		m_BTConnectFailures=0;
		
		m_HTTPTotal=0;
		m_HTTPOK=0; 
		m_HTTPFailed=0; 

		m_UDPTotal=0;
		m_UDPOK=0; 
		m_UDPFailed=0; 

		m_GetIn=0;
		m_GetOut=0;
		m_PostIn=0;
		m_PostOut=0;
		m_UdpIn=0;
		m_UdpOut=0;
		
	}
	
	/**
	 * Output looks like "bt=10/1/2;net=5/0;udp=3/1;inout=4/4,2/2,7/7", with each section built by
	 * its own statString method.
	 */
	public static String statString(){
		StringBuffer sb=new StringBuffer();
		
		sb.append("bt=");
		sb.append(statStringBT());

		sb.append(";net=");
		sb.append(statStringNET());
		
		sb.append(";udp=");
		sb.append(statStringUDP());

		sb.append(";inout=");
		sb.append(statStringInOut());
		
		return sb.toString();
	}
	
	/**
	 * Order is total, then connect failures, then transfer failures; the connect success count is
	 * not included.
	 */
	public static String statStringBT(){
		StringBuffer sb=new StringBuffer();

		sb.append(m_BTTotal);
		sb.append('/');
		sb.append(m_BTConnectFailures);
		sb.append('/');
		sb.append(m_BTTransferFailures);
		
		return sb.toString();
	}

	/**
	 * Total, then failures; the success counter is not included, and the total rises only through
	 * its own inc call, so it need not equal successes plus failures.
	 */
	public static String statStringNET(){
		StringBuffer sb=new StringBuffer();

		sb.append(m_HTTPTotal);
		sb.append('/');
		sb.append(m_HTTPFailed);
		
		return sb.toString();
	}

	public static String statStringUDP(){
		StringBuffer sb=new StringBuffer();

		sb.append(m_UDPTotal);
		sb.append('/');
		sb.append(m_UDPFailed);
		
		return sb.toString();
	}

	public static String statStringInOut(){
		StringBuffer sb=new StringBuffer();

		// The pairs are get in/out, post in/out and UDP in/out, separated by commas.
		sb.append(m_GetIn);
		sb.append('/');
		sb.append(m_GetOut);
		
		sb.append(',');
		sb.append(m_PostIn);
		sb.append('/');
		sb.append(m_PostOut);
		
		sb.append(',');
		sb.append(m_UdpIn);
		sb.append('/');
		sb.append(m_UdpOut);
		
		return sb.toString();
	}

	public static long getBTTotal() {
		return m_BTTotal;
	}
	public static void incBTTotal() {
		ConnectStats.m_BTTotal++;
	}

	public static long getBTTransferFailures() {
		return m_BTTransferFailures;
	}
	public static long getBTConnectedOk() {
		return m_BTConnectOK;
	}

	public static void incBTConnections(boolean success) {
	    // SystemState is told the result before the counter changes.
	    SystemState.btConnected(success);
	    
		if(success)
			m_BTConnectOK++;
		else
			m_BTConnectFailures++;
	}
	
	public static void incBTTransferFailures() {
		m_BTTransferFailures++;
	}

	public static long getHTTPTotal() {
		return m_HTTPTotal;
	}
	public static void incHTTPTotal() {
		m_HTTPTotal++;
	}
	
	public static long getHTTPFailed() {
		return m_HTTPFailed;
	}
	public static void incHTTPConnections(boolean success) {
	    SystemState.netConnected(success);

	    if(success)
			m_HTTPOK++;
		else 
			m_HTTPFailed++;
	}

	public static long getUDPTotal() {
		return m_UDPTotal;
	}
	public static void incUDPTotal() {
		m_UDPTotal++;
	}
	
	public static long getUDPFailed() {
		return m_UDPFailed;
	}
	public static void incUDPConnections(boolean success) {
	    // UDP results go to SystemState.netConnected, the same method that HTTP results use.
	    SystemState.netConnected(success);

	    if(success)
	    	m_UDPOK++;
		else 
			m_UDPFailed++;
	}

	public static void incGetIn() {
		m_GetIn++;
	}

	public static void incGetOut() {
		m_GetOut++;
	}

	public static void incPostIn() {
		m_PostIn++;
	}

	public static void incPostOut() {
		m_PostOut++;
	}

	public static void incUdpIn() {
		m_UdpIn++;
	}

	public static void incUdpOut() {
		m_UdpOut++;
	}
}

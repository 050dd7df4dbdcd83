/*
 * Device tests that send a real GET and a real UDP datagram through a fresh HttpSend and require a
 * live network with the hosts reachable.
 */
package com.BRADALOR.Lib.Http;

import android.test.AndroidTestCase;
import android.util.Log;

import com.BRADALOR.Lib.iFeedbackSink;

public class HttpSendTest extends AndroidTestCase
	{
	private HttpSend httpSend;

	private static final String SENDURL_DNS1 = "http://203.0.113.67/RealtimeMessaging?message=EVT%7c2%7c12-1%7c0%7c2010-11-22%2002%3a55%3a40%7c102%7c21%7ccmd=PING;app=TPMobile;mod=Startup;vsn=1.0;os=j2me;n=1;ev=-1/-1/0;bt=0/0/0;net=0/0;udp=0/0;inout=0/0%2c0/0%2c0/0;ap=0/0/0;rt=0/0;mode=STARTUP;lnk=none;up=0;thn=0/0;thb=0/0;thc=6;ptfm=&crc32=0";
	private static final String UDP_URL = "192.168.1.108:22345";
	
	/**
	 * Fails the test if any feedback arrives outside group 4 or with the message flag off.
	 */
	private iFeedbackSink _feedback = new iFeedbackSink()
	{	
		@Override
		public int onFeedback( int pmsgGroup, String pmsg, boolean pisMessage,
				Object objValue )
			{
			assertEquals( 4, pmsgGroup );
			assertTrue(pisMessage);
			return 0;
			}
	};

	/**
	 * Always passes both checks, so each send goes straight to the network.
	 */
	private iNetworkConditions _networkConditions = new iNetworkConditions()
		{	
			@Override
			public boolean isRadioSignalAcceptable()
				{
				return true;
				}	
			@Override
			public boolean isNetworkAllowed()
				{
				return true;
				}
		};
	
	@Override
	protected void setUp() throws Exception
		{
		// Created with debug off, so only showMessage output reaches the sink.
		httpSend = new HttpSend(_feedback);
		super.setUp();
		}

	public void testHttpSend() throws Exception
		{
		String url = SENDURL_DNS1;
		HttpNetResults result = httpSend.sendGetRequest( url, _networkConditions );
		Log.i( getName(), String.valueOf(result.getHttpStatus()) );
			// Passes only when the server answers 200.
			assertEquals( "Connect with Example Corp", 200, result.getHttpStatus() );
		}

	public void testUdpSend() throws Exception
		{
		HttpNetResults result = httpSend.sendUDP(UDP_URL, "this is a test udp msg", _networkConditions );
		// True once send() returns without throwing, whether or not anything listens on that port.
		assertTrue( result.isConnected() );
		}

}

/*
 * Sends one HTTP GET or one UDP datagram per call and returns the outcome as an HttpNetResults,
 * with a numeric error code (0 on success) and, for GET, the response body. Both send paths first
 * run the optional network-condition checks and append any device-specific parameters from
 * HttpSettings before sending. Each call bumps the shared ConnectStats counters once on entry and
 * once on exit, on every branch. Progress and errors go to the Android log and to the optional
 * feedback sink. A successful send updates a static timestamp shared by all instances, which reads
 * as seven days before class load until the first success.
 */
package com.BRADALOR.Lib.Http;

import android.util.Log;

import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;

/** 
 * <p><pre>
 * <b>Title:</b> 		HttpSend.java
 * <b>Description:</b> 
 * 
 * Sends HTTP GET requests and UDP datagrams.
 * </p>
 */

public class HttpSend
	{
	// the date/time of the last connection
	private static DTDateTime m_lastHttpConnection = new DTDateTime().getDateOffsetByDays( -7 );

	/**
	 * Milliseconds, passed only to setConnectTimeout, so it bounds connecting and not the wait for
	 * the response.
	 */
	private static int CONNECTION_TIMEOUT = 10000;
	
	// how should we show messages?
	private iFeedbackSink m_feedback = null;
	/**
	 * Starts false in the constructor, so showDebug stays silent until setDebug(true) is called.
	 */
	private boolean m_debug;

	private final static String TAG = "HttpSend";
	
	public HttpSend( iFeedbackSink feedback )
		{
		m_feedback = feedback;
		m_debug = false;
		}
	
	/**
	 * Every report uses feedback group 4; isMessage is true for messages and debug output and
	 * false for errors, and nothing is sent when no sink was given.
	 */
	private void showFeedback( String value, boolean isMessage )
		{
		if ( m_feedback != null )
			{
			m_feedback.onFeedback( 4, value, isMessage, null );
			}
		}
		
	/**
	 * Null or empty text is neither logged nor forwarded.
	 */
	private void showMessage( String value )
		{
		if ( !StrUtils.isEmpty( value ) )
			{
			Log.v( TAG, "Message-HTTPSending: + " + value );
			showFeedback( value, true );
			}
		}

	private void showError( String value )
		{
		if ( !StrUtils.isEmpty( value ) )
			{
			Log.e( TAG, "ERROR-HTTPSending: + " + value );
			showFeedback( value, false );
			}
		}

	private void showDebug( String value )
		{
		if ( m_debug && !StrUtils.isEmpty( value ) )
			{
			Log.d( TAG, "DEBUG-HTTPSending: + " + value );
			showFeedback( value, true );
			}
		}

	/**
	 * Returns code 4 (weak signal), 5 (network disabled), 1 (non-200 status), 7 (IOException), 6
	 * (any other exception) or 0 with the body, which is empty on any failure.
	 */
	public HttpNetResults sendGetRequest( String requestURL, iNetworkConditions conditions )
		{
		showDebug( "sendGetRequest START" );
		showDebug( "URL: " + requestURL );

		// The in and out counters are paired: each branch below calls incGetOut and
		// incHTTPConnections exactly once.
		ConnectStats.incHTTPTotal();
		ConnectStats.incGetIn();

		HttpNetResults results = new HttpNetResults();
		results.setSentMessage(requestURL);
		// The signal check runs before the preference check, and a null conditions object skips
		// both and always attempts the request.
		if ( conditions != null && !conditions.isRadioSignalAcceptable() )
			{
			// signal too weak
			results.setErrorCode( 4 );
			results.setErrorMessage("Signal too weak");
			showMessage(results.getErrorMessage());
			ConnectStats.incHTTPConnections(false);
			ConnectStats.incGetOut();
			}
		else if ( conditions != null && !conditions.isNetworkAllowed() )
			{
			// network disabled by preferences
			results.setErrorCode( 5 );
			results.setErrorMessage("Network disabled");
			showMessage(results.getErrorMessage());
			ConnectStats.incHTTPConnections(false);
			ConnectStats.incGetOut();
			}
		else
			{
			// default is failed
			results.setErrorCode( 1 );
	
			HttpURLConnection con = null;
			DataInputStream dis = null;
			InputStream is = null;
	
			StringBuffer returned = new StringBuffer();
			
			try
				{
				// append device-specific url parameters
				if ( StrUtils.hasContent( HttpSettings.getDeviceSpecificURLParameters() ) )
					{
					// The parameters are appended as-is, with no separator added.
					requestURL += HttpSettings.getDeviceSpecificURLParameters();
					}
					
				showDebug( "Connector.open" );
				showDebug( "Final URL: " + requestURL );
	
				// establish connection to the server			
				con = (HttpURLConnection) (new URL( requestURL ).openConnection());
				con.setConnectTimeout( CONNECTION_TIMEOUT );
	
				showDebug( "getting HTTP Status" );
				// This call performs the request; a connect timeout or refused connection throws
				// IOException and lands in the code 7 handler.
				final int code = con.getResponseCode();
	
				// set flag
				results.setConnected( true );
				results.setHttpStatus( code );
				String msg = "HTTP Status: " + code;
				showMessage( msg );
				
				// did we get a 200 ok back?
				if ( code == HttpURLConnection.HTTP_OK )
					{
					// set to no error
					results.setErrorCode( 0 );
	
					// if so, read it
					showDebug( "getting input stream..." );
					is = con.getInputStream();
					dis = new DataInputStream( is );
	
					// read to end
					int ch = 0 ;
	
					showDebug( "OK" );
	
					// max read for sanity
					final int maxTotalRead = 500000;
					// read() is called before the length check, so at 500000 characters one extra
					// byte is read and dropped before the loop stops.
					while ( ( ch = dis.read() ) >= 0 && returned.length() < maxTotalRead )
						{
						// Each byte becomes one char with no charset decoding, so a two-byte UTF-8
						// character becomes two chars.
						returned.append( (char)ch );
						}
	
				if ( m_debug )
					{
					msg = "total read: " + returned.length();
					showDebug( msg );
					}
	
				msg = "closing input stream";
				showDebug( msg );
	
				dis.close();
	
				msg = "HTTP success";
				showMessage( msg );
				}
			else
				{
				msg = "wrong status, failed";
				showMessage( msg );
				}				
			}
		catch ( IOException ex )
			{
			// could not connect
			results.setErrorCode( 7 );
	
			String s = StrUtils.notNullStr( ex.getMessage() );
			String msg = "EXC " + s;
			showMessage( msg );
			
			results.setErrorMessage( s );
			
			// IOExceptions whose message contains any of these three substrings are shown but kept
			// out of SysLog.
			if ( s.indexOf( "NS101" ) == -1  //unknown
					&& s.indexOf( "SignIn" ) == -1 //sign in msgs
					&& s.indexOf( "navailable" ) == -1 ) //unavailable
				{
				SysLog.add( ex, "sendGetRequest.1" );
				}
			}
		catch ( Exception ex )
			{
			// continue on, log, carry on
			results.setErrorCode( 6 );
	
			String s = StrUtils.notNullStr( ex.getMessage() );
			String msg = "EXC " + s;
			results.setErrorMessage( s );
			showMessage( msg );
			
			SysLog.add( ex, "sendGetRequest.2" );
			}
		finally
			{
			// Runs on every path, so the stream and connection are released even when reading
			// throws partway.
			if ( dis != null )
				{
				try
					{
					dis.close();
					}
				catch ( Exception ex )
					{
					showDebug( "is exc " + StrUtils.notNullStr( ex.getMessage() ) );
					}
				}

			try
				{
				// connection closed
				if ( is != null )
					{
					is.close();
					}
				}
			catch ( IOException ex )
				{
				showDebug( "is exc " + StrUtils.notNullStr( ex.getMessage() ) );
				}
	
			if ( con != null )
				{
				con.disconnect();
				}
			}
	
		// did the connection work?
		boolean connectionOk = ( results.getErrorCode() == 0 );
	
		// if so, note
		ConnectStats.incHTTPConnections( connectionOk );
		if ( connectionOk )
			{
			setLastHttpTimestamp( new DTDateTime() );
			}
	
		showDebug( "sendGetRequest END" );
		
		ConnectStats.incGetOut();

		// set the result
		results.setContent( returned.toString() );
		}
		
	return results;
	}

		/**
		 * dataURL must be host:port; returns 2 for an empty URL, 3 for empty data, then the same
		 * 4, 5, 7, 6 and 0 codes as the GET path.
		 */
		public HttpNetResults sendUDP( String dataURL, String data, iNetworkConditions conditions )
			{
			ConnectStats.incUDPTotal();
			ConnectStats.incUdpIn();
			
			HttpNetResults results = new HttpNetResults();
			results.setSentMessage( dataURL + "/" + data );
	
	
			if ( StrUtils.isEmpty( dataURL ) )
				{
				// url empty
				results.setErrorCode( 2 );
				ConnectStats.incUDPConnections(false);
				ConnectStats.incUdpOut();
				}
			else
				{
				if ( StrUtils.isEmpty( data ) )
					{
					// data empty
					results.setErrorCode( 3 );
					ConnectStats.incUDPConnections(false);
					ConnectStats.incUdpOut();
					}
				else
					{
					
					if ( conditions != null && !conditions.isRadioSignalAcceptable() )
						{
						results.setErrorCode( 4 );
						results.setErrorMessage("Signal too weak");
						showMessage(results.getErrorMessage());
						ConnectStats.incUDPConnections(false);
						ConnectStats.incUdpOut();
						}
					else if ( conditions != null && !conditions.isNetworkAllowed() )
						{
						results.setErrorCode( 5 );
						results.setErrorMessage("Network disabled");
						showMessage(results.getErrorMessage());
						ConnectStats.incUDPConnections(false);
						ConnectStats.incUdpOut();
						}
					else
						{
	
						// default is failed
						results.setErrorCode( 1 );
						DatagramSocket con = null;

						try
							{
							showMessage( "Sending UDP..." );
							
							// append device-specific url parameters
							if ( StrUtils.hasContent( HttpSettings.getDeviceSpecificURLParameters() ) )
								{
								dataURL += HttpSettings.getDeviceSpecificURLParameters();
								}
					
							String msg = "URL: " + dataURL;
							showDebug( msg );
	
							// dataURL is host:port; parse it via a URL
							con = new DatagramSocket();
							URL url = new URL("http://" + dataURL );							
							SocketAddress sockaddr = new InetSocketAddress(url.getHost(), url.getPort() );
							
							// Encoded with the platform default charset, and the whole array is
							// sent as one datagram.
							byte message[] = data.getBytes();
							int msg_length = message.length;
							DatagramPacket p = new DatagramPacket( message, msg_length, sockaddr );
							con.send( p );
	
							// UDP gives no acknowledgement, so success here means only that send()
							// returned without throwing.
							setLastHttpTimestamp( new DTDateTime() );
							
							results.setErrorCode( 0 );
							results.setConnected( true );
							
							msg = "Datagram sent.";
							showMessage( msg );
							}
						catch ( IOException ex )
							{
							// could not send
							results.setErrorCode( 7 );
	
							String s = StrUtils.notNullStr( ex.getMessage() );
							String msg = "EXC " + s;
							showMessage( msg );
							
							results.setErrorMessage( s );

							// Only the NS101 substring is filtered here, unlike the three filters
							// on the GET path.
							if ( s.indexOf( "NS101" ) == -1 ) //unknown
								{
								SysLog.add( ex, "sendUDP.IO" );
								}
							}
						catch ( Exception e )
							{
							results.setErrorCode( 6 );
	
							String s = StrUtils.notNullStr( e.getMessage() );
							results.setErrorMessage( s );
							showError( s );
						
							SysLog.add( e, "sendUDP" );
							}
	
						finally
							{
							if ( con != null )
								{
								con.close();
								}
							}
						
						// Every branch that reaches here attempted a send, so exactly one
						// connection result and one out count are recorded.
						ConnectStats.incUDPConnections( results.getErrorCode() == 0 );
						ConnectStats.incUdpOut();
						}
					}
				}
	
			return results;
			}
		
	/** 
	 * encodes a url (or anything else) into a form suitable for an HTTP transmission
	 * 
	 * @param url
	 * 
	 * @return encoded url, empty for null input, null on failure
	 */
	public static String encodeURL( final String url )
		{
		String encodedURL;
		
		if ( url == null )
			{
			encodedURL = "";
			}
		else
			{
			encodedURL = null;
			try
				{			
				final StringBuffer encoded = new StringBuffer( 100 );
	
				// Keeps digits, ASCII letters and = - . ; / and percent-encodes everything else in
				// lowercase hex, so space (32) becomes "%20", '&' becomes "%26" and tab (9)
				// becomes "%09".
				for ( int i = 0; i < url.length(); i++ ) 
		        	{
		        	final char c = url.charAt( i );
		        	if ( ( c >= '0' && c <='9' ) || ( c >= 'A' && c <='Z' ) ||
		            	 ( c >= 'a' && c <='z' ) || ( c == '=' ) || ( c == '-' ) || 
		            	 ( c == '.' ) || ( c == ';' ) || ( c == '/' ) )
		            	{
		            	encoded.append( c );
		            	}
		        	else if ( c > 15 ) 
		        		{
		        		// Values above 15 already have at least two hex digits, while values above
		        		// 255 produce three or more, e.g. 'é' (233) gives "%e9" and 'Ā' (256)
		        		// gives "%100".
		        		encoded.append("%" + Integer.toHexString( (int) c ) );
		        		}
		        	else 
		        		{
		            	// pad single hex digit with a leading zero
		            	encoded.append("%0" + Integer.toHexString( (int) c ) );
		        		}
		        	}

				encodedURL = encoded.toString();
				}
			catch ( Exception ex )
				{
				SysLog.add( ex, "urlEncoder " + url );
				}
			}

		return encodedURL;
		}
	
   /** 
     * Gets last successful data send
     */
	public static DTDateTime getLastHttpTimestamp() { return m_lastHttpConnection; }
	/** Sets last successful data send; null is ignored
	  * @param value 
	  */
	public static void setLastHttpTimestamp( DTDateTime value ) 
		{ 
		// The timestamp is static, so every HttpSend instance reads and writes the same value.
		if ( value != null )
			{
			m_lastHttpConnection = value; 
			}
		}

	public boolean isDebug()
		{
		return m_debug;
		}

	public void setDebug(boolean value)
		{
		m_debug = value;
		}	
	}

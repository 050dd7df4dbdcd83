/*
 * Builds the pipe- and semicolon-delimited messages the app exchanges with the central server,
 * sends them, and returns parsed HttpTPMResults. Every public request goes through
 * sendMobileMessage. It picks UDP or HTTP GET, walks the configured server URLs with optional
 * retry and switching, and, when asked, feeds extra response lines (short messages, trip tasks)
 * into the shared trip, SMS and event logs. The fire-and-forget senders run it on a new thread,
 * and the timed variant polls a flag once a second. In demo mode most requests skip the network
 * and parse canned responses instead, while LastHttpResults and the ping counter are static state
 * shared by all callers.
 */
package com.BRADALOR.Common.Http;

import android.util.Log;

import com.BRADALOR.Common.Inspect.PreviousInspection;
import com.BRADALOR.Common.Inspect.Tractor;
import com.BRADALOR.Common.Inspect.Trailer;
import com.BRADALOR.Common.MEvents.EventUtils;
import com.BRADALOR.Common.MEvents.EventsLog;
import com.BRADALOR.Common.MEvents.MEvSMS;
import com.BRADALOR.Common.MEvents.MobileEvent;
import com.BRADALOR.Common.MEvents.Storage.EventsStorage;
import com.BRADALOR.Common.Modules.Config;
import com.BRADALOR.Common.Sound.AppSounds;
import com.BRADALOR.Common.TPMGlobals;
import com.BRADALOR.Lib.ConnectStats;
import com.BRADALOR.Lib.DateTime.DTDateTime;
import com.BRADALOR.Lib.GenUtils;
import com.BRADALOR.Lib.Http.HttpNetResults;
import com.BRADALOR.Lib.Http.HttpSend;
import com.BRADALOR.Lib.Http.HttpSettings;
import com.BRADALOR.Lib.NumUtils;
import com.BRADALOR.Lib.RT.APDataStorage;
import com.BRADALOR.Lib.RT.AVLData;
import com.BRADALOR.Lib.RT.AVLDataStorage;
import com.BRADALOR.Lib.RT.RTDetInfo;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;
import com.BRADALOR.Lib.iFeedbackSink;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Title: HttpTPMSend</p>
 * <p>Description: This class allows to exchange messages between the driver end application and
 * the message processor (Web Service)</p>
 */
public class HttpTPMSend {

	/**
	 * Request and diagnostic message types; these go with service 103 in HttpMessage.buildMessage,
	 * while the RT_MSG types below go with service 102, so equal values such as 20 are paired with
	 * different services.
	 */
	public static final int	HOS_MSG_REQ = 20;
	public static final int	HOS_MSG_DIAG = 21;

	public static final int	RT_MSG_AVL = 20;
	public static final int	RT_MSG_PING = 21;
	public static final int	RT_MSG_CONFIG = 22;
	public static final int	RT_MSG_WARNING	= 24;
	public static final int	RT_MSG_RT_DETAILS	= 25;

	public static final int RT_WARNING_DRIVE_NO_LOGIN = 1;
	public static final int RT_WARNING_AP_FILE_TOO_BIG = 2;

	public static final int	DIAG_DUMMY1 = 0;
	public static final int	DIAG_HOS_REFOCUSED = 1;
	public static final int	DIAG_EVENT_REJECTED = 2;
	public static final int	DIAG_EXCEPTION = 3;

	/**
	 * Keys read out of the company details response; requestCompanyDetails also uses each one as
	 * the key of the table it returns.
	 */
	public static final String PRM_REQ_COMP_NAME = "cname";
	public static final String PRM_REQ_COMP_GMTO = "gmtoffs";
	public static final String PRM_REQ_COMP_DSTO = "dstoffs";
	public static final String PRM_REQ_COMP_ADR1 = "addr1";
	public static final String PRM_REQ_COMP_ADR2 = "addr2";
	public static final String PRM_REQ_COMP_CITY = "city";
	public static final String PRM_REQ_COMP_PCOD = "postcode";
	public static final String PRM_REQ_COMP_STAT = "state";
	public static final String PRM_REQ_COMP_CTRY = "ctry";

	/**
	 * Values written as the mode parameter of a ping ("mode=" in sendPING).
	 */
	public static final String PINGMODE_STARTUP = "STARTUP";
	public static final String PINGMODE_LOGIN = "LOGIN";
	public static final String PINGMODE_LOGOUT = "LOGOUT";
	public static final String PINGMODE_LOGOUT_FAILED = "LOGOUTFAILED";
	public static final String PINGMODE_AUTOLOGOUT = "AUTOLOGOUT";
	public static final String PINGMODE_HOS_RESTART = "HOSRESTART";
	public static final String PINGMODE_TEST = "TEST";
	public static final String PINGMODE_IDLE = "IDLE";

	/**
	 * Bit flags for the allowExtraProcessing argument. PROCESS_NONE skips response processing
	 * entirely, and PROCESS_SMS and PROCESS_TRIP decide which _x bits a request carries.
	 * PROCESS_ALL sets all of the low 16 bits, so every flag tests as set.
	 */
	public static final int	PROCESS_ALL = 0xffff;
	public static final int	PROCESS_NONE = 0;
	public static final int	PROCESS_SMS = 0x01;
	public static final int	PROCESS_TRIP = 0x02;
	public static final int	PROCESS_ALERTS = 0x04;

	public static HttpTPMResults LastHttpResults = new HttpTPMResults();

	/**
	 * Running ping sequence number; buildPINGMessage pre-increments it, so the first ping carries
	 * n=1, and every thread that builds pings shares it.
	 */
	private static long		m_PINGNo= 0 ;

	// ----------------------------------------------------------------------------------

	/**
	 * sendMobileMessage
	 *
	 * Low level direct call to send a message to the central server
	 *
	 * @param message MobileMessage
	 * @param allowRetry boolean
	 * @param allowSwitching boolean
	 *
	 * @param allowExtraProcessing int
	 * @return HttpTPMResults, empty (no response) if no attempt ran
	 */
	public static HttpTPMResults sendMobileMessage(MobileMessage message,
																								 boolean allowRetry, boolean allowSwitching, iFeedbackSink feedback,
																								 boolean getResponceBody, int allowExtraProcessing,
																								 boolean outDebug) {

		// Stays null if an exception occurs before the first attempt, or if no URL is configured
		// and the loop never runs.
		HttpTPMResults httpResults = null;
		try {
			// Parameters added below are appended to the end of the serialized message text, not
			// set through the MobileMessage object.
			StringBuffer sb = new StringBuffer(message.toString());

			// A driver ID is added only when one is known globally and the body has no did of its
			// own, so a did written by a builder (log, name or fleet requests) is neither
			// overridden nor duplicated.
			if (StrUtils.hasContent(TPMGlobals.getDriverID()) ) {
				String did = StrUtils.getParseValue(message.getMsgBody(), "did", "");
				if (StrUtils.isEmpty(did) )
					sb.append(";did=" + TPMGlobals.getDriverID() );
			}

			// UDP is used only when all three hold: UDP is active in the shell config, the caller
			// does not need a response body, and the config lists this service and message code
			// for UDP. sendSimplePING and the request methods ask for a body, so they always go
			// over HTTP.
			boolean useUDP = Config.getInstance().Shell.isUdpActive();
			if (useUDP) {
				useUDP = !getResponceBody;
				if (useUDP)
					useUDP = Config.getInstance().Shell.useUdpForMessage(message.getServiceID(), message.getMsgCode() );
			}

			if (useUDP) {
				// With a switch interval of 1 the UDP URL advances after every attempt, success or
				// not, so consecutive messages rotate across servers; otherwise it advances only
				// after a failed attempt.
				boolean switchAlways = (Config.getInstance().Shell.getUDPSwitchInterval() == 1);
				// At most one attempt per configured UDP URL. Without allowSwitching the loop
				// stops after the first try and the URL never changes. Without allowRetry it also
				// stops after one try but still moves to the next URL on failure.
				for (int attempt= 0 ; attempt < HttpSettings.getUdpUrlCount(); attempt++) {
					httpResults = tryUDPMessage(sb.toString(), feedback );
					if ( !allowSwitching )
						break;
					if (switchAlways)
						HttpSettings.useNextUdpUrl();

					// Success needs both a zero server response code and a zero network error
					// code.
					if ( httpResults.getResponseCode() == 0 && httpResults.getNetResults().getErrorCode() == 0)
						break; // Ok to break

					if (!switchAlways)
						HttpSettings.useNextUdpUrl();
					if (!allowRetry)
						break;
				}
			} else {
				// _x is a bit sum. Add 1 when SMS is active and PROCESS_SMS is requested, 2 when
				// trips are active and PROCESS_TRIP is requested, and 4 when the shell
				// extra-processing flag is set, that last only when SMS or trips are active.
				// Example: both modules active, PROCESS_ALL and the flag set give 1+2+4, appended
				// as ";_x=7"; with PROCESS_NONE and no flag nothing is appended.
				if ( Config.getInstance().SMS.isActive() || Config.getInstance().TripSchedule.isActive() ) {
					int extraParam = 0;
					if ( Config.getInstance().SMS.isActive() && NumUtils.isBitValueSet(allowExtraProcessing, PROCESS_SMS) ) {
						extraParam++;
					}
					if ( Config.getInstance().TripSchedule.isActive() && NumUtils.isBitValueSet(allowExtraProcessing, PROCESS_TRIP) ) {
						extraParam += 2;
					}
					if (Config.getInstance().Shell.isExtraProcessingFlag() ) {
						extraParam += 4;
					}
					if ( extraParam > 0 ) {
						sb.append(";_x=");
						sb.append( extraParam );
					}
				}

				// Same rotation rule as the UDP branch, applied to the HTTP send URLs and their
				// own switch interval.
				boolean switchAlways = (Config.getInstance().Shell.getURLSwitchInterval() == 1);
				// At most one attempt per send URL, with allowSwitching and allowRetry acting as
				// in the UDP loop.
				for (int attempt= 0 ; attempt < HttpSettings.getSendUrlCount(); attempt++) {
					httpResults = trySendMessage(sb.toString(), feedback, outDebug);
					// Response code 22: send once more
					if (httpResults.getResponseCode() == HttpTPMErrors.ERR_CRC_MISMATCH) {
						// The resend goes to the same URL, before any switching or the success
						// check, and its result replaces the first one.
						httpResults = trySendMessage(sb.toString(), feedback, outDebug);
					}
					if ( !allowSwitching )
						break;
					if (switchAlways)
						HttpSettings.useNextSendURL();

					// A rejectable response code ends the loop even when retry is allowed; under
					// switchAlways the URL has already advanced by this point.
					if ( HttpTPMErrors.isErrorRejectable(httpResults.getResponseCode()) )
						break; // Server rejected message permanently: break

					if ( httpResults.getResponseCode() == 0  &&  httpResults.getNetResults().getErrorCode() == 0)
						break; // Ok to break

					if (!switchAlways)
						HttpSettings.useNextSendURL();
					if (!allowRetry)
						break;
				}
			}

			// Response lines are processed only when a result exists and the caller allowed some
			// extra processing. A failure there is logged separately, so the send result is still
			// returned.
			if (httpResults != null &&  allowExtraProcessing != PROCESS_NONE) {
				try {
					processRespMessages(httpResults, feedback);
				} catch (Exception ex) {
					SysLog.add( ex, "sendMobileMessage.xtra");
				}
			}
		} catch (Exception e) {
			SysLog.add(e, "sendMobileMessage");
			Log.e( HttpTPMSend.class.getName() ,"Exception occurs in HttpTPMSend" ,e);
		}

		// LastHttpResults is shared static state that every send overwrites, so it reflects
		// whichever send finished last, across all threads. httpResults is still null here if
		// an exception happened before any attempt ran; the caller then gets empty results.
		if (LastHttpResults == null)
			LastHttpResults = new HttpTPMResults();

		if (LastHttpResults != null)
			LastHttpResults.copyFrom(httpResults);

		return (httpResults != null) ? httpResults : new HttpTPMResults();
	}


	/**
	 * sendMobileMessageWithTimeout
	 *
	 * Sends the message on a separate thread and waits at most the given number of seconds for it to finish
	 *
	 * @param message MobileMessage
	 * @param maxWaitSeconds int
	 * @return HttpTPMResults, null if the send did not finish in time
	 */
	public static HttpTPMResults sendMobileMessageWithTimeout(final MobileMessage message, final iFeedbackSink feedback,
																														final boolean getResponceBody,
																														final int allowExtraProcessing, final boolean debugOutput,
																														final int maxWaitSeconds) {
		// Holder written by the worker thread and polled below; SendFinished is set in finally, so
		// the wait also ends early when the send throws.
		final TimeoutWaitResults waitResults = new TimeoutWaitResults();

		try {

			// The worker always uses retry and switching; only the body, extra processing and
			// debug flags come from the caller.
			new Thread(new Runnable() { public void run() { try {
				waitResults.Results = sendMobileMessage(message, true, true, feedback,
				getResponceBody, allowExtraProcessing, debugOutput);
			} catch (Exception ex) {
				SysLog.add(ex,"sendMobileMessageWithTimeout.2");
			} finally { waitResults.SendFinished = true; }
		} }).start();

		} catch (Exception e) {
			SysLog.add( e, "sendMobileMessageWithTimeout.1");
		}

		// Polls once a second, so the wait can run up to a second past the finished send and lasts
		// at most maxWaitSeconds; with 0 it returns at once. On timeout the worker is not stopped
		// and may still finish later, updating LastHttpResults.
		int waitSecsCount= 0;
		while (!waitResults.SendFinished && waitSecsCount < maxWaitSeconds) {
			GenUtils.pause(1000);
			waitSecsCount++;
		}

		return waitResults.Results;
	}


	/**
	 * processRespMessages
	 *
	 * @param httpResults HttpTPMResults
	 */
	private static void processRespMessages(HttpTPMResults httpResults, iFeedbackSink feedback) {

		if (httpResults == null  || httpResults.getRespMessages() == null)
			return;

		Vector<MobileMessage> messages = httpResults.getRespMessages();
		// At least two messages are needed because the first one is skipped below; a single-line
		// reply has nothing to process.
		if (messages == null || messages.size() < 2)
			return;

		// messages: # 0 - the same as called (it seems to say it was merged ok)
		Vector<MobileMessage> sms = new Vector<MobileMessage>();
		boolean hadTrip = false;
		// Cleared before the new batch is added, so the rejection list passed to the ACK below
		// starts empty for this reply.
		TPMGlobals.Trip.clearRejected();

		// Lines are dispatched by their cmd value, compared case-insensitively. Unknown commands
		// and exec are ignored, and a failure on one line is logged without stopping the rest.
		for (int i= 1 ; i < messages.size(); i++ ) {
			try {
				MobileMessage msg = messages.elementAt(i);
				String line = msg.getMsgBody();
				String cmd = StrUtils.getParseValue(line, "cmd", "");
				if (cmd.equalsIgnoreCase("sms")) {
					sms.addElement(msg);
				} else if (cmd.equalsIgnoreCase("triptask1")) {
					TPMGlobals.Trip.add( line );
					hadTrip = true;
				} else if (cmd.equalsIgnoreCase("exec")) {
					// no action
				}
			} catch (Exception ex) {
				SysLog.add(ex,"processRespMessages.msg=" + i);
			}
		}

		// Only a positive route ID logs the ACK event of kind 1, with that route and the rejected
		// entries, and plays the new-trip sound. Stops are stored whether or not a route ID came.
		if ( hadTrip ) {
			if ( TPMGlobals.Trip.getRouteID() > 0 ) {
				// The did is read from the message actually sent, which sendMobileMessage may have
				// extended with the global driver ID.
				String mdid = StrUtils.getParseValue(httpResults.getNetResults().getSentMessage(), "did", "");
				EventUtils.createACKEvent(TPMGlobals.getEventsLog(), 1,
																	mdid, String.valueOf( TPMGlobals.Trip.getRouteID() ),
																	TPMGlobals.Trip.getRejected() );
				AppSounds.play(AppSounds.SND_NEW_TRIP, "Trip Schedule update received");
			}

			TPMGlobals.Trip.storeStops(); // Files updated

			// possibly new modules received that refer to this trip
			if ( TPMGlobals.Trip.getTripForms().size() < 1 ) {
				TPMGlobals.Trip.restoreConfig();
			}
		}

		// extractSMSs also logs the ACK for the received IDs. Each event is then added to the SMS
		// log on its own, so one failure does not drop the rest, and the sound plays once per
		// reply, not once per message.
		if (sms.size() > 0) {
			Vector<MEvSMS> events = extractSMSs(sms, TPMGlobals.getDriverID(), true);
			Enumeration<MEvSMS> e = events.elements();
			while (e.hasMoreElements()) {
				try {
					MEvSMS sms2 = e.nextElement();
					TPMGlobals.SmsLog.addEvent(sms2, true);
				} catch (Exception ex) {
					SysLog.add(ex,"processRespMessages.sms");
				}
			}

			AppSounds.play(AppSounds.SND_NEW_SMS, "New Short Message");

		}
	}



	/**
	 * trySendMessage
	 *
	 * @param message String
	 * @return HttpTPMResults
	 */
	private static HttpTPMResults trySendMessage(String message, iFeedbackSink feedback, boolean outputDebug) {

		// Starts from empty results, so a failed or null network call returns an object with no
		// network results set rather than null.
		HttpTPMResults results = new HttpTPMResults();
		try{
			// A GET URL carrying the whole message; see generateMessageURL.
			String messageUrl = generateMessageURL(message);

			HttpNetResults netResults = null;
			HttpSend send = new HttpSend(feedback);
			send.setDebug(outputDebug);
			try{
				netResults = send.sendGetRequest(messageUrl, TPMGlobals.getNetworkConditionsProvider());
			}catch(Exception ex) {
				SysLog.add( ex, "trySendMessage.1");
			}
			if ( netResults != null ) {
				results.setNetResults( netResults );
				results.parseResponse(netResults.getContent());
			}
		} catch (Exception e) {
			SysLog.add( e, "trySendMessage.2");
		}

		return results;
	}

	/**
	 * tryUDPMessage
	 *
	 * @param message String
	 * @return HttpTPMResults
	 */
	private static HttpTPMResults tryUDPMessage(String message, iFeedbackSink feedback) {

		// UDP gives no real reply, so a one-line response is synthesized from the network error
		// code: zero becomes resp=0, anything else resp=-1. Callers can then check getResponseCode
		// the same way as for HTTP.
		HttpTPMResults results = new HttpTPMResults();
		HttpSend send = new HttpSend(feedback);
		HttpNetResults netResults = send.sendUDP(HttpSettings.getUdpUrl(), message, TPMGlobals.getNetworkConditionsProvider());
		if ( netResults != null ) {
			results.setNetResults( netResults );
			int resp = netResults.getErrorCode();
			if (resp == 0) {
				results.parseResponse("RSP|2|13-0|0|2008-10-17 04:00:00|103|20|resp=0");
			} else {
				results.parseResponse("RSP|2|13-0|0|2008-10-17 04:00:00|103|20|resp=-1");
			}
		}

		return results;
	}

	/**
	 * Appends the URL-encoded message and a fixed crc32 of 0 to the currently selected send URL.
	 * Example: for send URL U and text T the result is U + "?message=" + encode(T) + "&crc32=0".
	 */
	public static String generateMessageURL(String message) {
		String url = HttpSettings.getSendUrl();
		String par = "?message=" + HttpSend.encodeURL(message) + "&crc32=0";
		return url + par;
	}


	/**
	 * sendPING - sends a PING message with the given mode to the central server
	 *
	 * @param results HttpTPMResults
	 * @param mode String
	 * @param extra String
	 * @param extraProcessing int
	 * @param allowRetry boolean
	 * @param useSwitching boolean
	 * @return boolean
	 */
	public static boolean sendPING(HttpTPMResults results, String mode, String extra,
																 boolean getResponceBody, int extraProcessing,
																 boolean allowRetry, boolean useSwitching) {

		// In demo mode success is reported without any network traffic, and the caller's results
		// get a canned PONG reply.
		boolean ret = false;
		try {
			if ( TPMGlobals.isDemo() ) {
				ret = true;
				if (results != null)
					results.parseResponse("RSP|2|13-0|0|2008-08-28 20:00:57|103|21|resp=0;cmd=PONG");
			} else {
				// The body starts with the mode, then link, uptime and thread diagnostics. If
				// reading any of those throws, the remaining ones are skipped but the ping is
				// still sent.
				StringBuffer sb = new StringBuffer();
				sb.append("mode=");
				sb.append( StrUtils.notNullStr(mode) );

				try {
					sb.append(";lnk=");
					sb.append( TPMGlobals.getLockedTractorLabel(false) );
					sb.append(";up=");
					sb.append( TPMGlobals.getUpTime() );
					sb.append(";thn=");
					sb.append( TPMGlobals.getNetDispatchThreadID() );
					sb.append("/");
					sb.append( TPMGlobals.getNetDispatchThreadCycle() );
					sb.append(";thb=");
					sb.append( TPMGlobals.getBtDispatchThreadID() );
					sb.append("/");
					sb.append( TPMGlobals.getBtDispatchThreadCycle() );

					sb.append(";thc=");
					sb.append( Thread.activeCount() );
				} catch (Exception e) {
					SysLog.add(e, "TPM.sendPING.param");
				}

				if (StrUtils.hasContent(extra)) {
					sb.append(";");
					sb.append(extra);
				}

				// buildPINGMessage writes cmd=PING and its own statistics first, then appends this
				// body as its extra part.
				MobileMessage message = buildPINGMessage(sb.toString() );

				// Feedback is null and debug output is on, while the caller decides retry and
				// switching. Success is judged only by the server response code.
				final HttpTPMResults r = sendMobileMessage(message, allowRetry, useSwitching, null , getResponceBody, extraProcessing, true );
				if (results != null)
					results.copyFrom(r);

				ret = r.getResponseCode() == 0;
			}
		} catch (Exception e) {
			SysLog.add( e, "TPM.sendPING");
		}

		return ret;
	}


	/**
	 * backgroundPING
	 *
	 * @param mode String
	 * @param custom String
	 * @param allowExtraProcessing int
	 */
	public static void backgroundPING(final String mode, final String custom, final int allowExtraProcessing) {
		// Runs sendPING on a new thread and returns at once. The result is discarded, no response
		// body is requested, and retry and switching are on.
		try {
			new Thread(new Runnable() { public void run() {
			try {
				sendPING(null, mode, custom, false, allowExtraProcessing, true, true);
			} catch (Exception ex) {
    			System.err.println( ex.getMessage() );
			}
		} }).start();

		} catch (Exception ex) {
			SysLog.add( ex, "backgroundPING");
		}
	}


	/**
	 * sendSimplePING
	 *
	 * Send a simplified ping message
	 *
	 * @param extra String
	 * @param feedback iFeedbackSink
	 * @param debugMode boolean
	 * @return HttpTPMResults
	 */
	public static HttpTPMResults sendSimplePING(String extra, iFeedbackSink feedback, boolean debugMode) {
		// One attempt, no URL switching and no response processing. Because a response body is
		// requested, sendMobileMessage never routes this over UDP.
		MobileMessage message = buildPINGMessage(extra);
		return sendMobileMessage(message, false, false, feedback , true, HttpTPMSend.PROCESS_NONE, debugMode);
	}

// ----------------------------------------------------------------------------------

	/**
	 * buildPINGMessage
	 *
	 * @param extra String
	 * @return MobileMessage
	 */
	public static MobileMessage buildPINGMessage(String extra) {
		// The timestamp is taken before the body is assembled, so the message carries the time the
		// build started.
		StringBuffer sb = new StringBuffer();
		DTDateTime dt = new DTDateTime();

		sb.append("cmd=PING");
		// If one statistic throws, the later ones and the extra text are left out, but a message
		// is still built from what was gathered.
		try {
			sb.append(";app=");
			sb.append( HttpMessage.getAppName() );
			sb.append(";mod=");
			sb.append( HttpMessage.getModName() );
			sb.append(";vsn=");
			sb.append( HttpMessage.getAppVersion() );
			sb.append(";os=");
			sb.append( TPMGlobals.getOS() );
			sb.append(";n=");
			// Pre-increment on the shared counter gives consecutive pings n=1, 2, 3 and so on
			// while the class stays loaded.
			sb.append(++m_PINGNo);
			sb.append(";ev=");
			sb.append( (EventsStorage.getInstance() ).statString(TPMGlobals.getEventsLog() ) );
			sb.append(";");
			sb.append( ConnectStats.statString() );
			sb.append(";ap=");
			sb.append( APDataStorage.statString() );
			sb.append(";rt=");
			sb.append( AVLDataStorage.statString() );
			if (StrUtils.hasContent(extra)) {
				sb.append(";");
				sb.append(extra);
			}
		} catch (Exception ex) {
				SysLog.add(ex, "buildPINGMessage.1");
		}

		MobileMessage message = HttpMessage.buildMessage(102, RT_MSG_PING, 2, dt, sb.toString());;
		return message;
	}


	/**
	 * Joins the duty status and the extra text with ';' and skips whichever is absent. Example: a
	 * log and extra "a=1" give "ds=<status>;a=1", no log gives just "a=1", and neither gives an
	 * empty string.
	 */
	private static String getCustomPINGString(String extra, EventsLog log) {
		StringBuffer sb = new StringBuffer();
		try {
			if ( log != null ) {
				sb.append("ds=");
				sb.append(log.getDutyStatusString() );
			}
          if ( !StrUtils.isEmpty(extra) ) {
              if ( sb.length() > 0 )
                  sb.append(";");
              sb.append(extra);
          }
		} catch (Exception ex) {
			SysLog.add( ex, "getCustomPINGString");
		}
		return sb.toString();
	}
	
	/**
	 * backgroundCustomPING
	 *
	 * @param mode String
	 * @param extra String
	 * @param log EventsLog
	 * @param allowExtraProcessing int
	 */
	public static void backgroundCustomPING(String mode, String extra, EventsLog log,
			int allowExtraProcessing) {
		
		// The custom string becomes the extra part of an ordinary background ping.
		backgroundPING( mode, getCustomPINGString(extra, log), allowExtraProcessing );
	}

	// ----------------------------------------------------------------------------------

	/**
	 * sendAVLRecord - sends an AVL record to the central server
	 *
	 * @param results HttpTPMResults
	 * @param avl AVLData
	 * @param isDemo boolean
	 * @return int
	 */
	public static int sendAVLRecord(HttpTPMResults results, AVLData avl, boolean isDemo) {

		// Stays -1 when there is no AVL record or the send throws; otherwise it is the server
		// response code. Demo mode returns 0 even when there is no results object to fill.
		int ret = -1;

		if (isDemo) {
			ret = 0;
			if (results == null)
				return ret;
			try {
				results.parseResponse("RSP|2|13-0|0|2008-08-28 19:53:46|103|20|resp=0");
			} catch (Exception e) {
				SysLog.add(e, "sendAVLRecord");
			}
		} else {
			try {
				if ( avl != null ) {
					// A single attempt that may still move to the next URL on failure. Full
					// response processing lets the reply deliver short messages and trip tasks.
					HttpTPMResults r = sendMobileMessage( buildAVLMessage(avl), false, true, null, false, PROCESS_ALL, false);
					ret = r.getResponseCode();
					if (results != null)
						results.copyFrom(r);
				}
			} catch (Exception e) {
				SysLog.add(e, "sendAVLRecord");
			}
		}

		return ret;
	}

	/**
	 * buildAVLMessage - build AVL message
	 *
	 * @param avl AVLData
	 * @return MobileMessage
	 */
	private static MobileMessage buildAVLMessage(AVLData avl) {
		// The body comes from the record itself, and the message is stamped with the record's own
		// time rather than the send time.
		StringBuffer body = new StringBuffer( avl.toMessageBody() );
		return HttpMessage.buildMessage(102, RT_MSG_AVL, 2, avl.getDateTime(), body.toString() );
	}


// ----------------------------------------------------------------------------------

	/**
	 * sendWarningMessage
	 *
	 * @param type int
	 * @param extra String
	 */
	public static void sendWarningMessage(final int type, final String extra) {

		// Built on the calling thread, outside the try, so a failure while building reaches the
		// caller. Only the send runs on the new thread, with retry and switching and no response
		// processing.
		final MobileMessage message = buildWarningMessage(type, extra);

		try {
			new Thread(new Runnable() { public void run() {
			try {
				sendMobileMessage(message, true, true, null , false, PROCESS_NONE, false);
			} catch (Exception ex) {
    			System.err.println( ex.getMessage() );
			}
		} }).start();

		} catch (Exception ex) {
			SysLog.add( ex, "sendWarningMessage");
		}
	}

	/**
	 * buildWarningMessage - build warning message
	 *
	 * @param type int
	 * @param extra String
	 * @return MobileMessage
	 */
	private static MobileMessage buildWarningMessage(int type, String extra) {
		StringBuffer sb = new StringBuffer();

    	StrUtils.appendParameter(sb, "type", type );
    	StrUtils.appendParameter(sb, "did", TPMGlobals.getDriverID() );
    	StrUtils.appendParameter(sb, "bdaddr", TPMGlobals.getLinkedRT().getRTAddress() );
    	AVLData lastAVL = TPMGlobals.getRecentAVLData();
    	// Without a recent AVL record the position is sent as 0,0.
    	float lat = lastAVL != null ? lastAVL.getLatitude() : 0f;
		float lon = lastAVL != null ? lastAVL.getLongitude() : 0f;
		StrUtils.appendParameter(sb, "lat", lat );
    	StrUtils.appendParameter(sb, "lon", lon);

		if (StrUtils.hasContent(extra)) {
			sb.append(";");
			sb.append( extra );
		}

		return HttpMessage.buildMessage(102, RT_MSG_WARNING, 1, new DTDateTime(), sb.toString() );
	}

// ----------------------------------------------------------------------------------

	/**
	 * sendRTDetailsMessage
	 *
	 * @param rtInfo RTDetInfo
	 * @param extra String
	 */
	public static void sendRTDetailsMessage(final RTDetInfo rtInfo, final String extra) {

		// Same split as sendWarningMessage: the message is built on the caller's thread and sent
		// on a new one.
		final MobileMessage message = buildRTDetailsMessage(rtInfo, extra);
		try {
			new Thread(new Runnable() { public void run() {
			try {
				sendMobileMessage(message, true, true, null , false, PROCESS_NONE, false);
			} catch (Exception ex) {
    			System.err.println( ex.getMessage() );
			}
		} }).start();

		} catch (Exception ex) {
			SysLog.add( ex, "sendWarningMessage");
		}
	}

	/**
	 * buildRTDetailsMessage - build RT details message
	 *
	 * @param rtInfo RTDetInfo
	 * @param extra String
	 * @return MobileMessage
	 */
	private static MobileMessage buildRTDetailsMessage(RTDetInfo rtInfo, String extra) {
        StringBuffer sb = new StringBuffer(rtInfo.toString() );
		if (StrUtils.hasContent(extra)) {
			sb.append(";");
			sb.append( extra );
		}
		return HttpMessage.buildMessage(102, RT_MSG_RT_DETAILS, 1, new DTDateTime(), sb.toString() );
	}

// ----------------------------------------------------------------------------------

	/**
	 * sendDiagnostics
	 *
	 * @param did String
	 * @param type int
	 * @param detail int
	 * @param text String
	 */
	public static void sendDiagnostics(final String did, final int type, final int detail, final String text) {

		try {
			// Here both building and sending run on the new thread. The send is a single attempt
			// with switching allowed and full response processing.
			new Thread(new Runnable() { public void run() { 
			MobileMessage message = buildDiagnosticsMsessage(did, type, detail, text);
			sendMobileMessage(message, false, true, null, false, PROCESS_ALL, false);
		} }).start();

		} catch (Exception ex) {
			SysLog.add( ex, "sendDiagnostics");
		}
		
	}

	/**
	 * buildDiagnosticsMsessage
	 * @param text String
	 * @return MobileMessage
	 */
	private static MobileMessage buildDiagnosticsMsessage(String did, int type, int detail, String text) {
		StringBuffer sb = new StringBuffer();
		sb.append("did=");
		sb.append(did);
		sb.append(";type=");
		sb.append(type);
		sb.append(";detail=");
		sb.append(detail);
		sb.append(";text=");
		// '|' separates the header fields of a message line, and requestModules splits replies on
		// it; each '|' in the free text becomes '/' so the text stays inside one field.
		sb.append( text.replace('|', '/') );  // Don't allow '|' here

		MobileMessage message = HttpMessage.buildMessage(103, HOS_MSG_DIAG, 1, new DTDateTime(), sb.toString() );;
		return message;
	}

// ----------------------------------------------------------------------------------

	/**
	 * requestLogs
	 *
	 * @param results HttpTPMResults
	 * @param mdid String
	 * @param logDays int
	 * @return Vector
	 */
	public static Vector<MobileMessage> requestLogs(HttpTPMResults results, String mdid, int logDays) {
		// Returns an empty vector, never null, when the request fails.
		Vector<MobileMessage> messages = new Vector<MobileMessage>();

		try {
			// A response body is requested, so this always goes over HTTP.
			HttpTPMResults r = sendMobileMessage( buildLogsRequest(mdid, logDays), true, true, null, true, PROCESS_NONE, false);
			String ret = r.getRawResponse();

			// Each reply line is parsed as a MobileMessage and kept only if valid, so blank or
			// malformed lines drop out.
			String[] tokens = StrUtils.split(ret, '\n');
			for (int i= 0 ; i < tokens.length; i++ ) {
				String line = tokens[i].trim();
				MobileMessage mm = new MobileMessage(line);
				if ( mm.isValid() ) {
					messages.addElement( mm );
				}
			}

			if (results != null)
				results.copyFrom(r);
		} catch (Exception e) {
			SysLog.add(e, "requestLogs");
		}

		return messages;
	}

	/**
	 * build message for request log
	 *
	 * @param mdid String
	 * @param logDays int
	 * @return MobileMessage
	 */
	public static MobileMessage buildLogsRequest(String mdid, int logDays) {
		StringBuffer sb = new StringBuffer();
		// The did is written here, so sendMobileMessage does not add the global driver ID.
		sb.append("cmd=DLOG;did=");
		sb.append(mdid);
		sb.append(";lday=");
		sb.append(logDays);
		sb.append(";dtf=1");

		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 3, new DTDateTime(), sb.toString() );
	}

// ----------------------------------------------------------------------------------

	/**
	 * requestGeoTag
	 *
	 * @param results HttpTPMResults
	 * @param lat float
	 * @param lon float
	 * @param mdid String
	 * @return String
	 */
	public static String requestGeoTag(HttpTPMResults results, float lat, float lon, String mdid) {
		String geoTag = "";

		try {
			if ( TPMGlobals.isDemo() ) {
				if (results != null)
					results.parseResponse("RSP|1|13-0|0|2008-08-28 19:57:55|103|20|resp=0;lat=42.89953;lon=-78.66911;label=Toronto, ON");
				geoTag = "Toronto, ON";
			} else {
				// Waits at most 20 seconds on a worker thread that uses retry and switching; a
				// timed-out request leaves the tag empty.
				final HttpTPMResults r = sendMobileMessageWithTimeout( buildGeoTagRequest(lat, lon, mdid), null, true, PROCESS_ALL,
																															 false, 20);

				if (r != null)
					geoTag = StrUtils.getValueStartingWith(r.getRespBody(), "label=", ";", "");
				if (results != null)
					results.copyFrom(r);

			}
		} catch (Exception ex) {
			SysLog.add(ex, "requestGeoTag");
		}

		return geoTag;
	}

	/**
	 * buildGeoTagRequest
	 *
	 * @param lat float
	 * @param lon float
	 * @param mdid String
	 * @return MobileMessage
	 */
	public static MobileMessage buildGeoTagRequest(float lat, float lon, String mdid) {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=GEOTAG;did=");
		sb.append(mdid);
		sb.append(";lat=");
		sb.append(lat);
		sb.append(";lon=");
		sb.append(lon);

		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}

// ----------------------------------------------------------------------------------

	/**
	 * requestDriverName
	 *
	 * @param results HttpTPMResults
	 * @param mdid String
	 * @return String
	 */
	public static String requestDriverName(HttpTPMResults results, String mdid) {
		String driverName = "";
		// Logs the demo flag at verbose level.
		Log.v("HttpTPMSend", "demo: " + TPMGlobals.isDemo());
		if ( TPMGlobals.isDemo() ) {
			driverName = "Demo Driver";
			if (results != null)
				results.parseResponse("RSP|1|13-0|0|2008-08-28 20:40:06|103|20|resp=0;dname=Demo Driver");
		} else {
			// If sendMobileMessage fails before any attempt, its results are empty and the name
			// stays empty.
			HttpTPMResults r = sendMobileMessage( buildNameRequest(mdid), true, true, null, true, PROCESS_NONE, false);
			// Same extraction as the geotag label. Example: "resp=0;dname=A B;z=1" yields "A B".
			driverName = StrUtils.getValueStartingWith(r.getRespBody(), "dname=", ";", "");
			if (results != null)
				results.copyFrom(r);
		}

		return driverName;
	}

	/**
	 * buildNameRequest
	 *
	 * @param mdid String
	 * @return MobileMessage
	 */
	public static MobileMessage buildNameRequest(String mdid) {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=DNAME;did=");
		sb.append(mdid);

		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}

// ----------------------------------------------------------------------------------

	/**
	 * requestModules
	 *
	 * httpResults For test purpose only
	 *
	 * RSP|pkt_#|proto_ver|crc32|send_ts|msg_length|mess_type} msg_flags|pay_load
	 *
	 * @param results HttpTPMResults
	 * @param mdid String
	 * @return Vector of the payload sections of the response lines
	 */
	public static Vector<String> requestModules(HttpTPMResults results, String mdid) {
		Vector<String> modules = new Vector<String>();

		String resp = "";

		if ( TPMGlobals.isDemo() ) {
			StringBuffer sb = new StringBuffer();
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=SHELL;ping=900;rtdp=120;rtdr=60;logo=Turnpike;prem=1;udpa=0;udpr=0;udpu=203.0.113.10:9139,203.0.113.11:9139;udpm=102:20,102:21,103:21;memm=60;btrm=0;surl=20;sndf=65535;mlnk=1;titv=1;vlsm=1;debg=142646402278:3,149060769502:3,149060770168:3,142646402772:3;exit=1414;sndf=0;xurl=203.0.113.10/RealtimeMessaging,messaging.example/RealtimeMessaging,203.0.113.10/RealtimeMessaging,203.0.113.10/realtimemessaging\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=HOS;adsr=0;leds=1;lgod=1;lday=14;dscb=60;dscf=60;ruid=0;onai=1;irad=1;mmtm=30;mmds=1;oflo=1;aofd=120;alof=120;aadv=1;mbgd=1;strct=1;dspr=180;hosr=0;sndi=10;lodd=8;lodh=70;rmdr=1;lgoi=0;adds=60;addt=0.6;ados=120;adot=0.05;adrg=1;adre=1;slin=1;slit=1;tinv=1;trlt=1;dfyn=1;insn=1;imod=0;slac=1;rinv=1;inmm=0;swtm=1;simm=3;pino=0\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=RT;stor=512;stoi=240;sndi=0;avld=1;avlv=10\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=HOS_WEB;wdsc=1;wdsl=0\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:04:17|103|20|resp=0;module=AP;cnrq=1;dmod=0;ditv=15;msiz=0;mfil=1;mspc=0;bstt=0;irst=120;gitv=150;chsz=100000;dely=10;retr=90;skps=2828,5656\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=0;abbr=USA_8;advh=2;advh=2;advh=2;bgdh=2;bgdh=2;bgdh=2;name=US 8 Day;ccid=0;lodd=8;lodh=70;drvh=11;sodh=14;smrh=10;bgrh=34\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=1;name=US 7 Day;ccid=0;lodd=7;lodh=60;drvh=11;sodh=14;smrh=10;bgrh=34;abbr=USA_7\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=2;abbr=CA_8;name=California 8 Day;ccid=0;lodd=8;lodh=80;drvh=12;sodh=16;smrh=10;bgrh=34\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:19:17|103|20|resp=0;module=HOS_RULE;ruid=5;abbr=CAN_7;name=Canada 7 Day;ccid=1;dayb=0;ddrh=13;donh=14;drvh=13;wrkh=14;smrh=8;sodh=16;dofh=10;dofc=8;blks=0.5;rqbh=24;rqbd=14;cycn=1;lodd=7;lodh=70;cxon=0;cxof=0;bgrh=36\n");
			sb.append("RSP|1|13-0|0|2008-08-25 04:04:31|103|20|resp=0;module=CREM;2=lbl#Fuel!use#2;3=lbl#Customer!use#2;4=lbl#Break!use#2;5=lbl#Weather!use#6;6=lbl#Traffic!use#14;7=lbl#Border!use#2;8=lbl#Error In Log!use#2;9=lbl#Lunch Break!use#2;10=lbl#Emergency!use#6;11=lbl#Road inspection!use#14\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:00:18|103|20|resp=0;module=SMS;hred=24;hunr=168\n");
			sb.append("RSP|1|13-0|0|2009-04-15 04:00:18|103|20|resp=0;module=TRIPS;name=$tdat, route $rnam;ustp=0;ord=2;cfab=1;espd=20;gspd=20;ired=0;estp=6;ptrl=11;gmnf=20\n");
			// The demo lines are used only when a results object is given; with null results resp
			// stays empty and no modules are returned.
			if (results != null) {
				results.parseResponse( sb.toString() );
				resp = results.getRawResponse();
			}
		} else {
			HttpTPMResults r =
			sendMobileMessage( buildModulesRequest(mdid), true, true, null, true, PROCESS_NONE, false);
			resp = r.getRawResponse();
			if (results != null)
				results.copyFrom(r);
		}

		// Each reply line is split on '|' and the eighth field, the payload, is kept. Example:
		// "RSP|a|b|c|d|e|f|resp=0;module=X" has eight fields, so "resp=0;module=X" is added. Lines
		// with fewer fields, including empty ones, are skipped.
		String lines[] = StrUtils.split(resp, '\n');
		for (int i= 0 ; i < lines.length; i++ ) {
			String line = lines[i].trim();
			String[] sections = StrUtils.split(line, '|');
			if (sections.length < 8) {
				// Not enough parsed sections
			} else {
				String str = sections[7].trim();
				modules.addElement(str);
			}
		}

		return modules;
	}

	/**
	 * @param mdid String
	 * @return mobileMessage
	 */
	private static MobileMessage buildModulesRequest(String mdid) {
		StringBuffer sb = new StringBuffer();

		// Without a driver ID a different command, PMODULES, is sent and no did key is written.
		if ( StrUtils.isEmpty(mdid) )
			sb.append("cmd=PMODULES");
		else
			sb.append("cmd=MODULES;did=");

		sb.append(mdid);

		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}


	/**
	 * requestFleet
	 *
	 * @param results HttpTPMResults
	 * @param mdid String
	 * @return Vector<Tractor>
	 */
	public static Vector<Tractor> requestFleet(HttpTPMResults results, String mdid) {
		Vector<Tractor> ret = new Vector<Tractor>();

		String resp = "";
		if ( TPMGlobals.isDemo() ) {
			StringBuffer sb = new StringBuffer();
			sb.append("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;group=Company;fleet=00.A0.96.24.00.01,Unit01,00.A0.96.91.22.A8,Unit02,00.A0.96.CC.12.01,Muppet\n");
			sb.append("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;group=Flyers;fleet=00.A0.96.17.A6.4F,12124JOY,00.A0.96.17.A6.AA,CPD1,00.A0.96.09.A1.FA,Unit03\n");
			sb.append("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;group=Tester;fleet=00.A0.96.10.03.93,Test car,00.A0.96.0C.E9.93,95 Civic,00.A0.96.0F.B0.DE,Regal\n");

			if (results != null) {
				results.parseResponse( sb.toString() );
				resp = results.getRawResponse();
			}
		} else {
			HttpTPMResults r =
			sendMobileMessage(buildFleetRequest(mdid), true, true, null, true, PROCESS_NONE, false);
			resp = r.getRawResponse();
			if (results != null)
				results.copyFrom(r);
		}

		// Each line has a group and a fleet list of alternating address and name items, where a
		// name may be "name!plate". Example: "fleet=A1,Unit01,B2,Truck!XY9" yields two tractors,
		// the first with an empty plate and the second named Truck with plate XY9. A trailing
		// unpaired item is ignored because of the j < length-1 bound.
		String lines[] = StrUtils.split(resp, '\n');
		for (int i=0 ; i< lines.length; i++ ) {
			String line = lines[i];
			// A line with no group key gets "???" as its group; a line with no fleet key adds
			// nothing.
			String group = StrUtils.getValueStartingWith(line, "group=", ";", "???");
			String fleet = StrUtils.getValueStartingWith(line, "fleet=", ";", "");
			if ( fleet.length() > 0 ) {
				String[] items = StrUtils.split(fleet, ',');
				for (int j=0 ; j < items.length -1; j+=2 ) {
					String address = items[j];
					String[] nameTokens = StrUtils.split(items[j +1], '!');
					// A name with fewer than two '!' parts is kept whole and the plate stays
					// empty.
					String name = items[j +1];
					String plate = "";
					if (nameTokens.length >= 2) {
						name = nameTokens[0];
						plate = nameTokens[1];
					}
					ret.addElement( new Tractor(address, group, name, plate) );
				}
			}
		}

		return ret;
	}

	/**
	 * buildFleetRequest
	 *
	 * @param mdid String
	 * @return MobileMessage
	 */
	public static MobileMessage buildFleetRequest(String mdid) {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=FLEET;plates=1;did=");
		sb.append(mdid);
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}

	// ----------------------------------------------------------------------------------

	/**
	 * requestCompanyDetails
	 *
	 * @param results HttpTPMResults
	 * @param mdid String
	 * @return Hashtable<String,String>
	 */
	public static Hashtable<String, String> requestCompanyDetails(HttpTPMResults results, String mdid) {
	  Hashtable<String, String> ret = new Hashtable<String, String>();

		String company = "";
		if ( TPMGlobals.isDemo() ) {
			company = 
			"RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0;cname=Turnpike;gmtoffs=-5;dstoffs=-4;addr1=100 Example Road;addr2=;city=Sampletown;postcode=A1A1A1;state=ON;ctry=Canada"; 
			if (results != null)
				results.parseResponse(company);
		} else {
		  HttpTPMResults r = sendMobileMessage( buildCompanyDetailsRequest(mdid), true, true, null, true, PROCESS_NONE, false);
		  // only use the body of a successful response
		  if (r.getResponseCode() == 0 ) {
		    company = r.getRespBody();
		  }
			if (results != null)
				results.copyFrom(r);
		}

		// Each key is searched for anywhere in the text, so in demo mode the whole response line,
		// header included, can be passed. Missing keys and keys with empty values, such as an
		// empty addr2, are left out of the table.
		appendParameter(ret, company, PRM_REQ_COMP_NAME);
		appendParameter(ret, company, PRM_REQ_COMP_GMTO);
		appendParameter(ret, company, PRM_REQ_COMP_DSTO);
		appendParameter(ret, company, PRM_REQ_COMP_ADR1);
		appendParameter(ret, company, PRM_REQ_COMP_ADR2);
    appendParameter(ret, company, PRM_REQ_COMP_CITY);
    appendParameter(ret, company, PRM_REQ_COMP_PCOD);
    appendParameter(ret, company, PRM_REQ_COMP_STAT);
    appendParameter(ret, company, PRM_REQ_COMP_CTRY);
    return ret;
	}

  /**
   * Stores the value only when it is non-empty, so an absent key in the table means no value was
   * received.
   */
  private static void appendParameter(Hashtable<String, String> table, String compDetails, String parameter) {
    String tmp = StrUtils.getValueStartingWith(compDetails, parameter +"=", ";", "");
    if (tmp.length() > 0)
          table.put(parameter, tmp);
  }

	/**
	 * buildCompanyDetailsRequest
	 *
	 * @param mdid String
	 * @return MobileMessage
	 */
	private static MobileMessage buildCompanyDetailsRequest(String mdid) {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=DCOMPANY");
		sb.append(";did=");
		sb.append(mdid);

		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}


	// ----------------------------------------------------------------------------------

	/**
	 * requestSMS
	 *
	 * httpResults For test purpose only
	 *
	 * RSP|pkt_#|proto_ver|crc32|send_ts|msg_length|mess_type} msg_flags|pay_load
	 *
	 * #Sample of return string format:
	 * record = //message record
	 * "cmd=DSMS;"
	 *             //command code
	 * msval(sm_id, "smid")+ //Unique ID for the message
	 * msval(type, "type") + //message type
	 * msval(flag, "flag") + //flag code to indicate the message state, like read/unread,
	 *             //requiring user action etc.
	 * msval(ctime, "ct") + //datetime string indicating when message was created
	 * msval(mtext, "text");  //message text
	 *
	 * @param results HttpTPMResults
	 * @param did String
	 * @return Vector
	 */
	public static Vector<MEvSMS> requestSMS(HttpTPMResults results, String did) {
		// In demo mode the list comes from the canned reply only when a results object is given.
		// Otherwise it stays null and extractSMSs returns an empty vector.
		Vector<MobileMessage> mobileMessages = null;
		if ( TPMGlobals.isDemo() ) {
			StringBuffer sb = new StringBuffer();
			// Demo creation times combine today's local date with fixed clock times.
			String todayDate = TPMGlobals.toLocal( new DTDateTime() ).toString("yyyy-MM-dd");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=152852;type=2;flag=2;ct=" + todayDate + " 08:00:00;text=Freezing temperatures expected!\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=153849;type=2;flag=2;ct=" + todayDate + " 09:12:32;text=Gas $3.79 at BP\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154044;type=1;flag=3;ct=" + todayDate + " 09:17:32;text=Load is ready at Costco\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154078;type=1;flag=1;ct=" + todayDate + " 10:56:28;text=Call dispatch\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154079;type=1;flag=1;ct=" + todayDate + " 14:34:54;text=This is a very very long message by the phone standards\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154553;type=3;flag=1;ct=" + todayDate + " 16:56:19;text=Arrive in time?\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=154552;type=4;flag=1;ct=" + todayDate + " 17:11:11;text=Delay reason?\n");
			sb.append("RSP|1|13-0|0|2008-10-03 11:12:13|103|33|resp=0;smid=155020;type=5;flag=1;ct=" + todayDate + " 17:43:58;text=Expected delay?\n");
			String resp = sb.toString();

			if (results != null) {
				results.parseResponse(resp);
				mobileMessages = results.getRespMessages();
			}
		} else {
			// The read and unread look-back hours come from the SMS config.
			HttpTPMResults r =
			sendMobileMessage(buildSMSRequest(did, Config.getInstance().SMS.getHoursRead(), Config.getInstance().SMS.getHoursUnread() ),
																			 true, true, null, true, PROCESS_NONE, false);
			if (results != null)
				results.copyFrom(r);
			mobileMessages = r.getRespMessages();
		}

		// Demo and server paths both end in extractSMSs, which also logs an ACK for the IDs
		// received.
		return extractSMSs(mobileMessages, did, true);
	}

	/**
	 *
	 * @param mobileMessages Vector
	 * @param did String
	 * @param createAck boolean
	 * @return Vector
	 */
	private static Vector<MEvSMS> extractSMSs(Vector<MobileMessage> mobileMessages, String did, boolean createAck) {
		Vector<MEvSMS> smsEvents = new Vector<MEvSMS>();

		if (mobileMessages != null) {
			try {
				StringBuffer sb = new StringBuffer();
				for (int i= 0 ; i < mobileMessages.size(); i++ ) {
					MobileMessage msg = mobileMessages.elementAt(i);
					// Generate event for each received SMS
					MEvSMS evt = new MEvSMS(msg.getDate(), msg.getMsgBody() , MobileEvent.STV_1);
					// Only messages whose parsed smid is positive become events. Each keeps the
					// message date and body and gets the given driver ID.
					if ( evt.getSmID() > 0 ) {
						evt.setDriverID(did);
						smsEvents.addElement(evt);

						// Prepare for ACK
						if (sb.length() > 0)
							sb.append(",");
						sb.append( evt.getSmID() );
					}
				}

				// Create acknowledge event
				if (sb.length() > 0) {
					// One ACK event of kind 2 lists all accepted IDs joined by commas, e.g.
					// "152852,153849", and uses the global driver ID rather than the did argument.
					// If an exception stops the loop, the events gathered so far are returned and
					// no ACK is created.
					EventUtils.createACKEvent(TPMGlobals.getEventsLog(), 2, TPMGlobals.getDriverID(), sb.toString(), "" );
				}
			} catch (Exception ex) {
				SysLog.add(ex, "extractSMSs");
			}
		}

		return smsEvents;
	}

	/**
	 * buildSMSRequest
	 *
	 * @param mdid String
	 * @param hred int
	 * @param hunr int
	 * @return MobileMessage
	 */
	private static MobileMessage buildSMSRequest(String mdid, int hred, int hunr) {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=DSMS;did=");
		sb.append(mdid);
		sb.append(";hred=");
		sb.append(hred);
		sb.append(";hunr=");
		sb.append(hunr);
		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}

	// ----------------------------------------------------------------------------------

	/**
	 * requestTripSchedule
	 *
	 * httpResults For test purpose only
	 *
	 * RSP|pkt_#|proto_ver|crc32|send_ts|msg_length|mess_type} msg_flags|pay_load
	 *
	 * @param results HttpTPMResults
	 * @param did String
	 * @return Vector
	 */
	public static Vector<String> requestTripSchedule(HttpTPMResults results, String did) {

		// The demo lines are returned whether or not results is given; only the canned status line
		// depends on it.
		Vector<String> lines = new Vector<String>();

		if ( TPMGlobals.isDemo() ) {
			lines.addElement("cmd=tripinfo;tdat=2010-04-09;rnam=T134-0700");
			lines.addElement("cmd=tripdet1;id=10,SCAC Code,2,2,0");
			lines.addElement("cmd=tripdet1;id=11,Trailer ID,2,,,1");
			lines.addElement("cmd=tripdet1;id=12,Seal,2,10,0");
			lines.addElement("cmd=tripdet1;id=13,Completed?,5,1,0");
			lines.addElement("cmd=tripdet1;id=14,Good meal?,5,1,0");
			lines.addElement("cmd=tripdet1;id=15,Hidden,0");

			lines.addElement("cmd=tripdet1;id=20,Shipper,2,20,1");
			lines.addElement("cmd=tripdet1;id=21,Destination,2,10,1,1");
			lines.addElement("cmd=tripdet1;id=22,Ship Type,6,1,1,1,A/C/R/Tx/W");
			lines.addElement("cmd=tripdet1;id=23,Weight,3,8,1");
			lines.addElement("cmd=tripdet1;id=24,Certified?,5,1,1");
			lines.addElement("cmd=tripdet1;id=25,Expiry,7,,1");
			lines.addElement("cmd=tripdet1;id=26,MultiHidden,0,,1");
			
			lines.addElement("cmd=tripdet1;id=30,Status,6,,,,On time/Late/Re-routing");
			lines.addElement("cmd=tripdet1;id=31,Date,7");
			lines.addElement("cmd=tripdet1;id=32,Time,8");
			lines.addElement("cmd=tripdet1;id=33,Date/time,9");

			lines.addElement("cmd=tripform1;id=1;text=Trip Detail;det=10,11,12,15,20,21,22,23,24,25");
			lines.addElement("cmd=tripform1;id=2;text=Inspection;det=11");
			lines.addElement("cmd=tripform1;id=3;text=Lunch;det=14");
			lines.addElement("cmd=tripform1;id=4;text=Test;det=13,30,31,32,33");

			String todayDate = TPMGlobals.toLocal( new DTDateTime() ).toString("yyyy-MM-dd");

			lines.addElement("cmd=triptask1;id=10000;rid=300;seq=1;pst=" + todayDate + " 9:00:00;ast=;pet=" + todayDate + " 9:15:00;aet=;text=Pre Trip;form=2;cmet=5;cmpl=0;geo=1,0,0,0");
			lines.addElement("cmd=triptask1;id=10001;rid=300;seq=2;pst=" + todayDate + " 10:00:00;ast=;pet=" + todayDate + " 10:30:00;aet=;text=Turnpike;form=1;cmet=3;cmpl=2;" +
										 "dv=10,Q5;dv=11,T2354;dv=12,0435;dv=20,ML246!AB440!SHP09;dv=21,D444!D0615!D51;dv=22,P!E!Z;dv=23,550!!290;dv=24,0!1!;dv=25,!!;" +
										 "geo=2,43.52134,-79.68231,43.52132,-79.67595,43.51792,-79.67598,43.51792,-79.68231");
			lines.addElement("cmd=triptask1;id=10002;rid=300;seq=3;pst=" + todayDate + " 12:00:00;ast=;pet=" + todayDate + " 13:30:00;aet=;text=Best Buy;form=1;cmet=3;cmpl=2;" +
										 "dv=10,04;dv=11,;dv=12,45553;dv=20,D020F!B157!D78;dv=21,712!453!;dv=22,S!P!E;dv=23,930!210!;dv=24,0!1!2;dv=25,!!;" +
										 "geo=1,43.51594,-79.68708,280.0");
			lines.addElement("cmd=triptask1;id=10003;rid=300;seq=4;pst=" + todayDate + " 15:45:00;ast=;pet=" + todayDate + " 16:15:00;aet=;text=Costco;form=1;cmet=3;cmpl=2;" +
										 "dv=10,AA;dv=11,T2354;dv=12;4435;dv=20,W930!Q9!R102;dv=21,04025!560!;dv=22,S!U!Y;dv=23,400!5460!230;dv=24,0!0!0;dv=25,!!;" +
										 "geo=2,43.52528,-79.68633,43.52327,-79.68344,43.51962,-79.68756,43.52157,-79.69061");
			lines.addElement("cmd=triptask1;id=10004;rid=300;seq=5;pst=" + todayDate + " 14:00:00;ast=;pet=" + todayDate + " 14:30:00;aet=;text=Lunch;form=3;cmet=5;cmpl=0;");
			lines.addElement("cmd=triptask1;id=10005;rid=300;seq=6;pst=" + todayDate + " 17:00:00;ast=;pet=" + todayDate + " 17:30:00;aet=;text=Turnpike;form=1;cmet=3;cmpl=2;" +
										 "dv=10,RU;dv=11,T2354;dv=12,55461;dv=20,W6888!CC0!DQP2;dv=21,003!334!;dv=22,P!D!W;dv=23,550!!1000;dv=24,1!1!1;dv=25,!!;" +
										 "geo=2,43.52134,-79.68231,43.52132,-79.67595,43.51792,-79.67598,43.51792,-79.68231");
			lines.addElement("cmd=triptask1;id=10006;rid=300;seq=7;pst=" + todayDate + " 17:45:00;ast=;pet=" + todayDate + " 17:50:00;aet=;text=Test;form=4;cmet=5;cmpl=0;");
			lines.addElement("cmd=triptask1;id=10007;rid=300;seq=8;pst=" + todayDate + " 18:15:00;ast=;pet=" + todayDate + " 18:30:00;aet=;text=Post Trip;form=2;cmet=5;cmpl=0;"
			 + "geo=1,0,0,0");

			if (results != null) {
				results.parseResponse("RSP|1|13-0|0|2008-08-19 22:00:00|103|33|resp=0");
			}
		} else {
			try {
				HttpTPMResults r = sendMobileMessage( buildTripRequest(did), true, true, null, true, PROCESS_NONE, false);

				if (results != null)
					results.copyFrom(r);

				// Every response message body is returned as one line, in reply order, for the
				// caller to interpret.
				if (r != null) {
					Vector<MobileMessage> messages = r.getRespMessages();
					if ( !(messages == null) ) {
						Enumeration<MobileMessage> e = messages.elements();
						while ( e.hasMoreElements() ) {
							MobileMessage msg = e.nextElement();
							lines.addElement( msg.getMsgBody() );
						}
					} else {
						SysLog.add("'messages' IS null");
					}
				}

			} catch (Exception ex) {
				SysLog.add(ex, "requestTripSchedule");
			}
		}

		return lines;
	}

	/**
	 * build message for trip request
	 *
	 * @param mdid String
	 * @return MobileMessage
	 */
	private static MobileMessage buildTripRequest(String mdid) {
		StringBuffer sb = new StringBuffer();
		sb.append("cmd=TRIPS;did=");
		sb.append(mdid);

		return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
	}

	// ----------------------------------------------------------------------------------
	/**
   * requestPreviousVehicleInspection
   *
   * httpResults For test purpose only
   *
   * cmd=LASTINSP;      //command sent
   * did=…,             //server side driver ID string
   * bdaddr=…;          //Bluetooth address of the truck hardware device
   *
    * @param tpmResults HttpTPMResults
    * @param mdid String
    * @param bdaddr String
    * @param trailer Trailer
    * @return PreviousInspection, null on failure
    */
   public static PreviousInspection requestPreviousVehicleInspection(HttpTPMResults tpmResults, String mdid, String bdaddr, Trailer trailer) {
     boolean success;
     String response = "";

     try {
       // Demo returns a canned inspection after a five-second pause.
       if ( TPMGlobals.isDemo() ) {
         DTDateTime now = new DTDateTime();
         response = "date=" + now.getDateOffsetByDays(-1).toUniversalString() +
         ";driver=Demo Driver" +
         ";type=" + 2 +
         ";notes=CHECK OIL" +
         ";def=" +
         1 + "," + now.getDateOffsetByHours(-3) + "," + "John Smith" + "," +
         ",GLOVE COMPARTMENT" +
         ";def=" +
         11 + "," + now.getDateOffsetByHours(-16) + "," + "Tom Brown" + "," +
         "Drive max. 50 mph" +
         ";def=" +
         12 + "," + now.getDateOffsetByHours(-15) + "," + "Fred Stone" + "," +
         "" +
         ";def=" +
         4 + "," + "," + "," +
         "";

         if (tpmResults != null)
           tpmResults.parseResponse( "RSP|1|13-0|0|2008-08-28 20:40:06|103|20|resp=0;" + response);
         success = true;
         GenUtils.pause(5000);
       } else {
         // Waits at most 30 seconds on a worker thread; only a zero response code counts as
         // success.
         HttpTPMResults r = sendMobileMessageWithTimeout( buildPreviousVehicleInspectionRequest(mdid, bdaddr, trailer),
                                                                    null, true, PROCESS_NONE,
                                                                    false, 30);

         if (tpmResults != null)
           tpmResults.copyFrom(r);

         response = r.getRespBody();
         success = r.getResponseCode() == 0;
       }
     } catch (Exception ex) {
       SysLog.add(ex, "requestPreviousVehicleInspection");
       success = false;
     }

     // The inspection is parsed only on success, so any failure yields null rather than a partly
     // filled object.
     PreviousInspection ret = null;
     if ( success ) {
       ret = new PreviousInspection();
       ret.fromString(response);
     }

     return ret;
   }

   /**
    * build message for last vehicle inspection request
    *
    * cmd=LASTINSP;      //command sent
    * did=…,             //server side driver ID string
    * what=tractor;       //tractor or trailer
    * bdaddr=…;          //Bluetooth address of the truck hardware device (tractor)
    * trlname, trltype, trlplate, trlstate, trlid  //trailer attributes (trailer)
    *
    * @param mdid String
    * @param bdaddr String
    * @param trailer Trailer
    * @return MobileMessage
    */
   private static MobileMessage buildPreviousVehicleInspectionRequest(String mdid, String bdaddr, Trailer trailer) {
     StringBuffer sb = new StringBuffer();
     sb.append("cmd=LASTINSP");
     sb.append(";did=");
     sb.append(mdid);

     // A Bluetooth address takes precedence: when present the request is for the tractor and the
     // trailer is ignored. With neither, only cmd and did are sent and the gap is logged.
     if ( StrUtils.hasContent(bdaddr) ) {
       sb.append(";what=tractor");
       sb.append(";bdaddr=");
       sb.append(bdaddr);
     } else if ( trailer != null ) {
       sb.append(";what=trailer");

       sb.append(";trlname=");
       sb.append(trailer.getName());
       sb.append(";trltype=");
       sb.append(trailer.getType());
       sb.append(";trlplate=");
       sb.append(trailer.getPlate());
       sb.append(";trlstate=");
       sb.append(trailer.getState());
       sb.append(";trlid=");
       sb.append(trailer.getId());
     } else {
       SysLog.add("buildPreviousVehicleInspectionRequest - missing params");
     }

     return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
   }

  // ----------------------------------------------------------------------------------
  /**
   * requestMatchingTrailers
   *
   * httpResults For test purpose only
   *
   * did=server_side_driver_ID_string;
   * cmd=TRAILERS;      //command sent
   * trltype=N;     //type of a trailer
   * trlname=...;   //trailer name string fragment
   * trlplate=...;  //plate string fragment
   * trlstate=...;  //plate state (sent empty)
   *
   * @param mdid String
   * @param trlType int
   * @param trlName String
   * @param trlPlate String
   * @return RetrievedTrailers
   */
   public static RetrievedTrailers requestMatchingTrailers(HttpTPMResults tpmResults, String mdid, int trlType, String trlName, String trlPlate) {
     boolean success;
     String response = "";

     try {
       if ( TPMGlobals.isDemo() ) {
         // Demo picks a reply by the longer of the two search fragments. Up to 2 characters
         // returns three trailers, 3 returns one, 4 returns none with stt=0, and longer returns
         // stt=2. Both fragments must be non-null here.
         int len = Math.max(trlName.length(), trlPlate.length());
         if (len <= 2) {
             response = "stt=1;tl=TT102,TGZ 3465,TX,102,0/TT202,TGU 5001,TX,202,0/TT302,TGZ 2991,TX,302,0";
         } else if (len <= 3) {
             response = "stt=1;tl=TT102,TGZ 3465,TX,102,0";
         } else if (len <= 4) {
             response = "stt=0;tl=";
         } else { // statusTooLong
             response = "stt=2;tl=";
         }

         if (tpmResults != null)
           tpmResults.parseResponse( "RSP|1|13-0|0|2009-11-24 17:40:06|103|20|resp=0;" + response);
         success = true;
         GenUtils.pause(1000); // Simulate some wait time for getting response from the server
       } else {
         HttpTPMResults r = sendMobileMessageWithTimeout( buildMatchingTrailersRequest(mdid, trlType, trlName, trlPlate),
                                                             null, true, PROCESS_NONE,
                                                             false, 30);

         if (tpmResults != null)
           tpmResults.copyFrom(r);

         response = r.getRespBody();
         success = r.getResponseCode() == 0;
       }
     } catch (Exception ex) {
       SysLog.add(ex, "requestMatchingTrailers");
       success = false;
     }

     RetrievedTrailers ret = new RetrievedTrailers();
     // The status is parsed before the success check and defaults to 1, so it is set even when the
     // request failed and the body is empty.
     ret.setStatus( StrUtils.getParseValue(response, "stt", 1) );
     if ( success ) {
     	// tl=<trailer>/.../<trailer>
 		 	// <trailer>=<trailerName>,<plateNumber>,<plateState>,<trailerID>,...
       String trailersStr = StrUtils.getParseValue(response, "tl", "");
       String[] array = StrUtils.split(trailersStr, '/');
       for (int index= 0 ; index < array.length; index++ ) {
       	String attrs = array[index];
       	// Missing trailing fields stay empty, extra fields are ignored, and an entry with an empty
       	// name is skipped. Example: "N1,P1" gives name N1, plate P1 and empty state and ID. Every
       	// trailer gets the requested type.
       	String[] aa = StrUtils.split(attrs, ',');
       	String name="", plate="", state="", id="";
       	if (aa.length > 0) {
       		name = aa[0];
       		if ( StrUtils.hasContent(name) ) {
       	  	if (aa.length > 1) {
       	  		plate = aa[1];
       	  		if (aa.length > 2) {
       	  			state = aa[2];
           	  	if (aa.length > 3) {
           	  		id = aa[3];
               	}
             }
          }

  		  	Trailer trailer = new Trailer(trlType, name, plate, state, id);
       		ret.addTrailer(trailer);
       		}
       	}
       }
     }

     return ret;
   }

   /**
    * build message for requesting matching trailers
    *
    * did=server_side_driver_ID_string;
    * cmd=TRAILERS;      //command sent
    * trltype=N;     //type of a trailer
    * trlname=...;   //trailer name string fragment
    * trlplate=...;  //plate string fragment
    * trlstate=...;  //plate state
    *
    * @param mdid String
    * @param trlType int
    * @param trlName String
    * @param trlPlate String
    * @return MobileMessage
    */
   private static MobileMessage buildMatchingTrailersRequest(String mdid, int trlType, String trlName, String trlPlate) {
     StringBuffer sb = new StringBuffer();
     sb.append("cmd=TRAILERS");
     sb.append(";did=");
     sb.append(mdid);
     sb.append(";trltype=");
     sb.append(trlType);
     sb.append(";trlname=");
     sb.append(trlName);
     sb.append(";trlplate=");
     sb.append(trlPlate);
     sb.append(";trlstate=");
     sb.append(""); // Plate state is not used as a filter

     return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
   }

  // ----------------------------------------------------------------------------------
  /**
   * requestMatchingRouteNumbers
   *
   * Requesting matching route numbers:
   *
   * did=server_side_driver_ID_string;
   * cmd=ROUTENUMS;      //command sent
   * rnp=...;   //route number string fragment
   * 
   * Response has an rn value with '/'-separated route numbers
   *
   * @param results HttpTPMResults
   * @param mdid String
   * @param routeNumber String
   * @return RetrievedRouteNumbers
   */
   public static RetrievedRouteNumbers requestMatchingRouteNumbers(HttpTPMResults results, String mdid, String routeNumber) {
     boolean success;
     String response = "";

     try {
       if ( TPMGlobals.isDemo() ) {
         // Demo: up to 2 characters returns five entries, each a random 4-digit prefix followed by
         // the fragment, and 3 returns one. 4 and longer return stt=0 and stt=2 with no rn value,
         // so no numbers. The fragment must be non-null here.
         int len = routeNumber.length();
         if (len <= 2) {
           		int num = 5;
           		StringBuffer sb = new StringBuffer();
           		sb.append("stt=1;rn=");
           		for (int i=0 ; i < num; i++ ) {
           			if (i > 0)
           				sb.append("/");
           			sb.append(StrUtils.randomString(4, "0123456789"));
           			sb.append(routeNumber);
           		}
           	  response = sb.toString();
           	  SysLog.add(response);
         } else if (len <= 3) {
               response = "stt=1;rn=" + StrUtils.randomString(4, "0123456789") + routeNumber;
         } else if (len <= 4) {
               response = "stt=0;tl=";
         } else {
               response = "stt=2;tl=";
         }

         if (results != null)
           results.parseResponse( "RSP|1|13-0|0|2009-11-24 17:40:06|103|20|resp=0;" + response);
         success = true;
         GenUtils.pause(2000); // Simulate some wait time for getting response from the server
       } else {
         HttpTPMResults r = sendMobileMessageWithTimeout( buildMatchingRouteNumbersRequest(mdid, routeNumber),
                                                             null, true, PROCESS_NONE,
                                                             false, 30);

         if (results != null)
           results.copyFrom(r);

         response = r.getRespBody();
         success = r.getResponseCode() == 0;
       }
     } catch (Exception ex) {
     	SysLog.add( ex, "requestMatchingRouteNumbers");
       success = false;
     }

     RetrievedRouteNumbers ret = new RetrievedRouteNumbers();
     // Same status handling as requestMatchingTrailers: it defaults to 1 and is read even on
     // failure.
     ret.setStatus( StrUtils.getParseValue(response, "stt", 1) );
     if ( success ) {
       String routeNumStr = StrUtils.getParseValue(response, "rn", "");
       // Entries split on '/' are each parsed by RouteNumber, and only those with a non-empty
       // route number are kept, so an empty rn gives an empty result.
       String[] array = StrUtils.split(routeNumStr, '/');
       for (int index=0 ; index < array.length; index++ ) {
         String roStr = array[index];
         RouteNumber rn = new RouteNumber();
         rn.fromString(roStr);
         if ( StrUtils.hasContent(rn.getRouteNumber()) ) {
           ret.addRouteNumber(rn);
         }
       }
     }

     return ret;
   }

   /**
    * build message for requesting matching route numbers
    *
    * @param mdid   driver ID
    * @param routeNumber Request match for what
    * @return MobileMessage
    */
   private static MobileMessage buildMatchingRouteNumbersRequest(String mdid, String routeNumber) {
     StringBuffer sb = new StringBuffer();
     sb.append("cmd=ROUTENUMS");
     sb.append(";did=");
     sb.append(mdid);
     sb.append(";rnp=");
     sb.append(routeNumber);

     return HttpMessage.buildMessage(103, HOS_MSG_REQ, 1, new DTDateTime(), sb.toString() );
   }
}

/*
 * Holds everything learned from one server exchange: the transport outcome in an HttpNetResults
 * and the parsed reply. parseResponse splits the raw content on newlines, keeps each line that
 * MobileMessage accepts, and takes the response code from the resp= value of the first valid
 * line's body. isSuccess requires both the transport error code and that response code to be 0.
 * copyFrom duplicates another instance into fresh containers, and getDiagStrings renders the state
 * as display lines.
 */
package com.BRADALOR.Common.Http;

import com.BRADALOR.Lib.Http.HttpNetResults;
import com.BRADALOR.Lib.StrUtils;
import com.BRADALOR.Lib.SysLog;

import java.util.Vector;

/**
 * Results of one exchange with the server: the network results of the transport, and the
 * parsed reply. A reply is one or more RSP lines joined by '\n'; the response code and body are
 * those of the first line, every valid line is kept as a MobileMessage.
 */
public class HttpTPMResults {

    /**
     * Key of the response code inside the first reply line's body, as in resp=0.
     */
    private static final String KWD_RESP = "resp";

    /**
     * Never null: setNetResults and copyFrom substitute a fresh object for a null value.
     */
    private HttpNetResults m_netResults = new HttpNetResults();
    private int m_responseCode = HttpTPMErrors.ERR_NO_RESPONSE;
    private String m_respBody = "";
    private String m_rawResponse = "";
    private String m_extraErrorMessage = "";
    private Vector<MobileMessage> m_respMessages = new Vector<MobileMessage>();

    public HttpTPMResults() {
        super();
    }

    /**
     * Parses the whole reply content. Without any valid line the response code is -1 (no
     * response) or -2 (content that is not a protocol line), and the reason is kept as the
     * extra error message.
     *
     * @param content String
     */
    public void parseResponse(String content) {
        // Every field is reset first, so a reused object never mixes an earlier reply with this
        // one.
        m_rawResponse = StrUtils.notNullStr(content);
        m_respMessages = new Vector<MobileMessage>();
        m_respBody = "";
        m_responseCode = HttpTPMErrors.ERR_NO_RESPONSE;
        m_extraErrorMessage = "";

        try {
            String[] lines = StrUtils.split(m_rawResponse, '\n');
            for (int i = 0; i < lines.length; i++) {
                // trim also removes a trailing '\r', so CRLF replies parse the same as LF replies.
                // Blank lines are skipped.
                String line = lines[i].trim();
                if (line.length() == 0)
                    continue;
                MobileMessage msg = new MobileMessage(line);
                // Invalid lines are dropped without error. They still appear in the raw response
                // and in the lines from getDiagStrings.
                if (msg.isValid())
                    m_respMessages.addElement(msg);
            }

            if (m_respMessages.size() > 0) {
                m_respBody = m_respMessages.elementAt(0).getMsgBody();
                // Only the first valid line is consulted; codes in later lines do not change the
                // result. -1 is passed as the fallback, and the check below treats getting -1 back
                // as a missing resp= value.
                m_responseCode = StrUtils.getParseValue(m_respBody, KWD_RESP, HttpTPMErrors.ERR_NO_RESPONSE);
                if (m_responseCode == HttpTPMErrors.ERR_NO_RESPONSE)
                    m_extraErrorMessage = "No response code in reply";
            } else if (m_rawResponse.trim().length() == 0) {
                m_extraErrorMessage = "Empty reply";
            } else {
                m_responseCode = HttpTPMErrors.ERR_BAD_RESPONSE;
                m_extraErrorMessage = "Reply is not a protocol line";
            }
        } catch (Exception ex) {
            // Messages parsed before the exception stay in m_respMessages, but the code is forced
            // to -2 with the exception text as the extra message.
            SysLog.add(ex, "HttpTPMResults.parseResponse");
            m_responseCode = HttpTPMErrors.ERR_BAD_RESPONSE;
            m_extraErrorMessage = "Parsing error: " + ex.getMessage();
        }
    }

    /**
     * Copies another results object; a null source resets this one to "nothing received".
     *
     * @param r HttpTPMResults, may be null
     */
    public void copyFrom(HttpTPMResults r) {
        if (r == null) {
            m_netResults = new HttpNetResults();
            m_responseCode = HttpTPMErrors.ERR_NO_RESPONSE;
            m_respBody = "";
            m_rawResponse = "";
            m_extraErrorMessage = "";
            m_respMessages = new Vector<MobileMessage>();
            return;
        }

        // The net results go into a new object and the message vector is duplicated, so later
        // changes to the source's containers do not reach this copy. The MobileMessage elements
        // themselves are shared.
        HttpNetResults net = new HttpNetResults();
        net.copyFrom(r.m_netResults);
        m_netResults = net;
        m_responseCode = r.m_responseCode;
        m_respBody = r.m_respBody;
        m_rawResponse = r.m_rawResponse;
        m_extraErrorMessage = r.m_extraErrorMessage;
        m_respMessages = new Vector<MobileMessage>(r.m_respMessages);
    }

    /** Network results of the transport; never null. */
    public HttpNetResults getNetResults() {
        return m_netResults;
    }

    public void setNetResults(HttpNetResults value) {
        m_netResults = (value != null) ? value : new HttpNetResults();
    }

    /** The resp= value of the first reply line, -1 when there was no usable reply. */
    public int getResponseCode() {
        return m_responseCode;
    }

    /** The key/value payload of the first reply line. */
    public String getRespBody() {
        return m_respBody;
    }

    /** The whole reply content as received. */
    public String getRawResponse() {
        return m_rawResponse;
    }

    public String getExtraErrorMessage() {
        return m_extraErrorMessage;
    }

    /** Every valid reply line, the first one first. */
    public Vector<MobileMessage> getRespMessages() {
        return m_respMessages;
    }

    public boolean isNetworkSuccess() {
        // Judged only by the transport error code being 0; the HTTP status is not examined here.
        return m_netResults.getErrorCode() == 0;
    }

    public boolean isServerSuccess() {
        return m_responseCode == 0;
    }

    public boolean isSuccess() {
        return isNetworkSuccess() && isServerSuccess();
    }

    /**
     * Nine "label: value" lines, followed by the reply lines as they came.
     *
     * @return Vector of String
     */
    public Vector<String> getDiagStrings() {
        // If an exception stops the build part way, the lines added so far are still returned.
        Vector<String> ret = new Vector<String>();
        try {
            ret.addElement("Response code: " + m_responseCode);
            ret.addElement("Response text: " + HttpTPMErrors.errorMessage(m_responseCode));
            ret.addElement("Extra error: " + m_extraErrorMessage);
            ret.addElement("Net error: " + m_netResults.getErrorCode());
            ret.addElement("Net error msg: " + StrUtils.notNullStr(m_netResults.getErrorMessage()));
            ret.addElement("HTTP status: " + m_netResults.getHttpStatus());
            ret.addElement("Connected: " + StrUtils.bToYesNo(m_netResults.isConnected()));
            ret.addElement("Reply lines: " + m_respMessages.size());
            ret.addElement("Sent: " + StrUtils.notNullStr(m_netResults.getSentMessage()));

            // The listed lines come from the raw response, not the parsed messages, so lines that
            // failed to parse are shown too.
            String[] lines = StrUtils.split(m_rawResponse, '\n');
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].trim().length() > 0)
                    ret.addElement(lines[i].trim());
            }
        } catch (Exception ex) {
            SysLog.add(ex, "HttpTPMResults.getDiagStrings");
        }
        return ret;
    }
}
